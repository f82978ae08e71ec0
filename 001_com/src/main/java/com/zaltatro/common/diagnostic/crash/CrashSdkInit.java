package com.zaltatro.common.diagnostic.crash;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.zaltatro.crash.CrashHandler;

/**
 * Starts crash reporting in the app's own processes: the crash handler becomes the handler of
 * uncaught exceptions.
 */
public final class CrashSdkInit {

    private CrashSdkInit() {
    }

    /**
     * Called from attachBaseContext, where the application's getApplicationContext() is still
     * null, so the handler is given the application itself as its application context.
     */
    public static void init(final Application application) {
        CrashHandler.getInstance(new ContextWrapper(application) {
            @Override
            public Context getApplicationContext() {
                return application;
            }
        });
    }
}
