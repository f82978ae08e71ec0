/*
 * Sends one playlist's tracks as file id and sort pairs, together with the list id, list version
 * and type, and parses the server's answer into a PlaylistDiffResult. fileIds and sorts are
 * parallel lists filled by addTrack, so index i in both describes one track. execute tries the
 * call at most twice, resetting the request after each failure. It then always parses whatever
 * reply was decoded and returns a non-null result.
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
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistTrackSync {
	/**
	 * Parallel to sorts. addTrack appends to both, keeping their sizes equal, and the request body
	 * relies on this when it reads both by index.
	 */
	private List<Integer> fileIds = null;
	private List<Integer> sorts = null;
	private long userId;
	private int listId;
	private int listVer;
	private int trackCount;
	private int type;

	public PlaylistTrackSync(long userId, int listId, int listVer,
			int type) {
		this.userId = userId;
		this.listId = listId;
		this.listVer = listVer;
		this.type = type;
		// Both lists are built here. addTrack checks only fileIds, so sorts depends on this for
		// its first append.
		if (fileIds == null) {
			fileIds = new ArrayList<Integer>(1);
		}
		if (sorts == null) {
			sorts = new ArrayList<Integer>(1);
		}
	}

	public boolean addTrack(int fileId, int sort) {
		if (fileIds == null) {
			fileIds = new ArrayList<Integer>(1);
		}

		Integer fileIdBuf = Integer.valueOf(fileId);
		Integer sortBuf = Integer.valueOf(sort);
		this.fileIds.add(fileIdBuf);
		this.sorts.add(sortBuf);
		// trackCount follows fileIds.size(), so after adding (10, 1) and (11, 2) it is 2.
		this.trackCount = fileIds.size();

		return true;
	}

	public int getListId() {
		return listId;
	}

	public int getListVer() {
		return listVer;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public PlaylistDiffResult execute() {
		TrackSyncRequest request = new TrackSyncRequest();
		// The response decrypts with the request's own key and iv, so both must come from this one
		// request object.
		ResponseCallback callback = new TrackSyncResponse(request.getKey(),
				request.getIv());
		PlaylistDiffResult result = new PlaylistDiffResult();
		try {
			RequestExecutor2.create().execute(request, callback);
		} catch (Exception e) {
			e.printStackTrace();
			// Retry once after resetting the request
			request.reset();
			try {
				RequestExecutor2.create().execute(request, callback);
			} catch (Exception e2) {
				e2.printStackTrace();
				// No third attempt is made after the second failure; the request is reset and
				// control falls through to parsing.
				request.reset();
			}
		}
		// This runs even when both attempts threw. With no decoded body, getResponseData returns at
		// once and the result stays as constructed.
		callback.getResponseData(result);
		return result;
	}

	private class TrackSyncRequest extends CloudRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				JSONObject json = new JSONObject();
				// The constructor's list id and version are sent as listid and list_ver, alongside
				// one entry per track.
				json.put("listid", getListId());
				json.put("list_ver", getListVer());
				json.put("type", type);
				JSONArray infoData = new JSONArray();
				int trackSize = fileIds.size();
				for (int m = 0; m < trackSize; m++) {
					JSONObject trackJson = new JSONObject();
					trackJson.put("fileid", fileIds.get(m).intValue());
					trackJson.put("sort", sorts.get(m).intValue());
					infoData.put(trackJson);
				}

				json.put("data", infoData);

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
			// Any failure building or encrypting yields a null entity, with the stack trace
			// printed only in debug builds.
			return null;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					ListenConfigKeys.listenCloudlistmoduleUrlModifySongSort);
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

	private class TrackSyncResponse extends DecryptingRequest<PlaylistDiffResult> {
		private String responseBody;

		public TrackSyncResponse(String key, String iv) {
			super(key, iv);
		}

		@Override
		public void getResponseData(PlaylistDiffResult result) {
			if (responseBody == null) {
				return;
			}

			try {
				JSONObject json = new JSONObject(responseBody);
				int status = json.optInt("status");
				if (status == 1) {
					JSONObject inJson = json.getJSONObject("data");
					// Code 144 is set only on status 1, so any other status leaves the result as
					// constructed.
					result.setCode((short) 144);
					result.setUserId(inJson.optLong("userid"));
					// The returned list id is stored through setFlag. pre_list_ver and list_ver go
					// to the pre-total and total version setters.
					result.setFlag(inJson.getInt("listid"));
					result.setPreTotalVer(inJson.getInt("pre_list_ver"));
					result.setTotalVer(inJson.getInt("list_ver"));
					result.setCount(inJson.getInt("count"));

					JSONArray trackInfos = inJson.getJSONArray("info");
					int len = trackInfos.length();
					for (int i = 0; i < len; i++) {
						JSONObject subJson = trackInfos.getJSONObject(i);
						// Each info entry gives one fileid to addAddedId and one sort to
						// addRemovedId, in entry order.
						int fileId = subJson.getInt("fileid");
						result.addAddedId(fileId);

						int sort = subJson.getInt("sort");
						result.addRemovedId(sort);
					}
				}
			} catch (Exception e) {
				// A missing key throws here and leaves the fields and ids set before it in place,
				// so the result can be partial.
				e.printStackTrace();
			}
		}

		@Override
		public void setContent(byte[] bodyData) {
			// A null or empty body leaves responseBody null, which getResponseData treats as no
			// result.
			if (bodyData == null || bodyData.length <= 0) {
				return;
			}
			try {
				// Uses the inherited decrypt helper. A failure is printed and leaves responseBody
				// null.
				responseBody = decrypt(bodyData);
			} catch (Exception e) {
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
}
