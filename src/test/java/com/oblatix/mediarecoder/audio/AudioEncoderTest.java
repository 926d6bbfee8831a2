/*
 * Unpacks the 7-byte ADTS header that AudioEncoder.addADTStoPacket writes at the front of a
 * 3000-byte packet and checks each bit field.
 */
package com.oblatix.mediarecoder.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioEncoderTest {

    @Test
    public void adtsHeaderDescribesAnAacLc16kMonoFrameOfTheGivenLength() {
        byte[] packet = new byte[3000];
        AudioEncoder.addADTStoPacket(packet, 3000);
        int[] h = new int[7];
        for (int i = 0; i < 7; i++) {
            // Masking with 0xFF turns signed bytes into 0 to 255 so the shifts carry no sign bits.
            h[i] = packet[i] & 0xFF;
        }
        // sync word, MPEG-4, layer 0, no CRC
        assertEquals(0xFFF, (h[0] << 4) | (h[1] >> 4));
        assertEquals(1, h[1] & 0x0F);
        assertEquals("profile LC", 1, h[2] >> 6);
        assertEquals("16 kHz", 8, (h[2] >> 2) & 0x0F);
        assertEquals("mono", 1, ((h[2] & 1) << 2) | (h[3] >> 6));
        // The 13-bit length spans three bytes: 3000 is 1<<11 plus 119<<3, so h3's low bits hold 1,
        // h4 holds 119 and h5's top bits hold 0.
        assertEquals(3000, ((h[3] & 3) << 11) | (h[4] << 3) | (h[5] >> 5));
        assertEquals("buffer fullness 0x7FF", 0x7FF, ((h[5] & 0x1F) << 6) | (h[6] >> 2));
        assertEquals("one raw data block", 0, h[6] & 3);
    }
}
