/*
 * Declares static native entry points backed by the ezutils library, which the static initializer
 * loads on first use of the class. startTest returns an engine id that stopTest takes back, and
 * startSeedTest reports through a NetUtil.onSpeedListener.
 */
package com.oblatix.utils;

import com.oblatix.sdk.configwifi.mixedconfig.NetUtil;

public class NativeApi {

    static {
        System.loadLibrary("ezutils");
    }

    public static native boolean generateWifiConfigWave(String ssid, byte[] passwordBytes, byte[] sendBitsPerSecondBytes, int configType);
    public static native long startTest();
    public static native void stopTest(long testEngineId);

    public static native int startSeedTest(String name, int type, int seconds, NetUtil.onSpeedListener listener);
    public static native void cancelSeedTest();
    public static native void setLogPrintEnable(boolean enable);
}
