package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * A lyric search has ended: the song's duration, the keyword searched and how many results came
 * back are sent with the event's own pairs.
 */
public class LyricSearchTraceTask extends EasyTraceTask {

	public LyricSearchTraceTask(TraceEvent event) {
		super(event);
	}

	public LyricSearchTraceTask setDuration(String duration) {
		put("duration", duration);
		return this;
	}

	public LyricSearchTraceTask setKeyword(String keyword) {
		put("keyword", keyword);
		return this;
	}

	public LyricSearchTraceTask setResultCount(String resultCount) {
		put("result_count", resultCount);
		return this;
	}
}
