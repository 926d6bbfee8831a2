/*
 * Plain data holder for one period of sent-audio statistics.
 */
package com.ez.dclog.statistics;

/**
 * Quality of the local audio sent in one period, for RTCStatsListener.
 */
public class ERTCLocalAudioStats {
    /**
     * Public fields start at 0 and are filled by whoever reports the period.
     */
    public int sentBitrate;
    public int packetLossRate;
    public int packetCount;
}
