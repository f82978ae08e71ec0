/*
 * Sends each added playlist's list id, type and sort value, then reads back which entries the
 * server reports with code 1. addPlaylist turns each Playlist into a SortEntry, using position as
 * list id and status as sort. execute posts the entries, with the version given to the
 * constructor, as encrypted JSON and parses the decrypted reply into a TrackSyncResult. Unlike
 * PlaylistListSync, execute never returns null: a failed call leaves the result as constructed.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistSortSync {
	/**
	 * Created in the constructor. Its order is the order in which entries are sent.
	 */
	private ArrayList<SortEntry> playlists = null;
	private int totalVer;

	public PlaylistSortSync(int version) {
		playlists = new ArrayList<SortEntry>();
		this.totalVer = version;
	}

	public int getSize() {
		if (playlists != null) {
			return playlists.size();
		}
		return 0;
	}

	/**
	 * A null playlist is ignored; adding the same playlist twice sends it twice.
	 */
	public void addPlaylist(Playlist playlist) {
		if (playlists == null) {
			playlists = new ArrayList<SortEntry>();
		}

		if (playlist != null) {
			SortEntry entry = new SortEntry();
			entry.listId = playlist.getPosition();
			entry.type = playlist.getMediaType();
			// The sort value is taken from the playlist's status.
			entry.sort = playlist.getStatus();
			playlists.add(entry);
		}
	}

	public TrackSyncResult execute() {
		SortSyncRequest request = new SortSyncRequest();
		SortSyncResponse response = new SortSyncResponse(request.key,
				request.iv);
		TrackSyncResult result = new TrackSyncResult();
		try {
			RequestExecutor2.create().execute(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after an executor exception. With no decoded body it returns at once, and the
		// result is returned as constructed.
		response.getResponseData(result);
		return result;
	}
	
	public static class SortEntry {
		public int listId;
		public int type;
		public int sort;
	}

	public class SortSyncResponse extends DecryptingRequest<TrackSyncResult> {
		private String responseBody = null;

		public SortSyncResponse(String key, String iv) {
			super(key, iv);
		}

		@Override
		public void getResponseData(TrackSyncResult result) {
			try {
				if (responseBody == null) {
					return;
				}

				if (DebugLog.isDebug()) {
					DebugLog.e("CloudMusicSortRequestor response", responseBody);
				}
	
				JSONObject json = new JSONObject(responseBody);
				int status = json.optInt("status");
				if (status == 1) {
					JSONObject inJson = json.getJSONObject("data");
					// Set only when status is 1, so any other status leaves the code as
					// constructed.
					result.setCode((short) 144);
					// Strict getters throw on a missing key, and the catch below keeps what was
					// set so far. For example, if list_count is absent, userId and totalVer are
					// set but listCount, preTotalVer and the items are not.
					result.setUserId(inJson.getLong("userId"));
					result.setTotalVer(inJson.getInt("total_ver"));
					result.setListCount(inJson.getInt("list_count"));
					result.setPreTotalVer(inJson.getInt("pre_total_ver"));

					JSONArray trackInfos = inJson.getJSONArray("info");
					int len = trackInfos.length();
					for (int i = 0; i < len; i++) {
						JSONObject subJson = trackInfos.getJSONObject(i);
						int code = subJson.getInt("code");
						// Entries whose code is not 1 are skipped, so the result may hold fewer
						// items than info has.
						if (code == 1) {
							result.addItem(subJson.getInt("listid"),
									subJson.getInt("type"),
									subJson.getInt("sort"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void setContent(byte[] bodyData) {
			if (bodyData == null || bodyData.length <= 0) {
				return;
			}
			try {
				responseBody = RequestEncryptor.decrypt(bodyData, "utf-8",
						key, iv);
			} catch (Exception e) {
				// A decrypt failure leaves responseBody null, which getResponseData reads as no
				// reply.
				e.printStackTrace();
			}

		}

		@Override
		public void onResponseHeaders(int errCode, String errMsg, int status,
				Header[] headers) {
		}

		@Override
		public void onResponseBody(int errCode, String errMsg, int status,
				byte[] bodyData) {
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
	}

	public class SortSyncRequest extends CloudRequest {
		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				JSONObject json = new JSONObject();
				json.put("total_ver", totalVer);
				JSONArray infoData = new JSONArray();

				int listSize = playlists.size();
				for (int m = 0; m < listSize; m++) {
					JSONObject listJson = new JSONObject();
					listJson.put("listid", playlists.get(m).listId);
					listJson.put("type", playlists.get(m).type);
					listJson.put("sort", playlists.get(m).sort);
					infoData.put(listJson);
				}

				json.put("data", infoData);

				// Logs the plaintext JSON before encryption, in debug builds only.
				if (DebugLog.isDebug()) {
					DebugLog.e("CloudMusicSortRequestor post", json.toString());
				}

				byte[] encryptData = RequestEncryptor.encrypt(json.toString(),
						"UTF-8", key, iv);

				ByteArrayBuffer buffer = new ByteArrayBuffer(16);
				buffer.append(encryptData, 0, encryptData.length);
				return new ByteArrayEntity(buffer.toByteArray());
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					e.printStackTrace();
				}
			}
			// Any failure building or encrypting the body yields a null entity.
			return null;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					ListenConfigKeys.listenCloudlistmoduleUrlModifyListSort);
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
}
