/*
 * Wraps a MediaCodec video encoder that takes its input from a Surface. prepare creates and starts
 * the codec and reads the real width and height from its input format. The renderer then draws
 * into getInputSurface and calls drain, which passes encoded output to the listener, and release
 * stops and frees both objects. prepare, drain, requestSyncFrame, setRecorderBps and release lock
 * the instance, so bitrate and sync-frame requests from other threads never interleave with a
 * drain or a release. The listener and the pause flag are volatile and are read without the lock,
 * and everything that touches the codec does nothing once release has nulled it.
 */
package com.oblatix.mediarecoder.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodec;
import com.oblatix.mediarecoder.utils.LogUtil;

import java.nio.ByteBuffer;

/**
 * A surface-fed video encoder for the camera frames. {@link MyRenderer} prepares it on its GL
 * thread when it is attached, draws each frame into {@link #getInputSurface()}, drains it after
 * each frame, and releases it when it is detached.
 */
public class MyRecorder {
    private static final String TAG = "MyRecorder";

    private final VideoConfiguration mConfiguration;
    private MediaCodec mMediaCodec;
    private Surface mInputSurface;
    /**
     * One BufferInfo is reused by every dequeue, so a listener must copy its fields before
     * returning if it keeps them.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private volatile OnVideoEncodeListener mListener;
    /**
     * Only the renderer reads this, through isPaused, to skip drawing; the codec keeps running and
     * drain still empties it.
     */
    private volatile boolean mPause;
    /**
     * Both sizes are 0 until prepare succeeds, and then hold what the codec accepted rather than
     * what the configuration asked for.
     */
    private int mWidth;
    private int mHeight;

    public MyRecorder(VideoConfiguration configuration) {
        mConfiguration = configuration;
    }

    public void setVideoEncodeListener(OnVideoEncodeListener listener) {
        mListener = listener;
    }

    /**
     * Creates and starts the encoder, falling back to the Google encoder when the first one does
     * not start. Returns false when no encoder could be made (error 40151 is reported).
     */
    synchronized boolean prepare() {
        mMediaCodec = VideoMediaCodec.getVideoMediaCodec(mConfiguration, false);
        if (mMediaCodec == null) {
            return false;
        }
        try {
            // MediaCodec needs the input surface created after configure and before start, so
            // these two calls keep this order in both branches.
            mInputSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "start failed, falling back: " + e.getMessage());
            // The failed codec is released before the replacement is created, so two codecs are
            // never held at once.
            mMediaCodec.release();
            mMediaCodec = VideoMediaCodec.getVideoMediaCodecByGoogle(mConfiguration);
            if (mMediaCodec == null) {
                return false;
            }
            // This branch has no catch, so a second failure propagates to the caller; in
            // MyRenderer that is the post wrapper, which reports a pipeline restart.
            mInputSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        }
        // Reading the size back lets the renderer size its viewport to the encoder's actual input
        // rather than the requested one.
        MediaFormat format = mMediaCodec.getInputFormat();
        mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        return true;
    }

    Surface getInputSurface() {
        return mInputSurface;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    boolean isPaused() {
        return mPause;
    }

    /**
     * Hands every ready output to the listener: the format when it changes, then each buffer.
     */
    synchronized void drain() {
        while (mMediaCodec != null) {
            // A timeout of 0 never blocks; the loop ends only on INFO_TRY_AGAIN_LATER, and other
            // negative codes just go round again.
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (index >= 0) {
                ByteBuffer buffer = mMediaCodec.getOutputBuffer(index);
                OnVideoEncodeListener listener = mListener;
                if (listener != null && buffer != null) {
                    // The frames are drawn upright, so no rotation is left for the receiver.
                    listener.onVideoEncode(buffer, mBufferInfo, 0);
                }
                // The buffer returns to the codec right after the callback, so the listener must
                // consume or copy the ByteBuffer before it returns.
                mMediaCodec.releaseOutputBuffer(index, false);
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                OnVideoEncodeListener listener = mListener;
                if (listener != null) {
                    listener.onVideoFormatChanged(mMediaCodec.getOutputFormat());
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
        }
    }

    public synchronized void requestSyncFrame() {
        if (mMediaCodec != null) {
            Bundle params = new Bundle();
            // This key only needs to be present, so the value 0 is enough to ask for the next
            // frame to be a sync frame.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mMediaCodec.setParameters(params);
        }
    }

    /**
     * While paused, the renderer draws no frame into this encoder.
     */
    public void setPause(boolean pause) {
        mPause = pause;
    }

    public synchronized void setRecorderBps(int bps) {
        if (mMediaCodec != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
            mMediaCodec.setParameters(params);
        }
    }

    synchronized void release() {
        if (mMediaCodec != null) {
            try {
                // Ending the input stream is the surface-input way to finish; a throw from either
                // call is only logged so that release below still runs.
                mMediaCodec.signalEndOfInputStream();
                mMediaCodec.stop();
            } catch (Exception e) {
                LogUtil.e(TAG, "stop failed " + e.getMessage());
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        // The surface is released after the codec that produced it.
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
