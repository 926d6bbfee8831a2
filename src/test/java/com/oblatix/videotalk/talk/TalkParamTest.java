/*
 * Checks TalkParam.toJNAParam by reading the native memory of the structure it returns into a
 * fresh EZ_TALK_PARAM, so the assertions see the bytes native code would see rather than the Java
 * fields.
 */
package com.oblatix.videotalk.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.oblatix.videotalk.JNAApi;
import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkParamTest {

    @Test
    public void theNativeParamHoldsWhatWasSetAndZeroForWhatWasNot() {
        TalkParam param = new TalkParam();
        param.m_iRoomId = 4321;
        param.m_iVcPort = 7;
        // 32 characters; the check at 180 requires byte 32 to still be 0, so the field holds at
        // least 33 bytes and keeps a terminator after a full-length id.
        param.m_szSelfId = "self-0123456789abcdef0123456789a";
        // A non-ASCII id checks that multibyte text survives the trip through the byte array and
        // bytes2String.
        param.m_szOterId = "王芳";
        param.m_szAuthToken = "token";
        param.m_szStsAddr = "127.0.0.1";
        param.m_szVcAddr = "";

        JNAApi.EZ_TALK_PARAM.ByReference written = param.toJNAParam();
        // What native code sees: the structure read back from its memory.
        JNAApi.EZ_TALK_PARAM seen = Structure.newInstance(JNAApi.EZ_TALK_PARAM.class, written.getPointer());
        // Copies native memory into the Java fields; without it seen would hold only defaults.
        seen.read();

        assertEquals(4321, seen.m_iRoomId);
        assertEquals(7, seen.m_iVcPort);
        assertEquals(param.m_szSelfId, StringUtils.bytes2String(seen.m_szSelfId));
        assertEquals(0, seen.m_szSelfId[32]);
        assertEquals("王芳", StringUtils.bytes2String(seen.m_szOterId));
        assertEquals("token", StringUtils.bytes2String(seen.m_szAuthToken));
        assertEquals("127.0.0.1", StringUtils.bytes2String(seen.m_szStsAddr));
        // The empty address and the file path, which is never set, must both read back as all-zero
        // arrays, of 65 and 513 bytes.
        assertArrayEquals(new byte[65], seen.m_szVcAddr);
        assertArrayEquals(new byte[513], seen.m_szFilePath);
    }
}
