/*
 * Singleton that times one APM measurement at a time and reports it. reset stamps the start time
 * and state, and the setters then record source, type and the success flag. report sends once and
 * zeroes startTime, so repeat calls do nothing until the next reset. Before the first reset
 * startTime is -1, so report does nothing.
 */
package com.zaltatro.android.app.fanxing.live.stat;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.fanxing.apm.ApmTracker;
import com.zaltatro.common.apm.ApmReporter;

public class FxStatTracker {

    /**
     * The holder class loads on the first getInstance call, which gives lazy creation made
     * thread-safe by JVM class initialisation.
     */
    private static class SingletonHolder {
        private static final FxStatTracker INSTANCE = new FxStatTracker();
    }

    public static FxStatTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean enabled;

    private String source;

    private int type;

    private ApmTracker reporter;

    private boolean flagged;

    private long startTime;

    private FxStatTracker() {
        this.enabled = false;
        this.source = "";
        this.type = -1;
        this.flagged = false;
        this.startTime = -1;
        reporter = new ApmTracker(ApmDataEnum.APM_KAN_ENTER_FX_TAB);
    }

    public void reset() {
        reporter.setState("110");
        source = "";
        type = -1;
        flagged = false;
        startTime = System.currentTimeMillis();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void report() {
        if (startTime > 0) {
            // The source becomes the error code only for an unflagged type-3 measurement.
            if (!this.flagged && type == 3) {
                reporter.setErrorCode(source);
            }
            reporter.setRefresh(enabled);
            reporter.setLoadType(String.valueOf(type));
            reporter.setSuccess(flagged);
            if (!ApmReporter.getInstance().isEnabled()) {
                ApmReporter.getInstance().report(reporter, startTime);
            } else {
                ApmReporter.getInstance().report(reporter, startTime,
                        System.currentTimeMillis());
            }
            startTime = 0;
        }
    }
}
