/*
 * Fetches descriptions of several cloud playlists in one encrypted POST and parses them into a
 * ListInfoResult. requestListInfo builds a ListInfoRequest, reads its key and iv, and gives that
 * pair to a PlaylistInfoResponse so the reply is decrypted with the same values that encrypted the
 * request. RequestExecutor2 runs the exchange; setContent decrypts and keeps the reply text, and
 * getResponseData then maps it onto the result. The request body pairs listIds and listTypes by
 * index.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistInfoRequest {
	/**
	 * Read in parallel with listTypes by position. listTypes needs at least as many entries as
	 * listIds, or get(i) throws while the body is built and the entity comes back null.
	 */
	public ArrayList<Integer> listIds;
	public ArrayList<Integer> listTypes;
	public long userId;
	
	public PlaylistInfoRequest(
			ArrayList<Integer> listIds,
			ArrayList<Integer> listTypes,
			long userId)
	{
		this.listIds = listIds;
		this.listTypes = listTypes;
		this.userId = userId;
	}
	
	/**
	 * Blocks until execute returns. getResponseData runs even if execute threw. In that case no body
	 * was stored, so r comes back unchanged from its constructor.
	 */
	public ListInfoResult requestListInfo() {
		ListInfoResult r = new ListInfoResult();
		ListInfoRequest listReq = new ListInfoRequest();
		// The key and iv are taken before the response object is built, so both sides share one
		// pair.
		String key = listReq.getKey();
		String iv = listReq.getIv();
		ResponseCallback callback = new PlaylistInfoResponse(key, iv);
		try {
			RequestExecutor2.create().execute(listReq, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.getResponseData(r);
		return r;
	}
	
	private class ListInfoRequest extends CloudRequest{
		@Override
		public HttpEntity getPostRequestEntity() {

			try {
				JSONObject jsonObject = new JSONObject();
				JSONArray listArray = new JSONArray();
				// A null or empty listIds still sends a body, with an empty data array.
				if (listIds != null && listIds.size() > 0) {
					int lsize = listIds.size();
					for (int i = 0; i < lsize; i++) {
						JSONObject obj = new JSONObject();
						obj.put("listid", listIds.get(i));
						obj.put("type", listTypes.get(i));
						listArray.put(obj);
					}
				}
				jsonObject.put("data", listArray);
				
				// The JSON text is encrypted as UTF-8 with this request's key and iv.
				byte[] reqBody = RequestEncryptor.encrypt(jsonObject.toString(), HTTP.UTF_8, key, iv);
				
				// The buffer starts at 16 bytes and grows on append; toByteArray then yields
				// exactly reqBody.length bytes.
				ByteArrayBuffer bb = new ByteArrayBuffer(16);
				bb.append(reqBody, 0, reqBody.length);
				
				ByteArrayEntity entity = new ByteArrayEntity(bb.toByteArray());
				
				return entity;

			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					e.printStackTrace();
				}
			}
			// Any failure in building or encrypting the body ends here, so the executor receives a
			// null entity.
			return null;
		}
		
		@Override
		protected long getUserId() {
			// Reads the enclosing request's userId field.
			return userId;
		}
		
		@Override
		public String getUrl() {
			// The URL is read from config on each call, so config changes take effect on the next
			// request.
			final ConfigManager2 cm = ConfigManager2.getInstance();
			String url = cm.getString(ListenConfigKeys.listenCloudlistmoduleUrlGetListInfo);
			return url;
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "CloudMusicListInfo";
		}
	}
	
	private class PlaylistInfoResponse extends DecryptingRequest<ListInfoResult>{
		
		/**
		 * Holds the decrypted reply text; it stays null until setContent decrypts a non-empty
		 * body.
		 */
		private String responseBody;
		
		public PlaylistInfoResponse(String key, String iv) {
			super(key, iv);
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		@Override
		public void setContent(byte[] body) {
			// An empty or missing body leaves responseBody null, so getResponseData changes nothing.
			if (body == null || body.length <= 0)
				return;
			
			try {
				// If decrypt throws, responseBody stays null and getResponseData leaves the result
				// untouched.
				String content = decrypt(body);
				responseBody = content;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onResponseHeaders(int httpStatus, String statusText, int errorCode,
				Header[] headers) {
		}

		@Override
		public void onResponseBody(int httpStatus, String statusText, int errorCode,
				byte[] body) {
		}
		

		@Override
		public void getResponseData(ListInfoResult result) {
			if (responseBody != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseBody);
					// optInt gives 0 when status is missing, so a reply without it takes the
					// failure branch.
					int status = jsonObj.optInt("status");

					if (status == 1) {
						result.setStatus(1);
						ArrayList<CloudFileInfo> playlist = new ArrayList<CloudFileInfo>();
						JSONArray dataArray = jsonObj.optJSONArray("data");
						// When status is 1 but data is absent or empty, setPlaylists is never
						// called: the result reports success with its playlists left as
						// constructed.
						if (dataArray != null && dataArray.length() > 0) {
							for (int i = 0; i < dataArray.length(); i++) {
								CloudFileInfo playInfo = new CloudFileInfo();
								// getJSONObject throws if an element is not an object. The catch
								// below then sets status 0 and playlists null, and the entries
								// parsed so far are dropped, since they were only in the local
								// list.
								JSONObject playObj = dataArray.getJSONObject(i);
								// The opt getters return 0 or an empty string for absent keys, so
								// a missing field never aborts the loop.
								playInfo.setListId(playObj.optInt("listid"));
								playInfo.setName(playObj.optString("name"));
								playInfo.setListVersion(playObj.optInt("list_ver"));
								playInfo.setSort(playObj.optInt("sort"));
								playInfo.setCount(playObj.optInt("count"));
								playInfo.setSource(playObj.optInt("source"));
								playInfo.setCreateUserId(playObj.optLong("list_create_userid")); //歌单创建者userid
								playInfo.setCreateUserName(playObj.optString("list_create_username")); //歌单创建者的username
								playInfo.setCreateListId(playObj.optInt("list_create_listid"));
								playInfo.setType(playObj.optInt("type"));
								playInfo.setPic(playObj.optString("pic"));
								playInfo.setTags(playObj.optString("tags"));
								playInfo.setIntro(playObj.optString("intro"));
								playInfo.setMusicLibId(playObj.optInt("musiclib_id"));
								playlist.add(playInfo);
							}

							result.setPlaylists(playlist);
						}
					} else {
						result.setStatus(0);
						// error_code also defaults to 0 when the reply omits it.
						result.setErrorCode(jsonObj.optInt("error_code"));
						result.setPlaylists(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.setStatus(0);
					result.setPlaylists(null);
				}

			}
		}

	}
}
