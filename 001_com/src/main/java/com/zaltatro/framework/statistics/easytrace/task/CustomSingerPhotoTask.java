package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.TraceEvents;

/**
 * The player showed one of the user's own singer photos full screen: the song's name as svar1,
 * the singer as svar2 and the photo's file name as svar3.
 */
public class CustomSingerPhotoTask extends EasyTraceTask {

	private CustomSingerPhotoTask(Context context) {
		super(context, TraceEvents.CUSTOM_SINGER_PHOTO_SHOW);
	}

	public static CustomSingerPhotoTask create(Context context, String songName, String singer, String fileName) {
		CustomSingerPhotoTask task = new CustomSingerPhotoTask(context);
		task.svar1 = songName;
		task.svar2 = singer;
		task.svar3 = fileName;
		return task;
	}
}
