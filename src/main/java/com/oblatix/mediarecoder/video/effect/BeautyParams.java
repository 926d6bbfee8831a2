/*
 * MyRenderer.applyEffect reads enable to choose BeautyEffect and passes the levels to
 * IBeautify.onBeauty.
 */
package com.oblatix.mediarecoder.video.effect;

/**
 * Beauty switch and levels; each intensity runs from 0 (off) to 1.
 */
public class BeautyParams {
    public boolean enable;
    public float whitenessIntensity;
    public float smoothnessIntensity;
    public float ruddyIntensity;
}
