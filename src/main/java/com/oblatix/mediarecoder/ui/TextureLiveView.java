/*
 * Offers only the two-argument constructor, so it can be created from layout XML but not from a
 * Context alone. setVideoEncoderListener overwrites any earlier listener, and passing null clears
 * it.
 */
package com.oblatix.mediarecoder.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

/**
 * A preview view (a CameraView) that keeps the encode listener CameraVideoSoftController hands it;
 * it records nothing and never calls the listener.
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
