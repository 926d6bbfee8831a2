/*
 * Returns the device and OS strings that identify the client in the log.
 */
package com.ez.dclog.utils;

import android.os.Build;

/**
 * Device descriptors reported with the join_room event.
 */
public class SystemUtils {
    public static String getDevModel() {
        return Build.MODEL;
    }

    public static String getOSName() {
        return "Android";
    }

    /**
     * Build.VERSION.RELEASE is the user-visible version string, not the API level.
     */
    public static String getOSversion() {
        return Build.VERSION.RELEASE;
    }
}
