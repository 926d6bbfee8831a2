/*
 * JNA mapping of two native ints, width then height, laid over the event data at the given
 * pointer.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The size of the first displayed remote frame (event 1003).
 */
public class BavClientVideoTalkVideoSize extends Structure {
    public int width;
    public int height;

    public BavClientVideoTalkVideoSize(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        // The listed order fixes the native offsets, so width must stay first.
        return Arrays.asList("width", "height");
    }
}
