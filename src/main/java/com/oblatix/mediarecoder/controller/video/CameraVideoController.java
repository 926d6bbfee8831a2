/*
 * Drives camera video encoding by creating a MyRecorder and attaching it to a shared MyRenderer,
 * in either its main slot or its small slot, chosen once at construction by isSmall. Each
 * configuration goes to the matching renderer slot at once and is kept for the next recorder.
 * start needs a listener set first, and calling start again on a live recorder only asks for a
 * sync frame. stop detaches the listener and clears the renderer slot; pause and resume toggle the
 * recorder's pause flag; bitrate and sync-frame requests succeed only on KitKat or later with a
 * live recorder.
 */
package com.oblatix.mediarecoder.controller.video;

import android.os.Build;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRecorder;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

public class CameraVideoController implements IVideoController {

    public static final String TAG = "CameraVideoController";

    private MyRecorder mRecorder;

    private MyRenderer mRenderer;
    /**
     * Picks the renderer slot, small or main, that every configuration and recorder call targets;
     * it is fixed for the controller's lifetime.
     */
    private boolean isSmall;

    private OnVideoEncodeListener mListener;
    /**
     * Default configuration, pushed to the renderer by the constructor so the slot has a
     * configuration even if setVideoConfiguration is never called.
     */
    private VideoConfiguration mVideoConfiguration = VideoConfiguration.createDefault();

    public CameraVideoController(MyRenderer myRenderer, boolean isOpenSmallRecorder) {
        this.isSmall = isOpenSmallRecorder;
        this.mRenderer = myRenderer;
        // Reads isSmall and dereferences mRenderer, so both assignments above must come first and
        // myRenderer must be non-null.
        setVideoConfiguration(mVideoConfiguration);
    }

    @Override
    public void setVideoEncoderListener(final OnVideoEncodeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        // The stored configuration is what the next start passes to a new MyRecorder; the renderer
        // slot receives it right away.
        this.mVideoConfiguration = videoConfiguration;
        if (isSmall) {
            mRenderer.setSmallConfiguration(videoConfiguration);
        } else {
            mRenderer.setVideoConfiguration(videoConfiguration);
        }
    }

    @Override
    public void start() {
        // With no listener set, start silently does nothing, so setVideoEncoderListener must be
        // called first.
        if (mListener == null) return;
        if (mRecorder == null) {
            mRecorder = new MyRecorder(mVideoConfiguration);
            mRecorder.setVideoEncodeListener(mListener);
            if (isSmall) {
                mRenderer.setSmallRecorder(mRecorder);
            } else {
                mRenderer.setRecorder(mRecorder);
            }
        } else {
            // A repeated start never builds a second recorder; it only asks the existing one for a
            // sync frame.
            mRecorder.requestSyncFrame();
        }
    }

    @Override
    public void stop() {
        LogUtil.i(TAG, "Stop video recording");
        if (mRecorder != null) {
            // The listener is detached before the reference is dropped so the old recorder stops
            // reporting; the renderer slot below is cleared even if no recorder existed.
            mRecorder.setVideoEncodeListener(null);
            mRecorder = null;
        }
        if (isSmall) {
            mRenderer.setSmallRecorder(null);
        } else {
            mRenderer.setRecorder(null);
        }
    }

    @Override
    public void pause() {
        LogUtil.i(TAG, "Pause video recording");
        if (mRecorder != null) {
            mRecorder.setPause(true);
        }
    }

    @Override
    public void resume() {
        LogUtil.i(TAG, "Resume video recording");
        if (mRecorder != null) {
            mRecorder.setPause(false);
        }
    }

    @Override
    public boolean setVideoBps(int bps) {
        boolean result = false;
        // Returns false below API 19 without touching the recorder, and also false when start has
        // not yet created a recorder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LogUtil.i(TAG, "Bps need change, but MediaCodec do not support.");
        } else {
            if (mRecorder != null) {
                LogUtil.i(TAG, "Bps change, current bps: " + bps);
                mRecorder.setRecorderBps(bps);
                result = true;
            }
        }
        return result;
    }

    /**
     * 立即生成I帧
     *
     * @return
     */
    @Override
    public boolean requestSyncFrame() {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LogUtil.i(TAG, "requestSyncFrame, but MediaCodec do not support.");
        } else {
            if (mRecorder != null) {
                LogUtil.i(TAG, " requestSyncFrame ");
                mRecorder.requestSyncFrame();
                result = true;
            }
        }
        return result;
    }
}
