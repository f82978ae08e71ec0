package com.zaltatro.framework.apm.trace;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.ViperUtils;

/**
 * Follows the way into the next page: a click that opens a page is traced with that page's name
 * as source, and a path given for the next page stands for it in the page statistics.
 */
public class PageTracker {

    /** Traces the click event, with the page it opens as source. */
    public void track(TraceEvent event, String pageName) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), event);
        task.setSource(pageName);
        BackgroundServiceUtil.trackTask(task);
    }

    /** The path that the next page reports as its own. */
    public static void trackPath(String path) {
        ViperUtils.setOverridePath(path);
    }
}
