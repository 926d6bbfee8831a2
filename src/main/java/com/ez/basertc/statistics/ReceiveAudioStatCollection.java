/*
 * Gson writes it as {"audio":{...}} with the four ints as keys, and a null audio is left out of
 * the JSON.
 */
package com.ez.basertc.statistics;

/**
 * Remote audio statistics, sent as JSON in the dc-log detail statistics.
 */
public class ReceiveAudioStatCollection {
    public ReceiveAudioStat audio;

    public static class ReceiveAudioStat {
        public int bitRate;
        public int packetLossRate;
        public int frozenRate;
        public int frozenTime;
    }
}
