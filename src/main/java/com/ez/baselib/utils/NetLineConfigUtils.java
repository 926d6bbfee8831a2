/*
 * Holds the current network line ID in memory only, and the line group ID in memory backed by
 * SPUtils preferences.
 */
package com.ez.baselib.utils;

import android.content.Context;

public class NetLineConfigUtils {
    private static String KEY_NET_LINE_GROUP_DEFAULT = "KEY_NET_LINE_GROUP_DEFAULT";

    public static final int LINE_GROUP_ID_OUTSIDE = 1; // 线路分组ID - 公网
    public static final int LINE_GROUP_ID_INSIDE = 2;  // 线路分组ID - 内网

    private static int curLineGroupId = -1;
    private static int curLineId = -1;


    // 获取当前线路ID，未设置时为1
    public static synchronized int getNetLineId(Context context) {
        // A negative ID counts as unset and reads as LINE_GROUP_ID_OUTSIDE, 1; the saved value
        // lasts only for the process lifetime.
        return curLineId >= 0 ? curLineId : LINE_GROUP_ID_OUTSIDE;
    }

    public static void saveNetLineId(Context context, int lineId) {
        curLineId = lineId;
    }



    // 获取网络线路分组 netLineGroupId
    public static int getNetGroupLineId(Context context) {
        // The group is read from preferences once, defaulting to the outside group, and then
        // served from the cache; a stored negative value is read again on each call.
        if (curLineGroupId < 0) {
            if (SPUtils.getInstance() == null) {
                SPUtils.init(context);
            }
            curLineGroupId = SPUtils.getInstance().getIntValue(KEY_NET_LINE_GROUP_DEFAULT, LINE_GROUP_ID_OUTSIDE);
        }
        return curLineGroupId;
    }
    public static void setNetGroupLineId(Context context, int lineGroupId) {
        curLineGroupId = lineGroupId;

        if (SPUtils.getInstance() == null) {
            SPUtils.init(context);
        }
        SPUtils.getInstance().setIntValue(KEY_NET_LINE_GROUP_DEFAULT, lineGroupId);
    }

}
