/*
 * Static logger that sends each message to logcat when debugEnabled is set and appends it to a log
 * file when fileLogEnabled is set. Every level method sends file output through writeLog, which
 * stamps the line and picks the main or trace file, then through appendToFile, which does the
 * writing. The public static flags and paths are shared by all callers. The static block reads the
 * flags once at class load to build the file paths, so a path stays empty unless its flag was
 * already true then.
 */
package com.pelsabex.yiwifi.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    private static String TAG = "yiwifi";
    public static boolean debugEnabled = false;
    public static boolean fileLogEnabled = false;
    public static boolean traceEnabled = false;
    public static String logFilePath = "";
    public static String traceLogFilePath = "";

    /**
     * INFO and WARN carry a trailing space so every level takes five characters and the columns
     * line up in the file.
     */
    public static String levelDebug = "DEBUG";
    public static String levelInfo = "INFO ";
    public static String levelWarn = "WARN ";
    public static String levelError = "ERROR";
    public static String levelTrace = "TRACE";

    public static Context context = null;

    static {
        if (DeviceUtils.isExternalStorageAvailable()) {
            if (fileLogEnabled) {
                File path = new File(Environment.getExternalStorageDirectory(), "pelsabex");
                if (!path.exists()) {
                    path.mkdir();
                }
                // Both log files share the "pelsabex" folder on external storage; mkdir creates
                // only that one level.
                logFilePath = path.getPath() + "/yiwifi.log";
                File logFile = new File(logFilePath);
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (traceEnabled) {
                File path = new File(Environment.getExternalStorageDirectory(), "pelsabex");
                if (!path.exists()) {
                    path.mkdir();
                }
                traceLogFilePath = path.getPath() + "/yiwifi-trace.log";
                File traceFile = new File(traceLogFilePath);
                if (!traceFile.exists()) {
                    try {
                        traceFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
        if (fileLogEnabled) {
            writeLog(levelDebug, msg);
        }
    }

    public static void info(String msg) {
        if(debugEnabled) {
            Log.i(TAG, msg);
        }
        if (fileLogEnabled) {
            writeLog(levelInfo, msg);
        }
    }

    public static void warn(String msg) {
        if(debugEnabled) {
            Log.w(TAG, msg);
        }
        if (fileLogEnabled) {
            writeLog(levelWarn, msg);
        }
    }

    public static void error(String msg) {
        if(debugEnabled) {
            Log.e(TAG, msg);
        }
        if (fileLogEnabled) {
            writeLog(levelError, msg);
        }
    }

    public static void trace(String msg) {
        // Trace output reaches logcat only when both traceEnabled and debugEnabled are set, and
        // goes to the trace file rather than the main log.
        if (traceEnabled && debugEnabled) {
            Log.d(TAG, msg);
        }
        if (fileLogEnabled) {
            writeLog(levelTrace, msg, true);
        }
    }

    public static void logException(Exception e) {
        if (debugEnabled) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (fileLogEnabled) {
            // Stack traces are filed at WARN level even though logcat receives them as errors.
            writeLog(levelWarn, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds each line as level, space, local time to the second, space, message; only the first
     * isTrace value is read, and calling with none selects the main log.
     */
    public static void writeLog(String logLevel, String logMessage, boolean... isTrace) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String logTime = sdf.format(new Date());
        String logLine = logLevel + " " + logTime + " " + logMessage;
        if (DeviceUtils.isExternalStorageAvailable()) {
            if (isTrace.length > 0 && isTrace[0]) {
                appendToFile(traceLogFilePath, logLine + "\n");
            } else {
                appendToFile(logFilePath, logLine + "\n");
            }
        }
    }

    private static void appendToFile(String path, String text) {
        // A blank path, such as a log file path the static block never set, makes the write a
        // silent no-op.
        if (StringUtils.isBlank(path)) {
            return;
        }
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // Seeking to the current length before writing turns the read-write handle into an
                // append that leaves earlier lines intact; getBytes uses the platform default
                // charset.
                raf.seek(file.length());
                raf.write(text.getBytes());
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
