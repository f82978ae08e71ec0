package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * The lyric page was shown for a song: its hash as svar1, its name as svar2, how often it was
 * played as ivar1 and the id of its lyric (-1 without one) as ivar2.
 */
public class LyricViewTraceTask extends EasyTraceTask {

	public LyricViewTraceTask(Context context, TraceEvent event) {
		super(context, event);
	}

	@Override
	public LyricViewTraceTask setHash(String hash) {
		super.setHash(hash);
		return this;
	}

	public LyricViewTraceTask setSongName(String songName) {
		this.svar2 = songName;
		return this;
	}

	public LyricViewTraceTask setPlayCount(String playCount) {
		this.ivar1 = playCount;
		return this;
	}

	public LyricViewTraceTask setLyricId(String lyricId) {
		this.ivar2 = lyricId;
		return this;
	}
}
