package com.oblatix.mediarecoder.controller.video;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.ui.TextureLiveView;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

/**
 * Records nothing: the listener is handed to the view, which keeps it; the start, stop, pause and
 * resume calls do nothing, and bitrate and sync-frame requests always report false.
 */
public class CameraVideoSoftController implements IVideoController {

    public CameraVideoSoftController(TextureLiveView textureLiveView) {
        mView = textureLiveView;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean setVideoBps(int bps) {
        return false;
    }

    @Override
    public boolean requestSyncFrame() {
        return false;
    }

    private TextureLiveView mView;
    private OnVideoEncodeListener mListener;

    @Override
    public void setVideoEncoderListener(final OnVideoEncodeListener listener) {
        mListener = listener;
        // With no view, the listener is only stored here.
        if (mView != null)
            mView.setVideoEncoderListener(listener);
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
    }
}
