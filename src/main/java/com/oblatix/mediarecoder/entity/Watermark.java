package com.oblatix.mediarecoder.entity;

import android.graphics.Bitmap;

/**
 * An image drawn over the local video at a corner ({@link WatermarkPosition}), with its size and
 * its margins from the edges, in pixels.
 */
public class Watermark {
    public Bitmap markImg;
    public int width;
    public int height;
    public int orientation;
    public int vMargin;
    public int hMargin;

    public Watermark(Bitmap img, int width, int height, int orientation, int vMargin, int hMargin) {
        markImg = img;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.vMargin = vMargin;
        this.hMargin = hMargin;
    }
}
