/*
 * Views a custom-message event: sender id, a fixed 1024-byte buffer, then the count of bytes used.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * A custom message from another client (event 29): the first uMsgSize bytes of szMsg.
 */
public class BavClientSBavCustomMsg extends Structure {
    /** The longest message that one event holds. */
    public static final int MAX_MSG_LEN = 1024;

    public int uClientId;
    /**
     * The array length sets the struct size, so it must equal the native buffer size or uMsgSize
     * is read from the wrong offset; bytes past uMsgSize are not message text.
     */
    public byte[] szMsg = new byte[MAX_MSG_LEN];
    public int uMsgSize;

    public BavClientSBavCustomMsg(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("uClientId", "szMsg", "uMsgSize");
    }
}
