// Stand-in for the Beacon analytics SDK's logger (not served by a registry): writes to the Android log.
package com.tencent.beacon.base.util;

import android.util.Log;

public final class Logger2 {

    private static final String TAG = "beacon";

    private Logger2() {
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** The message is a format string for args when any are given. */
    public static void log(String tag, String msg, Object... args) {
        Log.d(TAG, tag + ": " + (args == null || args.length == 0 ? msg : String.format(msg, args)));
    }
}
