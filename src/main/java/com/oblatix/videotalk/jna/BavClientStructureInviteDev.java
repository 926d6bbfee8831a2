/*
 * Request passed to native code by pointer through the ByReference subclass, holding one fixed
 * byte buffer for a device serial.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.JNAApi;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The device-invite request of ez_meeting_invite_dev: the serial of the device (including the
 * terminating 0).
 */
public class BavClientStructureInviteDev extends Structure {
    public static class ByReference extends BavClientStructureInviteDev implements Structure.ByReference { }

    /**
     * Unlike the other text buffers, this size has no + 1, so a serial of the full
     * STREAM_DEV_SERIAL_LEN bytes would leave no room for its 0.
     */
    public byte[] m_szDevSerial = new byte[JNAApi.STREAM_DEV_SERIAL_LEN];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_szDevSerial");
    }
}
