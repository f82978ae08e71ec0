package com.zaltatro.framework.statistics.timer;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

/**
 * Times one statistics report pass: start marks when it began, stop logs how long it took.
 */
public class ReportTimer {

    private static long startedAt = -1L;

    private ReportTimer() {
    }

    public static synchronized void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void stop() {
        if (startedAt < 0) {
            return;
        }
        long took = SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1L;
        if (DebugLog.isDebug) {
            DebugLog.log("ReportTimer", "report pass took " + took + " ms");
        }
    }
}
