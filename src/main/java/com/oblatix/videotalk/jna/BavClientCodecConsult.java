/*
 * Views a one-int native struct at a given pointer; the int holds the codec code described above.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The video codec agreed for the room (event 40): 5 H.265, else H.264.
 */
public class BavClientCodecConsult extends Structure {
    public int videoType;

    public BavClientCodecConsult(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("videoType");
    }
}
