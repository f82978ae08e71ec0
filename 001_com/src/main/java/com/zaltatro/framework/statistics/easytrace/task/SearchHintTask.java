/*
 * Builds a search-hint trace: base fields, then the keyword under kw, the tag under svar2, a fixed
 * search-hint label under svar1 and the hint count under ivar2.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

public class SearchHintTask extends EasyTraceTask {
	private String keyword;
	private String tag;
	private int count;

	public SearchHintTask(final Context context, final TraceEvent event,
			final String keyword, final String tag, int count) {
		super(context, event);
		
		this.keyword = keyword;
		this.tag = tag;
		this.count = count;
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();

		mKeyValueList.add("kw", keyword);
		mKeyValueList.add("svar2", tag);
		mKeyValueList.add("svar1", "搜索提示");
		mKeyValueList.add("ivar2", count);
	}
}
