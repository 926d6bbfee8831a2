/*
 * Receives per-stream statistics for local and remote audio and video. Each method is empty by
 * default, so a subclass overrides only the callbacks it needs.
 */
package com.ez.dclog;

import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCLocalVideoStats;
import com.ez.dclog.statistics.ERTCRemoteAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;

public class RTCStatsListener {
    public void onLocalVideoStats(ERTCLocalVideoStats stats) {
    }

    public void onLocalAudioStats(ERTCLocalAudioStats stats) {
    }

    public void onRemoteVideoStats(ERTCRemoteVideoStats stats) {
    }

    public void onRemoteAudioStats(ERTCRemoteAudioStats stats) {
    }
}
