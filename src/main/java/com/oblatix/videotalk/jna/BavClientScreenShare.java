/*
 * Views a native struct of an int type followed by a short result at a given pointer, with JNA's
 * default alignment between them.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The screen-share state (event 17): m_iType 1 is the result of a start (m_sResult 1 ok, 0
 * failed), 3 a share stopped by another client.
 */
public class BavClientScreenShare extends Structure {
    public int m_iType;
    public short m_sResult;

    public BavClientScreenShare(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_iType", "m_sResult");
    }
}
