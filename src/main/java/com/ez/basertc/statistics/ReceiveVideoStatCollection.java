/*
 * Gson writes it as {"video":{...}}, one stream with its size, rates and streamType; a null video
 * is left out of the JSON.
 */
package com.ez.basertc.statistics;

/**
 * Remote video statistics, sent as JSON in the dc-log detail statistics.
 */
public class ReceiveVideoStatCollection {
    public VideoStat video;

    public static class VideoStat {
        public int width;
        public int height;
        public int bitRate;
        public int frameRate;
        public int streamType;
        public int packetLossRate;
        public int frozenRate;
        public int frozenTime;
    }
}
