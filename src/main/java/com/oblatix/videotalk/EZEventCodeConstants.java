/*
 * Event codes used inside com.oblatix.videotalk, all package-private. The nested
 * VIDEO_TALK_EVENT_CODE class derives 1001 to 1006 from a base of 1000, the top-level
 * BAV_CLIENT_EVENT_* codes are small integers from 0 to 40 with gaps, and BAV_CMD_TYPE holds two
 * command values, 0 and 1. The groups overlap in value, so a code only has meaning together with
 * the group it came from.
 */
package com.oblatix.videotalk;

/**
 * 视频对讲事件码
 *
 */

public class EZEventCodeConstants {

    /**
     * 1000
     */
    static final class VIDEO_TALK_EVENT_CODE {
        /**
         * Each event adds 1 to 6 to this base, e.g. DISPLAY = 1000 + 3 = 1003 and
         * UNSUBSCRIBE_STATISTICS = 1000 + 6 = 1006.
         */
        static final int VIDEO_TALK_EVENT_BASE = 1000;
        static final int VIDEO_TALK_EVENT_HEADER_COME = VIDEO_TALK_EVENT_BASE + 1;
        static final int VIDEO_TALK_EVENT_DATA_COME = VIDEO_TALK_EVENT_BASE + 2;
        static final int VIDEO_TALK_EVENT_DISPLAY = VIDEO_TALK_EVENT_BASE + 3;
        static final int VIDEO_TALK_EVENT_STREAMDELAY = VIDEO_TALK_EVENT_BASE + 4;
        static final int VIDEO_TALK_EVENT_STREAM_DELAY_STATISTICS = VIDEO_TALK_EVENT_BASE + 5;
        static final int VIDEO_TALK_EVENT_UNSUBSCRIBE_STATISTICS = VIDEO_TALK_EVENT_BASE + 6;
    }

    /**
     * Package-private; these codes are visible only inside com.oblatix.videotalk.
     */
    static final int BAV_CLIENT_EVENT_IDLE                             = (0);
    /**
     * 0 and 1 here equal BAV_CMD_ENCODE and BAV_CMD_FORCE_I_FRAME, so one switch over both groups
     * would have duplicate case labels and would not compile.
     */
    static final int BAV_CLIENT_EVENT_START_INPUT_DATA                 = (1);

    static final int BAV_CLIENT_EVENT_CMD                              = (2);
    static final int BAV_CLIENT_EVENT_CREATE_ROOM_OK                   = (3);

    static final int BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM                 = (4);
    static final int BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM                 = (5);
    static final int BAV_CLIENT_EVENT_CLIENT_TRANSFER                  = (6);
    static final int BAV_CLIENT_EVENT_BAV_AUDIO_STAT                   = (7);
    static final int BAV_CLIENT_EVENT_BAV_VEDIO_STAT                   = (8);

    static final int BAV_CLIENT_EVENT_BAV_CLIENT_INFO                  = (9);
    static final int BAV_CLIENT_EVENT_BAV_CLIENT_STAT                  = (10);

    static final int BAV_CLIENT_EVENT_CLIENT_AUDIO_AVAILABLE           = (11);
    static final int BAV_CLIENT_EVENT_CLIENT_VIDEO_AVAILABLE           = (12);
    static final int BAV_CLIENT_EVENT_CLIENT_SCREEN_SHARE_AVAILABLE    = (13);

    static final int BAV_CLIENT_EVENT_ROOM_MUTE_STATE_CHANGED          = (14);
    static final int BAV_CLIENT_EVENT_ROOM_REC_STATE_CHANGED           = (15);
    static final int BAV_CLIENT_EVENT_ROOM_SCREEN_SHARE_STATE_CHANGED  = (16);

    static final int BAV_CLIENT_EVENT_SCREEN_SHARE_INFO                = (17);

    static final int BAV_CLIENT_EVENT_OPEN_MIC_INFO                    = (18);

    /**
     * Values do not follow declaration order: MOVE_OUT 22 comes before JOIN_ROOM_OK 21 and
     * NETWORK_QUALITY 19, and STATISTICS 20 appears further down.
     */
    static final int BAV_CLIENT_EVENT_BAV_CLIENT_MOVE_OUT              = (22);

    static final int BAV_CLIENT_EVENT_JOIN_ROOM_OK                     = (21);

    static final int BAV_CLIENT_EVENT_NETWORK_QUALITY                  = (19);
    static final int BAV_CLIENT_EVENT_CLIENT_VOICE_VOLUME              = (23);

    static final int BAV_CLIENT_EVENT_LOCAL_VIDEO_STATS                = (24);
    static final int BAV_CLIENT_EVENT_LOCAL_AUDIO_STATS                = (25);
    static final int BAV_CLIENT_EVENT_REMOTE_VIDEO_STATS               = (26);
    static final int BAV_CLIENT_EVENT_REMOTE_AUDIO_STATS               = (27);

    static final int BAV_CLIENT_EVENT_SPEED_TEST_RESULT                = (28);  //测速结果
    static final int BAV_CLIENT_EVENT_CUSTOM_MSG                       = (29);  //自定义数据

    static final int BAV_CLIENT_EVENT_ROTATE                           = (30);  //横竖屏转换

    static final int BAV_CLIENT_EVENT_AUDIO_ABR                        = (31);  // 根据网络动态调整音频码率
    static final int BAV_CLIENT_EVENT_VIDEO_FPS                        = (32);  //设置编码帧率

    static final int BAV_CLIENT_EVENT_TRANSPARENT                      = (33); // 透传
    /**
     * STATISTICS is 20, filling the gap between NETWORK_QUALITY 19 and JOIN_ROOM_OK 21.
     */
    static final int BAV_CLIENT_EVENT_STATISTICS                       = (20);

    /**
     * After 33 the values jump to 35, then 40 and 39; 34, 36, 37 and 38 are not assigned in this
     * class.
     */
    static final int BAV_CLIENT_EVENT_ADAPTE_STRATEGY                  = (35);//自身适配策略
    static final int BAV_CLIENT_EVENT_CODEC_CONSULT                    = (40);//编码格式写入参数给到视屏媒体sdk

    static final int BAV_CLIENT_EVENT_CLIENT_AUDIO_SUBSCRIBE           = (39);

    /**
     * Package-private like the rest; code in this package refers to them as
     * BAV_CMD_TYPE.BAV_CMD_ENCODE and BAV_CMD_TYPE.BAV_CMD_FORCE_I_FRAME.
     */
    static final class BAV_CMD_TYPE{
        static final int BAV_CMD_ENCODE = 0;
        static final int BAV_CMD_FORCE_I_FRAME = 1;
    }
}
