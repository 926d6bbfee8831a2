/*
 * Views a native struct: client id as int, then uplink and downlink quality as shorts; reordering
 * getFieldOrder would make each field read the wrong bytes.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The up- and downlink quality of a client (event 19), 0..6 as ConstVideoMeeting.NetQuality.
 */
public class BavClientNetQuality extends Structure {
    public int m_uClientId;
    public short m_sUpType;
    public short m_sDownType;

    public BavClientNetQuality(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sUpType", "m_sDownType");
    }
}
