/*
 * Uploads splash counters in one GET request and reports whether the server replied. The request
 * puts fixed client fields, device and user identifiers and the URL-encoded JSON list of counts
 * into its parameters. The callback only notes that some content arrived, and that flag becomes
 * the result.
 */
package com.zaltatro.android.splash.statistics;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.splash.entity.SplashSummary;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsSender {
	/**
	 * Returns false when building the request throws JSONException or when the callback never
	 * received content. Exceptions from executing the request are swallowed, leaving the callback
	 * flag unset.
	 */
	public boolean sendStatistics(List<SplashSummary> list) {
		Result result = new Result();
		try {
			StatisticsRequest request = new StatisticsRequest(list);
			ResultCallback callback = new ResultCallback();
			try {
				RequestExecutor2.create().execute(request, callback);
			} catch (Exception e) {
			}
			callback.getResponseData(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (DebugLog.isDebug) {
			DebugLog.debug("splash", "statistics result : " + result.success);
		}
		return result.success;
	}
	
	/**
	 * Defaults to failure, so any path that skips getResponseData reports false.
	 */
	static class Result {
		boolean success = false;
	}
	
	class ResultCallback extends AbsResponseCallback<Result> {
		/**
		 * Set by setContent; the response body itself is not inspected, so any text reply counts
		 * as success.
		 */
		boolean received = false; 

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.textChecker;
		}

		@Override
		public void setContent(byte[] res) {
			received = true; 
		}

		@Override
		public void getResponseData(Result result) {
			result.success = received; 
		}
	}

	class StatisticsRequest extends BaseProtocol {
	    private List<SplashSummary> entities;

		/**
		 * All parameters are built in the constructor, so a JSONException here aborts the send
		 * before any request is made. Example content before encoding:
		 * [{"id":5,"title":"t","offline":2,"online":1}].
		 */
		StatisticsRequest(List<SplashSummary> entities) throws JSONException {
			this.entities = entities;
			params = new Hashtable<String, Object>();
			params.put("type", 1);
			params.put("appid", 2001);
			params.put("os", 1);
			params.put("ver", DisplayUtils.getVersionCode(KGApplication.getContext()));
			params.put("user_id",  String.valueOf(UserVipHelper.getLoginUserId()));
			params.put("mid", UrlEncodeUtils.urlEncode(DisplayUtils.getMid(KGApplication.getContext())));
			params.put("nettype", DisplayUtils.getNetworkType(KGApplication.getContext()));
			JSONArray entityArray = new JSONArray();
			for (SplashSummary entity : entities) {
                JSONObject id = new JSONObject();
                id.put("id", entity.getId());
                id.put("title", entity.getTitle());
                id.put("offline", entity.getOffline());
                id.put("online", entity.getOnline());
                entityArray.put(id);
            }
			params.put("content", UrlEncodeUtils.urlEncode(entityArray.toString()));
		}

		@Override
		public String getMethod() {
			return "GET";
		}

		@Override
		public String getUrl() {
			// The endpoint comes from configuration under SPLASH_STATISTICS_URL.
			// getPostRequestEntity returns null because this is a GET with its data in params.
			return ConfigManager2.getInstance().getString(AppConfigKeys.SPLASH_STATISTICS_URL);
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "splash statistics";
		}
    }
}
