/*
 * Reports event timings and results to the ApmForegroundModel singleton, always addressed by the
 * event name. trackEvent begins an event and trackEventKeyValue attaches a key/value parameter to
 * it. trackNetTask records a task's outcome and then finishes the event, pairing with the begin
 * from trackEvent.
 */
package com.zaltatro.common.utils;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class NetTrackUtils {
    public static void trackEvent(String event) {
        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().begin(event);
    }

    public static void trackEventKeyValue(String event, String key, String value) {
        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam(event, key, value);
    }

    public static void trackNetTask(String event, NetTaskInfo netTaskInfo) {
        // A null task adds no parameters and never finishes the event.
        if (netTaskInfo == null) {
            return;
        }
        // Any status other than 1 is recorded as state 0, together with the task's code, position
        // "01" and detail. Status 1 records only state 1.
        if (netTaskInfo.getHttpStatus() != 1) {
            com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam(event, "state", String.valueOf(0));
            com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam(event, "te", netTaskInfo.getCode());
            com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam(event, "position", "01");
            com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam(event, "fs", netTaskInfo.getDetail());
        } else {
            com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam(event, "state", String.valueOf(1));
        }
        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().finish(event);
    }
}
