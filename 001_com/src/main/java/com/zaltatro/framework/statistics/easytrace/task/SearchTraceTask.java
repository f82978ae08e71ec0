package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.entity.TraceTypes;

/**
 * Sends the outcome of one search: the result type as source, the keyword as svar1, the time the
 * result took as svar2, the search mode as ivar1 and whether anything was found (1 or 0) as ivar2.
 */
public class SearchTraceTask extends EasyTraceTask {

	public SearchTraceTask(Context context, TraceTypes trace) {
		super(context, EasyTraceIds.SEARCH_WORD);
		this.source = trace.getSource();
		this.svar1 = trace.getName();
		this.svar2 = String.valueOf(trace.getTimestamp());
		this.ivar1 = String.valueOf(trace.getCount());
		this.ivar2 = trace.isFinished() ? "1" : "0";
	}
}
