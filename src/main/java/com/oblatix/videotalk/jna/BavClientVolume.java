/*
 * JNA mapping of one client's id followed by its volume as a short, laid over native event data at
 * the given pointer.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The volume of one client (event 10).
 */
public class BavClientVolume extends Structure {
    public int m_uClientId;
    public short m_sVolume;

    public BavClientVolume(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        // The listed order sets the native offsets.
        return Arrays.asList("m_uClientId", "m_sVolume");
    }
}
