/*
 * packetLossRate sits beside the audio object in the JSON, not inside it.
 */
package com.ez.basertc.statistics;

/**
 * Local audio statistics, sent as JSON in the dc-log detail statistics.
 */
public class SendAudioStatCollection {
    public int packetLossRate;
    public SendAudioStat audio;

    public static class SendAudioStat {
        public int bitRate;
    }
}
