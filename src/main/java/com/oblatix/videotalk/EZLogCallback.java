package com.oblatix.videotalk;

/**
 * SDK LOG 回调
 */

public interface EZLogCallback {
    /**
     * Type codes passed to onRcvLog: SDK-side log lines versus lines coming from the native
     * client.
     */
    int LOG_TYPE_SDK = 0;
    int LOG_TYPE_NPQClient = 1;

    /**
     * @param type {@link EZLogCallback#LOG_TYPE_SDK}
     *             {@link EZLogCallback#LOG_TYPE_NPQClient}
     * @param log
     */
    void onRcvLog(int type, String log);

}
