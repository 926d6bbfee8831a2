/*
 * Turns native meeting messages into log report calls. The native side calls onMsg with a message
 * type, an event code and a data pointer, and onMsg reads the matching JNA structure and passes
 * selected fields to the EZVideoTalkLogReportManager given at construction. Only notify and error
 * messages are handled; any other message is only logged. One field links two events: the string
 * from the unsubscribe statistics event is kept and handed over on a later audio unsubscribe, so
 * that event must come first for its data to be included.
 */
package com.oblatix.videotalk;

import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientMoveOut;
import com.oblatix.videotalk.jna.BavClientRoomInfo;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Pointer;

import java.util.Collections;

class LogReportVideoMeetingCallBack implements JNAApi.MsgCallback {

    private static final String TAG = "LogReportVideoMeetingCa";
    /**
     * Holds the text of the latest unsubscribe statistics event; it stays null until one arrives
     * and is not reset after use, so a later audio unsubscribe without a new statistics event
     * passes the same string again.
     */
    private String unSubscribeAudioData = null;
    private final EZVideoTalkLogReportManager logReportManager;

    LogReportVideoMeetingCallBack(EZVideoTalkLogReportManager manager) {
        logReportManager = manager;
    }


    @Override
    public int onMsg(int iType, int iMsg, Pointer data, int len, long userdata, int clientId) {
        LogUtil.d(TAG, "onMsg eventType:" + iType + " eventCode:" + iMsg + " clientId:" + clientId);
        try {
            switch (iType) {
                // 事件
                case EZMessageType.BAV_CLIENT_EVENT_NOTIFY:
                    // Codes from EZEventCodeConstants and from its VIDEO_TALK_EVENT_CODE group
                    // share this switch, so their values must differ or the switch will not
                    // compile.
                    switch (iMsg) {
                        // 入会信息
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM:
                            try {
                                BavClientJoinInfo bavClientJoinInfo = new BavClientJoinInfo(data);
                                // read() copies the native memory behind data into the Java
                                // fields; without it the structure would hold only default values.
                                bavClientJoinInfo.read();
                                logReportManager.onJoinRoom(bavClientJoinInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // 房间信息
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_JOIN_ROOM_OK:
                            try {
                                BavClientRoomInfo bavClientRoomInfo = new BavClientRoomInfo(data);
                                bavClientRoomInfo.read();
                                String voiceServerAddress = StringUtils.bytes2String(bavClientRoomInfo.m_szStreamAddr);
                                // A stream address with code 0 closes the join report as a
                                // success; the error branch below closes it with an empty address
                                // and the error code instead.
                                logReportManager.endJoinRoom(voiceServerAddress, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        // 被移出房间
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_MOVE_OUT:
                            try {
                                BavClientMoveOut bavClientMoveOut = new BavClientMoveOut(data);
                                bavClientMoveOut.read();
                                // quitRoom receives the fixed value 1 here, whatever the move-out
                                // structure holds.
                                logReportManager.quitRoom(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        //端上下行视频统计数据
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_LOCAL_VIDEO_STATS:
                            try {
                                BavClientSBavLocalVideoStats localVideoStats = new BavClientSBavLocalVideoStats(data);
                                localVideoStats.read();
                                // The structure holds one stream's figures, so a one-element list
                                // carries the video detail and null fills the audio slot; the
                                // local audio case below does the reverse.
                                EZVideoTalkLogReportManager.VideoSendDetail videoSendDetail = new EZVideoTalkLogReportManager.VideoSendDetail();
                                videoSendDetail.encodeBitRate = localVideoStats.encBitrate;
                                videoSendDetail.sendBitRate = localVideoStats.sentBitrate;
                                videoSendDetail.packetLossRate = localVideoStats.packetLossRate;
                                videoSendDetail.frameRate = localVideoStats.sentFrameRate;
                                // The native stream type goes through streamTypeMappingBav rather
                                // than being stored raw.
                                videoSendDetail.mediaType = EZVideoTalkLogReportManager.streamTypeMappingBav(localVideoStats.streamType);
                                logReportManager.reportSendDetail(Collections.singletonList(videoSendDetail), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        //端上下行音频统计数据
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_LOCAL_AUDIO_STATS:
                            try {
                                BavClientSBavLocalAudioStats localAudioStats = new BavClientSBavLocalAudioStats(data);
                                localAudioStats.read();
                                EZVideoTalkLogReportManager.AudioSendDetail audioSendDetail = new EZVideoTalkLogReportManager.AudioSendDetail();
                                audioSendDetail.encodeBitRate = localAudioStats.encBitrate;
                                audioSendDetail.sendBitRate = localAudioStats.sentBitrate;
                                audioSendDetail.packetLossRate = localAudioStats.packetLossRate;
                                // The native level becomes inputLevel on the sending side, while
                                // the remote audio case below maps level to outputLevel.
                                audioSendDetail.inputLevel = localAudioStats.level;
                                logReportManager.reportSendDetail(null, audioSendDetail);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        //上报视频下行的相关数据
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_REMOTE_VIDEO_STATS:
                            try {
                                BavClientSBavRemoteVideoStats remoteVideoStats = new BavClientSBavRemoteVideoStats(data);
                                remoteVideoStats.read();
                                EZVideoTalkLogReportManager.VideoReceiveDetail videoReceiveDetail = new EZVideoTalkLogReportManager.VideoReceiveDetail();
                                videoReceiveDetail.bitRate = remoteVideoStats.receivedBitrate;
                                videoReceiveDetail.frameRate = remoteVideoStats.receivedFrameRate;
                                videoReceiveDetail.packetLossRate = remoteVideoStats.packetLossRate;
                                videoReceiveDetail.jitter = remoteVideoStats.recvJitter;
                                videoReceiveDetail.delay = remoteVideoStats.delayMs;
                                videoReceiveDetail.frozenTime = remoteVideoStats.totalFrozenTime;
                                videoReceiveDetail.mediaType = EZVideoTalkLogReportManager.streamTypeMappingBav(remoteVideoStats.streamType);
                                // The receiving client comes from the stats structure, not from
                                // the callback's clientId argument.
                                logReportManager.reportReceiveDetail(remoteVideoStats.clientId, Collections.singletonList(videoReceiveDetail), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        //上报音频下行的相关数据
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_REMOTE_AUDIO_STATS:
                            try {
                                BavClientSBavRemoteAudioStats remoteAudioStats = new BavClientSBavRemoteAudioStats(data);
                                remoteAudioStats.read();
                                EZVideoTalkLogReportManager.AudioReceiveDetail audioReceiveDetail = new EZVideoTalkLogReportManager.AudioReceiveDetail();
                                audioReceiveDetail.bitRate = remoteAudioStats.receivedBitrate;
                                audioReceiveDetail.packetLossRate = remoteAudioStats.packetLossRate;
                                audioReceiveDetail.jitter = remoteAudioStats.recvJitter;
                                audioReceiveDetail.delay = remoteAudioStats.delayMs;
                                audioReceiveDetail.frozenTime = remoteAudioStats.totalFrozenTime;
                                audioReceiveDetail.outputLevel = remoteAudioStats.level;
                                logReportManager.reportReceiveDetail(remoteAudioStats.clientId, null, audioReceiveDetail);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        //上报订阅语音和取消订阅语音(订阅是开始，取消订阅结束)
                        case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_AUDIO_SUBSCRIBE:
                            try {
                                BavClientAudioAvailable clientAudioAvailable = new BavClientAudioAvailable(data);
                                clientAudioAvailable.read();
                                // Only the value 1 starts the voice subscription timer; any other
                                // value counts as an unsubscribe and passes on the saved
                                // statistics string, which is null if no statistics event came
                                // before it.
                                if(clientAudioAvailable.m_sAvailable == 1){
                                    logReportManager.startSubscriptionVoiceTimeEvent();
                                }else{
                                    logReportManager.unsubscribeAudio(clientAudioAvailable.m_uClientId, unSubscribeAudioData);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Java allows default anywhere in a switch; the cases after it still match
                        // their own codes, and only unlisted codes reach this break.
                        default:
                            break;
                        // 首帧显示
                        case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DATA_COME:
                            try{

                                // Pairs with startSubscriptionVoiceTimeEvent above: a subscribe
                                // event with m_sAvailable 1 starts the timer and this event ends
                                // it; the data pointer is not read.
                                logReportManager.endSubscriptionVoiceTimeEvent();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        // 远端流通知
                        case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DISPLAY:
                            try{
                                BavClientVideoTalkVideoSize bavClientVideoTalkVideoSize = new BavClientVideoTalkVideoSize(data);
                                bavClientVideoTalkVideoSize.read();
                                // Only the callback's clientId is passed on; the size structure is
                                // read, but its values are not reported.
                                logReportManager.endSubscriptionPlotTimeEvent(clientId);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        // 取消订阅统计数据
                        case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_UNSUBSCRIBE_STATISTICS:

                            try{
                                // getString(0) reads a zero-terminated string from the start of
                                // the buffer; a null data pointer throws here and is caught, so
                                // the previously saved value stays.
                                String returnValue = data.getString(0);
                                LogUtil.d(TAG, "VIDEO_TALK_EVENT_UNSUBSCRIBE_STATISTICS dataString:" + returnValue);
                                unSubscribeAudioData = returnValue;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                // 错误：该区间内的错误码结束入会上报
                case EZMessageType.BAV_CLIENT_EVENT_ERROR:
                    // The range is inclusive: 50006 and 50605 both end the join report with that
                    // code, while 50005 or 50606 are only logged on entry.
                    if (iMsg >= 50006 && iMsg <= 50605) {
                        logReportManager.endJoinRoom("", iMsg);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The native side gets 0 whatever the message or outcome.
        return 0;
    }
}
