/*
 * Turns the native net quality enum into the int shown to the app.
 */
package com.ez.ezrtc.utils;

import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

/**
 * Network quality for the app: 0 unknown, 1 excellent ... 6 unavailable.
 */
public class EZRtcNetworkQualityUtils {

    /**
     * Returns the enum's own value; a null quality throws NullPointerException.
     */
    public static int getQuality(ConstVideoMeeting.NetQuality quality) {
        return quality.getValue();
    }
}
