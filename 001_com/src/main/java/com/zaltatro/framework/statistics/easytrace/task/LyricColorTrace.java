package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.viper.R;

/**
 * A lyric colour picked on the player page: svar1 is the colour's place, 1 to 6, in the colour row.
 */
public class LyricColorTrace extends EasyTraceTask {

	private static final int[] COLOR_IDS = {R.id.lyric_color_1, R.id.lyric_color_2, R.id.lyric_color_3,
			R.id.lyric_color_4, R.id.lyric_color_5, R.id.lyric_color_6};

	private final int viewId;

	public LyricColorTrace(Context context, int viewId, TraceEvent item) {
		super(context, item);
		this.viewId = viewId;
		this.source = "播放页";
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		for (int i = 0; i < COLOR_IDS.length; i++) {
			if (COLOR_IDS[i] == viewId) {
				mKeyValueList.add("svar1", i + 1);
				break;
			}
		}
	}
}
