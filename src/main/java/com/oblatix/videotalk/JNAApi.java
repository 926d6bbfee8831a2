/*
 * Binds Java to the native library named ezwatch through JNA, declaring its callback types, the
 * structure layouts it exchanges, its exported functions and the buffer size constants those
 * layouts use. The library is loaded once into the static field sJNAApi, and native calls go
 * through that instance. ez_meeting_create returns what its comment calls the instance address,
 * and the other ez_meeting_* functions take it back as meetingId, while the ez_talk_* and ez_p2p_*
 * functions take a long hd. Native code reports events by calling the MsgCallback and LogCallback
 * objects handed to the create functions.
 */
package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientEZTalkStatusParam;
import com.oblatix.videotalk.jna.BavClientSpeedTestParams;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientStructureInviteDev;
import com.oblatix.videotalk.jna.DisplayCallback;
import com.oblatix.videotalk.jna.PCMCallback;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public interface JNAApi extends Library {
    /**
     * Interface fields are static and final, so the library loads when JNAApi is first
     * initialized; if loading fails, that initialization fails and every later use of the
     * interface fails with it.
     */
    JNAApi sJNAApi = Native.loadLibrary("ezwatch", JNAApi.class);

    /**
     * Implemented in Java and invoked from native code; JNA keeps a callback usable only while
     * Java holds a strong reference to it, so the object passed to a create function must stay
     * referenced as long as the native side may call it.
     */
    interface MsgCallback extends Callback {
        int onMsg(int iType, int iMsg, Pointer data, int len, long userdata, int objectType);
    }

    interface LogCallback extends Callback {
        void onLog(Pointer buff, int lenBuff, long userdata);
    }

    /**
     * Mirrors a native structure field for field; the ByValue and ByReference subclasses only
     * choose whether JNA passes it as a copy or as a pointer, and ez_talk_create takes the
     * ByReference form.
     */
    public static class EZ_TALK_PARAM extends Structure{
        public static class ByValue extends EZ_TALK_PARAM implements Structure.ByValue{ }
        public static class ByReference extends EZ_TALK_PARAM implements Structure.ByReference{ }

        public int m_iCltRole;
        public int m_iStreamType;
        public int m_szIsNpq;

        /// 客户端类型：1未知 2web  3windows 4android 5ios
        public int m_iCltType;
        /// 对方客户端类型，音视频时设置
        /// 客户端类型：1未知 2web  3windows 4android 5ios 6平板
        public int m_iOtherCltType;
        /// 认证类型：1萤石P2P  2萤石VCN
        public int m_iAuthType;

        public int m_iStsPort;
        public int m_iReason;
        public int m_iRoomId;

        public int m_iMaxBitrate;
        /// 最小码率（单位：kbps）
        public int m_iMinBitrate;

        /// 1-音视频，2-双流，3-终端监控，4-终端监控结束，5-文件，6-终端监控对讲，7-交换子码流
        public int m_iType;

        public int m_iVideo;

        public int m_iAudio;
        /**
         * Fixed-size byte arrays are laid out inline in the structure, so 33 bytes leave room for
         * at most 32 characters plus the terminating zero byte.
         */
        public byte[] m_szSelfId = new byte[33];   /// 自己的id 包含\0
        public byte[] m_szOterId = new byte[33];   /// 双流和音视频都是对端id，终端监控是设备id、通道号，组成  id$通道号

        /// 视频通道号 : 暂时在终端监控时生效，设置通道号
        public int m_iChanel;

        ///新增流类型:0x0001（首流）; 0x0002（子码流）; 0x0003（首子码流）;默认是0
        public int m_iDevStreamType;
        public  int m_iClientId;
        /**
         * Sized from an interface constant, so this buffer is STREAM_TOKEN_LEN + 1 = 513 bytes;
         * changing the constant changes the native layout.
         */
        public byte[] m_szAuthToken = new byte[STREAM_TOKEN_LEN + 1];    ///  认证服务器返回的认证token 包含\0
        public byte[] m_szStsAddr = new byte[CLIENT_STREAM_SVR_ADDR_LEN + 1];       ///  StreamTransServer服务器域名或ip地址 包含\0
        public byte[] m_szExtensionParas = new byte[CLIENT_STREAM_EXTENSION_LEN + 1];    ///  扩展参数  包含\0

        /// 文件路径
        public byte[] m_szFilePath = new byte[FILE_PATH + 1];

        public byte[] m_szVcAddr = new byte[CLIENT_STREAM_SVR_ADDR_LEN + 1];


        /// 正常端口为0，非0为模拟其他端口为vc端口
        public int m_iVcPort;

        /**
         * JNA lays out native memory in this list's order, not in declaration order: m_iChanel,
         * m_iDevStreamType and m_iClientId come before m_szSelfId here although they are declared
         * after it. The list must match the native structure exactly, and a new public field must
         * be added here or JNA rejects the structure with an error.
         */
        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("m_iCltRole", "m_iStreamType", "m_szIsNpq",
                    "m_iCltType", "m_iOtherCltType", "m_iAuthType", "m_iStsPort", "m_iReason", "m_iRoomId", "m_iMaxBitrate",
                    "m_iMinBitrate", "m_iType", "m_iVideo", "m_iAudio", "m_iChanel", "m_iDevStreamType", "m_iClientId", "m_szSelfId",
                    "m_szOterId", "m_szAuthToken", "m_szStsAddr", "m_szExtensionParas", "m_szFilePath", "m_szVcAddr", "m_iVcPort"
            );
        }

        /**
         * Builds the text by plain concatenation: numeric fields are written bare, and each byte
         * array is turned into a string with StringUtils.bytes2String and wrapped in quotes, one
         * field per line.
         */
        public String toJson() {
            return "{\n" + "\"m_iCltRole\": " + m_iCltRole + "," + "\n\"m_iStreamType\": " + m_iStreamType
                    + "," + "\n\"m_szIsNpq\": " + m_szIsNpq + "," + "\n\"m_iCltType\": " + m_iCltType + "," + "\n\"m_iOtherCltType\": "
                    + m_iOtherCltType + "," + "\n\"m_iAuthType\": " + m_iAuthType + "," + "\n\"m_iStsPort\": " + m_iStsPort
                    + "," + "\n\"m_iReason\": " + m_iReason + "," + "\n\"m_iRoomId\": " + m_iRoomId + "," + "\n\"m_iMaxBitrate\": " + m_iMaxBitrate
                    + "," + "\n\"m_iMinBitrate\": " + m_iMinBitrate + "," + "\n\"m_iType\": " + m_iType + "," + "\n\"m_iVideo\": " + m_iVideo
                    + "," + "\n\"m_iAudio\": " + m_iAudio + "," + "\n\"m_szSelfId\": \""
                    + StringUtils.bytes2String(m_szSelfId) + "\"," + "\n\"m_szOterId\": \"" + StringUtils.bytes2String(m_szOterId) + "\","
                    + "\n\"m_iChanel\": " + m_iChanel + "," + "\n\"m_iDevStreamType\": " + m_iDevStreamType + "," + "\n\"m_iClientId\": "
                    + m_iClientId + "," + "\n\"m_szAuthToken\": \"" + StringUtils.bytes2String(m_szAuthToken) + "\"," + "\n\"m_szStsAddr\": \""
                    + StringUtils.bytes2String(m_szStsAddr) + "\"," + "\n\"m_szExtensionParas\": \"" + StringUtils.bytes2String(m_szExtensionParas) + "\","
                    + "\n\"m_szFilePath\": \"" + StringUtils.bytes2String(m_szFilePath) + "\"," + "\n\"m_szVcAddr\": \""
                    + StringUtils.bytes2String(m_szVcAddr) + "\"," + "\n\"m_iVcPort\": " + m_iVcPort + "\n}";
        }
    }

    void ez_talk_setSoundMode(long hd, int talkMode, int sessionId);
    boolean ez_talk_stopRecordingRemote(long hd, int cltId);

    int ez_talk_start(long hd);
    void ez_talk_setHardDecode(int enable);
    void ez_talk_setLogPrintEnable(boolean isEnable);
    int ez_set_display_area(long hd, int x_, int y_, int w_, int h, int specWindowId, int streamID);
    int ez_talk_zoom_scale(long hd, int clientId, int windowId, float scale, float centerX, float centerY, int x, int y);
    int ez_talk_zoom_move(long hd, int clientId, int windowId, float relativeDimX, float relativeDimY, int x, int y);
    int ez_set_bav_config(int name, int value);
    int ez_talk_setDisplayRegion(long hd, int left, int top, int right, int bottom, int clientId, int windowId);
    int ez_p2p_start(long hd, StructureRtcP2PParam.ByReference param);
    int ez_p2p_setPeerConnectInfo(long hd, Pointer p, int size);

    int ez_p2p_set_local_ip(long hd, String szIp);

    ///android
    void ez_talk_setHardDecodeForPlayer(long hd, int clientId, int isOpen);

    /// 原生音视频
    void ez_set_play_agc_enable(long hd, int enable);
    void ez_set_play_anr_enable(long hd, int enable);
    /**
     * IntByReference passes a pointer to an int, so native code can write the size back and the
     * caller reads it with getValue() after the call.
     */
    int ez_get_bav_TransApi(long hd, int iAct, Pointer pSend, Pointer pRecv, IntByReference pRecvSize);
    int ez_p2p_getPunchInfo(long hd, int protocolType, ByteArrayByReference ppPunchInfo, IntByReference punchInfoSize);
    void ez_free_bav_TransBuf(long hd, Pointer pRecv);
    void ez_set_qualityInterval(int interval);
    void set_network_change(int type);
    /**
     * JNA binds by method name, so both overloads call the same native symbol ez_talk_create, one
     * with two arguments and one with three.
     */
    long ez_talk_create(EZ_TALK_PARAM.ByReference param, MsgCallback msgCallback);
    long ez_talk_create(EZ_TALK_PARAM.ByReference param, MsgCallback msgCallback, LogCallback logCallback);
    void ez_talk_destroy(long hd);
    void ez_talk_mute(long hd, boolean isMute, int clientId);
    int ez_p2p_stop(long hd, int reason);

    @Deprecated
    public class BavJoinInfo extends Structure {
        public int m_uRoomId;
        public int m_uClientId;
        public byte[] m_sCustomId = new byte[256];
        public byte[] m_szUserName = new byte[64];
        public short m_sJoinType;
        public int m_uShareClientId;
        public byte[] m_strAvatarUrl = new byte[512];
        public byte m_iCltType;
        /**
         * The Pointer constructor maps the structure onto existing native memory; the fields
         * receive the native values only once read() is called.
         */
        public BavJoinInfo(Pointer p) {
            super(p);
        }
        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("m_uRoomId", "m_uClientId", "m_sCustomId", "m_szUserName", "m_sJoinType",
                    "m_uShareClientId", "m_strAvatarUrl", "m_iCltType");
        }

        @Override
        public String toString() {
            // Prints only the room id, client id and custom id, with no separator between them;
            // room 5, client 7 and custom id abc give
            // m_uRoomId:[5]m_uClientId:[7]customerId:[abc].
            return "m_uRoomId:[" + m_uRoomId + "]"
                    + "m_uClientId:[" + m_uClientId + "]"
                    + "customerId:[" + StringUtils.bytes2String(m_sCustomId) + "]";
        }
    }

    /**
     * 设置PCM数据回调
     */
    void ez_meeting_setPCMCallback(long meetingId, PCMCallback callback);

    /**
     * 视频会议功能构造函数
     * return 返回实例地址
     */
    long ez_meeting_create(MsgCallback msgCallback, LogCallback logCallback);

    /**
     * For a structure argument JNA writes the Java fields to native memory before the call and
     * reads them back after it returns.
     */
    int ez_meeting_enter(long meetingId, BavClientStructureConfluenceParam.ByReference stConfPM);

    /**
     * 获取当前视频会议统计信息
     */
    String ez_meeting_get_statistics(long meetingId);

    float ez_get_last_scale(long meetingId, int clientId, int windowId);

    void ez_talk_refreshWindow(long meetingId, int clientId);

    /**
     * 设置显示回调
     */
    void ez_meeting_setDisplayCallback(long meetingId, DisplayCallback callback);

    /**
     * 获取当前视频会议各媒体流选择的解码器类型
     * @param clientId 对应各媒体流clientId
     * @return 0表示硬解;
     *         1表示软解;
     *         -1表示错误码，解码器信息获取失败。
     */
    int ez_meeting_get_decode_engine(long meetingId, int clientId);

    /**
     * sReason 退出房间事由
     */
    int ez_meeting_exit(long meetingId, int sReason);

    /**
     * 设置媒体流显示大小模式
     * @param eSTreamType 媒体流类型，包括本地预览、本端分享、远端分享、远端视频
     * @param dispType 显示模式
     *  0:  整个画面显示在画布，裁剪宽高传入0
     *  1:  裁剪宽高按照比例裁切更改为16：9
     *  2:  裁剪宽高按照比例裁切更改为5：4
     *  3.  裁剪宽高按照比例裁切更改为4：3
     *  4:  整个画面显示在画布，裁剪宽高传入原编码处理后的宽高
     */
    void ez_meeting_setScaleType(long meetingId, int eSTreamType, int dispType);

    /**
     * 开始速度探测
     */
    int ez_meeting_startSpeedTest(long meetingId, BavClientSpeedTestParams params);

    /**
     * 发送实时带宽
     */
    int ez_meeting_send_transport_bitrate(long meetingId, int outBitrate, int inBitrate);

    void ez_meeting_enable_room_sound(long meetingId, int enable);


    void ez_meeting_enableAudioVolumeEvaluation(long meetingId, int enable);

    int ez_meeting_sync_stream_state(long meetingId, int codecType);

    int ez_meeting_stopSpeedTest(long meetingId);

    /**
     * 设置视频流类型参数
     * streamType 主辅码流
     */
    int ez_meeting_setRemoteVideoStreamType(long meetingId, int clientId, int streamType);

    int ez_meeting_invite_dev(long meetingId, BavClientStructureInviteDev.ByReference stInvitePM);

    /**
     * 释放会议实例
     */
    void ez_meeting_dissolve(long meetingId);

    //硬件性能检查
    void ez_meeting_check_hard_condition(int eCodecType);

    /**
     * 获取状态参数结构体
     * 相关结构体 {@link BavClientEZTalkStatusParam}
     */
    BavClientEZTalkStatusParam.ByValue ez_talk_getStatusParam(long instance);

    /**
     * JNA converts a Java String argument to a zero-terminated native string in its default
     * encoding; the same applies to the IP address in ez_p2p_set_local_ip and the file path in
     * ez_talk_startRecordingRemote.
     */
    void ez_talk_shareScreen(long instance, String name, int transport);

    /**
     * 打开文件开始录制远端视频
     * return true接口调用成功，false接口调用失败
     */
    boolean ez_talk_startRecordingRemote(long instance, String filePath, int clientId);

    void ez_talk_stop(long instance, int reason);

    int initPlayerSDKLog(int lv);

    void ez_set_bavLogLevel(int level);

    /**
     * Interface constants are implicitly public static final; each buffer built from this one adds
     * a byte for the terminating zero, so m_szStsAddr and m_szVcAddr both hold 65 bytes.
     */
    public static final int CLIENT_STREAM_SVR_ADDR_LEN = 64;          ///m_szStsAddr  +   \0

    /**
     * Gives m_szExtensionParas 513 bytes, the same size that FILE_PATH gives m_szFilePath.
     */
    public static final int CLIENT_STREAM_EXTENSION_LEN = 512;          ///m_szExtensionParas  +   \0

    public static final int FILE_PATH = 512;

    public static final int CUSTOMID_LEN=256;

    public static final int SELFID_LEN = 256;

    public static final int STREAM_DEV_SERIAL_LEN = 32;         ///设备 serial 包含\0
    public static final int STREAM_SECRETKEY_LEN = 40;          ///设备 验证码 包含\0
    public static final int STREAM_TOKEN_LEN = 512;
    public static final int SIGNAL_SECRETKEY_LEN = 128;
}
