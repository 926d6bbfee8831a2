/*
 * Checked exception for a camera blocked by policy.
 */
package com.oblatix.mediarecoder.camera.exception;

/**
 * The device policy has disabled the camera.
 */
public class CameraDisabledException extends Exception {
    public CameraDisabledException() {
        super();
    }
}
