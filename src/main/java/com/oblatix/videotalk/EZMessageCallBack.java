/*
 * Callbacks for events of a joined talk room: clients joining, updating, leaving and stats, the
 * first displayed remote frame, network delay and quality, call outcomes, and raw messages and
 * results.
 */
package com.oblatix.videotalk;

public interface EZMessageCallBack {
    void onJoinRoom(JNAApi.BavJoinInfo joinRoom);
    void onClientUpdated(JNAApi.BavJoinInfo updateClientInfo);
    void onClientStat(int clientId, int uCode);
    void onFirstFrameDisplayed(int width, int height, int clientId);
    /**
     * The delay is given in milliseconds.
     */
    void onBadNet(int delayMs);
    void onRoomCreated(int roomId);
    void onQuitRoom(int roomId, int clientId);
    void onOtherNoneAnswered();
    void onOtherRefused();
    void onOtherHangedUp();
    void onRcvLucidMsg(String msg);
    void onResult(int type,int msgInfo);
    /**
     * 网络状态回调
     *
     * @param quality 网络质量值
     */
    void onBadNetStatistics(double quality);
}
