/*
 * Views a native struct holding one short reason code, laid over memory at a given pointer.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Why this client was moved out of the room (event 22): 0 joined again elsewhere, 1 by the
 * administrator, 2 the room was dissolved.
 */
public class BavClientMoveOut extends Structure {
    public short m_sReason;

    public BavClientMoveOut(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_sReason");
    }
}
