/*
 * Sends a "NoFeature" report to the crash reporter on a pool thread when feature logging is on and
 * a module name is given.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.crash.CrashReporter;

public class FeatureLog {

    public static boolean enabled = DisplayUtils.isFeatureLogEnabled();

    public static void reportIgnoredLog(final String moduleName) {
        // The Throwable is created on the calling thread, so its stack trace records the caller
        // rather than the pool thread.
        final  Throwable throwable = new Throwable("NoFeature");
        ThreadPoolHolder.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // enabled is read when the task runs, not when it is queued.
                if (enabled && !TextUtils.isEmpty(moduleName)) {
                    try {
                        CrashReporter.getInstance(KGCommonApplication.getContext()).report(throwable,
                                " 看模块可忽略日志[" + moduleName + "]", "Fx", 1007, true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

}
