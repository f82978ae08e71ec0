package com.zaltatro.android.app.eq.net;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** Applies for a device that the community does not list yet, by its brand and model names. */
public class DeviceInfoFetcher {

	public static class DeviceInfoResult {
		/** 1 when the application was accepted. */
		public int status;
		/** The server's message when it was not. */
		public String errorMessage;
	}

	/** Never returns null; status 0 when the request fails. */
	public DeviceInfoResult fetch(Context context, String brand, String model) {
		DeviceInfoResult result = new DeviceInfoResult();
		DeviceInfoParser parser = new DeviceInfoParser();
		try {
			RequestExecutor2.create().request(new DeviceInfoRequest(context, brand, model), parser);
			parser.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static class DeviceInfoRequest extends ProtocolRequest {

		DeviceInfoRequest(Context context, String brand, String model) {
			params = new Hashtable<String, Object>();
			params.put("plat", DisplayUtils.getPlatform(context));
			params.put("version", DisplayUtils.getVersionCode(context));
			params.put("brand", brand);
			params.put("model", model);
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_ADD;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "ViperCommunity";
		}
	}

	private static class DeviceInfoParser implements ResponseCallback<DeviceInfoResult> {

		private String body;

		@Override
		public void setContent(byte[] data) {
			if (data != null && data.length > 0) {
				body = new String(data);
			}
		}

		@Override
		public void onResponseBody(int statusCode, String errorMessage, int expression, byte[] bodyBuffer) {
		}

		@Override
		public void onResponseHeaders(int statusCode, String errorMessage, int expression, Header[] headers) {
		}

		@Override
		public void getResponseData(DeviceInfoResult result) {
			if (body == null) {
				return;
			}
			try {
				JSONObject root = new JSONObject(body);
				result.status = root.optInt("status") == 1 ? 1 : 0;
				result.errorMessage = root.optString("error");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.emptyChecker;
		}
	}
}
