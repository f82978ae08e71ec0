package com.zaltatro.android.app.eq.net;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads one page of the device brands of the sound effect community. */
public class ViperCommunityFetcher {

	/** Never returns null; status 0 and no devices when the request or its data fails. */
	public CommunityResult fetchPage(int page) {
		CommunityResult result = new CommunityResult();
		CommunityParser parser = new CommunityParser();
		try {
			RequestExecutor2.create().request(new CommunityRequest(page), parser);
			parser.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class CommunityResult {
		private int status;
		private ArrayList<ViperDevice.Brand> devices;

		public int getStatus() {
			return status;
		}

		public ArrayList<ViperDevice.Brand> getDevices() {
			return devices;
		}
	}

	private static class CommunityRequest extends ProtocolRequest {

		CommunityRequest(int page) {
			params = new Hashtable<String, Object>();
			params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
			params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
			params.put("page", Integer.valueOf(page));
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_GET_BRAND;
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

	private static class CommunityParser implements ResponseCallback<CommunityResult> {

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
		public void getResponseData(CommunityResult result) {
			if (body == null) {
				return;
			}
			try {
				JSONObject root = new JSONObject(body);
				if (root.optInt("status") == 0) {
					return;
				}
				result.status = 1;
				JSONObject data = root.optJSONObject("data");
				JSONArray list = data != null ? data.optJSONArray("list") : null;
				result.devices = new ArrayList<ViperDevice.Brand>();
				for (int i = 0; list != null && i < list.length(); i++) {
					ViperDevice.Brand brand = ViperDevice.Brand.fromJson(list.getJSONObject(i));
					if (brand != null) {
						result.devices.add(brand);
					}
				}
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
