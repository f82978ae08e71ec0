package com.zaltatro.framework.avatar.protocol;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

/**
 * Opens and drops the APM traces of the avatar loads on ApmReporter: a trace starts when the
 * avatar request starts, and is discarded (removed unsent) when its download is dropped.
 */
public class AvatarDownloadApm {

    private static volatile AvatarDownloadApm instance;

    public static AvatarDownloadApm getInstance() {
        if (instance == null) {
            synchronized (AvatarDownloadApm.class) {
                if (instance == null) {
                    instance = new AvatarDownloadApm();
                }
            }
        }
        return instance;
    }

    /** Starts the trace now. A null trace is ignored. */
    public void startTrace(ApmDataEnum trace) {
        if (trace == null) {
            return;
        }
        ApmReporter.getInstance().startData(trace, SystemClock.elapsedRealtime());
    }

    /** Drops the open trace without sending it. A null trace is ignored. */
    public void discardTrace(ApmDataEnum trace) {
        if (trace == null) {
            return;
        }
        ApmReporter.getInstance().removeByType(trace);
    }
}
