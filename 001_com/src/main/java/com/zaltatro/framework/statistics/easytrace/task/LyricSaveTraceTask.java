package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.lyric.LyricData;

/**
 * A searched lyric was saved as a file. As in LyricViewTraceTask the song's hash goes as svar1 and
 * the lyric id as ivar2; fs is 1 when the file was saved, 0 when it was not there yet. The saved
 * path, the lyric type and whether it has tone lyrics are sent with the event.
 */
public class LyricSaveTraceTask extends EasyTraceTask {

	public LyricSaveTraceTask(Context context, TraceEvent event, String savePath, LyricData lyricData,
			String lyricId, int fs, boolean hasToneLyrics) {
		super(context, event);
		if (lyricData != null) {
			setHash(lyricData.getHash());
			put("lyric_type", String.valueOf(lyricData.getLyricType()));
		}
		this.ivar2 = lyricId;
		setFs(String.valueOf(fs));
		put("path", savePath == null ? "" : savePath);
		put("tone_lyric", hasToneLyrics ? "1" : "0");
	}
}
