/*
 * Views a native struct holding one fixed text buffer; its size, CLIENT_STREAM_SVR_ADDR_LEN + 1,
 * leaves room for the terminating 0 and must match the native buffer exactly.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.JNAApi;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The room that was joined (event 21): the address of its stream server.
 */
public class BavClientRoomInfo extends Structure {
    public byte[] m_szStreamAddr = new byte[JNAApi.CLIENT_STREAM_SVR_ADDR_LEN + 1];

    public BavClientRoomInfo(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_szStreamAddr");
    }
}
