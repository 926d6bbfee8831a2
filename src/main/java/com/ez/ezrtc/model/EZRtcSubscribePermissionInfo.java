/*
 * Data holder for one client's stream states in a subscribe-permission message.
 */
package com.ez.ezrtc.model;

/**
 * Payload of a subscribe-permission message: the streams of one client that changed.
 */
public class EZRtcSubscribePermissionInfo {
    /**
     * No setters or constructor, so the shown code only reads these; all start at 0.
     */
    private int subClientId;
    private int videoStream;
    private int audioStream;
    private int screenStream;

    public int getSubClientId() {
        return subClientId;
    }

    public int getVideoStream() {
        return videoStream;
    }

    public int getAudioStream() {
        return audioStream;
    }

    public int getScreenStream() {
        return screenStream;
    }
}
