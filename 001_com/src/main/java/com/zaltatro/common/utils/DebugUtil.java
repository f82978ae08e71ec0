package com.zaltatro.common.utils;

/**
 * Debug helpers for tracing where code is called from.
 */
public class DebugUtil {

    private static final String TAG = "DebugUtil";

    /** Logs the caller's call stack (only in debug builds, as DebugLog does). */
    public static void printCallStack() {
        DebugLog.printCallStack(TAG);
    }
}
