/*
 * Data holder for the server-chosen line id.
 */
package com.ez.ezrtc.model;

/**
 * The network line that the server chose, handed to the native library as JSON extensions.
 */
public class NetLine {
    /**
     * Public, so it can change after construction.
     */
    public int lineId;

    public NetLine(int lineId) {
        this.lineId = lineId;
    }
}
