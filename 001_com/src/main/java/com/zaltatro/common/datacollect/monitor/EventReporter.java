package com.zaltatro.common.datacollect.monitor;

import com.zaltatro.common.utils.DebugLog;

/**
 * Logs the steps of a monitored job (ConfigUpdater's config update) with up to two values each,
 * under the same tag as the send-pass counters beside it.
 */
public class EventReporter {
    private static final String TAG = "tracetag";
    private static final EventReporter instance = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return instance;
    }

    public void reportEvent(String event, String value1, String value2) {
        DebugLog.log(TAG, event + " " + value1 + " " + value2);
    }
}
