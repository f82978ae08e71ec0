/*
 * Parses the JSON reply of a song URL request into a SongUrlResult. It maps the numeric "status"
 * and the error text to error codes and, on success, fills a CommNetSongUrlInfo with the primary
 * and backup URLs, size, hashes, quality and encryption fields. checkStatusCode, checkResponse and
 * checkHeaders accept every reply, so every outcome is decided in getResponseData from the body in
 * responseString. checkHeaders also copies the server version header into
 * PlayerApmMonitor.imageVer.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.util.log.AppLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SongUrlChargeParser extends AbsResponseCallback<SongUrlResult>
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
	public ResponseTypeChecker.ResponseChecker getResponseType() {
		return ResponseTypeChecker.ResponseChecker.xmlChecker;
	}

	@Override
	public void getResponseData(SongUrlResult o) {
		try {
			// The raw body is stored first so it is kept even when parsing below fails.
			o.setResponseBody(responseString);
			final JSONObject resJo = new JSONObject(responseString);
			final int retStatus = resJo.getInt("status");

			CommNetSongUrlInfo ui = new CommNetSongUrlInfo();

			if (retStatus == 0) {
				String errStr = resJo.getString("error");
				// A missing or non-integer errcode is swallowed and leaves 0.
				int errCode = 0;

				try {
					errCode = resJo.getInt("errcode");
				} catch (Exception e) {
				}

				o.setErrorMessage(errStr);
				// Text matches are checked before errcode, so a "Bad key" reply that also carries
				// errcode 20028 gets 22. All text matches ignore case.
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

			} else if (retStatus == 2) { // need charge
				o.setErrorMessage("need charge");
				o.setErrorCode(11);

			} else if (retStatus == 3) { // forbidden
				o.setErrorMessage("forbidden");
				o.setErrorCode(12);
			} else if (retStatus == 1) { // OK
				if (resJo.has("url")) {
					// Backslashes are stripped from every URL. For example, ["a", "b", "c"] gives
					// url "a" and backups ["b", "c"].
					JSONArray urlArray = resJo.getJSONArray("url");
					if (urlArray.length() > 0) {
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
					// getString also accepts a JSON number. A non-numeric value or one beyond int
					// range throws NumberFormatException into the outer catch, so nothing after
					// this point is stored, including the info object itself.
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

				// Quality failures are only logged. A quality of 0 or less leaves the info's
				// quality unset.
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
					// An empty decrypt result means failure; it is logged with the encrypted value
					// and no key is set.
					String ekey = KeyDecryptor.decryptEkey(resJo.getString("en_ekey"));
					if (!TextUtils.isEmpty(ekey)) {
						ui.setEnKey(ekey);
					} else {
						AppLog.log("UrlRequestor", "ekey decrypt null: " + resJo.getString("en_ekey"));
					}
				}

				// Both fields share one try, so a bad en_filesize also skips bitRate.
				try {
					if (resJo.has("en_filesize"))
						ui.setEnFileSize(resJo.getLong("en_filesize"));
					if (resJo.has("bitRate"))
						ui.setBitrate(resJo.getInt("bitRate"));
				} catch (Exception e) {
				}
			} else {
				// A fresh result starts at 0, so 13 is set unless the caller placed a positive
				// code beforehand.
				if (o.getErrorCode() <= 0) {
					o.setErrorMessage("unknown error");
					o.setErrorCode(13);
				}
			}

			// The info is attached only if isValid accepts it. For error statuses it holds no
			// fields from the reply.
			if (ui.isValid()) {
				o.setSongUrlInfo(ui);
			}

			// 降级提示信息
			if (resJo.has("quality_demotion")) {
				try {
					// The demotion text is written after the info may already be attached. Because
					// it is the same object, an attached info still receives it.
					ui.setExtraInfo(resJo.getString("quality_demotion"));
					if (resJo.has("is_quality_demotion"))
						ui.setFlag(resJo.getInt("is_quality_demotion"));
				} catch (Exception e) {
					DebugLog.logException(e);
				}
			}
		} catch (Exception e) {
			// Non-JSON bodies and replies without "status" end here, leaving the error code as it
			// was.
			e.printStackTrace();
		}
	}

	@Override
	public boolean checkHeaders(Header[] headers) {
		// Only the first header named exactly "kg-svr-version" is recorded, and the reply is
		// accepted whether or not it is present.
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
