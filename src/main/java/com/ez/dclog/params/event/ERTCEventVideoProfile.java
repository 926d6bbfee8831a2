/*
 * Chainable holder of the encoder settings logged with a video_profile event; each setter stores
 * one value and returns the same object.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the video_profile event: the encoder settings (bitrate in kbps).
 */
public class ERTCEventVideoProfile {
    /**
     * Fields never set stay null (strings) or 0 (numbers).
     */
    private String codec;
    private String resolution;
    private int bitrate;
    private int framerate;

    protected ERTCEventVideoProfile() {
    }

    public static ERTCEventVideoProfile getInstance() {
        return new ERTCEventVideoProfile();
    }

    public ERTCEventVideoProfile setCodec(String codec) {
        this.codec = codec;
        return this;
    }

    public ERTCEventVideoProfile setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    /**
     * Takes kbps, so EncodeParam's default of 600_000 bps is logged as 600.
     */
    public ERTCEventVideoProfile setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public ERTCEventVideoProfile setFramerate(int framerate) {
        this.framerate = framerate;
        return this;
    }
}
