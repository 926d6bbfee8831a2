/*
 * Public entry point for a peer-to-peer talk session. Every method but setLogPrintEnable forwards
 * to a single EZRtcP2PImpl created in the constructor. Window, camera, video and audio settings
 * and configAV only reach capture if set before the native side asks for input after start,
 * because the recorders are built then and reused. release destroys the native handle; calls that
 * check that handle then return -1 or do nothing.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;

public class EZRtcP2P {

    private EZRtcP2PImpl impl;

    public EZRtcP2P(Context context) {

        impl = new EZRtcP2PImpl(context);
    }

    /**
     * Toggles both the Java log output and the native library's log output.
     */
    public void setLogPrintEnable(boolean enable) {
        LogUtil.setLogPrintEnable(enable);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);
    }
    /*------------------------------------------初始化------------------------------------------*/
    public void setLocalWindow(Surface surface, final Activity activity) {
        impl.setLocalWindow(surface,activity);
    }

    public void setCameraConfiguration(CameraConfiguration configuration) {
        impl.setCameraConfiguration(configuration);
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        impl.setVideoConfiguration(configuration);
    }

    public void setAudioConfiguration(AudioConfiguration configuration) {
        impl.setAudioConfiguration(configuration);
    }

    public void configAV(boolean openAudio, boolean openVideo) {
        impl.configAV(openAudio, openVideo);
    }

    public void switchCamera() {
        impl.switchCamera();
    }

    public void setRemoteWindow(Surface surface) {
        impl.setRemoteWindow(surface);
    }

    /*------------------------------------------ 直播 ------------------------------------------*/

    /**
     * 设置本地ip地址
     *
     * @param ip ip
     */
    public void setLocalIP(String ip) {
        impl.setLocalIP(ip);
    }

    /**
     * 开始直播
     */
    public int start(P2PTalkParam param) {
        // Returns -1 when no native handle exists, otherwise the native start result.
        return impl.start(param);
    }

    /**
     * 结束直播
     *
     * @param reason
     */
    public void stop(int reason) {
        impl.stop(reason);
    }

    /**
     * 获取穿透信息
     *
     * @return
     */
    public P2PPunchInfoResp getPunchInfo(EZ_P2P_ROLE role) {
        // The role's ordinal is passed to native code, so the enum order below is part of the
        // native contract.
        return impl.getPunchInfo(role);
    }

    /**
     * 设置对端连接信息
     */
    public void setPeerConnection(byte[] data) {
        // The native result code returned by the implementation is dropped here.
        impl.setPeerConnection(data);
    }

    public void setMsgCallBack(EZEZRtcP2PCallback ezEZRtcP2PCallback) {
        impl.setMsgCallBack(ezEZRtcP2PCallback);
    }

    public void setLogCallback(EZLogCallback callback){
        impl.setLogCallback(callback);
    }

    /**
     * 开始本地MP4录制
     */
    public void startLocalVideoRecord(String recordPath) {
        impl.startLocalVideoRecord(recordPath);
    }

    /**
     * 结束本地MP4录制
     */
    public void stopLocalVideoRecord() {
        impl.stopLocalVideoRecord();
    }
    /**
     * 退出，释放NativeHandle
     */
    public void release() {
        // After this, no native handle remains for this instance, and the task thread is quit.
        impl.release();
    }

    /**
     * Ordinal values matter: P2P_ROLE_RECV is passed as 0 and P2P_ROLE_SEND as 1.
     */
    public static enum EZ_P2P_ROLE {
        P2P_ROLE_RECV,//接受者
        P2P_ROLE_SEND;//邀请者
    }


}
