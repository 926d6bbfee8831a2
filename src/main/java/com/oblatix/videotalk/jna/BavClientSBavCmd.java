/*
 * Views an encoder command: two ints, then an Encode struct embedded inline, because JNA lays out
 * a Structure-typed field by value. Encode carries the maximum bitrate that the bitrate-setting
 * command type refers to.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The encoder command of event 2: m_enInfoType 0 sets the bitrate, 1 asks for an I-frame, for
 * stream m_eStreamType (1 big, 4 small, 8 share).
 */
public class BavClientSBavCmd extends Structure {

    /** The encoder settings, held by value inside the command. */
    public static class Encode extends Structure {
        public int m_iMaxBitRate;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("m_iMaxBitRate");
        }
    }

    public int m_enInfoType;
    public int m_eStreamType;
    /**
     * Embedded by value, so its bytes sit inside the command right after m_eStreamType, and JNA
     * creates and reads it together with the outer struct.
     */
    public Encode m_struEncode;

    public BavClientSBavCmd(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_enInfoType", "m_eStreamType", "m_struEncode");
    }
}
