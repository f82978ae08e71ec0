// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the SDK's log, written to Android's log.
package com.tencent.qmethod.pandoraex.core;

import android.util.Log;

public final class PLog {
    private PLog() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
