package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

/**
 * Adds no keys of its own. Everything comes from ItemTask for the given event.
 */
public class EasyTraceTask extends ItemTask {

	private final Map<String, String> extraPairs = new LinkedHashMap<String, String>();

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
	 * An event that the web page names by its id, name and category.
	 */
	public EasyTraceTask(Context context, int id, String name, String category) {
		super(context, new TraceEvent(id, category, name) {
		});
	}

	public EasyTraceTask(Context context, int id, String name, String category, String source) {
		this(context, id, name, category);
		this.source = source;
	}

	public static EasyTraceTask create(Context context, TraceEvent item, String source) {
		EasyTraceTask task = new EasyTraceTask(context, item);
		task.source = source;
		return task;
	}

	/**
	 * Sends value under the given key after the event's own pairs.
	 */
	public EasyTraceTask put(String key, String value) {
		extraPairs.put(key, value);
		return this;
	}

	public EasyTraceTask setFileName(String fileName) {
		this.svar1 = fileName;
		return this;
	}

	public EasyTraceTask setHash(String hash) {
		this.svar1 = hash;
		return this;
	}

	public EasyTraceTask setAlbumId(long albumId) {
		this.svar2 = String.valueOf(albumId);
		return this;
	}

	public EasyTraceTask setPosition(String position) {
		this.ivar1 = position;
		return this;
	}

	public EasyTraceTask setBitrate(String bitrate) {
		this.ivar2 = bitrate;
		return this;
	}

	public EasyTraceTask setDest(String dest) {
		this.svar1 = dest;
		return this;
	}

	public EasyTraceTask withCode(int code) {
		this.ivar1 = String.valueOf(code);
		return this;
	}

	public EasyTraceTask withType(int type) {
		this.ivar1 = String.valueOf(type);
		return this;
	}

	public EasyTraceTask setType(int type) {
		this.ivar1 = String.valueOf(type);
		return this;
	}

	public EasyTraceTask setMode(int mode) {
		this.ivar1 = String.valueOf(mode);
		return this;
	}

	public EasyTraceTask setFromType(int fromType) {
		this.ivar1 = String.valueOf(fromType);
		return this;
	}

	public EasyTraceTask setParam(int param) {
		this.ivar1 = String.valueOf(param);
		return this;
	}

	public EasyTraceTask setPlayState(int playState) {
		this.ivar2 = String.valueOf(playState);
		return this;
	}

	public EasyTraceTask setResult(int result) {
		this.ivar2 = String.valueOf(result);
		return this;
	}

	/**
	 * The clicked item's position goes out as ivar1.
	 */
	public EasyTraceTask setIndex(int index) {
		this.ivar1 = String.valueOf(index);
		return this;
	}

	/** The MV screen, shown inside the main screen, switched to the tab at index. */
	public static void reportEmbeddedTabIndex(int index) {
		BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MV_EMBEDDED_TAB_INDEX).setIndex(index));
	}

	/** The MV screen on its own switched to the tab at index. */
	public static void reportTabIndex(int index) {
		BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MV_TAB_INDEX).setIndex(index));
	}

	/** A favourite list was opened: its media type as ivar1, the path as source, its name as svar1. */
	public static void trace(int mediaType, String path, String name) {
		EasyTraceTask task = new EasyTraceTask(EasyTraceIds.FAV_LIST_CLICK).setType(mediaType).setDest(name);
		task.source = path;
		BackgroundServiceUtil.trackTask(task);
	}

	/** The storage is full: a download was refused, or a player warned that it has no room. */
	public static void traceNoEnoughSpace() {
		BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.NO_ENOUGH_SPACE));
	}

	/** The user moved the play position: type 2 by a tap on the bar, 3 by a drag. */
	public static void traceSeek(int type, Context context) {
		BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.SEEK_PROGRESS).setType(type));
	}

	/** The search screen switched to the tab at index; source is the page's path. */
	public static void traceTabSwitch(int index, String source) {
		EasyTraceTask task = new EasyTraceTask(EasyTraceIds.SEARCH_TAB_CLICK).setIndex(index);
		task.source = source;
		BackgroundServiceUtil.trackTask(task);
	}

	/**
	 * A command from a widget, the notification or the lyric bar reached the playback service. Its
	 * action, which names where it came from, goes out as svar1; a play-mode switch also sends the
	 * mode that the intent asks for as ivar1.
	 */
	public static void submitIntent(String action, Intent intent) {
		EasyTraceTask task = new EasyTraceTask(EasyTraceIds.SERVICE_COMMAND).setDest(action);
		if (intent != null && intent.hasExtra("PlayMode")) {
			task.setMode(intent.getIntExtra("PlayMode", -1));
		}
		BackgroundServiceUtil.trackTask(task);
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		for (Map.Entry<String, String> pair : extraPairs.entrySet()) {
			mKeyValueList.add(pair.getKey(), pair.getValue());
		}
	}
}
