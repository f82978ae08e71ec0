/*
 * Collects an event id, content and URL through setters and dispatches them as a type-8 statistics
 * event. ReportSendPolicy lets type 8 through only when UserVipHelper.isFlag31OrService() holds.
 * report takes its URL only from setUrl, not from the listener that getListener hands out.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;

import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;

public  class LibraryErrorReporter {
	private Context context;
	private BaseRequestClient.ResponseListener listener;

	private int eventId;
	private String content;
	private String url;
	
	public LibraryErrorReporter(Context context) {
		this.context = context;

		// Holds the URL of the latest answered or failed request, starting as "". getResponse ignores its
		// argument.
		listener = new BaseRequestClient.ResponseListener() {
			String value = "";

			@Override
			public void setValue(String response) {
				value = response;
			}

			@Override
			public void onRequestUrl(String url, boolean fromCache) {

			}

			@Override
			public void updateValue(String response) {
				value = response;
			}

			@Override
			public String getResponse(String response) {
				return value;
			}

		};

	}

	/**
	 * Fields left unset go out as their defaults: id 0, and null content and URL. Call the setters
	 * first.
	 */
	public void report() {
		StatisticsEvent event = new StatisticsEvent(8, eventId);
		event.setContent(content);
		event.setUrl(url);

		if (DebugLog.isDebug) {
			DebugLog.d("乐库异常上报 content:" + content + "  URL:" + url + "  eid:" + eventId);
		}

		StatisticsDispatcher.dispatch(new ReportSendPolicy(context, event));
	}

	/**
	 * Returns the listener built in the constructor, which keeps the last value passed to setValue
	 * or updateValue.
	 */
	public BaseRequestClient.ResponseListener getListener() {
		return listener;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
