/*
 * Uploads ad statistics to the URL held in config under advertiseStatisticsUrl. StatisticsRequest
 * turns a list of ad entities plus app, device, user and network fields into GET parameters.
 * ResultCallback marks success when any response content arrives, and both send methods run the
 * request, copy that flag into a StatisticsResult and return it. No exception leaves either send
 * method, and a failed build or request yields false.
 */
package com.zaltatro.android.advertise.protocol;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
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

	static class StatisticsResult {

		boolean success = false;

	}

	class StatisticsRequest extends BaseProtocol {

		public StatisticsRequest(List<AdEntity> entities) throws JSONException {
			// Without a type the request uses type 2, which is what send relies on.
			this(entities, 2);
		}

		public StatisticsRequest(List<AdEntity> entities, int type)
				throws JSONException {

			params = new Hashtable<String, Object>();

			params.put("type", type);
			params.put("appid", 2001);
			params.put("os", 1);
			params.put("ver", DisplayUtils.getVersionCode(KGApplication
					.getContext()));
			params.put("user_id", String.valueOf(UserVipHelper.getLoginUserId()));
			params.put("mid", UrlEncodeUtils.urlEncode(DisplayUtils
					.getDeviceId(KGApplication.getContext())));
			params.put("nettype", DisplayUtils.getNetworkType(KGApplication
					.getContext()));

			// Each entity becomes an object with id, offline and online. An entity with id 7,
			// offline 3 and online 1 gives an array holding one such object, which is URL-encoded
			// into content; an empty list gives [].
			JSONArray array = new JSONArray();
			for (AdEntity entity : entities) {
				JSONObject object = new JSONObject();
				object.put("id", entity.getAdId());
				object.put("offline", entity.getOfflineStatus());
				object.put("online", entity.getOnlineStatus());
				array.put(object);
			}

			params.put("content", UrlEncodeUtils.urlEncode(array.toString()));

		}

		@Override
		public String getRequestModuleName() {
			return "advertise statistics";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getMethod() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.advertiseStatisticsUrl);
		}

	}

	class ResultCallback extends AbsResponseCallback<StatisticsResult> {

		boolean received = false;

		@Override
		public void setContent(byte[] data) {
			// Any content delivered counts as success; the bytes themselves are not parsed.
			received = true;
		}

		@Override
		public void getResponseData(StatisticsResult result) {
			result.success = received;
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.textChecker;
		}

	}

	public boolean send(List<AdEntity> entities) {
		StatisticsResult result = new StatisticsResult();
		try {
			StatisticsRequest request = new StatisticsRequest(entities);
			ResponseCallback<StatisticsResult> callback = new ResultCallback();

			try {
				// Exceptions from the network call are dropped, leaving received false, so the
				// result then reports failure.
				RequestExecutor2.create().execute(request, callback);
			} catch (Exception e) {
			}

			// This runs only when the request was built; a JSONException skips it and success
			// stays false.
			callback.getResponseData(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (DebugLog.enabled) {
			DebugLog.log("advertise", "statistics result : " + result.success);
		}

		return result.success;
	}

	/**
	 * Same flow as send, but the caller picks the request type instead of the default 2.
	 */
	public boolean sendWithType(List<AdEntity> entities, int type) {

		StatisticsResult result = new StatisticsResult();
		try {
			StatisticsRequest request = new StatisticsRequest(entities, type);
			ResponseCallback<StatisticsResult> callback = new ResultCallback();

			try {
				RequestExecutor2.create().execute(request, callback);
			} catch (Exception e) {
			}

			callback.getResponseData(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (DebugLog.enabled) {
			DebugLog.log("advertise", "statistics result : " + result.success);
		}

		return result.success;
	}

}
