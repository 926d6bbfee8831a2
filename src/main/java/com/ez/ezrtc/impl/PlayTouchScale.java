/*
 * Keeps a zoom region in video pixel coordinates and reports it through DisplayRegionCallback.
 * zoomScale sizes the region as the video size divided by the scale, placed around a touch pivot.
 * zoomMove shifts the region by a drag converted from view pixels. judgeRect pushes it back inside
 * the video after either step. setClientInfo and setPlayViewWH must supply the sizes before
 * zooming.
 */
package com.ez.ezrtc.impl;

import android.graphics.RectF;

/**
 * 图像缩放
 */
public class PlayTouchScale {

    //视频分辨率
    private int videoWidth = 0;
    private int videoHeight = 0;

    //播放视图宽高
    private int playViewWidth = 0;
    private int playViewHeight = 0;
    /**
     * Starts empty, and only a scale of exactly 1 fills it with the full video, so resetZoom after
     * setClientInfo is needed before the first zoom; that zoom's offset uses this region's width.
     */
    private RectF zoomRectF = new RectF();
    private float zoomScale = 1.0f;
    private DisplayRegionCallback displayRegionCallback;

    public interface DisplayRegionCallback {
        void setDisplayRegion(int left, int top, int right, int bottom);
    }

    public PlayTouchScale(DisplayRegionCallback displayRegionCallback) {
        this.displayRegionCallback = displayRegionCallback;
    }

    public void setClientInfo(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setPlayViewWH(int playViewWidth, int playViewHeight) {
        this.playViewWidth = playViewWidth;
        this.playViewHeight = playViewHeight;
    }

    public void resetZoom() {
        zoomScale(1.0f, 0, 0);
    }

    public float getZoomScale() {
        return zoomScale;
    }

    /**
     * Only stores the value; the region and the callback are left unchanged.
     */
    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    //缩放画面
    public void zoomScale(final float scale, float centerX, float centerY) {
        setZoomScale(scale);
        if (scale == 1.0f) {
            zoomRectF.set(0, 0, videoWidth, videoHeight);
        }

        // A scale of 1 reports -1 for all four edges instead of a region.
        if (scale == 1.0f) {
            displayRegionCallback.setDisplayRegion(-1, -1, -1, -1);
        } else {
            // The pivot is the touch point's place in the view, and so in the current region.
            // Both view and video sizes must be set and nonzero first.
            float pivotX = centerX / playViewWidth;
            float pivotY = centerY / playViewHeight;

            // Scale is absolute against the full video, not applied to the current region.
            // Example: a 1920x1080 video shown in full in a 960x540 view, touched at (480,270),
            // gives pivot 0.5; scale 2 gives a size of 960x540, offsets of 480 and 270, and the
            // region (480,270)-(1440,810).
            float dw = videoWidth / scale;
            float dh = videoHeight / scale;

            float offsetW = (zoomRectF.width() - dw) * pivotX;
            float offsetH = (zoomRectF.height() - dh) * pivotY;

            zoomRectF.left += offsetW;
            zoomRectF.top += offsetH;
            zoomRectF.right = zoomRectF.left + dw;
            zoomRectF.bottom = zoomRectF.top + dh;
            judgeRect(zoomRectF);
            displayRegionCallback.setDisplayRegion((int) zoomRectF.left, (int) zoomRectF.top, (int) zoomRectF.right, (int) zoomRectF.bottom);
        }
    }

    //滑动图像
    public void zoomMove(float dx, float dy) {
        // Converts a view-pixel drag to video pixels using the region's size over the view's size,
        // negated so the picture follows the finger. A 100-pixel drag to the right, with a
        // 960-wide region in a 960-wide view, moves the region 100 left.
        float offsetX = -dx * zoomRectF.width() / playViewWidth;
        float offsetY = -dy * zoomRectF.height() / playViewHeight;
        zoomRectF.offset(offsetX, offsetY);
        judgeRect(zoomRectF);
        displayRegionCallback.setDisplayRegion((int) zoomRectF.left, (int) zoomRectF.top, (int) zoomRectF.right, (int) zoomRectF.bottom);
    }

    //判断区域
    private void judgeRect(RectF rect) {
        // Shifts without resizing: a left edge of -50 moves the region 50 right. The right and
        // bottom checks run last, so when the region is wider than the video they win and the left
        // edge stays negative.
        float offsetX = 0;
        float offsetY = 0;
        if (rect.left < 0) {
            offsetX = Math.abs(rect.left);
        }
        if (rect.top < 0) {
            offsetY = Math.abs(rect.top);
        }
        if (rect.right > videoWidth) {
            offsetX = videoWidth - rect.right;
        }
        if (rect.bottom > videoHeight) {
            offsetY = videoHeight - rect.bottom;
        }
        rect.offset(offsetX, offsetY);
    }

}
