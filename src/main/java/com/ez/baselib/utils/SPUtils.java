/*
 * Process-wide wrapper around one private SharedPreferences file. init creates the single instance
 * from the first Context it is given, and getInstance returns null until then, which is why
 * callers check and call init first. It offers plain string and int access, plus an AES variant
 * that encrypts both the key and the value.
 */
package com.ez.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SPUtils {
    private static final String SETTING_PREFERENCES = "EZ_ERTC";

    private static String TAG = "SPUtils";

    private Context context;
    private static SPUtils instance;
    private SharedPreferences mSharePref;

    private SPUtils(Context context) {
        this.context = context;
        mSharePref = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SPUtils(context);
        }
    }

    public void saveDate(String id, String data) {
        if (TextUtils.isEmpty(id)) {
            LogUtil.e(TAG, "setDataWithAes: invalid key!");
            return;
        }

        // Null data is stored as an empty string.
        if (TextUtils.isEmpty(data)) {
            data = "";
        }

        try {
            // The cipher key is the first 16 characters of the hex form of the package name with
            // its dots removed. An error anywhere here is printed, and the value is not saved.
            String secretKey = context.getPackageName().replace(".", "");
            secretKey = AESCipher.parseByte2HexStr(secretKey.getBytes());
            secretKey = secretKey.substring(0, 16);
            // The preference name is the encrypted id, not the id itself.
            String key = AESCipher.encrypt(secretKey, id);
            String value = AESCipher.encrypt(secretKey, data);
            mSharePref.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDataWithAes(String id) {
        if (TextUtils.isEmpty(id)) {
            LogUtil.e(TAG, "getDataWithAes: invalid key!");
            return null;
        }

        try {
            String secretKey = context.getPackageName().replace(".", "");
            secretKey = AESCipher.parseByte2HexStr(secretKey.getBytes());
            secretKey = secretKey.substring(0, 16);
            String key = AESCipher.encrypt(secretKey, id);
            // Rebuilds the key as saveDate does and encrypts id again to find the entry. Returns
            // null for an empty id, a missing or empty entry, or any failure.
            String value = mSharePref.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                return AESCipher.decrypt(secretKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getStringValue(String key, String def) {
        if (mSharePref == null) return null;
        return mSharePref.getString(key, def);
    }

    public void setStringValue(String key, String value) {
        if (mSharePref == null) return;
        SharedPreferences.Editor editor = mSharePref.edit();
        editor.putString(key, value);
        // apply commits to memory at once and writes to disk in the background, so later reads see
        // the new value immediately.
        editor.apply();
    }

    public int getIntValue(String key, int def) {
        if (mSharePref == null) return -1;
        return mSharePref.getInt(key, def);
    }

    public void setIntValue(String key, int value) {
        if (mSharePref == null) return;
        SharedPreferences.Editor editor = mSharePref.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
