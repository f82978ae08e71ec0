package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * A song action from a search result or a song menu: the search it came from, the song's
 * position and the number of results shown, the action code, the search type and keyword, the
 * index of the first lyric match (ResourceTask.playCountLimit) and whether the song is a fee song.
 */
public class PlaySongTrace extends EasyTraceTask {

	private final String searchId;
	private final int position;
	private final int total;
	private final int action;
	private final int searchType;
	private final String keyword;
	private final int lyricMatchIndex;
	private final boolean fee;

	public PlaySongTrace(Context context, TraceEvent item, String searchId, int position, int total,
			int action, int searchType, String keyword, int lyricMatchIndex, boolean fee) {
		super(context, item);
		this.searchId = searchId;
		this.position = position;
		this.total = total;
		this.action = action;
		this.searchType = searchType;
		this.keyword = keyword;
		this.lyricMatchIndex = lyricMatchIndex;
		this.fee = fee;
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		mKeyValueList.add("kw", keyword);
		mKeyValueList.add("svar1", searchId);
		mKeyValueList.add("sap", action);
		mKeyValueList.add("ivar1", position);
		mKeyValueList.add("ivar2", total);
		mKeyValueList.add("ivar3", searchType);
		mKeyValueList.add("ivar5", lyricMatchIndex);
		mKeyValueList.add("ft", fee ? "1" : "0");
	}
}
