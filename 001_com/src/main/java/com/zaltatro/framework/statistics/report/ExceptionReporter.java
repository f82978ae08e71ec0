/*
 * Builds type-11 statistics events for avatar failures and dispatches them through
 * ReportSendPolicy. For type 11 that policy requires both UserVipHelper.isFlag31OrService() and
 * LoginManager.isReportEnabled(). Each instance owns a ResponseListener that callers pass to a
 * request client. Whatever value the client last stored through setValue or updateValue is copied
 * into the event's URL field.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;

import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;

public class ExceptionReporter {
	/**
	 * Offsets from the bases, for example avatarSaveEid = 1000181 + 1 = 1000182 and avatarCropEid
	 * = 1200004 + 8 = 1200012. They are computed when this class is initialized, so later changes
	 * to ErrorEventIds do not reach them.
	 */
	public static int avatarLoadEid = ErrorEventIds.mainErrorEid;
	public static int avatarSaveEid = ErrorEventIds.mainErrorEid + 1;
	public static int avatarUploadEid = ErrorEventIds.mainErrorEid + 3;
	
	public static int avatarCropEid = ErrorEventIds.altErrorEid + 8;
	public static int avatarDecodeEid = ErrorEventIds.altErrorEid + 9;
	public static int avatarCacheEid = ErrorEventIds.altErrorEid + 10;
	public static int cacheFileEid = ErrorEventIds.altErrorEid + 11;
	public static int avatarDefaultEid = ErrorEventIds.altErrorEid;

	private Context context;
	private BaseRequestClient.ResponseListener requestCallback;

	public ExceptionReporter(Context context) {
		this.context = context;

		// Keeps only the URL of the latest answered or failed request. It starts as "", so a report made before
		// any response carries an empty URL field.
		requestCallback = new BaseRequestClient.ResponseListener() {
			String value = "";

			@Override
			public void setValue(String response) {
				value = response;
			}

			// Request URLs are not tracked here.
			@Override
			public void onRequestUrl(String url, boolean fromCache) {

			}

			@Override
			public void updateValue(String response) {
				value = response;
			}

			@Override
			public String getResponse(String response) {
				// Ignores its argument and returns the stored value.
				return value;
			}

		};

	}

	public BaseRequestClient.ResponseListener getRequestCallback() {
		return requestCallback;
	}

	/**
	 * Logs only in debug builds, then dispatches the event through ReportSendPolicy.
	 */
	public void reportException(int eventId, String content) {

		StatisticsEvent event = new StatisticsEvent(11, eventId);
		event.setContent(content);
		// The event URL field carries the URL of the last request that the listener followed.
		event.setUrl(requestCallback.getResponse(null));

		if (DebugLog.isDebug) {
			DebugLog.d("大头像异常上报 content:" + content + "  URL:" + event.getUrl() + "  eid:" + eventId);
		}

		StatisticsDispatcher.dispatch(new ReportSendPolicy(context, event));
	}

	/**
	 * Same as reportException, but also sets the status, and calls DebugLog.d without the
	 * DebugLog.isDebug check.
	 */
	public void reportExceptionWithStatus(int eventId, String content, int status) {
		StatisticsEvent event = new StatisticsEvent(11, eventId);
		event.setContent(content);
		event.setUrl(requestCallback.getResponse(null));
		event.setStatus(status);

		DebugLog.d("大头像异常上报 content:" + content + "  URL:" + event.getUrl() + "  eid:" + eventId + " status : " + status);

		StatisticsDispatcher.dispatch(new ReportSendPolicy(context, event));
	}

}
