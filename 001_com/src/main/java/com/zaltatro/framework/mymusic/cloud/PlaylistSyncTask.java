/*
 * Uploads one local playlist to the cloud as a signed POST and reads back the server's record of
 * it. requestSync builds a SyncRequest, passes its encrypt key and iv to a SyncResponse, runs both
 * through RequestExecutor2, and then has the response fill a PlaylistSyncResult2. SyncRequest
 * assembles the JSON body from the login user, totalVersion and the playlist's fields. It also
 * rebuilds requestParams from area info plus the parameters RequestParamsBuilder derives from that
 * same body text. SyncResponse keeps the raw reply as text and, on status 1, copies the data and
 * info objects into the result.
 */
package com.zaltatro.framework.mymusic.cloud;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PlaylistSyncTask {
	private long listId;
	private int totalVersion;
	/**
	 * Must be non-null before requestSync. getPostRequestEntity dereferences it, and the resulting
	 * exception is caught there, which yields a null entity.
	 */
	private Playlist playlist;
	
	public PlaylistSyncTask(long listId, int totalVersion, Playlist playlist) {
		this.listId = listId;
		this.totalVersion = totalVersion;
		this.playlist = playlist;
	}
	
	/**
	 * getResponseData runs even if execute threw. With no stored body the result stays as constructed.
	 */
	public PlaylistSyncResult2 requestSync() {
		SyncRequest req = new SyncRequest();
		// Read before the response is built, so the response holds the request's key and iv.
		String key = req.getEncryptKey();
		String iv = req.getEncryptIv();
		ResponseCallback callback = new SyncResponse(key, iv);
		PlaylistSyncResult2 r = new PlaylistSyncResult2();
		try {
			RequestExecutor2.create().execute(req, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.getResponseData(r);
		return r;
	}
	
	public class SyncRequest extends SignedRequest{

		@Override
		protected void prepareParams() {
			
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				JSONObject json = new JSONObject();
				
				json.put("userid", UserVipHelper.getLoginUserId()); //用户登录id
				json.put("token", UserVipHelper.getTokenOrCloud()); //用户登录token
				json.put("total_ver", totalVersion); //总的歌单版本号
				json.put("name", playlist.getName()); //歌单名称
				json.put("type", playlist.getMediaType());
				json.put("source", playlist.getPlayMode());
				json.put("list_create_userid", playlist.getCreateTime());
				json.put("list_create_listid", playlist.getSongCount());

				String gid = playlist.getExtraInfo();
				// JSONObject.put replaces the earlier list_create_listid. It stays the song count
				// when getExtraInfo is null or empty; otherwise it becomes 0 and list_create_gid
				// is added.
				if (TextUtils.isEmpty(gid)) {
					json.put("list_create_listid", playlist.getSongCount());
				} else {
					json.put("list_create_listid", 0);
					json.put("list_create_gid", gid);
				}

				// A new table on each call, so building the entity twice does not carry parameters
				// over.
				requestParams = new Hashtable<String, Object>();
				addLastAreaInfo(requestParams);
				
				RequestParamsBuilder builder = RequestParamsBuilder.create();
				// The area entries are copied into the builder so they take part in what build
				// returns.
				if (requestParams.size() > 0)
				{
					Set<Entry<String, Object>> entrySet = requestParams.entrySet();
					Iterator<Entry<String, Object>> iterator = entrySet.iterator();
					while (iterator.hasNext())
					{
						Entry<String, Object> entry = iterator.next();
						builder.put(entry.getKey(), entry.getValue());
					}
				}
				// putAll merges the built parameters into the table, replacing any area entry with
				// the same key. The body passed here is the same text as the entity below, so the
				// parameters match the bytes sent.
				requestParams.putAll(builder.withBody(json.toString()).build());
				
				StringEntity entity = new StringEntity(json.toString(), "utf-8");

				return entity;

			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					e.printStackTrace();
				}
			}

			// Any exception above leads here, and the executor is handed a null entity.
			return null;
		}

		@Override
		public String getUrl() {
			final ConfigManager2 cm = ConfigManager2.getInstance();
			String url = cm.getString(ListenConfigKeys.listenCloudlistmoduleUrlAddListV4);
			return url;
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "CloudMusic";
		}
		
	}
	
	public class SyncResponse extends DecryptingRequest<PlaylistSyncResult2> {

		/**
		 * Stays null for an empty or missing body, in which case getResponseData changes nothing.
		 */
		private String responseBody = null;

		public SyncResponse(String key, String iv) {
			super(key, iv);
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		@Override
		public void setContent(byte[] body) {
			if (body == null || body.length <= 0) {
				return;
			}

			try {
				// Decoded with the platform default charset; decrypt is not called on this path.
				String content = new String(body);
				responseBody = content;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onResponseHeaders(int httpStatus, String statusText,
				int errorCode, Header[] headers) {

		}

		@Override
		public void onResponseBody(int httpStatus, String statusText,
				int errorCode, byte[] body) {

		}

		@Override
		public void getResponseData(PlaylistSyncResult2 result) {
			if (responseBody != null) {
				try {
					JSONObject topJson = new JSONObject(responseBody);
					// A missing status reads as 0 and takes the error branch.
					int statusCode = topJson.optInt("status");

					if (statusCode == 1)
					{
						// getJSONObject throws if data or info is absent. The catch then leaves
						// the result as constructed.
						JSONObject jsonData = topJson.getJSONObject("data");
						JSONObject info = jsonData.getJSONObject("info");
						// Runs before the code check, so area info is saved even when info.code is
						// not 1.
						saveLastArea(jsonData);

						// When code is not 1, nothing is written to the result, not even an error
						// code.
						if (info.getInt("code") == 1) {
							String global_collection_id = info.optString("global_collection_id");
							String listCreateGid = info.optString("list_create_gid");
							
							// The version is the constant 144, not a value taken from the reply.
							result.setVersion((short) 144);
							result.setUserId(jsonData.optLong("userid"));
							// getInt throws on a missing key. For example, without pre_total_ver
							// the result keeps the version, userId and totalVersion already set,
							// and the rest stays unset.
							result.setTotalVersion(jsonData.getInt("total_ver"));
							result.setPreTotalVersion(jsonData.getInt("pre_total_ver"));
							result.setListCount(jsonData.getInt("list_count"));

							result.setListId(info.optInt("listid"));
							result.setSort(info.optInt("sort"));
							result.setType(info.optInt("type"));
							int source = info.optInt("source");
							result.setSource(source);

							result.setListVersion(info.optInt("list_ver"));
							result.setCreateUserId(info.optLong("list_create_userid")); //歌单创建者userid
							result.setCreateListId(info.optInt("list_create_listid"));
							result.setCreateUserName(info.optString("list_create_username"));
							result.setName(info.getString("name"));

							result.setPic(info.optString("pic"));
							result.setTags(info.optString("tags"));
							result.setIntro(info.optString("intro"));

							// With source 2 the create gid is left as constructed; any other
							// source copies list_create_gid, which is an empty string when absent.
							if (source != 2)
							{
								result.setCreateGid(listCreateGid);
							}
						}
					} else {
						result.setErrorCode(topJson.optInt("error_code"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}
