/*
 * Plain holder pairing a client id with a video width and height.
 */
package com.oblatix.videotalk.bean;

/**
 * The size of a client's remote video, as its first frame showed it.
 */
public class RemoteViewData {
    public int clientId;
    public int width;
    public int height;
}
