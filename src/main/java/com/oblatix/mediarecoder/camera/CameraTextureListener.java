/*
 * Callback contract for processing the camera texture on the GL thread.
 */
package com.oblatix.mediarecoder.camera;

/**
 * Called on the GL thread with the camera texture; the returned texture is the one drawn and encoded.
 */
public interface CameraTextureListener {
    /**
     * Returning texId unchanged leaves the image as captured.
     */
    int onPreviewTexture(int texId);
}
