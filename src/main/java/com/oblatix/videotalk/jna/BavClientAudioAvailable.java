/*
 * Views a native struct at a given pointer: an int client id followed by a short flag, in
 * getFieldOrder order and with JNA's default alignment.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Whether a client's audio is available (event 11) or subscribed (event 39): 1 yes.
 */
public class BavClientAudioAvailable extends Structure {
    public int m_uClientId;
    public short m_sAvailable;

    public BavClientAudioAvailable(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sAvailable");
    }
}
