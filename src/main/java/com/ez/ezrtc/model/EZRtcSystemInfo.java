/*
 * Gathers the device brand, Android SDK level and model into a nested object, and getInfo turns
 * that object into a JSON string with GsonUtils.
 */
package com.ez.ezrtc.model;

import android.os.Build;

import com.ez.baselib.utils.GsonUtils;

/**
 * @des:系统手机型号等参数
 */
public class EZRtcSystemInfo {

    public AudioAptParma AudioAptParm;

    public static EZRtcSystemInfo getSystemInfo() {
        EZRtcSystemInfo info = new EZRtcSystemInfo();
        AudioAptParma parma = new AudioAptParma();
        parma.brand = Build.BRAND;
        parma.system = Build.VERSION.SDK_INT;
        parma.model = Build.MODEL;
        info.AudioAptParm = parma;
        return info;
    }

    /**
     * Builds a fresh snapshot on each call, so the JSON reflects current Build values rather than
     * a cached copy.
     */
    public static String getInfo() {
        EZRtcSystemInfo systemInfo = EZRtcSystemInfo.getSystemInfo();
        return GsonUtils.toJson(systemInfo);
    }

    public static class AudioAptParma {
        public String brand;//手机RUI、华为
        public int system;//系统版本
        public String model;//手机型号 paiea-an00

    }
}
