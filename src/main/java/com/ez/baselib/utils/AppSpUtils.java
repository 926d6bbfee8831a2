/*
 * Stores and reads four app settings (host, app id, token and audio code type) in the shared
 * SPUtils preferences. Each method first creates the SPUtils instance from the given Context if
 * none exists yet, and then reads or writes one fixed key, so any of these methods can be the
 * first call.
 */
package com.ez.baselib.utils;

import android.content.Context;

public class AppSpUtils {
    public static final int CLN_TYPE = 204;

    /**
     * Default host, returned when no host is saved and stored in place of an empty host.
     */
    private static final String apiUrlOpen = "https://open.ys7.com";
    private static String KEY_HOST_DEFAULT = "KEY_HOST_DEFAULT";
    private static String KEY_APP_ID_DEFAULT = "KEY_APP_ID_DEFAULT";
    private static String KEY_TOKEN_DEFAULT = "KEY_TOKEN_DEFAULT";
    private static String KEY_AUDIO_CODE_TYPE_DEFAULT = "KEY_AUDIO_CODE_TYPE_DEFAULT";

    public static String getHost(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        return SPUtils.getInstance().getStringValue(KEY_HOST_DEFAULT, apiUrlOpen);
    }

    public static void saveHost(Context context, String host) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        // A null host throws NullPointerException on isEmpty; an empty host resets the stored host
        // to the default.
        SPUtils.getInstance().setStringValue(KEY_HOST_DEFAULT, host.isEmpty() ? apiUrlOpen : host);
    }

    public static String getAppId(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        // An unset app id or token reads back as an empty string.
        return SPUtils.getInstance().getStringValue(KEY_APP_ID_DEFAULT, "");
    }

    public static void setAppId(Context context, String appId) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setStringValue(KEY_APP_ID_DEFAULT,
                appId.isEmpty() ? "" : appId);
    }
    public static String getToken(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        return SPUtils.getInstance().getStringValue(KEY_TOKEN_DEFAULT, "");
    }

    public static void setToken(Context context, String token) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        // As with saveHost, a null token throws on isEmpty; any other value is stored unchanged.
        SPUtils.getInstance().setStringValue(KEY_TOKEN_DEFAULT, token.isEmpty() ? "" : token);
    }

    public static int getAudioCodeType(Context context) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        // An unset audio code type reads as 1.
        return SPUtils.getInstance().getIntValue(KEY_AUDIO_CODE_TYPE_DEFAULT, 1);
    }

    public static void setAudioCodeType(Context context, int codeType) {
        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setIntValue(KEY_AUDIO_CODE_TYPE_DEFAULT, codeType);
    }
}
