/*
 * Process-wide singleton holding the app id, the fixed SDK version and a per-install hardware
 * code.
 */
package com.ez.network;

import android.content.Context;

import com.ez.baselib.utils.SPUtils;

import java.util.UUID;

/**
 * The SDK's identity in this process: the app id of the rooms it enters, the SDK version, and a
 * hardware code (a random id made once and kept encrypted in the preferences).
 */
public class BaseRTC {
    private static final String VERSION = "1.0.0";
    private static final String KEY_HARDWARE_CODE = "hardwareCode";
    private static BaseRTC instance;

    private String appId = "";
    private String hardwareCode;

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public static synchronized BaseRTC getInstance() {
        if (instance == null) {
            instance = new BaseRTC();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Reads the stored code once per process and caches it, so later calls ignore context. On a
     * first run it stores a new UUID, so the value stays stable across restarts. Synchronized so
     * two threads cannot create two different codes.
     */
    public synchronized String getHardwareCode(Context context) {
        if (hardwareCode == null) {
            // SPUtils is initialised here because this may run before anything else has
            // initialised it.
            SPUtils.init(context);
            hardwareCode = SPUtils.getInstance().getDataWithAes(KEY_HARDWARE_CODE);
            if (hardwareCode == null) {
                hardwareCode = UUID.randomUUID().toString();
                SPUtils.getInstance().saveDate(KEY_HARDWARE_CODE, hardwareCode);
            }
        }
        return hardwareCode;
    }
}
