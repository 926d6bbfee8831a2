/*
 * Data holder for the frame size reported with a first frame.
 */
package com.ez.ezrtc.model;

/**
 * Video size of a user's first frame.
 */
public class EZRtcClientInfo {
    public int videoWidth;
    public int videoHeight;
}
