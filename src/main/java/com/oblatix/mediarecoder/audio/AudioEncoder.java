/*
 * Builds ADTS framing for raw AAC frames, with the profile, rate and channel fixed by the
 * constants below.
 */
package com.oblatix.mediarecoder.audio;

/**
 * AAC helpers for the encoded audio stream.
 */
public class AudioEncoder {
    /** AAC LC */
    private static final int PROFILE = 2;
    /** 16000 Hz, the default capture frequency */
    private static final int FREQUENCY_INDEX = 8;
    /** mono */
    private static final int CHANNEL_CONFIG = 1;

    /**
     * Writes a 7-byte ADTS header without CRC into packet[0..6] for a frame of packetLen bytes,
     * header included.
     */
    public static void addADTStoPacket(byte[] packet, int packetLen) {
        // Bytes 0 and 1 hold the ADTS sync word and the no-CRC flag.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        // With the constants, (1<<6)+(8<<2)+(1>>2) = 96.
        packet[2] = (byte) (((PROFILE - 1) << 6) + (FREQUENCY_INDEX << 2) + (CHANNEL_CONFIG >> 2));
        // The 13-bit frame length is spread over bytes 3 to 5. For packetLen 100: byte 3 = 64,
        // byte 4 = 12, byte 5 = 159. packetLen must stay below 8192.
        packet[3] = (byte) (((CHANNEL_CONFIG & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
