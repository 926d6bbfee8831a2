/*
 * Declares a native return type: the ByValue subclass tells JNA to copy the whole struct out of
 * the call result instead of taking a pointer, and JNA allocates its memory.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The session status that ez_talk_getStatusParam returns by value.
 */
public class BavClientEZTalkStatusParam extends Structure {
    public static class ByValue extends BavClientEZTalkStatusParam implements Structure.ByValue { }

    public int iRoomId;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("iRoomId");
    }
}
