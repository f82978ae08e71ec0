package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * A searched lyric was applied to the playing song; the song's mix id is sent with the event.
 */
public class LyricUseTraceTask extends EasyTraceTask {

	public LyricUseTraceTask(Context context, TraceEvent event) {
		super(context, event);
	}

	public LyricUseTraceTask setMixId(String mixId) {
		put("mixid", mixId);
		return this;
	}
}
