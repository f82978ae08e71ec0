package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * A click on a singer type, sent with the page it came from as its source.
 */
public class SingerTrace extends EasyTraceTask {

	public SingerTrace(Context context, TraceEvent item, String source) {
		super(context, item);
		this.source = source;
	}
}
