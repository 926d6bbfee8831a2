/*
 * Bridges the engine interface onto one EZRtc instance. init builds the EZRtc, installs an
 * EZRtcCallback that forwards engine events to rtcListener and turns stream statistics into
 * records for dcLogManager, and registers a network receiver whose reports become setNetworkChange
 * codes. The view setters take the first TextureView child of each VideoCanvasView, or put a new
 * one in its place, and pass its Surface to EZRtc when it becomes available, changes size or is
 * destroyed. Shared fields hold per-user render and stream types, the bound texture views, and one
 * "changed" display slot held by either a remote user or the local user. Custom audio routing,
 * when enabled before init, is set up after each room entry and released after each exit.
 */
package com.ez.ezrtc.impl;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.basertc.OnApplyResultListener;
import com.ez.basertc.RTCCallBack;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCPreviewTextureCallBack;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.api.IEzrtcEngineInterface;
import com.ez.basertc.mode.EZRtcAdapterStrategy;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.mode.EZRtcSubscribePermission;
import com.ez.basertc.statistics.ReceiveAudioStatCollection;
import com.ez.basertc.statistics.ReceiveVideoStatCollection;
import com.ez.basertc.statistics.SendAudioStatCollection;
import com.ez.basertc.statistics.VideoStatCollection;
import com.ez.basertc.utils.AVFilesUtils;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;
import com.ez.basertc.view.VideoCanvasView;
import com.ez.dclog.EZDcLogEventPresenter;
import com.ez.dclog.params.event.ERTCEventJoinRoom;
import com.ez.dclog.params.event.ERTCEventStartQualityCheck;
import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCLocalVideoStats;
import com.ez.dclog.statistics.ERTCRemoteAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;
import com.ez.dclog.statistics.RTCRecvDetailStat;
import com.ez.dclog.statistics.RTCSendDetailStat;
import com.ez.dclog.utils.SystemUtils;
import com.ez.ezrtc.callback.EZRtcCallback;
import com.ez.ezrtc.callback.EZRtcLogCallback;
import com.ez.ezrtc.model.EZRtcParam;
import com.ez.ezrtc.utils.ERTCStreamTypeUtils;
import com.ez.ezrtc.utils.EZRtcErrorUtils;
import com.ez.ezrtc.utils.EZRtcNetworkQualityUtils;
import com.ez.ezrtc.utils.NetworkReceiver;
import com.ez.ezrtc.utils.audiorouter.EZAudioRouterUtil;
import com.ez.network.BaseException;
import com.ez.network.BaseRTC;
import com.oblatix.videotalk.EZGlobalSDK;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description:EZRtc 实现类
 */

public class EZRtcImpl extends IEzrtcEngineInterface implements EZRtcLogCallback {
    private static final String TAG = "EZRTC";

    /**
     * Created in init. Every engine call in this class goes through it, and only destroy checks it
     * for null, so init must run before any other method.
     */
    private EZRtc mEZRtc;

    /**
     * Registered at the end of init's engine setup and unregistered in destroy; it feeds
     * onNetworkType below.
     */
    private NetworkReceiver networkReceiver;

    /**
     * Remote user whose video occupies the single changed slot (bound through
     * setRemoteWindowChange), or null when no remote user holds it. It is cleared when that user
     * quits, when a subscribe-permission event lists that user with video stream 1, and when
     * another remote user or the local preview takes the slot.
     */
    private String currentChangedRemoteUserId;
    /**
     * Set to mEZRtc.localUserId while the local preview occupies the changed slot.
     * setRemoteViewChanged and setLocalViewChanged each leave at most one of the two slot markers
     * non-null.
     */
    private String currentChangedLocalUserId;

    /**
     * Passed unchanged as the ifi of the camera encoder, the small-stream encoder and the
     * screen-share encoder.
     */
    private final int DEFAULT_IFI = 2;

    /**
     * Render type per remote user, copied from the VideoCanvasView in setRemoteView and reapplied
     * by setRemoteWindow each time a surface is bound. A user with no entry gets render type 0.
     * exitRoom does not clear it.
     */
    private final HashMap<String, Integer> renderTypeMap = new HashMap<>();
    /**
     * Requested stream type per remote user, stored as the int code that getStreamType converts
     * (-1, 0 or 1). setRemoteWindow uses it when binding a surface and falls back to SUB when the
     * user has no entry.
     */
    private final HashMap<String, Integer> streamTypeMap = new HashMap<>();
    /**
     * TextureView bound for each remote user in setRemoteView. It lets refreshCanvasViewStatus
     * reach the parent canvas and lets a later null setRemoteView detach the old listener.
     * exitRoom clears it.
     */
    private final HashMap<String, TextureView> textureViewMap = new HashMap<>();
    /**
     * TextureView per user for the changed slot, filled by setRemoteViewChanged and read by
     * setRemoteWindowChange to update that canvas's flags.
     */
    private final HashMap<String, TextureView> changedTextureViewMap = new HashMap<>();

    /**
     * Turns on pinch-zoom, drag and zoom reset for the share view. The touch listener is installed
     * only if this is true when setScreenShareWindow runs. The surface listeners read it again at
     * each event.
     */
    private boolean isShareViewScaleEnable = false;

    /**
     * TextureView inside the current share canvas. The touch listener reads its width and height
     * for every zoom and pan.
     */
    private TextureView shareTextureView = null;

    /**
     * TextureView of the current local preview canvas. resetLocalVideoViewIfInNeed uses its parent
     * to rebuild the preview, and setLocalWindow updates that parent's flags.
     */
    private TextureView localTextureView = null;

    /**
     * TextureView used when the local preview is placed in the changed slot (region 1).
     */
    private TextureView localTextureViewChanged = null;

    /**
     * Stays -1 until the first network report, and returns to -1 after a report of type -1.
     * Otherwise it holds the last reported type, so a change to a different type can be told apart
     * from a report of the same kind.
     */
    private int currentNetworkType = -1;

    /**
     * Created only when useCustomAudioRouter is true during init. While it is null, every
     * audio-router method here does nothing, and the queries return false or null.
     */
    private EZAudioRouterUtil audioRouterUtil = null;

    /**
     * Built lazily by getMainHandler. Being volatile, a thread that reads it as non-null sees a
     * fully constructed Handler.
     */
    private volatile Handler mainHandler = null;
    /**
     * Read only inside init, so useCustomAudioRoute(true) has to be called before init for the
     * custom router to exist.
     */
    private boolean useCustomAudioRouter = false;

    /**
     * The order is fixed: super.init runs first, then the EZRtc gets its log callback, audio codec
     * and message callback before the network receiver can report anything, and the audio router
     * is built last, only when custom routing was already requested.
     */
    @Override
    public void init(RTCConstant.RTCEngineConfig config, String appId) {
        super.init(config, appId);
        mEZRtc = new EZRtc(config.context);
        mEZRtc.setLogCallback(this);
        mEZRtc.setAudioCodeType(config.audioCodeType);
        // Each bridge below checks rtcListener or dcLogManager for null, because either may be
        // unset at any time; exitRoom, for example, sets rtcListener to null before the engine
        // leaves.
        mEZRtc.setMsgCallback(new EZRtcCallback() {

            @Override
            public void onJoinSucceed() {
                LogUtil.d(TAG, "onEnterRoom result ");

                if (dcLogManager != null) {
                    dcLogManager.startMainStat();
                    dcLogManager.startQualityStats();
                }
                if (null != rtcListener) {
                    rtcListener.onEnterRoomSuccess();
                }

                // The same room id fills both the room name and the room id. The user type "26"
                // and platform "3" are constants, matching the values in the failure report built
                // by enterRoom.
                EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(),
                        "join_room",
                        (System.currentTimeMillis() - mEZRtc.enterRoomStartTime),
                        "0", ERTCEventJoinRoom.getInstance()
                                .setRoomName(mEZRtc.roomId)
                                .setRoomID(mEZRtc.roomId)
                                .setUserType("26")
                                .setMachineModel(SystemUtils.getDevModel())
                                .setPlatform("3")
                                .setOsName(SystemUtils.getOSName())
                                .setOsVersion(SystemUtils.getOSversion())
                                .setClientVersion(BaseRTC.getInstance().getVersion())
                                .setSerialNumbers(BaseRTC.getInstance().getHardwareCode(mEZRtc.getContext())));
            }

            @Override
            public void onMoveOut(ConstVideoMeeting.MoveRoomReason reason) {
                LogUtil.i(TAG, "onExitRoom reason " + reason);
                if (dcLogManager != null) {
                    dcLogManager.stopMainStat();
                    dcLogManager.stopQualityStats();
                    //发布者离开房间时，上报日志
                    dcLogManager.stopUpLoad();
                }
                if (null != rtcListener) {
                    if (reason.getValue() == 1) {
                        rtcListener.onExitRoom(1);
                    } else if (reason.getValue() == 2) {
                        rtcListener.onExitRoom(2);
                    }
                }

            }

            @Override
            public void onUserJoinRoom(String userId) {
                LogUtil.i(TAG, "onUserJoinRoom " + userId);
                if (null != rtcListener) {
                    rtcListener.onRemoteUserEnterRoom(userId);
                }
            }

            @Override
            public void onUserQuitRoom(String userId) {
                LogUtil.i(TAG, "onRemoteUserLeaveRoom " + userId);
                if (TextUtils.equals(currentChangedRemoteUserId, userId)) {
                    currentChangedRemoteUserId = null;
                }
                if (null != rtcListener) {
                    rtcListener.onRemoteUserLeaveRoom(userId, 0);
                }
            }

            @Override
            public void onFirstFrameDisplayed(int width, int height, String userId) {
                LogUtil.i(TAG, "onFirstFrameDisplayed " + userId);
                if (null != rtcListener) {
                    if (!TextUtils.isEmpty(userId)) {//远端用户
                        rtcListener.onFirstRemoteVideoFrame(userId, width, height);
                    } else {
                        rtcListener.onFirstLocalVideoFrame(width, height);
                    }
                }

            }

            @Override
            public void onShareFirstFrameDisplayed(int width, int height) {
                //远端屏幕分享,重置缩放比例
                mEZRtc.resetZoomScale(0, 0);
            }

            public void onUserVolume(String userId, int volume) {

            }

            // Passes the per-user volume list and the total volume straight to onVolumeEvaluation.
            public void onUserVolumeList(ArrayList<RTCConstant.AudioVolumeInfo> userVolumes, int totalVolume) {
                if (null != rtcListener) {
                    rtcListener.onVolumeEvaluation(userVolumes, totalVolume);
                }
            }

            @Override
            public void onClientVideoAvailable(String userId, int videoStream) {
                LogUtil.i(TAG, "onUserVideoAvailable " + userId + " state " + videoStream);
                int streamType;
                switch (videoStream) {
                    case 0:
                        streamType = -1;
                        break;
                    case 1:
                        streamType = 0;
                        break;
                    case 5:
                        streamType = 1;
                        break;
                    default:
                        streamType = 0;
                        break;
                }

                if (null != rtcListener) {
                    rtcListener.onUserVideoAvailable(userId, videoStream != 0, streamType);
                }

            }

            // audioStream is logged nowhere and not forwarded. The listener sees only the user and
            // the available flag.
            public void onClientAudioAvailable(String userId, boolean available, int audioStream) {
                LogUtil.i(TAG, "onUserAudioAvailable " + userId + " available " + available);
                if (null != rtcListener) {
                    rtcListener.onUserAudioAvailable(userId, available);
                }
            }

            @Override
            public void onShareStateChanged(String userId, boolean open) {
                if (null != rtcListener) {
                    rtcListener.onShareStateChanged(userId, open);
                }
            }

            @Override
            public void onClientNetQuality(String userId, ConstVideoMeeting.NetQuality upNetQuality, ConstVideoMeeting.NetQuality downNetQuality) {
                if (null != rtcListener) {
                    if (!userId.isEmpty()) {

                        rtcListener.onNetworkQuality(userId, EZRtcNetworkQualityUtils.getQuality(upNetQuality),
                                EZRtcNetworkQualityUtils.getQuality(downNetQuality));
                    }
                }
            }

            @Override
            public void onError(int error) {
                LogUtil.e(TAG, "onError " + error);
                int errorCode = EZRtcErrorUtils.getError(error);

                if (null != rtcListener) {
                    if (errorCode != 0) {
                        rtcListener.onError(errorCode);
                    }
                }
            }

            @Override
            public void onRecvCustomMsg(String userId, byte[] data, int size) {
                //接收用户消息回调
                if (null != rtcListener) {
                    rtcListener.onRecvCustomMsg(userId, data, size);
                }
            }

            @Override
            public void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height) {
                //上行视频流状态回调
                if (null != dcLogManager) {
                    RTCSendDetailStat rtcSendDetailStat = new RTCSendDetailStat();
                    rtcSendDetailStat.mediaType = 1;
                    // Both CPU fields are always reported as 0 from this callback and from the
                    // local audio one.
                    rtcSendDetailStat.appCpu = 0;
                    rtcSendDetailStat.systemCpu = 0;

                    VideoStatCollection videoStatCollection = new VideoStatCollection();
                    VideoStatCollection.VideoStat videoStat = new VideoStatCollection.VideoStat();
                    videoStat.width = width;
                    videoStat.height = height;
                    videoStat.bitRate = stats.sentBitrate;
                    videoStat.frameRate = stats.sentFrameRate;
                    videoStat.streamType = ERTCStreamTypeUtils.getStreamType(stats.streamType);
                    videoStatCollection.videoList.add(videoStat);
                    videoStatCollection.packetLossRate = stats.packetLossRate;
                    rtcSendDetailStat.rtcStats = GsonUtils.toJson(videoStatCollection);

                    // userId here is the field inherited from IEzrtcEngineInterface, not a
                    // callback argument. Across the four stat callbacks the first flag is true for
                    // local (sent) stats and the second is true for audio.
                    dcLogManager.onDetailStatistics(rtcSendDetailStat, true, false, userId);

                    dcLogManager.setMainStatAccuVideoByte(videoStat.bitRate);

                    ERTCLocalVideoStats ertcLocalVideoStats = new ERTCLocalVideoStats();
                    ertcLocalVideoStats.packetLossRate = stats.packetLossRate;
                    ERTCLocalVideoStats.VideoStat localVideoStat = new ERTCLocalVideoStats.VideoStat();
                    localVideoStat.sentBitrate = stats.sentBitrate;
                    localVideoStat.sentFrameRate = stats.sentFrameRate;
                    localVideoStat.streamType = ERTCStreamTypeUtils.getStreamType(stats.streamType);
                    localVideoStat.width = width;
                    localVideoStat.height = height;
                    localVideoStat.packetCount = stats.packetCount;
                    localVideoStat.compensateLossRate = stats.compensateLossRate;
                    ertcLocalVideoStats.videoList.add(localVideoStat);
                    // Only the newest snapshot of each stream kind is kept on dcLogManager. A
                    // streamType that matches none of BIG, MIN or SHARE is counted in the detail
                    // record but stored nowhere here.
                    if (localVideoStat.streamType == EZRtcParam.LogStreamType.BIG.value) {
                        dcLogManager.ertcLocalVideoStatsBig = ertcLocalVideoStats;
                    } else if (localVideoStat.streamType == EZRtcParam.LogStreamType.MIN.value) {
                        dcLogManager.ertcLocalVideoStatsSmall = ertcLocalVideoStats;
                    } else if (localVideoStat.streamType == EZRtcParam.LogStreamType.SHARE.value) {
                        dcLogManager.ertcLocalVideoStatsShare = ertcLocalVideoStats;
                    }
                }
            }

            @Override
            public void onLocalAudioStats(BavClientSBavLocalAudioStats stats) {
                //上行音频流状态回调
                if (null != dcLogManager) {
                    //没有码率不统计
                    if (stats.sentBitrate > 0) {
                        // mediaType 2 marks audio and 1 marks video, in both the send and the
                        // receive detail records.
                        RTCSendDetailStat rtcSendDetailStat = new RTCSendDetailStat();
                        rtcSendDetailStat.mediaType = 2;
                        rtcSendDetailStat.appCpu = 0;
                        rtcSendDetailStat.systemCpu = 0;

                        SendAudioStatCollection sendAudioStatCollection = new SendAudioStatCollection();
                        sendAudioStatCollection.packetLossRate = stats.packetLossRate;
                        SendAudioStatCollection.SendAudioStat sendAudioStat = new SendAudioStatCollection.SendAudioStat();
                        sendAudioStat.bitRate = stats.sentBitrate;
                        sendAudioStatCollection.audio = sendAudioStat;
                        rtcSendDetailStat.rtcStats = GsonUtils.toJson(sendAudioStatCollection);

                        dcLogManager.onDetailStatistics(rtcSendDetailStat, true, true, userId);

                        // Feeds the sent audio bitrate into the main statistics' audio byte
                        // accumulator, in the same way the video callback feeds video.
                        dcLogManager.setMainStatAccuAudioByte(sendAudioStat.bitRate);

                        ERTCLocalAudioStats ertcLocalAudioStats = new ERTCLocalAudioStats();
                        ertcLocalAudioStats.sentBitrate = stats.sentBitrate;
                        ertcLocalAudioStats.packetLossRate = stats.packetLossRate;
                        ertcLocalAudioStats.packetCount = stats.packetCount;
                        dcLogManager.ertcLocalAudioStats = ertcLocalAudioStats;
                    }
                }
            }

            @Override
            public void onRemoteVideoStats(String userId, BavClientSBavRemoteVideoStats stats, int width, int height) {
                //远端视频流状态回调
                if (null != dcLogManager) {
                    RTCRecvDetailStat rtcRecvDetailStat = new RTCRecvDetailStat();
                    rtcRecvDetailStat.mediaType = 1;
                    rtcRecvDetailStat.remoteUserId = userId;
                    ReceiveVideoStatCollection receiveVideoStatCollection = new ReceiveVideoStatCollection();
                    ReceiveVideoStatCollection.VideoStat videoStat = new ReceiveVideoStatCollection.VideoStat();
                    videoStat.width = width;
                    videoStat.height = height;
                    videoStat.bitRate = stats.receivedBitrate;
                    videoStat.frameRate = stats.receivedFrameRate;
                    videoStat.streamType = ERTCStreamTypeUtils.getStreamType(stats.streamType);
                    videoStat.packetLossRate = stats.packetLossRate;
                    videoStat.frozenRate = stats.frozenRate;
                    videoStat.frozenTime = stats.totalFrozenTime;
                    receiveVideoStatCollection.video = videoStat;
                    rtcRecvDetailStat.rtcStats = GsonUtils.toJson(receiveVideoStatCollection);

                    dcLogManager.onDetailStatistics(rtcRecvDetailStat, false, false, userId);
                    dcLogManager.setMainStatAccuRemoteVideoTime(videoStat.width, videoStat.height, 1);
                    dcLogManager.accuRemoteVideoTime();

                    ERTCRemoteVideoStats ertcRemoteVideoStats = new ERTCRemoteVideoStats();
                    ertcRemoteVideoStats.userId = userId;
                    ertcRemoteVideoStats.receivedBitrate = stats.receivedBitrate;
                    ertcRemoteVideoStats.receivedFrameRate = stats.receivedFrameRate;
                    ertcRemoteVideoStats.packetLossRate = stats.packetLossRate;
                    ertcRemoteVideoStats.totalFrozenTime = stats.totalFrozenTime;
                    ertcRemoteVideoStats.frozenRate = stats.frozenRate;
                    ertcRemoteVideoStats.streamType = ERTCStreamTypeUtils.getStreamType(stats.streamType);
                    ertcRemoteVideoStats.width = width;
                    ertcRemoteVideoStats.height = height;
                    ertcRemoteVideoStats.packetCount = stats.packetCount;
                    ertcRemoteVideoStats.uncompensateLoss = stats.uncompensateLoss;
                    dcLogManager.ertcRemoteVideoStats.put(userId, ertcRemoteVideoStats);
                }
            }

            @Override
            public void onRemoteAudioStats(String userId, BavClientSBavRemoteAudioStats stats) {
                //远端音频流状态回调
                if (null != dcLogManager) {
                    RTCRecvDetailStat rtcRecvDetailStat = new RTCRecvDetailStat();
                    rtcRecvDetailStat.mediaType = 2;
                    rtcRecvDetailStat.remoteUserId = userId;
                    ReceiveAudioStatCollection receiveAudioStatCollection = new ReceiveAudioStatCollection();
                    ReceiveAudioStatCollection.ReceiveAudioStat receiveAudioStat = new ReceiveAudioStatCollection.ReceiveAudioStat();
                    receiveAudioStat.bitRate = stats.receivedBitrate;
                    receiveAudioStat.packetLossRate = stats.packetLossRate;
                    receiveAudioStat.frozenRate = stats.frozenRate;
                    receiveAudioStat.frozenTime = stats.totalFrozenTime;
                    receiveAudioStatCollection.audio = receiveAudioStat;
                    rtcRecvDetailStat.rtcStats = GsonUtils.toJson(receiveAudioStatCollection);

                    dcLogManager.onDetailStatistics(rtcRecvDetailStat, false, true, userId);

                    ERTCRemoteAudioStats ertcRemoteAudioStats = new ERTCRemoteAudioStats();
                    ertcRemoteAudioStats.userId = userId;
                    ertcRemoteAudioStats.receivedBitrate = stats.receivedBitrate;
                    ertcRemoteAudioStats.packetLossRate = stats.packetLossRate;
                    ertcRemoteAudioStats.totalFrozenTime = stats.totalFrozenTime;
                    ertcRemoteAudioStats.frozenRate = stats.frozenRate;
                    ertcRemoteAudioStats.packetCount = stats.packetCount;
                    ertcRemoteAudioStats.plcPacketCount = stats.plcPacketCount;
                    ertcRemoteAudioStats.uncompensateLoss = stats.uncompensateLoss;
                    ertcRemoteAudioStats.totalTime = stats.totalTime;
                    dcLogManager.ertcRemoteAudioStats.put(userId, ertcRemoteAudioStats);


                }
            }

            @Override
            public void onDisplayLoadingState(String userId, long displayTime) {
                if (null != rtcListener) {
                    rtcListener.onDisplayLoadingState(userId, displayTime);
                }
            }

            @Override
            public void onForceStopShareScreen() {
                if (null != rtcListener) {
                    rtcListener.onForceStopShareScreen();
                }
            }

            @Override
            public void onBavClientReconnect(Object result) {
                EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(),
                        "reconnect_sts",
                        0, null, result);
            }

            @Override
            public void onBavRemoteReconnect(Object result) {
            }

            @Override
            public void onUserSubscribePermission(List<EZRtcSubscribePermission> permissionList) {
                //用户被取消订阅回调
                if (permissionList != null) {
                    // Any entry naming the changed-slot user with video stream 1 clears the
                    // marker, so the slot is no longer treated as bound to that user. The listener
                    // still receives the list, even when it is null.
                    for (EZRtcSubscribePermission ezRtcSubscribePermission : permissionList) {
                        if (TextUtils.equals(currentChangedRemoteUserId, ezRtcSubscribePermission.getUserId()) && ezRtcSubscribePermission.getVideoStream() == 1) {
                            currentChangedRemoteUserId = null;
                        }
                    }
                }
                if (null != rtcListener) {
                    rtcListener.onUserSubscribePermission(permissionList);
                }
            }

            @Override
            public void onSubscribeResult(String userId, int streamType, int reason) {
                //远端回调订阅/取消订阅回调
                if (null != rtcListener) {
                    rtcListener.onSubscribeResult(userId, streamType, reason);
                }
            }

            @Override
            public void onPCMData(byte[] data, int length, int sampleRate, int channels) {
                //音频数据回调
                if (null != rtcListener) {
                    rtcListener.onPCMData(data, length, sampleRate, channels);
                }
            }
        });
        networkReceiver = new NetworkReceiver(config.context);
        networkReceiver.setNetworkListener(new NetworkReceiver.NetworkListener() {
            // Maps reports to setNetworkChange codes. Type -1 gives 1, a type that differs from a
            // known earlier type gives 3, and anything else gives 2, including the first report.
            // For example, reports 0, 1, -1, 1 produce 2, 3, 1, 2: the -1 report resets
            // currentNetworkType, so the final 1 is not treated as a switch.
            @Override
            public void onNetworkType(int type) {
                if (type == -1) {
                    mEZRtc.setNetworkChange(1);
                } else if (currentNetworkType > -1 && currentNetworkType != type) {
                    mEZRtc.setNetworkChange(3);
                } else {
                    mEZRtc.setNetworkChange(2);
                }
                currentNetworkType = type;
            }
        });
        networkReceiver.registerReceiver();
        // A static setting on EZRtc, turned on again by every init.
        EZRtc.setLogPrintEnable(true);
        if (useCustomAudioRouter) {
            initAudioRouter(config.context);
        }
    }

    /**
     * 初始化音频路由
     *
     * @param context 上下文
     */
    private void initAudioRouter(Context context) {
        //关闭SDK内部的音频路由，由本类自行切换
        EZGlobalSDK.enableAudioRoute(false);
        // Builds a new util each time. configAudioRouter calls this again once a released util
        // reports a null AudioManager, and the new util replaces the old one, including its
        // registered events.
        audioRouterUtil = new EZAudioRouterUtil();
        audioRouterUtil.init(context);
        // Device events pick a route after 300 ms. A headset wins when both a headset and
        // Bluetooth are present, and when no device is left the route falls back to the speaker.
        // Bluetooth switch errors and becoming-noisy events cause no route change.
        audioRouterUtil.registerRouterEvent(new EZRouterEvent() {

            @Override
            public void onBluetoothDevice() {
                switchAudioRouterDelay(EZAudioRouterMenu.BLUETOOTH, 300);
            }

            @Override
            public void onBluetoothChangeError() {
            }

            @Override
            public void onHeadSetPlug() {
                switchAudioRouterDelay(EZAudioRouterMenu.HEADSET, 300);
            }

            @Override
            public void onBothHeadSetAndBluetooth() {
                switchAudioRouterDelay(EZAudioRouterMenu.HEADSET, 300);
            }

            @Override
            public void onDevicesNone() {
                switchAudioRouterDelay(EZAudioRouterMenu.SPEAKER, 300);
            }

            @Override
            public void onAudioBecomingNoisy() {
            }
        });
    }

    /**
     * The switch runs after the delay on the looper chosen by getAudioRouterHandler.
     * audioRouterUtil is read when the task runs, not when it is queued, and menu values other
     * than the three handled are ignored.
     */
    private void switchAudioRouterDelay(final EZAudioRouterMenu menu, long delay) {
        getAudioRouterHandler().postDelayed(() -> {
            if (audioRouterUtil != null) {
                switch (menu) {
                    case HEADSET:
                        audioRouterUtil.changeToHeadset();
                        break;
                    case BLUETOOTH:
                        audioRouterUtil.changeToBluetooth();
                        break;
                    case SPEAKER:
                        audioRouterUtil.changeToSpeaker();
                        break;
                    default:
                        break;
                }
            }
        }, delay);
    }

    /**
     * Returns a new Handler each call, bound to the calling thread's looper when it has one and to
     * the main looper otherwise. Delayed switches therefore run on the thread that delivered the
     * router event, if that thread loops.
     */
    private Handler getAudioRouterHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        return new Handler(looper);
    }

    @Override
    public void setERTCDebugVideoLog(boolean enable) {
        mEZRtc.setDebugVideoFilePath(enable ? AVFilesUtils.getAVVideoFilePath(mEZRtc.getContext()) : null);
    }

    @Override
    public void setERTCDebugAudioLog(boolean enable) {
        mEZRtc.setDebugAudioFilePath(enable ? AVFilesUtils.getAVAudioFilePath(mEZRtc.getContext()) : null);
    }

    @Override
    public EZRtcAdapterStrategy getAdapterStrategy() {
        return mEZRtc.adapterStrategy;
    }

    @Override
    public void getERtcInfo(String appId, String roomId, String userId, RTCCallBack<EZRtcConferenceInfo> callBack) {
        getERtcInfo(appId, roomId, userId, null, callBack);
    }

    @Override
    public void getERtcInfo(String appId, String roomId, String userId, String bizType, RTCCallBack<EZRtcConferenceInfo> callBack) {
        // When the query throws BaseException (a server error or a failed request), the exception
        // is printed and callBack gets null.
        try {
            mEZRtc.queryConferenceInfo(appId, roomId, userId, bizType, callBack);
        } catch (BaseException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.invoke(null);
            }
        }
    }

    @Override
    public void destroy() {
        if (null != mEZRtc) {
            mEZRtc.setLogCallback(null);
            mEZRtc.release();
        }

        if (networkReceiver != null) {
            networkReceiver.unregisterReceiver();
        }
    }

    @Override
    public void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam encoderParam, boolean needRotate) {
        LogUtil.i(TAG, "setVideoEncoderParam width: " + encoderParam.videoResolution.getWidth() + " height:" + encoderParam.videoResolution.getHeight());
        EZRtcParam.CameraParam cameraParam = EZRtcParam.CameraParam.createDefault();
        cameraParam.fps = encoderParam.videoFps;
        mEZRtc.setCameraParameters(cameraParam);
        EZRtcParam.EncodeParam encodeParam = EZRtcParam.EncodeParam.createDefault();
        if (needRotate) {
            encodeParam.width = encoderParam.videoResolution.getHeight();
            encodeParam.height = encoderParam.videoResolution.getWidth();
        } else {
            encodeParam.width = encoderParam.videoResolution.getWidth();
            encodeParam.height = encoderParam.videoResolution.getHeight();
        }
        //外部设置比特率
        if (encoderParam.videoBitrate <= 0) {
            encodeParam.bitrate = encoderParam.videoResolution.getRecommendBitrate();
        } else {
            encodeParam.bitrate = encoderParam.videoBitrate;
        }
        encodeParam.fps = encoderParam.videoFps;
        encodeParam.ifi = DEFAULT_IFI;
        mEZRtc.setVideoEncodeParam(encodeParam);
    }

    @Override
    public void setScreenShareWindow(final VideoCanvasView shareView) {
        if (shareView != null) {
            //远端参数
            LogUtil.i(TAG, "isShareViewScaleEnable:" + isShareViewScaleEnable + " shareView width: " + shareView.getWidth() + " localView height:" + shareView.getHeight() + " RenderType:" + shareView.getRenderType());
            // Only a TextureView in child position 0 is reused. Any other first child causes the
            // whole canvas to be cleared and rebuilt below.
            if (shareView.getChildCount() > 0 && (shareView.getChildAt(0) instanceof TextureView)) {
                shareTextureView = (TextureView) shareView.getChildAt(0);
            } else {
                shareTextureView = null;
            }
            if (shareTextureView == null) {
                shareTextureView = new TextureView(shareView.getContext());
                shareView.removeAllViews();
                shareView.addView(shareTextureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setScreenShareWindow new");
            } else {
                if (shareTextureView.isAvailable()) {
                    //远端参数
                    setScreenShareWindow(new Surface(shareTextureView.getSurfaceTexture()), shareView.getRenderType());
                    LogUtil.i(TAG, "setScreenShareWindow isAvailable code:" + shareTextureView.hashCode());
                    // resetZoomScale returning 0 is treated as success, and only then is share
                    // window 0 redrawn. The same check guards every zoom reset in this method.
                    if (isShareViewScaleEnable && mEZRtc.resetZoomScale(0, 0) == 0) {
                        mEZRtc.refreshWindow(0);
                    }
                } else {
                    LogUtil.i(TAG, "setScreenShareWindow !!! isAvailable :" + shareTextureView.hashCode());
                }
            }
            // Replaces any listener already on this view, so calling again for the same canvas
            // does not stack listeners.
            shareTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    LogUtil.i(TAG, "sharePlayTouchScale setScreenShareWindow onSurfaceTextureAvailable width: " + width + " height:" + height);
                    if (isShareViewScaleEnable && mEZRtc.resetZoomScale(0, 0) == 0) {
                        mEZRtc.refreshWindow(0);
                    }
                    //远端参数
                    setScreenShareWindow(new Surface(surface), shareView.getRenderType());
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    LogUtil.i(TAG, "setScreenShareWindow onSurfaceTextureSizeChanged width: " + width + " height:" + height);
                    //远端参数
                    if (mEZRtc.screenShareSubscribed) {
                        mEZRtc.setShareScaleType(ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FIT.getValue());
                        mEZRtc.refreshWindow(0);
                        mEZRtc.refreshWindow(0);
                        return;
                    }
                    setScreenShareWindow(new Surface(surface), shareView.getRenderType());

                    if (isShareViewScaleEnable && mEZRtc.resetZoomScale(0, 0) == 0) {
                        mEZRtc.refreshWindow(0);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    LogUtil.i(TAG, "setScreenShareWindow onSurfaceTextureDestroyed");
                    //远端参数
                    setScreenShareWindow(null, shareView.getRenderType());
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            // The touch handling is attached only when scaling is enabled at this moment. Enabling
            // it later has no effect until setScreenShareWindow is called again.
            if (isShareViewScaleEnable) {
                //远端参数
                shareView.setClickable(true);
                PlayTouchListener playTouchListener = new PlayTouchListener(shareTextureView.getContext()) {
                    // Zoom level captured when a pinch starts. onScale multiplies each gesture
                    // factor by it, so successive pinches build on one another rather than
                    // restarting at 1.
                    float baseScale = 1f;

                    @Override
                    void onStartDrag(float x, float y) {
                    }

                    @Override
                    boolean onDrag(float xdelta, float ydelta, float x, float y) {
                        if (isShareViewScaleEnable && mEZRtc.getLastScale(0, 0) != 1.0f) {
                            //远端参数
                            if (mEZRtc.zoomMove(0, 0, xdelta, ydelta, shareTextureView.getWidth(), shareTextureView.getHeight()) == 0) {
                                mEZRtc.refreshWindow(0);
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    void onDown(float xpos, float ypos) {

                    }

                    @Override
                    void onStartScale() {
                        //远端参数
                        baseScale = mEZRtc.getLastScale(0, 0);
                        LogUtil.d(TAG, "sharePlayTouchScale onStartScale baseScale" + baseScale);
                    }

                    @Override
                    boolean onScale(float scale, float pivotX, float pivotY) {
                        if (isShareViewScaleEnable) {
                            scale = baseScale * scale;
                            if (scale < 1.0F) {
                                scale = 1.0F;
                            }
                            //远端参数
                            if (mEZRtc.zoomScale(0, 0, scale, pivotX, pivotY, shareTextureView.getWidth(), shareTextureView.getHeight()) == 0) {
                                mEZRtc.refreshWindow(0);
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    void onUp(float xpos, float ypos) {
                    }
                };
                shareView.setOnTouchListener(playTouchListener);
            }
            LogUtil.i(TAG, "setScreenShareWindow RenderType：" + shareView.getRenderType());
        } else {
            setScreenShareWindow(null, 0);
            if (shareTextureView != null) {
                shareTextureView.setSurfaceTextureListener(null);
            }
        }
    }

    /**
     * Binds or clears the engine's share surface, marks the share canvas under the user "0" (or
     * clears it), and applies renderType as the share scale type only when a surface is present.
     */
    private void setScreenShareWindow(Surface surface, int renderType) {
        //远端参数
        mEZRtc.setScreenShareWindow(surface);
        refreshCanvasViewStatus(shareTextureView, surface, "0");
        if (surface != null) {
            //远端参数
            mEZRtc.setShareScaleType(renderType);
        }
    }

    @Override
    public void setScreenShareEncoderParam(RTCConstant.ERTCVideoEncParam encoderParam) {
        EZRtcParam.ScreenEncodeParam param = new EZRtcParam.ScreenEncodeParam();
        param.bitrate = encoderParam.videoBitrate;
        param.fps = encoderParam.videoFps;
        param.ifi = DEFAULT_IFI;
        param.width = encoderParam.videoResolution.getWidth();
        param.height = encoderParam.videoResolution.getHeight();
        mEZRtc.setScreenShareEncodeParam(param);
    }

    @Override
    public void initShareScreen(String shareName, OnApplyResultListener onApplyResultListener) {
        mEZRtc.initShareScreen(shareName, onApplyResultListener);
    }

    @Override
    public void requestShareScreenPermission(Activity activity, int requestCode) {
        mEZRtc.requestShareScreenPermission(activity, requestCode);
    }

    @Override
    public void onScreenShareActivityResult(int requestCode, int resultCode, Intent data, Service service) {
        mEZRtc.onScreenShareActivityResult(requestCode, resultCode, data, service);
    }

    @Override
    public void stopScreenShare() {
        mEZRtc.stopScreenShare();
    }

    @Override
    public void enterRoom(RTCConstant.EnterParam enterParam, RTCConstant.Scene sceneType) {
        super.enterRoom(enterParam, sceneType);
        // Used only to time the failure report. The success report in onJoinSucceed uses the
        // engine's own enterRoomStartTime.
        long enterRoomStart = System.currentTimeMillis();
        try {
            //传入的enterParams.appId不为空，就更新appId
            if (enterParam.appId != null && !enterParam.appId.isEmpty()) {
                BaseRTC.getInstance().setAppId(enterParam.appId);
            }
            mEZRtc.enterRoom(enterParam.roomId, enterParam.token, enterParam.userId);
            if (dcLogManager != null) {
                dcLogManager.newMainStat(3);
            }
            //配置audio router.
            afterEnterRoom();
        } catch (BaseException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.msg)) {
                LogUtil.e(TAG, "加入房间失败" + e.msg);
            } else {
                LogUtil.e(TAG, "加入房间失败" + e.getErrorCode());
            }
            // Unlike onError in the callback, this code reaches the listener even when the
            // conversion yields 0.
            final int errorCode = EZRtcErrorUtils.getError(e.getErrorCode());
            if (rtcListener != null) {
                rtcListener.onError(errorCode);
            }

            EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(),
                    "join_room",
                    (System.currentTimeMillis() - enterRoomStart),
                    String.valueOf(errorCode), ERTCEventJoinRoom.getInstance()
                            .setRoomName(mEZRtc.roomId)
                            .setRoomID(mEZRtc.roomId)
                            .setUserType("26")
                            .setMachineModel(SystemUtils.getDevModel())
                            .setPlatform("3")
                            .setOsName(SystemUtils.getOSName())
                            .setOsVersion(SystemUtils.getOSversion())
                            .setClientVersion(BaseRTC.getInstance().getVersion())
                            .setSerialNumbers(BaseRTC.getInstance().getHardwareCode(mEZRtc.getContext()))
                            .setErrorCode(String.valueOf(errorCode)));
        }
    }

    @Override
    public void enterRoom(RTCConstant.EnterMeetingParam enterParam) {
        super.enterRoom(enterParam);
        getCupExecutorService().submit(() -> {
            mEZRtc.enterRoom(enterParam);
            if (dcLogManager != null) {
                dcLogManager.newMainStat(3);
            }
            //配置audio router.
            afterEnterRoom();
        });
    }

    /**
     * Hook run after both enterRoom variants. At present it only configures audio routing.
     */
    private void afterEnterRoom() {
        configAudioRouter();
    }

    /**
     * Does nothing without custom routing. Audio focus and MODE_IN_COMMUNICATION are set before
     * updateRouterDevice picks the output device.
     */
    private void configAudioRouter() {
        if (audioRouterUtil != null) {
            // Leaving a room released the router: this room starts it again.
            if (audioRouterUtil.getAudioManager() == null) {
                initAudioRouter(mEZRtc.getContext());
            }
            //请求音频焦点
            audioRouterUtil.requestAudioFocus();
            //设置为语音模式
            audioRouterUtil.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioRouterUtil.updateRouterDevice();
        }
    }

    @Override
    public void updateRouterDevice() {
        if (audioRouterUtil != null) {
            audioRouterUtil.updateRouterDevice();
        }
    }

    @Override
    public boolean isHeadphonesPlugged() {
        if (audioRouterUtil != null) {
            return audioRouterUtil.isHeadphonesPlugged();
        }
        return false;
    }

    @Override
    public boolean isBluetoothConnect() {
        if (audioRouterUtil != null) {
            return audioRouterUtil.isBluetoothConnect();
        }
        return false;
    }

    @Override
    public void exitRoom() {
        // Views are detached on the main thread. From any other thread the detach is queued on the
        // engine handler and can run after the engine calls below, including exitRoom. The local
        // and share views are dropped once they are detached.
        if (Looper.myLooper() == Looper.getMainLooper()) {//如果是主线程
            setLocalPreview(null);
            setLocalViewChanged(null);
            setScreenShareWindow(null);
            localTextureView = null;
            shareTextureView = null;
        } else {
            mEZRtc.mHandler.post(() -> {
                setLocalPreview(null);
                setLocalViewChanged(null);
                setScreenShareWindow(null);
                localTextureView = null;
                shareTextureView = null;
            });
        }
        // Sharing, capture and dual-stream mode are stopped, then statistics and their listeners
        // are shut down. rtcListener is cleared before mEZRtc.exitRoom, so engine callbacks that
        // arrive from then on are not forwarded.
        mEZRtc.stopScreenShare();
        mEZRtc.enableLocalAudio(false);
        mEZRtc.enableLocalVideo(false);
        mEZRtc.enableDualVideoStreamMode(false);
        if (dcLogManager != null) {
            dcLogManager.mainStatExit();
            dcLogManager.stopMainStat();
            dcLogManager.stopQualityStats();
            dcLogManager.setRtcStatsListener(null);
            dcLogManager.setStatisticListener(null);
        }
        // Only the two view maps are cleared. renderTypeMap and streamTypeMap keep their entries
        // into the next room.
        textureViewMap.clear();
        changedTextureViewMap.clear();
        setRtcListener(null);
        mEZRtc.exitRoom();
        // The log upload is started after the engine has left, once the statistics were stopped
        // above.
        if (dcLogManager != null) {
            //发布者离开房间时，上报日志
            dcLogManager.stopUpLoad();
        }
        afterExitRoom();
    }

    @Override
    public void dissolveRoom() {
        mEZRtc.stopScreenShare();
        mEZRtc.enableLocalAudio(false);
        mEZRtc.enableLocalVideo(false);
        mEZRtc.enableDualVideoStreamMode(false);
        mEZRtc.dissolveRoom();
        afterExitRoom();
    }

    /**
     * Counterpart of afterEnterRoom, run by both exitRoom and dissolveRoom.
     */
    public void afterExitRoom() {
        releaseAudioRouter();
    }

    @Override
    public void releaseAudioRouter() {
        if (audioRouterUtil != null) {
            //销毁焦点
            audioRouterUtil.releaseAudioFocus();
            audioRouterUtil.release(true);
        }
    }

    @Override
    public void registerAudioDevicesStateEvent(EZRouterEvent ezRouterEvent) {
        if (audioRouterUtil != null) {
            audioRouterUtil.registerRouterEvent(ezRouterEvent);
        }
    }

    @Override
    public void unregisterAudioDevicesStateEvent(EZRouterEvent ezRouterEvent) {
        if (audioRouterUtil != null) {
            audioRouterUtil.unregisterRouterEvent(ezRouterEvent);
        }
    }

    @Override
    public void setAudioRouterCheckParams(int times, int gap) {
        if (audioRouterUtil != null) {
            audioRouterUtil.setCheckTimesAndGap(times, gap);
        }
    }

    @Override
    public AudioManager getAudioManager() {
        if (audioRouterUtil != null) {
            return audioRouterUtil.getAudioManager();
        }
        return null;
    }

    @Override
    public void switchRouter(EZAudioRouterMenu eZAudioRouterMenu) {
        if (audioRouterUtil != null) {
            switch (eZAudioRouterMenu) {
                case HEADSET:
                    audioRouterUtil.changeToHeadset();
                    break;
                case BLUETOOTH:
                    audioRouterUtil.changeToBluetooth();
                    break;
                case SPEAKER:
                    audioRouterUtil.changeToSpeaker();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void useCustomAudioRoute(boolean use) {
        useCustomAudioRouter = use;
    }

    @Override
    public void enableLocalVideo(boolean enable) {
        getMainHandler().post(() -> {
            if (enable) {
                resetLocalVideoViewIfInNeed();
            }
            mEZRtc.enableLocalVideo(enable);
        });
    }

    /**
     * Removes the old TextureView and calls setLocalPreview on its canvas. That creates a new
     * TextureView whose listener binds the surface once it is available, always as region 0, even
     * for a view first set through setBeautyLocalView. It does nothing if no preview was set or
     * the view's parent is not a VideoCanvasView.
     */
    private void resetLocalVideoViewIfInNeed() {
        if (localTextureView == null) {
            return;
        }
        ViewParent viewParent = localTextureView.getParent();
        if (viewParent instanceof VideoCanvasView) {
            VideoCanvasView videoCanvasView = (VideoCanvasView) viewParent;
            videoCanvasView.removeAllViews();
            setLocalPreview(videoCanvasView);
        }
    }

    @Override
    public void setSmallVideoEncodeParam(RTCConstant.ERTCVideoEncParam encoderParam, boolean needRotate) {

        LogUtil.i(TAG, "setSmallVideoEncodeParam width:" + encoderParam.videoResolution.getWidth() + " height:" + encoderParam.videoResolution.getHeight());
        EZRtcParam.EncodeParam encodeParam = EZRtcParam.EncodeParam.createDefault();

        if (needRotate) {
            encodeParam.width = encoderParam.videoResolution.getHeight();
            encodeParam.height = encoderParam.videoResolution.getWidth();
        } else {
            encodeParam.width = encoderParam.videoResolution.getWidth();
            encodeParam.height = encoderParam.videoResolution.getHeight();
        }
        //外部设置比特率
        if (encoderParam.videoBitrate <= 0) {
            encodeParam.bitrate = encoderParam.videoResolution.getRecommendBitrate();
        } else {
            encodeParam.bitrate = encoderParam.videoBitrate;
        }
        encodeParam.fps = encoderParam.videoFps;
        encodeParam.ifi = DEFAULT_IFI;
        mEZRtc.setSmallVideoEncodeParam(encodeParam);
    }

    @Override
    public void enableDualStreamMode(boolean enable) {
        LogUtil.i(TAG, "enableDualStreamMode enable:" + enable);
        mEZRtc.enableDualVideoStreamMode(enable);
    }


    @Override
    public void setLocalPreview(VideoCanvasView localView) {
        setLocalPreviewByRegion(localView, 0);
    }

    @Override
    public void setBeautyLocalView(VideoCanvasView localView) {
        setLocalPreviewByRegion(localView, 2);
    }

    /**
     * Calls made off the main thread are re-posted to it. Unlike the share and remote setters, an
     * existing TextureView whose surface is not yet available is also replaced. The surface is
     * passed to the engine only when the view's context is an Activity; with any other context the
     * engine never receives it. A null canvas unbinds the region and detaches the listener but
     * keeps localTextureView.
     */
    private void setLocalPreviewByRegion(VideoCanvasView localView, int regionId) {
        LogUtil.i(TAG, "setLocalPreview localView: " + (localView != null));
        if (Looper.myLooper() != Looper.getMainLooper()) {//非主线程
            getMainHandler().post(() -> {
                setLocalPreviewByRegion(localView, regionId);
            });
            return;
        }
        if (localView != null) {
            LogUtil.i(TAG, " localView width: " + localView.getWidth() + " localView height:" + localView.getHeight());
            if (localView.getChildCount() > 0 && (localView.getChildAt(0) instanceof TextureView)) {
                localTextureView = (TextureView) localView.getChildAt(0);
            } else {
                localTextureView = null;
            }
            // Because unavailable views are replaced here, the branches below run only for an
            // existing view with a ready surface.
            if (localTextureView == null || !localTextureView.isAvailable()) {
                localTextureView = new TextureView(localView.getContext());
                localView.removeAllViews();
                localView.addView(localTextureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setLocalView new");
            } else if (localTextureView.isAvailable()) {
                if (localTextureView.getContext() instanceof Activity) {
                    setLocalWindow(new Surface(localTextureView.getSurfaceTexture()), regionId, (Activity) localTextureView.getContext());
                    LogUtil.i(TAG, "setLocalView isAvailable code:" + localTextureView.hashCode());
                }
            } else {
                LogUtil.i(TAG, "setLocalView  !!! isAvailable :" + localTextureView.hashCode());
            }

            localTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // Exceptions while binding are printed and not rethrown from the listener
                    // callback.
                    try {

                        Context context = localTextureView.getContext();
                        if (context instanceof Activity) {
                            LogUtil.i(TAG, "setLocalPreview onSurfaceTextureAvailable width: " + width + " height:" + height);
                            setLocalWindow(new Surface(surface), regionId, (Activity) localTextureView.getContext());
                        } else {
                            LogUtil.i(TAG, "setLocalPreview onSurfaceTextureAvailable isNot Activity:" + context.getClass().getSimpleName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    // A resize binds a new Surface for the same texture again, with the same
                    // region and Activity check as the available callback.
                    Context context = localTextureView.getContext();
                    if (context instanceof Activity) {
                        LogUtil.i(TAG, "setLocalPreview onSurfaceTextureSizeChanged width: " + width + " height:" + height);
                        setLocalWindow(new Surface(surface), regionId, (Activity) localTextureView.getContext());
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    LogUtil.i(TAG, "setLocalPreview onSurfaceTextureDestroyed");
                    // The engine gets a null surface for the region and no Activity. Returning
                    // true lets TextureView release the texture.
                    setLocalWindow(null, regionId, null);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });

        } else {
            // Unbinds the region and removes the listener. localTextureView is left set, so
            // resetLocalVideoViewIfInNeed can still find its canvas.
            setLocalWindow(null, regionId, null);
            if (localTextureView != null) {
                localTextureView.setSurfaceTextureListener(null);
            }
        }
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i(TAG, "muteLocalVideo mute:" + mute);
    }

    @Override
    public void switchCamera() {
        LogUtil.i(TAG, "switchCamera");
        mEZRtc.switchCamera();
    }

    @Override
    public void setRemoteVideoStreamType(String userId, int type) {
        LogUtil.i(TAG, "setRemoteVideoStreamType userId:" + userId + " streamType:" + type);
        streamTypeMap.put(userId, type);
        mEZRtc.reSubscribeStream(String.valueOf(userId), getStreamType(type));
    }

    @Override
    public void setRemoteRenderMode(String userId, int renderType) {
        LogUtil.i(TAG, "setRemoteRenderMode userId:" + userId + " mode:" + renderType);
        mEZRtc.setRemoteRenderMode(userId, renderType);
    }

    @Override
    public void setRemoteView(final String userId, int type, VideoCanvasView remoteView) {
        LogUtil.i(TAG, "setRemoteView userId:" + userId + " streamType:" + type + ",threadName:" + Thread.currentThread().getName());
        if (Looper.myLooper() != Looper.getMainLooper()) {//非主线程
            getMainHandler().post(() -> {
                setRemoteView(userId, type, remoteView);
            });
            return;
        }
        if (remoteView != null) {
            //远端参数
            renderTypeMap.put(userId, remoteView.getRenderType());
            streamTypeMap.put(userId, type);

            LogUtil.i(TAG, "remoteView width: " + remoteView.getWidth() + " remoteView height:" + remoteView.getHeight() + " RenderType:" + remoteView.getRenderType());
            TextureView textureView = null;
            if (remoteView.getChildCount() > 0 && (remoteView.getChildAt(0) instanceof TextureView)) {
                textureView = (TextureView) remoteView.getChildAt(0);
            }
            if (textureView == null) {
                textureView = new TextureView(remoteView.getContext());
                remoteView.removeAllViews();
                remoteView.addView(textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setRemoteView new");
            } else {
                if (textureView.isAvailable()) {
                    //远端参数
                    textureViewMap.put(userId, textureView);
                    setRemoteWindow(new Surface(textureView.getSurfaceTexture()), userId);
                    LogUtil.i(TAG, "setRemoteView userId:" + userId + " isAvailable code:" + textureView.hashCode());
                } else {
                    LogUtil.i(TAG, "setRemoteView remoteView !!! isAvailable :" + textureView.hashCode());
                }
            }
            // Stored for both new and reused views before the listener is set, so the listener's
            // later binds can find the canvas through refreshCanvasViewStatus.
            textureViewMap.put(userId, textureView);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    LogUtil.i(TAG, "setRemoteView onSurfaceTextureAvailable width: " + width + " height:" + height);
                    //远端参数
                    setRemoteWindow(new Surface(surface), userId);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    LogUtil.i(TAG, "setRemoteView onSurfaceTextureSizeChanged width: " + width + " height:" + height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    LogUtil.i(TAG, "setRemoteView onSurfaceTextureDestroyed");
                    //远端参数
                    setRemoteWindow(null, userId);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });

        } else {
            LogUtil.i(TAG, "setRemoteView remoteView = null");
            setRemoteWindow(null, userId);
            renderTypeMap.remove(userId);
            streamTypeMap.remove(userId);
            TextureView textureView = textureViewMap.get(userId);
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }
            textureViewMap.remove(userId);
        }
    }

    /**
     * 设置远端
     */
    private void setRemoteWindow(Surface surface, String userId) {
        //远端参数
        EZRtcParam.StreamType streamType;
        // Falls back to SUB when the user has no stored stream type.
        if (streamTypeMap.containsKey(userId)) {
            streamType = getStreamType(streamTypeMap.get(userId));
        } else {
            streamType = EZRtcParam.StreamType.SUB;
        }
        mEZRtc.setRemoteWindow(surface, userId, streamType);
        refreshCanvasViewStatus(textureViewMap.get(userId), surface, userId);
        // After each bind the render mode is reapplied from renderTypeMap, with 0 when the user
        // has none, because a new surface is bound without it.
        if (surface != null) {
            //远端参数
            int renderType = 0;
            if (renderTypeMap.containsKey(userId)) {
                renderType = renderTypeMap.get(userId);
            }
            setRemoteRenderMode(userId, renderType);
        }
    }

    /**
     * -1 gives NONE, 0 gives MAIN, 1 gives SUB, and any other value gives NONE; for example 5
     * subscribes to nothing.
     */
    private EZRtcParam.StreamType getStreamType(int type) {
        EZRtcParam.StreamType streamType;
        switch (type) {
            case -1:
                streamType = EZRtcParam.StreamType.NONE;
                break;
            case 0:
                streamType = EZRtcParam.StreamType.MAIN;
                break;
            case 1:
                streamType = EZRtcParam.StreamType.SUB;
                break;
            default:
                streamType = EZRtcParam.StreamType.NONE;
                break;
        }
        return streamType;
    }

    @Override
    public void enableLocalAudio(boolean enable) {
        LogUtil.i(TAG, "enableLocalAudio enable:" + enable);
        mEZRtc.enableLocalAudio(enable);
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        LogUtil.i(TAG, "muteLocalAudio mute:" + mute);
        // Mutes the local audio through the engine's muteLocal, separately from enableLocalAudio,
        // which switches local audio on or off.
        mEZRtc.muteLocal(mute);
    }

    @Override
    public void setSpeakerPhoneOn(boolean enable) {
        LogUtil.i(TAG, "setSpeakerPhoneOn enable:" + enable);
        mEZRtc.setSpeakerPhoneOn(enable);
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        LogUtil.i(TAG, "enableAudioVolumeEvaluation interval:" + interval);
        mEZRtc.enableAudioVolumeEvaluation(interval);
    }

    @Override
    public int sendCustomMsg(String msg) {
        return mEZRtc.sendCustomMsg(msg);
    }

    @Override
    public void startSpeedTest(final int upBandwidth, final int downBandwidth, final int testInterval) {
        getCupExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    //网络检测
                    mEZRtc.startSpeedTest(upBandwidth, downBandwidth, testInterval);
                } catch (BaseException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "网络检测失败" + e.getErrorCode());
                    if (mEZRtc.speedTestListener != null) {
                        mEZRtc.speedTestListener.onError(e.getErrorCode());
                    }
                    EZDcLogEventPresenter.getInstance().submitEvent(mEZRtc.getContext(),
                            "start_quality_check",
                            (System.currentTimeMillis() - mEZRtc.startSpeedTestStartTime), e.getErrorCode() + "", ERTCEventStartQualityCheck.getInstance()
                                    .setCheckUpBitrate(upBandwidth)
                                    .setCheckDownBitrate(downBandwidth)
                                    .setCheckTime(testInterval)
                                    .setErrorCode(e.getErrorCode() + ""));
                }
            }
        });
    }

    @Override
    public void stopSpeedTest() {
        mEZRtc.stopSpeedTest();
    }

    @Override
    public void setSpeedTestListener(RTCSpeedTestListener speedTestListener) {
        mEZRtc.setSpeedTestListener(speedTestListener);
    }

    @Override
    public void setQualityInterval(int interval) {
        if (dcLogManager != null) {
            dcLogManager.setQualityInterval(interval);
            dcLogManager.stopQualityStats();
            dcLogManager.startQualityStats();
        }
        mEZRtc.setQualityInterval(interval);
    }

    @Override
    public void setHardDecodePriority(boolean isHdPriority) {
        mEZRtc.setHardDecodePriority(isHdPriority);
    }

    @Override
    public void enableHardAec(boolean enable) {
        mEZRtc.enableHardAec(enable);
    }

    @Override
    public int getDecodeEngine(String userId) {
        return mEZRtc.getDecodeEngine(userId);
    }

    @Override
    public void setSensorMode(int sensorMode) {
        mEZRtc.setSensorMode(sensorMode);
    }

    /**
     * 设置显示区域
     */
    @Override
    public void setDisplayRegion(int left, int top, int right, int bottom) {
        // The four edges go unchanged to the engine.
        mEZRtc.setDisplayRegion(left, top, right, bottom);
    }

    /**
     * 订阅流
     */
    @Override
    public void subScribe(String userId, int streamType, boolean subScribe) {
        // The int type is converted by getStreamType, so values other than 0 and 1 request the
        // NONE stream.
        mEZRtc.subScribe(userId, getStreamType(streamType), subScribe);
    }

    /**
     * 订阅音频
     * @param userId userID
     * @param subScribe 订阅
     */
    @Override
    public void subScribeAudio(String userId, boolean subScribe) {
        mEZRtc.subScribeAudio(userId, subScribe);
    }

    @Override
    public void setRemoteViewChanged(VideoCanvasView remoteView, String userId) {
        if (remoteView != null) {
            TextureView changedTextureView = null;
            //远端参数
            if (remoteView.getChildCount() > 0 && (remoteView.getChildAt(0) instanceof TextureView)) {
                changedTextureView = (TextureView) remoteView.getChildAt(0);
            }
            if (changedTextureView == null) {
                changedTextureView = new TextureView(remoteView.getContext());
                remoteView.removeAllViews();
                remoteView.addView(changedTextureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setRemoteViewChanged new userId:" + userId);
            } else {
                if (changedTextureView.isAvailable()) {
                    //远端参数
                    changedTextureViewMap.put(userId, changedTextureView);
                    // Early return when the slot already shows this user, so the same surface is
                    // not unbound and bound again.
                    if (currentChangedRemoteUserId != null && currentChangedRemoteUserId.equals(userId) && currentChangedLocalUserId == null) {
                        return;
                    }
                    if (currentChangedRemoteUserId != null) {
                        LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + currentChangedRemoteUserId);
                        // The old occupant is unbound with the new canvas's render type, which is
                        // ignored because the surface is null.
                        setRemoteWindowChange(null, currentChangedRemoteUserId, remoteView.getRenderType());
                        currentChangedRemoteUserId = null;
                    }
                    if (currentChangedLocalUserId != null) {
                        LogUtil.i(TAG, "setLocalViewChanged null");
                        setLocalWindowChanged(null, 1, null);
                        currentChangedLocalUserId = null;
                    }
                    LogUtil.i(TAG, "setRemoteViewChanged currentChangedRemoteUserId:" + currentChangedRemoteUserId + " userId:" + userId);
                    //远端参数
                    setRemoteWindowChange(new Surface(changedTextureView.getSurfaceTexture()), userId, remoteView.getRenderType());
                } else {
                    LogUtil.i(TAG, "setRemoteViewChanged remoteView !!! isAvailable :" + changedTextureView.hashCode());
                }
            }
            // The markers and the listener are set even when the surface is not ready yet.
            // initTextureChangedListener then binds it on availability and unbinds the local
            // occupant at that point.
            changedTextureViewMap.put(userId, changedTextureView);
            initTextureChangedListener(changedTextureView, userId, remoteView.getRenderType());
            currentChangedRemoteUserId = userId;
            currentChangedLocalUserId = null;
            LogUtil.i(TAG, "setRemoteViewChanged RenderType：" + remoteView.getRenderType());
        } else if (currentChangedRemoteUserId != null) {
            LogUtil.i(TAG, "setRemoteViewChanged remoteView = null currentChangedRemoteUserId:" + currentChangedRemoteUserId + " userId:" + userId);
            //远端参数
            setRemoteWindowChange(null, currentChangedRemoteUserId, 0);
            currentChangedRemoteUserId = null;
            TextureView oldTextureView = changedTextureViewMap.get(userId);
            if (oldTextureView != null) {
                oldTextureView.setSurfaceTextureListener(null);
            }
            changedTextureViewMap.remove(userId);
        }
    }

    /**
     * 设置远端
     *
     * @param renderType 渲染模式
     */
    private void setRemoteWindowChange(Surface surface, String userId, int renderType) {
        //远端参数
        mEZRtc.setRemoteWindowChange(surface, userId);
        // A null userId, passed by setLocalViewChanged when no remote user held the slot, finds no
        // map entry, so only the engine call takes effect.
        refreshCanvasViewStatus(changedTextureViewMap.get(userId), surface, userId);
        if (surface != null) {
            //远端参数
            setRemoteRenderMode(userId, renderType);
        }
    }

    @Override
    public void setLocalViewChanged(VideoCanvasView localView) {
        if (mEZRtc.localUserId == null) {
            return;
        }
        if (localView != null) {
            if (localView.getChildCount() > 0 && (localView.getChildAt(0) instanceof TextureView)) {
                localTextureViewChanged = (TextureView) localView.getChildAt(0);
            } else {
                localTextureViewChanged = null;
            }
            if (localTextureViewChanged == null) {
                localTextureViewChanged = new TextureView(localView.getContext());
                localView.removeAllViews();
                localView.addView(localTextureViewChanged, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.i(TAG, "setLocalViewChanged new");
            } else if (localTextureViewChanged.isAvailable()) {
                // Once the local preview holds the slot, a second call with a ready view changes
                // nothing, not even the listener.
                if (currentChangedLocalUserId != null) {
                    return;
                }
                if (localTextureViewChanged.getContext() instanceof Activity) {
                    //远端参数
                    setRemoteWindowChange(null, currentChangedRemoteUserId, 1);
                    LogUtil.i(TAG, "setLocalViewChanged currentChangedRemoteUserId:" + currentChangedRemoteUserId);
                    currentChangedRemoteUserId = null;
                    setLocalWindowChanged(new Surface(localTextureViewChanged.getSurfaceTexture()), 1, (Activity) localTextureViewChanged.getContext());
                }
            }
            // The slot markers are switched to the local user even when the surface is not yet
            // available, and the remote user who held the slot is unbound. The listener attached
            // below binds the local surface later.
            if (currentChangedRemoteUserId != null) {
                //远端参数
                setRemoteWindowChange(null, currentChangedRemoteUserId, 1);
            }
            // The local user takes the slot marker, and initTextureChangedListener treats the view
            // as local because its id equals mEZRtc.localUserId.
            currentChangedLocalUserId = mEZRtc.localUserId;
            currentChangedRemoteUserId = null;
            initTextureChangedListener(localTextureViewChanged, mEZRtc.localUserId, 1);
        } else if (currentChangedLocalUserId != null) {
            LogUtil.i(TAG, "setLocalViewChanged null");
            setLocalWindowChanged(null, 1, null);
            currentChangedLocalUserId = null;
            if (localTextureViewChanged != null) {
                localTextureViewChanged.setSurfaceTextureListener(null);
            }
        }
    }

    /**
     * The canvas is marked with the inherited userId field, not with a parameter of this method.
     */
    private void setLocalWindow(Surface surface, int regionId, Activity activity) {
        mEZRtc.setLocalView(surface, regionId, activity);
        refreshCanvasViewStatus(localTextureView, surface, userId);
    }

    /**
     * Same engine call as setLocalWindow, but the flags go to the canvas of
     * localTextureViewChanged. The callers always pass region 1.
     */
    private void setLocalWindowChanged(Surface surface, int regionId, Activity activity) {
        mEZRtc.setLocalView(surface, regionId, activity);
        refreshCanvasViewStatus(localTextureViewChanged, surface, userId);
    }

    public void setBeautyConfig(final float whitenessIntensity, final float smoothnessIntensity, final float ruddyIntensity) {
        mEZRtc.setBeautyParam(whitenessIntensity, smoothnessIntensity, ruddyIntensity);
    }

    @Override
    public void setBeautyEnable(final boolean enable) {
        mEZRtc.setBeautyEnable(enable);
    }

    @Override
    public void setBeautyFilter(final int type, final float value) {
        mEZRtc.setBeautyFilter(type, value);
    }

    /**
     * One listener serves both kinds of occupant. At each callback, comparing userId with
     * mEZRtc.localUserId decides between local (region 1) and remote binding. On availability the
     * other kind of occupant is unbound first. On destroy a remote view is unbound only if its
     * user still holds the slot, so an old view being destroyed does not clear a newer occupant.
     */
    private void initTextureChangedListener(final TextureView changedTextureView, final String userId, final int renderType) {
        changedTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtil.i(TAG, "initTextureChangedListener onSurfaceTextureAvailable userId:" + userId + " localUserId:" + mEZRtc.localUserId);
                // The comparison happens when the event fires, so it uses the local user id known
                // at that moment.
                if (userId.equals(mEZRtc.localUserId)) {
                    if (currentChangedRemoteUserId != null) {
                        LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + currentChangedRemoteUserId);
                        //远端参数
                        setRemoteWindowChange(null, currentChangedRemoteUserId, renderType);
                        currentChangedRemoteUserId = null;
                    }
                    if (changedTextureView.getContext() instanceof Activity) {
                        setLocalWindowChanged(new Surface(surface), 1, (Activity) changedTextureView.getContext());
                    }
                } else {
                    if (currentChangedLocalUserId != null) {
                        LogUtil.i(TAG, "setLocalViewChanged null");
                        setLocalWindowChanged(null, 1, null);
                        currentChangedLocalUserId = null;
                    }
                    LogUtil.i(TAG, "Test1234 setRemoteView  region 1 : " + changedTextureView.getSurfaceTexture());
                    //远端参数
                    setRemoteWindowChange(new Surface(surface), userId, renderType);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogUtil.i(TAG, "initTextureChangedListener setRemoteViewChanged onSurfaceTextureSizeChanged width: " + width + " height:" + height);
                if (userId.equals(mEZRtc.localUserId)) {
                    if (changedTextureView.getContext() instanceof Activity) {
                        setLocalWindowChanged(new Surface(changedTextureView.getSurfaceTexture()), 1, (Activity) changedTextureView.getContext());
                    }
                } else {
                    if (currentChangedRemoteUserId != null) {
                        LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + currentChangedRemoteUserId);
                        //远端参数
                        setRemoteWindowChange(null, currentChangedRemoteUserId, renderType);
                    }
                    //远端参数
                    setRemoteWindowChange(new Surface(changedTextureView.getSurfaceTexture()), userId, renderType);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtil.i(TAG, "initTextureChangedListener onSurfaceTextureDestroyed userId:" + userId + " localUserId:" + mEZRtc.localUserId + " code:" + changedTextureView.hashCode());
                if (userId.equals(mEZRtc.localUserId)) {
                    if (currentChangedLocalUserId != null) {
                        LogUtil.i(TAG, "setLocalViewChanged null");
                        setLocalWindowChanged(null, 1, null);
                        currentChangedLocalUserId = null;
                    }
                } else if (userId.equals(currentChangedRemoteUserId)) {
                    LogUtil.i(TAG, "setRemoteViewChanged remoteView = null userId:" + userId);
                    //远端参数
                    setRemoteWindowChange(null, userId, renderType);
                    currentChangedRemoteUserId = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * 刷新远端或者本地窗口状态
     *
     * @param user 用户ID，屏幕共享为"0"
     */
    private void refreshCanvasViewStatus(TextureView textureView, Surface surface, String user) {
        // Only a view whose direct parent is a VideoCanvasView is updated. Binding records the
        // user and sets videoOpen, and unbinding empties the user and sets videoOpen to false. The
        // canvas flags therefore follow whichever surface was last given to the engine through
        // these helpers.
        if (textureView != null && textureView.getParent() instanceof VideoCanvasView) {
            VideoCanvasView videoCanvasView = (VideoCanvasView) textureView.getParent();
            if (surface != null) {
                videoCanvasView.userId = user;
                videoCanvasView.videoOpen = true;
            } else {
                videoCanvasView.userId = "";
                videoCanvasView.videoOpen = false;
            }
        }
    }

    @Override
    public void setLogLevelDebug(final RTCConstant.BavLogLevel logLevel) {
        mEZRtc.setLogLevelDebug(logLevel);

    }

    @Override
    public void setShareViewScaleEnable(boolean enable) {
        isShareViewScaleEnable = enable;
    }

    @Override
    public void enableRoomSound(boolean enable) {
        LogUtil.i(TAG, "enableRoomSound " + enable);
        mEZRtc.enableRoomSound(enable);
    }

    @Override
    public void forceCloseOtherScreenShare() {
        mEZRtc.forceCloseOtherScreenShare();
    }

    @Override
    public void setCameraTextureCallback(final RTCPreviewTextureCallBack textureCallBack) {
        mEZRtc.setCameraTextureCallback(textureCallBack);
    }

    @Override
    public void autoSubscribeAudio(boolean subScribe) {
        mEZRtc.autoSubscribeAudio(subScribe);
    }

    @Override
    public void enableAudioDataCallback(boolean enable) {
        mEZRtc.enableAudioDataCallback(enable);
    }

    @Override
    public void onRecvLog(String log) {

    }

    /**
     * Double-checked locking on this object. The first unsynchronized read is the fast path, and
     * the second check inside the lock stops two threads from each creating a Handler.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
