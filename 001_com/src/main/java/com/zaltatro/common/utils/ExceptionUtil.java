package com.zaltatro.common.utils;

/** Marks an exception that a caller caught and handled: logs where it was handled. */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** Logs the place of the catch block that calls it, with the stack that led there. */
    public static void handle() {
        DebugLog.w("ExceptionUtil", "exception handled at " + android.util.Log.getStackTraceString(new Throwable()));
    }
}
