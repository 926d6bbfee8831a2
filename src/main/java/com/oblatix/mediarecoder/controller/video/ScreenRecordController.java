/*
 * Wraps a ScreenVideoEncoder for screen capture. The listener and configuration are stored first,
 * and start creates and starts an encoder only when a listener exists and no encoder is running.
 * stop detaches the listener, stops encoding and drops the encoder, so the next start builds a
 * fresh one from the stored configuration. pause and resume do nothing, and bitrate, sync-frame
 * and input-surface requests return false or null while no encoder exists.
 */
package com.oblatix.mediarecoder.controller.video;

import android.view.Surface;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.screenrecoder.ScreenVideoEncoder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

public class ScreenRecordController implements IVideoController {
    public static final String TAG = "ScreenRecordController";

    private ScreenVideoEncoder mScreenVideoEncoder;
    private OnVideoEncodeListener mListener;
    /**
     * Has no default, so setVideoConfiguration must be called before start or the encoder is built
     * with null.
     */
    private VideoConfiguration mVideoConfiguration;


    public ScreenRecordController() {
    }


    @Override
    public void start() {
        LogUtil.i(TAG, "Start video recording");
        if (mListener == null) return;
        if (mScreenVideoEncoder == null) {
            mScreenVideoEncoder = new ScreenVideoEncoder(mVideoConfiguration);
            mScreenVideoEncoder.setListener(mListener);
            mScreenVideoEncoder.start();
        }
    }

    @Override
    public void stop() {
        LogUtil.i(TAG, "Stop video recording");
        if (mScreenVideoEncoder != null) {
            mScreenVideoEncoder.setListener(null);
            mScreenVideoEncoder.stopEncode();
            mScreenVideoEncoder = null;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean setVideoBps(int bps) {
        return mScreenVideoEncoder != null && mScreenVideoEncoder.setVideoBps(bps);
    }

    @Override
    public boolean requestSyncFrame() {
        return mScreenVideoEncoder != null && mScreenVideoEncoder.requestSyncFrame();
    }

    @Override
    public void setVideoEncoderListener(final OnVideoEncodeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        mVideoConfiguration = videoConfiguration;
    }

    /**
     * Gives a surface only between start and stop; at any other time it returns null.
     */
    public Surface getInputSurface(int width, int height) {
        if (mScreenVideoEncoder != null) {
            return mScreenVideoEncoder.getInputSurface(width, height);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the encoder with the stored configuration and listener by calling stop then start;
     * it does nothing when no encoder is running, so it never starts an idle controller.
     */
    public void resetMediaCodec() {
        if (mScreenVideoEncoder != null) {
            stop();
            start();
        }
    }
}
