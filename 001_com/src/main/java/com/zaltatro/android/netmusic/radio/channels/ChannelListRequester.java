/*
 * Fetches a radio channel list synchronously. fetchChannels builds a signed JSON body with
 * ChannelParamsBuilder, wraps it in a POST ChannelRequest to the configured URL and runs it
 * through RequestExecutor2 with a ChannelListCallback. It then has the callback parse its stored
 * response text into a fresh ChannelListResponse through ChannelListParser. An exception during
 * execution returns null, while a failed parse returns an object with default fields, so callers
 * must check both null and isSuccess.
 */
package com.zaltatro.android.netmusic.radio.channels;

import android.content.Context;
import android.text.format.Time;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListRequester {
	private Context context;
	private String channelUrl;

	public ChannelListRequester(Context context) {
		this.context = context;
		// The URL is read once here, so a config change made after construction does not reach
		// this instance.
		this.channelUrl = ConfigManager2.getInstance().getString(
				AppConfigKeys.LISTEN_RADIOMODULE_URL_FMINFO);
	}

	public ChannelListResponse fetchChannels(int fmId, int fmType) {
		ChannelListResponse response = null;
		String body = ChannelParamsBuilder.buildChannelBody(fmId, fmType,
				this.context);
		// Passing true selects POST, so the JSON body travels through getPostRequestEntity rather
		// than a query string.
		ChannelRequest request = new ChannelRequest(this.channelUrl, body, true);
		ChannelListCallback callback = new ChannelListCallback();
		try {
			RequestExecutor2.create().execute(request,
					(ResponseCallback) callback);
			// The response is created only after execute returns, so an exception there leaves
			// null to be returned. The parser's boolean result is ignored; on failure the fields
			// keep their defaults (status 0, channels null).
			response = new ChannelListResponse();
			callback.getResponseData(response);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return response;
	}

	public static class ChannelListResponse {
		public int status;
		public int errorCode;
		public List<ChannelListRequester.ChannelListResponse.ChannelItem> channels;

		public boolean isSuccess() {
			// Both checks are needed: the parser can set status to 1 and then throw on a later
			// field, leaving channels null.
			return (this.status == 1) && (this.channels != null);
		}

		public static class ChannelItem {
			public int fmId;
			public int fmType;
			public String fmName;
			public int classId;
		}
	}

	public static class ChannelRequest implements NetworkRequest2 {
		private String body;
		private String method;
		private String url;

		public ChannelRequest(String url, String body, boolean isMethodPost) {
			this.body = body;
			if (isMethodPost)
				this.method = "POST";
			else {
				this.method = "GET";
			}
			this.url = url;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			StringEntity entity = null;
			try {
				// On UnsupportedEncodingException the entity stays null and null is returned.
				entity = new StringEntity(this.body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (DebugLog.isDebug) {
					DebugLog.info("BLUE",
							"JsonRequestPackage getPostRequestEntity error");
				}
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public String getRequestType() {
			return this.method;
		}

		@Override
		public String getRequestModuleName() {
			return getClass().getSimpleName();
		}

		@Override
		public String getUrl() {
			return this.url;
		}

		@Override
		public String getGetRequestParams() {
			// POST requests carry their parameters in the body, so no query string is given.
			return null;
		}

		@Override
		public Header[] getHeaders() {
			return null;
		}
	}

	public static class ChannelListParser {
		public static boolean parseChannels(String content,
				ChannelListRequester.ChannelListResponse response) {
			boolean result = false;
			try {
				JSONObject json = new JSONObject(content);
				int status = json.getInt("status");
				// Returning here leaves the response untouched, so its status stays 0 and
				// isSuccess is false.
				if (status != 1)
					return false;
				response.status = status;
				// A missing "error_code" throws after status is already 1 but before channels is
				// set, so isSuccess still reports false.
				response.errorCode = json.getInt("error_code");
				// getJSONArray throws when "data" is absent, which ends parsing with channels
				// still null.
				JSONArray array = json.getJSONArray("data");
				response.channels = new ArrayList();
				if (array != null)
					for (int i = 0; i < array.length(); ++i) {
						JSONObject obj = array.getJSONObject(i);
						ChannelListResponse.ChannelItem item = new ChannelListResponse.ChannelItem();
						// Missing fields fall back to -1, or to an empty name, instead of failing
						// the whole list.
						item.classId = obj.optInt("ClassID", -1);
						item.fmName = obj.optString("fmName", "");
						item.fmId = obj.optInt("fmid", -1);
						item.fmType = obj.optInt("fmtype", -1);
						// the id may also come back as "fmId"
						if (item.fmId == -1) {
							// If neither key is present, fmId stays -1.
							item.fmId = obj.optInt("fmId", -1);
						}
						response.channels.add(item);
					}
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public static class ChannelListCallback extends
			AbsResponseCallback<ChannelListRequester.ChannelListResponse> {
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void getResponseData(ChannelListRequester.ChannelListResponse response) {
			// Parses the raw text held in the base class's responseString field into the caller's
			// response object.
			ChannelListRequester.ChannelListParser.parseChannels(this.responseString,
					response);
		}
	}

	public static class ChannelParamsBuilder {
		public static String buildChannelBody(int fmId, int fmType,
				Context context) {
			JSONObject json = new JSONObject();
			try {
				String appId = ConfigManager2.getInstance().getString(
						AppConfigKeys.listenUsersdkparamAppid);
				String appKey = ConfigManager2.getInstance().getString(
						AppConfigKeys.listenUsersdkparamAppkey);
				String clientver = String.valueOf(DisplayUtils
						.getVersionCode(context));
				String mid = DisplayUtils
						.getMid(context);
				Time t = new Time();
				t.setToNow();
				// toMillis(false) gives the current time in epoch milliseconds, and that value is
				// both sent and hashed.
				String clientTime = String.valueOf(t.toMillis(false));
				// The key is the MD5 of appId, appKey, clientver and clientTime joined in that
				// order. The appKey is never sent itself, only folded into this hash.
				String signature = appId + appKey + clientver + clientTime;
				signature = new Md5Helper().getMd5(signature);
				json.put("appid", appId);
				json.put("clientver", clientver);
				json.put("mid", mid);
				json.put("clienttime", clientTime);
				json.put("key", signature);
				JSONArray data = new JSONArray();
				JSONObject params = new JSONObject();
				params.put("fmid", fmId);
				params.put("fmtype", fmType);
				// Asks the server for only these three item fields.
				params.put("fields", "fmId,fmName,ClassID");
				data.put(params);
				json.put("data", data);
				return json.toString();
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
			// On a JSONException an empty body is returned, and fetchChannels still sends it.
			return "";
		}
	}
}
