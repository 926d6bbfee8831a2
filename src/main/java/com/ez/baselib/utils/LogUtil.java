/*
 * Level-filtered logging front end: each call checks its fixed level against the configured
 * minimum. When a callback is registered, it hands tag and content to that callback, and the
 * two-argument v/d/i/w/e methods also pass them to LogFileService.writeLogToFile. Without a
 * callback, only printErrStackTrace logs anything.
 */
package com.ez.baselib.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Log for Level 6
     * <li>NULL Log</li>
     * <li>close all log</li>
     **/
    public static final int ERTC_LOG_LEVEL_NULL = 6;

    /**
     * Log for Level 5
     * <li>Fatal Level</li>
     * <li>output some fatal message</li>
     **/
    public static final int ERTC_LOG_LEVEL_FATAL = 5;

    /**
     * Log for Level4
     * <li>error level</li>
     * <li>output some error message</li>
     **/
    public static final int ERTC_LOG_LEVEL_ERROR = 4;

    /**
     * Log for Level3
     * <li>Warning level</li>
     * <li>output some warning message</li>
     **/
    public static final int ERTC_LOG_LEVEL_WARN= 3;

    /**
     * Log for Level2
     * <li>info level</li>
     * <li>output some main process message</li>
     **/
    public static final int ERTC_LOG_LEVEL_INFO= 2;

    /**
     * Log for Level1
     * <li>Debug level</li>
     * <li>output some important information for debug</li>
     **/
    public static final int ERTC_LOG_LEVEL_DEBUG = 1;

    /**
     * Log for Level 0
     * <li>Verbose Level</li>
     * <li>output some detailed log</li>
     **/
    public static final int ERTC_LOG_LEVEL_VERBOSE = 0;

    /**
     * Minimum level that passes; levels run from verbose 0 to null 6, and a message passes when
     * its level is at least this. With the default info (2), d at 1 is dropped and w at 3 passes.
     * With fatal or null set, nothing passes, since the highest level any method logs is error
     * (4).
     */
    private static int logLevel = ERTC_LOG_LEVEL_INFO;

    private static ErtcLogCallback mLogCallback;

    /**
     * Accepts any int without a range check.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setErtcLogCallback(ErtcLogCallback logCallback) {
        mLogCallback = logCallback;
    }


    public static void v(String tag, String content) {
        // The file write sits inside the callback check, so without a callback nothing reaches the
        // file either.
        if (ERTC_LOG_LEVEL_VERBOSE >= logLevel && mLogCallback != null){
            mLogCallback.onLog(ERTC_LOG_LEVEL_VERBOSE, tag, content);
            LogFileService.writeLogToFile("V", tag, content);
        }

    }

    public static void d(String tag, String content) {
        if (ERTC_LOG_LEVEL_DEBUG >= logLevel && mLogCallback != null){
            mLogCallback.onLog(ERTC_LOG_LEVEL_DEBUG, tag, content);
            LogFileService.writeLogToFile("D", tag, content);
        }

    }
    public static void i( String tag, String content ) {
        if (ERTC_LOG_LEVEL_INFO >= logLevel && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_INFO, tag, content);
            LogFileService.writeLogToFile("I", tag, content);
        }
    }

    public static void w( String tag, String content ) {
        if (ERTC_LOG_LEVEL_WARN >= logLevel && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_WARN, tag, content);
            LogFileService.writeLogToFile("W", tag, content);
        }

    }

    public static void e( String tag, String content) {
        if (ERTC_LOG_LEVEL_ERROR >= logLevel && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_ERROR, tag, content);
            LogFileService.writeLogToFile("E", tag, content);
        }
    }

    /**
     * Bypasses the callback and the file: the throwable's message, if any, goes to Android's log
     * at debug priority, and nothing is written when it has no message.
     */
    public static void printErrStackTrace( String tag, Throwable tr) {
        if (ERTC_LOG_LEVEL_ERROR >= logLevel) {
            if ( tr != null) {
                if (tr.getMessage() != null) {
                    Log.d(tag,tr.getMessage());
                }
            }
        }
    }

    /**
     * These two Throwable overloads pass only tag and content to the callback, with no file write.
     */
    public static void e(String tag, String content, Throwable e) {
        if (ERTC_LOG_LEVEL_ERROR >= logLevel && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_ERROR, tag, content);
        }
    }

    public static void w(String tag, String content, Throwable e) {
        if (ERTC_LOG_LEVEL_WARN >= logLevel && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_WARN, tag, content);
        }
    }

    /**
     * The exception's full stack trace becomes the content; this overload also skips the file.
     */
    public static void w(String tag, Exception e) {
        if (ERTC_LOG_LEVEL_WARN >= logLevel && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_WARN, tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Receives each passing message with its numeric level, one of the ERTC_LOG_LEVEL values.
     */
    public interface ErtcLogCallback {
        void onLog(int level, String tag, String content);
    }
}
