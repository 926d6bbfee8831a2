/*
 * Checked exception signalling that the device offers no camera to open.
 */
package com.oblatix.mediarecoder.camera.exception;

/**
 * The device has no camera.
 */
public class NoCameraException extends Exception {
    public NoCameraException() {
        super();
    }
}
