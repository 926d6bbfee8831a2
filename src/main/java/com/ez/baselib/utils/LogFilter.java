/*
 * Decides which log lines LogFileService drops: both methods return true for a line to discard.
 */
package com.ez.baselib.utils;

public class LogFilter {

    private static final String RTC_FILTER_LOG_0 = "Msg eventCode = 34";

    private static final String RTC_FILTER_LOG_1 = "Msg eventCode = 23";

    private static final String RTC_FILTER_LOG_2 = "Msg eventCode = 24";

    private static final String RTC_FILTER_LOG_3 = "Msg eventCode = 25";

    private static final String RTC_FILTER_LOG_4 = "Msg eventCode = 26";

    private static final String RTC_FILTER_LOG_5 = "Msg eventCode = 27";

    public static boolean rtcFilter(String log) {

        // Null or empty input is dropped too.
        if (log == null || log.isEmpty()) return true;

        // Event-code messages match only at the end of the line, while the checks below match
        // anywhere in it.
        if (log.endsWith(RTC_FILTER_LOG_0)
                || log.endsWith(RTC_FILTER_LOG_1)
                || log.endsWith(RTC_FILTER_LOG_2)
                || log.endsWith(RTC_FILTER_LOG_3)
                || log.endsWith(RTC_FILTER_LOG_4)
                || log.endsWith(RTC_FILTER_LOG_5)) {
            return true;
        }

        if(log.contains("MessageHandle eventType:0, EventCode:24")
                ||log.contains("MessageHandle eventType:0, EventCode:25")
                ||log.contains("MessageHandle eventType:0, EventCode:26")
                ||log.contains("MessageHandle eventType:0, EventCode:27")) {
            return true;
        }

        if (log.contains("<2249>,MessageHandle 0")) {
            return true;
        }

        //过滤接收events事件 onMsg----msg type is:
        if (log.contains("onMsg----msg type is:")) {
            return true;
        }

        //过滤接收events事件
        if (log.contains("sMsgCallback eventType")) {
            return true;
        }
        if (log.contains("@C++: receive msg, type =")) {
            return true;
        }

        //过滤保活
        if (log.contains("(BAV-I)<UpdateKeepAlive>")) {
            return true;
        }
        //过滤上报网络状态
        if (log.contains("<2269>,BavSendNetQuality")) {
            return true;
        }
        if (log.contains("(BAV-I)<NetQualityReport>")) {
            return true;
        }

        // A line that matches none of the patterns is kept.
        return false;

    }


    public static boolean tagFilter(String log) {

        // Drops lines from two tags. The match includes the spaces before the colon, so the tag
        // must appear padded that way. Unlike rtcFilter there is no null check, so a null line
        // throws.
        if (log.contains("EzmSDK  :")) return true;

        if (log.contains("Glide   :")) return true;

        return false;
    }

}
