/*
 * Views seven consecutive native ints at a given pointer, with streamType first naming which local
 * stream the figures describe; getFieldOrder must follow the native order exactly.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The statistics of one local video stream (event 24).
 */
public class BavClientSBavLocalVideoStats extends Structure {
    public int streamType;
    public int encBitrate;
    public int sentBitrate;
    public int sentFrameRate;
    public int packetLossRate;
    public int packetCount;
    public int compensateLossRate;

    public BavClientSBavLocalVideoStats(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("streamType", "encBitrate", "sentBitrate", "sentFrameRate", "packetLossRate", "packetCount", "compensateLossRate");
    }
}
