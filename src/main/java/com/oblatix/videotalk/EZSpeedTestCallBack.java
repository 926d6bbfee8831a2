/*
 * Single-method callback through which a finished speed test hands back its result structure.
 */
package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientSpeedTestResult;

/**
 * Receives the result of EZVideoMeeting.startSpeedTest.
 */
public interface EZSpeedTestCallBack {
    void onSpeedTestResult(BavClientSpeedTestResult result);
}
