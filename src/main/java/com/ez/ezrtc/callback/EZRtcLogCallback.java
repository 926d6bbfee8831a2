/*
 * Callback that receives the native library's log lines one at a time.
 */
package com.ez.ezrtc.callback;

/**
 * Receives the log lines of the native meeting library.
 */
public interface EZRtcLogCallback {
    /**
     * Called once for each log line.
     */
    void onRecvLog(String log);
}
