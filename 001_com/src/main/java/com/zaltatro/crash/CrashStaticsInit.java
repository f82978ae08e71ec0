package com.zaltatro.crash;

import android.content.Context;

/**
 * Runs in the crash statistics process: it sends the crash reports that are waiting.
 */
public final class CrashStaticsInit {

    private CrashStaticsInit() {
    }

    public static void init(Context context) {
        CrashHandler.checkAndSendCrash(context, true);
    }
}
