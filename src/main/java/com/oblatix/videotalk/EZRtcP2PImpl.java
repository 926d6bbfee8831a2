/*
 * Runs one peer-to-peer talk session through a native handle that the constructor creates and
 * release destroys. start fills a fixed-layout native parameter struct and starts the native
 * session. Native events then arrive in onMsg, and the start-input-data event schedules startAV on
 * the task manager's handler thread, which builds the camera and microphone recorders that push
 * data to the native handle. Most app callbacks are posted to that same handler, so they run off
 * the native callback thread. stop ends capture before the native session, and getPunchInfo and
 * setPeerConnection carry the connection data the app exchanges between peers.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.custom.SoftAudioController;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.PCMCallback;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.File;

public class EZRtcP2PImpl implements JNAApi.MsgCallback {
    private final static String TAG = "EZRtcP2PImpl";

    private MyRenderer myRenderer;
    private VideoConfiguration videoConfiguration;
    private AudioConfiguration audioConfiguration;
    /**
     * Zero means there is no native session; release sets it back to zero, and guarded methods
     * then return -1 or do nothing.
     */
    private long mNativeHandle;
    private Surface mLocalSurface;
    private Surface mRemoteSurface;
    private Context mContext;
    /**
     * Set from the latest join-room event and used by setRemoteWindow; it is 0 until a peer joins.
     */
    private int mPeerClientId;
    /**
     * Bound to the TaskManager looper; startAV and most app callbacks run on this thread.
     */
    private Handler mHandler;
    private TaskManager mTaskManager;

    private EZMicPhoneRecorder mAudioRecorder;
    private EZCameraRecorder mVideoRecorder;

    /**
     * Both default to enabled; configAV changes them, and they are read each time startAV runs.
     */
    private boolean videoEnable = true;
    private boolean audioEnable = true;

    private EZEZRtcP2PCallback mCallBack;
    /**
     * Taken from the start parameters and handed to SoftAudioController when the microphone
     * recorder is first built.
     */
    private String debugPath;
    private EZLogCallback mEZLogCallback;

    /**
     * Forwards native log lines as NPQClient logs, reading the text as a C string from offset 0;
     * lines are dropped while no app log callback is set.
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer pData, int nDataLen, long pUser) {
            String str = pData.getString(0);
            if (str != null && mEZLogCallback != null) {
                mEZLogCallback.onRcvLog(EZLogCallback.LOG_TYPE_NPQClient, str);
            }
        }
    };

    static {
        // Runs once at class load, before any constructor reaches the native library.
        EZVideoTalk.getSdkVersionInfo();
    }

    EZRtcP2PImpl(Context context) {
        // The application context is kept, so the session does not hold on to a caller's Activity.
        mContext = context.getApplicationContext();
        mTaskManager = new TaskManager();
        mHandler = new Handler(mTaskManager.getLooper());
        // This object is the native message callback, so native events arrive in onMsg. If
        // creation returns 0, the guarded methods become no-ops.
        mNativeHandle = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
        myRenderer = MyRenderer.create(mContext);
    }

    void setLocalWindow(Surface surface, final Activity activity) {
        mLocalSurface = surface;
        myRenderer.setPreviewSurface(surface, 0, activity);
    }

    /**
     * Binds the surface to whatever mPeerClientId holds now; before any peer has joined, that is
     * client id 0.
     */
    synchronized void setRemoteWindow(Surface surface) {
        mRemoteSurface = surface;
        if (mNativeHandle != 0) {
            NativeAPI.setDisplay(mNativeHandle, surface, mPeerClientId, 0);
        }
    }

    /*------------------------------------------ 直播 ------------------------------------------*/
    void setLocalIP(String ip) {
        if (mNativeHandle != 0) {
            JNAApi.sJNAApi.ez_p2p_set_local_ip(mNativeHandle, ip);
        }
    }

    /**
     * 开始直播
     */
    int start(P2PTalkParam param) {
        LogUtil.i(TAG, "p2pTalk Start");
        // Without a native handle nothing is prepared and -1 is returned.
        if (mNativeHandle == 0) {
            return -1;
        }
        debugPath = param.debugFilePath;
        StructureRtcP2PParam.ByReference sp = new StructureRtcP2PParam.ByReference();
        sp.m_iCltType = 3;
        sp.m_iRoomId = param.roomId;
        sp.m_uClientId = param.clientId;
        // Strings are copied byte-wise into fixed native arrays. The secret key copy takes at most
        // 40 bytes.
        System.arraycopy(param.password.getBytes(), 0, sp.m_szPassword, 0, param.password.getBytes().length);
        System.arraycopy(param.secretKey.getBytes(), 0, sp.m_szSecretKey, 0,
                Math.min(param.secretKey.getBytes().length, JNAApi.STREAM_SECRETKEY_LEN));
        // The password, customer id, extensions and debug path are copied at full length, so each
        // must fit its native array or arraycopy throws. A null field throws before the native
        // call, and debugFilePath must be non-null even though the mkdirs step below tolerates
        // empty.
        System.arraycopy(param.customerId.getBytes(), 0, sp.m_szCustomId, 0, param.customerId.getBytes().length);
        System.arraycopy(param.extensions.getBytes(), 0, sp.m_szExtensionParas, 0, param.extensions.getBytes().length);
        if (!TextUtils.isEmpty(param.debugFilePath)) {
            File debugPath = new File(param.debugFilePath);
            // The mkdirs result is ignored; directory creation failure does not stop the start.
            debugPath.mkdirs();
        }
        System.arraycopy(param.debugFilePath.getBytes(), 0, sp.m_szFilePath,
                0, param.debugFilePath.getBytes().length);
        // Pushes the Java field values into the structure's native memory before it is passed by
        // reference.
        sp.write();
        // The audio manager is initialised and switched to the talk mode before the native start;
        // stop undoes this with uninit.
        EZAudioManager.getInstance().init(mContext);
        EZAudioManager.getInstance().setAudioMode(true);
        LogUtil.i(TAG, "p2pStart" + sp.toJson());
        return JNAApi.sJNAApi.ez_p2p_start(mNativeHandle, sp);
    }

    /**
     * 结束直播
     *
     * @param reason
     */
    void stop(int reason) {
        // Capture is stopped before the native session, so the recorders stop pushing data to it
        // first. uninit runs even when no handle exists.
        stopAV();
        if (mNativeHandle != 0) {
            JNAApi.sJNAApi.ez_p2p_stop(mNativeHandle, reason);
        }
        EZAudioManager.getInstance().uninit();
    }

    /**
     * Called on the handler thread after the native start-input-data event. Each recorder is built
     * on first use and then reused, so video and audio configurations set after that first build
     * do not reach it.
     */
    void startAV() {
        if (videoEnable) {
            if (mVideoRecorder == null) {
                mVideoRecorder = new EZCameraRecorder(myRenderer);
                mVideoRecorder.setHandler(mNativeHandle, mHandler, 1);
                // With no configuration set, a default one is used, with codecOnPreview forced off
                // just as setVideoConfiguration does.
                if (videoConfiguration == null) {
                    videoConfiguration = VideoConfiguration.createDefault();
                    videoConfiguration.codecOnPreview = false;
                }
                mVideoRecorder.setVideoConfiguration(videoConfiguration);
            }
            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.start();
        }
        if (audioEnable) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new SoftAudioController(mContext,debugPath,2));
                if (audioConfiguration != null) {
                    mAudioRecorder.setAudioConfig(audioConfiguration);
                }
                mAudioRecorder.setHandler(mNativeHandle, mHandler, 2, false);
            }
            mAudioRecorder.setCanPushData(true);
            mAudioRecorder.start();
            // With no audio configuration, or with inner capture plus AEC, the native side is
            // given the recorder's audio session id. Otherwise the recorder starts playback and
            // native PCM is routed through pcmCallback into the recorder's SoftAudioController.
            if (audioConfiguration == null || (audioConfiguration.captureInner && audioConfiguration.aec)) {
                JNAApi.sJNAApi.ez_talk_setSoundMode(mNativeHandle, 0, mAudioRecorder.getSessionId());
            } else {
                mAudioRecorder.startPlay();
                JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNativeHandle, pcmCallback);
            }
        }
    }

    void stopAV() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }
        // Playback is stopped before recording, the recorder is released, and then the native PCM
        // callback is cleared.
        if (mAudioRecorder != null) {
            mAudioRecorder.stopPlay();
            mAudioRecorder.stop();
            mAudioRecorder.release();
            JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNativeHandle, null);
        }
    }

    /**
     * 获取穿透信息
     *
     * @return
     */
    P2PPunchInfoResp getPunchInfo(EZRtcP2P.EZ_P2P_ROLE role) {
        P2PPunchInfoResp resp = new P2PPunchInfoResp();
        // The 128-byte buffer and the length work as a pair: len goes in as the capacity and comes
        // back as the number of bytes written.
        ByteArrayByReference data = new ByteArrayByReference(128);
        IntByReference len = new IntByReference(128);
        resp.ret = JNAApi.sJNAApi.ez_p2p_getPunchInfo(mNativeHandle, role.ordinal(), data, len);
        resp.len = len.getValue();
        // Data is copied out only on success with a positive length; otherwise resp.data is not
        // assigned and the caller must check ret and len.
        if (resp.ret == 0 && resp.len > 0) {
            resp.data = data.getPointer().getByteArray(0, resp.len);
        }
        return resp;
    }

    private PCMCallback pcmCallback = new PCMCallback() {
        @Override
        public void onAudioData(Pointer pointer, int nDataLen) {
            // Each native PCM buffer is copied into a new Java array, then passed on; it is
            // dropped while no microphone recorder exists.
            byte[] data = new byte[nDataLen];
            pointer.read(0, data, 0, nDataLen);
            if (mAudioRecorder != null) {
                mAudioRecorder.inputAudioData(data, nDataLen);
            }
        }
    };

    /**
     * 设置对端连接信息
     *
     * @return
     */
    int setPeerConnection(byte[] peerData) {
        if (mNativeHandle != 0) {
            // The bytes are copied into JNA memory of the same size; an empty array makes the
            // Memory constructor throw, since JNA rejects a size of zero.
            Pointer pointer = new Memory(peerData.length);
            pointer.write(0, peerData, 0, peerData.length);
            // The peer data is logged by decoding it with the platform's default charset.
            LogUtil.i(TAG, "setPeerConnection " + new String(peerData));
            return JNAApi.sJNAApi.ez_p2p_setPeerConnectInfo(mNativeHandle, pointer, peerData.length);
        } else {
            return -1;
        }

    }

    void setCameraConfiguration(CameraConfiguration configuration) {
        // Applied to the shared CameraHolder instance, not stored in this object.
        CameraHolder.instance().setConfiguration(configuration);
    }

    void switchCamera() {
        if (myRenderer != null) {
            myRenderer.switchCamera();
        }
    }

    void setVideoConfiguration(VideoConfiguration configuration) {
        this.videoConfiguration = configuration;
        // A null configuration throws here; codecOnPreview is always forced off for this session.
        videoConfiguration.codecOnPreview = false;
    }

    void setAudioConfiguration(AudioConfiguration configuration) {
        // Also decides the sound-mode branch in startAV each time that method runs.
        this.audioConfiguration = configuration;
    }

    void configAV(boolean openAudio, boolean openVideo) {
        this.audioEnable = openAudio;
        this.videoEnable = openVideo;
    }

    void setLogCallback(EZLogCallback callback) {
        this.mEZLogCallback = callback;
        // Installs a process-wide LogUtil callback that tags SDK logs; release removes it by
        // setting null.
        LogUtil.setLogCallback(new LogUtil.LogCallback() {
            @Override
            public void onRcvLog(String log) {
                if (mEZLogCallback != null) {
                    mEZLogCallback.onRcvLog(EZLogCallback.LOG_TYPE_SDK, log);
                }
            }
        });
    }

    void setMsgCallBack(EZEZRtcP2PCallback callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 开始本地MP4录制
     */
    void startLocalVideoRecord(String recordPath) {
        // Ignored until the first start-input-data event has built the video recorder.
        if (mVideoRecorder != null) {
            mVideoRecorder.startLocalVideoRecord(recordPath);
        }
    }

    /**
     * 结束本地MP4录制
     */
    void stopLocalVideoRecord() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stopLocalVideoRecord();
        }
    }

    /**
     * 退出，释放NativeHandle
     */
    void release() {
        if (mNativeHandle != 0) {
            // After destroy the handle is zeroed, so setLocalIP, start, setPeerConnection and
            // setRemoteWindow become no-ops. stop then skips its native call.
            JNAApi.sJNAApi.ez_talk_destroy(mNativeHandle);
            mNativeHandle = 0;
        }
        mTaskManager.quit();
        MyRenderer.destroy();
        LogUtil.setLogCallback(null);
    }

    @Override
    public int onMsg(final int eventType, final int eventCode, Pointer pData, int nDataLen, long pUser, final int clientId) {
        if (eventType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            switch (eventCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_START_INPUT_DATA: {//开始推流
                    LogUtil.i(TAG, "开始推流");
                    // Capture is started on the handler thread, not on the native callback thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startAV();
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CMD: {
                    BavClientSBavCmd clientSBavCmd = new BavClientSBavCmd(pData);
                    // The command is read but not forwarded, and returning here keeps it away from
                    // the generic forwarding below.
                    clientSBavCmd.read();
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM: {//有客户端加入房间
                    final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pData);
                    // read() copies the native data into the structure's fields now, so the posted
                    // runnable uses those copies rather than pData.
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
                    mPeerClientId = joinInfo.m_uClientId;
                    return 0;
                }
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM: {//有客户端退出房间
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                // The room id is fetched from the native status when the runnable
                                // runs, not when the event arrives.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNativeHandle).iRoomId;
                                mCallBack.onQuitRoom(roomId, clientId);
                            }
                        }
                    });
                    return 0;
                }
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DISPLAY: {//首帧显示
                    LogUtil.i(TAG, "onMsg----首帧显示");
                    final BavClientVideoTalkVideoSize videoInfo = new BavClientVideoTalkVideoSize(pData);
                    videoInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = videoInfo.width;
                            int height = videoInfo.height;
                            if (mCallBack != null) {
                                mCallBack.onFirstFrameDisplayed(width, height, clientId);
                            }
                            LogUtil.i(TAG, "首帧显示:width = " + width + ",height = " + height);
                        }
                    });

                    return 0;
                }
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAMDELAY: {//网络状态差
                    // Unlike the other cases, this callback runs directly on the native thread,
                    // with nDataLen carrying the delay in milliseconds.
                    if (mCallBack != null) {
                        mCallBack.onBadNet(nDataLen, clientId);
                        LogUtil.w(TAG, "onMsg----onBadNet " + nDataLen + "ms");
                    }
                    return 0;
                }
                default:
                    break;
            }
        } else if (eventType == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
            switch (eventCode) {
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_ROOM_INVALID://房间号无效
                    LogUtil.i(TAG, "onMsg----房间号无效");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // sendEventCodeToApp posts again itself, so the app's onError runs on
                            // a later handler turn.
                            sendEventCodeToApp(eventType, eventCode);
                        }
                    });
                    return 0;
                default:
                    break;
            }
        }
        // Events not handled above and not swallowed are forwarded by their type.
        if (!filteredBySDK(eventType, eventCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + eventType + ", msg code is " + eventCode);
            sendEventCodeToApp(eventType, eventCode);
        }
        return 0;
    }

    private void sendEventCodeToApp(final int eventType, final int eventCode) {
        // The callback is checked again inside the runnable, because setMsgCallBack may replace or
        // clear it before the runnable runs. Types other than notify and error are dropped.
        if (mCallBack == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mCallBack) {
                    switch (eventType) {
                        case EZMessageType.BAV_CLIENT_EVENT_NOTIFY:
                            mCallBack.onNotify(eventCode);
                            break;
                        case EZMessageType.BAV_CLIENT_EVENT_ERROR:
                            mCallBack.onError(eventCode);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns true for events the SDK swallows. For notify events, only the audio and video stat
     * codes are swallowed. For every other type, the header-come code, 50001, the empty-vtmadder
     * code and 60032 are swallowed.
     */
    private boolean filteredBySDK(int eventType, int eventCode) {
        boolean isExist = true;
        if (eventType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            switch (eventCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_AUDIO_STAT:
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_VEDIO_STAT:
                    break;
                default:
                    isExist = false;
                    break;
            }
        } else {
            switch (eventCode) {
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_HEADER_COME:
                    LogUtil.i(TAG, "流头达到");
                    break;
                case 50001:
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_VTMADDER_EMPTY:
                case 60032:
                    break;
                default:
                    isExist = false;
                    break;
            }
        }
        return isExist;
    }
}
