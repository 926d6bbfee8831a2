/*
 * Adds only a Pointer constructor, so the inherited JNAApi.BavJoinInfo layout can be laid over
 * native memory.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.JNAApi;
import com.sun.jna.Pointer;

/**
 * A client of the room (events 4 and 9): the layout of JNAApi.BavJoinInfo.
 */
public class BavClientJoinInfo extends JNAApi.BavJoinInfo {
    public BavClientJoinInfo(Pointer p) {
        super(p);
    }
}
