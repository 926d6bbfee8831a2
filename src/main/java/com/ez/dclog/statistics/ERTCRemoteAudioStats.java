/*
 * Plain data holder for one period of received-audio statistics from one user.
 */
package com.ez.dclog.statistics;

/**
 * Quality of the audio received from userId in one period, for RTCStatsListener.
 */
public class ERTCRemoteAudioStats {
    /**
     * Identifies the sender; every other field starts at 0.
     */
    public String userId;
    public int receivedBitrate;
    public int packetLossRate;
    public int totalFrozenTime;
    public int frozenRate;
    public int packetCount;
    public int plcPacketCount;
    public int uncompensateLoss;
    public int totalTime;
}
