/*
 * Holds only the listener type through which a native speed test reports back, with an integer
 * code and a text result.
 */
package com.oblatix.sdk.configwifi.mixedconfig;

public class NetUtil {

    /**
     * Receives the result of com.oblatix.utils.NativeApi.startSeedTest, called back from native
     * code: code 0 and the result as JSON (client upward/downward rate, latency and loss, device
     * upward rate, latency and loss, ip, isp, net and time), or an error code and its message.
     */
    public interface onSpeedListener {
        void onSpeedResult(int code, String result);
    }
}
