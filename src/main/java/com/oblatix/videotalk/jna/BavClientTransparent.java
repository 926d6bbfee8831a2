/*
 * JNA mapping of a native pointer-and-length pair, laid over memory that native code hands in
 * through the constructor's pointer.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JSON passed through the server (events 33 and 35): iLength bytes at m_strContent.
 */
public class BavClientTransparent extends Structure {
    public Pointer m_strContent;
    public int iLength;

    public BavClientTransparent(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        // JNA lays the fields out in this order, so it must match the native structure: the
        // pointer first, then the int.
        return Arrays.asList("m_strContent", "iLength");
    }
}
