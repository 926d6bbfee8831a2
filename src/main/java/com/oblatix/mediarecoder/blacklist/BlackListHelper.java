/*
 * Model check for devices that need a fixed camera frame rate.
 */
package com.oblatix.mediarecoder.blacklist;

import android.os.Build;

/**
 * Devices that need a fixed camera setting.
 */
public class BlackListHelper {
    /** Models whose camera is held at 15 fps. */
    private static final String[] FPS_BLACKLIST = {};

    /**
     * True only when Build.MODEL matches an entry, ignoring case.
     */
    public static boolean deviceInFpsBlacklisted() {
        for (String model : FPS_BLACKLIST) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }
}
