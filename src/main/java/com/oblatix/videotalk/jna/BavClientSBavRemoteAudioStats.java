/*
 * Views twelve consecutive native ints at a given pointer, with clientId first naming the remote
 * client whose audio the rest describe; getFieldOrder must list them in exactly the native order,
 * or every later field reads its neighbour's value.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The statistics of one remote audio stream (event 27).
 */
public class BavClientSBavRemoteAudioStats extends Structure {
    public int clientId;
    public int receivedBitrate;
    public int packetLossRate;
    public int recvJitter;
    public int delayMs;
    public int totalFrozenTime;
    public int level;
    public int frozenRate;
    public int packetCount;
    public int plcPacketCount;
    public int uncompensateLoss;
    public int totalTime;

    public BavClientSBavRemoteAudioStats(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("clientId", "receivedBitrate", "packetLossRate", "recvJitter", "delayMs", "totalFrozenTime", "level", "frozenRate", "packetCount", "plcPacketCount", "uncompensateLoss", "totalTime");
    }
}
