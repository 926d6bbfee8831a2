/*
 * Callback interface that reports an error code, audio source and destination format parameters,
 * and typed byte buffers. MessageType holds the integer codes for result, header, first data,
 * video and audio messages.
 */
package com.oblatix.npcsdk;

public interface OnNpcListener {

    void onError(int error);

    /**
     * Each group of three gives format, bits and rate, first for the source and then for the
     * destination.
     */
    void onAudioParamsDataBack(int srcFmt, int srcBits, int srcRate, int desFmt, int desBits, int desRate);

    void onDataBack(int type, byte[] data, int size);

    /**
     * 解码类型
     */
    class MessageType {

        /** 消息类型－返回结果 */
        public static final int EZ_MSG_TYPE_RESULT = 0x00;
        /** 消息类型－文件头 */
        public static final int EZ_MSG_TYPE_HEADER = 0x01;
        /** 消息类型－首帧信息完毕 */
        public static final int EZ_MSG_TYPE_FIRST_DATA = 0x02;
        /** 消息类型－视频 */
        public static final int EZ_MSG_TYPE_VIDEO = 0x03;
        /** 消息类型－音频 */
        public static final int EZ_MSG_TYPE_AUDIO = 0x04;
    }
}
