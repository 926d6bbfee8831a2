/*
 * Wraps one EZVideoMeeting: it turns the app's camera, encode, audio and room settings into the
 * meeting's configuration objects, joins and leaves rooms, and forwards the meeting's callbacks to
 * an EZRtcCallback after turning numeric client ids into user ids through mClientMap. Join state
 * moves from INIT to JOINING in enterRoom, to SUCCEED in onJoinSucceed (which then starts any
 * camera or microphone asked for earlier), to FAILED on onMoveOut or a large error code, and back
 * to INIT in exitRoom or dissolveRoom. Most device and stream actions time the meeting call and
 * submit a dclog event carrying the elapsed milliseconds. Microphone and room-sound changes first
 * pass through an EZRtcCallStatusImpl, which can hold them back during a phone call and later
 * replay them through the same methods.
 */
package com.ez.ezrtc.impl;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.basertc.OnApplyResultListener;
import com.ez.basertc.RTCCallBack;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCPreviewTextureCallBack;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.mode.EZRtcInfo;
import com.ez.basertc.mode.EZRtcSubscribePermission;
import com.ez.basertc.mode.UploadParam;
import com.ez.dclog.EZDcLogEventPresenter;
import com.ez.dclog.EZDcLogManager;
import com.ez.dclog.EZDcLogPresenter;
import com.ez.dclog.params.event.ERTCEventBeauty;
import com.ez.dclog.params.event.ERTCEventCloseDevice;
import com.ez.dclog.params.event.ERTCEventOpenDevice;
import com.ez.dclog.params.event.ERTCEventQuitRoom;
import com.ez.dclog.params.event.ERTCEventStartQualityCheck;
import com.ez.dclog.params.event.ERTCEventStartScreenshot;
import com.ez.dclog.params.event.ERTCEventStopScreenshot;
import com.ez.dclog.params.event.ERTCEventSubscribe;
import com.ez.dclog.params.event.ERTCEventSwitchStream;
import com.ez.dclog.params.event.ERTCEventVideoProfile;
import com.ez.ezrtc.api.EzRtcAPI;
import com.ez.ezrtc.callback.EZRtcCallback;
import com.ez.ezrtc.callback.EZRtcLogCallback;
import com.ez.ezrtc.model.EZRtcBavClientTransparent;
import com.ez.ezrtc.model.EZRtcClientInfo;
import com.ez.ezrtc.model.EZRtcParam;
import com.ez.ezrtc.model.EZRtcSpeedTestInfo;
import com.ez.ezrtc.model.EZRtcSubscribePermissionInfo;
import com.ez.ezrtc.model.EZRtcSubscribeResultInfo;
import com.ez.ezrtc.model.EZRtcSystemInfo;
import com.ez.ezrtc.model.NetLine;
import com.ez.network.BaseException;
import com.ez.network.BaseRTC;
import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.video.effect.BeautyParams;
import com.oblatix.mediarecoder.video.effect.FilterType;
import com.oblatix.videotalk.EZGlobalSDK;
import com.oblatix.videotalk.EZLogCallback;
import com.oblatix.videotalk.EZVideoMeeting;
import com.oblatix.videotalk.EZVideoMeetingCallBack;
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
import com.oblatix.videotalk.videomeeting.SpeedTestParam;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves as both the facade the app calls and the listener the meeting calls back. The
 * constructor registers it for messages and display, setLogCallback registers it for logs, and
 * enableAudioDataCallback registers it for PCM data.
 */
public class EZRtc extends EZVideoMeetingCallBack implements EZLogCallback, EZVideoMeeting.OnDisplayListener,EZVideoMeeting.OnPCMListener {

    private static final String TAG = "EZRtc";

    /**
     * Holds the application context so that a long-lived instance does not keep an Activity alive;
     * the meeting and the call-state helper are still built from the context passed to the
     * constructor.
     */
    private final Context mContext;
    private final EZVideoMeeting mMeeting;
    /**
     * Consulted by enableLocalAudio and enableRoomSound before they act; its sound listener calls
     * back into those same two methods.
     */
    private final EZRtcCallStatusImpl mCallState;
    /**
     * May be null; every forwarding method checks it first, so meeting events that arrive before
     * setMsgCallback are dropped.
     */
    private EZRtcCallback callback;
    private EZRtcLogCallback logCallback;
    private boolean recordAudio;
    /**
     * Created lazily by setBeautyParam or setBeautyEnable and reused, so a later call keeps the
     * other method's values; release sets it back to null.
     */
    private BeautyParams beautyParam;
    private String debugAudioFilePath;
    private String debugVideoFilePath;
    /**
     * Each of setCameraParameters and setVideoEncodeParam rebuilds the preview config using the
     * other's stored value when present, so the preview gets the encode size whichever is set
     * first.
     */
    private EZRtcParam.CameraParam cameraParam;
    private EZRtcParam.EncodeParam encodeParam;
    private EZRtcParam.ScreenEncodeParam screenEncodeParam;
    /**
     * The requested camera and microphone state, kept even when enabling is refused before join;
     * onJoinSucceed reads both to start devices that were asked for early.
     */
    private boolean enableLocalVideo;
    private boolean enableLocalAudio;

    /**
     * Keyed by user id; an entry is created in onJoinRoom, gets its video size in
     * onFirstFrameDisplayed, and is removed in onQuitRoom.
     */
    public Map<String, EZRtcClientInfo> clientInfoMap = new HashMap<>();
    public Map<String, Long> clientDisplayTimeMap = new HashMap<>();// 存储最后的显示时间map
    /**
     * Written by the synchronized enterRoom and by unsynchronized callbacks and exit calls; only
     * SUCCEED makes enterRoom return early.
     */
    private EZRtcParam.State state = EZRtcParam.State.INIT;
    /**
     * Maps user id to the meeting's client id. The synchronized wrapper makes single get, put and
     * remove calls atomic, and getUserId holds the map's own lock while it iterates, as that
     * wrapper requires.
     */
    private final Map<String, Integer> mClientMap = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Users whose video is shown through setRemoteWindow; the next list holds users shown through
     * setRemoteWindowChange. A user's stream is unsubscribed only when the window being cleared is
     * the last one listing that user.
     */
    private final List<String> remoteSubScribeList = new ArrayList<>();
    private final List<String> remoteChangeSubScribeList = new ArrayList<>();

    /**
     * Set by enterRoom; getUserId answers localUserId for localClientId without searching
     * mClientMap.
     */
    protected String roomId;
    protected String localUserId;
    protected int localClientId;
    protected long enterRoomStartTime = 0;
    /**
     * Set at the start of startSpeedTest; each speed-test result logs the time elapsed since then.
     */
    protected long startSpeedTestStartTime = 0;

    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both are set only by enableHardAec; once isCustomAecSet is true, setAudioEncodeType ignores
     * its isAec argument and uses customAecSet instead, including values derived from
     * onBavGrayParam.
     */
    private boolean isCustomAecSet =false;
    private boolean customAecSet =true;
    public RTCSpeedTestListener speedTestListener;
    public EZRtcInfo.EZRtcInfoData rtcInfo;
    public EZRtcClientInfo shareEZRtcClientInfo;
    
    /**
     * Parsed from the JSON passed to onBavGrayParam; replaced on each call.
     */
    public EZRtcAdapterStrategy adapterStrategy;
    /**
     * When null, setAudioEncodeType falls back to OPUS.
     */
    private RTCConstant.ErtcAudioCodeType audioCodeType;
    private SpeedTestParam speedTestParam;

    /**
     * True while a non-null surface is set for the share stream through setScreenShareWindow.
     */
    boolean screenShareSubscribed = false;

    /**
     * Both stay 0 until onAudioFormat runs, so PCM data delivered before that reports a sample
     * rate and channel count of 0.
     */
    private int audioChannel = 0;
    private int audioSampleRate = 0;

    /**
     * Static, so it changes logging for the whole SDK, not just this instance.
     */
    public static void setLogPrintEnable(boolean enable) {
        EZGlobalSDK.setLogPrintEnable(enable);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Agc type 1 is set at construction and can be tuned later by onBavGrayParam. The call-state
     * listener lets phone-call changes mute or restore room sound and microphone through the
     * public methods, which report to mCallState again before acting.
     */
    public EZRtc(Context context) {
        mContext = context.getApplicationContext();
        mMeeting = new EZVideoMeeting(context);
        mMeeting.setMsgCallBack(this);
        mMeeting.setOnDisplayListener(this);
        mMeeting.setAgcType(1);
        mCallState = new EZRtcCallStatusImpl(context);
        mCallState.setCallSound(new EZRtcCallStatusImpl.RtcCallSoundListener() {
            @Override
            public void onCallSoundEnable(boolean enable) {
                LogUtil.i("EZRtcCallStatusImpl", "onCallSoundEnable 通话管理器调用: " + enable);
                enableRoomSound(enable);
            }

            @Override
            public void onCallSoundMicroState(boolean enable) {
                LogUtil.i("EZRtcCallStatusImpl", "onCallSoundMicroState 通话管理器调用: " + enable);
                enableLocalAudio(enable);
            }
        });
    }

    /**
     * Re-registers this object with the meeting; the new callback replaces the old one and null
     * silences forwarding.
     */
    public void setMsgCallback(EZRtcCallback msgCallback) {
        this.callback = msgCallback;
        mMeeting.setMsgCallBack(this);
    }

    /**
     * Registers this object as the meeting's log callback; onRcvLog forwards only the log text,
     * not the module type.
     */
    public void setLogCallback(EZRtcLogCallback logCallback) {
        this.logCallback = logCallback;
        mMeeting.setLogCallback(this);
    }

    /**
     * Copied into the meeting parameters only by the next enterRoom, so setting it after joining
     * has no effect on the current room.
     */
    public void setDebugAudioFilePath(String debugAudioFilePath) {
        this.debugAudioFilePath = debugAudioFilePath;
    }

    public void setDebugVideoFilePath(String debugVideoFilePath) {
        this.debugVideoFilePath = debugVideoFilePath;
    }

    /**
     * Read only inside setAudioEncodeType, so it must be set before that runs (before
     * enterRoom(String, String, String) or onBavGrayParam) to take effect.
     */
    public void setAudioCodeType(RTCConstant.ErtcAudioCodeType type){
        this.audioCodeType = type;
    }


    /**
     * Preview fps comes from cameraParam here, while setVideoEncodeParam uses encodeParam.fps for
     * the preview. The preview size is passed as height then width: an encode size of 1280x720
     * gives setPreview(720, 1280).
     */
    public void setCameraParameters(EZRtcParam.CameraParam cameraParam) {
        this.cameraParam = cameraParam;
        CameraConfiguration.Builder configuration = new CameraConfiguration.Builder()
                .setFacing(cameraParam.front ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK)
                .setOrientation(cameraParam.portrait ? CameraConfiguration.Orientation.PORTRAIT : CameraConfiguration.Orientation.LANDSCAPE)
                .setFps(cameraParam.fps);
        // Without an encode parameter the builder keeps its default preview size.
        if (encodeParam != null) {
            configuration.setPreview(encodeParam.height, encodeParam.width);
        }
        mMeeting.setPreviewConfig(configuration.build());
    }

    public EZRtcParam.CameraParam getCameraParam() {
        return this.cameraParam;
    }

    /**
     * The encoder bitrate range spans from bitrate to twice bitrate, for example 800 gives
     * setBps(800, 1600); the preview is rebuilt only when camera parameters are already known.
     */
    public void setVideoEncodeParam(EZRtcParam.EncodeParam encodeParam) {
        this.encodeParam = encodeParam;

        if (cameraParam != null) {
            CameraConfiguration configuration = new CameraConfiguration.Builder()
                    .setFacing(cameraParam.front ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK)
                    .setOrientation(cameraParam.portrait ? CameraConfiguration.Orientation.PORTRAIT : CameraConfiguration.Orientation.LANDSCAPE)
                    .setPreview(encodeParam.height, encodeParam.width)
                    .setFps(encodeParam.fps).build();
            mMeeting.setPreviewConfig(configuration);
        }
        VideoConfiguration config = new VideoConfiguration.Builder()
                .setFps(encodeParam.fps).setSize(encodeParam.width, encodeParam.height)
                .setIfi(encodeParam.ifi).setBps(encodeParam.bitrate, encodeParam.bitrate * 2).build();
        setVideoConfig(config);
    }

    /**
     * Times the meeting call and submits a video_profile event with the elapsed ms, the width x
     * height string and config.bps divided by 1024; the codec label is always video/avc.
     */
    private void setVideoConfig(VideoConfiguration config) {
        long timestamp = System.currentTimeMillis();
        mMeeting.setVideoConfig(config);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "video_profile", System.currentTimeMillis() - timestamp,null,
                ERTCEventVideoProfile.getInstance().setCodec("video/avc").setResolution(config.width + "x" + config.height).setBitrate(config.bps / 1024).setFramerate(config.fps));
    }

    /**
     * Same encoder shape as the main stream but sent through setSmallVideoConfig; the parameter is
     * not stored and the preview is not touched.
     */
    public void setSmallVideoEncodeParam(EZRtcParam.EncodeParam encodeParam) {
        VideoConfiguration config = new VideoConfiguration.Builder()
                .setFps(encodeParam.fps).setSize(encodeParam.width, encodeParam.height)
                .setIfi(encodeParam.ifi).setBps(encodeParam.bitrate, encodeParam.bitrate * 2).build();
        long timestamp = System.currentTimeMillis();
        mMeeting.setSmallVideoConfig(config);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "video_profile", System.currentTimeMillis() - timestamp,null,
                ERTCEventVideoProfile.getInstance().setCodec("video/avc").setResolution(config.width + "x" + config.height).setBitrate(config.bps / 1024).setFramerate(config.fps));
    }

    /**
     * Stored because onScreenShareActivityResult reads its width, height, bitrate and fps for
     * logging; here the minimum and maximum bitrate are equal and no size is passed to the
     * builder.
     */
    public void setScreenShareEncodeParam(EZRtcParam.ScreenEncodeParam screenEncodeParam) {
        this.screenEncodeParam = screenEncodeParam;
        VideoConfiguration config = new VideoConfiguration.Builder()
                .setMime("video/avc")
                .setBps(screenEncodeParam.bitrate, screenEncodeParam.bitrate)
                .setFps(screenEncodeParam.fps)
                .setIfi(screenEncodeParam.ifi).build();
        mMeeting.setShareScreenConfig(config);
    }

    /**
     * Called with (1, 3, true) by enterRoom(String, String, String) and with server-derived values
     * by onBavGrayParam. A -1 for either ANR value skips ANR entirely, for example (-1, 3) sets no
     * ANR param.
     */
    public void setAudioEncodeType(int anrInput,int anrLevel,boolean isAec) {
        AudioConfiguration.Builder builder = new AudioConfiguration.Builder();
        if(isCustomAecSet){
            LogUtil.i("EZRTC","setAudioEncodeType 获取用户AEC配置 customAecSet:"+customAecSet+" isAec:"+isAec);
            isAec = customAecSet;
        }
        builder.setAec(isAec);
        // Both values must be given; one -1 is enough to leave ANR unset.
        if(anrInput!=-1&&anrLevel!=-1){
            AudioConfiguration.ANRParam param = new AudioConfiguration.ANRParam();
            param.inout = anrInput;
            param.level = anrLevel;
            builder.setAnrParam(param);
        }
        if(audioCodeType!=null){
            builder.setAudioType(audioCodeType.getValue());
            LogUtil.i("EZRTCImpl","setAudioEncodeType AECParam type:"+audioCodeType.getValue()+" isAec:"+isAec);
        }else{
            builder.setAudioType(RTCConstant.ErtcAudioCodeType.OPUS.getValue());
            LogUtil.i("EZRTCImpl","setAudioEncodeType AECParam type:1"+" isAec:"+isAec);
        }
        mMeeting.setAudioConfiguration(builder.build());
    }



    /**
     * Only SUCCEED short-circuits; a call while JOINING or FAILED sends another enterMeeting. The
     * state becomes JOINING just before the request, so that an onJoinSucceed arriving on another
     * thread before enterMeeting returns is not overwritten, and SUCCEED only in onJoinSucceed.
     */
    public synchronized void enterRoom(RTCConstant.EnterMeetingParam param) {
        if (state == EZRtcParam.State.SUCCEED) return;
        enterRoomStartTime = System.currentTimeMillis();
        this.roomId = String.valueOf(param.roomId);
        if (param != null) {
            VideoMeetingParam meetingParam = new VideoMeetingParam();
            meetingParam.appId = param.appId;
            meetingParam.userRoomId = param.userRoomId;
            meetingParam.authType = param.authType;
            meetingParam.roomId = param.roomId;
            meetingParam.password = param.password;
            meetingParam.customerId = param.customerId;
            meetingParam.stsServer = param.stsServer;
            meetingParam.stsPort = param.stsPort;
            meetingParam.vcServer = param.vcServer;
            meetingParam.vcPort = param.vcPort;
            meetingParam.clientId = param.clientId;
            // The client type comes from a shared app constant, not from the caller's param.
            meetingParam.iCltType = AppSpUtils.CLN_TYPE;
            String systemInfo = EZRtcSystemInfo.getInfo();
            LogUtil.i("EZRTC","enterRoom AECParam:"+systemInfo);
            // The device description string is sent to the server as adaptation input.
            meetingParam.adaptParas = systemInfo;

            if (debugAudioFilePath != null) {
                meetingParam.debugAudioFilePath = debugAudioFilePath;
            }
            if (debugVideoFilePath != null) {
                meetingParam.debugVideoFilePath = debugVideoFilePath;
            }
            // The key and its version travel together; neither is set when the key is null.
            if (param.szPublicKey != null) {
                meetingParam.szPublicKey = param.szPublicKey;
                meetingParam.publicKeyVersion = param.publicKeyVersion;
            }
            // The configured net line id goes to the server as JSON in the extensions field.
            NetLine netLine = new NetLine(NetLineConfigUtils.getNetLineId(getContext()));
            meetingParam.extensions = GsonUtils.toJson(netLine);
            // Local ids are recorded before enterMeeting so that callbacks arriving during the
            // join can already map the local client id to the local user id.
            localUserId = param.customerId;
            localClientId = param.clientId;
            // A static field on EZDcLogManager, so it tags dclog data for all instances, not just
            // this one.
            EZDcLogManager.roomUuid = param.roomUuid;
            state = EZRtcParam.State.JOINING;
            mMeeting.enterMeeting(meetingParam);

            initNetInfo();
        }
    }

    /**
     * Blocks the caller while it queries conference info over the network and throws BaseException
     * on failure; since the method is synchronized, it holds this object's lock for the whole
     * query. If no conference info comes back, nothing is joined and the state is left unchanged,
     * but roomId and rtcInfo have already been replaced.
     */
    public synchronized void enterRoom(String roomId, String password, String userId) throws BaseException {
        if (state == EZRtcParam.State.SUCCEED) return;
        enterRoomStartTime = System.currentTimeMillis();
        this.roomId = roomId;
        // Applies default audio settings before the join; a later onBavGrayParam can replace them.
        setAudioEncodeType(1,3,true);
        rtcInfo = queryConferenceInfoInternal(BaseRTC.getInstance().getAppId(), roomId, userId, null);
        EZRtcConferenceInfo conferenceInfos = rtcInfo.getConferenceInfos();
        if (conferenceInfos != null) {
            // Must run after rtcInfo is assigned, since it reads rtcInfo.dclogConfig.
            analysisDcLogConfig();
            VideoMeetingParam meetingParam = new VideoMeetingParam();
            meetingParam.appId = conferenceInfos.appId;
            meetingParam.userRoomId = conferenceInfos.strRoomId;
            // The auth type is fixed for this path, whereas the EnterMeetingParam overload takes
            // it from the caller.
            meetingParam.authType = 26;
            meetingParam.roomId = conferenceInfos.internalRoomId;
            meetingParam.password = password;
            meetingParam.customerId = userId;
            meetingParam.stsServer = conferenceInfos.vtmIp;
            meetingParam.stsPort = conferenceInfos.vtmPort;
            meetingParam.vcServer = conferenceInfos.controlServerIp;
            meetingParam.vcPort = conferenceInfos.controlServerPort;
            meetingParam.clientId = conferenceInfos.clientId;
            meetingParam.iCltType = AppSpUtils.CLN_TYPE;
            String systemInfo = EZRtcSystemInfo.getInfo();
            LogUtil.i("EZRTC","enterRoom AECParam:"+systemInfo);
            meetingParam.adaptParas = systemInfo;

            if (debugAudioFilePath != null) {
                meetingParam.debugAudioFilePath = debugAudioFilePath;
            }
            if (debugVideoFilePath != null) {
                meetingParam.debugVideoFilePath = debugVideoFilePath;
            }
            if (conferenceInfos.publicKey != null) {
                meetingParam.szPublicKey = conferenceInfos.publicKey.key;
                meetingParam.publicKeyVersion = conferenceInfos.publicKey.version;
            }
            NetLine netLine = new NetLine(NetLineConfigUtils.getNetLineId(getContext()));
            meetingParam.extensions = GsonUtils.toJson(netLine);
            localUserId = userId;
            localClientId = conferenceInfos.clientId;
            EZDcLogManager.roomUuid = conferenceInfos.roomUUID;
            // Same ordering as the other overload: JOINING is set before the request so that a
            // quick onJoinSucceed is not overwritten.
            state = EZRtcParam.State.JOINING;
            mMeeting.enterMeeting(meetingParam);

            initNetInfo();
        }
    }

    /**
     * The callback, when given, is invoked synchronously on the caller's thread before the same
     * value is returned; being synchronized, it waits for any enterRoom in progress.
     */
    public synchronized EZRtcConferenceInfo queryConferenceInfo(String appId, String roomId, String userId, String bizType, RTCCallBack<EZRtcConferenceInfo> callBack) throws BaseException {
        EZRtcInfo.EZRtcInfoData ezRtcInfoData = queryConferenceInfoInternal(appId, roomId, userId, bizType);
        if (callBack != null) {
            callBack.invoke(ezRtcInfoData.getConferenceInfos());
        }
        return ezRtcInfoData.getConferenceInfos();
    }

    /**
     * Synchronized as well, but re-entrant, so calls from enterRoom and queryConferenceInfo, which
     * already hold the lock, do not block.
     */
    private synchronized EZRtcInfo.EZRtcInfoData queryConferenceInfoInternal(String appId, String roomId, String userId, String bizType) throws BaseException {
        return EzRtcAPI.getInstance().queryConferenceInfo(getContext(), appId, roomId, userId, bizType);
    }

    /**
     * Only switches dclog on: when the config is absent or disabled, the singleton manager keeps
     * whatever state it had before.
     */
    private void analysisDcLogConfig() {
        UploadParam dclog = rtcInfo.dclogConfig;
        if (dclog != null && dclog.enable) {
            EZDcLogManager logManager = EZDcLogManager.getInstance();
            logManager.enable = true;
            logManager.interval = dclog.interval;
            logManager.ip = dclog.ip;
            logManager.isp = dclog.isp;
            logManager.province = dclog.province;
            EZDcLogPresenter.getInstance().init(getContext(), true, dclog.address);
        }
    }

    /**
     * The state is reset before leaving so that a following enterRoom is not short-circuited;
     * roomId is sent as both the room name and the room id of the quit_room event.
     */
    public void exitRoom() {
        state = EZRtcParam.State.INIT;
        long timestamp = System.currentTimeMillis();
        mMeeting.exitMeeting();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "quit_room", System.currentTimeMillis() - timestamp,null,
                ERTCEventQuitRoom.getInstance().setRoomName(roomId).setRoomID(roomId));
    }

    /**
     * Requests statistics before dissolving; unlike exitRoom, no dclog event is submitted.
     */
    public void dissolveRoom() {
        state = EZRtcParam.State.INIT;
        mMeeting.getStatistics();
        mMeeting.dissolveMeeting();
    }

    /**
     * Applies server-supplied audio tuning in order: AEC flag and ANR first, then soft AEC
     * parameters, then AGC parameters. Any exception is caught and printed, so a missing section
     * stops processing at that point and steps already applied remain; for example, with no AGC
     * section the AEC settings are applied but the AGC step throws and is skipped.
     */
    @Override
    public void onBavGrayParam(String param) {
        try {
            LogUtil.i("EZRTC","onBavGrayParam AECParam data:"+param);
            adapterStrategy = GsonUtils.fromJson(param,EZRtcAdapterStrategy.class);
            EZRtcAdapterStrategy.AudioAptStrategy audioAptStrategy = adapterStrategy.getAudioAptStrategy();
            EZRtcAdapterStrategy.AudioAptStrategy.AudioAec audioAec = audioAptStrategy.getAudioAec();
            EZRtcAdapterStrategy.AudioAptStrategy.AudioAgc audioAgc = audioAptStrategy.getAudioAgc();
            EZRtcAdapterStrategy.AudioAptStrategy.AudioAnr audioAnr = audioAptStrategy.getAudioAnr();
            boolean isAec = false;
            //软硬件
            int isSoft = -1;
            int anrInput = -1;
            int anrLevel = -1;
            if(audioAec!=null){
                isSoft = audioAec.getIsSoft();
                // isSoft equal to 0 turns AEC on; any other value, or no AEC section, leaves it
                // off unless enableHardAec has overridden it.
                if(isSoft==0){
                    isAec = true;
                }
            }
            if(audioAnr!=null){
                anrInput = audioAnr.model;
                anrLevel = audioAnr.level;
            }
            LogUtil.i("EZRTC","setAudioEncodeType anrInput:"+anrInput+" anrLevel:"+anrLevel+" isAec:"+isAec);
            setAudioEncodeType(anrInput,anrLevel,isAec);
            // Soft AEC parameters are pushed only when the AEC section carries them; the values
            // are copied field by field.
            if(audioAec!=null){
                EZRtcAdapterStrategy.AudioAptStrategy.AudioAec.SoftPram softPram = audioAec.getSoftPram();
                if(softPram!=null){
                    AECParam aecParam = new AECParam();
                    aecParam.mDLFReq = softPram.getD_LFREQ();
                    aecParam.mDHFReq = softPram.getD_HFREQ();
                    aecParam.mPLFReq = softPram.getP_LFREQ();
                    aecParam.mPHFReq = softPram.getP_HFREQ();
                    aecParam.mSHFReq = softPram.getS_HFREQ();
                    aecParam.mSLFReq = softPram.getS_LFREQ();
                    aecParam.mAECLevel = softPram.getAECLEVEL();
                    aecParam.mANRLevel = softPram.getANRLEVE();
                    aecParam.mRefLen = softPram.getREFLEN();
                    LogUtil.i("EZRTC","onBavGrayParam setAECParam");
                    mMeeting.setAECParam(aecParam);
                }
            }
            // Unlike the AEC section, the AGC section is not null-checked before use.
            EZRtcAdapterStrategy.AudioAptStrategy.AudioAgc.SoftPram softPram = audioAgc.getSoftPram();
            if(softPram!=null){
                AGCParam agcParam = new AGCParam();
                agcParam.agc_gain_level = softPram.agc_gain_level;
                agcParam.agc_mode = softPram.agc_mode;
                agcParam.agc_noise_level = softPram.agc_noise_level;
                agcParam.agc_limit_flag = softPram.agc_limit_flag;
                agcParam.agc_max_gain = softPram.agc_max_gain;
                agcParam.agc_begin_first_flag = softPram.agc_begin_first_flag;
                agcParam.agc_silence_level = softPram.agc_silence_level;
                agcParam.agc_speed_level = softPram.agc_speed_level;
                LogUtil.i("EZRTC","onBavGrayParam AGCParam");
                mMeeting.setAGCParam(agcParam);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The meeting's integer result is turned into a boolean: 1 means success and any other value
     * means failure.
     */
    public void initShareScreen(String shareName, OnApplyResultListener listener) {
        mMeeting.initShareScreen(shareName, ret -> listener.onResult(ret == 1));
    }

    /**
     * The system's answer must be passed to onScreenShareActivityResult with the same request code
     * to actually start sharing.
     */
    public void requestShareScreenPermission(Activity activity, int requestCode) {
        mMeeting.requestShareScreenPermission(activity, requestCode);
    }

    public void stopScreenShare() {
        long timestamp = System.currentTimeMillis();
        mMeeting.stopShareScreen();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "stop_screenshot", System.currentTimeMillis() - timestamp,null, ERTCEventStopScreenshot.getInstance());
    }

    /**
     * Reads screenEncodeParam for the start_screenshot event, so setScreenShareEncodeParam must
     * have been called first.
     */
    public void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service capture) {
        long timestamp = System.currentTimeMillis();
        mMeeting.onActivityResult(requestCode, resultCode, data, capture);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "start_screenshot", System.currentTimeMillis() - timestamp,null,
                ERTCEventStartScreenshot.getInstance().setCodec("video/avc").setResolution(screenEncodeParam.width + "x" + screenEncodeParam.height).setBitrate(screenEncodeParam.bitrate / 1024).setFramerate(screenEncodeParam.fps));
    }

    /**
     * A non-null surface records the user and subscribes the requested stream; a null surface
     * unsubscribes only when no change window still shows the user. Example: user A shown in both
     * region 0 and the change window; clearing region 0 leaves A's MAIN subscription because A is
     * still in remoteChangeSubScribeList. The surface is then bound to region 0.
     */
    public void setRemoteWindow(Surface renderWindow, String userId, EZRtcParam.StreamType streamType) {
        if (renderWindow != null) {
            if (!remoteSubScribeList.contains(userId)) {
                remoteSubScribeList.add(userId);
            }
            subScribe(userId, streamType, true);
        } else {
            remoteSubScribeList.remove(userId);
            if (!remoteChangeSubScribeList.contains(userId)) {
                //如果不处于一个切换的过程，应该取消订阅视频流
                subScribe(userId, streamType, false);
            }
        }
        setRemoteView(renderWindow, userId, 0);
    }

    /**
     * Counterpart for the second display region: it always uses the MAIN stream and binds region
     * 1, unsubscribing on null only when no setRemoteWindow view still lists the user.
     */
    public void setRemoteWindowChange(Surface renderWindow, String userId) {
        if (renderWindow != null) {
            if (!remoteChangeSubScribeList.contains(userId)) {
                remoteChangeSubScribeList.add(userId);
            }
            subScribe(userId, EZRtcParam.StreamType.MAIN, true);
        } else {
            remoteChangeSubScribeList.remove(userId);
            if (!remoteSubScribeList.contains(userId)) {
                subScribe(userId, EZRtcParam.StreamType.MAIN, false);
            }
        }
        setRemoteView(renderWindow, userId, 1);
    }


    /**
     * MAIN maps to the big video stream and SUB to the small one; any other value yields
     * BAV_STREAM_INVALID.
     */
    private ConstVideoMeeting.StreamState getStreamState(EZRtcParam.StreamType streamType) {
        ConstVideoMeeting.StreamState streamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
        switch (streamType) {
            case MAIN:
                streamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
                break;
            case SUB:
                streamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO;
                break;
        }
        return streamState;
    }

    /**
     * The mode argument is passed to the meeting as the region id, as the log label shows.
     */
    public void setLocalView(Surface surface, int mode, Activity activity) {
        LogUtil.i("EZRTC","EZRtc setLocalView surface"+surface+" regionId:"+mode);
        mMeeting.setLocalView(surface, mode, activity);
    }

    /**
     * Does nothing for a user not in mClientMap, that is, one who has not joined yet or has
     * already quit.
     */
    public void subScribe(String userId, EZRtcParam.StreamType streamType, boolean subscribe) {
        ConstVideoMeeting.StreamState streamState = getStreamState(streamType);
        Integer client = mClientMap.get(userId);
        LogUtil.i("EZRTC","EZRtc subScribe userId"+userId+" streamType:"+streamType.name()+" subscribe:"+subscribe+" client:"+client);
        if (client != null) {
            meetingSubScribe(userId, client, streamState, subscribe);
        }
    }

    public void subScribeAudio(String userId, boolean subscribe) {
        Integer client = mClientMap.get(userId);
        LogUtil.i("EZRTC","EZRtc subScribeAudio userId"+userId+" subscribe:"+subscribe+" client:"+client);
        if (client != null) {
            mMeeting.subScribeAudio(client, subscribe);
        }
    }

    /**
     * Times the meeting call and logs subscribe or unsubscribe with the meeting stream state value
     * as the media type.
     */
    private void meetingSubScribe(String userId, int client, ConstVideoMeeting.StreamState state, boolean subscribe) {
        long timestamp = System.currentTimeMillis();
        mMeeting.subScribe(client, state, subscribe);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, subscribe ? "subscribe" : "unsubscribe", System.currentTimeMillis() - timestamp, null,
                ERTCEventSubscribe.getInstance().setMediaType(state.getValue()).setPeerID(userId));
    }

    /**
     * Any exception thrown by the meeting is caught and discarded; users without a client id are
     * skipped.
     */
    public void setRemoteView(Surface surface, String customId, int mode) {
        try {
            Integer client = mClientMap.get(customId);
            LogUtil.i("EZRTC","EZRtc setRemoteView surface "+surface+" userId"+customId+" regionId:"+mode+" client:"+client);
            if (client != null) {
                mMeeting.setRemoteView(surface, client, mode);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Switches the stream of an already subscribed user; the switch_stream event carries the app's
     * stream type value, not the meeting state value.
     */
    public void reSubscribeStream(String userId, EZRtcParam.StreamType streamType) {
        ConstVideoMeeting.StreamState streamState = getStreamState(streamType);
        Integer client = mClientMap.get(userId);
        LogUtil.i("EZRTC","EZRtc reSubscribeStream userId"+userId+" streamType:"+streamType.name()+" client:"+client);
        if (client != null) {
            long timestamp = System.currentTimeMillis();
            mMeeting.reSubscribeStream(client, streamState);
            EZDcLogEventPresenter.getInstance().submitEvent(mContext, "switch_stream", System.currentTimeMillis() - timestamp, null,
                    ERTCEventSwitchStream.getInstance().setMediaType(streamType.value).setPeerID(userId));
        }
    }

    /**
     * 0 selects fill and 1 selects fit; any other value also falls back to fill.
     */
    public void setRemoteRenderMode(String userId, int renderMode) {
        Integer client = mClientMap.get(userId);
        ConstVideoMeeting.ScaleType type = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
        switch (renderMode) {
            case 0:
                type = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
                break;
            case 1:
                type = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FIT;
                break;
        }
        if (client != null) {
            mMeeting.setRemoteScaleType(client, type);
        }
    }

    /**
     * The share stream uses client id 0, logged as user "0"; onFirstFrameDisplayed treats client 0
     * as the share stream in the same way.
     */
    public void setScreenShareWindow(Surface surface) {
        if (surface != null) {
            screenShareSubscribed = true;
        } else {
            screenShareSubscribed = false;
        }
        meetingSubScribe("0", 0, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO, surface != null);
        mMeeting.setRemoteView(surface, 0, 0);
    }

    /**
     * Same mapping as setRemoteRenderMode, applied to client 0, the share stream.
     */
    public void setShareScaleType(int renderMode) {
        ConstVideoMeeting.ScaleType type = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
        switch (renderMode) {
            case 0:
                type = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FILL;
                break;
            case 1:
                type = ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FIT;
                break;
        }
        mMeeting.setRemoteScaleType(0, type);
    }

    /**
     * The flag is stored before the state check, so a call made before join returns -1 yet
     * onJoinSucceed still starts the camera; disabling works in any state.
     */
    public int enableLocalVideo(boolean enable) {
        this.enableLocalVideo = enable;
        if (enable) {
            if (state == EZRtcParam.State.SUCCEED) {
                startVideo();
                LogUtil.i("EZRTC","enableLocalVideo startVideo");
            } else {
                LogUtil.e("EZRTC","enableLocalVideo state != SUCCEED :"+state.name());
                return -1;
            }
        } else {
            stopVideo();
            LogUtil.i("EZRTC","enableLocalVideo stopVideo");
        }
        return 0;
    }

    /**
     * Device type 1 is logged as the camera.
     */
    private void startVideo() {
        long timestamp = System.currentTimeMillis();
        mMeeting.startVideo();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "open_device",System.currentTimeMillis() - timestamp,null,
                ERTCEventOpenDevice.getInstance().setDeviceType(1).setDeviceName("camera"));
    }

    /**
     * Also clears the local view surface after the camera stops.
     */
    private void stopVideo() {
        long timestamp = System.currentTimeMillis();
        mMeeting.stopVideo();
        mMeeting.setLocalView((Surface) null);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "close_device", System.currentTimeMillis() - timestamp,null,
                ERTCEventCloseDevice.getInstance().setDeviceType(1).setDeviceName("camera"));
    }

    public synchronized void enableDualVideoStreamMode(boolean open) {
        mMeeting.enableDualVideoStreamMode(open);
        LogUtil.i("EZRTC","enableDualVideoStreamMode enable:"+open);
    }

    /**
     * Reports the change to the call-state helper first; during a phone call it returns 0 without
     * touching the flag or the device, leaving the helper to call back later. Outside a call,
     * enabling before join returns -1 but is remembered for onJoinSucceed.
     */
    public synchronized int enableLocalAudio(boolean enable) {
        mCallState.onRoomMicroStateChanged(enable);
        if (mCallState.isOnCalling()) {
            LogUtil.w("EZRTC","enableLocalAudio isOnCalling");
            return 0;
        }
        enableLocalAudio = enable;
        if (enable) {
            if (state == EZRtcParam.State.SUCCEED) {
                LogUtil.i("EZRTC","enableLocalAudio startAudio");
                startAudio();
            } else {
                LogUtil.e("EZRTC","enableLocalAudio state != SUCCEED");
                return -1;
            }
        } else {
            LogUtil.i("EZRTC","enableLocalAudio stopAudio");
            stopAudio();
        }
        return 0;
    }


    /**
     * Device type 2 is logged as the microphone.
     */
    private void startAudio() {
        long timestamp = System.currentTimeMillis();
        mMeeting.startAudio();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "open_device",System.currentTimeMillis() - timestamp,null,
                ERTCEventOpenDevice.getInstance().setDeviceType(2).setDeviceName("microphone"));
    }

    private void stopAudio() {
        long timestamp = System.currentTimeMillis();
        mMeeting.stopAudio();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "close_device", System.currentTimeMillis() - timestamp,null,
                ERTCEventCloseDevice.getInstance().setDeviceType(2).setDeviceName("microphone"));
    }

    /**
     * Goes straight to the CameraHolder singleton rather than through the meeting, and does not
     * update cameraParam.front.
     */
    public void switchCamera() {
        CameraHolder.instance().switchCamera();
    }


    /**
     * Releases the meeting and the call-state helper; the callback, client maps and join state are
     * left as they are.
     */
    public void release() {
        beautyParam = null;
        mMeeting.release();
        mCallState.release();
    }

    /**
     * BavClientTransparent 消息解析 deliver差异化
     */
    @Override
    public void onBavClientTransparent(String data) {
        LogUtil.i("EZRtc","onBavClientTransparent data:"+data);
        // The payload is a JSON array; a null parse result ends the method with no callbacks.
        List<EZRtcBavClientTransparent> infoList = GsonUtils.fromJson(data, new TypeToken<List<EZRtcBavClientTransparent>>() {
        }.getType());
        if (infoList == null) {
            LogUtil.i("EZRtc","onBavClientTransparent list is null");
            return;
        }

        List<EZRtcSubscribePermission> permissionList = null;
        for (EZRtcBavClientTransparent info : infoList) {
            // Reconnect notices and subscribe results are forwarded immediately per entry, while
            // permission entries are collected and sent once after the loop; entries of any other
            // type are ignored.
            if (info.type == EZRtcParam.TransparentType.RECONNECT_STATICS.value) {
                if (callback != null) {
                    callback.onBavClientReconnect(info.payload);
                }
            } else if (info.type == EZRtcParam.TransparentType.REMOTE_REJOIN.value) {
                if (callback != null) {
                    callback.onBavRemoteReconnect(info.payload);
                }
            } else if (info.type == EZRtcParam.TransparentType.SUBSCRIBE_PERMISSION.value) {
                // The payload is serialised back to JSON and parsed into the typed class, because
                // it arrives as a generic object.
                EZRtcSubscribePermissionInfo permissionInfo = GsonUtils.fromJson(GsonUtils.toJson(info.payload), EZRtcSubscribePermissionInfo.class);
                if (permissionInfo == null) {
                    // A null parse returns from the whole method, so permissions already collected
                    // and any later entries are not delivered.
                    return;
                }
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                }
                // getUserId gives an empty string when the client id is unknown.
                permissionList.add(new EZRtcSubscribePermission(getUserId(permissionInfo.getSubClientId()), permissionInfo.getVideoStream(), permissionInfo.getAudioStream(), permissionInfo.getScreenStream()));
            } else if (info.type == EZRtcParam.TransparentType.SUBSCRIBE_RESULT.value) {
                EZRtcSubscribeResultInfo resultInfo = GsonUtils.fromJson(GsonUtils.toJson(info.payload), EZRtcSubscribeResultInfo.class);
                if (resultInfo == null) {
                    return;
                }
                if (callback != null) {
                    callback.onSubscribeResult(getUserId(resultInfo.getSubClientId()), resultInfo.getUserStreamType(), resultInfo.getCode());
                }
            }
        }
        // Sent only when at least one permission entry was parsed.
        if (callback != null && permissionList != null && !permissionList.isEmpty()) {
            callback.onUserSubscribePermission(permissionList);
        }
    }

    @Override
    public void onJoinRoom(BavClientJoinInfo info) {
        // A rejoin under the same user id overwrites the stored client id and resets that user's
        // client info.
        String userId = byteToString(info.m_sCustomId);
        mClientMap.put(userId, info.m_uClientId);
        clientInfoMap.put(userId, new EZRtcClientInfo());
        // A global SDK setting, applied again on every join.
        EZGlobalSDK.setBavConfig(10,1);
        if (callback != null) {
            callback.onUserJoinRoom(userId);
        }
    }

    @Override
    public void onClientUpdated(BavClientJoinInfo info) {
    }

    @Override
    public void onQuitRoom(int roomUId, int clientId) {
        String userId = getUserId(clientId);
        mClientMap.remove(userId);
        clientInfoMap.remove(userId);
        clientDisplayTimeMap.remove(userId);
        if (callback != null) {
            callback.onUserQuitRoom(userId);
        }
    }

    @Override
    public void onFirstFrameDisplayed(int width, int height, int clientId) {
        LogUtil.i("TextureOnTouchListener","onFirstFrameDisplayed "+clientId+"width:"+width+" height:"+height);
        if (callback != null) {
            if (clientId == 0) {
                shareEZRtcClientInfo = new EZRtcClientInfo();
                shareEZRtcClientInfo.videoWidth = width;
                shareEZRtcClientInfo.videoHeight = height;
                callback.onShareFirstFrameDisplayed(width, height);
            } else {
                String userId = getUserId(clientId);
                callback.onFirstFrameDisplayed(width, height, userId);
                EZRtcClientInfo clientInfo = clientInfoMap.get(userId);
                if (clientInfo != null) {
                    clientInfo.videoWidth = width;
                    clientInfo.videoHeight = height;
                }
            }
        }
    }

    /**
     * The local preview's first frame; EZRtcImpl takes an empty user id as the local camera.
     */
    @Override
    public void onFirstLocalViewDisplayed(int width, int height, int regionId) {
        if (callback != null) {
            callback.onFirstFrameDisplayed(width, height, "");
        }
    }

    @Override
    public void onBadNet(int good, int bad) {

    }

    /**
     * The interval is passed to the meeting unchanged.
     */
    public void enableAudioVolumeEvaluation(int interval) {
        mMeeting.enableAudioVolumeEvaluation(interval);
    }

    /**
     * Device type 3 is logged as the speaker, with an open or close event depending on enable.
     */
    public void setSpeakerPhoneOn(boolean enable) {
        long timestamp = System.currentTimeMillis();
        mMeeting.setSpeakerPhoneOn(enable);
        EZDcLogEventPresenter.getInstance().submitEvent(mContext,enable ? "open_device" : "close_device", System.currentTimeMillis() - timestamp,null,
                enable ? ERTCEventOpenDevice.getInstance().setDeviceType(3).setDeviceName("speaker") : ERTCEventCloseDevice.getInstance().setDeviceType(3).setDeviceName("speaker"));
    }

    /**
     * Returns the meeting's result code unchanged.
     */
    public int sendCustomMsg(String message) {
        return mMeeting.sendCustomMsg(message);
    }

    /**
     * Blocks while querying speed-test server info; a null answer returns quietly and starts no
     * test. The start time is taken before the query, so reported durations include that query.
     */
    public void startSpeedTest(int upBandwidth, int downBandwidth, int testInterval) throws BaseException {
        startSpeedTestStartTime = System.currentTimeMillis();
        EZRtcSpeedTestInfo data = EzRtcAPI.getInstance().querySpeedTestInfo(getContext());
        if (data == null) {
            return;
        }
        speedTestParam = new SpeedTestParam();
        speedTestParam.upBandwidth = upBandwidth;
        speedTestParam.downBandwidth = downBandwidth;
        speedTestParam.ticket = data.ticket;
        speedTestParam.stsServer = data.vtmIp;
        speedTestParam.stsPort = data.vtmPort;
        speedTestParam.testInterval = testInterval;
        NetLine netLine = new NetLine(NetLineConfigUtils.getNetLineId(getContext()));
        speedTestParam.extensions = GsonUtils.toJson(netLine);
        // speedTestParam is kept in a field because the result listener reads it when logging.
        mMeeting.startSpeedTest(speedTestParam);
    }

    /**
     * Submits stop_quality_check with no event parameters.
     */
    public void stopSpeedTest() {
        long timestamp = System.currentTimeMillis();
        mMeeting.stopSpeedTest();
        EZDcLogEventPresenter.getInstance().submitEvent(mContext, "stop_quality_check", System.currentTimeMillis() - timestamp,null,null);
    }

    /**
     * Results are copied field by field into the SDK's result type, and each one also submits a
     * start_quality_check event timed from startSpeedTestStartTime, so successive results report
     * growing durations.
     */
    public void setSpeedTestListener(RTCSpeedTestListener speedTestListener) {
        this.speedTestListener = speedTestListener;
        if (speedTestListener == null) {
            mMeeting.setSpeedTestCallBack(null);
        } else {
            mMeeting.setSpeedTestCallBack(bavClientSpeedTestResult -> {
                LogUtil.d("EZVideoMeetingImpl", "onSpeedTestResult " + bavClientSpeedTestResult.toJson());
                RTCConstant.SpeedTestResult result = new RTCConstant.SpeedTestResult();
                result.success = bavClientSpeedTestResult.success;
                result.quality = bavClientSpeedTestResult.quality;
                result.upLostRate = bavClientSpeedTestResult.upLostRate;
                result.downLostRate = bavClientSpeedTestResult.downLostRate;
                result.rtt = bavClientSpeedTestResult.rtt;
                result.availableUpBandwidth = bavClientSpeedTestResult.availableUpBandwidth;
                result.availableDownBandwidth = bavClientSpeedTestResult.availableDownBandwidth;
                result.stsConnect = bavClientSpeedTestResult.stsConnect;
                speedTestListener.onSpeedTestResult(result);
                EZDcLogEventPresenter.getInstance().submitEvent(mContext, "start_quality_check", System.currentTimeMillis() - startSpeedTestStartTime, null,
                        ERTCEventStartQualityCheck.getInstance().setCheckUpBitrate(speedTestParam.upBandwidth).setCheckDownBitrate(speedTestParam.downBandwidth).setCheckTime(speedTestParam.testInterval));
            });
        }
    }

    @Override
    public void onClientVolume(int clientId, int volume) {
        if (callback != null) {
            String userId = getUserId(clientId);
            callback.onUserVolume(userId, volume);
        }
    }

    @Override
    public void onClientVolumeList(int[] clientIds, byte[] values, int size, int totalAudioEnergy) {
        if (callback != null) {
            ArrayList<RTCConstant.AudioVolumeInfo> infos = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String userId = getUserId(clientIds[i]);
                RTCConstant.AudioVolumeInfo info = null;
                if (!userId.isEmpty()) {
                    info = new RTCConstant.AudioVolumeInfo(userId, values[i]);
                } else if (clientIds[i] == localClientId) {
                    info = new RTCConstant.AudioVolumeInfo(localUserId, values[i]);
                }
                if (info != null) {
                    infos.add(info);
                }
            }
            callback.onUserVolumeList(infos, totalAudioEnergy);
        }
    }

    @Override
    public void onClientVideoAvailable(BavClientVideoAvailable bavClientVideoAvailable) {
        if (callback != null) {
            String userId = getUserId(bavClientVideoAvailable.m_uClientId);
            callback.onClientVideoAvailable(userId, bavClientVideoAvailable.m_sAvailable);
        }
    }

    @Override
    public void onClientAudioAvailable(BavClientAudioAvailable bavClientAudioAvailable) {
        if (callback != null) {
            String userId = getUserId(bavClientAudioAvailable.m_uClientId);
            callback.onClientAudioAvailable(userId, bavClientAudioAvailable.m_sAvailable == 1, bavClientAudioAvailable.m_sAvailable);
        }
    }

    @Override
    public void onShareStateChange(BavClientShareAvailable bavClientShareAvailable) {
        if (callback != null) {
            String userId = getUserId(bavClientShareAvailable.m_uClientId);
            LogUtil.i("share","ClientId:"+bavClientShareAvailable.m_uClientId+"userId:"+userId);
            callback.onShareStateChanged(userId,  bavClientShareAvailable.m_sAvailable == 1);
        }
    }

    @Override
    public void onClientNetQuality(int clientId, ConstVideoMeeting.NetQuality up, ConstVideoMeeting.NetQuality down) {
        if (callback != null) {
            String userId = getUserId(clientId);
            callback.onClientNetQuality(userId, up, down);
        }
    }

    @Override
    public void onNetStatistics(final BavClientStatistics statistics) {
    }

    @Override
    public void onJoinSucceed() {
        state = EZRtcParam.State.SUCCEED;
        if (enableLocalVideo) {
            startVideo();
        }
        if (enableLocalAudio) {
            startAudio();
        }
        if (callback != null) {
            callback.onJoinSucceed();
        }
    }

    @Override
    public void onMoveOut(ConstVideoMeeting.MoveRoomReason reason) {
        state = EZRtcParam.State.FAILED;
        if (callback != null) {
            callback.onMoveOut(reason);
        }
    }

    @Override
    public void onError(int errorCode) {
        if (errorCode > 50000) {
            state = EZRtcParam.State.FAILED;
        }
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    @Override
    public void onNotify(int status) {
        if (status > 10000) {
            if (status < 30000) {
                if (callback != null) {
                    callback.onError(status);
                }
            }
        }
    }


    @Override
    public void onRecvCustomMsg(int clientId, byte[] message, int size) {
        if (callback != null) {
            String userId = getUserId(clientId);
            callback.onRecvCustomMsg(userId, message, size);
        }
    }

    @Override
    public void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height) {
        if (callback != null) {
            callback.onLocalVideoStats(stats, width, height);
        }
    }

    @Override
    public void onLocalAudioStats(BavClientSBavLocalAudioStats stats) {
        if (callback != null) {
            callback.onLocalAudioStats(stats);
        }
    }

    @Override
    public void onRemoteVideoStats(BavClientSBavRemoteVideoStats stats, int width, int height) {
        if (callback != null) {
            String userId = getUserId(stats.clientId);
            callback.onRemoteVideoStats(userId, stats, width, height);
        }
    }

    @Override
    public void onRemoteAudioStats(BavClientSBavRemoteAudioStats stats) {
        if (callback != null) {
            String userId = getUserId(stats.clientId);
            callback.onRemoteAudioStats(userId, stats);
        }
    }

    @Override
    public void onForceStopShareScreen() {
        if (callback != null) {
            callback.onForceStopShareScreen();
        }
    }

    @Override
    public void onRcvLog(int logModuleType, String log) {
        if (logCallback != null) {
            logCallback.onRecvLog(log);
        }
    }

    /**
     * Counts non-zero bytes anywhere in the array and takes that many bytes from index 0, decoded
     * with the platform default charset; {'a','b',0,0} gives "ab".
     */
    private String byteToString(byte[] cId) {
        int count = 0;
        for (int i = 0; i < cId.length; i++) {
            if (cId[i] != 0) {
                count++;
            }
        }
        return new String(cId, 0, count);
    }

    /**
     * The local client id short-circuits to localUserId; otherwise it returns the first user whose
     * client id matches, or an empty string when none does.
     */
    private String getUserId(int clientId) {
        String userId = "";
        if (localClientId != clientId) {
            synchronized (mClientMap) {
                for (Map.Entry<String, Integer> entry : mClientMap.entrySet()) {
                    if (entry.getValue() == clientId) {
                        userId = entry.getKey();
                        break;
                    }
                }
            }
        } else {
            userId = localUserId;
        }
        return userId;
    }

    private void initNetInfo() {
    }

    /**
     * Finds the meeting log level with the same numeric value; when none matches, nothing is set.
     */
    public void setLogLevelDebug(RTCConstant.BavLogLevel logLevel) {
        for (ConstVideoMeeting.BavLogLevel level : ConstVideoMeeting.BavLogLevel.values()) {
            if (level.getValue() == logLevel.getValue()) {
                mMeeting.setBavLogLevel(level);
            }
        }
    }

    /**
     * Static, so the interval applies to every meeting instance.
     */
    public void setQualityInterval(int quality) {
        EZVideoMeeting.setQualityIntervalByMs(quality);
    }

    public void setHardDecodePriority(boolean hardDecodePriority) {
        EZVideoMeeting.setHardDecodePriority(hardDecodePriority);
    }

    /**
     * Only records the choice; it takes effect at the next setAudioEncodeType call.
     */
    public void enableHardAec(boolean enable) {
        isCustomAecSet  = true;
        customAecSet = enable;
    }

    /**
     * Returns 0 for a user without a client id.
     */
    public int getDecodeEngine(String userId) {
        Integer client = mClientMap.get(userId);
        if (client != null) {
            return mMeeting.getDecodeEngine(client);
        }
        return 0;
    }

    public void setSensorMode(int mode) {
        mMeeting.setSensorMode(mode);
    }

    /**
     * Always targets client id 0, region 0, the id this class uses for the share stream.
     */
    public int setDisplayRegion(int leftTop_x, int leftTop_y, int rightBottom_x, int rightBottom_y) {
        return mMeeting.setDisplayRegion(0, 0, leftTop_x, leftTop_y, rightBottom_x, rightBottom_y);
    }

    @Override
    public void onDisplay(int clientId, int dataLen) {
        if (callback == null) {
            return;
        }
        String userId = getUserId(clientId);
        if (userId.isEmpty()) {// 目前只处理摄像头流,有可能是屏幕共享流
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (clientDisplayTimeMap.containsKey(userId)) {
            long timestamp = clientDisplayTimeMap.get(userId);
            long intervalTime = nowTime - timestamp;
            if (intervalTime >= 1000) {// 显示时间间隔超过1s抛出事件
                callback.onDisplayLoadingState(userId, intervalTime);
                clientDisplayTimeMap.put(userId, nowTime);// 将最新的userId对应的时间戳存入map
            }
        } else {
            clientDisplayTimeMap.put(userId, nowTime);// 将userId对应的时间戳存入map
        }
    }

    /**
     * Like enableLocalAudio, it defers to the call-state helper during a phone call and applies
     * the change only otherwise.
     */
    public void enableRoomSound(boolean enable) {
        mCallState.onRoomSoundChanged(enable);
        if (mCallState.isOnCalling()) {
            LogUtil.i("EZRtcCallStatusImpl", "enableRoomSound isOnCalling");
            return;
        }
        LogUtil.i("EZRtcCallStatusImpl", "enableRoomSound: " + enable);
        mMeeting.enableRoomSound(enable);
    }

    public void muteLocal(boolean mute) {
        mMeeting.muteLocal(mute);
    }

    /**
     * The zoom and refresh methods below pass client and region ids straight to the meeting.
     */
    public void refreshWindow(int clientId) {
        mMeeting.refreshWindow(clientId);
    }

    public float getLastScale(int clientId, int regionId) {
        return mMeeting.getLastScale(clientId, regionId);
    }

    public int zoomMove(int clientId, int regionId, float xOffset, float yOffset, int startX, int startY) {
        return mMeeting.zoomMove(clientId, regionId, xOffset, yOffset, startX, startY);
    }

    public int zoomScale(int clientId, int regionId, float scale, float px, float py, int w, int h) {
        return mMeeting.zoomScale(clientId, regionId, scale, px, py, w, h);
    }

    /**
     * Resetting uses scale 1 with zero pivot and size.
     */
    public int resetZoomScale(int clientId, int regionId) {
        return mMeeting.zoomScale(clientId, regionId, 1, 0, 0, 0, 0);
    }

    /**
     * Each intensity is clamped to the range 0 to 1, so 1.4 becomes 1.0 and -0.2 becomes 0. A
     * newly created param starts enabled; an existing one keeps its enable flag, so after
     * setBeautyEnable(false) new values are stored but stay disabled.
     */
    public void setBeautyParam(float whitenessIntensity, float smoothnessIntensity, float ruddyIntensity) {
        if (beautyParam == null) {
            beautyParam = new BeautyParams();
            beautyParam.enable = true;
        }
        whitenessIntensity = Math.max(0,whitenessIntensity);
        whitenessIntensity = Math.min(1.f,whitenessIntensity);
        smoothnessIntensity = Math.max(0,smoothnessIntensity);
        smoothnessIntensity = Math.min(1.f,smoothnessIntensity);
        ruddyIntensity = Math.max(0,ruddyIntensity);
        ruddyIntensity = Math.min(1.f,ruddyIntensity);
        beautyParam.whitenessIntensity = whitenessIntensity;
        beautyParam.smoothnessIntensity = smoothnessIntensity;
        beautyParam.ruddyIntensity = ruddyIntensity;
        mMeeting.setBeautyParam(beautyParam);
        submitBeautyEvent(true);
    }

    /**
     * A new param created here starts with all intensities at 0, so enabling alone applies no
     * effect until setBeautyParam sets values.
     */
    public void setBeautyEnable(boolean enable) {
        if (beautyParam == null) {
            beautyParam = new BeautyParams();
            beautyParam.whitenessIntensity = 0f;
            beautyParam.smoothnessIntensity = 0f;
            beautyParam.ruddyIntensity = 0f;
        }
        beautyParam.enable = enable;
        mMeeting.setBeautyParam(beautyParam);
        submitBeautyEvent(enable);
    }

    /**
     * Logged with duration 0; a close event carries no levels, an open event carries the current
     * intensities.
     */
    private void submitBeautyEvent(boolean enable) {
        EZDcLogEventPresenter.getInstance().submitEvent(getContext(),
                enable ? "open_beauty" : "close_beauty",
                0, null, enable ? ERTCEventBeauty.getInstance().setRuddynessLevel(beautyParam.ruddyIntensity).setWhitenessLevel(beautyParam.whitenessIntensity).setSmoothnessLevel(beautyParam.smoothnessIntensity) : ERTCEventBeauty.getInstance());
    }

    /**
     * Uses the first FilterType whose value matches; an unknown value does nothing and logs
     * nothing. FILTER_NULL is logged as close_beauty.
     */
    public void setBeautyFilter(int filterType, float filterValue) {
        FilterType[] values = FilterType.values();
        for (FilterType value : values) {
            if (value.getValue() == filterType) {
                mMeeting.setFilter(value, filterValue);
                boolean closeFilterFlag = FilterType.FILTER_NULL.getValue() == filterType;
                EZDcLogEventPresenter.getInstance().submitEvent(getContext(),
                        closeFilterFlag ? "close_beauty" : "open_beauty",
                        0, null, closeFilterFlag ? ERTCEventBeauty.getInstance() : ERTCEventBeauty.getInstance().setFilterType(filterType).setFilterValue(filterValue));
                break;
            }
        }
    }

    /**
     * Static SDK call, so it affects every meeting.
     */
    public void setNetworkChange(int type) {
        EZGlobalSDK.setNetworkChange(type);
    }

    public void forceCloseOtherScreenShare() {
        mMeeting.forceCloseOtherScreenShare();
    }

    /**
     * The app callback's return value is handed back to the meeting as the texture to use; null
     * removes the hook.
     */
    public void setCameraTextureCallback(RTCPreviewTextureCallBack callback) {
        if (callback != null) {
            mMeeting.setCameraTextureCallback(new EZVideoMeeting.OnCameraTextureCallback() {
                @Override
                public int onPreviewTexture(int textureId) {
                    return callback.onPreviewTexture(textureId);
                }
            });
        } else {
            mMeeting.setCameraTextureCallback(null);
        }
    }

    /**
     * The flag is inverted into the SDK config: true sends 0 and false sends 1 for config key 7.
     */
    public void autoSubscribeAudio(boolean autoSubscribe) {
        LogUtil.i("EZRTC","autoSubscribeAudio enable:"+autoSubscribe);
        EZGlobalSDK.setBavConfig(7,autoSubscribe?0:1);
    }

    @Override
    public void onPCMCallback(byte[] data, int nDataLen) {
        if(callback!=null){
            callback.onPCMData(data,nDataLen,audioSampleRate,audioChannel);
        }
    }

    @Override
    public void onAudioFormat(int sampleRate, int channels) {
        this.audioChannel = channels;
        this.audioSampleRate = sampleRate;
    }

    /**
     * Registers this object as the PCM listener, or removes it; onAudioFormat and onPCMCallback
     * run only while it is registered.
     */
    public void enableAudioDataCallback(boolean enable){
        mMeeting.setOnPCMListener(enable?this:null);
    }

}
