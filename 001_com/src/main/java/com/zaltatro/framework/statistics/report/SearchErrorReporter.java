/*
 * Collects an event id, content, URL and status through setters and dispatches them as a type-9
 * statistics event. The listener it hands out records the host of each request URL along with a
 * cache flag. joinHosts turns those records into one string that callers can report.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;

import java.net.URL;
import java.util.ArrayList;

/**
 * 搜索异常上报
 */
public class SearchErrorReporter {
	private Context context;
	private BaseRequestClient.ResponseListener listener;

	/**
	 * Entries take the form "host,1" for a cached response or "host,0" otherwise. The list only
	 * grows for the life of the instance, because nothing here clears it.
	 */
	private ArrayList<String> hosts = new ArrayList<String>();
	
	private int eventId;
	private String content;
	private String url;
	private int status;
	
	public SearchErrorReporter(Context context) {
		this.context = context;

		listener = new BaseRequestClient.ResponseListener() {
			// Unlike the other reporters' listeners, this one starts as null rather than "".
			String value = null;

			@Override
			public void setValue(String response) {
				value = response;
			}

			@Override
			public void onRequestUrl(String url, boolean fromCache) {
				// A malformed URL or an empty host is skipped silently.
				try {
					URL urlEl = new URL(url);
					if (!TextUtils.isEmpty(urlEl.getHost()))
						hosts.add(urlEl.getHost() + "," + (fromCache ? "1" : "0"));
				} catch (Exception e) {
				}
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
	 * Fields left unset go out as defaults: id and status 0, and null content and URL.
	 */
	public void report() {
		StatisticsEvent event = new StatisticsEvent(9, eventId);
		event.setContent(content);
		event.setUrl(url);
		event.setStatus(status);

		if (DebugLog.isDebug) {
			DebugLog.d("搜索异常上报 content:" + content + "  URL:" + url + "  eid:" + eventId);
		}

		StatisticsDispatcher.dispatch(new ReportSendPolicy(context, event));
	}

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

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Joins entries with ';', so ["h1,0", "h2,1"] gives "h1,0;h2,1", and an empty list gives "".
	 */
	public String joinHosts(){
		StringBuilder builder = new StringBuilder();
		if (hosts.size() > 0){
			builder.append(hosts.get(0));
			for (int i = 1; i < hosts.size(); i++){
				builder.append(';');
				builder.append(hosts.get(i));
			}
		}
		return builder.toString();
	}
}
