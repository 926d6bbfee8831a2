/*
 * Every event method has an empty body, so a subclass overrides only the events it handles and the
 * rest are silently ignored.
 */
package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientJoinInfo;

/**
 * Receiver for the events of a P2P talk (EZRtcP2P.setMsgCallBack); override what is needed.
 */
public abstract class EZEZRtcP2PCallback {

    public void onJoinRoom(BavClientJoinInfo joinInfo) {
    }

    public void onQuitRoom(int roomId, int clientId) {
    }

    public void onFirstFrameDisplayed(int width, int height, int clientId) {
    }

    public void onBadNet(int delayMs, int clientId) {
    }

    public void onNotify(int notifyCode) {
    }

    public void onError(int errorCode) {
    }
}
