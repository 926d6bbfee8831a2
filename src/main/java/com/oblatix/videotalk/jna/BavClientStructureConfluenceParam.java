/*
 * Join request built in Java and passed to native code by pointer through the ByReference
 * subclass; with no Pointer constructor, JNA allocates the memory. Fields mix single bytes,
 * shorts, ints and fixed byte buffers, and JNA inserts native alignment padding between them. The
 * getFieldOrder list and every buffer size must therefore mirror the native struct exactly, or
 * each later field shifts.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.JNAApi;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The join-meeting parameters handed to ez_meeting_enter. Text buffers hold their length constant
 * of JNAApi plus the terminating 0, as EZ_TALK_PARAM does.
 */
public class BavClientStructureConfluenceParam extends JsonStructure {
    public static class ByReference extends BavClientStructureConfluenceParam implements Structure.ByReference { }

    /// 客户端类型
    public byte m_iCltType;
    /**
     * Each text buffer needs a 0 byte within its length, so at most SELFID_LEN bytes of text fit
     * here.
     */
    public byte[] m_szAppId = new byte[JNAApi.SELFID_LEN + 1];
    public byte[] m_szUserRoomId = new byte[JNAApi.SELFID_LEN + 1];
    /// 认证类型 (ConstVideoMeeting.AuthType)
    public int m_iAuthType;
    public int m_iRoomId;
    public int m_uClientId;
    public byte[] m_szPassword = new byte[JNAApi.STREAM_TOKEN_LEN + 1];
    public byte[] m_szCustomId = new byte[JNAApi.CUSTOMID_LEN + 1];
    public byte[] m_szStsAddr = new byte[JNAApi.CLIENT_STREAM_SVR_ADDR_LEN + 1];
    /**
     * A short placed after a byte buffer is aligned by JNA to 2 bytes, which may add a pad byte
     * before it.
     */
    public short m_iStsPort;
    public byte[] m_szVcAddr = new byte[JNAApi.CLIENT_STREAM_SVR_ADDR_LEN + 1];
    public short m_iVcPort;
    public byte[] m_szExtensionParas = new byte[JNAApi.CLIENT_STREAM_EXTENSION_LEN + 1];
    /// 适配参数 (JSON)
    public byte[] m_szAdaptParas = new byte[JNAApi.CLIENT_STREAM_EXTENSION_LEN + 1];
    /**
     * A path may use at most JNAApi.FILE_PATH bytes; the last byte is kept for the terminating 0.
     */
    public byte[] m_szAudioFilePath = new byte[JNAApi.FILE_PATH + 1];
    public byte[] m_szVideoFilePath = new byte[JNAApi.FILE_PATH + 1];
    /// 音频类型 (AudioConfiguration.audioType)
    public int m_audioType;
    public int m_iPublicKeyVersion;
    public byte[] m_szPublicKey = new byte[JNAApi.SIGNAL_SECRETKEY_LEN + 1];
    /// 1 支持H265
    public byte m_iSupportHEVC;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_iCltType", "m_szAppId", "m_szUserRoomId", "m_iAuthType", "m_iRoomId", "m_uClientId",
                "m_szPassword", "m_szCustomId", "m_szStsAddr", "m_iStsPort", "m_szVcAddr", "m_iVcPort",
                "m_szExtensionParas", "m_szAdaptParas", "m_szAudioFilePath", "m_szVideoFilePath", "m_audioType",
                "m_iPublicKeyVersion", "m_szPublicKey", "m_iSupportHEVC");
    }
}
