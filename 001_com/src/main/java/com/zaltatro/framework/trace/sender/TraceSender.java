package com.zaltatro.framework.trace.sender;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Sends an event trace with the place it happened as source, through the background service.
 */
public class TraceSender {

    public void send(TraceEvent event, String source) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), event);
        task.setSource(source);
        BackgroundServiceUtil.trackTask(task);
    }
}
