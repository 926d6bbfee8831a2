/*
 * Delegates stream-type mapping to EZVideoTalkLogReportManager.
 */
package com.ez.ezrtc.utils;

import com.oblatix.videotalk.EZVideoTalkLogReportManager;

/**
 * Maps the native stream state of the statistics to EZRtcParam.LogStreamType values.
 */
public class ERTCStreamTypeUtils {

    /**
     * Does no mapping of its own; the result is whatever streamTypeMappingBav returns.
     */
    public static int getStreamType(int nativeStreamType) {
        return EZVideoTalkLogReportManager.streamTypeMappingBav(nativeStreamType);
    }
}
