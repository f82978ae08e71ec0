package com.zaltatro.common.diagnostic.crash;

import android.app.Application;

import com.zaltatro.crash.CrashHandler;

/**
 * Starts crash reporting in the app's own processes: the crash handler becomes the handler of
 * uncaught exceptions.
 */
public final class CrashSdkInit {

    private CrashSdkInit() {
    }

    public static void init(Application application) {
        CrashHandler.getInstance(application);
    }
}
