package com.zaltatro.crash.zip;

import android.util.Log;

/**
 * The crash reporter's log: lines go to the system log under the "CrashLog" tag (or the given
 * tag); a throwable is logged with its stack trace.
 */
public final class CrashLogger {

    private static final String TAG = "CrashLog";

    private CrashLogger() {
    }

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, Object message) {
        if (message instanceof Throwable) {
            Log.d(tag, "", (Throwable) message);
        } else {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String tag, Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, "", (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void error(String tag, Object message) {
        if (message instanceof Throwable) {
            Log.e(tag, "", (Throwable) message);
        } else {
            Log.e(tag, String.valueOf(message));
        }
    }
}
