/*
 * Fetches one avatar address for an author by posting a signed JSON body and reading the first
 * entry of the reply. fetchAvatarUrl pairs an AvatarProtocol, which builds the request body, with
 * an AvatarResponseHandler, which receives the raw bytes through setContent and parses them later
 * in parseAvatarUrl. The text that the handler stores during execute is the only state passed
 * between the request step and the parsing step. Any exception on the way turns the result into
 * null.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarRequest {
	
	/**
	 * Sent unchanged as the "type" field of every request body, and never modified in this class.
	 */
	private int type = 5;

	/**
	 * Returns the "sizable_avatar" string, or null when the reply fails a check or an exception is
	 * thrown. imgUrl is optional and is sent only when it is non-empty.
	 */
	public String fetchAvatarUrl(String authorId, String imgUrl) {
		ProtocolRequest protocol = new AvatarProtocol(authorId, imgUrl);
		AvatarResponseHandler handler = new AvatarResponseHandler();

		try {
			RequestExecutor2.create().execute(protocol, (ResponseCallback) handler);
			// Parsing reads the text that setContent stored during execute. JSONException is
			// handled inside parseAvatarUrl; any other exception, such as one raised on a null
			// body, reaches the catch below.
			return handler.parseAvatarUrl();
		} catch (Exception e) {
			return null;
		}
	}

	class AvatarResponseHandler implements BaseRequestClient.ContentHandler, 
	ResponseCallback<String> {
		private String responseText;
		
		/**
		 * Walks status, then data[0][0], then sizable_avatar, and returns null at the first
		 * missing level. For example, {"status":1,"data":[[{"sizable_avatar":"a.jpg"}]]} yields
		 * "a.jpg", while status 0 or an empty data array yields null. If only the last key is
		 * missing, optString returns an empty string rather than null.
		 */
		public String parseAvatarUrl() {
			try {
				JSONObject responseObj = new JSONObject(responseText);
				
				int status = responseObj.optInt("status");
				if (status != 1)
					return null;
				
				JSONArray dataArray = responseObj.optJSONArray("data");
				if (dataArray == null || dataArray.length() < 1)
					return null;
				
				JSONArray typeArray = dataArray.optJSONArray(0);
				if (typeArray == null || typeArray.length() < 1)
					return null;
								
				JSONObject avatarObj = typeArray.optJSONObject(0);
				if (avatarObj == null)
					return null;
				
				return avatarObj.optString("sizable_avatar");
			} catch (JSONException e) {
				return null;
			}
		}
		
		@Override
		public void getResponseData(String xmlStr) {	
		}
		
		@Override
		public void onResponseHeaders(int code, String msg, int flag, Header[] headers) { 
		}
		
		@Override
		public void onResponseBody(int code, String msg, int flag, byte[] responseBody) {
		}
		
		/**
		 * Decodes the body as UTF-8 for parseAvatarUrl. On a decoding error, responseText keeps
		 * its previous value.
		 */
		@Override
		public void setContent(byte[] responseBody) {
			try {
				responseText = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
	}

	class AvatarProtocol extends ProtocolRequest {
		private String hash;
		private String fileName;

		public AvatarProtocol(String authorId, String imgUrl) {
			hash = authorId;
			fileName = imgUrl;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
			String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
			String clientver = String.valueOf(DisplayUtils.getVersionCode(KGApplication.getContext()));
			String mid = DisplayUtils.getMid(KGApplication.getContext());

			Time time = new Time();
			time.setToNow();
			String clienttime = String.valueOf(time.toMillis(false));
			String _key = appId + appKey + clientver + clienttime;
			String key = new Md5Helper().getMd5(_key);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appid", appId);
				jsonObject.put("clientver", clientver);
				jsonObject.put("mid", mid);
				jsonObject.put("clienttime", clienttime);
				jsonObject.put("key", key);
				jsonObject.put("type", type);
				
				// The data array always holds exactly one item: the author's hash plus, when
				// present, the file name.
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonItemObject = new JSONObject();
				jsonItemObject.put("hash", hash);
				
				if (!TextUtils.isEmpty(fileName)) {
					jsonItemObject.put("filename", fileName);
				}
				jsonArray.put(jsonItemObject);
				jsonObject.put("data", jsonArray);
			} catch (JSONException e) {
			}

			// Stays null, and null is returned, if UTF-8 is reported as unsupported.
			StringEntity entity = null;

			try {
				entity = new StringEntity(jsonObject.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return entity;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenImageAuthorAudioV2;
		}

		@Override
		public String getRequestModuleName() {
			return "GetSingerAvatarProtocol";
		}
	}
}
