/*
 * FrameLayout subclass that carries three tags read by whatever renders into it: userId, videoOpen
 * and renderType. It adds no drawing or layout of its own, and all three standard view
 * constructors just pass through.
 */
package com.ez.basertc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app's container for one video; the engine puts a TextureView in it and tags the user and
 * whether video is shown.
 */
public class VideoCanvasView extends FrameLayout {

    /**
     * The user whose video is shown ("0" for a screen share, "" for none).
     */
    public String userId = "";
    /**
     * False until set; nothing in this class changes it.
     */
    public boolean videoOpen;
    /**
     * 0 fill, 1 fit.
     */
    private int renderType;

    public VideoCanvasView(Context context) {
        super(context);
    }

    public VideoCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }
}
