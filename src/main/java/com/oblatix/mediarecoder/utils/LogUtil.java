/*
 * Static logging facade. The four level methods all go through log(), which prints to logcat when
 * printing is enabled and, independently, builds a timestamped line for the callback. Both
 * switches are volatile statics, so they can be flipped from any thread and take effect on the
 * next call.
 */
package com.oblatix.mediarecoder.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging of the media SDK: prints to logcat when enabled, and hands every line to the registered
 * callback, whether printing is enabled or not.
 */
public class LogUtil {

    public interface LogCallback {
        void onRcvLog(String log);
    }

    private static volatile boolean sLogPrintEnable = true;
    private static volatile LogCallback sLogCallback;

    public static void setLogPrintEnable(boolean enable) {
        sLogPrintEnable = enable;
    }

    public static void setLogCallback(LogCallback callback) {
        sLogCallback = callback;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, "E", tag, msg);
    }

    /** The current time as yyyyMMdd_HHmmss, usable as a file or folder name. */
    public static String getCurrentDatetime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    private static void log(int priority, String level, String tag, String msg) {
        if (sLogPrintEnable) {
            // String.valueOf turns a null message into the text "null", since Log.println rejects
            // a null message.
            Log.println(priority, tag, String.valueOf(msg));
        }
        // Read once into a local, so a concurrent setLogCallback(null) cannot clear it between the
        // check and the call.
        LogCallback callback = sLogCallback;
        if (callback != null) {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe; the
            // line reads time, level letter, slash, tag, colon and message.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            callback.onRcvLog(time + " " + level + "/" + tag + ": " + msg);
        }
    }
}
