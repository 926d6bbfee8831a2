/*
 * Callback contract for raw camera frames.
 */
package com.oblatix.mediarecoder.camera;

import android.graphics.Rect;

/**
 * Receives each NV21 camera frame; the returned Rect is a region of interest, or null.
 */
public interface CameraPreviewListener {
    /**
     * data holds one NV21 frame at the preview size.
     */
    Rect onPreviewFrame(byte[] data);
}
