/*
 * Checked exception for a camera lacking a needed capability.
 */
package com.oblatix.mediarecoder.camera.exception;

/**
 * The camera lacks a required capability, such as a fitting preview size.
 */
public class CameraNotSupportException extends Exception {
    /**
     * Carries no message or cause.
     */
    public CameraNotSupportException() {
        super();
    }
}
