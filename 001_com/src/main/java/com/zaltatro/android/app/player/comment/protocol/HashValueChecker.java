/*
 * Asks the server whether a hash value is known, as one blocking POST. checkHash builds a
 * HashCheckProtocol whose body carries the hash and runs it through RequestExecutor2 with a
 * HashCheckResponseHandler. The handler then fills a HashCheckResult from the response text.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.musiczone.util.MusicZoneParams;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashValueChecker {

	public HashCheckResult checkHash(String hashValue) {

		ProtocolRequest protocol = new HashCheckProtocol(hashValue);
		ResponseCallback handler =  new HashCheckResponseHandler();
		RequestExecutor2 executor = RequestExecutor2.create();		
		HashCheckResult result = new HashCheckResult();
		
		try {
			executor.execute(protocol, handler);
			handler.getResponseData(result);		
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static class HashCheckResult {
		public int status;
		public boolean hasHash;
	}

	class HashCheckProtocol extends ProtocolRequest {

		private String hashValue;
		
		public HashCheckProtocol(String hashValue) {
			this.hashValue = hashValue;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				// The body is the object from MusicZoneParams.getParams() with a data array added:
				// {..., "data":[{"hash":value}]}. A JSONException is printed, and the object is
				// sent in whatever state it reached.
				jsonObject = MusicZoneParams.getParams();
				JSONObject object = new JSONObject();
				object.put("hash", hashValue);
				jsonArray.put(object);
				jsonObject.put("data", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = null;
			try {
				// If the encoding is unsupported, entity stays null and null is returned as the
				// request body.
				entity = new StringEntity(jsonObject.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.checkHashValueUrl;
		}

		@Override
		public String getRequestModuleName() {
			return "CheckHashvalueProtocol";
		}


	}

	class HashCheckResponseHandler extends AbsResponseCallback<HashCheckResult> implements BaseRequestClient.ResponseHandler {

		@Override
		public boolean checkStatusCode(int statusCode) {
			return true;
		}

		@Override
		public boolean checkHeaders(Header[] headers) {
			return true;
		}

		@Override
		public boolean checkResponse(String contentType) {
			return true;
		}

		@Override
		public void getResponseData(HashCheckResult result) {

			// An empty response leaves result at its defaults: status 0 and hasHash false.
			if (!TextUtils.isEmpty(responseString)) {

				try {
					JSONObject object = new JSONObject(responseString);
					result.status = object.optInt("status");

					// hasHash becomes true only when status is 1 and the first element of data is
					// an object with a non-null hash. Example: {"status":1,"data":[{"hash":null}]}
					// sets status to 1 but keeps hasHash false.
					if (object.optInt("status") == 1) {
						JSONArray jsonArray = object.optJSONArray("data");

						if ((jsonArray != null) && (jsonArray.length() > 0)) {
							JSONObject obj = jsonArray.optJSONObject(0);	

							if ((obj != null) && !obj.isNull("hash")) {
								result.hasHash = true;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
