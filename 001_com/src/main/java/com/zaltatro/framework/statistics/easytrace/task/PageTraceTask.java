package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * A page shown: the page's name goes in svar1 as EasyTraceTask.setDest puts it.
 */
public class PageTraceTask extends EasyTraceTask {

    public PageTraceTask(Context context, TraceEvent item, String pageName) {
        super(context, item);
        setDest(pageName);
    }
}
