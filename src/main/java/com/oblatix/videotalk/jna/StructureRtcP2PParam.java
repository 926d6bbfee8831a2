/*
 * JNA structure of P2P session parameters: three ints followed by fixed byte buffers, each sized
 * by a JNAApi length plus one byte for the terminating 0. Being a JsonStructure, it can log itself
 * with those buffers decoded as text.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.JNAApi;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The P2P session parameters handed to ez_p2p_start. The secret key buffer holds
 * STREAM_SECRETKEY_LEN (40) bytes plus the terminating 0.
 */
public class StructureRtcP2PParam extends JsonStructure {
    /**
     * The ByReference subclass lets the structure be passed to native code as a pointer rather
     * than by value.
     */
    public static class ByReference extends StructureRtcP2PParam implements Structure.ByReference { }

    public int m_iCltType;
    public int m_iRoomId;
    public int m_uClientId;
    public byte[] m_szPassword = new byte[JNAApi.STREAM_TOKEN_LEN + 1];
    public byte[] m_szCustomId = new byte[JNAApi.CUSTOMID_LEN + 1];
    public byte[] m_szExtensionParas = new byte[JNAApi.CLIENT_STREAM_EXTENSION_LEN + 1];
    public byte[] m_szFilePath = new byte[JNAApi.FILE_PATH + 1];
    public byte[] m_szSecretKey = new byte[JNAApi.STREAM_SECRETKEY_LEN + 1];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_iCltType", "m_iRoomId", "m_uClientId", "m_szPassword", "m_szCustomId",
                "m_szExtensionParas", "m_szFilePath", "m_szSecretKey");
    }
}
