package com.zaltatro.framework.musicfees.feesmgr.trace;

import android.util.Log;

import com.zaltatro.common.utils.DebugLog;

/** Debug traces: which method is running, and how it was reached. */
public class MethodTracer {

    /** Logs the name of the method that calls this. */
    public static void logMethod(String tag) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The frame after this method's own is its caller's.
        for (int i = 0; i < stack.length - 1; i++) {
            if (MethodTracer.class.getName().equals(stack[i].getClassName())) {
                DebugLog.debug(tag, stack[i + 1].getClassName() + "." + stack[i + 1].getMethodName());
                return;
            }
        }
    }

    /** Logs the message with the stack that led here. */
    public static void logTrace(String tag, String message) {
        DebugLog.debug(tag, message + "\n" + Log.getStackTraceString(new Throwable()));
    }
}
