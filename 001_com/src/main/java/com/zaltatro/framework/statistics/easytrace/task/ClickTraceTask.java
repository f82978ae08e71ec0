package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * The trace of a click on a control: the event with the keys that ItemTask sends, and whatever
 * the caller adds through the setters.
 */
public class ClickTraceTask extends EasyTraceTask {

    public ClickTraceTask(Context context, TraceEvent item) {
        super(context, item);
    }

    /**
     * A click on a list entry: the page path with the entry's name as source, the entry's id as
     * svar1 and its position (or another detail; null leaves it out) as ivar1.
     */
    public ClickTraceTask(Context context, TraceEvent item, String source, String id, String position) {
        super(context, item);
        this.source = source;
        this.svar1 = id;
        this.ivar1 = position;
    }
}
