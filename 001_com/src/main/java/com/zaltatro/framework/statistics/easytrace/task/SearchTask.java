/*
 * Builds a search trace from a query, its source, an input-type code and optional extras. Note
 * that kw carries the source and svar2 carries the query. The input type is sent raw under sap and
 * also as a label under svar1.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

public class SearchTask extends EasyTraceTask {

	/**
	 * 是否跳过extras部分
	 */
	public boolean skipExtras = false;

	public String query;
	public String source;
	public int inputType;
	public String extra;

	private String extraValue;
	private String extraInfo;

	/**
	 * Routes the base ivar1 setter into extraInfo, so the value appears as ivar1 only at the end
	 * of assembly and only when non-empty; returns this task.
	 */
	@Override
	public ItemTask setIvar1(String ivar1) {
		return setExtraInfo(ivar1);
	}

	public SearchTask(final Context context, final TraceEvent item,
			final String query, final String source, final int inputType,
			final String extra, final String extraValue, final String extraInfo) {
		super(context, item);

		this.query = query;
		this.source = source;
		this.inputType = inputType;
		this.extra = extra;
		this.extraValue = extraValue;
		this.extraInfo = extraInfo;
	}
	
	/**
	 * extraValue and extraInfo stay null here unless setIvar1 or setExtraInfo is called later.
	 */
	public SearchTask(final Context context, final TraceEvent item,
			final String query, final String source, final int inputType, final String extra, final boolean skipExtras) {
		super(context, item);

		this.query = query;
		this.source = source;
		this.inputType = inputType;
		this.extra = extra;
		this.skipExtras = skipExtras;
	}
	
	public SearchTask setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
		
		return this;
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();

		mKeyValueList.add("kw", source);

		// Skipping drops only sap and svar3; the svar1 label below still depends on the input
		// type.
		if (!skipExtras) {
			mKeyValueList.add("sap", inputType);
			mKeyValueList.add("svar3", extra);
		}

		mKeyValueList.add("svar2", query);

		// Input types 1 to 8 map to fixed labels; any other value adds no svar1.
		switch (inputType) {
		case 1: {
			mKeyValueList.add("svar1", "手动输入");
			break;
		}

		case 2: {
			mKeyValueList.add("svar1", "下拉框");
			break;
		}

		case 3: {
			mKeyValueList.add("svar1", "无焦点");
			break;
		}

		case 4: {
			mKeyValueList.add("svar1", "历史搜索");
			break;
		}

		case 5: {
			mKeyValueList.add("svar1", "热门搜索");
			break;
		}

		case 6: {
			mKeyValueList.add("svar1", "其他搜索");
			break;
		}
		
		case 7: {
			mKeyValueList.add("svar1", "纠错搜索");
			break;
		}
		
		case 8: {
			mKeyValueList.add("svar1", "标签搜索");
			break;
		}
		
		default:
			break;
		}
		
		// ivar5 is added on every path, while ivar1 needs a non-empty extraInfo.
		mKeyValueList.add("ivar5", this.extraValue);
		
		if (!TextUtils.isEmpty(this.extraInfo)) {
			mKeyValueList.add("ivar1", this.extraInfo);
		}
		
		
	}
}
