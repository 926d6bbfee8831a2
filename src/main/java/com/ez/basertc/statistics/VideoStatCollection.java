/*
 * Holds several local streams in videoList, each with its streamType, plus one packetLossRate for
 * all of them; the list starts empty, so it serialises as [] until filled.
 */
package com.ez.basertc.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Local video statistics, sent as JSON in the dc-log detail statistics.
 */
public class VideoStatCollection {
    public List<VideoStat> videoList = new ArrayList<>();
    public int packetLossRate;

    public static class VideoStat {
        public int width;
        public int height;
        public int bitRate;
        public int frameRate;
        public int streamType;
    }
}
