package com.zaltatro.sdk.external.base.push.service;

import android.util.Log;

/**
 * The push module's log: debug and info lines go out only after enableLog(true) (the push debug
 * mode); errors always do.
 */
public class InternalLogUtil {

    private static volatile boolean enabled = false;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
