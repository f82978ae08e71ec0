package com.zaltatro.android.netmusic.discovery.flow.zone.statistics;

import android.widget.AbsListView;

import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Exposure of the followed-dynamics list (FlowZoneFragment): it notes how far down the list the
 * user has seen, and release() reports it once as dogFollowDynamicListExposure, with svar1 the
 * number of rows seen (list headers included).
 */
public class ZoneScrollListener implements AbsListView.OnScrollListener {

    private int seenCount;
    private boolean released;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount > 0) {
            seenCount = Math.max(seenCount, Math.min(firstVisibleItem + visibleItemCount, totalItemCount));
        }
    }

    public void release() {
        if (released || seenCount <= 0) {
            return;
        }
        released = true;
        TraceDispatcher.runTask(new EasyTraceTask(FlowTraceEvent.dogFollowDynamicListExposure)
                .setSvar1(String.valueOf(seenCount)));
    }
}
