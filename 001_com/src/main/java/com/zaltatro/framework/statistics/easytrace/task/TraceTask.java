package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * The trace of a page being shown or left, or of an entry opened: the event with the keys that
 * ItemTask sends, and whatever the caller adds through the setters (mostly the source path).
 */
public class TraceTask extends EasyTraceTask {

    public TraceTask(Context context, TraceEvent item) {
        super(context, item);
    }
}
