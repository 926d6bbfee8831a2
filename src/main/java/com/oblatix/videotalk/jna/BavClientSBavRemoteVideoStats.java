/*
 * Views eleven consecutive native ints at a given pointer, with clientId and streamType naming
 * which remote stream the rest describe; getFieldOrder must list them in exactly the native order.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The statistics of one remote video stream (event 26).
 */
public class BavClientSBavRemoteVideoStats extends Structure {
    public int clientId;
    public int streamType;
    public int receivedBitrate;
    public int receivedFrameRate;
    public int packetLossRate;
    public int recvJitter;
    public int delayMs;
    public int totalFrozenTime;
    public int frozenRate;
    public int packetCount;
    public int uncompensateLoss;

    public BavClientSBavRemoteVideoStats(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("clientId", "streamType", "receivedBitrate", "receivedFrameRate", "packetLossRate", "recvJitter", "delayMs", "totalFrozenTime", "frozenRate", "packetCount", "uncompensateLoss");
    }
}
