/*
 * Views a native struct of an int client id followed by a short flag, laid over memory at a given
 * pointer.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Whether a client shares its screen (event 13): 1 yes.
 */
public class BavClientShareAvailable extends Structure {
    public int m_uClientId;
    public short m_sAvailable;

    public BavClientShareAvailable(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sAvailable");
    }
}
