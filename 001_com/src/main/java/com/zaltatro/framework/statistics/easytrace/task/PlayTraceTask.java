package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * A song started playing on the player page: as in LyricViewTraceTask its hash goes as svar1 and
 * its name as svar2; its duration and file size are sent with the event.
 */
public class PlayTraceTask extends EasyTraceTask {

	public PlayTraceTask(Context context, TraceEvent event) {
		super(context, event);
	}

	@Override
	public PlayTraceTask setHash(String hash) {
		super.setHash(hash);
		return this;
	}

	@Override
	public PlayTraceTask setFileName(String fileName) {
		this.svar2 = fileName;
		return this;
	}

	public PlayTraceTask setDuration(String duration) {
		put("duration", duration);
		return this;
	}

	public PlayTraceTask setFileSize(String fileSize) {
		put("filesize", fileSize);
		return this;
	}
}
