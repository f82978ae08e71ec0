/*
 * Sends each given playlist's list id, media type and icon file name, then parses the server's
 * answer for each list. execute builds an encrypted JSON POST from the caller's playlists and the
 * stored love-playlist version, runs it, and hands the decrypted reply to getResponseData to fill
 * a PlaylistListResult. The request is built before the response so that both share one key and
 * iv. If the executor throws, execute returns null.
 */
package com.zaltatro.framework.mymusic.cloud;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistListSync {

	/**
	 * The caller's list itself, not a copy. It is read only when the request body is built, so
	 * changes made before execute are sent.
	 */
	List<Playlist> playlists;

	public PlaylistListSync(List<Playlist> favList) {
		playlists = favList;

	}

	public PlaylistListResult execute() {
		PlaylistListRequest request = new PlaylistListRequest();
		// Takes the request's key and iv, so the reply is decrypted with the same pair the body
		// was encrypted with.
		ResponseCallback respone = new PlaylistListResponse(request.key,
				request.iv);
		PlaylistListResult result = new PlaylistListResult();
		try {
			RequestExecutor2.create().execute(request, respone);
			respone.getResponseData(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when a call in the try throws, so callers must check for null. A reply that
		// never decoded still returns a non-null result with no status set.
		return null;
	}

	private class PlaylistListRequest extends CloudRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				JSONArray data = new JSONArray();
				for (int i = 0; i < playlists.size(); i++) {
					JSONObject playlist = new JSONObject();
					Playlist pl = playlists.get(i);
					// The playlist's position is what is sent as its list id.
					playlist.put("listid", pl.getPosition());
					playlist.put("type", pl.getMediaType());
					// Only the last path segment of the icon URL is sent, under stdmusic/
					String pic = "";
					if (!TextUtils.isEmpty(pl.getIconUrl(-1))) {
						String[] split = pl.getIconUrl(-1).split("/");
						// For example "img/x/a.jpg" becomes "stdmusic/a.jpg"; a null or empty URL
						// sends "".
						pic = "stdmusic/" + split[split.length - 1];
					}
					playlist.put("pic", pic);
					data.put(playlist);
				}
				JSONObject json = new JSONObject();
				// The stored love-playlist version goes out as total_ver with every request.
				json.put(
						"total_ver",
						CommonSettingPrefs.getInstance().getLovePlaylistVer());
				json.put("data", data);

				byte[] enc = RequestEncryptor.encrypt(json.toString(),
						"UTF-8", key, iv);
				ByteArrayBuffer baf = new ByteArrayBuffer(16);
				baf.append(enc, 0, enc.length);
				return new ByteArrayEntity(baf.toByteArray());
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					e.printStackTrace();
				}
			}
			// Any failure while building or encrypting yields a null entity, with the stack trace
			// printed only in debug builds.
			return null;
		}

		@Override
		public String getUrl() {
			return ConfigManager2
					.getInstance()
					.getString(ListenConfigKeys.listenCloudlistmoduleUrlModifyListPic);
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

	private class PlaylistListResponse extends
			DecryptingRequest<PlaylistListResult> {
		private String responseBody;

		public PlaylistListResponse(String key, String iv) {
			super(key, iv);
		}

		/**
		 * A decrypt failure is swallowed and leaves responseBody null, so getResponseData returns
		 * without setting a status.
		 */
		@Override
		public void setContent(byte[] bodyData) {
			if (bodyData == null || bodyData.length <= 0) {
				return;
			}
			try {
				responseBody = RequestEncryptor.decrypt(bodyData, "utf-8",
						key, iv);
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(PlaylistListResult result) {
			if (responseBody == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseBody);
				// optInt gives 0 when status is absent, which takes the error branch below.
				int status = json.optInt("status");
				result.setStatus(status);
				if (status == 1) {
					JSONObject data = json.optJSONObject("data");
					// If data is missing, optJSONObject returns null and this line throws a
					// NullPointerException. The catch turns that into status -1 and error code
					// -100.
					JSONArray list = data.optJSONArray("info");
					List<PlaylistListResult.ListEntry> listEntries = new ArrayList<PlaylistListResult.ListEntry>();
					// A missing info array still sets an empty list on the result.
					if (list != null) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							PlaylistListResult.ListEntry e = new PlaylistListResult.ListEntry();
							// The opt getters fill missing fields with 0, or "" for pic, instead
							// of failing the whole reply.
							e.listId = obj.optInt("listid");
							e.code = obj.optInt("code");
							e.type = obj.optInt("type");
							e.pic = obj.optString("pic");
							listEntries.add(e);
						}
					}
					result.setList(listEntries);
					result.setUserId(data.optLong("userid"));
					result.setTotalVer(data.optInt("total_ver"));
					result.setPreTotalVer(data.optInt("pre_total_ver"));
					result.setListCount(data.optInt("list_count"));
				} else {
					result.setErrorCode(json.optInt("error_code"));
				}
			} catch (Exception e) {
				result.setStatus(-1);
				result.setErrorCode(-100);
				e.printStackTrace();
			}
		}

		@Override
		public void onResponseHeaders(int errCode, String errMsg, int status,
				Header[] headers) {
		}

		@Override
		public void onResponseBody(int errCode, String errMsg, int statusCode,
				byte[] bodyData) {
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
	}

}
