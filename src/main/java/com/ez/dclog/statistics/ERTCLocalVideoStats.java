/*
 * Plain data holder for one period of sent-video statistics: one loss rate for the whole send plus
 * a per-stream breakdown.
 */
package com.ez.dclog.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Quality of the local video sent in one period, for RTCStatsListener.
 */
public class ERTCLocalVideoStats {
    public int packetLossRate;
    /**
     * Starts empty and never null; entries are told apart by their streamType.
     */
    public List<VideoStat> videoList = new ArrayList<>();

    public static class VideoStat {
        public int sentBitrate;
        public int sentFrameRate;
        public int streamType;
        public int width;
        public int height;
        public int packetCount;
        public int compensateLossRate;
    }
}
