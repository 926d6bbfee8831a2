/*
 * Encodes video fed through a Surface. prepare() builds a MediaCodec, takes its input surface and
 * wraps it in an EGLRender whose per-frame callback drains encoded output to the listener. start()
 * prepares on the caller's thread and starts this thread only when a renderer exists. run() holds
 * the encoder for as long as mEGLRender.start() lasts, then releases it, so stopEncode() is what
 * ends encoding. Callers set the listener, call start(), take a drawing surface from
 * getInputSurface(), and later call stopEncode(). getInputSurface() needs mEGLRender, which exists
 * from prepare() until run() finishes.
 */
package com.oblatix.mediarecoder.screenrecoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodec;
import com.oblatix.mediarecoder.screenrecoder.glec.EGLRender;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenVideoEncoder extends Thread {
    private static final String TAG = "ScreenVideoEncoder";

    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo mBufferInfo;
    private Surface mInputSurface;

    private VideoConfiguration mVideoConfiguration;
    private OnVideoEncodeListener mListener;
    /**
     * Only ever set to true, at the top of run(); until then the frame callback drains nothing.
     */
    private volatile boolean isStarted;
    private EGLRender mEGLRender;
    private ReentrantLock encodeLock = new ReentrantLock();

    public ScreenVideoEncoder(VideoConfiguration videoConfiguration) {
        this.mVideoConfiguration = videoConfiguration;
    }

    public void setListener(OnVideoEncodeListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void start() {
        prepare();
        // Without an encoder (error 40151 is reported) there is nothing to run.
        if (mEGLRender != null) {
            super.start();
        }
    }

    @Override
    public void run() {
        // Set before rendering begins so the first frame callbacks already drain the encoder.
        isStarted = true;
        // Once this call returns, the renderer is dropped and the codec released, so the encoder
        // lives exactly as long as this call. Clearing the field makes a later stopEncode() do
        // nothing.
        mEGLRender.start();
        mEGLRender = null;
        releaseEncoder();
    }

    private void prepare() {
        // A codec or surface already present means prepare() has already run for this encoder.
        if (mMediaCodec != null || mInputSurface != null) {
            throw new RuntimeException("prepareEncoder called twice?");
        }
        try {
            mMediaCodec = VideoMediaCodec.getVideoMediaCodec(mVideoConfiguration, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning here leaves mEGLRender null, which is what keeps start() from launching the
        // thread.
        if (mMediaCodec == null) {
            return;
        }
        mInputSurface = mMediaCodec.createInputSurface();
        // If the first codec fails to start, it and its input surface are released (an unstarted
        // codec takes no end of input) and replaced by getVideoMediaCodecByGoogle with a new input
        // surface. A failure on that one propagates.
        try {
            mMediaCodec.start();
        } catch (Exception e) {
            mMediaCodec.release();
            mInputSurface.release();
            mMediaCodec = VideoMediaCodec.getVideoMediaCodecByGoogle(mVideoConfiguration);
            mInputSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        }

        // The renderer draws into the codec's input surface at the configured width, height and
        // frame rate.
        mEGLRender = new EGLRender(mInputSurface, mVideoConfiguration.width, mVideoConfiguration.height, mVideoConfiguration.fps);
        mEGLRender.setCallBack(new EGLRender.onFrameCallBack() {
            @Override
            public void onUpdate() {
                // Each rendered frame drains encoder output on the rendering thread before the
                // next frame.
                tryEncodeVideo();
            }
        });
        mBufferInfo = new MediaCodec.BufferInfo();
    }


    private void tryEncodeVideo() {
        // Drains until the codec reports no output within 12000 microseconds (12 ms); other
        // negative results, such as a buffers-changed notice, just loop again.
        while (isStarted && mMediaCodec != null) {
            int outBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 12000);
            if (outBufferIndex >= 0) {
                ByteBuffer bb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? mMediaCodec.getOutputBuffer(outBufferIndex) : mMediaCodec.getOutputBuffers()[outBufferIndex];
                if (mListener != null) {
                    // The third argument is always 0 here. The buffer is released right after this
                    // call, so the listener must copy or write out the data before returning.
                    mListener.onVideoEncode(bb, mBufferInfo, 0);
                }
                mMediaCodec.releaseOutputBuffer(outBufferIndex, false);
            } else if (outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                if (mListener != null) {
                    mListener.onVideoFormatChanged(mMediaCodec.getOutputFormat());
                }
            } else if (outBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                //暂无可用的输出数据
                break;
            }
        }
    }


    public Surface getInputSurface(int width, int height) {
        // The size comes from the caller, for example display pixels from ScreenRecorder, and can
        // differ from the encode size given to EGLRender in prepare().
        return mEGLRender.getDecodeSurface(width, height);
    }


    public synchronized void stopEncode() {
        if (mEGLRender != null) {
            // Stopping the renderer lets run() continue on this encoder's thread and release the
            // codec there.
            mEGLRender.stop();
        }
    }


    public boolean requestSyncFrame() {
        if (mMediaCodec == null || mInputSurface == null) {
            return false;
        }
        LogUtil.i(TAG, "requestSyncFrame");
        Bundle params = new Bundle();
        // The key's presence asks for a sync frame; the value is ignored. forceDraw() then makes
        // the renderer submit a frame, so the request can take effect without waiting for new
        // content.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mMediaCodec.setParameters(params);
        mEGLRender.forceDraw();
        return true;
    }


    public boolean setVideoBps(int bps) {
        if (mMediaCodec == null || mInputSurface == null) {
            return false;
        }
        LogUtil.i(TAG, "bps :" + bps);
        Bundle params = new Bundle();
        // Bitrate in bits per second, applied to the running codec, for example 2000000 for 2
        // Mbps.
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
        mMediaCodec.setParameters(params);
        return true;
    }


    private void releaseEncoder() {
        if (mMediaCodec != null) {
            try {
                // End of stream is signalled through the surface input, and its output is not
                // drained here. If any step throws, mMediaCodec keeps its reference.
                mMediaCodec.signalEndOfInputStream();
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            ByteBuffer encodedData = codec.getOutputBuffer(index);
            if (mListener != null) {
                mListener.onVideoEncode(encodedData, info, 0);
            }
            codec.releaseOutputBuffer(index, false);
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            LogUtil.e(TAG, "onError " + e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

            LogUtil.i(TAG, "onOutputFormatChanged ");
            if (mListener != null) {
                mListener.onVideoFormatChanged(format);
            }
        }
    };

}
