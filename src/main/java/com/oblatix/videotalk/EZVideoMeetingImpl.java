/*
 * Wraps a native meeting client reached through JNA and runs the local media around it: the
 * camera's big and small video streams, screen sharing, microphone capture and playback, and
 * remote display surfaces. The constructor creates the native object with this instance as its
 * message callback, and enterMeeting packs a VideoMeetingParam into a native structure to join a
 * room. Native events reach onMsg on a native thread, where each payload is copied into a Java
 * structure and most handling is posted to one task-thread Handler, which updates recorders and
 * notifies EZVideoMeetingCallBack. Camera video is pushed only after two things have both
 * happened: an external startVideo(true) call and the start-input event from native. Shared state
 * is guarded by the instance monitor, by applyLock for screen sharing and by mExitLock during
 * exit. release destroys the native object and quits the task thread; after that, calls that check
 * mNative fail at once.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.camera.CameraPreviewListener;
import com.oblatix.mediarecoder.camera.CameraTextureListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodec;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.mediarecoder.video.effect.BeautyParams;
import com.oblatix.mediarecoder.video.effect.FilterType;
import com.oblatix.videotalk.bean.RemoteViewData;
import com.oblatix.videotalk.custom.SoftAudioController;
import com.oblatix.videotalk.jna.BavClientAudioAbr;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientCodecConsult;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientMoveOut;
import com.oblatix.videotalk.jna.BavClientNetQuality;
import com.oblatix.videotalk.jna.BavClientRotation;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientSBavCustomMsg;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientScreenShare;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientSpeedTestParams;
import com.oblatix.videotalk.jna.BavClientSpeedTestResult;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientTransparent;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.BavClientVolume;
import com.oblatix.videotalk.jna.BavClientVolumeList;
import com.oblatix.videotalk.jna.DisplayCallback;
import com.oblatix.videotalk.jna.PCMCallback;
import com.oblatix.videotalk.utils.StringUtils;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.SpeedTestParam;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements JNAApi.MsgCallback so the native object created in the constructor can deliver its
 * events to onMsg. Many methods are synchronized on the instance, and so are the runnables posted
 * for start-input handling and exit. That keeps native calls, recorder creation and recorder
 * teardown from overlapping between the caller's thread, the task thread and the exit worker.
 */
public class EZVideoMeetingImpl implements JNAApi.MsgCallback {
    private static final String TAG = "EZVideoMeetingImpl";

    private Context mContext;
    /**
     * Supplies the looper that mHandler posts to. Every runnable posted in this class therefore
     * runs one at a time, in posting order, on that single thread, which keeps video restarts,
     * codec switches and app callbacks in sequence with each other. release quits it last.
     */
    private TaskManager mTaskManager;
    private Handler mHandler;

    EZVideoMeetingCallBack mCallBack;
    private EZSpeedTestCallBack mSpeedTestCallBack;
    /**
     * Receives every raw native message, unfiltered and on the native thread, before onMsg does
     * any handling of its own.
     */
    private JNAApi.MsgCallback mBavMsgLogReport;
    private EZLogCallback mEZLogCallback;

    private VideoConfiguration videoConfiguration;
    private EZCameraRecorder mVideoRecorder;

    /**
     * Used only for the second, lower-resolution camera stream that startSmallVideo creates when
     * dual-stream mode is on.
     */
    private VideoConfiguration smallVideoConfiguration;
    private EZCameraRecorder mSmallVideoRecorder;

    private VideoConfiguration shareScreenConfig;
    private EZScreenRecorder mEzScreenRecorder;
    /**
     * Holds the request code passed to requestShareScreenPermission, so onActivityResult accepts
     * only the matching projection result.
     */
    private int requestMediaProjection;
    private String mShareScreenName;
    private EZVideoMeeting.OnScreenStartListener onScreenStartListener;

    private EZMicPhoneRecorder mAudioRecorder;

    private MyRenderer myRenderer;
    private EZVideoMeeting.OnCameraDataCallback mOnCameraDataCallback;
    private EZVideoMeeting.OnCameraTextureCallback mOnCameraTextureCallback;

    /**
     * Becomes true only when setHEVCFirst succeeds in creating an H.265 encoder. While no codec
     * consult has arrived, it makes each new video configuration use "video/hevc", and it is sent
     * to native as m_iSupportHEVC when entering.
     */
    private boolean useHEVCFirst = false;
    private AudioConfiguration mAudioConfiguration = AudioConfiguration.createDefault();
    private AECParam mAecParam;
    private AGCParam mAgcParam;
    /**
     * Read when enterMeeting builds the SoftAudioController, and updated by setAgcType. Per
     * setAgcType, values 2 and 3 turn on native playback AGC and any other value turns it off.
     */
    private int agcType = 2;

    //是否可以推流
    private boolean mCanPushVideo = false;
    //外部是否已请求开启视频
    private boolean needStartVideo = false;

    /**
     * When true, a running camera session also sends the small stream. If it changes while no
     * big-stream recorder exists, the new value is only stored and is picked up by the next
     * startVideoInner.
     */
    private boolean enableDualVideoStreamMode;
    /**
     * Records which camera streams this side is sending. It is set in startVideoInner and
     * enableDualVideoStreamMode, and reset to INVALID by stopVideo; isVideoStarted reports whether
     * it differs from INVALID.
     */
    private ConstVideoMeeting.StreamState mStreamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;

    /**
     * Serializes the screen-share steps (the permission result, stopping, and the share-info
     * event), all of which read or replace mEzScreenRecorder and onScreenStartListener.
     */
    private final Object applyLock = new Object();
    /**
     * exitMeeting's caller waits on this monitor until the exit worker sets exitThreadCreated and
     * notifies, or until 200 ms have passed.
     */
    private final Object mExitLock = new Object();
    private boolean exitThreadCreated = false;
    /**
     * Kept in a field so the JNA callback object stays reachable for as long as native code may
     * call it. It is non-null exactly when initAudioCallback last registered a Java PCM route, and
     * enableRoomSound uses that to decide who plays the room sound.
     */
    private PCMCallback pcmCallback;
    private EZVideoMeeting.OnPCMListener onPCMListener;
    /**
     * Maps a client id, as a decimal string, to the remote video size reported by its first-frame
     * event. Key "0" is read for the shared-screen stream. It is read and written only inside
     * runnables on the task thread.
     */
    private Map<String, RemoteViewData> remoteViewDataMap = new HashMap<>();
    private String mAnrModelForEZ;
    private AudioConfiguration.ANRAlgorithm mAlgorithm = AudioConfiguration.ANRAlgorithm.ANR_ALGORITHM_HIK;

    /**
     * -1 means the app never set a value. startAudio then skips the call to the recorder, and the
     * sound-mode calls pass mode 0 instead of 3.
     */
    private int audioPlayStreamType = -1;
    private int audioCaptureSource = -1;

    private boolean mEnableRoomSound = true;

    /**
     * Stays -1 until a codec-consult event arrives. After that, new configurations keep whatever
     * mime they carry instead of being forced to HEVC.
     */
    private int consultCodecType = -1;

    /**
     * Caches the hard-decode choice last made for each client id, so repeated identical calls skip
     * the native call and subScribe can apply the choice again on a new subscription.
     */
    private HashMap<Integer, Boolean> decodeEngineMap = new HashMap<>();

    static {
        EZVideoTalk.getSdkVersionInfo();
    }

    EZVideoMeetingImpl(Context context) {
        // Keeps only the application context, so this long-lived object holds no reference to an
        // Activity.
        mContext = context.getApplicationContext();
        mTaskManager = new TaskManager();
        // The handler is built before the native object is created, because native events may
        // reach onMsg as soon as that object exists, and onMsg posts to mHandler.
        mHandler = new Handler(mTaskManager.getLooper());
        //JNA创建Native对象
        mNative = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
        //初始化
        myRenderer = MyRenderer.create(mContext);
        // The native log callback and this first-frame listener are field initializers; Java runs
        // them before the constructor body, so both are already non-null when they are handed over
        // here.
        myRenderer.setLocalFirstFrameListener(mLocalFirstFrameListener);

        //初始化推流配置，没有手动设置，则使用这个默认配置
        videoConfiguration = new VideoConfiguration.Builder()
                .setIfi(2)
                .setCodecOnPreview(false)
                .build();

        // Default small stream: 320x240, with bitrate arguments that evaluate to 10*20480 = 204800
        // and 40*20480 = 819200.
        smallVideoConfiguration = new VideoConfiguration.Builder()
                .setSize(320, 240)
                .setBps(10 * 20480, 40 * 20480)
                .setIfi(2)
                .setCodecOnPreview(false)
                .build();

        // The share-screen default sets only the I-frame interval; onActivityResult passes it
        // through the screen recorder, which may return an adjusted configuration.
        shareScreenConfig = new VideoConfiguration.Builder()
                .setIfi(2)
                .build();

        // The listener is registered statically on EZMediaRecorder, so only the most recent
        // instance receives errors; release clears it.
        EZMediaRecorder.setOnErrorListener(new EZMediaRecorder.OnCaptureAndEncodeErrorListener() {
            @Override
            public void onError(int errorCode) {
                // A pipeline restart is handled on the task thread with fromOut false. That keeps
                // needStartVideo and does not sync the stream state to native, so the camera comes
                // back only if video had been requested and pushing is allowed.
                if(errorCode == EZErrorCodeConstants.VIDEO_PIPELINE_RESTART){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopVideo(false);
                            startVideo(false);
                        }
                    });
                }else if (mCallBack != null) {
                    mCallBack.onNotify(errorCode);
                }
            }
        });
    }

    /**
     * Handle of the native meeting object, written in the constructor and zeroed by release. It is
     * volatile because the caller's thread, the task thread and native callbacks all read it.
     */
    volatile long mNative;

    /**
     * Passed to the renderer in the constructor. It runs on whatever thread the renderer reports
     * from, and reports the local first frame only while an app callback is set.
     */
    private MyRenderer.LocalFirstFrameListener mLocalFirstFrameListener = new MyRenderer.LocalFirstFrameListener() {
        @Override
        public void onLocalFirstFrameDisplayed(int width, int height, int regionId) {
            if (mCallBack != null) {
                mCallBack.onFirstLocalViewDisplayed(width, height, regionId);
                LogUtil.i(TAG, "本地首帧显示:" + "width = " + width + ",height = " + height + ",regionId = " + regionId);
            }
        }
    };

    /**
     * 开始预览
     */
    void setLocalView(Surface surface, int regionId, Activity activity) {
        // Passing a null surface detaches that region; release does this for regions 0 to 3.
        if (myRenderer != null) {
            myRenderer.setPreviewSurface(surface, regionId, activity);
        }
    }

    public Surface getLocalView(int regionId) {
        if (myRenderer != null) {
            return myRenderer.getLocalSurface(regionId);
        }
        return null;
    }

    /**
     * Binds a remote client's stream to a surface through NativeAPI. A null stream state returns
     * -1 without touching native.
     */
    int setRemoteWindow(Surface surface, int clientId, ConstVideoMeeting.StreamState streamState) {
        if (streamState == null) {
            return -1;
        }

        return NativeAPI.setDisplay(mNative, surface, clientId, streamState.getValue());
    }

    /**
     * Asks native to switch which stream type it receives from this client; a null type returns
     * -1.
     */
    synchronized int reSubscribeStream(int clientId, ConstVideoMeeting.StreamState streamState) {
        if (streamState == null) {
            return -1;
        }
        //重新订阅其他的码流
        return JNAApi.sJNAApi.ez_meeting_setRemoteVideoStreamType(mNative, clientId, streamState.getValue());
    }

    void setLocalScaleType(ConstVideoMeeting.ScaleType scaleType) {
        if (myRenderer != null) {
            myRenderer.setScaleType(scaleType.getValue());
        }
    }

    /**
     * scaleType must be non-null, since its value is read without a check.
     */
    synchronized void setScaleType(int clientId, ConstVideoMeeting.ScaleType scaleType) {
        JNAApi.sJNAApi.ez_meeting_setScaleType(mNative, clientId, scaleType.getValue());
    }

    /**
     * Returns -1 before doing anything if the native object is gone. Otherwise it initialises
     * audio, builds a fresh microphone recorder, fills the join structure and returns the native
     * enter result. Joining completes asynchronously, with JOIN_ROOM_OK arriving in onMsg.
     */
    synchronized int enterMeeting(VideoMeetingParam videoMeetingParam) {
        LogUtil.i(TAG, "enterConfluence version " + EZVideoTalk.getSdkVersionInfo());

        if (mNative == 0)
            return -1;

        // The audio manager is set up on each enter, and its mode follows the current
        // configuration's aec flag.
        EZAudioManager.getInstance().init(mContext);
        if (mAudioConfiguration != null) {
            EZAudioManager.getInstance().setAudioMode(mAudioConfiguration.aec);
        }

        // A new recorder is built on each enter, using the agcType and debug audio path current at
        // that moment. Stored AGC and AEC parameters are applied to it straight away.
        mAudioRecorder = new EZMicPhoneRecorder(mContext,
                new SoftAudioController(mContext, videoMeetingParam.debugAudioFilePath, agcType));
        if (mAgcParam != null) {
            mAudioRecorder.setAGCParam(mAgcParam);
        }
        if (mAecParam != null) {
            mAudioRecorder.setAECParam(mAecParam);
        }

        BavClientStructureConfluenceParam.ByReference param = new BavClientStructureConfluenceParam.ByReference();
        param.m_iCltType = (byte) videoMeetingParam.iCltType;

        // Each optional string is copied as its default-charset bytes into a fixed native array.
        // An empty or null string leaves the field untouched, and a string longer than its array
        // makes arraycopy throw IndexOutOfBoundsException.
        if (!TextUtils.isEmpty(videoMeetingParam.appId)) {
            System.arraycopy(videoMeetingParam.appId.getBytes(), 0, param.m_szAppId,
                    0, videoMeetingParam.appId.getBytes().length);
        }

        if (!TextUtils.isEmpty(videoMeetingParam.userRoomId)) {
            System.arraycopy(videoMeetingParam.userRoomId.getBytes(), 0, param.m_szUserRoomId,
                    0, videoMeetingParam.userRoomId.getBytes().length);
        }

        param.m_iAuthType = videoMeetingParam.authType;
        param.m_iRoomId = videoMeetingParam.roomId;
        param.m_uClientId = videoMeetingParam.clientId;

        if (!TextUtils.isEmpty(videoMeetingParam.password)) {
            System.arraycopy(videoMeetingParam.password.getBytes(), 0, param.m_szPassword,
                    0, videoMeetingParam.password.getBytes().length);
        }

        if (!TextUtils.isEmpty(videoMeetingParam.customerId)) {
            System.arraycopy(videoMeetingParam.customerId.getBytes(), 0, param.m_szCustomId,
                    0, videoMeetingParam.customerId.getBytes().length);
        }

        // Unlike the optional fields, stsServer and vcServer are copied with no empty check, so
        // both must be non-null.
        System.arraycopy(videoMeetingParam.stsServer.getBytes(), 0, param.m_szStsAddr, 0, videoMeetingParam.stsServer.getBytes().length);
        System.arraycopy(videoMeetingParam.vcServer.getBytes(), 0, param.m_szVcAddr, 0, videoMeetingParam.vcServer.getBytes().length);
        // Ports are narrowed to short: a port above 32767 keeps its 16 bits but reads as negative
        // in Java (for example, 40000 becomes -25536).
        param.m_iStsPort = (short) videoMeetingParam.stsPort;
        param.m_iVcPort = (short) videoMeetingParam.vcPort;

        if (!TextUtils.isEmpty(videoMeetingParam.extensions)) {
            System.arraycopy(videoMeetingParam.extensions.getBytes(), 0, param.m_szExtensionParas,
                    0, videoMeetingParam.extensions.getBytes().length);
        }

        if (!TextUtils.isEmpty(videoMeetingParam.adaptParas)) {
            System.arraycopy(videoMeetingParam.adaptParas.getBytes(), 0, param.m_szAdaptParas,
                    0, videoMeetingParam.adaptParas.getBytes().length);
        }

        // Debug dump directories are created when missing, before their paths are handed to
        // native.
        if (!TextUtils.isEmpty(videoMeetingParam.debugAudioFilePath)) {
            File file = new File(videoMeetingParam.debugAudioFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            System.arraycopy(videoMeetingParam.debugAudioFilePath.getBytes(), 0, param.m_szAudioFilePath, 0, videoMeetingParam.debugAudioFilePath.getBytes().length);
        }

        if (!TextUtils.isEmpty(videoMeetingParam.debugVideoFilePath)) {
            File file = new File(videoMeetingParam.debugVideoFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            System.arraycopy(videoMeetingParam.debugVideoFilePath.getBytes(), 0, param.m_szVideoFilePath, 0, videoMeetingParam.debugVideoFilePath.getBytes().length);
        }


        // With no audio configuration, audio type 0 is sent.
        param.m_audioType = (mAudioConfiguration == null) ? 0 : mAudioConfiguration.audioType;
        param.m_iPublicKeyVersion = videoMeetingParam.publicKeyVersion;
        if (!TextUtils.isEmpty(videoMeetingParam.szPublicKey)) {
            System.arraycopy(videoMeetingParam.szPublicKey.getBytes(), 0, param.m_szPublicKey
                    , 0, videoMeetingParam.szPublicKey.getBytes().length);
        }

        // Reflects setHEVCFirst's probe, so it must be called before entering to have any effect
        // here.
        param.m_iSupportHEVC = (byte) (useHEVCFirst ? 1 : 0);

        // JNA's Structure.write copies the Java fields into native memory; without it, native
        // would read the structure as it was when allocated.
        param.write();
        LogUtil.i(TAG, "enterConfluence" + param.toJson());
        return JNAApi.sJNAApi.ez_meeting_enter(mNative, param);
    }

    /**
     * Registers a Java PCM route when HK AEC is in use or an app PCM listener is set, and removes
     * it otherwise. It runs again each time the audio configuration or the PCM listener changes,
     * so the route always matches the latest of those two.
     */
    private void initAudioCallback() {
        boolean hkaec = useHKAEC();
        if (hkaec || onPCMListener != null) {
            pcmCallback = new PCMCallback() {
                @Override
                public void onAudioData(Pointer pData, int nDataLen) {
                    // Copies the native buffer into a Java array before use, so nothing keeps
                    // reading pData after the callback returns.
                    byte[] pcmData = new byte[nDataLen];
                    pData.read(0, pcmData, 0, nDataLen);
                    // A 40-byte block starting with the bytes I, M, K, H is treated as a stream
                    // header, not as audio. It triggers a format report or starts playback, and is
                    // never passed on as PCM.
                    if (nDataLen == 40 && pcmData[0] == 'I' && pcmData[1] == 'M' && pcmData[2] == 'K' && pcmData[3] == 'H') {
                        if (onPCMListener != null) {
                            // Worked values: audio type 1 reports 48000 Hz mono, and any other
                            // type reports 16000 Hz mono.
                            int sampleRate = mAudioConfiguration.audioType == 1 ? 48000 : 16000;
                            onPCMListener.onAudioFormat(sampleRate, 1);
                        } else if (mAudioRecorder != null) {
                            if (mAudioConfiguration != null) {
                                mAudioRecorder.setAudioConfig(mAudioConfiguration);
                            }
                            if (mEnableRoomSound) {
                                mAudioRecorder.startPlay();
                            }
                        }
                        return;
                    }
                    // PCM goes to the app listener when one is set and bypasses the recorder; only
                    // without a listener does the recorder play it.
                    if (onPCMListener != null) {
                        onPCMListener.onPCMCallback(pcmData, nDataLen);
                    } else if (mAudioRecorder != null) {
                        mAudioRecorder.inputAudioData(pcmData, nDataLen);
                    }
                }
            };
            JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNative, pcmCallback);
        } else {
            JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNative, null);
            pcmCallback = null;
        }
        LogUtil.i(TAG, "initAudioCallback support HKAEC " + hkaec);
    }

    /**
     * Builds a speed-test structure in the same way as enterMeeting. The result arrives later as a
     * SPEED_TEST_RESULT event that is routed to mSpeedTestCallBack.
     */
    int startSpeedTest(SpeedTestParam speedTestParams) {
        LogUtil.i(TAG, "startSpeedTest");

        if (mNative == 0) {
            return -1;
        }

        BavClientSpeedTestParams.ByReference param = new BavClientSpeedTestParams.ByReference();

        // The port is narrowed to short in the same way as in enterMeeting. stsServer and ticket
        // are copied unconditionally, so both must be non-null and no longer than their arrays.
        param.m_iStsPort = (short) speedTestParams.stsPort;
        System.arraycopy(speedTestParams.stsServer.getBytes(), 0, param.m_szStsAddr,
                0, speedTestParams.stsServer.getBytes().length);

        // The ticket is sent in the structure's password field.
        System.arraycopy(speedTestParams.ticket.getBytes(), 0, param.m_szPassword,
                0, speedTestParams.ticket.getBytes().length);

        param.m_expectedUpBandwidth = speedTestParams.upBandwidth;
        param.m_expectedDownBandwidth = speedTestParams.downBandwidth;
        param.m_testInterval = speedTestParams.testInterval;
        param.m_iPublicKeyVersion = speedTestParams.publicKeyVersion;

        if (!TextUtils.isEmpty(speedTestParams.szPublicKey)) {
            System.arraycopy(speedTestParams.szPublicKey.getBytes(), 0, param.m_szPublicKey
                    , 0, speedTestParams.szPublicKey.getBytes().length);
        }
        
        if (!TextUtils.isEmpty(speedTestParams.extensions)) {
            System.arraycopy(speedTestParams.extensions.getBytes(), 0, param.m_szExtensionParas,
                    0, speedTestParams.extensions.getBytes().length);
        }

        // Copies the Java fields to native memory before the structure's pointer is passed on.
        param.write();
        LogUtil.i(TAG, "startSpeedTest" + param.toJson());

        return JNAApi.sJNAApi.ez_meeting_startSpeedTest(mNative, param);
    }

    int stopSpeedTest() {
        if (mNative == 0) {
            return -1;
        }

        LogUtil.i(TAG, "stopSpeedTest");
        return JNAApi.sJNAApi.ez_meeting_stopSpeedTest(mNative);
    }

    /**
     * Returns whatever the native side formats. It is synchronized so it never overlaps release
     * destroying the handle.
     */
    synchronized String getStatistics() {
        return JNAApi.sJNAApi.ez_meeting_get_statistics(mNative);
    }

    /**
     * 退出多方通话
     */
    void exitMeeting() {
        // Native exit runs on a one-shot worker thread, while this thread stops audio and video
        // and releases the recorder. This thread then waits up to 200 ms only for the worker to
        // have started, not for native exit to finish.
        LogUtil.i(TAG, "exitMeeting");

        // A single worker with a queue of one; shutdown lets the submitted task finish and then
        // ends the thread.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1));
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The worker holds the instance monitor for the whole native exit, so synchronized
                // methods such as stopVideo, called below, run either before it takes the monitor
                // or after ez_meeting_exit returns.
                synchronized (EZVideoMeetingImpl.this) {
                    synchronized (mExitLock) {
                        exitThreadCreated = true;
                        mExitLock.notify();
                    }

                    // Stops any local share and tells native about it before leaving, while
                    // mNative is still valid.
                    stopShareScreenWithType(0);

                    // The PCM route is removed before exit, so no audio callback reaches a
                    // recorder that this thread is releasing at the same time.
                    JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNative, null);
                    JNAApi.sJNAApi.ez_meeting_exit(mNative, 0);
                }
            }
        });
        threadPool.shutdown();

        // Audio stops first; stopVideo(true) then syncs the INVALID stream state to native and
        // clears the external video request.
        stopAudio();
        stopVideo(true);
        // The next meeting pushes video only once its own message 1 comes.
        mCanPushVideo = false;
        MediaProcessor.onExitRoom();
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
        }

        // Waits only if the worker has not yet signalled. The 200 ms cap bounds the delay when the
        // pool thread starts late.
        synchronized (mExitLock) {
            if (!exitThreadCreated) {
                try {
                    mExitLock.wait(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    synchronized void dissolveMeeting() {
        LogUtil.i(TAG, "dissolveMeeting");
        JNAApi.sJNAApi.ez_meeting_dissolve(mNative);
    }

    /**
     * fromOut true records an external request, which persists until stopVideo(true). Internal
     * restarts pass false and only succeed while that request stands.
     */
    synchronized int startVideo(boolean fromOut) {
        LogUtil.i(TAG, "startVideo " + fromOut);
        if (myRenderer == null) {
            return -1;
        }

        if (fromOut) {
            needStartVideo = true;
        }

        return startVideoInner(fromOut);
    }

    /**
     * The small stream is stopped before the big one. Only an external stop (fromOut true) tells
     * native that nothing is being sent and clears the request; internal stops leave both for the
     * restart that follows.
     */
    synchronized int stopVideo(boolean fromOut) {
        LogUtil.i(TAG, "stopVideo " + fromOut);
        stopSmallVideo();
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mVideoRecorder = null;
        }

        mStreamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
        if (fromOut) {
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
            needStartVideo = false;
        }

        return 0;
    }

    /**
     * Returns 0 only when it creates the big-stream recorder, and -1 when video was not requested,
     * pushing is not yet allowed, or a recorder already exists. Trace: startVideo(true) before
     * joining syncs BIG (or BOTH) and returns -1 because mCanPushVideo is false; the later
     * start-input event sets it and calls this again, which syncs once more and creates the
     * recorder.
     */
    private int startVideoInner(boolean fromOut) {
        if (!needStartVideo) {
            return -1;
        }

        // Before pushing is allowed, native is still told which streams will be sent: BOTH in dual
        // mode, otherwise BIG.
        if (mVideoRecorder == null && fromOut) {
            ConstVideoMeeting.StreamState streamType = enableDualVideoStreamMode ? ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO : ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, streamType.getValue());
        }

        if (!mCanPushVideo) {
            return -1;
        }

        // The big stream uses channel value 1 in setHandler and the small stream uses 1 + 10 = 11.
        // The configured bitrate is reported to native right after the recorder starts.
        if (mVideoRecorder == null) {
            mVideoRecorder = new EZCameraRecorder(myRenderer);
            mVideoRecorder.setHandler(mNative, mHandler, 1);

            if (videoConfiguration != null) {
                mVideoRecorder.setVideoConfiguration(videoConfiguration);
            }

            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.start();

            JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue(),
                    videoConfiguration.bps);

            // In dual mode the small recorder starts together with the big one, and the recorded
            // state becomes BOTH.
            if (enableDualVideoStreamMode) {
                startSmallVideo();
                mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO;
            } else {
                mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
            }

            return 0;
        }

        return -1;
    }

    /**
     * Applies to the process-wide CameraHolder, so it affects every renderer that uses it; null is
     * ignored.
     */
    void setPreviewConfig(CameraConfiguration cameraConfiguration) {
        if (cameraConfiguration != null) {
            CameraHolder.instance().setConfiguration(cameraConfiguration);
        }
    }

    /**
     * Probes HEVC support by creating an H.265 encoder and releasing it at once. On success the
     * three current configurations switch to "video/hevc"; a null encoder or an IOException leaves
     * useHEVCFirst false and the configurations unchanged.
     */
    void setHEVCFirst() {
        useHEVCFirst = true;
        try {
            MediaCodec mediaCodec = VideoMediaCodec.getVideoH265MediaCodec();
            if (mediaCodec != null) {
                mediaCodec.release();
            } else {
                useHEVCFirst = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            useHEVCFirst = false;
        }

        if (useHEVCFirst) {
            if (videoConfiguration != null) {
                videoConfiguration.mime = "video/hevc";
            }

            if (smallVideoConfiguration != null) {
                smallVideoConfiguration.mime = "video/hevc";
            }

            if (shareScreenConfig != null) {
                shareScreenConfig.mime = "video/hevc";
            }
        }

        LogUtil.i(TAG, "setHEVCFirst support " + useHEVCFirst);
    }

    /**
     * The passed object is stored and modified (mime, codecOnPreview), not copied. While the big
     * recorder runs, only a resolution change restarts it: 1280x720 to 640x360 stops, swaps and
     * restarts, whereas a bitrate-only change is stored and waits for the next start.
     */
    void setVideoConfig(VideoConfiguration config) {
        if (config == null) {
            return;
        }

        if (useHEVCFirst && consultCodecType == -1) {
            config.mime = "video/hevc";
        }

        if (mVideoRecorder != null && mVideoRecorder.isStarted() && videoConfiguration != null) {
            //只支持分辨率设置
            if (config.width != videoConfiguration.width || config.height != videoConfiguration.height) {
                LogUtil.i(TAG, String.format(Locale.CHINA, "resetVideoResolution old : %d * %d new : %d * %d", videoConfiguration.width, videoConfiguration.height,
                        config.width, config.height));

                mVideoRecorder.stop();
                videoConfiguration = config;
                videoConfiguration.codecOnPreview = false;
                mVideoRecorder.setVideoConfiguration(videoConfiguration);
                mVideoRecorder.start();
                return;
            }
        }

        videoConfiguration = config;
        //不支持在预览线程去编码
        videoConfiguration.codecOnPreview = false;
    }

    /**
     * Same rules as setVideoConfig, applied to the small-stream recorder and its configuration.
     */
    void setSmallVideoConfig(VideoConfiguration config) {
        if (config == null) {
            return;
        }

        if (useHEVCFirst && consultCodecType == -1) {
            config.mime = "video/hevc";
        }

        if (mSmallVideoRecorder != null && mSmallVideoRecorder.isStarted() && smallVideoConfiguration != null) {
            //只支持分辨率设置
            if (config.width != smallVideoConfiguration.width || config.height != smallVideoConfiguration.height) {
                LogUtil.i(TAG, String.format(Locale.CHINA, "resetVideoResolution old : %d * %d new : %d * %d", smallVideoConfiguration.width, smallVideoConfiguration.height,
                        config.width, config.height));
                mSmallVideoRecorder.stop();
                smallVideoConfiguration = config;
                smallVideoConfiguration.codecOnPreview = false;
                mSmallVideoRecorder.setVideoConfiguration(smallVideoConfiguration);
                mSmallVideoRecorder.start();
                return;
            }
        }

        smallVideoConfiguration = config;
        //不支持小流在预览线程去编码
        smallVideoConfiguration.codecOnPreview = false;
    }

    /**
     * A null configuration keeps the current one but still rebuilds the PCM route, since the
     * listener may have changed since the last time.
     */
    void setAudioConfiguration(AudioConfiguration configuration) {
        if (configuration != null) {
            this.mAudioConfiguration = configuration;
            EZAudioManager.getInstance().setAudioMode(mAudioConfiguration.aec);
        }
        initAudioCallback();
    }

    /**
     * Stored for the next enterMeeting, and pushed to native playback at once when the native
     * object exists (types 2 and 3 enable it).
     */
    public void setAgcType(int type) {
        agcType = type;
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_set_play_agc_enable(mNative, type == 2
                    || type == 3 ? 1 : 0);
        }
    }

    public void setPlayANREnable(boolean enable) {
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_set_play_anr_enable(mNative, enable ? 1 : 0);
        }
    }

    /**
     * Only stored here; startAudio passes both values to the recorder, and an empty model makes
     * startAudio report the default algorithm.
     */
    public void setCaptureANRAlgorithm(AudioConfiguration.ANRAlgorithm algorithm, String model) {
        this.mAlgorithm = algorithm;
        this.mAnrModelForEZ = model;
    }

    /**
     * Kept for the recorder that the next enterMeeting builds, and applied straight away to the
     * current one if it exists.
     */
    public void setAECParam(AECParam param) {
        this.mAecParam = param;
        if (mAudioRecorder != null) {
            mAudioRecorder.setAECParam(param);
        }
    }

    public void setAGCParam(AGCParam param) {
        this.mAgcParam = param;
        if (mAudioRecorder != null) {
            mAudioRecorder.setAGCParam(param);
        }
    }

    /**
     * Setting null removes the app route; the PCM callback itself is kept only while HK AEC is in
     * use.
     */
    public void setOnPCMListener(EZVideoMeeting.OnPCMListener listener) {
        this.onPCMListener = listener;
        initAudioCallback();
    }

    /**
     * Before enterMeeting has built a recorder, the data is dropped.
     */
    void inputAudioCaptureData(byte[] data, int length) {
        if (mAudioRecorder != null) {
            mAudioRecorder.inputCaptureData(data, length);
        }
    }

    /**
     * Returns early if the mode is unchanged. With video running, it starts or stops the small
     * recorder and syncs BOTH or BIG to native only when that step succeeded.
     */
    synchronized void enableDualVideoStreamMode(boolean enable) {
        LogUtil.i(TAG, "enableDualVideoStreamMode " + enable);
        if (enableDualVideoStreamMode == enable) {
            return;
        }

        enableDualVideoStreamMode = enable;
        if (mVideoRecorder == null) {
            return;
        }

        int ret = -1;
        if (enable) {
            ret = startSmallVideo();
        } else {
            ret = stopSmallVideo();
        }

        if (ret == 0) {
            mStreamState = enableDualVideoStreamMode ? ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO : ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
    }

    /**
     * Returns -1 when the small recorder already exists, so a second call neither restarts it nor
     * resends its bitrate.
     */
    private int startSmallVideo() {
        if (myRenderer == null) {
            return -1;
        }

        if (mSmallVideoRecorder == null) {
            mSmallVideoRecorder = new EZCameraRecorder(myRenderer, true);
            mSmallVideoRecorder.setHandler(mNative, mHandler, 1 + 10);

            if (smallVideoConfiguration != null) {
                mSmallVideoRecorder.setVideoConfiguration(smallVideoConfiguration);
            }

            mSmallVideoRecorder.setCanPushData(true);
            mSmallVideoRecorder.start();
            JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue(),
                    smallVideoConfiguration.bps);

            return 0;
        }

        return -1;
    }

    /**
     * Returns 0 only if there was a small recorder to stop, which is the condition
     * enableDualVideoStreamMode uses before syncing state.
     */
    private int stopSmallVideo() {
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            mSmallVideoRecorder = null;

            return 0;
        }

        return -1;
    }

    /**
     * 开始采集音频
     */
    void startAudio() {
        // Requires a recorder from enterMeeting, and does nothing without one. Stored settings
        // (configuration, play stream type, capture source, ANR choice) are applied in that order
        // before the recorder starts.
        LogUtil.i(TAG, "startAudio");
        if (mAudioRecorder == null) {
            return;
        }

        // Audio uses channel value 2 in setHandler.
        mAudioRecorder.setHandler(mNative, mHandler, 2, true);
        if (mAudioConfiguration != null) {
            mAudioRecorder.setAudioConfig(mAudioConfiguration);
        }

        if (audioPlayStreamType != -1) {
            mAudioRecorder.setPlayStreamType(audioPlayStreamType);
        }

        if (audioCaptureSource != -1) {
            mAudioRecorder.setRecordSource(audioCaptureSource);
        }

        mAudioRecorder.setCanPushData(true);
        mAudioRecorder.setANRAlgorithm(mAlgorithm, mAnrModelForEZ);

        // The follow-up native calls run only when the recorder reports 0. The audio bitrate sent
        // is 64000 for audio type 1 and 32000 otherwise, or with no configuration.
        int ret = mAudioRecorder.start();
        if (ret == 0) {
            int audioType = mAudioConfiguration == null ? 0 : mAudioConfiguration.audioType;
            JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_AUDIO.getValue(),
                    audioType == 1 ? 64 * 1000 : 32 * 1000);

            // Without HK AEC, native is given the recorder's session id, with mode 3 when a play
            // stream type was set and 0 when it was not.
            if (!useHKAEC()) {
              JNAApi.sJNAApi.ez_talk_setSoundMode(mNative, audioPlayStreamType == -1 ? 0 : 3, mAudioRecorder.getSessionId());
            }

            // 同步静音状态
            NativeAPI.syncMuteStat(mNative, false);
            // The algorithm reported is the default one when no model was supplied, even if
            // another algorithm was chosen.
            if (mCallBack != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.onANRAlgorithmUsed(TextUtils.isEmpty(mAnrModelForEZ) ? AudioConfiguration.ANRAlgorithm.ANR_ALGORITHM_HIK : mAlgorithm);
                        }
                    }
                });
            }
        }
    }

    /**
     * 停止采集
     */
    void stopAudio() {
        // The muted state is synced to native before capture stops, and startAudio reverses it
        // after a successful start.
        LogUtil.i(TAG, "stopAudio");

        NativeAPI.syncMuteStat(mNative, true);
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
    }

    public void setSpeakerPhoneOn(boolean enable) {
        EZAudioManager.getInstance().setSpeakerPhoneOn(enable);
    }

    /**
     * Passed straight to native for this client.
     */
    public int getDecodeEngine(int clientId) {
        return JNAApi.sJNAApi.ez_meeting_get_decode_engine(mNative, clientId);
    }

    /**
     * Static, so it needs no native meeting handle.
     */
    static void checkHardCondition(boolean isEncode) {
        JNAApi.sJNAApi.ez_meeting_check_hard_condition(isEncode ? 1 : 0);
    }

    /**
     * With no Java PCM route, native plays the room sound and is switched directly. With a route,
     * playback is toggled on the recorder, and the stored flag also decides whether the next
     * stream header starts playback.
     */
    void enableRoomSound(boolean enable) {
        mEnableRoomSound = enable;
        if (pcmCallback == null) {
            JNAApi.sJNAApi.ez_meeting_enable_room_sound(mNative, enable ? 1 : 0);
            return;
        }

        if (mAudioRecorder == null) {
            return;
        }

        if (enable) {
            mAudioRecorder.startPlay();
        } else {
            mAudioRecorder.stopPlay();
        }
    }

    void muteLocal(boolean enable) {
        if (mAudioRecorder != null) {
            mAudioRecorder.mute(enable);
        }
    }

    boolean isVideoStarted() {
        return mStreamState != ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
    }

    /**
     * fileNameWithPath needs a parent directory part, which is created if missing. Returns false
     * when creating it fails or when no big-stream recorder is running.
     */
    synchronized boolean startLocalVideoRecord(String fileNameWithPath) {
        File fp = new File(fileNameWithPath);
        File fatherFile = fp.getParentFile();
        if (!fatherFile.exists()) {
            boolean bCreateResult = fatherFile.mkdirs();
            if (!bCreateResult)
                return false;
        }
        return mVideoRecorder != null && mVideoRecorder.startLocalVideoRecord(fileNameWithPath);
    }

    /**
     * Returns false only when no big-stream recorder exists; otherwise the stop is requested and
     * true is returned.
     */
    synchronized boolean stopLocalVideoRecord() {
        if (mVideoRecorder == null) {
            return false;
        }
        mVideoRecorder.stopLocalVideoRecord();
        return true;
    }

    /**
     * Creates the parent directory in the same way as the local recording, then leaves recording
     * of that client to native.
     */
    synchronized boolean startRemoteVideoRecord(String fileNameWithPath, int clientId) {
        File fp = new File(fileNameWithPath);
        File fatherFile = fp.getParentFile();
        if (!fatherFile.exists()) {
            boolean bCreateResult = fatherFile.mkdirs();
            if (!bCreateResult)
                return false;
        }
        return JNAApi.sJNAApi.ez_talk_startRecordingRemote(mNative, fileNameWithPath, clientId);
    }

    synchronized boolean stopRemoteVideoRecord(int clientId) {
        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative, clientId);
    }

    /**
     * Forces HEVC only until a codec consult arrives. The object is stored by reference and used
     * at the next projection result.
     */
    void setShareScreenConfig(VideoConfiguration configuration) {
        if (configuration == null) {
            return;
        }

        if (useHEVCFirst && consultCodecType == -1) {
            configuration.mime = "video/hevc";
        }

        shareScreenConfig = configuration;
    }

    /**
     * Stores the share name and result listener, and creates the screen recorder only if none
     * exists, so a repeat call reuses it.
     */
    void initShareScreen(String localName, EZVideoMeeting.OnScreenStartListener listener) {
        LogUtil.i(TAG, "initShareScreen");

        this.onScreenStartListener = listener;
        this.mShareScreenName = localName;
        if (mEzScreenRecorder == null) {
            mEzScreenRecorder = new EZScreenRecorder(mNative, mHandler);
        }
    }

    /**
     * initShareScreen must have been called first, since the recorder is used here without a
     * check.
     */
    void requestShareScreenPermission(Activity activity, int requestCode) {
        LogUtil.i(TAG, "requestShareScreenPermission");

        this.requestMediaProjection = requestCode;
        mEzScreenRecorder.requestPermission(activity, requestCode);
    }

    /**
     * On a matching OK result, it creates the projection, lets the recorder adjust the
     * configuration, asks native to start sharing (type 1) and reports the share bitrate. Capture
     * starts later, in the share-info event. Any other result discards the recorder.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, Service foregroundService) {
        synchronized (applyLock) {
            boolean isSuccess = false;
            if (mEzScreenRecorder != null) {
                if (resultCode == Activity.RESULT_OK && requestCode == requestMediaProjection) {
                    LogUtil.i(TAG, "startShareScreen");

                    isSuccess = true;
                    mEzScreenRecorder.createMediaProjection(data, foregroundService);

                    if (shareScreenConfig != null) {
                        shareScreenConfig = mEzScreenRecorder.setVideoConfiguration(shareScreenConfig);
                    }

                    JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName,
                            1);
                    JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue(),
                            shareScreenConfig.bps);
                }
            }

            if (!isSuccess) {
                mEzScreenRecorder = null;
            }
        }
    }

    /**
     * The listener is always cleared. State 0 stops local capture and notifies native only when a
     * recorder exists; state 3 only notifies native; any other value does nothing more.
     */
    void stopShareScreenWithType(int state) {
        LogUtil.i(TAG, "stopShareScreenWithType " + state);
        synchronized (applyLock) {
            onScreenStartListener = null;
            if (state == 0) {
                if (mEzScreenRecorder != null) {
                    mEzScreenRecorder.stop();

                    JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName, state);
                    mEzScreenRecorder = null;
                }
            } else if (state == 3) {
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName, state);
            }
        }
    }

    void setMsgCallBack(EZVideoMeetingCallBack listener) {
        this.mCallBack = listener;
    }

    /**
     * The listener receives every message first, on the native thread, including ones onMsg later
     * filters out.
     */
    void setBavMsgLogReport(JNAApi.MsgCallback listener) {
        this.mBavMsgLogReport = listener;
    }

    void setSpeedTestCallBack(EZSpeedTestCallBack listener) {
        this.mSpeedTestCallBack = listener;
    }

    /**
     * Installs a single process-wide LogUtil hook that forwards SDK logs tagged as LOG_TYPE_SDK;
     * release removes it.
     */
    void setLogCallback(EZLogCallback listener) {
        this.mEZLogCallback = listener;

        LogUtil.setLogCallback(new LogUtil.LogCallback() {
            @Override
            public void onRcvLog(String log) {
                if (mEZLogCallback != null) {
                    mEZLogCallback.onRcvLog(EZLogCallback.LOG_TYPE_SDK, log);
                }
            }
        });
    }

    /**
     * Native log lines are read as a string from the start of pData and forwarded tagged as
     * NPQClient. They are dropped while no log listener is set.
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer pData, int nDataLen, long lpUserData) {
            String log = pData.getString(0);
            if (log != null) {
                if (mEZLogCallback != null) {
                    mEZLogCallback.onRcvLog(EZLogCallback.LOG_TYPE_NPQClient, log);
                }
            }
        }
    };

    /**
     * Runs on a native thread and always returns 0. Each handled event copies its payload with
     * read() before posting to the task thread, so the posted work uses the Java copy. Handled
     * events return early; unhandled ones go through filteredBySDK to onNotify or onError.
     */
    @Override
    public int onMsg(final int nType, final int nCode, Pointer pData, final int nDataLen, long lpUserData, final int clientId) {
        // Forwarded before any filtering, so the log reporter also sees events that never reach
        // the app.
        if (mBavMsgLogReport != null) {
            mBavMsgLogReport.onMsg(nType, nCode, pData, nDataLen, lpUserData, clientId);
        }

        if (nType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            LogUtil.i(TAG, "meeting onMsg eventCode = " + nCode);
            switch (nCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_START_INPUT_DATA: {
                    LogUtil.i(TAG, "开始推流");
                    // Enabling the push and starting video are posted here rather than done on the
                    // native thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The push flag is set on the task thread, so it is ordered with the
                            // other posted video work, and under the instance monitor, as
                            // startVideo and stopVideo are.
                            synchronized (EZVideoMeetingImpl.this) {
                                mCanPushVideo = true;
                                startVideoInner(true);
                            }
                        }
                    });

                    return 0;
                }
                // ENCODE commands set the maximum bitrate of the named stream's encoder;
                // FORCE_I_FRAME asks it for a sync frame. A stream type with no running recorder
                // is ignored.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CMD: {
                    final BavClientSBavCmd cmd = new BavClientSBavCmd(pData);
                    cmd.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "meeting onMsg m_enInfoType = " + cmd.m_enInfoType + " cmd.m_eStreamType = " + cmd.m_eStreamType);
                            if (cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_ENCODE) {
                                if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                    if (mVideoRecorder != null) {
                                        mVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                    }
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                    if (mSmallVideoRecorder != null) {
                                        mSmallVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                    }
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()
                                        && mEzScreenRecorder != null) {
                                    mEzScreenRecorder.setScreenBps(cmd.m_struEncode.m_iMaxBitRate);
                                }
                                LogUtil.i(TAG, "调整编码器参数 m_iMaxBitRate = " + cmd.m_struEncode.m_iMaxBitRate);
                            } else if (cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_FORCE_I_FRAME) {
                                LogUtil.i(TAG, "强制I帧 m_eStreamType =" + cmd.m_eStreamType);
                                if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                    if (mVideoRecorder != null) {
                                        mVideoRecorder.requestSyncFrame();
                                    }
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                    if (mSmallVideoRecorder != null) {
                                        mSmallVideoRecorder.requestSyncFrame();
                                    }
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()
                                        && mEzScreenRecorder != null) {
                                    mEzScreenRecorder.requestSyncFrame();
                                }
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM: {
                    final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pData);
                    joinInfo.read();
                    LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onJoinRoom(joinInfo);
                            }
                        }
                    });
                    return 0;
                }
                // The room id is fetched from native when the runnable runs, not when the event
                // arrived; clientId comes from the message itself.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM: {
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mCallBack.onQuitRoom(roomId, clientId);
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_INFO: {
                    final BavClientJoinInfo clientInfo = new BavClientJoinInfo(pData);
                    clientInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientUpdated(clientInfo);
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_STAT: {
                    final BavClientVolume bavClientVolume = new BavClientVolume(pData);
                    bavClientVolume.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientVolume(bavClientVolume.m_uClientId, bavClientVolume.m_sVolume);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_AUDIO_AVAILABLE: {
                    final BavClientAudioAvailable audioAvailable = new BavClientAudioAvailable(pData);
                    audioAvailable.read();
                    LogUtil.i(TAG, "onMsg----"
                            + String.format(Locale.CHINA, "音频状态变更[用户%d][%d]", audioAvailable.m_uClientId, audioAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientAudioAvailable(audioAvailable);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_VIDEO_AVAILABLE: {
                    final BavClientVideoAvailable videoAvailable = new BavClientVideoAvailable(pData);
                    videoAvailable.read();
                    LogUtil.i(TAG, "onMsg----"
                            + String.format(Locale.CHINA, "视频状态变更[用户%d][%d]", videoAvailable.m_uClientId, videoAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientVideoAvailable(videoAvailable);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_SCREEN_SHARE_AVAILABLE: {
                    final BavClientShareAvailable shareAvailable = new BavClientShareAvailable(pData);
                    shareAvailable.read();
                    LogUtil.i(TAG, "onMsg----"
                            + String.format(Locale.CHINA, "分享状态变更[用户%d][%d]", shareAvailable.m_uClientId, shareAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onShareStateChange(shareAvailable);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_SCREEN_SHARE_INFO: {
                    final BavClientScreenShare bavClientScreenShare = new BavClientScreenShare(pData);
                    bavClientScreenShare.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Share results run under applyLock, ordered with onActivityResult and
                            // stopShareScreenWithType. Result 1 starts capture on the prepared
                            // recorder. Result 0 tears the projection down, but only when a start
                            // listener is still registered. Type 3 reports a forced stop to the
                            // app.
                            synchronized (applyLock) {
                                if (bavClientScreenShare.m_iType == 1) {
                                    if (bavClientScreenShare.m_sResult == 1 && mEzScreenRecorder != null) {
                                        mEzScreenRecorder.setCanPushData(true);
                                        mEzScreenRecorder.start();
                                    }

                                    if (onScreenStartListener != null) {
                                        if (bavClientScreenShare.m_sResult == 0) {
                                            if (mEzScreenRecorder != null) {
                                                mEzScreenRecorder.destroyMediaProjection();
                                                mEzScreenRecorder = null;
                                            }
                                        }
                                        onScreenStartListener.onScreenShareResult(bavClientScreenShare.m_sResult);
                                    }
                                } else if (bavClientScreenShare.m_iType == 3) {
                                    if (mCallBack != null) {
                                        mCallBack.onForceStopShareScreen();
                                    }
                                }
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_NETWORK_QUALITY: {
                    final BavClientNetQuality netQuality = new BavClientNetQuality(pData);
                    netQuality.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientNetQuality(netQuality.m_uClientId,
                                        ConstVideoMeeting.NetQuality.make(netQuality.m_sUpType),
                                        ConstVideoMeeting.NetQuality.make(netQuality.m_sDownType));
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_STATISTICS: {
                    final BavClientStatistics bavClientStatistics = new BavClientStatistics(pData);
                    bavClientStatistics.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onNetStatistics(bavClientStatistics);
                            }
                        }
                    });

                    return 0;
                }
                // MediaProcessor is told on the native thread; only the app callback is posted.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_JOIN_ROOM_OK: {
                    onJoinSucceed();
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_MOVE_OUT: {
                    final BavClientMoveOut bavClientMoveOut = new BavClientMoveOut(pData);
                    bavClientMoveOut.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onMoveOut(ConstVideoMeeting.MoveRoomReason.make(bavClientMoveOut.m_sReason));
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_VOICE_VOLUME: {
                    final BavClientVolumeList clientVolumeList = new BavClientVolumeList(pData);
                    clientVolumeList.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientVolumeList(clientVolumeList.m_uClientId,
                                        clientVolumeList.m_sVolume, clientVolumeList.m_uClientNum, clientVolumeList.m_uTotal);
                            }
                        }
                    });

                    return 0;
                }
                // The reported size comes from this side's configuration for the stream. For
                // example, a big-stream report gives videoConfiguration's width and height, and an
                // unknown stream type gives 0 by 0.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_LOCAL_VIDEO_STATS: {
                    final BavClientSBavLocalVideoStats bavLocalVideoStats = new BavClientSBavLocalVideoStats(pData);
                    bavLocalVideoStats.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                int width = 0;
                                int height = 0;

                                if (bavLocalVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                    width = videoConfiguration.width;
                                    height = videoConfiguration.height;
                                } else if (bavLocalVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                    width = smallVideoConfiguration.width;
                                    height = smallVideoConfiguration.height;
                                } else if (bavLocalVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                    width = shareScreenConfig.width;
                                    height = shareScreenConfig.height;
                                }

                                mCallBack.onLocalVideoStats(bavLocalVideoStats, width, height);
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_LOCAL_AUDIO_STATS: {
                    final BavClientSBavLocalAudioStats bavLocalAudioStats = new BavClientSBavLocalAudioStats(pData);
                    bavLocalAudioStats.read();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onLocalAudioStats(bavLocalAudioStats);
                            }
                        }
                    });

                    return 0;
                }
                // The size comes from remoteViewDataMap, so stats for a client, or for the share
                // stream under key "0", are dropped until a first-frame event has stored that
                // size.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_REMOTE_VIDEO_STATS: {
                    final BavClientSBavRemoteVideoStats bavRemoteVideoStats = new BavClientSBavRemoteVideoStats(pData);
                    bavRemoteVideoStats.read();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                RemoteViewData remoteViewData;
                                if (bavRemoteVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                    remoteViewData = remoteViewDataMap.get("0");
                                } else {
                                    remoteViewData = remoteViewDataMap.get(String.valueOf(bavRemoteVideoStats.clientId));
                                }

                                if (remoteViewData != null) {
                                    mCallBack.onRemoteVideoStats(bavRemoteVideoStats, remoteViewData.width,
                                                    remoteViewData.height);
                                }
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_REMOTE_AUDIO_STATS: {
                    final BavClientSBavRemoteAudioStats bavRemoteAudioStats = new BavClientSBavRemoteAudioStats(pData);
                    bavRemoteAudioStats.read();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onRemoteAudioStats(bavRemoteAudioStats);
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_SPEED_TEST_RESULT: {
                    LogUtil.i(TAG, "onMsg----通话前测速结果");
                    final BavClientSpeedTestResult bavClientSpeedTestResult = new BavClientSpeedTestResult(pData);
                    bavClientSpeedTestResult.read();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpeedTestCallBack != null) {
                                mSpeedTestCallBack.onSpeedTestResult(bavClientSpeedTestResult);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CUSTOM_MSG: {
                    LogUtil.i(TAG, "收到用户自定义数据");
                    final BavClientSBavCustomMsg customMsg = new BavClientSBavCustomMsg(pData);
                    customMsg.read();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onRecvCustomMsg(customMsg.uClientId, customMsg.szMsg, customMsg.uMsgSize);
                            }
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_ROTATE: {
                    LogUtil.i(TAG, "收到旋转角度信息");
                    final BavClientRotation rotation = new BavClientRotation(pData);
                    rotation.read();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onRotationChanged(rotation.uClientId, rotation.uRotation);
                            }
                        }
                    });

                    return 0;
                }
                // Maps the percentage to an encoder bitrate: below 50 gives 16000, 50 to 94 gives
                // 32000, and 95 or more keeps 64000. For example, 70 gives 32000.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_AUDIO_ABR: {
                    final BavClientAudioAbr bavClientAudioAbr = new BavClientAudioAbr(pData);
                    bavClientAudioAbr.read();
                    LogUtil.i(TAG, "onMsg----AudioAbr uBitratePercent = " + bavClientAudioAbr.uBitratePercent);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAudioRecorder != null) {
                                int audioBps = 64000;
                                if (bavClientAudioAbr.uBitratePercent < 50) {
                                    audioBps = 16000;
                                } else if (bavClientAudioAbr.uBitratePercent < 95) {
                                    audioBps = 32000;
                                }
                                LogUtil.i(TAG, "setAudioBps " + audioBps);
                                mAudioRecorder.setAudioBps(audioBps);
                            }
                        }
                    });
                    return 0;
                }
                // Only logged and consumed; it never reaches the app.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_VIDEO_FPS: {
                    LogUtil.i(TAG, "onMsg----BAV_CLIENT_EVENT_VIDEO_FPS = ");
                    return 0;
                }
                // Reads iLength bytes from the content pointer on the native thread, then posts
                // the decoded string.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_TRANSPARENT: {
                    BavClientTransparent bavClientTransparent = new BavClientTransparent(pData);
                    bavClientTransparent.read();

                    final String data = StringUtils.bytes2String(bavClientTransparent.m_strContent.getByteArray(0, bavClientTransparent.iLength));
                    LogUtil.i(TAG, "onMsg----BAV_CLIENT_EVENT_TRANSPARENT = " + data);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onBavClientTransparent(data);
                            }
                        }
                    });

                    return 0;
                }
                // Unlike most events, this one calls the app on the native thread, before onMsg
                // returns.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_ADAPTE_STRATEGY: {
                    BavClientTransparent bavClientGrayParam = new BavClientTransparent(pData);
                    bavClientGrayParam.read();

                    final String content = StringUtils.bytes2String(bavClientGrayParam.m_strContent.getByteArray(0, bavClientGrayParam.iLength));
                    LogUtil.i(TAG, "onMsg----BAV_CLIENT_EVENT_ADAPTE_STRATEGY = " + content);

                    if (mCallBack != null) {
                        mCallBack.onBavGrayParam(content);
                    }

                    return 0;
                }

                // consultCodecType is set on the native thread, so later configuration setters
                // stop forcing HEVC. The task thread then switches all three configurations (5
                // means HEVC, anything else AVC), restarts a running camera through the internal
                // stop and start, and restarts screen capture.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CODEC_CONSULT: {
                    final BavClientCodecConsult codecConsult = new BavClientCodecConsult(pData);
                    codecConsult.read();
                    LogUtil.i(TAG, "onMsg----BAV_CLIENT_EVENT_CODEC_CONSULT = " + codecConsult.videoType);

                    consultCodecType = codecConsult.videoType;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoConfiguration.mime = codecConsult.videoType == 5
                                    ? "video/hevc" : "video/avc";
                            smallVideoConfiguration.mime = codecConsult.videoType == 5
                                    ? "video/hevc" : "video/avc";
                            shareScreenConfig.mime = codecConsult.videoType == 5
                                    ? "video/hevc" : "video/avc";

                            if (mVideoRecorder != null) {
                                stopVideo(false);
                                startVideo(false);
                            }

                            if (mEzScreenRecorder != null) {
                                mEzScreenRecorder.restart();
                            }
                        }
                    });

                    return 0;
                }
                // Stores the remote size used by later stats reports; the map is only filled while
                // an app callback is set.
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DISPLAY: {
                    LogUtil.i(TAG, "onMsg----首帧显示");
                    final BavClientVideoTalkVideoSize videoInfo = new BavClientVideoTalkVideoSize(pData);
                    videoInfo.read();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                RemoteViewData remoteViewData = new RemoteViewData();
                                remoteViewData.clientId = clientId;
                                remoteViewData.height = videoInfo.height;
                                remoteViewData.width = videoInfo.width;
                                remoteViewDataMap.put(String.valueOf(clientId), remoteViewData);
                                mCallBack.onFirstFrameDisplayed(remoteViewData.width, remoteViewData.height, clientId);
                                LogUtil.i(TAG, "首帧显示:width = " + remoteViewData.width + ",height = " + remoteViewData.height);
                            }
                        }
                    });

                    return 0;
                }
                // Calls the app on the native thread, with nDataLen carrying the delay that the
                // log reports in milliseconds.
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAMDELAY: {
                    if (mCallBack != null) {
                        mCallBack.onBadNet(nDataLen, clientId);
                        LogUtil.w(TAG, "onMsg----onBadNet " + nDataLen + "ms");
                    }

                    return 0;
                }
                default:
                    break;
            }
        } else if (nType == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
            switch (nCode) {
                // Posts to the task thread, and sendEventCodeToApp posts again, so the app sees
                // this error one posted hop later than other events.
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_ROOM_INVALID: {
                    LogUtil.i(TAG, "onMsg----房间号无效");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendEventCodeToApp(nType, nCode);
                        }
                    });

                    return 0;
                }
                default:
                    break;
            }
        }

        // Reached by events without a dedicated case; filtered codes stop here, and the rest are
        // sent as notify or error.
        if (!filteredBySDK(nType, nCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + nType + ", msg code is " + nCode);
            sendEventCodeToApp(nType, nCode);
        }
        return 0;
    }

    private void onJoinSucceed() {
        // Called on the native thread, ahead of the posted app callback.
        MediaProcessor.onEnterRoom();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.onJoinSucceed();
                }
            }
        });
    }

    /**
     * Checks the callback both before posting and when running, because it may be replaced or
     * cleared in between. Types other than notify and error are dropped.
     */
    private void sendEventCodeToApp(final int type, final int code) {
        if (mCallBack == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    if (type == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
                        mCallBack.onNotify(code);
                    } else if (type == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
                        mCallBack.onError(code);
                    }
                }
            }
        });
    }

    /**
     * SDK内部过滤事件，不需要抛出到应用层去处理的事件
     *
     * @return true , SDK内部处理, 不需要抛给客户端
     */
    private boolean filteredBySDK(int msgType, int msgCode) {
        // Returns true for events kept inside the SDK. NOTIFY drops the two stat codes; every
        // other type drops the stream-header code, 50001 and 60032. All remaining codes pass
        // through.
        boolean isNeedFilter = true;
        if (msgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            switch (msgCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_AUDIO_STAT:
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_VEDIO_STAT:
                    break;
                default:
                    isNeedFilter = false;
                    break;
            }
        } else {
            // This branch handles every non-NOTIFY type, errors included.
            switch (msgCode) {
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_HEADER_COME:  // 流头达到
                    LogUtil.i(TAG, "流头达到");
                    break;
                case 50001:
                case 60032:
                    break;
                default:
                    isNeedFilter = false;
                    break;
            }
        }

        return isNeedFilter;
    }

    synchronized void enableAudioVolumeEvaluation(int interval) {
        JNAApi.sJNAApi.ez_meeting_enableAudioVolumeEvaluation(mNative, interval);
    }

    /**
     * 发送用户自定义数据,byte类型
     */
    public synchronized int sendCustomMsg(byte[] content) {
        // Returns -1 once release has zeroed the handle; content must be non-null.
        if (mNative == 0) {
            return -1;
        }

        return NativeAPI.sendCustomMsg(mNative, content, content.length);
    }

    /**
     * 发送用户自定义数据，String类型
     *
     * @param content 字符串
     */
    public synchronized int sendCustomMsg(final String content) {
        // Converts with the platform default charset before sending the bytes.
        byte[] bytes = content.getBytes();
        return sendCustomMsg(bytes);
    }

    /**
     * 设置传感器模式
     */
    public int setSensorMode(int mode) {
        // Returns -1 after release, because release sets the renderer to null.
        return myRenderer == null ? -1 : myRenderer.setSensorMode(mode);
    }

    /**
     * 修改本地、远端渲染表面大小及位置
     *
     * @param windowId 窗口索引
     */
    public synchronized int setDisplayRegion(int clientId, int windowId, int left, int top, int right, int bottom) {
        if (mNative == 0) {
            return -1;
        }
        return JNAApi.sJNAApi.ez_talk_setDisplayRegion(mNative, left, top, right, bottom, clientId, windowId);
    }

    /**
     * 返回上次的缩放系数
     */
    public synchronized float getLastScale(int clientId, int windowId) {
        // Returns 1.0 after release instead of calling native.
        if (mNative == 0) {
            return 1.0f;
        }
        return JNAApi.sJNAApi.ez_get_last_scale(mNative, clientId, windowId);
    }

    /**
     * 移动本地、远端渲染表面位置
     */
    public synchronized int zoomMove(int clientId, int windowId, float moveX, float moveY, int width, int height) {
        if (mNative == 0) {
            return -1;
        }
        return JNAApi.sJNAApi.ez_talk_zoom_move(mNative, clientId, windowId, moveX, moveY, width, height);
    }

    /**
     * 对渲染窗口进行缩放
     */
    public synchronized int zoomScale(int clientId, int windowId, float factor, float focusX, float focusY, int width, int height) {
        if (mNative == 0) {
            return -1;
        }
        return JNAApi.sJNAApi.ez_talk_zoom_scale(mNative, clientId, windowId, factor, focusX, focusY, width, height);
    }

    /**
     * 刷新窗口渲染
     */
    void refreshWindow(int clientId) {
        LogUtil.i(TAG, "refreshWindow clientId " + clientId);
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_talk_refreshWindow(mNative, clientId);
        }
    }

    /**
     * Does nothing when the cached choice already matches, so asking twice for the same mode sends
     * only one native call.
     */
    void setHardDecodePriority(int clientId, boolean priority) {
        if (Boolean.valueOf(priority).equals(decodeEngineMap.get(clientId))) {
            return;
        }
        decodeEngineMap.put(clientId, priority);
        JNAApi.sJNAApi.ez_talk_setHardDecodeForPlayer(mNative, clientId, priority ? 1 : 0);
    }

    /**
     * After a subscribe, a cached hard-decode choice for the client is sent again. For example, if
     * setHardDecodePriority(7, true) was called earlier, subscribing client 7 re-applies 1; an
     * unsubscribe never does.
     */
    synchronized int subScribe(int clientId, ConstVideoMeeting.StreamState streamType, boolean sub) {
        if (streamType == null) {
            return -1;
        }
        LogUtil.i(TAG, "subScribe clientId " + clientId + " streamType " + streamType
                + "subscribe " + sub);
        int ret = NativeAPI.subScribe(mNative, clientId,
                streamType.getValue(), sub ? 1 : 0);
        //订阅才设置解码模式
        if (sub && decodeEngineMap.get(clientId) != null) {
            JNAApi.sJNAApi.ez_talk_setHardDecodeForPlayer(mNative, clientId,
                    Boolean.TRUE.equals(decodeEngineMap.get(clientId)) ? 1 : 0);
        }
        return ret;
    }

    /**
     * Unsynchronized with the handle's teardown only in the sense that it runs under the same
     * monitor as release's destroy, so it never sees a half-destroyed handle.
     */
    synchronized void subScribeAudio(int clientId, boolean sub) {
        LogUtil.i(TAG, "subScribeAudio clientId " + clientId + " subscribe " + sub);
        NativeAPI.subScribeAudio(mNative, clientId, sub ? 1 : 0);
    }

    synchronized int setRemoteWindow(Surface surface, int clientId, int windowId) {
        return NativeAPI.setDisplayEx(mNative, surface, clientId, windowId);
    }

    /**
     * Kept as a field so the JNA callback object stays reachable. It forwards display data on the
     * native thread and drops it while no listener is set.
     */
    private DisplayCallback mDisplayCallback = new DisplayCallback() {
        @Override
        public void onData(int clientId, int len, long lpUserData) {
            if (onDisplayListener != null) {
                onDisplayListener.onDisplay(clientId, len);
            }
        }
    };
    private EZVideoMeeting.OnDisplayListener onDisplayListener;

    /**
     * Registers the same callback each time; clearing the listener leaves it registered but
     * silent.
     */
    public void setOnDisplayListener(EZVideoMeeting.OnDisplayListener onDisplayListener) {
        this.onDisplayListener = onDisplayListener;
        JNAApi.sJNAApi.ez_meeting_setDisplayCallback(mNative, mDisplayCallback);
    }

    /**
     * Tears down in order: detach local regions, stop video and audio recorders, destroy the
     * renderer and shared camera and audio managers, remove static hooks, destroy native under the
     * monitor, then quit the task thread. The instance cannot be used afterwards.
     */
    public void release() {
        LogUtil.i(TAG, "release ...");
        setLocalView(null, 0, null);
        setLocalView(null, 1, null);
        setLocalView(null, 2, null);
        setLocalView(null, 3, null);

        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            mSmallVideoRecorder = null;
        }

        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mVideoRecorder = null;
        }

        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;
        }

        MyRenderer.destroy();
        myRenderer = null;
        CameraHolder.instance().reset();
        EZAudioManager.getInstance().uninit();

        EZMediaRecorder.setOnErrorListener(null);
        LogUtil.setLogCallback(null);
        // Destroying under the monitor means no synchronized native call can be in progress;
        // zeroing the handle makes later checked calls fail fast.
        synchronized (this) {
            if (mNative != 0) {
                JNAApi.sJNAApi.ez_talk_destroy(mNative);
                mNative = 0;
            }
        }

        // Quitting last lets runnables already queued finish, while ones posted afterwards by the
        // looper are not run.
        mTaskManager.quit();
    }

    public void setBavLogLevel(ConstVideoMeeting.BavLogLevel logLevel) {
        JNAApi.sJNAApi.ez_set_bavLogLevel(logLevel.getValue());
    }

    public void setBeautyParam(BeautyParams beautyParam) {
        if (myRenderer != null) {
            myRenderer.setBeautyParam(beautyParam);
        }
    }

    public void setFilter(FilterType filterType, float strength) {
        if (myRenderer != null) {
            myRenderer.setFilter(filterType, strength);
        }
    }

    /**
     * The installed listener reads the field on each frame, so clearing the callback later returns
     * a null Rect instead of calling it.
     */
    public void setCameraDataCallback(final EZVideoMeeting.OnCameraDataCallback callback) {
        this.mOnCameraDataCallback = callback;
        if (myRenderer == null) {
            return;
        }

        if (callback != null) {
            myRenderer.setCameraPreviewListener(new CameraPreviewListener() {
                @Override
                public Rect onPreviewFrame(byte[] data) {
                    return mOnCameraDataCallback != null ? mOnCameraDataCallback.onPreviewData(data) : null;
                }
            });
        } else {
            myRenderer.setCameraPreviewListener(null);
        }
    }

    /**
     * If the callback is cleared after installation, the listener returns the incoming texture id
     * unchanged.
     */
    public void setCameraTextureCallback(final EZVideoMeeting.OnCameraTextureCallback callback) {
        this.mOnCameraTextureCallback = callback;
        if (mOnCameraTextureCallback != null) {
            myRenderer.setCameraTextureCallback(new CameraTextureListener() {
                @Override
                public int onPreviewTexture(int texId) {
                    return (mOnCameraTextureCallback != null) ? mOnCameraTextureCallback.onPreviewTexture(texId) : texId;
                }
            });
        } else {
            myRenderer.setCameraTextureCallback(null);
        }
    }

    public void switchCamera() {
        if (myRenderer != null) {
            myRenderer.switchCamera();
        }
    }

    /**
     * Worked cases: no configuration gives false; captureInner and aec both true gives false; any
     * other combination gives true.
     */
    private boolean useHKAEC() {
        return mAudioConfiguration != null
                && !(mAudioConfiguration.captureInner && mAudioConfiguration.aec);
    }

    public void setCameraOpenListener(final CameraListener listener) {
        if (myRenderer != null) {
            myRenderer.setCameraOpenListener(listener);
        }
    }

    /**
     * Only stored; it takes effect at the next startAudio.
     */
    public int setRecordSource(int recordSource) {
        audioCaptureSource = recordSource;

        return 0;
    }

    /**
     * Native is told at once, with session id 0; startAudio later sends the recorder's real
     * session id when HK AEC is not used.
     */
    public int setPlayStreamType(int streamType) {
        audioPlayStreamType = streamType;
        JNAApi.sJNAApi.ez_talk_setSoundMode(mNative, audioPlayStreamType == -1 ? 0 : 3, 0);

        return 0;
    }

    boolean isEnableDualVideoStreamMode() {
        return enableDualVideoStreamMode;
    }
}
