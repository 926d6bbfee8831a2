/*
 * Callback contract through which captured audio leaves the recorder.
 */
package com.oblatix.mediarecoder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives the captured audio: encoded AAC frames and their format, raw PCM and the PCM used for
 * the audio level.
 */
public interface OnAudioEncodeListener {
    /**
     * bi gives the offset, size and timing of the frame inside bb.
     */
    void onAudioEncode(ByteBuffer bb, MediaCodec.BufferInfo bi);

    void onAudioFormatChanged(MediaFormat format);

    void onAudioPCM(byte[] data, int len);

    void onAudioLevel(byte[] data, int len);
}
