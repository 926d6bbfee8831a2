/*
 * Request filled in Java and passed to native code. With no Pointer constructor, JNA allocates its
 * memory; the caller fills the fields, and the ByReference subclass makes JNA pass a pointer to
 * it. Text fields are fixed byte buffers one longer than their JNAApi length constant to hold a
 * terminating 0, so a string copied in may use at most that constant's length.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.JNAApi;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The request of the pre-call bandwidth probe, handed to ez_meeting_startSpeedTest.
 */
public class BavClientSpeedTestParams extends JsonStructure {
    public static class ByReference extends BavClientSpeedTestParams implements Structure.ByReference { }

    public short m_iStsPort;
    public byte[] m_szStsAddr = new byte[JNAApi.CLIENT_STREAM_SVR_ADDR_LEN + 1];
    /// ticket
    public byte[] m_szPassword = new byte[JNAApi.STREAM_TOKEN_LEN + 1];
    public int m_expectedUpBandwidth;
    public int m_expectedDownBandwidth;
    public int m_testInterval;
    public int m_iPublicKeyVersion;
    public byte[] m_szPublicKey = new byte[JNAApi.SIGNAL_SECRETKEY_LEN + 1];
    public byte[] m_szExtensionParas = new byte[JNAApi.CLIENT_STREAM_EXTENSION_LEN + 1];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_iStsPort", "m_szStsAddr", "m_szPassword", "m_expectedUpBandwidth",
                "m_expectedDownBandwidth", "m_testInterval", "m_iPublicKeyVersion", "m_szPublicKey", "m_szExtensionParas");
    }
}
