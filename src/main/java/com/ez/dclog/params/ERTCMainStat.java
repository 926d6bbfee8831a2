/*
 * Collects statistics for one real-time call session and exposes them as HttpParam-annotated
 * fields for reporting. enter starts the timing window. The accu methods add sent bytes and remote
 * video seconds for each 2-second sampling period, and exit closes the window with a normal exit
 * reason. Remote audio time is not counted directly: it is derived as elapsed seconds minus
 * accumulated remote video seconds.
 */
package com.ez.dclog.params;

import com.ez.network.anotation.HttpParam;

public class ERTCMainStat extends ERTCBaseParams {
    /**
     * Length in seconds of the one sampling period that each accu call stands for.
     */
    public static final int ERTC_STATIC_PERIOD = 2;
    /**
     * Multiplier that turns kilobits per second into bytes per second (1024 / 8).
     */
    public static final int ERTC_Kbps_TO_Bps = 128;

    @HttpParam(name = "sid")
    public String sid;
    @HttpParam(name = "ip")
    public String ip;
    @HttpParam(name = "province")
    public String province;
    @HttpParam(name = "isp")
    public String isp;
    @HttpParam(name = "devModel")
    public String devModel;
    @HttpParam(name = "supplier")
    public int supplier;
    @HttpParam(name = "osVersion")
    public String osVersion;
    @HttpParam(name = "userId")
    public String userId;
    @HttpParam(name = "roomId")
    public String roomId;
    @HttpParam(name = "exitReason")
    public int exitReason;  //退出原因， 1-正常退出， 0-异常退出
    @HttpParam(name = "netType")
    public int netType;

    @HttpParam(name = "beginTime")
    public long beginTime;
    @HttpParam(name = "endTime")
    public long endTime;

    @HttpParam(name = "sendAudioBytes")
    public long sendAudioBytes;
    @HttpParam(name = "remoteAudioTime")
    public long remoteAudioTime;
    @HttpParam(name = "sendVideoBytes")
    public long sendVideoBytes;
    @HttpParam(name = "remoteHdVideoTime")
    public long remoteHdVideoTime; //HD
    @HttpParam(name = "remoteHhdVideoTime")
    public long remoteHhdVideoTime;
    @HttpParam(name = "remoteSdVideoTime")
    public long remoteSdVideoTime;
    @HttpParam(name = "systemName")
    public String systemName = "app_ertc_videoTalk_statistics";

    /**
     * Seconds of remote video counted by the no-argument accuRemoteVideoTime. It is not reported
     * itself; it is only subtracted in calcRemoteAudioTime.
     */
    private long remoteVideoTime;

    /**
     * Sets endTime equal to beginTime, so elapsed time is zero until the next update.
     */
    public void enter(int supplier) {
        this.supplier = supplier;
        beginTime = System.currentTimeMillis();
        endTime = beginTime;
    }

    /**
     * The end time is refreshed before the audio time is derived, so the derived value covers the
     * whole session.
     */
    public void exit() {
        updateEndTime();
        exitReason = 1;
        calcRemoteAudioTime();
    }

    /**
     * Non-positive bitrates are ignored; for example, 64 kbps adds 64 * 2 * 128 = 16384 bytes.
     */
    public void accuAudioByte(int bitrate) {
        if (bitrate > 0)
            sendAudioBytes += bitrate * ERTC_STATIC_PERIOD * ERTC_Kbps_TO_Bps;
    }

    public void accuVideoByte(int bitrate) {
        if (bitrate > 0)
            sendVideoBytes += bitrate * ERTC_STATIC_PERIOD * ERTC_Kbps_TO_Bps;
    }

    public void accuRemoteVideoTime() {
        remoteVideoTime += ERTC_STATIC_PERIOD;
        updateEndTime();
        calcRemoteAudioTime();
    }

    /**
     * Buckets by pixel count: 1920x1080 goes to Hhd, 960x540 (518400) goes to Hd, and 640x480 goes
     * to Sd. terminalTime is added without scaling.
     */
    public void accuRemoteVideoTime(int width, int height, int terminalTime) {
        int pixel = width * height;
        if (pixel > 921600) remoteHhdVideoTime += terminalTime;  //1280x720 = 921600
        else if (pixel <= 307200) remoteSdVideoTime += terminalTime;  //640x480 = 307200
        else remoteHdVideoTime += terminalTime;
    }

    public void updateEndTime() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Example: 30000 ms elapsed with 10 s of remote video gives 30 - 10 = 20 s; integer division
     * drops partial seconds.
     */
    public void calcRemoteAudioTime() {
        remoteAudioTime = (endTime - beginTime) / 1000 - remoteVideoTime;
    }


}
