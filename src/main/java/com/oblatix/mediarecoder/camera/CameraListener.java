/*
 * Callback contract for the result of opening the camera.
 */
package com.oblatix.mediarecoder.camera;

/**
 * Tells whether the camera opened; a failure carries its capture error code (e.g. 20150).
 */
public interface CameraListener {
    /**
     * Exactly one of the two methods reports each open attempt.
     */
    void onOpenSuccess();

    void onOpenFail(int error);
}
