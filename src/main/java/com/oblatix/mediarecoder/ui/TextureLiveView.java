package com.oblatix.mediarecoder.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

/**
 * A preview view that records by itself and reports to the listener that CameraVideoSoftController
 * hands it.
 */
public class TextureLiveView extends CameraView {
    protected OnVideoEncodeListener mVideoEncodeListener;

    public TextureLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoEncoderListener(OnVideoEncodeListener listener) {
        mVideoEncodeListener = listener;
    }
}
