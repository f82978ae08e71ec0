/*
 * Fetches the download URL of an MV by its hash with one request and returns an MvUrlResult
 * holding either the URL data or an error. fetchMvUrl stores the hash in an instance field. The
 * inner MvUrlRequest reads that field back through the enclosing instance to build its query, and
 * MvResponseHandler reads it to find the matching entry in the reply. fetchMvUrl then runs the
 * request through RequestExecutor2 and has the handler fill the result. Codes 6, 7 and 10 come
 * from exceptions raised during the request; codes 5, 8 and 9 come from the JSON reply.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.ProxyException;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvUrlFetcher {
	/**
	 * Holds the hash of the latest fetchMvUrl call. It must be set before the request is built or
	 * the reply is parsed, because both inner classes read it.
	 */
	private String hash = null;

	public MvUrlResult fetchMvUrl(String mvHash) {
		hash = mvHash;
		RequestExecutor2 requestExecutor = RequestExecutor2.create();
		MvUrlRequest request = new MvUrlRequest();
		MvUrlResult response = new MvUrlResult();
		ResponseCallback handler = new MvResponseHandler();
		// This code is used for any exception that matches none of the special cases below.
		int errorCode = 6;
		try {
			requestExecutor.request(request, handler);
			// Success can still leave errorCode at 0 and url empty, for example when the reply
			// lacks an entry for the hash. In that case only hasUrl() shows that no URL came back.
			handler.getResponseData(response);
			return response;
		} catch (Exception exception) {
			response.exception = ErrorReporter.toErrorString(exception);
			// A ProxyException with code 2 maps to 7, and an IllegalStateException carrying
			// exactly the message below maps to 10; every other exception keeps 6.
			if (exception instanceof ProxyException) {
				if (((ProxyException) exception).getErrorCode() == 2)
					errorCode = 7;
			} else if (exception instanceof IllegalStateException) {
				String errMsg = ((IllegalStateException) exception).getMessage();
				if ("can not use kugou net service".equals(errMsg)) {
					errorCode = 10;
				}
			}
			// Keeps the full URL with its query string so the failed request can be traced.
			response.requestInfo = request.getUrl() + request.getGetRequestParams();
			response.errorCode = errorCode;
		}
		return response;
	}

	/**
	 * Declared non-static so it can read the enclosing fetcher's hash.
	 */
	public class MvUrlRequest implements BaseRequestClient.IpCheckable, NetworkRequest2 {

		/**
		 * 返回用于请求的URL
		 */
		public String getUrl() {
			return ConfigManager2.getInstance().getString(ListenConfigKeys.listenStoragemoduleUrlMvtracker);
		}

		/**
		 *返回用于请求的数据
		 */
		public String getGetRequestParams() {
			// Builds, for example, "?cmd=103&pid=2&ext=mp4&hash=H&key=K&backupdomain=1", where K
			// is the MD5 of H joined with a fixed suffix and encoded as UTF-8.
			StringBuffer requestBuf = new StringBuffer();
			requestBuf.append("?");
			requestBuf.append("cmd=103");
			requestBuf.append("&pid=2");
			requestBuf.append("&ext=mp4");
			requestBuf.append("&hash=" + hash);
			String key = new Md5Helper().getMd5((hash + "MV_KEY_SALT_PLACEHOLDER"), "UTF-8");
			requestBuf.append("&key=" + key);
			requestBuf.append("&backupdomain=1");
			return requestBuf.toString();
		}

		/**
		 * 若是HTTPPOST，则返回HTTP实体
		 */
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		public boolean isCacheable() {
			return false;
		}

		public Header[] getHeaders() {
			return null;
		}

		@Override
		public void beforeRequest() throws Exception {
			IpCheckManager.getInstance().checkAfterLocate(this);
		}

		public String getRequestType() {
			return "GET";
		}

		public String getRequestModuleName() {
			return "MV";
		}

	}

	/**
	 * The fields are package-private and are filled by the fetcher and its handler. The
	 * constructor presets extension to "mp4" and errorMsg to "" so neither is null before parsing.
	 */
	public static class MvUrlResult {
		public MvUrlResult() {
			extension = "mp4";
			errorMsg = "";
		}

		/**
		 * True only when url is neither null nor empty.
		 */
		public boolean hasUrl() {
			boolean hasUrl = !TextUtils.isEmpty(url);
			return hasUrl;
		}

		String url;
		String[] backupUrls;
		long fileSize;
		int quality;
		String extension;
		long timeLength;
		int errorCode;
		String errorMsg;
		String requestInfo;
		String exception;

		public String getUrl() {
			return url;
		}

		public String[] getBackupUrls() {
			return backupUrls;
		}

		public long getFileSize() {
			return fileSize;
		}

		public int getQuality() {
			return quality;
		}

		public String getExtension() {
			return extension;
		}

		public long getTimeLength() {
			return timeLength;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public String getException() {
			return exception;
		}

		public String getRequestInfo() {
			return requestInfo;
		}

	}

	private class MvResponseHandler extends AbsResponseCallback<MvUrlResult> {

		@Override
		public void getResponseData(MvUrlResult response) {
			// With no result object or no body nothing is parsed, and the result keeps its
			// defaults.
			if (response == null || TextUtils.isEmpty(responseString)) {
				return;
			}

			if (DebugLog.DEBUG) {
				DebugLog.log("mv", "request result : " + responseString);
			}

			try {
				JSONObject jsonObj = new JSONObject(responseString);
				int status = jsonObj.getInt("status");
				// Status 1 means success. The entry is looked up under the requested hash inside
				// "data", and if that key is missing the result is left unchanged.
				if (status == 1) {
					JSONObject data = jsonObj.getJSONObject("data");
					if (data.has(hash)) {
						JSONObject mvObject = data.getJSONObject(hash);
						if (mvObject == null) {
							return;
						}

						parseMvUrl(mvObject, response);

						// If an entry is found but its URL is empty, the result gets code 8.
						if (TextUtils.isEmpty(response.url)) {
							response.errorCode = 8;
						}
					}
				} else {
					// For any other status, "Not found" and "Bad hash" map to 5, ignoring case,
					// and any other error text maps to 9. Without an "error" field no code is set.
					if (jsonObj.has("error")) {
						String errMsg = jsonObj.getString("error");
						response.errorMsg = errMsg;
						if ("Not found".equalsIgnoreCase(errMsg) ||
								"Bad hash".equalsIgnoreCase(errMsg)) {
							response.errorCode = 5;
						} else {
							response.errorCode = 9;
						}

					}
				}

			} catch (Exception exception) {
				// JSON errors, such as a missing "status", "downurl" or "filesize", are stored as
				// text in exception and leave errorCode unchanged.
				response.exception = ErrorReporter.toErrorString(exception);
			}

		}

		/**
		 * "downurl" and "filesize" are required and throw if missing. Backup URLs are optional,
		 * and their own failures are only printed, so the main URL and size are kept. Empty backup
		 * entries are dropped, and backupUrls stays null when none remain.
		 */
		private boolean parseMvUrl(JSONObject object, MvUrlResult result) throws JSONException {
			if (object != null) {
				result.url = object.getString("downurl");
				result.fileSize = object.getLong("filesize");
				if (object.has("backupdownurl")) {
					try {
						JSONArray backupurls = object.getJSONArray("backupdownurl");
						if (backupurls != null && backupurls.length() > 0) {
							ArrayList<String> strList = new ArrayList<String>();
							for (int ii = 0; ii < backupurls.length(); ii++) {
								String backurl = backupurls.getString(ii);
								if (!TextUtils.isEmpty(backurl)) {
									strList.add(backurl);
								}
							}
                            if (strList.size() > 0) {
                                result.backupUrls = strList.toArray(new String[0]);
                            }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			return false;
		}
	}
}
