/*
 * Receives MyRecorder.drain's output: the codec format when it changes, then each encoded buffer.
 */
package com.oblatix.mediarecoder.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives the encoded video: the format first, then each buffer with its rotation.
 */
public interface OnVideoEncodeListener {
    /**
     * bb and bi are valid only during the call, because the buffer returns to the codec and the
     * BufferInfo is reused.
     */
    void onVideoEncode(ByteBuffer bb, MediaCodec.BufferInfo bi, int rotate);

    void onVideoFormatChanged(MediaFormat format);

    void onVideoYUV(byte[] data, int width, int height, int rotation, boolean sceneRotate);
}
