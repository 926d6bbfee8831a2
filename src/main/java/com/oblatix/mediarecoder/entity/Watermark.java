/*
 * Mutable pair of a bitmap and an orientation code; both public fields are set by the constructor
 * and may be replaced later.
 */
package com.oblatix.mediarecoder.entity;

import android.graphics.Bitmap;

/**
 * An image drawn over the local video, at its own size, in the corner that orientation names
 * ({@link WatermarkPosition}).
 */
public class Watermark {
    public Bitmap markImg;
    public int orientation;

    public Watermark(Bitmap img, int orientation) {
        markImg = img;
        this.orientation = orientation;
    }
}
