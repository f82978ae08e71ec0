/*
 * Parses the JSON reply of a song URL request into a SongUrlResult, in the same way as the charge
 * parser with a few differences. Status 2 is reported as "need process" and may carry a
 * "fail_process" list. Any unknown status always gets code 13. A "hash_offset" object is parsed
 * into a HashOffset. Each optional trailing field has its own try, so one bad field does not hide
 * the others. checkStatusCode, checkResponse and checkHeaders accept every reply, so outcomes are
 * decided in getResponseData.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.util.log.AppLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SongUrlProcessParser extends AbsResponseCallback<SongUrlResult>
		implements BaseRequestClient.ResponseHandler {

	@Override
	public boolean checkStatusCode(int statusCode) {
		return true;
	}

	@Override
	public boolean checkResponse(String responseText) {
		return true;
	}

	@Override
	public void getResponseData(SongUrlResult o) {
		try {
			// The raw body is stored before parsing, so it is kept when the JSON is malformed. Any
			// exception that escapes is dropped without a log, and the error code stays as it was.
			o.setResponseBody(responseString);
			final JSONObject resJo = new JSONObject(responseString);
			final int retStatus = resJo.getInt("status");

			CommNetSongUrlInfo ui = new CommNetSongUrlInfo();

			if (retStatus == 0) {
				String errStr = resJo.getString("error");
				int errCode = 0;

				// A missing or non-integer errcode leaves 0.
				try {
					errCode = resJo.getInt("errcode");
				} catch (Exception e) {
				}

				o.setErrorMessage(errStr);
				// Text matches are checked first and ignore case: file or hash not found gives 5,
				// "M4a not found" gives 20 and "Bad key" gives 22. errcode 20028 is checked only
				// after these, and anything else gives 9.
				if ("File not found".equalsIgnoreCase(errStr)
						|| "Hash not found".equalsIgnoreCase(errStr)) {
					o.setErrorCode(5);
				} else if ("M4a not found".equalsIgnoreCase(errStr)) {
					o.setErrorCode(20);
				} else if ("Bad key".equalsIgnoreCase(errStr)) {
					o.setErrorCode(22);
				} else if (errCode == 20028) {
					o.setErrorCode(20028);
				} else {
					o.setErrorCode(9);
				}

			} else if (retStatus == 2) { // need process
				o.setErrorMessage("need process");
				o.setErrorCode(11);

				// Entries are copied in order as strings. Without the field, failProcess stays
				// unset although the code is still 11.
				if (resJo.has("fail_process")) {
					JSONArray failProcesses = resJo.getJSONArray("fail_process");
					ArrayList<String> processList = new ArrayList<String>(failProcesses.length());
					for (int i = 0; i < failProcesses.length(); i++) {
						processList.add(failProcesses.getString(i));
					}
					o.setFailProcess(processList);
				}

			} else if (retStatus == 3) { // forbidden
				o.setErrorMessage("forbidden");
				o.setErrorCode(12);
			} else if (retStatus == 1) { // OK
				if (resJo.has("url")) {
					JSONArray urlArray = resJo.getJSONArray("url");
					if (urlArray.length() > 0) {
						// The first URL becomes the primary and the rest become backups, each with
						// backslashes removed. An empty array or a missing "url" gives code 8.
						ui.setUrl(urlArray.getString(0).replace("\\", ""));

						ArrayList<String> backupUrls = new ArrayList<String>(urlArray.length() - 1);
						for (int i = 1; i < urlArray.length(); i++) {
							backupUrls.add(urlArray.getString(i).replace("\\", ""));
						}
						ui.setBackupUrls(backupUrls);
					} else {
						ui.setUrl("");
						ui.setBackupUrls(new ArrayList<String>());
						o.setErrorMessage("empty url array");
						o.setErrorCode(8);
					}
				} else {
					o.setErrorMessage("no url");
					o.setErrorCode(8);
				}

				if (resJo.has("fileSize")) {
					// A non-numeric "fileSize" or one beyond int range throws into the outer
					// catch, so later fields and the info object are not stored.
					ui.setFileSize(Integer.parseInt(resJo.getString("fileSize")));
				}

				if (resJo.has("hash")) {
					ui.setHash(resJo.getString("hash"));
				}

				if (resJo.has("std_hash")) {
					ui.setStdHash(resJo.getString("std_hash"));
				}

				if (resJo.has("std_hash_time")) {
					ui.setStdHashTime(resJo.getInt("std_hash_time"));
				}

				if (resJo.has("extName")) {
					ui.setFileExt(resJo.getString("extName"));
				}

				if (resJo.has("timeLength")) {
					ui.setExpireTime(resJo.getLong("timeLength") * 1000); // convert
																			// from
																			// sec
																			// to
																			// ms.
				}

				// A quality of 0 or less is not stored, and failures here are logged without
				// stopping the parse.
				try {
					if (resJo.has("trans_param")) {
						JSONObject trParamJo = resJo.getJSONObject("trans_param");
						JSONObject qualityMapJo = trParamJo.getJSONObject("qualitymap");
						int quality = qualityMapJo.getInt("attr0");
						if (quality > 0) {
							ui.setQuality(quality);
						}
						if (DebugLog.DEBUG)
							DebugLog.log("UrlRequestor", "get qualityMap:" + quality);
					}
				} catch (Exception e) {
					DebugLog.logException(e);
				}

				if (resJo.has("en_hash")) {
					ui.setEnHash(resJo.getString("en_hash"));
				}

				if (resJo.has("en_extname")) {
					ui.setEnExtName(resJo.getString("en_extname"));
				}

				if (resJo.has("en_ekey")) {
					// An empty decrypt result means failure; it is logged and no key is set.
					String ekey = KeyDecryptor.decryptEkey(resJo.getString("en_ekey"));
					if (!TextUtils.isEmpty(ekey)) {
						ui.setEnKey(ekey);
					} else {
						AppLog.log("UrlRequestor", "ekey decrypt null: " + resJo.getString("en_ekey"));
					}
				}

				try {
					if (resJo.has("en_filesize"))
						ui.setEnFileSize(resJo.getLong("en_filesize"));
				} catch (Exception e) {
				}

				try {
					if (resJo.has("hash_offset")) {
						// A malformed "hash_offset" is skipped without affecting en_filesize or
						// bitRate, which are parsed in separate tries.
						ui.setHashOffset(HashOffset.fromJson(resJo.getJSONObject("hash_offset")));
					}
				} catch (Exception e) {
				}

				try {
					if (resJo.has("bitRate"))
						ui.setBitrate(resJo.getInt("bitRate"));
				} catch (Exception e) {
				}
			} else {
				// Unlike the charge parser, this overwrites any code already on the result.
				o.setErrorMessage("unknown error");
				o.setErrorCode(13);
			}

			// The info is attached only if isValid accepts it.
			if (ui.isValid()) {
				o.setSongUrlInfo(ui);
			}

			// 降级提示信息
			if (resJo.has("quality_demotion")) {
				try {
					// The demotion text is set on the same object that may already be attached, so
					// the stored info still receives it.
					ui.setExtraInfo(resJo.getString("quality_demotion"));
					if (resJo.has("is_quality_demotion"))
						ui.setFlag(resJo.getInt("is_quality_demotion"));
				} catch (Exception e) {
					DebugLog.logException(e);
				}
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean checkHeaders(Header[] headers) {
		// Copies the value of the first "kg-svr-version" header into PlayerApmMonitor.imageVer and
		// always returns true.
		if (headers != null && headers.length >= 1) {
			for (Header header : headers) {
				if (header != null) {
					if (TextUtils.equals(header.getName(), "kg-svr-version")) {
						PlayerApmMonitor.imageVer = header.getValue();
						if (DebugLog.DEBUG) {
							DebugLog.log("player", "header: " + header.getName() + ", value: " + header.getValue());
						}
						break;
					}
				}
			}
		}
		return true;
	}

}
