package com.zaltatro.common.msgcenter.statistics;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Traces a message that was kept from showing: its tag and id, the stage that held it back, when,
 * and the reason code the caller gives.
 */
public class MsgInterceptStatistics {

    public static void record(MsgEntity entity, int stage, long time, int reason) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), TraceEvents.MSG_INTERCEPT)
                .put("tag", entity.tag)
                .put("msgid", String.valueOf(entity.msgid))
                .put("stage", String.valueOf(stage))
                .put("time", String.valueOf(time))
                .put("reason", String.valueOf(reason)));
    }
}
