/*
 * Reports the lifecycle of one data type to ApmReporter, passing -2 as the value on each timed
 * call. markPending arms a pending end. setForeground then writes fs and ends the data once, while
 * flush ends it whether or not it is armed.
 */
package com.zaltatro.common.apm.lifecycle;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

public class ApmStateTracker {
    private final ApmReporter apmAgent;
    private final ApmDataEnum dataType;
    private boolean started = false;
    private boolean foreground;

    public ApmStateTracker(ApmDataEnum dataType) {
        this.dataType = dataType;
        apmAgent = ApmReporter.getInstance();
    }


    /**
     * 记录启动时间
     */
    public void reportStart() {
        apmAgent.recordWithFanxingInfo(dataType, -2L);
    }

    /**
     * 记录结束时间
     */
    public void reportStop() {
        apmAgent.stopData(dataType, -2L);
    }

    /**
     * 记录前后台状态
     */
    public void reportVisibility(boolean visible) {
        apmAgent.setInterrupted(dataType, !visible);
        apmAgent.recordTime(dataType, -2L);
    }

    /**
     * 记录前后台时间
     */
    public synchronized void setForeground(boolean foreground) {
        // The flag is kept even when nothing is pending, so a later flush uses the last known
        // state. Example: markPending followed by setForeground(false) adds fs "9", ends the data
        // and disarms, so a second setForeground only stores the flag.
        this.foreground = foreground;
        if (!started) {
            return;
        }
        flushPending(foreground);
    }

    private void flushPending(boolean foreground) {
        reportFs(foreground);
        apmAgent.endData(dataType, -2L);
        started = false;
    }

    /** Drops whatever is left of the record once the tracker is done with it. */
    public void reportFinish() {
        apmAgent.clearByType(dataType);
    }

    private void reportFs(boolean foreground) {
        int V = foreground ? 10 : 9;
        apmAgent.addKeyValue(dataType, "fs", String.valueOf(V));
    }

    public void reportState(boolean foreground) {
        // state_2 is 3 in the foreground and 1 in the background, and only the background case
        // also marks the data interrupted.
        int V = foreground ? 3 : 1;
        if (!foreground) {
            // 切到后台时标记中断
            apmAgent.setInterrupted(dataType, true);
        }
        apmAgent.addKeyValue(dataType, "state_2", String.valueOf(V));
    }

    public synchronized void flush() {
        flushPending(foreground);
    }

    public synchronized void markPending() {
        started = true;
    }
}
