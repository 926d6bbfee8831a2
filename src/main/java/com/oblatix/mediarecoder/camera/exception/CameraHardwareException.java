/*
 * Checked exception wrapping the failure that stopped the camera.
 */
package com.oblatix.mediarecoder.camera.exception;

/**
 * The camera could not be opened or started.
 */
public class CameraHardwareException extends Exception {
    /**
     * The cause keeps the underlying camera error.
     */
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
