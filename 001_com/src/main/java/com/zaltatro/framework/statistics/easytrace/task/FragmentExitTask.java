package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

/**
 * The trace of a page left through one of its exits, the way sent as ivar1: 1 the title bar's back
 * button, 7 the player slid away, 8 the player's back key. It uses the application context, so
 * callers need no Context.
 */
public class FragmentExitTask extends EasyTraceTask {

    private FragmentExitTask(Context context, int way) {
        super(context, TraceEvents.FRAGMENT_EXIT);
        this.ivar1 = String.valueOf(way);
    }

    public static void traceFragmentExit(int way) {
        BackgroundServiceUtil.trackTask(new FragmentExitTask(KGCommonApplication.getContext(), way));
    }
}
