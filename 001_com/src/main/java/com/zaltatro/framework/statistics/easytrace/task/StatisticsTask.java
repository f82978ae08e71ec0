package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * The trace of an action on an item (a sound effect used or downloaded, an entry opened): the
 * event with the action's text as svar1, the item's id as svar2 and an optional flag (the item's
 * category; null or "" leaves it out) as ivar1.
 */
public class StatisticsTask extends EasyTraceTask {

    public StatisticsTask(Context context, TraceEvent item, String action, String id) {
        this(context, item, action, id, null);
    }

    public StatisticsTask(Context context, TraceEvent item, String action, String id, String flag) {
        super(context, item);
        this.svar1 = action;
        this.svar2 = id;
        this.ivar1 = flag;
    }
}
