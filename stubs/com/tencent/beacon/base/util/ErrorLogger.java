// Stand-in for the Beacon analytics SDK's error log (not served by a registry): writes to the Android log.
package com.tencent.beacon.base.util;

import android.util.Log;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.w("beacon", "error: " + message);
    }
}
