package com.zaltatro.android.netmusic.discovery.flow.zone.statistics;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A click in the flow zone (moments, playlists played from a card). The id of the played
 * playlist or flow item goes out as svar1; the page path through setSource.
 */
public class FlowClickTask extends EasyTraceTask {

    public FlowClickTask(Context context, TraceEvent event) {
        super(context, event);
    }

    /** The played playlist's special id. */
    public FlowClickTask setSpecialId(String specialId) {
        setSvar1(specialId);
        return this;
    }

    /** The id of the flow item the click came from. */
    public FlowClickTask setFlowId(String flowId) {
        setSvar1(flowId);
        return this;
    }
}
