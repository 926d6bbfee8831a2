/*
 * Wraps a native video-talk session handle behind a Java API that feeds local camera, microphone
 * and screen capture into it and turns its callbacks into app events. start() creates the handle
 * through JNAApi, prepares the audio manager, starts the recorders and then starts the native
 * session. stop() and release() tear these down and reset mNative to 0. Native events arrive in
 * onMsg on the caller's thread, and most are re-posted to a Handler on the TaskManager looper, so
 * recorder changes and EZMessageCallBack calls run on that one thread. mPeerClientId records the
 * last joined client when mStreamType is 0 and is the default target of the one-argument display,
 * refresh, mute and remote-record calls.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.entity.Watermark;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.custom.SoftAudioController;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.BavClientVolume;
import com.oblatix.videotalk.talk.TalkParam;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings({"Convert2Lambda", "JavadocBlankLines"})
public class EZVideoTalk implements JNAApi.MsgCallback, EZMediaRecorder.OnCaptureAndEncodeErrorListener {
    private static final String TAG = EZVideoTalk.class.getSimpleName();
    private Surface mSurface = null;
    // Copied from the start parameters; only the value 0 makes joins record mPeerClientId and
    // enables the peer-based defaults.
    private int mStreamType = 0;
    // -1 means no peer is known; setDisplay, refreshWindow, mute and the remote-record defaults
    // skip their work while it is -1. A client quitting does not reset it.
    private int mPeerClientId = -1;
    private EZMessageCallBack mEZMessageCallBack;
    private EZLogCallback mEZLogCallback;
    // Handle from ez_talk_create. It is 0 before start, after a failed create and after
    // stopNoLock, and most native calls here check it first.
    private long mNative = 0;
    private TaskManager mTaskManager;
    private Handler mHandler;
    private CameraLivingView mView;
    // Only the view constructor creates this, so with the Context-only constructor every video
    // path is skipped.
    private EZCameraRecorder mVideoRecorder;
    // Created lazily by startAudioInner and set back to null by stopNoLock.
    private EZMicPhoneRecorder mAudioRecorder;
    // Forwards native log text to mEZLogCallback; getString(0) reads a NUL-terminated string
    // starting at pData.
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer pData, int nDataLen, long pUser) {
            String data = pData.getString(0);
            if (data != null && mEZLogCallback != null) {
                mEZLogCallback.onRcvLog(EZLogCallback.LOG_TYPE_NPQClient, data);
            }
        }
    };
    // Both flags are read only when capture starts (startRecodingNoLock, and the mute sync in
    // start), so configAV must run before start.
    private boolean configVideo= true;
    private boolean configAudio= true;
    volatile boolean mCameraOpen = false;
    Object mWaitForCamera = new Object();
    // Set only by the view constructor; setSensorMode and setWatermark call it directly and
    // therefore need that constructor.
    private MyRenderer myRenderer;
    private Context mContext;


    static {
        // Runs once, at class load, before any instance exists.
        Log.w(TAG, "**************** SDK VERSION INFO **************** \n" + getSdkVersionInfo());
        //强制加载NativeAPi中的静态代码块
        try {
            Class.forName("com.oblatix.videotalk.NativeAPI");
        } catch (ClassNotFoundException e) {
            // A failure is only printed; loading of this class still completes.
            e.printStackTrace();
        }
    }

    /**
     * 构造EZVideoTalk对象，传入Context
     * @param context Context
     */
    public EZVideoTalk(Context context) {
        // Audio-only setup: no view, renderer or video recorder is built. The front camera is
        // still selected on the shared CameraHolder singleton.
        this.mContext = context;
        mTaskManager = new TaskManager();
        mHandler = new Handler(mTaskManager.getLooper());
        CameraHolder.instance().setCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
        //编解码异常回调
        EZMediaRecorder.setOnErrorListener(this);
    }

    /**
     * 构造EZVideoTalk对象，传入显示视频的CameraLivingView
     * <p>注意如果CameraLivingView 为null 将会抛出运行时错误<p/>
     *
     * @param cameraLivingView 显示视频的CameraLivingView
     */
    public EZVideoTalk(CameraLivingView cameraLivingView, Context context) {
        this.mContext = context;
        // Rejects a null view before any thread or renderer is created.
        if(cameraLivingView == null) {
            throw new RuntimeException("CameraLivingView can not be null......");
        }
        this.mView = cameraLivingView;
        mTaskManager = new TaskManager();
        mHandler = new Handler(mTaskManager.getLooper());
        CameraHolder.instance().setCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // One renderer is shared by the view and EZCameraRecorder; onMsg, switchCamera and release
        // reach it through this field.
        myRenderer = MyRenderer.create(mContext);
        mView.setRenderer(myRenderer);
        mVideoRecorder = new EZCameraRecorder(myRenderer);
        //编解码异常回调
        EZMediaRecorder.setOnErrorListener(this);
    }

    /**
     * @hide
     */
    public synchronized void handleError(int error) {
        // Reports the code as a BAV_CLIENT_EVENT_ERROR on the caller's thread, not through
        // mHandler.
        if(mEZMessageCallBack != null) {
            mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, error);
        }
    }

    /**
     * 设置是否上行音视频
     * @param configAudio 音频
     * @param configVideo 视频
     */
    public void configAV(boolean configAudio, boolean configVideo) {
        this.configVideo = configVideo;
        this.configAudio = configAudio;
    }

    /**
     * 设置传感器模式
     * @param sensorMode 传感器模式
     */
    public void setSensorMode(int sensorMode) {
        myRenderer.setSensorMode(sensorMode);
    }

    /**
     * 开始音视频对讲通话流程
     *
     * @param param 音视频对讲参数类
     */
    public synchronized boolean start(TalkParam param) {
        // Converts the parameter object to the JNA structure and delegates to the overload below.
        JNAApi.EZ_TALK_PARAM.ByReference p = param.toJNAParam();
        return start(p);
    }

    /**
     * 开始音视频对讲通话流程
     *
     * @param pEZTalkParam 音视频对讲参数
     */
    @Deprecated
    public synchronized boolean start(JNAApi.EZ_TALK_PARAM.ByReference pEZTalkParam) {

        LogUtil.i(TAG, "start version " + getSdkVersionInfo());
        LogUtil.i(TAG, "start----EZ_TALK_PARAM is\n" + pEZTalkParam.toJson());

        // Reasons from 50001 to 59999 are shifted down by 50000, for example 50123 becomes 123;
        // values outside that range pass through unchanged.
        if (pEZTalkParam.m_iReason >= 50001 && pEZTalkParam.m_iReason <= 59999) {
            pEZTalkParam.m_iReason = pEZTalkParam.m_iReason - 50000;
        }
        mStreamType = pEZTalkParam.m_iStreamType;
        // Missing permissions are only reported through onResult and do not stop start, so the
        // message callback must be set beforehand to see them.
        checkVideoTalkPermissions();
        // Copies the Java fields, including the adjusted reason, into the structure's native
        // memory before the pointer is handed over.
        pEZTalkParam.write();
        // Passing this as the MsgCallback routes every native event into onMsg. A 0 handle makes
        // start return false before any audio or capture setup.
        mNative = JNAApi.sJNAApi.ez_talk_create(pEZTalkParam, this, mLogCallback);
        if (mNative == 0) {
            return false;
        }
        EZAudioManager.getInstance().init(mContext);
        EZAudioManager.getInstance().setAudioMode(true);
        long s = System.currentTimeMillis();
        // Recorders are bound to mNative here, so the handle must exist first. They push data only
        // after onMsg handles BAV_CLIENT_EVENT_START_INPUT_DATA.
        startRecoding();
        long e = System.currentTimeMillis() - s;
        LogUtil.i(TAG, "startRecoding = " + e);
        JNAApi.sJNAApi.ez_talk_start(mNative);
        // When audio capture is turned off, the native side is still told that the local side is
        // muted.
        if (!configAudio) {
            NativeAPI.syncMuteStat(mNative, !configAudio);
        }
        return true;
    }

    // Exists from startShareScreen until a rejected activity result or stopShareScreen.
    private EZScreenRecorder mEzScreenRecorder;
    private String mShareScreenName;
    private VideoConfiguration shareScreenConfig;
    // Request code saved so onActivityResult can match the projection result to this request.
    private int requestMediaProjection;

    /**
     * 开启屏幕分享
     *
     * @param activity    上下文
     * @param requestCode onActivityResult回调中所需要的请求码
     * @param name        屏幕分享名称
     */
    public synchronized void startShareScreen(Activity activity, int requestCode, String name) {
        if (mEzScreenRecorder == null) {
            // The recorder captures mNative when it is created, so sharing needs start to have
            // succeeded first. A pending recorder is reused for repeated requests.
            mEzScreenRecorder = new EZScreenRecorder(mNative, mHandler);
        }
        mShareScreenName = name;
        requestMediaProjection = requestCode;
        // Only asks for permission; the share itself begins in onActivityResult.
        mEzScreenRecorder.requestPermission(activity, requestCode);
    }

    /**
     * 请求录屏权限回调
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        权限请求返回的数据
     */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 请求屏幕录制权限回调
         */
        if (mEzScreenRecorder == null
                || resultCode != Activity.RESULT_OK
                || requestCode != requestMediaProjection) {
            // A denied result, a different request code or no pending recorder discards the
            // recorder, so sharing needs a fresh startShareScreen call.
            mEzScreenRecorder = null;
            return;
        }
        // Order: create the projection, apply any stored configuration, announce the share to the
        // native session with flag 1, enable pushing, then start capture.
        mEzScreenRecorder.createMediaProjection(data, mContext);
        if (shareScreenConfig != null) {
            mEzScreenRecorder.setVideoConfiguration(shareScreenConfig);
        }
        JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName, 1);
        mEzScreenRecorder.setCanPushData(true);
        mEzScreenRecorder.start();
    }

    /**
     * 停止屏幕分享
     */
    public synchronized int stopShareScreen() {
        // Capture stops before the native session is told with flag 0. The method returns 0
        // whether or not a share was running.
        if (mEzScreenRecorder != null) {
            LogUtil.i(this.getClass().getCanonicalName(), "Stop stopShareScreen");
            mEzScreenRecorder.stop();
            JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName, 0);
            mEzScreenRecorder = null;
        }
        return 0;
    }

    // Each missing permission produces its own error callback; without a Context nothing is
    // checked.
    private void checkVideoTalkPermissions() {
        if (mContext == null) {
            return;
        }
        if (lackAnPermission(Manifest.permission.CAMERA)) {
            if(mEZMessageCallBack != null){
                mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, EZErrorCodeConstants.VIDEO_CAPTURE_AUTHORIZE_FAILED);//20153 没有摄像头权限
            }
        }
        if (lackAnPermission(Manifest.permission.RECORD_AUDIO)) {
            if(mEZMessageCallBack != null){
                mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, EZErrorCodeConstants.AUDIO_CAPTURE_AUTHORIZE_FAILED);//10152 没有手机麦克风权限
            }
        }
    }

    private boolean lackAnPermission(String permission) {
        // Before Android M, permissions are granted at install time, so nothing is reported as
        // missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    // Order matters. The view, the recorders and a screen share stop before the native session is
    // stopped and destroyed, so nothing pushes into a destroyed handle. Resetting mNative to 0
    // makes a second call skip the native part. It also turns the mNative != 0 guards elsewhere
    // into no-ops. The recorders are set to null here, so after stop() startVideo and startRecoding
    // no longer capture video.
    private void stopNoLock(int reason) {

        if (mView != null) {
            mView.stop();
        }
        stopShareScreen();

        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mVideoRecorder = null;
        }

        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_talk_stop(mNative, reason);
            JNAApi.sJNAApi.ez_talk_destroy(mNative);
            mNative = 0;
        }
        // Runs even when mNative was already 0, pairing with the onEnterRoom calls in onMsg.
        MediaProcessor.onExitRoom();
    }

    /**
     * 主动开启视频
     */
    public synchronized void startVideo() {
        startVideoInner();
    }

    private void startVideoInner() {
        // mView is non-null whenever mVideoRecorder is, because both come only from the view
        // constructor. The view's texture must be available before the recorder starts; the wait
        // is bounded by the value passed.
        if (mVideoRecorder != null) {
            mView.startVideo();
            mView.waitTextureAvailable(500);
            mVideoRecorder.setHandler(mNative, mHandler, 1);
            mVideoRecorder.start();
        }
    }

    private void startAudioInner() {
        // An existing recorder keeps the handle it was bound to. After stopNoLock it is null, so a
        // new one binds the current mNative.
        if (mAudioRecorder == null) {
            mAudioRecorder = new EZMicPhoneRecorder(mContext, new SoftAudioController(mContext));
            mAudioRecorder.setHandler(mNative, mHandler, 2, false);
        }
        mAudioRecorder.start();
        // The session id exists only after start, so it is read afterwards and passed to
        // ez_talk_setSoundMode.
        int sessionId = mAudioRecorder.getSessionId();
        JNAApi.sJNAApi.ez_talk_setSoundMode(mNative,0,sessionId);
        LogUtil.i(TAG, "audioSessionId = " + sessionId);
    }

    /**
     * 主动停止视频
     */
    public synchronized void stopVideo() {
        // Only stops pushing frames; the camera and encoder keep running. Pushing resumes when
        // onMsg handles BAV_CLIENT_EVENT_START_INPUT_DATA.
        if (mVideoRecorder != null) {
            mVideoRecorder.setCanPushData(false);
        }
    }

    /**
     * 停止开启的视音频
     */
    public void stop() {
        // Uses reason 21, the same value release passes to stopNoLock.
        stop(21);
    }

    /**
     * 停止开启的视音频
     *
     * @param reason 停止通话原因
     */
    public synchronized void stop(int reason) {
        stopNoLock(reason);
        // The audio manager is released after the native session is gone, still under the object
        // lock.
        EZAudioManager.getInstance().uninit();
    }

    /**
     * 设置预览控件
     *
     * @param surface 显示视频的View
     */
    public void setDisplay(Surface surface) {
        // The surface is kept even with no peer yet, so the join handler in onMsg can attach it
        // later.
        mSurface = surface;
        if (mNative != 0 && mPeerClientId != -1) {
            NativeAPI.setDisplay(mNative, surface, mPeerClientId,-1);
        }

    }

    // Targets any client directly and does not store the surface.
    public void setDisplay(Surface surface,int clientId) {
        if (mNative != 0) {
            NativeAPI.setDisplay(mNative, surface, clientId,-1);
        }
    }

    /**
     * 刷新对端显示窗口
     */
    public void refreshWindow() {
        // Only for stream type 0 with a known peer; the overload below takes any client id.
        if (mNative != 0 && mStreamType == 0 && mPeerClientId != -1) {
            JNAApi.sJNAApi.ez_talk_refreshWindow(mNative, mPeerClientId);
        }
    }

    public void refreshWindow(int clientId) {
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_talk_refreshWindow(mNative, clientId);
        }
    }

    @Override
    public void onError(int error) {
        if(mEZMessageCallBack != null){
            mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, error);
        }
    }

    // Called by the native session on its own thread and always returns 0. Handled codes return
    // early; anything else falls through to filteredBySDK and, if not filtered, to the app.
    @Override
    public int onMsg(final int iMsgType, final int iMsgCode, Pointer pData, final int nDataLen, long pUser
            , final int clientId) {
        if (iMsgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            switch (iMsgCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_START_INPUT_DATA: {
                    LogUtil.i(TAG, "开始推流");
                    // Posted so that recorder changes run on the handler thread. A sync frame is
                    // requested so the stream starts with a key frame. myRenderer is non-null here
                    // because the video recorder exists.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoRecorder != null) {
                                mVideoRecorder.setCanPushData(true);
                                mVideoRecorder.requestSyncFrame();
                                // 立刻渲染一帧画面
                                myRenderer.forceDraw();
                            }
                            if (mAudioRecorder != null) {
                                mAudioRecorder.setCanPushData(true);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CMD: {
                    // The command is copied into Java fields now, so the posted task never touches
                    // pData.
                    final BavClientSBavCmd cmd = new BavClientSBavCmd(pData);
                    cmd.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only encoder bitrate changes and forced key frames are acted on;
                            // other command types are ignored.
                            if (cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_ENCODE) {
                                if (mVideoRecorder != null) {
                                    mVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                }
                                LogUtil.i(TAG, "调整编码器参数 m_iMaxBitRate = " + cmd.m_struEncode.m_iMaxBitRate);
                            } else if (cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_FORCE_I_FRAME) {
                                LogUtil.i(TAG, "强制I帧");
                                if (mVideoRecorder != null) {
                                    mVideoRecorder.requestSyncFrame();
                                }
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CREATE_ROOM_OK: {
                    // Room entry is signalled at once on the callback thread; the room id is read
                    // later, inside the task, from the native status.
                    MediaProcessor.onEnterRoom();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                int iRoomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mEZMessageCallBack.onRoomCreated(iRoomId);
                                LogUtil.i(TAG, "onMsg----创建房间成功, 获取到的RoomId是" + iRoomId);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM: {
                    MediaProcessor.onEnterRoom();
                    final JNAApi.BavJoinInfo info = new JNAApi.BavJoinInfo(pData);
                    info.read();
                    LogUtil.i(TAG, "onMsg----有客户端加入房间" + info.toString());

                    // Set on the callback thread and only for stream type 0; each join overwrites
                    // it, so it holds the last joined client.
                    if (mStreamType == 0) {
                        mPeerClientId = clientId;
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onJoinRoom(info);
                            }
                            // Attaches the surface stored by setDisplay to the client that just
                            // joined.
                            if (mStreamType == 0) {
                                if (mSurface != null) {
                                    NativeAPI.setDisplay(mNative, mSurface, clientId,-1);
                                }
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM:
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                int iRoomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                // The quitting client's id comes from the callback argument;
                                // mPeerClientId is left unchanged.
                                mEZMessageCallBack.onQuitRoom(iRoomId, clientId);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_TRANSFER:
                    // Unlike most events, this one calls the app synchronously on the native
                    // thread, reading pData as a string.
                    if (mEZMessageCallBack != null) {
                        String msg = pData.getString(0);
                        LogUtil.i(TAG, "onMsg----收到透传消息：" + msg);
                        mEZMessageCallBack.onRcvLucidMsg(msg);
                    }
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_INFO: {

                    final JNAApi.BavJoinInfo info2 = new JNAApi.BavJoinInfo(pData);
                    info2.read();
                    LogUtil.i(TAG, "onMsg----有客户信息发生改变" + info2.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onClientUpdated(info2);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_STAT: {
                    final BavClientVolume volume = new BavClientVolume(pData);
                    // Client id and volume are copied before posting so the task does not depend
                    // on pData.
                    volume.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onClientStat(volume.m_uClientId, volume.m_sVolume);
                            }
                        }
                    });
                    return 0;
                }

                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DISPLAY: {
                    LogUtil.i(TAG, "onMsg----首帧显示");
                    final BavClientVideoTalkVideoSize size = new BavClientVideoTalkVideoSize(pData);
                    // Width and height are copied now and reported with the client id once the
                    // task runs.
                    size.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                int width = size.width;
                                int height = size.height;
                                mEZMessageCallBack.onFirstFrameDisplayed(width, height, clientId);
                                LogUtil.i(TAG, "首帧显示:width = " + width + ",height = " + height);
                            }
                            // Unmutes the peer after the first frame; this does nothing unless
                            // mStreamType is 0 and a peer is known.
                            mute(false);
                        }
                    });
                    return 0;
                }

                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAMDELAY:
                    if (mEZMessageCallBack != null) {
                        // For this event nDataLen carries the delay value itself, logged as
                        // milliseconds, not a data length.
                        mEZMessageCallBack.onBadNet(nDataLen);
                        LogUtil.w(TAG, "onMsg----onBadNet " + nDataLen + "ms");
                    }
                    return 0;

                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAM_DELAY_STATISTICS:
                    if (mEZMessageCallBack != null && pData != null) {
                        String durationRate = pData.getString(0);
                        if (durationRate != null) {
                            // The native text is parsed as a double; text that is not a number
                            // would throw NumberFormatException here.
                            double duration = Double.parseDouble(durationRate);
                            mEZMessageCallBack.onBadNetStatistics(duration);
                            LogUtil.w(TAG, "onMsg----onBadNetStatistics " + duration);
                        }
                    }
                    return 0;

            }
        } else if (iMsgType == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
            switch (iMsgCode) {
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_REFUSE_JOIN_ROOM: {
                    LogUtil.i(TAG, "onMsg----拒绝加入房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onOtherRefused();
                            }
                        }
                    });
                    return 0;
                }
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_OTHER_DISCONNECT: {
                    LogUtil.i(TAG, "onMsg----对端断开连接");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onOtherHangedUp();
                            }
                            // Runs on the handler thread: the app is told first, then the whole
                            // session is torn down with reason 21.
                            stop();
                        }
                    });
                    return 0;
                }

                case EZErrorCodeConstants.BAV_CLIENT_EVENT_ROOM_INVALID: {
                    LogUtil.i(TAG, "onMsg----房间号无效");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The session is stopped first; the code then reaches the app through
                            // sendEventCodeToApp, which posts once more.
                            stop();
                            sendEventCodeToApp(iMsgType, iMsgCode);
                        }
                    });
                    return 0;
                }

                case EZErrorCodeConstants.BAV_CLIENT_EVENT_NO_ONE_ANSWERED: {
                    LogUtil.i(TAG, "onMsg----无人接听");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onOtherNoneAnswered();
                            }
                        }
                    });
                    return 0;
                }

                default:
            }
        }
        // Reached by notify codes with no case above, by error codes with no case above and by
        // every other message type.
        if(!filteredBySDK(iMsgType, iMsgCode)){
            //其他错误码或通知码
            LogUtil.i(TAG, "onMsg----msg type is: " + iMsgType + ", msg code is " + iMsgCode);
            sendEventCodeToApp(iMsgType, iMsgCode);
        }
        return 0;
    }

    /***
     *
     *return :
     *       true: SDK内部消化,不再传递给客户.
     *       false: 传递给客户.
     * */
    private boolean filteredBySDK(int iMsgType, int iMsgCode) {
        boolean isNeedFilter = false;
        if(iMsgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY){
            switch ((iMsgCode)) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_AUDIO_STAT: {
                    isNeedFilter = true;
                    break;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_VEDIO_STAT: {
                    isNeedFilter = true;
                    break;
                }
                default:
            }
        }else {
            switch (iMsgCode) {
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_HEADER_COME: {
                    LogUtil.i(TAG, "流头达到");
                    isNeedFilter = true;
                    break;
                }

                case 50001: {
                    isNeedFilter = true;
                    break;
                }

                case EZErrorCodeConstants.BAV_CLIENT_EVENT_VTMADDER_EMPTY: {
                    isNeedFilter = true;
                    break;
                }

                case 60032:{
                    isNeedFilter = true;
                    break;
                }

                default:
            }
        }
        return isNeedFilter;
    }

    // The first check avoids posting when no callback is set; the check inside the task covers a
    // callback cleared before the task runs. Events reach the app in posting order on the handler
    // thread.
    private void sendEventCodeToApp(int iMsgType, int iMsgCode) {
        if (mEZMessageCallBack == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEZMessageCallBack != null) {
                    mEZMessageCallBack.onResult(iMsgType, iMsgCode);
                }
            }
        });
    }

    /**
     * 主动开启音视频采集
     */
    public synchronized void startRecoding() {
        startRecodingNoLock();
    }

    // Video is started before audio, and each only if its configAV flag is set.
    private void startRecodingNoLock() {
        if (configVideo) {
            startVideoInner();
        }
        if (configAudio) {
            startAudioInner();
        }
    }

    // Stops local file recording, then the recorder and the view, and resets the shared
    // CameraHolder. The recorders and the native session remain, so startRecoding can bring
    // capture back.
    private void stopRecodingNoLock() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stopLocalVideoRecord();
            mVideoRecorder.stop();
        }
        if (mView != null) {
            mView.stop();
        }
        CameraHolder cameraHolder = CameraHolder.instance();
        if(cameraHolder != null) {
            cameraHolder.reset();
        }
    }

    /**
     * 主动停止音视频采集
     */
    public synchronized void stopRecoding() {
        stopRecodingNoLock();
    }

    /**
     * 切换摄像头
     */
    public synchronized void switchCamera() {
        // Both the renderer and the view are told, keeping their camera state in step.
        if (myRenderer != null) {
            myRenderer.switchCamera();
        }
        if(mView != null) {
            mView.switchCamera();
        }
    }

    /**
     * 切换扬声器
     */
    public void setSpeakerOn(boolean isOn) {
        if (mContext != null) {
            // Changes the system speakerphone routing, not just this session's.
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(isOn);
        }
    }

    /**
     * 判断扬声器是否打开
     */
    public boolean isSpeakerphoneOn() {
        // Reports true when there is no Context to ask.
        boolean ret = true;
        if(mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            ret = audioManager.isSpeakerphoneOn();
        }
        return ret;
    }

    /**
     * mute 远端
     *
     * @param mute true:静音，false:不静音(默认)
     */
    public void mute(boolean mute) {

        // Only for stream type 0 with a known peer; otherwise the call does nothing.
        if (mStreamType == 0 && mPeerClientId != -1) {
            mute(mute, mPeerClientId);
        }
    }

    /**
     * mute 远端
     *
     * @param mute true:静音，false:不静音(默认)
     */
    public void mute(boolean mute,int clientID) {
        // Passes mNative through without checking it, unlike setDisplay and refreshWindow.
        JNAApi.sJNAApi.ez_talk_mute(mNative, mute,clientID);
    }

    /**
     * mute 主端
     *
     * @param mute true:mute，false:not mute(default)
     */
    public void muteLocal(boolean mute) {
        // Mutes local capture and then reports the same state to the native session.
        if (mAudioRecorder != null) {
            mAudioRecorder.mute(mute);
        }
        NativeAPI.syncMuteStat(mNative, mute);
    }

    /**
     * 是否开始音视频采集流程
     *
     * @return 是否开始音视频采集
     */
    public boolean isStarted() {
        // True if either recorder reports started; after stopNoLock both are null, so this is
        // false.
        return (mVideoRecorder != null && mVideoRecorder.isStarted())
                || (mAudioRecorder != null && mAudioRecorder.isStarted());
    }

    /**
     * 将音视频demo内部组件资源释放
     */
    public synchronized void release() {
        // Capture is stopped before the session is stopped with reason 21. The error listener is
        // detached, the view and renderer are cleared and the looper is quit. The global log
        // callback is then removed.
        stopRecodingNoLock();
        stopNoLock(21);
        EZMediaRecorder.setOnErrorListener(null);
        if(mView != null) {
            mView.release();
        }
        if (myRenderer != null) {
            myRenderer.setPreviewSurface(null,0,null);
            myRenderer.setRecorder(null);
        }
        mTaskManager.quit();
        LogUtil.setLogCallback(null);
    }

    /**
     * 设置码率，帧率，分辨率，关键祯等采集参数
     *
     * @param configuration VideoConfiguration
     */
    public void setVideoConfiguration(VideoConfiguration configuration) {
        // Only takes effect with the view constructor, since that is the only one that creates a
        // video recorder.
        if (mVideoRecorder != null) {
            mVideoRecorder.setVideoConfiguration(configuration);
        }
    }

    /**
     * 设置摄像头预览参数
     *
     * @param configuration CameraConfiguration
     */
    public void setCameraConfiguration(CameraConfiguration configuration) {
        // Goes to the shared CameraHolder singleton, so it applies to every instance.
        CameraHolder.instance().setConfiguration(configuration);
    }

    /**
     * 设置录屏码率，帧率，分辨率，关键祯等采集参数
     *
     * @param configuration VideoConfiguration
     */
    public void setScreenRecordConfiguration(VideoConfiguration configuration) {
        // Only stored; onActivityResult applies it, so it must be set before the projection result
        // arrives.
        shareScreenConfig = configuration;
    }

    /**
     * 设置水印功能
     *
     * @param watermark 水印信息
     */
    public void setWatermark(Watermark watermark) {
        myRenderer.setWatermark(watermark);
    }

    /**
     * 设置打印日志信息
     *
     * @param logPrintEnable 是否打印日志信息
     */
    public void setLogPrintEnable(boolean logPrintEnable) {
        LogUtil.setLogPrintEnable(logPrintEnable);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(logPrintEnable);
        JNAApi.sJNAApi.initPlayerSDKLog(2);
    }

    /**
     * 本地视频截图
     *
     * @param picName 图片保存路径
     * @return 是否截图成功
     */
    public synchronized boolean localScreenshot(String picName) {
        // False when mView is null, which is always the case with the Context-only constructor.
        if (!(mView instanceof CameraLivingView)){
            return false;
        }

        File picFile = new File(picName);
        File folderFile = picFile.getParentFile();
        // Missing parent folders are created first; if creation fails, nothing is captured.
        if (!folderFile.exists()){
            boolean isSuccess = folderFile.mkdirs();
            if (!isSuccess){
                return false;
            }
        }
        Bitmap bitmap = ((CameraLivingView)mView).capturePicture();

        // 100 is the highest JPEG quality Bitmap.compress accepts.
        int picQuality = 100;
        // try-with-resources closes the stream on every path; any open or write failure returns
        // false.
        try (FileOutputStream picFOS = new FileOutputStream(picFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, picQuality, picFOS);
            picFOS.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 开始本地视频录制
     *
     * @param strLocalFilePath 保存路径
     * @return 是否开始视频录制
     */
    public synchronized boolean startLocalVideoRecord(String strLocalFilePath) {
        // Without a video recorder (Context-only constructor) recording cannot start.
        if (mVideoRecorder == null) {
            return false;
        }
        File file = new File(strLocalFilePath);
        File path = file.getParentFile();
        if (!path.exists()){
            boolean bCreateResult = path.mkdirs();
            if (!bCreateResult){
                return false;
            }
        }
        // The result comes from the recorder; the folder may already have been created even when
        // it returns false.
        return mVideoRecorder.startLocalVideoRecord(strLocalFilePath);
    }

    /**
     * 开始录屏
     *
     * @param strLocalFilePath 保存路径
     */
    public synchronized void startScreenRecord(String strLocalFilePath) {
        File file = new File(strLocalFilePath);
        File path = file.getParentFile();
        if (!path.exists()){
            boolean bCreateResult = path.mkdirs();
            if (!bCreateResult){
                return;
            }
        }
        // Recording only happens on Lollipop or later while a share recorder exists; otherwise the
        // method silently does nothing after creating the folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mEzScreenRecorder != null) {
            mEzScreenRecorder.startLocalVideoRecord(strLocalFilePath);
        }
    }

    /**
     * 停止录屏
     */
    public synchronized void stopScreenRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mEzScreenRecorder != null) {
            mEzScreenRecorder.stopLocalVideoRecord();
        }
    }

    /**
     * 设置音频采集
     * @param data 采集数据
     * @param size 采集数据长度
     */
    public void inputAudioCaptureData(byte[] data, int size) {
        // Hands externally captured audio to the microphone recorder; it is dropped when no
        // recorder exists.
        if (mAudioRecorder != null) {
            mAudioRecorder.inputCaptureData(data,size);
        }
    }

    /**
     * 停止本地视频录制
     *
     * @return 是否停止本地视频录制成功
     */
    public synchronized boolean stopLocalVideoRecord() {
        if (mVideoRecorder == null) {
            return false;
        }
        mVideoRecorder.stopLocalVideoRecord();
        return true;
    }

    /**
     * 开始远程视频录制
     *
     * @param strRemoteFilePath 保存路径
     * @return 是否开始远程视频录制
     */
    public boolean startRemoteVideoRecord(String strRemoteFilePath) {
        // Uses the last joined peer; false when none is known.
        if (mPeerClientId != -1) {
            return startRemoteVideoRecord(strRemoteFilePath, mPeerClientId);
        }
        return false;
    }

    /**
     * 开始远程视频录制
     *
     * @param strRemoteFilePath 保存路径
     * @return 是否开始远程视频录制
     */
    public synchronized boolean startRemoteVideoRecord(String strRemoteFilePath, int clientId) {
        File file = new File(strRemoteFilePath);
        File path = file.getParentFile();
        if (!path.exists()){
            boolean bCreateResult = path.mkdirs();
            if (!bCreateResult){
                return false;
            }
        }

        // An active local recorder is taken as the sign of a running session; otherwise nothing is
        // recorded.
        if (isStarted()) {
            return JNAApi.sJNAApi.ez_talk_startRecordingRemote(mNative, strRemoteFilePath, clientId);
        }
        return false;
    }

    /***
     *停止远程录制
     */
    public boolean stopRemoteVideoRecord() {
        if (mPeerClientId != -1) {
            return stopRemoteVideoRecord(mPeerClientId);
        }
        return false;
    }

    /***
     *停止远程录制
     */
    public synchronized boolean stopRemoteVideoRecord(int clientId) {
        // Passes mNative through without checking it for 0.
        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative,clientId);
    }

    /**
     * @hide
     */
    public void setCameraOpenListener(CameraListener cameraOpenListener) {
    }

    /**
     * 接收通道状态变化通知
     *
     * @param messageCallback 状态变化回调
     */
    public void setOnTalkStatusChangeListener(EZMessageCallBack messageCallback) {
        // Set this before start so permission errors reported during start reach the app.
        mEZMessageCallBack = messageCallback;
    }

    /**
     * 设置 log 回调.
     *
     * @param logCallBack 日志回调.
     */
    public void setLogCallBack(final EZLogCallback logCallBack) {
        mEZLogCallback = logCallBack;
        // Installs a global LogUtil callback; release clears it again with null.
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
     * 发送自定义消息
     *
     * @param data 消息
     * @return 发送消息是否成功
     */
    public int sendCustomMsg(byte[] data) {
        // -1 signals that no native session exists.
        if (mNative == 0) {
            return -1;
        }
        return NativeAPI.sendCustomMsg(mNative, data, data.length);
    }

    /**
     * 发送自定义消息
     *
     * @param data 消息
     * @return 发送消息是否成功
     */
    public int sendCustomMsg(String data) {
        // Encodes with the platform default charset, which is UTF-8 on Android.
        byte[] bytes = data.getBytes();
        return sendCustomMsg(bytes);
    }

    /**
     * 发送透传数据
     *
     * @param data  消息内容
     * @return 发送是否成功
     */
    public int sendTransferData(String data) {
        if (mNative == 0) {
            return -1;
        }
        byte[] bytes = data.getBytes();
        return NativeAPI.sendTransferData(mNative, bytes, bytes.length);
    }

    /**
     * 发送透传数据
     *
     * @param data    消息内容(二进制)
     * @param length  消息长度
     * @return 发送是否成功
     */
    public int sendTransferData(byte[] data, int length) {
        if (mNative == 0) {
            return -1;
        }
        // The length is clamped to the array size, for example length 100 with a 40-byte array
        // sends 40 bytes.
        return NativeAPI.sendTransferData(mNative, data, Math.min(length, data.length));
    }

    /**
     * 判断是否是一个关键帧
     */
    boolean isKeyFrame(byte[] buf, int offset, MediaCodec.BufferInfo info) {
        // A key frame is either flagged by the codec or starts with an H.264 start code (four or
        // three bytes) followed by a NAL header whose low five bits are 5, an IDR slice. The
        // buffer needs at least five bytes from offset.
        if ((info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
            return true;
        }
        if (buf[offset]==0 && buf[offset+1]==0 && buf[offset+2]==0 && buf[offset+3]==1 && (buf[offset+4] & 0x1f) == 5) {
            return true;
        }
        if (buf[offset]==0 && buf[offset+1]==0 && buf[offset+2]==1 && (buf[offset+3] & 0x1f) == 5) {
            return true;
        }
        return false;
    }

    public void setHardDecodForPlayer(boolean isHard) {
        // Converts the flag to the native 1 or 0 and applies it without a session handle.
        JNAApi.sJNAApi.ez_talk_setHardDecode(isHard ? 1 : 0);
    }

    /**
     * 获取sdk版本信息
     *
     * @return version information
     */
    public static String getSdkVersionInfo() {
        return "videoTalk: ver_7.5.6.20250516-160916";
    }
}
