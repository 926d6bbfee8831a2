/*
 * Receives real-time room callbacks: entering and leaving, remote user presence, first frames,
 * audio and video availability, volume, network quality, errors and warnings, screen sharing,
 * custom messages, subscription results and raw PCM audio. Every method has an empty body, so a
 * subclass overrides only the events it needs and the rest are silently ignored.
 */
package com.ez.basertc;

import com.ez.basertc.mode.EZRtcSubscribePermission;

import java.util.List;

/**
 * Abstract with no abstract methods, so it can only be instantiated through a subclass, often an
 * anonymous one.
 */
public abstract class RTCListener {

    public void onEnterRoomSuccess() {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onFirstLocalVideoFrame(int width, int height) {
    }

    public void onFirstRemoteVideoFrame(String userId, int width, int height) {
    }

    /**
     * 视频流通道变更
     *
     * @param available 是否可播放
     * @param streamType 流类型（大流/小流/辅流）
     */
    public void onUserVideoAvailable(String userId, boolean available, int streamType) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onVolumeEvaluation(List<RTCConstant.AudioVolumeInfo> audioVolumeInfoList, int total) {

    }

    public void onNetworkQuality(String userId, int upNetQuality, int downNetQuality) {
    }

    /**
     * Errors and warnings arrive only as integer codes, with no accompanying message text.
     */
    public void onError(int errorCode) {
    }

    public void onWarning(int warnCode) {
    }

    /**
     * 共享屏幕状态变更
     */
    public void onShareStateChanged(String userId, boolean enable) {
    }

    public void onRecvCustomMsg(String userId, byte[] message, int messageSize) {
    }

    public void onDisplayLoadingState(String userId, long unDisplayTime) {
    }

    public void onForceStopShareScreen() {
    }

    /**
     * 订阅流结果回调
     * @param userId 媒体流所属用户 id
     * @param reason 错误码
     *
     */
    public void onSubscribeResult(String userId, int streamType, int reason){
    }

    /**
     * 媒体流可见范围变更回调
     * @param userPermissions 目标媒体流可见的用户变更列表
     */
    public void onUserSubscribePermission(List<EZRtcSubscribePermission> userPermissions){
    }

    //外部音频数据
    public void onPCMData(byte[] data, int length, int sampleRate, int channel){}

}
