/*
 * Uploads, deletes and fetches a user's download history through a remote service, and records
 * upload outcomes as sync states on stored download tasks. Each public operation builds an inner
 * ProtocolRequest, either a JSON POST body or a GET query string. It passes that request and a
 * matching AbsResponseCallback to RequestExecutor2, then has the callback parse its response
 * string into an OperationResult or HistoryResponse right after the request call returns. Every
 * request is signed with an MD5 key over app id, app secret, client version and client time in
 * seconds. syncDownloadState and the static resumeDownloads call requestDownloadInfo and write
 * sync codes 1, 3 or 4 through DownloadTaskDao depending on the outcome.
 */
package com.zaltatro.android.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only a Context, which is used to read the version code and device id when building signed
 * parameters, so instances keep no other state between calls.
 */
public class DownloadHistory {
	private Context context;
	/**
	 * Log tag shared by the outer methods and by every inner request and handler class.
	 */
	private String tag = "DownloadHistroyProtocol";

	public DownloadHistory(Context context) {
		this.context = context;
	}

	/**
	 * 上传下载历史记录
	 */
	public OperationResult requestDownloadInfo(KGMusic music) {

		// A null song returns null rather than a result object, so callers must null-check;
		// resumeDownloads can pass a null song straight from SongDao.
		if (music == null)
			return null;
		// Fields start at int defaults (status 0, errorCode 0), so an empty or unparseable
		// response reads as failure with no error code.
		OperationResult operationResult = new OperationResult();
		String result = buildDownloadParams(music);
		if (DebugLog.isDebug)
			DebugLog.debug("wuhq", result);
		UploadRequest request = new UploadRequest(result);
		ResponseCallback callback = new UploadResponseHandler();
		try {
			RequestExecutor2.create().request(request, callback);
			// The handler reads the response text held by the callback and writes status and
			// errorCode into operationResult.
			callback.getResponseData(operationResult);
		} catch (Exception e) {
			if (DebugLog.isDebug)
				DebugLog.debug(tag, e.toString());
			// Any exception from sending or parsing forces status 0, even if the handler had
			// already set a value.
			operationResult.status = 0;
		}
		if (DebugLog.isDebug)
			DebugLog.info(tag, operationResult.toString());

		// Only a failed upload whose error code is 20017 or 20018 triggers the token_illegal
		// broadcast; every other failure is just returned.
		if (operationResult.status != 1
				&& (operationResult.errorCode == 20017 || operationResult.errorCode == 20018)) {
			BroadcastUtils.send(new Intent("com.zaltatro.viper.action.token_illegal"));
		}
		return operationResult;
	}

	public void syncDownloadState(KGFile kgfile) {
		// The song is looked up by the file's music hash; when none is found nothing is uploaded
		// and no sync state is written.
		KGMusic kgMusic = SongDao.findByHash(kgfile.getMusicHash());
		if (kgMusic == null)
			return;
		OperationResult oResult = requestDownloadInfo(kgMusic);
		// Success writes sync state 1; any failure, including a null result, writes 3, and the
		// final argument is always 0.
		if (oResult != null && oResult.status == 1) {
			DownloadTaskDao.updateSyncState(1, kgMusic.getMusicId(),
					kgfile.getFileKey(), 0);

		} else {
			DownloadTaskDao.updateSyncState(3, kgMusic.getMusicId(),
					kgfile.getFileKey(), 0);

		}
	}

	/**
	 * 删除历史记录
	 */
	public OperationResult deleteHistory(ArrayList<String> hashs,
			ArrayList<Long> mixSongIds) {
		// Stays null when hashs is null or empty, so no request is sent and the caller receives
		// null.
		OperationResult operationResult = null;
		if (hashs != null && hashs.size() > 0) {
			operationResult = new OperationResult();
			// buildDeleteParams reads mixSongIds at the same index as hashs, so mixSongIds must be
			// at least as long as hashs.
			String result = buildDeleteParams(hashs, mixSongIds);
			DeleteRequest delelteRequest = new DeleteRequest(result);
			ResponseCallback deleteCallback = new DeleteResponseHandler();
			try {
				RequestExecutor2.create().request(delelteRequest, deleteCallback);
				deleteCallback.getResponseData(operationResult);
			} catch (Exception e) {
				if (DebugLog.isDebug)
					DebugLog.debug(tag, e.toString());
				operationResult.status = 0;
			}
			if (DebugLog.isDebug)
				DebugLog.info(tag, operationResult.toString());

		}
		return operationResult;
	}

	/**
	 * 获取下载历史记录
	 */
	public HistoryResponse fetchHistory() {
		// data stays null unless the server reports status 1 and the list parses completely.
		HistoryResponse historyResponse = new HistoryResponse();
		HistoryFetchRequest request = new HistoryFetchRequest();
		ResponseCallback callback = new HistoryFetchHandler();

		try {
			RequestExecutor2.create().request(request, callback);
			callback.getResponseData(historyResponse);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request or parse reports status 0 while keeping any errorCode already set.
			historyResponse.status = 0;
		}

		if (DebugLog.isDebug)
			DebugLog.info(tag, historyResponse.toString());
		return historyResponse;
	}

	/**
	 * Builds the JSON upload body, including the signing fields that every request in this class
	 * shares.
	 */
	private String buildDownloadParams(KGMusic music) {
		JSONObject jobj = new JSONObject();
		try {
			String appid = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppid);
			String appscret = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppkey);
			String clientver = String
					.valueOf(DisplayUtils.getVersionCode(context));
			String mid = StringUtils.toMid(DisplayUtils.getDeviceId(context));
			// Seconds, not milliseconds: a clock value of 12345678 ms gives clienttime "12345".
			String clienttime = String
					.valueOf(System.currentTimeMillis() / 1000);
			// The key is the MD5 of the plain concatenation; for appid "A", secret "S", clientver
			// "9" and clienttime "12345" it hashes "AS912345".
			String signkey = appid + appscret + clientver + clienttime;
			String key = (new Md5Helper()).getMd5(signkey);
			jobj.put("t", UserVipHelper.getToken());
			jobj.put("appid", appid);
			jobj.put("clientver", clientver);
			jobj.put("mid", mid);
			jobj.put("clienttime", clienttime);
			jobj.put("key", key);
			// Prefixing "" sends each value as a JSON string, and a null getter result becomes the
			// text "null"; mixsongid alone is put as a number.
			jobj.put("userid", "" + UserVipHelper.getUserId());
			jobj.put("file_name", "" + music.getDisplayName());
			jobj.put("bitrate", "" + music.getBitrate());
			jobj.put("duration", "" + music.getDuration());
			jobj.put("hash640", "" + music.getHash640());
			jobj.put("size640", "" + music.getSize640());
			jobj.put("hash320", "" + music.getHash320());
			jobj.put("size320", "" + music.getSize320());
			jobj.put("hash", "" + music.getHash());
			jobj.put("size", "" + music.getSize());
			jobj.put("hash", "" + music.getHash());
			jobj.put("size128", "" + music.getSize128());
			jobj.put("size", "" + music.getSize());
			jobj.put("album_id", "" + music.getAlbumId());
			jobj.put("mixsongid", music.getMixSongId());

		} catch (JSONException e) {
			// A JSONException is only printed, so the body returned holds whatever keys were added
			// before the failure.
			e.printStackTrace();
		}

		return jobj.toString();
	}

	/**
	 * Builds the JSON delete body with the same signing fields as uploads, plus a del_list array
	 * pairing each hash with its mix song id.
	 */
	private String buildDeleteParams(ArrayList<String> hashList,
			ArrayList<Long> mixSonidList) {
		JSONObject jobject = new JSONObject();
		try {
			String appid = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppid);
			String appscret = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppkey);
			String clientver = String
					.valueOf(DisplayUtils.getVersionCode(context));
			String mid = StringUtils.toMid(DisplayUtils.getDeviceId(context));
			String clienttime = String
					.valueOf(System.currentTimeMillis() / 1000);
			String signkey = appid + appscret + clientver + clienttime;
			String key = (new Md5Helper()).getMd5(signkey);
			jobject.put("t", UserVipHelper.getToken());
			jobject.put("appid", appid);
			jobject.put("clientver", clientver);
			jobject.put("mid", mid);
			jobject.put("clienttime", clienttime);
			jobject.put("key", key);
			// Signing inputs are logged only in debug builds.
			if (DebugLog.isDebug)
				DebugLog.debug(tag, "appid:" + appid);
			if (DebugLog.isDebug)
				DebugLog.debug(tag, "clientver:" + clientver);
			if (DebugLog.isDebug)
				DebugLog.debug(tag, "mid:" + mid);
			if (DebugLog.isDebug)
				DebugLog.debug(tag, "clienttime:" + clienttime);
			if (DebugLog.isDebug)
				DebugLog.debug(tag, "key:" + key);

			jobject.put("userid", "" + UserVipHelper.getUserId());
			JSONArray jsonArray = new JSONArray();
			// A hash with an id that is 0 or less is sent without mixsongid: hashes [h1, h2] with
			// ids [5, 0] give [{"hash":"h1","mixsongid":5},{"hash":"h2"}].
			for (int i = 0; i < hashList.size(); i++) {
				JSONObject jobj = new JSONObject();
				jobj.put("hash", hashList.get(i));
				// Unboxing a null element throws NullPointerException, which neither this catch
				// nor deleteHistory handles, because the body is built before its try.
				long mixsongid = mixSonidList.get(i);
				if (mixsongid > 0) {
					jobj.put("mixsongid", mixsongid);
				}
				jsonArray.put(jobj);
			}
			jobject.put("del_list", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobject.toString();
	}

	/**
	 * POSTs the prepared JSON body as UTF-8 to the URL held under the delete config key.
	 */
	class DeleteRequest extends ProtocolRequest {
		private String body;

		public DeleteRequest(String body) {
			this.body = body;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			StringEntity entity = null;
			try {
				entity = new StringEntity(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch does not run
				// in practice.
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenHistoryUrlHistoryDelMixid;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "Download";
		}
	}

	/**
	 * Same shape as DeleteRequest but targets the add-history config key.
	 */
	class UploadRequest extends ProtocolRequest {
		private String body;

		public UploadRequest(String body) {
			this.body = body;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			StringEntity entity = null;
			try {
				entity = new StringEntity(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenHistoryUrlAddHistoryV2;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "Download";
		}
	}

	/**
	 * Fetches the history with GET; all parameters travel in the query string and no body is sent.
	 */
	class HistoryFetchRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenHistoryUrlIndexV2;
		}

		@Override
		public String getGetRequestParams() {
			// Signed like the POST bodies but sends no mid, and calls the clock separately from
			// the other requests.
			String appid = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppid);
			String appscret = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppkey);
			String clientver = String
					.valueOf(DisplayUtils.getVersionCode(context));
			String clienttime = String
					.valueOf(System.currentTimeMillis() / 1000);
			String signkey = appid + appscret + clientver + clienttime;
			String key = (new Md5Helper()).getMd5(signkey);

			// The returned string includes its leading "?".
			return "?appid=" + appid + "&clientver=" + clientver
					+ "&clienttime=" + clienttime + "&key=" + key + "&userid="
					+ UserVipHelper.getUserId() + "&t="
					+ UserVipHelper.getToken();

		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// A GET carries no entity.
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "Download";
		}
	}

	/**
	 * Parses the upload response from the inherited responseString; a null result or empty
	 * response leaves the result untouched.
	 */
	class UploadResponseHandler extends AbsResponseCallback<OperationResult> {
		@Override
		public void getResponseData(OperationResult operationResult) {
			if (operationResult == null || TextUtils.isEmpty(this.responseString))
				return;
			try {
				JSONObject resultJobj = new JSONObject(this.responseString);
				// A missing status key makes getString throw, and the catch below absorbs it,
				// leaving the result unchanged.
				if (resultJobj.getString("status") == null)
					return;

				operationResult.status = resultJobj.getInt("status");
				if (operationResult.status == 1) {
					if (DebugLog.isDebug)
						DebugLog.debug(tag, "上传成功");
				} else {
					// error_code is read only when status is not 1; if it is missing, status keeps
					// the failure value and errorCode stays as it was.
					operationResult.errorCode = resultJobj
							.getInt("error_code");
					if (DebugLog.isDebug)
						DebugLog.debug(tag, "上传失败"
								+ operationResult.errorCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Mirrors UploadResponseHandler for the delete response, differing only in its log text.
	 */
	class DeleteResponseHandler extends AbsResponseCallback<OperationResult> {
		@Override
		public void getResponseData(OperationResult operationResult) {
			if (operationResult == null || TextUtils.isEmpty(this.responseString))
				return;
			try {
				JSONObject resultJobj = new JSONObject(this.responseString);
				if (resultJobj.getString("status") == null)
					return;

				// Status is written before error_code is read, so a missing error_code still
				// leaves the failure status in place.
				operationResult.status = resultJobj.getInt("status");
				if (operationResult.status == 1) {
					if (DebugLog.isDebug)
						DebugLog.debug(tag, "删除成功");
				} else {
					operationResult.errorCode = resultJobj
							.getInt("error_code");
					if (DebugLog.isDebug)
						DebugLog.debug(tag, "删除失败"
								+ operationResult.errorCode);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Unlike the other handlers, this one does not null-check the response object it fills.
	 */
	class HistoryFetchHandler extends AbsResponseCallback<HistoryResponse> {
		@Override
		public void getResponseData(HistoryResponse historyResponse) {
			if (responseString == null || TextUtils.isEmpty(responseString))
				return;
			try {
				JSONObject resultJobj = new JSONObject(responseString);
				if (resultJobj.getString("status") == null)
					return;
				// Status is set before the data block is parsed, so a later parse error can leave
				// status 1 with data still null.
				historyResponse.status = resultJobj.getInt("status");
				if (historyResponse.status == 1) {
					JSONObject dataJobj = resultJobj.getJSONObject("data");

					HistoryData historyData = new HistoryData();

					ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

					// userid is optional and defaults to 0, while version is required and throws
					// if absent.
					historyData.userId = dataJobj.optLong("userid");
					historyData.version = dataJobj.getInt("version");

					JSONArray jsonArray = dataJobj.getJSONArray("list");
					// Any missing required item field throws and aborts the whole list, because
					// data is only assigned after the loop ends.
					for (int i = 0; i < jsonArray.length(); i++) {
						HistoryItem item = new HistoryItem();
						JSONObject itemJobj = jsonArray.getJSONObject(i);
						item.downloadTime = itemJobj.getInt("download_time");
						item.fileName = itemJobj.getString("file_name");
						item.hash = itemJobj.getString("hash");
						// The 320 and 640 hashes and sizes and size128 are optional and default to
						// "" or 0; the base hash and size are required.
						item.hash320 = itemJobj.optString("hash320", "");
						item.hash640 = itemJobj.optString("hash640", "");
						item.duration = itemJobj.getInt("duration");
						item.size = itemJobj.getInt("size");
						item.size320 = itemJobj.optInt("size320", 0);
						item.size640 = itemJobj.optInt("size640", 0);
						item.size128 = itemJobj.optInt("size128", 0);
						item.bitrate = itemJobj.getInt("bitrate");
						item.albumId = itemJobj.optString("album_id");
						item.mixSongId = itemJobj.optLong("mixsongid", 0);
						// Passes the item as a MusicTransParamHolder so the utility can fill its
						// MusicTransParamEnenty from the same JSON entry.
						MusicTransParamUtils.applyTransParam(itemJobj, item);
						items.add(item);

					}
					historyData.items = items;
					historyResponse.data = historyData;

				} else {
					historyResponse.errorCode = resultJobj
							.getInt("error_code");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * errorCode is set only when status is not 1; both values stay 0 when nothing is parsed.
	 */
	public class OperationResult {
		public int status; // 1为成功
		public int errorCode;
	};

	/**
	 * One entry of the fetched list, with field names matching the JSON keys read in
	 * HistoryFetchHandler.
	 */
	public class HistoryItem implements MusicTransParamUtils.MusicTransParamHolder{

		public int downloadTime;
		public String fileName;
		public String hash;
		public String hash320;
		public String hash640;
		public int duration;
		public int size;
		public int size320;
		public int size640;
		public int size128;
		public int bitrate;
		public String albumId;
		public long mixSongId;
		private MusicTransParamEnenty musicTransParamEnenty;

		@Override
		public MusicTransParamEnenty getMusicTransParamEnenty() {
			return musicTransParamEnenty;
		}

		@Override
		public void setMusicTransParamEnenty(
				MusicTransParamEnenty musicTransParamEnenty) {
			this.musicTransParamEnenty = musicTransParamEnenty;
		}

	}

	/**
	 * Payload of a successful fetch; items holds the list entries in server order.
	 */
	public class HistoryData {
		public long userId;
		public int version;
		public ArrayList<HistoryItem> items;
	}

	/**
	 * status and errorCode follow the same convention as OperationResult.
	 */
	public class HistoryResponse {
		public int status;
		public int errorCode;
		public HistoryData data;
	};

	/**
	 * 上传下载任务的历史记录并更新其同步状态
	 */
	public static void resumeDownloads(int eqid) {
			// Selects tasks whose upload state matches eqid and uploads or marks each one in list
			// order.
			List<DownloadTask> tasks = DownloadTaskDao.queryTasksByUploadState(eqid);
		if (tasks != null && tasks.size() > 0) {
			// A single instance built on the application context serves every task in the loop.
			DownloadHistory downloadHistroy = new DownloadHistory(
					KGCommonApplication.getContext());
			for (int i = 0, size = tasks.size(); i < size; i++) {
				// Tasks whose download source is change_down are marked synced (1) without any
				// upload.
				if ("change_down".equals(tasks.get(i).getDownloadSource())) {
					DownloadTaskDao.updateSyncState(1,
									tasks.get(i).getMusicId(),
									tasks.get(i).getFileKey(),
							0);
				} else {
					KGMusic kuGouMusic = SongDao.findById(tasks.get(i)
							.getMusicId());
						KGFile kuGouFile = KGFileDao.findById(tasks
								.get(i).getFileId());
					// A file in state 20 gets sync state 4 and no upload.
					if (kuGouFile != null && (kuGouFile.getFileState() == 20)) {
							DownloadTaskDao
									.updateSyncState(4,
											tasks.get(i)
													.getMusicId(),
											tasks.get(i)
													.getFileKey(),
											0);
					} else {
						if (kuGouMusic != null) {
							// The task's extra info is copied onto the song before upload; a null
							// song skips this and makes requestDownloadInfo return null.
							kuGouMusic.setExtraInfo(tasks.get(i).getExtraInfo());
						}
						OperationResult oResult = downloadHistroy
								.requestDownloadInfo(kuGouMusic);
						// Only success writes a state (1); failures leave the task as it was,
						// unlike syncDownloadState, which writes 3.
						if (oResult != null && oResult.status == 1) {

							DownloadTaskDao.updateSyncState(
									1,
									tasks.get(i).getMusicId(),
									tasks.get(i).getFileKey(),
									0);

						}
					}
				}
			}

		}
	}

}
