package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

/**
 * A custom singer photo was added, replaced or deleted: the singer's id as svar1, the singer's
 * name as svar2 and the photo's path as svar3.
 */
public class AvatarSaveTask extends EasyTraceTask {

	private AvatarSaveTask(Context context, TraceEvent event, int authorId, String singerName, String path) {
		super(context, event);
		this.svar1 = String.valueOf(authorId);
		this.svar2 = singerName;
		this.svar3 = path;
	}

	public static AvatarSaveTask createAddTask(Context context, int authorId, String singerName, String path) {
		return new AvatarSaveTask(context, TraceEvents.CUSTOM_AVATAR_SAVE_ADD, authorId, singerName, path);
	}

	public static AvatarSaveTask createUpdateTask(Context context, int authorId, String singerName, String path) {
		return new AvatarSaveTask(context, TraceEvents.CUSTOM_AVATAR_SAVE_UPDATE, authorId, singerName, path);
	}

	public static AvatarSaveTask createDeleteTask(Context context, int authorId, String singerName, String path) {
		return new AvatarSaveTask(context, TraceEvents.CUSTOM_AVATAR_SAVE_DELETE, authorId, singerName, path);
	}
}
