/*
 * Maps a batch of singer ids to the singerid and userId pairs returned by the server over an
 * encrypted POST. fetchSingerKgIds builds the request and hands its key and iv to the response
 * parser, so the reply is decrypted with the same pair that encrypted the body. It runs the
 * request with one retry, then parses whatever was received into a SingerKgIdResult. Failures are
 * printed, never thrown, so an empty result means no usable reply.
 */
package com.zaltatro.framework.netmusic.bills.singer;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SingerKgIdLoader {
	
	public SingerKgIdResult fetchSingerKgIds(ArrayList<Long> singerIds) {
		SingerKgIdRequest request = new SingerKgIdRequest(singerIds);
		// The parser decrypts with the same key and iv the request encrypted with.
		ResponseCallback callback = new SingerKgIdResponseParser(request.getKey(), request.getIv());
		SingerKgIdResult result1 = new SingerKgIdResult();
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.request(request, callback);
		} catch (Exception e) {
			e.printStackTrace();
			// Called before the single retry and again after the retry fails; a second failure
			// falls through to parsing.
			request.prepareRetry();
			try {
				RequestExecutor2 executor = RequestExecutor2.create();
				executor.request(request, callback);
			} catch (Exception e2) {
				e2.printStackTrace();
				request.prepareRetry();
			}
		}
		((SingerKgIdResponseParser)callback).getResponseData(result1);
		return result1;
	}
	
	public class SingerKgIdResult {
		public ArrayList<SingerKgIdEntry> entries;
		/**
		 * errorCode and status are both set to 0 when the reply lacks them.
		 */
		public int errorCode;
		public int status;
	}
	
	public class SingerKgIdEntry {
		public int singerId;
		public long userId;
	}
	
	private class SingerKgIdRequest extends CloudRequest {
		private ArrayList<Long> singerIds;
		public SingerKgIdRequest(ArrayList<Long> singerIds) {
			this.singerIds = singerIds;
		}
		@Override
		public String getUrl() {
		    return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlGetVsingerKgid);
		}
		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				JSONObject postJson = new JSONObject();
				StringBuilder sbIds = new StringBuilder();
				if (EmptyUtils.isNotEmpty(singerIds)) {
					for (Long singerId : singerIds) {
						// Checking the builder's length puts commas only between ids: [12, 34, 56]
						// becomes "12,34,56", and a null or empty list sends an empty string.
						if (!TextUtils.isEmpty(sbIds)) {
							sbIds.append(",");
						}
						sbIds.append(String.valueOf(singerId));
					}
				}
				postJson.put("singerid", sbIds.toString());
				// The whole JSON text is encrypted with the inherited key and iv; any failure here
				// returns a null entity.
				byte data[] = RequestEncryptor.encrypt(postJson.toString(), "UTF-8",
						key, iv);
				ByteArrayBuffer buffer = new ByteArrayBuffer(16);
				buffer.append(data, 0, data.length);
				HttpEntity entity = new ByteArrayEntity(buffer.toByteArray());
				return entity;
			} catch (Exception e) {
				if (DebugLog.canPrintStackTrace()) {
					e.printStackTrace();
				}

				return null;
			}
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "GetSingerKgID";
		}
	}
	
	public class SingerKgIdResponseParser extends DecryptingRequest<SingerKgIdResult> {
		private String json;

		public SingerKgIdResponseParser(String key, String iv) {
			super(key, iv);
		}

		@Override
		public void setContent(byte[] responseBody) {
			if (responseBody != null && responseBody.length > 0)
	        {
	            try
	            {
	                // A decrypt failure is swallowed and json stays null, so getResponseData then
	                // leaves the result untouched.
	                json = RequestEncryptor.decrypt(responseBody, "utf-8", key, iv);
	            }
	            catch (Exception e){}
	        }
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		@Override
		public void getResponseData(SingerKgIdResult result) {
			if (result == null || TextUtils.isEmpty(json)) 
				return;
			try {
				JSONObject resultObj = new JSONObject(json);
				result.status = resultObj.optInt("status", 0);
				result.errorCode = resultObj.optInt("error_code", 0);
				JSONArray dataArray = resultObj.optJSONArray("data");
				// entries stays null when data is missing or empty.
				if (dataArray != null && dataArray.length() > 0) {
					result.entries = new ArrayList<SingerKgIdEntry>();
					int count = dataArray.length();
					for (int i = 0; i < count; ++i) {
						SingerKgIdEntry entry = new SingerKgIdEntry();
						JSONObject dataObj = dataArray.optJSONObject(i);
						// An element that is not an object still adds an entry with singerId 0 and
						// userId 0, so entries keeps one slot per data element.
						if (dataObj != null) {
							entry.singerId = dataObj.optInt("singerid", 0);
							entry.userId = dataObj.optLong("userId", 0);
						}
						result.entries.add(entry);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onResponseHeaders(int httpCode, String error, int isGzip,
				Header[] headers) {
		}

		@Override
		public void onResponseBody(int httpCode, String error, int isGzip,
				byte[] responseBody) {
		}
	}

}
