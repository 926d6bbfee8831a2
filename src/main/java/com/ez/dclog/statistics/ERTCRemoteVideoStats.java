/*
 * Plain data holder for one period of received-video statistics from one user.
 */
package com.ez.dclog.statistics;

/**
 * Quality of the video received from userId in one period, for RTCStatsListener.
 */
public class ERTCRemoteVideoStats {
    public String userId;
    public int receivedBitrate;
    public int receivedFrameRate;
    public int packetLossRate;
    public int totalFrozenTime;
    public int frozenRate;
    /**
     * Tells the main, sub and share streams of the same userId apart.
     */
    public int streamType;
    public int width;
    public int height;
    public int packetCount;
    public int uncompensateLoss;
}
