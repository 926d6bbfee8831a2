/*
 * Maps one native int onto memory at a given pointer; the single-entry field order makes the
 * struct layout just that int.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The audio bitrate that the network allows, in percent of the highest (event 31).
 */
public class BavClientAudioAbr extends Structure {
    public int uBitratePercent;

    public BavClientAudioAbr(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("uBitratePercent");
    }
}
