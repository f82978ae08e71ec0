package com.zaltatro.framework.service.util.log;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.utils.DebugLog;


/**
 * The player's own log. After init each line goes to a file of the day under the log folder,
 * named by the process's prefix (e.g. playerLog_fore_20260115.log), and to logcat while DebugLog
 * is enabled. Before init, and after release, lines go to logcat only. A failed write drops the
 * line, as logging must not stop playback.
 */
public class AppLog {

    private static final Object LOCK = new Object();
    private static LogFile file;

    public static void init(Context context, String filePrefix) {
        synchronized (LOCK) {
            if (file != null) {
                file.close();
            }
            file = new LogFile(filePrefix);
        }
    }

    public static void release() {
        synchronized (LOCK) {
            if (file != null) {
                file.close();
                file = null;
            }
        }
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void write(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    /** Logs the line with the stack of where, so the file shows who got there. */
    public static void trace(String tag, String msg, Throwable where) {
        write(Log.WARN, tag, where == null ? msg : msg + "\n" + Log.getStackTraceString(where));
    }

    private static void write(int priority, String tag, String msg) {
        if (DebugLog.enabled) {
            Log.println(priority, tag, String.valueOf(msg));
        }
        LogFile current;
        synchronized (LOCK) {
            current = file;
        }
        if (current != null) {
            current.write(priority, tag, msg);
        }
    }
}
