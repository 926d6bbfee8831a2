/*
 * Robolectric tests of SoftAudioController's capture and playback paths. For capture, a
 * ShadowAudioRecord source fills every read with byte 9, and the listener turns each callback into
 * a string in the frames queue, so the test can check order, frame length and a sample byte. For
 * playback, a ShadowAudioTrack listener collects every byte written to any AudioTrack.
 */
package com.oblatix.videotalk.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoftAudioControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    /**
     * Only PCM and level callbacks are recorded, as "pcm <len> <second byte>" and "level <len>";
     * encoded buffers and format changes are ignored.
     */
    private final OnAudioEncodeListener listener = new OnAudioEncodeListener() {
        public void onAudioEncode(ByteBuffer bb, MediaCodec.BufferInfo bi) { }
        public void onAudioFormatChanged(MediaFormat format) { }
        public void onAudioPCM(byte[] data, int len) { frames.add("pcm " + len + " " + data[1]); }
        public void onAudioLevel(byte[] data, int len) { frames.add("level " + len); }
    };

    @Test
    public void captureGivesPcmAndLevelAndMuteKeepsOnlyTheLevel() throws Exception {
        // The source serves every AudioRecord read until clearSource. It always returns the full
        // size requested, so each read is a whole frame of 9s.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (byte) 9);
                return size;
            }
        });
        SoftAudioController c = new SoftAudioController(app);
        c.setAudioEncodeListener(listener);
        c.start();
        // Each frame is expected to give its level callback first, then its PCM; a frame is 640
        // bytes.
        assertEquals("level 640", frames.poll(5, TimeUnit.SECONDS));
        assertEquals("pcm 640 9", frames.poll(5, TimeUnit.SECONDS));
        c.mute(true);
        // Clearing after mute discards frames queued before mute took effect, so the next three
        // polls must each be a level event; any "pcm" string fails the equality.
        frames.clear();
        for (int i = 0; i < 3; i++) {
            assertEquals("level 640", frames.poll(5, TimeUnit.SECONDS));
        }
        c.release();
        // Restores the default shadow source so later tests do not read 9s.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void playDataPutInIsPlayed() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects what every AudioTrack in the process writes, so the assertion sees all
        // playback, whichever track the controller uses.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        SoftAudioController c = new SoftAudioController(app);
        byte[] pcm = {1, 2, 3, 4};
        // Given before startPlay, so it must not be played.
        c.inputAudioData(pcm, 4);
        c.startPlay();
        c.inputAudioData(pcm, 4);
        c.stopPlay();
        // Given after stopPlay, so it must not be played either.
        c.inputAudioData(pcm, 4);
        // Released while playing, it plays again once started again.
        c.startPlay();
        c.release();
        c.startPlay();
        byte[] more = {5, 6, 7, 8};
        c.inputAudioData(more, 4);
        c.release();
        // Removed so later tests' tracks do not write into this stream.
        ShadowAudioTrack.removeAudioDataListener(l);
        // Trace: only the call at 130 (1,2,3,4) and the one at 138 after the restart (5,6,7,8)
        // fall while playing, giving the eight bytes in order.
        assertArrayEquals("only what came while playing", new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, played.toByteArray());
    }
}
