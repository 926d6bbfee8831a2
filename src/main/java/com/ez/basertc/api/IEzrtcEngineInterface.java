/*
 * Base of the RTC engine: apps call init, then enterRoom, then the media, audio routing, screen
 * share and statistics operations that subclasses implement. The concrete part sets the app id on
 * BaseRTC and sends engine log lines to android.util.Log. On each room entry it records the local
 * user and starts a fresh dc-log session. Subclasses share rtcListener, dcLogManager, userId and
 * one lazily created single-thread executor.
 */
package com.ez.basertc.api;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.ez.baselib.utils.LogUtil;
import com.ez.basertc.OnApplyResultListener;
import com.ez.basertc.RTCCallBack;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCListener;
import com.ez.basertc.RTCPreviewTextureCallBack;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;
import com.ez.basertc.view.VideoCanvasView;
import com.ez.dclog.EZDcLogManager;
import com.ez.network.BaseRTC;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The RTC engine API that apps use; an implementation (EZRtcImpl) does the media work, this
 * class keeps the state that every implementation shares: the listener, the dc-log manager and
 * the local user.
 */
public abstract class IEzrtcEngineInterface {

    /**
     * Null until setRtcListener is called.
     */
    protected RTCListener rtcListener;
    /**
     * Null until init runs, then EZDcLogManager's shared instance.
     */
    protected EZDcLogManager dcLogManager;
    /**
     * The local user id of the current room.
     */
    protected String userId;
    /**
     * Created lazily, under this object's lock, by getCupExecutorService.
     */
    private ExecutorService executorService;

    public void init(RTCConstant.RTCEngineConfig config, String appId) {
        // The app id goes to the shared BaseRTC instance, not to a field here.
        BaseRTC.getInstance().setAppId(appId);
        dcLogManager = EZDcLogManager.getInstance();
        // Adds 2 to the engine level, so level 0 prints as Log.VERBOSE (2) and level 3 as Log.WARN
        // (5).
        LogUtil.setErtcLogCallback((level, tag, content) -> Log.println(level + 2, tag, content));
    }

    /**
     * Records only the user; the scene and the room fields are for subclasses, and an override
     * that skips super keeps userId and the dc-log session of the previous room.
     */
    public void enterRoom(RTCConstant.EnterParam enterParam, RTCConstant.Scene scene) {
        onEnterRoom(enterParam.userId);
    }

    public void enterRoom(RTCConstant.EnterMeetingParam enterParam) {
        // In this form customerId is the local user id.
        onEnterRoom(enterParam.customerId);
    }

    /**
     * A room is a new dc-log session of this user.
     */
    private void onEnterRoom(String userId) {
        this.userId = userId;
        // These static fields are what EZDcLogQualityFilterHelper stamps on each detail report, so
        // reports after this point carry the new user.
        EZDcLogManager.userId = userId;
        // A new random UUID on every entry means re-entering the same room still starts a separate
        // session.
        EZDcLogManager.sessionId = UUID.randomUUID().toString();
    }

    public void setRtcListener(RTCListener rtcListener) {
        this.rtcListener = rtcListener;
    }

    /**
     * The engine's worker for network and join work.
     */
    protected synchronized ExecutorService getCupExecutorService() {
        // synchronized keeps two threads from each creating an executor; the single thread runs
        // tasks one at a time in submit order.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    public abstract void destroy();

    public abstract void setERTCDebugVideoLog(boolean enable);

    public abstract void setERTCDebugAudioLog(boolean enable);

    public abstract EZRtcAdapterStrategy getAdapterStrategy();

    /**
     * The room description arrives through the callback, not as a return value.
     */
    public abstract void getERtcInfo(String appId, String roomId, String userId, RTCCallBack<EZRtcConferenceInfo> callBack);

    /**
     * Same as the overload above, with a bizType added to the request.
     */
    public abstract void getERtcInfo(String appId, String roomId, String userId, String bizType, RTCCallBack<EZRtcConferenceInfo> callBack);

    public abstract void exitRoom();

    public abstract void dissolveRoom();

    public abstract void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam encoderParam, boolean needRotate);

    public abstract void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam encoderParam, boolean needRotate);

    public abstract void enableDualStreamMode(boolean enable);

    public abstract void setScreenShareEncoderParam(RTCConstant.ERTCVideoEncParam encoderParam);

    public abstract void setScreenShareWindow(VideoCanvasView shareView);

    /**
     * The listener gets true only when sharing was granted and started.
     */
    public abstract void initShareScreen(String shareName, OnApplyResultListener listener);

    public abstract void requestShareScreenPermission(Activity activity, int requestCode);

    /**
     * requestCode pairs this result with the earlier requestShareScreenPermission call, as in
     * Activity.onActivityResult.
     */
    public abstract void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service service);

    public abstract void stopScreenShare();

    public abstract void forceCloseOtherScreenShare();

    public abstract void setShareViewScaleEnable(boolean enable);

    public abstract void updateRouterDevice();

    public abstract boolean isHeadphonesPlugged();

    public abstract boolean isBluetoothConnect();

    public abstract void releaseAudioRouter();

    public abstract void registerAudioDevicesStateEvent(EZRouterEvent event);

    public abstract void unregisterAudioDevicesStateEvent(EZRouterEvent event);

    public abstract void setAudioRouterCheckParams(int times, int gap);

    public abstract AudioManager getAudioManager();

    /**
     * Takes one of the routes in EZAudioRouterMenu.
     */
    public abstract void switchRouter(EZAudioRouterMenu menu);

    /**
     * Takes effect at the next init.
     */
    public abstract void useCustomAudioRoute(boolean use);

    public abstract void enableLocalVideo(boolean enable);

    public abstract void setLocalPreview(VideoCanvasView localView);

    public abstract void setBeautyLocalView(VideoCanvasView localView);

    public abstract void muteLocalVideo(boolean mute);

    public abstract void switchCamera();

    public abstract void enableLocalAudio(boolean enable);

    public abstract void muteLocalAudio(boolean mute);

    public abstract void setSpeakerPhoneOn(boolean enable);

    public abstract void enableAudioVolumeEvaluation(int interval);

    public abstract void enableRoomSound(boolean enable);

    public abstract void setRemoteVideoStreamType(String userId, int type);

    public abstract void setRemoteRenderMode(String userId, int renderType);

    public abstract void setRemoteView(String userId, int type, VideoCanvasView remoteView);

    public abstract void subScribe(String userId, int streamType, boolean subScribe);

    public abstract void subScribeAudio(String userId, boolean subScribe);

    public abstract void setRemoteViewChanged(VideoCanvasView view, String userId);

    public abstract void setLocalViewChanged(VideoCanvasView localView);

    public abstract void autoSubscribeAudio(boolean subScribe);

    public abstract int sendCustomMsg(String msg);

    public abstract void startSpeedTest(int upBandwidth, int downBandwidth, int testInterval);

    public abstract void stopSpeedTest();

    public abstract void setSpeedTestListener(RTCSpeedTestListener listener);

    public abstract void setQualityInterval(int interval);

    public abstract void setHardDecodePriority(boolean isHdPriority);

    public abstract void enableHardAec(boolean enable);

    public abstract int getDecodeEngine(String userId);

    public abstract void setSensorMode(int sensorMode);

    public abstract void setDisplayRegion(int left, int top, int right, int bottom);

    public abstract void setBeautyEnable(boolean enable);

    public abstract void setBeautyFilter(int type, float value);

    public abstract void setCameraTextureCallback(RTCPreviewTextureCallBack callBack);

    public abstract void enableAudioDataCallback(boolean enable);

    /**
     * The level's getValue() is the native number, OFF 0 through TRACE 5.
     */
    public abstract void setLogLevelDebug(RTCConstant.BavLogLevel logLevel);
}
