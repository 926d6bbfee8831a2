/*
 * Declares a listener for video meeting events in which every method has an empty body, so a
 * subclass overrides only the events it handles and any other event is silently ignored. The class
 * holds no fields and calls none of its own methods, so it has no shared state and needs no call
 * order. Payloads arrive either as plain numbers and arrays or as the imported JNA structure types
 * and enums.
 */
package com.oblatix.videotalk;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

import java.util.Map;

/**
 * Marked abstract although it has no abstract methods, so it cannot be created with new directly;
 * a caller must supply at least an anonymous subclass, even one that overrides nothing.
 */
public abstract class EZVideoMeetingCallBack {

    public void onJoinRoom(BavClientJoinInfo joinInfo){}

    public void onQuitRoom(int roomId, int clientId){}

    public void onFirstFrameDisplayed(int w, int h, int cltId){

    }

    public void onFirstLocalViewDisplayed(int w, int h , int regionId){

    }

    public void onBadNet(int delayMs, int clientId){

    }

    public void onClientVolume(int clientid,int volume){

    }

    /**
     * The client count arrives as its own argument next to the two arrays instead of being taken
     * from their lengths; the default body ignores all four values.
     */
    public void onClientVolumeList(int[] arrayid,byte[] arrayvol,int client_count,int totalVolume){

    }

    public void onClientVideoAvailable(BavClientVideoAvailable bavClientVideoAvailable){

    }

    public void onClientAudioAvailable(BavClientAudioAvailable bavClientAudioAvailable){

    }

    public void onShareStateChange(BavClientShareAvailable bavClientShareAvailable){

    }

    public void onClientUpdated(BavClientJoinInfo bavJoinInfo){

    }

    public void onClientNetQuality(int cltId, ConstVideoMeeting.NetQuality upNetQuality,
            ConstVideoMeeting.NetQuality downNetQuality){

    }

    public void onNetStatistics(BavClientStatistics statistics){

    }

    public void onJoinSucceed(){

    }

    public void onMoveOut(ConstVideoMeeting.MoveRoomReason moveReason){

    }

    public void onError(int error){

    }

    public void onNotify(int notifyCode){

    }

    public void onRecvCustomMsg(int clientId, byte[] customizedMsg, int length){

    }
    /**
     * 本地视频流统计信息回调事件
     *
     * @param stats 统计信息结构体： {@link BavClientSBavLocalVideoStats}
     */
    public void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height){

    }

    /**
     * 本地音频流统计信息回调事件
     *
     * @param stats 统计信息结构体： {@link BavClientSBavLocalAudioStats}
     */
    public void onLocalAudioStats(BavClientSBavLocalAudioStats stats){

    }
    /**
     * 远端视频流统计信息回调事件
     *
     * @param stats 统计信息结构体：{@link BavClientSBavRemoteVideoStats}
     */
    public void onRemoteVideoStats(BavClientSBavRemoteVideoStats stats, int width, int height){

    }

    /**
     * 远端音频流统计信息回调事件
     *
     * @param stats 统计信息结构体：{@link BavClientSBavRemoteAudioStats}
     */
    public void onRemoteAudioStats(BavClientSBavRemoteAudioStats stats){

    }

    public void onForceStopShareScreen(){

    }

    public void onBavClientTransparent(String data){

    }

    public void onBavGrayParam(String paramJson){

    }

    /**
     * The log data arrives as a map of loosely typed values, so an override has to check and cast
     * each entry itself.
     */
    public void onLogReport(Map<String, Object> map){

    }

    public void onANRAlgorithmUsed(AudioConfiguration.ANRAlgorithm anrAlgorithm){

    }

    public void onRotationChanged(int cltId, int rotation){

    }
}
