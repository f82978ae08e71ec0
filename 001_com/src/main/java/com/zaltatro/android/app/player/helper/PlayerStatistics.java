package com.zaltatro.android.app.player.helper;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The player page's plain traces: the event alone, sent through the background service.
 */
public class PlayerStatistics {

    public static void trace(Context context, TraceEvent event) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, event));
    }
}
