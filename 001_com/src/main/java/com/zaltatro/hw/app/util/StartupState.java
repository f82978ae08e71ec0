package com.zaltatro.hw.app.util;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

/**
 * Startup facts of this process that the main page reads when it reports the startup time.
 */
public class StartupState {

    /** The startup time is reported once per process. */
    private static volatile boolean apmReported;

    public static boolean isApmReported() {
        return apmReported;
    }

    public static void setApmReported(boolean reported) {
        apmReported = reported;
    }

    /**
     * A cold start is one that the launcher began in this process: the splash screen starts the
     * startup measure (APM_STARTUP_APP), and it stays open until the main page ends it.
     */
    public static boolean isColdStart() {
        return ApmReporter.getInstance().isRunning(ApmDataEnum.APM_STARTUP_APP);
    }
}
