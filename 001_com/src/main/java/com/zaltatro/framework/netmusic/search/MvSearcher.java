/*
 * Runs a blocking MV search and builds an MvSearchResult from the JSON reply. The Context given at
 * construction feeds the version parameter of each MvSearchRequest. searchMvs runs the request
 * through RequestExecutor2 with an MvSearchCallback, which records timing and APM metrics and
 * dispatches statistics tasks as content and body arrive. The same callback then turns the reply
 * into MV objects, using formatDuration and formatDate to normalise two fields of each one.
 */
package com.zaltatro.framework.netmusic.search;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.protocol.RetryRequest;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.netmusic.search.entity.MvSearchResult;
import com.zaltatro.framework.statistics.kpi.FlagTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MvSearcher {

	private String keyword;
	private Context context;

	public MvSearcher(Context context) {
		this.context = context;
	}

	/**
	 * keyword is what gets searched, while player_keyword goes to the callback and into every MV
	 * it creates.
	 */
	public MvSearchResult searchMvs(String keyword, int p, String player_keyword) {
        this.keyword = keyword;
		MvSearchRequest request = new MvSearchRequest(keyword, p);
		MvSearchCallback callback = new MvSearchCallback(p, player_keyword);
		MvSearchResult result = new MvSearchResult();
		RequestExecutor2 basicExecutor = RequestExecutor2.create();

		try {
			try {
				basicExecutor.setNetworkListener(callback);
				// Any exception from setup or the request is recorded as a net error; timing and
				// parsing below still run.
				basicExecutor.request(request, (ResponseCallback) callback);
			} catch (Exception e) {
				result.setSuccess(false);
				result.setErrorType("net");
			}
		} finally {
			// the elapsed time is recorded even when the request failed
			if (callback.endTime == 0) {
				// Without a 200 or 206 status the end time falls back to now, e.g. start 5000 and
				// now 5420 give 420 ms.
				callback.endTime = System.currentTimeMillis();
			}
			result.setRequestTime(callback.endTime - callback.startTime);
		}

		// Parsing runs after the request returns and sets success again from the reply, even after
		// a net error.
		callback.getResponseData(result);
		result.setNetTaskInfo(callback.metrics);
		// Empty when parsing stopped before the list was set, or when every entry was skipped.
		result.setEmpty(result.getMvList() == null || result.getMvList().size() == 0);
		return result;
	}

	public class MvSearchRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage, RetryRequest {
		public MvSearchRequest(String keyword, int page) {
			this.params = new Hashtable<String, Object>(5);
			this.params.put("keyword", UrlEncodeUtils.urlEncodeWithCharset(
					keyword, "UTF-8"));
			// Page size is fixed at 20 whatever the caller asks.
			this.params.put("pagesize", 20);
			this.params.put("page", page);
			this.params.put("sver", 2);
			// Reads the Context supplied to the MvSearcher constructor.
			this.params.put("version", DisplayUtils.getVersionCode(context));
			this.params.put("highlight", "em");

		}

		@Override
		public ConfigKey getConfigKey() {
	 		return AppConfigKeys.listenSearchmoduleUrlMv;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public boolean isRetryEnabled() {
	 		return true;
		}

		@Override
		public String getRequestType() {

			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "SearchMV";
		}
	}

	/**
	 * Listener and parser for one request: start and end timestamps, APM metrics, statistics
	 * dispatch and JSON parsing of the inherited responseText.
	 */
	public class MvSearchCallback extends ApmListener<MvSearchResult> implements NetworkListener {

		private int page;
		/**
		 * Passed into every MV built from the reply.
		 */
		private String keyword;
		public long startTime;
		public long endTime;
		public NetTaskInfo metrics;

		public MvSearchCallback(int page, String keyword) {
			this.page = page;
			this.keyword = keyword;
		}

		@Override
		public void onRequestStart() {
			startTime = System.currentTimeMillis();
		}

		@Override
		public void onConnectSuccess() {
		}

		@Override
		public void onReadStart() {

		}

		@Override
		public void onResponseCode(int status) {
			if (status == 200 || status == 206) {
				endTime = System.currentTimeMillis();
			}
		}

		@Override
		public void setNetTaskInfo(NetTaskInfo metrics) {
			this.metrics = metrics;
		}

		@Override
		public void onRequestEnd() {

		}

		@Override
		public void onResponseBody(int status, String text, int length, byte[] body) {
			// Body and content events each dispatch a FlagTask on the application context, with
			// value 2 here and 1 in setContent.
			StatisticsDispatcher
					.dispatch(new FlagTask(
							KGApplication.getContext(), 2));
		}

		@Override
		public void setContent(byte[] result) {
			// The parent's setContent still runs before the extra FlagTask dispatch.
			super.setContent(result);
			StatisticsDispatcher.dispatch(new FlagTask(
					KGApplication.getContext(), 1));
		}

		@Override
		public void getResponseData(MvSearchResult mvInfoResponse) {

			JSONObject dataJSON;
			// A missing or empty body marks the result unsuccessful and sets no list.
			if (mvInfoResponse == null || TextUtils.isEmpty(responseText)) {
				mvInfoResponse.setSuccess(false);
			} else {
				try {
					JSONObject json_ = new JSONObject(responseText);
					int success = json_.getInt("status");
					// Only status 1 continues; a missing status or non-JSON text also ends with
					// success false.
					if (1 != success) {
						mvInfoResponse.setSuccess(false);
						return;
					} else {
						mvInfoResponse.setSuccess(true);
					}
				} catch (Exception e) {
					mvInfoResponse.setSuccess(false);
					return;
				}

				try {
					// The text is parsed again and status checked once more before the data block
					// is read.
					JSONObject resultObject = new JSONObject(responseText);
					int success = resultObject.getInt("status");

					if (1 != success) {
						mvInfoResponse.setSuccess(false);
						return;
					}

					long parseStart = System.currentTimeMillis();
					ArrayList<MV> list = new ArrayList<MV>(0);
					dataJSON = resultObject.getJSONObject("data");
					// total is required; without it the catch below marks the result unsuccessful.
					mvInfoResponse.setTotal(dataJSON.getInt("total"));
					if (!dataJSON.isNull("info")) {
						JSONArray infoArray = dataJSON.getJSONArray("info");
						int length = infoArray.length();
						int color = SkinEngine.getInstance().getColorByType(
								SkinColorType.HEADLINE_TEXT);
						for (int i = 0; i < length; ++i) {

							// Built before the entry is checked; skipped entries just discard it.
							MV mv = new MV(keyword);
							JSONObject item = null;
							try {
								item = infoArray.getJSONObject(i);
							} catch (Exception e) {
								continue;
							}
							// Entries lacking filename or hash are skipped, but singername and
							// imgurl are read with getString, so their absence fails the whole
							// parse.
							if (item == null || item.isNull("filename")
									|| item.isNull("hash")) {
								continue;
							}

							String name = item.getString("filename");
							String singername = item.getString("singername");

							// The plain names have highlight tags stripped, while the highlighted
							// versions below are built from the raw text.
							mv.setMvName(StringUtils.stripHighlightTags(name));
							mv.setSingerName(StringUtils.stripHighlightTags(singername));
							mv.setHash(item.getString("hash"));
							mv.setImgUrl(item.getString("imgurl"));
							mv.setIntro(item.optString("intro"));
							mv.setTopic(item.optString("topic"));
							mv.setHistoryHeat(item.optLong("historyheat"));
							// Missing, zero or negative durations show as 00:00.
							mv.setDuration(formatDuration(item.optInt("duration")));
							// Reduced to a date without time, or kept as given when it matches
							// neither pattern.
							mv.setPublishDate(formatDate(item.optString("publishdate")));
							mv.setHighlightedMvName(StringUtils.highlightText(name, color));
							mv.setHighlightedSingerName(StringUtils.highlightText(singername, color));
							mv.setHighlightColor(SkinEngine.getInstance().getColorByType(
									SkinColorType.HEADLINE_TEXT));
							list.add(mv);

						}
					}
					long parseEnd = System.currentTimeMillis();
					mvInfoResponse.setMvList(list);

					// Parse time in milliseconds is logged only when DebugLog.isDebug is set.
					if (DebugLog.isDebug)
						DebugLog.log("search", "数据解析：" + (parseEnd - parseStart));

				} catch (Exception e) {

					e.printStackTrace();
					// Any failure after the status check sets no list and turns success back to
					// false.
					mvInfoResponse.setSuccess(false);
					return;
				}
			}
		}
	}

	/**
	 * Tries the date-with-time pattern first, then date only, and renders either as yyyy-MM-dd.
	 * Null or empty input gives an empty string, and text matching neither pattern comes back
	 * unchanged.
	 */
	private String formatDate(String dd) {
		if (TextUtils.isEmpty(dd)) {
			return "";
		} else {
			SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			SimpleDateFormat dff2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date parse = dff.parse(dd);
				return new SimpleDateFormat("yyyy-MM-dd").format(parse);
			} catch (Exception e) {
				try {
					Date parse = dff2.parse(dd);
					return new SimpleDateFormat("yyyy-MM-dd").format(parse);
				} catch (Exception e2) {
					return dd;
				}
			}
		}
	}

	/**
	 * Positive values are formatted as seconds by DateFormatUtils.
	 */
	private String formatDuration(int duration) {
		if (duration <= 0) {
	 		return "00:00";
		} else {
	 		return DateFormatUtils.formatSeconds(duration);
		}
	}
}
