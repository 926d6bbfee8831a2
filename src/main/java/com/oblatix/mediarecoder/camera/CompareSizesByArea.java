/*
 * Comparator for picking camera sizes by pixel count.
 */
package com.oblatix.mediarecoder.camera;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders sizes by their area.
 */
public class CompareSizesByArea implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
        // Longs avoid int overflow. 1920x1080 vs 1280x720 gives 2073600 - 921600 > 0, so 1.
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
}
