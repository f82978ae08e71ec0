/*
 * Deletes songs from the cloud list by hash. deleteCloudSongs builds an encrypted POST body from
 * the hashes and optional mixsongids and runs it through RequestExecutor2. It then has the
 * response object parse the decrypted JSON into a CloudOperationResult. The response object takes
 * the request's encrypt key and IV. setContent stores the decrypted text, and getResponseData
 * parses that stored text, so parsing must follow execute. Any exception from execute or
 * getResponseData makes the method return null.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.CloudOperationResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据hash删除云端歌曲的协议
 */
public class DeleteCloudSongs {

	/**
	 * A server-side failure still returns a result, with status other than 1 and the error code
	 * filled in. An empty or undecryptable reply leaves the result at its defaults. Only a thrown
	 * exception gives null.
	 */
	public CloudOperationResult deleteCloudSongs(String reqMID, ArrayList<String> listHash, ArrayList<Long> listMixsongId) {
		
		final CloudOperationResult resultReturn = new CloudOperationResult();
		
		final DeleteCloudSongsRequest request = new DeleteCloudSongsRequest(reqMID, listHash, listMixsongId);
		// The response is built from the same key and IV that the request encrypts its body with.
		ResponseCallback callback = new DeleteCloudSongsResponse(request.getEncryptKey(), request.getEncryptIv());
		RequestExecutor2 executor = RequestExecutor2.create();
		
		try {
			executor.execute(request, callback);
			// Runs after execute returns and parses whatever setContent stored during the
			// exchange.
			callback.getResponseData(resultReturn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return resultReturn;
	}
	
	
	class DeleteCloudSongsRequest extends CloudRequest {
		
		private String reqMid;

		private ArrayList<String> hashs;
		private ArrayList<Long> mixSongIds;

		/**
		 * list must not be null, since its size is read here. The mixsongid list is kept only when
		 * its size matches the hash list; otherwise no mixsongid is sent for any song. For
		 * example, 3 hashes with 2 ids drops all ids.
		 */
		public DeleteCloudSongsRequest(String reqMID, ArrayList<String> list, ArrayList<Long> listMixsongId) {
			reqMid = reqMID;
			hashs = list;
			if(listMixsongId != null && listMixsongId.size() == list.size())
				mixSongIds = listMixsongId;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("req_mid", reqMid);
				JSONArray jArray = new JSONArray();
				// Entries are numbered from 1, so the third hash goes out as number 3.
				// parseResponse reads a number back from each info item.
				for(int i=0; i < hashs.size(); i++){
					JSONObject jData = new JSONObject();
					jData.put("number", i+1);
					jData.put("hash", hashs.get(i));
					// 有对应的mixsongid且大于0时才带上
					if(mixSongIds != null) {
						// Safe to index because the constructor only keeps a list of the same size
						// as hashs.
						long mixsongid = mixSongIds.get(i);
						if(mixsongid > 0L)
							jData.put("mixsongid", mixsongid);
					}
					
					jArray.put(i, jData);
				}
				jobj.put("data", jArray);
				// The JSON text is encrypted as UTF-8 with this request's key and IV. Any
				// exception here makes the method return a null entity.
				byte[] bytes = RequestEncryptor.encrypt(jobj.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
				// 16 is only the starting capacity; append grows the buffer to fit all encrypted
				// bytes.
				ByteArrayBuffer dst = new ByteArrayBuffer(16);
		        dst.append(bytes, 0, bytes.length);
		        return new ByteArrayEntity(dst.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_LOCALLIST_URL_DELETE_SONGS);
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "DeleteCloudSongsProtocol";
		}

	}
	
	
	class DeleteCloudSongsResponse extends DecryptingRequest<CloudOperationResult> {
		
		private String str;
		
		public DeleteCloudSongsResponse(String uri, String tag) {
			super(uri, tag);
		}
		
		@Override
		public void setContent(byte[] bytes) {
			try {
				// If decryption throws, str stays null and parseResponse returns without touching
				// the result.
				str = decrypt(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onResponseBody(int statusCode, String responseBody, int errorCode, byte[] rawResponse) {
		}

		@Override
		public void onResponseHeaders(int statusCode, String message, int errorCode, Header[] headers) {
		}
		
		@Override
		public void getResponseData(CloudOperationResult result) {
			parseResponse(result);
		}
		
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
		
		/**
		 * 解析返回的json，结果写入resultReturn
		 * @param resultReturn
		 */
		private void parseResponse(CloudOperationResult resultReturn) {
			// Status is always copied. User id, list version, count and items are filled only when
			// status is 1 and data is present; otherwise error_code is stored.
			if(TextUtils.isEmpty(str))
				return;
			if(DebugLog.enabled)
				DebugLog.log("DeleteCloudSongsProtocol", "请求返回结果: " + str);
			
			try {
				final JSONObject json = new JSONObject(str);
				// optInt yields 0 for a missing status, so a reply without one counts as failure.
				resultReturn.setStatus(json.optInt("status"));
				if(json.optInt("status") == 1) {
					if(DebugLog.enabled)
						DebugLog.log("DeleteCloudSongsProtocol", "请求返回成功");
					
					final JSONObject jdata = json.optJSONObject("data");
					if(jdata != null) {
						
						resultReturn.setUserId(jdata.optLong("userId"));
						resultReturn.setListVersion(jdata.optInt("list_ver"));
						resultReturn.setCount(jdata.optLong("count"));
						
						final JSONArray jinfo = jdata.optJSONArray("info");
						if(jinfo != null && jinfo.length() > 0) {
							final ArrayList<CloudOperationResult.CloudOperationItem> list = new ArrayList<>();
							// Null entries in info are skipped, so items can be fewer than info
							// entries; match them by number, not by position.
							final int length = jinfo.length();
							for(int i=0; i < length; i++) {
								final CloudOperationResult.CloudOperationItem item = new CloudOperationResult.CloudOperationItem();
								final JSONObject jobj = jinfo.optJSONObject(i);
								if(jobj != null) {
									item.number = jobj.optInt("number");
									item.code = jobj.optInt("code");
									if(DebugLog.enabled)
										DebugLog.log("DeleteCloudSongsProtocol", "删除云端歌曲: " + item.number + ";" + item.code);
									list.add(item);
								}
							}
							resultReturn.setItems(list);
						} else {
							if(DebugLog.enabled)
								DebugLog.log("DeleteCloudSongsProtocol", "请求返回info为空");
						}
						
					} else {
						if(DebugLog.enabled)
							DebugLog.log("DeleteCloudSongsProtocol", "请求返回实体为空");
					}
				} else {
					if(DebugLog.enabled)
						DebugLog.log("DeleteCloudSongsProtocol", "请求返回失败");
					// For example, {"status":0,"error_code":5} leaves status 0, errorCode 5 and no
					// items.
					resultReturn.setErrorCode(json.optInt("error_code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(DebugLog.enabled)
					DebugLog.log("DeleteCloudSongsProtocol", "解析异常");
			}
			
		}
	}
	
}
