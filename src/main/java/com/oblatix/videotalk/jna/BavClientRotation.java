/*
 * Views a native struct of two ints, client id then rotation, laid over memory at a given pointer.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The rotation of a client's video (event 30).
 */
public class BavClientRotation extends Structure {
    public int uClientId;
    public int uRotation;

    public BavClientRotation(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("uClientId", "uRotation");
    }
}
