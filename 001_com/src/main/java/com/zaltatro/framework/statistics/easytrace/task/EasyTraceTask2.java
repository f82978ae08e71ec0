/*
 * Adds no fields of its own; both constructors pass the context, trace event and optional event
 * type straight to ItemTask.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

public class EasyTraceTask2 extends ItemTask {

	public EasyTraceTask2(Context context,  TraceEvent item) {
		super(context, item);
	}
	
	public EasyTraceTask2(Context context,  TraceEvent item, String eventType) {
		super(context, item, eventType);
	}
}
