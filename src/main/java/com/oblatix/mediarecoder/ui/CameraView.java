/*
 * Preview container. Every constructor delegates to the three-argument one, which adds a
 * TextureView filling the layout. Touch handling depends on mTouchFocus, which changeFocusModeUI
 * refreshes from CameraHolder's current CameraData. While it is on, a finger lift is mapped into
 * the camera's focus coordinate space and passed to CameraHolder.setFocusPoint.
 */
package com.oblatix.mediarecoder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.oblatix.mediarecoder.camera.CameraData;
import com.oblatix.mediarecoder.camera.CameraHolder;

/**
 * A FrameLayout that hosts the preview TextureView. In touch focus mode a tap focuses the camera
 * on that point.
 */
public class CameraView extends FrameLayout {
    protected TextureView mRenderView;
    private boolean mTouchFocus;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRenderView = new TextureView(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Follows the camera's focus mode: taps focus only while it is in touch mode.
     */
    protected void changeFocusModeUI() {
        CameraData data = CameraHolder.instance().getCameraData();
        mTouchFocus = data != null && data.supportTouchFocus && data.touchFocusMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to default handling when touch focus is off or before layout, which also
        // keeps the divisions below from dividing by a zero width or height.
        if (!mTouchFocus || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Focus points are in the camera's -1000..1000 space.
            int x = (int) (event.getX() * 2000 / getWidth()) - 1000;
            // Example: on a 720x1280 view a tap at (540, 320) gives x = 1500 - 1000 = 500 and y =
            // 500 - 1000 = -500; the view's edges map to -1000 and 1000.
            int y = (int) (event.getY() * 2000 / getHeight()) - 1000;
            CameraHolder.instance().setFocusPoint(x, y);
        }
        // Returning true for every event while touch focus is on keeps the gesture coming until
        // ACTION_UP; down and move events are consumed without acting.
        return true;
    }
}
