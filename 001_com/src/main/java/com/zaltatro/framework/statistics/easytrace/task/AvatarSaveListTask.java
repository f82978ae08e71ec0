package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * The singer photos that the full-screen preview added or removed (720p photos): the singer's id
 * as svar1 and the photos' file names, comma-joined, as svar2.
 */
public class AvatarSaveListTask extends EasyTraceTask {

	public AvatarSaveListTask(Context context, TraceEvent event, int authorId, String fileNames) {
		super(context, event);
		this.svar1 = String.valueOf(authorId);
		this.svar2 = fileNames;
	}
}
