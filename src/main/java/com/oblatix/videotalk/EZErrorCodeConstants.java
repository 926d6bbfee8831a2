/*
 * Integer error codes reported during preview and talk. Most are NPQ_OFFSET (50000) plus a small
 * number, grouped by the hundreds digit: 50006 to 50039 for connection, room and server events,
 * 501xx and 502xx for stop reasons, 503xx for talk, 505xx, 506xx and 507xx for the SDGW, VC and
 * P2P paths, and 50801 for missing parameters. Capture codes sit apart near 10000 and 20000, and
 * CLIENT_ERROR is a plain 3. Implementing CaptureAndEncodeErrorConstants makes that interface's
 * constants reachable through this class as well.
 */
package com.oblatix.videotalk;

import com.oblatix.mediarecoder.CaptureAndEncodeErrorConstants;

/**
 * 预览、对讲过程中错误码
 *
 */

public class EZErrorCodeConstants implements CaptureAndEncodeErrorConstants {

    //问题类型
    static final int NPQ_OFFSET = 50000;
    /**
     * Not offset by NPQ_OFFSET, so its value 3 cannot equal any of the 5xxxx codes here.
     */
    public static final int CLIENT_ERROR = 3;


    /**
     * 连接失败
     */
    public static final int BAV_CLIENT_EVENT_CONNECT_FAIL                     = (NPQ_OFFSET + 6);
    /**
     * Example: CONNECTION_CLOSE is 50000 + 7 = 50007. Callers compare raw ints, so every derived
     * code here moves with NPQ_OFFSET.
     */
    public static final int BAV_CLIENT_EVENT_CONNECTION_CLOSE                  = (NPQ_OFFSET + 7); //连接断开：网络问题或者对端关闭
    public static final int BAV_CLIENT_EVENT_KEEPALIVE_TIMEOUT                = (NPQ_OFFSET + 8); //客户端长时间未收到对端数据
    public static final int BAV_CLIENT_EVENT_REFUSE_JOIN_ROOM                 = (NPQ_OFFSET + 9); //不允许加入该房间：只有使用相同useridpwd创建的client才能加入房间
    public static final int BAV_CLIENT_EVENT_OTHER_DISCONNECT                  = (NPQ_OFFSET + 10);
    public static final int BAV_CLIENT_EVENT_ROOM_INVALID                     = (NPQ_OFFSET + 11); //房间不存在

    /**
     * 交互VTM 失败
     */
    public static final int BAV_CLIENT_EVENT_CMD_TIMEOUT                   = (NPQ_OFFSET + 12);
    public static final int BAV_CLIENT_EVENT_UDP_FAIL                       = (NPQ_OFFSET + 13);
    public static final int BAV_CLIENT_EVENT_CONNECT_VTM_FAIL               = (NPQ_OFFSET + 14);
    public static final int BAV_CLIENT_EVENT_VTM_TIMEOUT                    = (NPQ_OFFSET + 15);
    public static final int BAV_CLIENT_EVENT_DEV_RSP_TIMEOUT                = (NPQ_OFFSET + 16);
    public static final int BAV_CLIENT_EVENT_ROOMID_FULL                    = (NPQ_OFFSET + 17); //房间人数已满
    /**
     * Declaration order does not follow value order: DEV_OFFLINE is 50020 while the next two are
     * 50019 and 50018, so check values, not position, when looking for a free code.
     */
    public static final int BAV_CLIENT_EVENT_DEV_OFFLINE                    = (NPQ_OFFSET + 20); //设备不在线
    public static final int BAV_CLIENT_EVENT_ROOM_IS_EXIST                  = (NPQ_OFFSET + 19); //房间已经存在
    public static final int BAV_CLIENT_EVENT_AUTH_FAIL                      = (NPQ_OFFSET + 18); //申请cas/vtm授权失败
    public static final int BAV_CLIENT_EVENT_USER_STOPS                     = (NPQ_OFFSET + 21); //用户调用stop接口
    public static final int BAV_CLIENT_EVENT_BAV_STOPS                      = (NPQ_OFFSET + 22); //bav内部停止
    public static final int BAV_CLIENT_EVENT_NO_ONE_ANSWERED                = (NPQ_OFFSET + 23); //无人应答
    public static final int BAV_CLIENT_EVENT_SRTP_INIT_FAIL                 = (NPQ_OFFSET + 24); //srtp初始化失败
    public static final int BAV_CLIENT_EVENT_STS_CHECK_CLIENT_KEEP_TIMEOUT  = (NPQ_OFFSET + 25); //STS检测到客户端长时间未发送保活数据
    public static final int BAV_CLIENT_EVENT_CLIENT_DISCONNECT_SERVER       = (NPQ_OFFSET + 26); //客户端与服务器断开连接
    public static final int BAV_CLIENT_EVENT_CLIENT_AUDIO_INFO_ERROR        = (NPQ_OFFSET + 27); //音频参数错误
    public static final int BAV_CLIENT_EVENT_CLIENT_SYS_ERROR               = (NPQ_OFFSET + 28); //系统错误
    public static final int BAV_CLIENT_EVENT_CAS_RPC_ERROR                  = (NPQ_OFFSET + 29); //cas/rpc调用失败
    public static final int BAV_CLIENT_EVENT_AUTH_TIME_OUT                   = (NPQ_OFFSET + 30); //发送鉴权请求后, 服务器无回应
    public static final int BAV_CLIENT_EVENT_STSADDER_EMPTY                 = (NPQ_OFFSET + 31); //申请STS授权就绪，但本地缓存STS地址列表为空
    public static final int BAV_CLIENT_EVENT_VTMADDER_EMPTY                 = (NPQ_OFFSET + 32); //申请vtm授权就绪，但本地缓存vtm地址列表为空
    /**
     * Same here: OTHER_TCP_TIMEOUT is 50034 before OTHER_UDP_TIMEOUT at 50033, and NOT_SUPPORT_TCP
     * is 50036 before ROOM_IS_NOT_EXIST at 50035.
     */
    public static final int BAV_CLIENT_EVENT_OTHER_TCP_TIMEOUT              = (NPQ_OFFSET + 34); //tcp回退其它准备双工超时
    public static final int BAV_CLIENT_EVENT_OTHER_UDP_TIMEOUT              = (NPQ_OFFSET + 33); //自定义穿透udp回退准备超时
    public static final int BAV_CLIENT_EVENT_NOT_SUPPORT_TCP                = (NPQ_OFFSET + 36); //BST未回退tcp，客户端未采用tcp编码
    public static final int BAV_CLIENT_EVENT_ROOM_IS_NOT_EXIST              = (NPQ_OFFSET + 35); //房间不存在
    public static final int BAV_CLIENT_EVENT_ROOM_TIME_OUT                  = (NPQ_OFFSET + 37); //房间内业务超时退出
    public static final int BAV_CLIENT_EVENT_WINDOW_OVERFLOW                = (NPQ_OFFSET + 38); //数据发送拥塞
    public static final int BAV_CLIENT_EVENT_ROOM_KEY_ENPTY                 = (NPQ_OFFSET + 39); //房间密钥为空
    /**
     * 50801 stands alone, well above the 50006 to 50039 run.
     */
    public static final int BAV_CLIENT_EVENT_PARAMS_INVALID                 = (NPQ_OFFSET + 801); //参数缺失

    /**
     * Stop reasons occupy two blocks: 50101 to 50106 here and 50201 to 50205 below.
     */
    public static final int BAV_CLIENT_EVENT_STOP_REFUSE                     = (NPQ_OFFSET + 101);
    public static final int BAV_CLIENT_EVENT_STOP_NOANSWER                   = (NPQ_OFFSET + 102);
    public static final int BAV_CLIENT_EVENT_STOP_CALLING                    = (NPQ_OFFSET + 103);
    public static final int BAV_CLIENT_EVENT_STOP_TEMPERATURE_HIGH           = (NPQ_OFFSET + 104);
    public static final int BAV_CLIENT_EVENT_STOP_OPEN_CAMERA_FAIL           = (NPQ_OFFSET + 105);
    public static final int BAV_CLIENT_EVENT_STOP_BVING                      = (NPQ_OFFSET + 106);
    public static final int BAV_CLIENT_EVENT_STOP_DISCONNECT                 = (NPQ_OFFSET + 201);
    public static final int BAV_CLIENT_EVENT_STOP_DISCONNECTINTG             = (NPQ_OFFSET + 202);
    public static final int BAV_CLIENT_EVENT_STOP_TEMPERATURE_HIGHING        = (NPQ_OFFSET + 203);
    public static final int BAV_CLIENT_EVENT_STOP_ALARM_CLOCK_BREAK          = (NPQ_OFFSET + 204);
    public static final int BAV_CLIENT_EVENT_STOP_CALL_BREAK                 = (NPQ_OFFSET + 205);

    /**
     * Talk codes take the values 50301, 50302, 50304 and 50305.
     */
    public static final int BAV_CLIENT_EVENT_TALK_TALKING                    = (NPQ_OFFSET + 301); //客户端正在对讲
    public static final int BAV_CLIENT_EVENT_TALK_OPR_OR_CRYT_NO_MATCH       = (NPQ_OFFSET + 302); //对端音频设置和本端对讲设置的编码格式或位
    public static final int BAV_CLIENT_EVENT_TALK_PRIVACY_COVER              = (NPQ_OFFSET + 304); //客户端请求对讲时，发现设备正在使用隐私遮挡功能
    public static final int BAV_CLIENT_EVENT_TALK_DEV_CONN_ERR               = (NPQ_OFFSET + 305); //设备连接中
    /**
     * VC codes run from 50601 to 50606.
     */
    public static final int BAV_CLIENT_EVENT_VC_CONNECT_FAIL                 = (NPQ_OFFSET + 601); //连接VC失败
    public static final int BAV_CLIENT_EVENT_VC_TIMEOUT                      = (NPQ_OFFSET + 602); //等待VC响应超时
    public static final int BAV_CLIENT_EVENT_VC_ADDER_EMPTY                  = (NPQ_OFFSET + 603); //VC服务器地址为空
    public static final int BAV_CLIENT_EVENT_ROOM_CLIENT_IS_EXIST            = (NPQ_OFFSET + 604); //用ClientId发起的房间创建，发现房间已存在时需要返回Errmsg
    public static final int BAV_CLIENT_EVENT_VC_AUTH_ERROR                   = (NPQ_OFFSET + 605); //权限有问题
    public static final int BAV_CLIENT_EVENT_VC_DISROOM_ERROR                 = (NPQ_OFFSET + 606); //离开房间失败

    /**
     * P2P codes run from 50701 to 50704 and carry no comments; only their names and values tell
     * them apart.
     */
    public static final int BAV_CLIENT_EVENT_P2P_CONNECT_FAIL                = (NPQ_OFFSET + 701);
    public static final int BAV_CLIENT_EVENT_P2P_TIMEOUT                     = (NPQ_OFFSET + 702);
    public static final int BAV_CLIENT_EVENT_P2P_ADDER_EMPTY                 = (NPQ_OFFSET + 703);
    public static final int BAV_CLIENT_EVENT_P2P_DECODE_FAIL                 = (NPQ_OFFSET + 704);


    /**
     * SDGW codes run from 50501 to 50503.
     */
    public static final int BAV_CLIENT_EVENT_SDGW_DEVSERIAL_CALLING           = (NPQ_OFFSET + 501); //当前设备序列号被占用
    public static final int BAV_CLIENT_EVENT_SDGW_NET_ERROR                 = (NPQ_OFFSET + 502);//当前设备的网络地址为空
    public static final int BAV_CLIENT_EVENT_SDGW_AUTH_FAIL                  = (NPQ_OFFSET + 503);

    /**
     * Capture codes use their own bases and no offset: the authorize failures 10152 and 20153 lie
     * above AUDIO_CAPTURE 10000 and VIDEO_CAPTURE 20000, all below the 5xxxx range.
     */
    public static final int VIDEO_CAPTURE       = 20000;
    public static final int AUDIO_CAPTURE       = 10000;
    public static final int AUDIO_CAPTURE_AUTHORIZE_FAILED          = 10152;
    public static final int VIDEO_CAPTURE_AUTHORIZE_FAILED          = 20153;

    /**
     * Private, so the value 60000 is visible only inside this class.
     */
    private static final int PLAYER_OFFSET = 60000;
    /**
     * Private constructor: outside code cannot create instances and reaches the codes statically.
     */
    private EZErrorCodeConstants() {}

}
