/*
 * Static entry points for process-wide talk settings, each forwarding to JNAApi.sJNAApi,
 * NativeAPI, LogUtil, CameraHolder or the EZAudioManager singleton; the class keeps no state of
 * its own.
 */
package com.oblatix.videotalk;

import android.util.Size;

import com.oblatix.mediarecoder.camera.CameraData;
import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.bean.EZEcdhKeyInfo;

/**
 * @Description : video talk global API
 *
 */
public class EZGlobalSDK {

    /**
     * 设置打印log的使能
     */
    public static void setLogPrintEnable(boolean enable) {
        // Java logging and the native talk log follow enable, but the player log level is set to 2
        // on every call, whether enabling or disabling.
        LogUtil.setLogPrintEnable(enable);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);
        //设置playsdklib 日志等级
        JNAApi.sJNAApi.initPlayerSDKLog(2);
    }



    /**
     * 通知网络变化
     */
    public static void setNetworkChange(int net) {
        JNAApi.sJNAApi.set_network_change(net);
    }

    /**
     * 设置BAV配置
     */
    public static int setBavConfig(int bvConfigType, int bvConfigValue) {
        return JNAApi.sJNAApi.ez_set_bav_config(bvConfigType, bvConfigValue);
    }

    public static int genEcdhInfo(EZEcdhKeyInfo ezEcdhKeyInfo) {
        return NativeAPI.generateECDHKey(ezEcdhKeyInfo);
    }
    public static void setEcdhInfo(EZEcdhKeyInfo ezEcdhKeyInfo) {
        // The length fields are passed as they stand, separately from the key arrays, not taken
        // from the arrays' lengths.
        NativeAPI.setClientECDHKey(ezEcdhKeyInfo.szPBKey,ezEcdhKeyInfo.iPBKeyLen,ezEcdhKeyInfo.szPRKey,ezEcdhKeyInfo.iPRKeyLen);
    }

    public static Size getCameraResolution() {
        CameraData cameraData = CameraHolder.instance().getCameraData();
        // Returns null when the holder has no camera data.
        if (null != cameraData) {
            return new Size(cameraData.cameraWidth, cameraData.cameraHeight);
        }
        return null;
    }

    /**
     * 是否交给sdk控制切换通话路由
     */
    public static void enableAudioRoute(boolean enable) {
        // init reads this flag when it runs, so changing it after init leaves the current
        // listeners and routing in place.
        EZAudioManager.getInstance().audioControlEnable = enable;
    }
}
