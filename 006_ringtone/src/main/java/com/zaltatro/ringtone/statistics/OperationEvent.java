package com.zaltatro.ringtone.statistics;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The trace of a colour ring back tone operation (2 a preview, 36 a deletion confirmed, 37 a
 * deletion cancelled): the operation goes out as ivar1 and the carrier it concerns (1 China
 * Mobile, 2 China Unicom, 3 China Telecom) as ivar2.
 */
public class OperationEvent extends EasyTraceTask {

    public OperationEvent(Context context, int operation, int carrier) {
        super(context, TraceEvents.COLOR_RINGTONE_OPERATION);
        this.ivar1 = String.valueOf(operation);
        this.ivar2 = String.valueOf(carrier);
    }
}
