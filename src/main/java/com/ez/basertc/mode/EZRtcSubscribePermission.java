/*
 * Immutable value holder: the constructor sets the user and three stream ints once and only
 * getters follow, so the values never change after construction.
 */
package com.ez.basertc.mode;

/**
 * A change of which streams of a user the local user may subscribe to.
 */
public class EZRtcSubscribePermission {
    private final String userId;
    /**
     * The int encoding of each stream is taken as given to the constructor; nothing here checks
     * it.
     */
    private final int videoStream;
    private final int audioStream;
    private final int screenStream;

    public EZRtcSubscribePermission(String userId, int videoStream, int audioStream, int screenStream) {
        this.userId = userId;
        this.videoStream = videoStream;
        this.audioStream = audioStream;
        this.screenStream = screenStream;
    }

    public String getUserId() {
        return userId;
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
