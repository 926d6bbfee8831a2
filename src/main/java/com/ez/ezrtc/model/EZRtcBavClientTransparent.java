/*
 * Data holder for one transparent message; the meaning of payload depends on type.
 */
package com.ez.ezrtc.model;

/**
 * One entry of the transparent message list from the media server: its type
 * (EZRtcParam.TransparentType) and its payload.
 */
public class EZRtcBavClientTransparent {
    public int type;
    /**
     * Its runtime class depends on type, so readers cast after checking type.
     */
    public Object payload;
}
