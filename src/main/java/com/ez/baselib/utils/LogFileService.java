/*
 * Captures this process's logcat output into an appended log file on a background thread. It also
 * writes lines passed in directly, until the first logcat line has been written. start() prepares
 * the folder, marks the service started and spawns a worker. The worker deletes old files, runs
 * logcat at the requested level and copies lines to the shared stream. stop() clears the flag so
 * the worker leaves its loop. Both paths share lastLogStr and the stream, and filter lines through
 * checkLastLog and LogFilter.
 */
package com.ez.baselib.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileService {
    private static final String TAG = "ERTC-LogFile";
    //是否正在记录日志
    private static boolean started = false;
    //是否可以将日志写入文件
    private static boolean canWriteLog = false;
    //是否有Logcat命令写入日志
    private static boolean isLogcatWritten = false;
    //上一次的日志记录
    private static String lastLogStr = "";
    private static FileOutputStream fos = null;
    private static SimpleDateFormat logDateFormat;
    private static Date logDate;

    public static boolean isStarted() {
        return started;
    }

    public static void start(final String logFilePath, final int logLevel) {
        LogUtil.e(TAG, "start()");
        final File logFile = new File(logFilePath);
        if (started) {
            LogUtil.e(TAG, "LogFileService has started, do not call LogFileService.start() again!");
            return;
        }
        // A directory at the log path is removed first; File.delete succeeds only on an empty
        // directory, so a non-empty one aborts the start.
        if ((logFile.isDirectory() && !logFile.delete())) {
            LogUtil.e(TAG, "logFile exist, but is a directory!");
            return;
        }
        File logFileFolder = logFile.getParentFile();
        boolean exist = logFileFolder.exists();
        if (!exist) {
            exist = logFileFolder.mkdirs();
        }
        if (!exist) {
            LogUtil.e(TAG, "logFileFolder can not be created!");
            return;
        }
        if (null != fos) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // started is set before the worker runs, so a second start() at once is refused.
        started = true;
        new Thread(() -> {
            isLogcatWritten = false;
            // Cleanup covers the log file's own folder and runs before the stream is opened, so an
            // old log at this path is deleted and then recreated by the append below.
            cleanLogFiles(logFile.getParentFile());

            try {
                String logcatCommand = getLogCommand(logFile, logLevel);
                LogUtil.i(TAG, "logcatCommand is: " + logcatCommand);
                Process mLogcatProc = Runtime.getRuntime().exec(logcatCommand);
                BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()),
                        1024);
                String line;
                fos = new FileOutputStream(logFile, true);

                LogUtil.i(TAG, "start to write log");
                while (started) {
                    try {
                        // readLine blocks until logcat prints a line, so stop() is noticed only
                        // after the next line or the end of the stream. At the end of the stream,
                        // null returns at once and the loop polls every 100 ms until started is
                        // cleared.
                        if ((line = reader.readLine()) == null || line.length() == 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // Lines that logcat replays from before this start() call are skipped.
                        // LogUtil does not print to logcat itself, so the marker line appears only
                        // if the registered callback prints it.
                        if (!canWriteLog && line.endsWith("ERTC-LogFile: " + "start()")) {
                            canWriteLog = true;
                        }
                        if (canWriteLog && checkLastLog(line, lastLogStr)
                                && !LogFilter.tagFilter(line)
                                && !LogFilter.rtcFilter(line)) {
                            fos.write((line + "\n").getBytes());
                            lastLogStr = line;
                            isLogcatWritten = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A stopped capture ends its logcat and closes its output.
                mLogcatProc.destroy();
                reader.close();
                LogUtil.i(TAG, "执行完成，结束");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including a failed exec, so started and the dedupe
                // state are reset even when no line was read.
                LogFileService.stop();
                if (null != fos) {
                    try {
                        fos.flush();
                        fos.close();
                        LogUtil.i(TAG, "执行完成，保持日志结果！");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    /**
     * Writes lines shaped like "MM/dd HH:mm:ss.SSS I Tag: content", only while the logcat reader
     * has written nothing and a stream is open. Exceptions are swallowed. Synchronized, as callers
     * on several threads share the formatter and its Date.
     */
    public static synchronized void writeLogToFile(String level, String tag, String content) {
        try {
            if (!isLogcatWritten && fos != null) {
                if (logDateFormat == null) {
                    logDateFormat = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");
                    logDate = new Date();
                } else {
                    logDate.setTime(System.currentTimeMillis());
                }
                String log = logDateFormat.format(logDate)
                        + " "
                        + level
                        + " "
                        + tag
                        + ": "
                        + content;
                //过滤事件信息
                if(LogFilter.rtcFilter(log)) return;

                if (!log.endsWith("\n")) {
                    log += "\n";
                }
                if (checkLastLog(log, lastLogStr) && !LogFilter.tagFilter(log)) {
                    fos.write(log.getBytes());
                    lastLogStr = log;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps the level to a logcat priority filter limited to this process; levels without a branch,
     * such as fatal or null, fall back to info. With ERTC_LOG_LEVEL_WARN and pid 1234, the command
     * is logcat *:W --pid=1234.
     */
    private static String getLogCommand(final File logFile, final int logLevel) {
        int curPid = android.os.Process.myPid();
        LogUtil.i(TAG, "save log of pid(" + curPid + ") to log file(" + logFile.getPath() + ")");
        String logcatCommand;
        if (logLevel == LogUtil.ERTC_LOG_LEVEL_INFO) {
            logcatCommand = "logcat *:I --pid=" + curPid;
        } else if (logLevel == LogUtil.ERTC_LOG_LEVEL_DEBUG) {
            logcatCommand = "logcat *:D --pid=" + curPid;
        } else if (logLevel == LogUtil.ERTC_LOG_LEVEL_VERBOSE) {
            logcatCommand = "logcat *:V --pid=" + curPid;
        } else if (logLevel == LogUtil.ERTC_LOG_LEVEL_WARN) {
            logcatCommand = "logcat *:W --pid=" + curPid;
        } else if (logLevel == LogUtil.ERTC_LOG_LEVEL_ERROR) {
            logcatCommand = "logcat *:E --pid=" + curPid;
        } else {
            logcatCommand = "logcat *:I --pid=" + curPid;
        }
        return logcatCommand;
    }

    /**
     * 清理超过11天未修改的日志文件
     */
    private static void cleanLogFiles(File logFileFolder) {
        try {
            if (logFileFolder.exists()) {
                if (logFileFolder.isDirectory()) {
                    long curTime = System.currentTimeMillis();
                    // Integer division gives whole UTC days since the epoch. With curDay 20000, a
                    // file from day 19988 differs by 12 and is deleted, while one from day 19989
                    // differs by 11 and is kept. Every entry in the folder is checked.
                    long curDay = curTime / (1000 * 60 * 60 * 24);
                    File[] logFileList = logFileFolder.listFiles();
                    if (null != logFileList) {
                        for (File logFile : logFileList) {
                            long fileLastModifyDay = logFile.lastModified() / (1000 * 60 * 60 * 24);
                            if (curDay - fileLastModifyDay > 11) {
                                String fileName = logFile.getPath();
                                if (logFile.delete()) {
                                    LogUtil.i(TAG, "历史日志文件清理：" + fileName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 避免重复日志记录
     */
    private static boolean checkLastLog(String curLog, String lastLog) {

        // Returns true when curLog should be written; an empty lastLog, as after stop(), lets any
        // non-empty line through.
        if (curLog == null || lastLog == null || curLog.isEmpty()) return false;
        //防重复输入
        if (curLog.equals(lastLog))
            return false;

        int logLength = curLog.length();
        //消息不足于20字符则直接输出
        if (logLength > 20 && lastLog.length() > 20) {
            String compare = curLog.substring(curLog.length() - 19, logLength);
            if (lastLog.endsWith(compare)) {
                return false;
            }
        }
        return true;
    }

    public static void stop() {
        LogUtil.w(TAG, "stop()");
        if (started) {
            started = false;
            LogUtil.w(TAG, "stop to write log");
        }
        isLogcatWritten = false;
        lastLogStr = "";
    }
}
