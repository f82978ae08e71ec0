package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.entity.ResourceEntity;

/**
 * Sends a resource name, origin and detail, with no Context passed to the base.
 */
public class ResourceTask extends EasyTraceTask {
	private ResourceEntity entity;
	
	protected ResourceTask() {
		super(null);
	}

	public ResourceTask(ResourceEntity entity) {
		super(null);
		this.entity = entity;
	}

	@Override
	protected void assembleKeyValueList() {
		mKeyValueList.add("sn", entity.getName());
		
		// Source types other than 1 and 2 add no "sty".
		if (entity.getSourceType() == 1) {
			mKeyValueList.add("sty", "本地");
		} else if (entity.getSourceType() == 2)	{
			mKeyValueList.add("sty", "网络");
		} 
		
		mKeyValueList.add("ivar1", entity.getDetail());
	}
	
	public static boolean isDownloaded;
	public static boolean isCached;
	public static boolean isOffline;
	public static int playCountLimit;
	public static boolean isOnline;
	/** Set for each new song search (first page); cleared by the first play of one of its results. */
	public static boolean firstNetSearchUse;
	/** Set when the first page holds a song of result type 2; cleared by the first play of such a song. */
	public static boolean firstResultPlay;
	/** Set when the tapped search result matched on its lyrics; cleared again after that tap's trace. */
	public static boolean lyricMatchClicked;
	/** Set when any tapped result since the last network search matched on its lyrics. */
	public static boolean lyricMatchSinceLoad;
}
