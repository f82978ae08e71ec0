package com.zaltatro.framework.trace.report;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Sends a screen's trace events through the background service, with or without the page path
 * that they came from.
 */
public class TraceReporter {

    public void report(TraceEvent event) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), event));
    }

    public void reportWithSource(TraceEvent event, String source) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), event).setSource(source));
    }
}
