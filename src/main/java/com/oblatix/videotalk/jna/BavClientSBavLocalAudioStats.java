/*
 * Views five consecutive native ints of local audio statistics at a given pointer; adding or
 * reordering names in getFieldOrder changes which int each field reads.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The statistics of the local audio stream (event 25).
 */
public class BavClientSBavLocalAudioStats extends Structure {
    public int encBitrate;
    public int sentBitrate;
    public int packetLossRate;
    public int level;
    public int packetCount;

    public BavClientSBavLocalAudioStats(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("encBitrate", "sentBitrate", "packetLossRate", "level", "packetCount");
    }
}
