/*
 * Static entry points for trace tasks, each forwarding to the TraceTaskQueue singleton.
 * traceRecord and traceRecordWithFo wrap an EasyTraceIds value in a task and dispatch it directly.
 * submitTask and runTaskLegacy instead use the queue's path that checks the network and the
 * service.
 */
package com.zaltatro.common.statistics.tracing;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class TraceDispatcher {
    public static void traceRecord(EasyTraceIds event) {
        traceRecordWithFo(event, null);
    }

    public static void traceRecordWithFo(EasyTraceIds event, String fo) {
        // A null event is ignored; fo may be null.
        if (event == null) return;
        runTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(event).setFo(fo));
    }

    public static void runTask(EasyTraceTask task) {
        TraceTaskQueue.getInstance().dispatchTask(task);
    }

    @Deprecated
    public static void runTaskLegacy(EasyTraceTask task, Context context) {
        submitTask(task);
    }

    public static void submitTask(EasyTraceTask task) {
        TraceTaskQueue.getInstance().submitTask(task);
    }
}
