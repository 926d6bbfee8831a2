/*
 * Returning textureId unchanged passes the camera frame through as it is.
 */
package com.ez.basertc;

/**
 * Lets the app process the camera texture; returns the texture to show and encode.
 */
public interface RTCPreviewTextureCallBack {
    int onPreviewTexture(int textureId);
}
