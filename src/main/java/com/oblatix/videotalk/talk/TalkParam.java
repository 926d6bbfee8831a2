/*
 * Holds the settings for one talk session as public fields and turns them into the native
 * parameter structure that JNAApi defines. Callers fill the fields first, then call toJNAParam,
 * which builds a new structure on each call. Integer fields are copied across one by one. Each
 * string is copied as bytes into the matching fixed byte array of the structure, and the result is
 * written to native memory before it is returned.
 */
package com.oblatix.videotalk.talk;

import android.text.TextUtils;

import com.oblatix.videotalk.JNAApi;

public class TalkParam {

    public int m_iCltRole;
    public int m_iStreamType;
    public int m_szIsNpq;
    public int m_iCltType;
    public int m_iOtherCltType;
    public int m_iAuthType;
    public int m_iStsPort;
    public int m_iReason;
    public int m_iRoomId;
    public int m_iMaxBitrate;
    public int m_iMinBitrate;
    public int m_iType;
    public int m_iVideo;
    public int m_iAudio;
    public int m_iChanel;
    public int m_iDevStreamType;
    public int m_iClientId;
    public int m_iVcPort;
    public String m_szSelfId;
    public String m_szOterId;
    public String m_szAuthToken;
    public String m_szStsAddr;
    public String m_szExtensionParas;
    public String m_szFilePath;
    public String m_szVcAddr;

    public TalkParam() {
    }

    /**
     * Null or empty strings are skipped, so their arrays stay as the new structure created them.
     * Any non-empty string must fit its target array, or the call fails partway through.
     */
    public JNAApi.EZ_TALK_PARAM.ByReference toJNAParam() {
        final JNAApi.EZ_TALK_PARAM.ByReference p = new JNAApi.EZ_TALK_PARAM.ByReference();
        p.m_iCltRole = this.m_iCltRole;
        p.m_iStreamType = this.m_iStreamType;
        p.m_szIsNpq = this.m_szIsNpq;
        p.m_iCltType = this.m_iCltType;
        p.m_iOtherCltType = this.m_iOtherCltType;
        p.m_iAuthType = this.m_iAuthType;
        p.m_iStsPort = this.m_iStsPort;
        p.m_iReason = this.m_iReason;
        p.m_iRoomId = this.m_iRoomId;
        p.m_iMaxBitrate = this.m_iMaxBitrate;
        p.m_iMinBitrate = this.m_iMinBitrate;
        p.m_iType = this.m_iType;
        p.m_iVideo = this.m_iVideo;
        p.m_iAudio = this.m_iAudio;
        p.m_iChanel = this.m_iChanel;
        p.m_iDevStreamType = this.m_iDevStreamType;
        p.m_iClientId = this.m_iClientId;
        p.m_iVcPort = this.m_iVcPort;
        fillArrayData(m_szSelfId, p.m_szSelfId);
        fillArrayData(m_szOterId, p.m_szOterId);
        fillArrayData(m_szAuthToken, p.m_szAuthToken);
        fillArrayData(m_szStsAddr, p.m_szStsAddr);
        fillArrayData(m_szExtensionParas, p.m_szExtensionParas);
        fillArrayData(m_szFilePath, p.m_szFilePath);
        fillArrayData(m_szVcAddr, p.m_szVcAddr);
        // JNA Structure.write copies the Java-side field values into native memory. Without it the
        // native side could read a structure that lacks the values set above.
        p.write();
        return p;
    }

    /**
     * Uses getBytes with the platform default charset, so the byte count can exceed the character
     * count. For example, a two-character string whose characters each encode to three bytes fills
     * six array slots.
     */
    private void fillArrayData(String from, byte[] to) {
        if (!TextUtils.isEmpty(from)) {
            // Copies every byte of the text starting at index 0 and writes no terminator. The bytes
            // must fit the target array, or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(from.getBytes(), 0, to, 0, from.getBytes().length);
        }
    }
}
