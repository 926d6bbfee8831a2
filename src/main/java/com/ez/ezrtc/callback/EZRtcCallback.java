/*
 * Receives the room events that EZRtc forwards to the app. User ids arrive as strings, native
 * statistics objects are passed through as they are, and transparent server messages arrive
 * already split into their own callbacks.
 */
package com.ez.ezrtc.callback;

import com.ez.basertc.RTCConstant;
import com.ez.basertc.mode.EZRtcSubscribePermission;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of EZRtc, with native client ids already turned into user ids.
 */
public interface EZRtcCallback {

    void onJoinSucceed();

    void onMoveOut(ConstVideoMeeting.MoveRoomReason reason);

    void onUserJoinRoom(String userId);

    void onUserQuitRoom(String userId);

    void onFirstFrameDisplayed(int width, int height, String userId);

    void onShareFirstFrameDisplayed(int width, int height);

    void onUserVolume(String userId, int volume);

    /**
     * One call carries the volumes of all users at once, in addition to the per-user onUserVolume.
     */
    void onUserVolumeList(ArrayList<RTCConstant.AudioVolumeInfo> userVolumes, int totalVolume);

    void onClientVideoAvailable(String userId, int videoStream);

    /**
     * Unlike onClientVideoAvailable, audio carries an explicit available flag.
     */
    void onClientAudioAvailable(String userId, boolean available, int audioStream);

    void onShareStateChanged(String userId, boolean open);

    void onClientNetQuality(String userId, ConstVideoMeeting.NetQuality up, ConstVideoMeeting.NetQuality down);

    void onError(int error);

    void onRecvCustomMsg(String userId, byte[] data, int size);

    /**
     * Width and height come as separate arguments next to the native statistics object.
     */
    void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height);

    void onLocalAudioStats(BavClientSBavLocalAudioStats stats);

    void onRemoteVideoStats(String userId, BavClientSBavRemoteVideoStats stats, int width, int height);

    void onRemoteAudioStats(String userId, BavClientSBavRemoteAudioStats stats);

    void onDisplayLoadingState(String userId, long displayTime);

    void onForceStopShareScreen();

    void onBavClientReconnect(Object result);

    void onBavRemoteReconnect(Object result);

    void onUserSubscribePermission(List<EZRtcSubscribePermission> permissionList);

    void onSubscribeResult(String userId, int streamType, int reason);

    /**
     * length, sampleRate and channels describe the buffer handed over.
     */
    void onPCMData(byte[] data, int length, int sampleRate, int channels);
}
