package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

/**
 * Adds no keys of its own. Everything comes from ItemTask for the given event.
 */
public class EasyTraceTask extends ItemTask {

	public EasyTraceTask(TraceEvent item) {
		super(KGCommonApplication.getContext(), item);
	}

	public EasyTraceTask(Context context,  TraceEvent item) {
		super(context, item);
	}
	
	public EasyTraceTask(Context context,  TraceEvent item, String eventType) {
		super(context, item, eventType);
	}

	/**
	 * The clicked item's position goes out as ivar1.
	 */
	public EasyTraceTask setIndex(int index) {
		this.ivar1 = String.valueOf(index);
		return this;
	}
}
