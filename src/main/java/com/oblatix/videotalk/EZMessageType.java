/*
 * Message type codes that EZRtcP2PImpl.onMsg branches on: 0 marks a notify event and 1 an error
 * event.
 */
package com.oblatix.videotalk;

public class EZMessageType {
    private EZMessageType(){}
    // /////// 提示次类型的消息，都用统一的消息码，从消息码再具体区分
    public static final int VIDEO_TALK_EVENT_NOTIFY                     = 0;//不带触发功能的消息

    // //////////////////  相关服务器回调的消息定义  /////////////////////////////////

    public static final int BAV_CLIENT_EVENT_NOTIFY                     = 0;//不带触发功能的消息

    /**
     * Events of this type reach the app through onError; type 0 events reach it through onNotify.
     */
    public static final int BAV_CLIENT_EVENT_ERROR                      = 1;//带有触发功能的消息
}
