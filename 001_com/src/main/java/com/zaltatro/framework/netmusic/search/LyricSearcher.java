/*
 * Runs a blocking lyric search request and turns the JSON reply into a LyricSearchResponse.
 * searchLyrics stores the caller's Context in a shared field and builds a LyricSearchRequest whose
 * parameters read that field. It hands the request to RequestExecutor2, with one
 * LyricSearchCallback acting as both network listener and response callback. The callback
 * timestamps the request start and the first 200 or 206 status, and keeps the APM metrics. Once
 * the request returns, searchLyrics fills the response from the callback's text, copies timing and
 * metrics, and flags an empty result.
 */
package com.zaltatro.framework.netmusic.search;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.protocol.RetryRequest;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.netmusic.search.entity.LyricSearchResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LyricSearcher {

	/**
	 * Written on every searchLyrics call and read by the LyricSearchRequest constructor for
	 * platform and version, so it is shared across calls on one instance.
	 */
	private Context context;

	public LyricSearchResponse searchLyrics(Context context, String string, int p, int pagesize) {
		// Must run before the request is built, because the LyricSearchRequest constructor reads
		// this field.
		this.context = context;
		LyricSearchRequest request = new LyricSearchRequest(string, p, pagesize);
		LyricSearchCallback callback = new LyricSearchCallback(p);
		LyricSearchResponse result = new LyricSearchResponse();

		RequestExecutor2 basicExecutor = RequestExecutor2.create();

		try {
			basicExecutor.setNetworkListener(callback);
			// The callback is read right after this returns, so its text and timestamps are
			// expected to be in place by then. Any exception is recorded as a net error, and
			// parsing below still runs on whatever text the callback holds.
			basicExecutor.request(request, (ResponseCallback) callback);
		} catch (Exception e) {
			result.setSuccess(false);
			result.setErrorType("net");
		} finally {
			// the elapsed time is recorded even when the request failed
			if (callback.endTime == 0) {
				// Without a 200 or 206 status the end falls back to now, e.g. start 1000 and
				// fallback 1350 give 350 ms. If onRequestStart never fired, startTime is 0 and the
				// value is the raw clock reading.
				callback.endTime = System.currentTimeMillis();
			}
			result.setRequestTime(callback.endTime - callback.startTime);
		}

		// Parsing runs after the request, so a failed request with no text ends with success false
		// here.
		callback.getResponseData(result);
		result.setNetTaskInfo(callback.metrics);
		// Empty when parsing never set data, as with a non-1 status or a malformed data block, or
		// when no entry passed the item filter.
		result.setEmpty(result.getData() == null || result.getData().getItems() == null
				|| result.getData().getItems().size() == 0);
		return result;
	}

	/**
	 * GET request for the lyric-search URL with retry enabled; all seven parameters are fixed at
	 * construction.
	 */
	public class LyricSearchRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage, RetryRequest {
		public LyricSearchRequest(String string, int p, int pagesize) {
			this.params = new Hashtable<String, Object>(5);
			// The keyword goes in already URL-encoded as UTF-8.
			this.params.put("keyword",
					UrlEncodeUtils.urlEncodeWithCharset(string, "UTF-8"));
			this.params.put("page", p);
			this.params.put("pagesize", pagesize);
			// Reads the outer context field, which searchLyrics sets just before construction.
			this.params.put("plat", DisplayUtils.getPlatform(context));
			this.params.put("version", DisplayUtils.getVersionCode(context));
			this.params.put("highlight", 1);
			this.params.put("area_code", UserVipHelper.getAreaCode());
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SEARCHMODULE_URL_LYRICSONG;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public boolean isRetryEnabled() {
			return true;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "SearchLyric";
		}
	}

	/**
	 * Collects timing and APM metrics through the listener hooks and parses the response text
	 * inherited from ApmListener into the caller's response object.
	 */
	public class LyricSearchCallback extends ApmListener<LyricSearchResponse> implements
			NetworkListener {
		private int page;
		private NetTaskInfo metrics;
		/**
		 * Set by onRequestStart; stays 0 if that hook never fires.
		 */
		private long startTime;
		/**
		 * Set on a 200 or 206 status; otherwise searchLyrics fills it in after the request.
		 */
		private long endTime;

		public LyricSearchCallback(int p) {
			page = p;
		}

		@Override
		public void setNetTaskInfo(NetTaskInfo info) {
			metrics = info;
		}

		@Override
		public void getResponseData(LyricSearchResponse lresp) {
			// A missing or empty body marks the response unsuccessful and leaves data unset.
			if (lresp == null || TextUtils.isEmpty(responseText)) {
				lresp.setSuccess(false);
			} else {
				JSONObject resultObject = null;
				try {
					resultObject = new JSONObject(responseText);
					// status is required, so a missing field or non-JSON text lands in the catch;
					// errcode and error fall back to 0 and empty text when absent.
					lresp.setStatus(resultObject.getInt("status"));
					lresp.setErrorCode(resultObject.optInt("errcode"));
					lresp.setErrorMessage(resultObject.optString("error"));
					// Only status 1 goes on to parse data; any other value stops here with success
					// false.
					if (lresp.getStatus() == 1) {
						lresp.setSuccess(true);
					} else {
						lresp.setSuccess(false);
						return;
					}
				} catch (Exception e1) {
					lresp.setSuccess(false);
					return;
				}

				// Failures from here on are printed and abandon the data, but success stays true,
				// so the caller sees a successful but empty result.
				try {
					JSONObject dataJson = resultObject.getJSONObject("data");
					LyricSearchResponse.ResultData parseResultAllSearch = lresp.new ResultData();
					// total and timestamp are both required; if either is missing, no data is
					// attached at all.
					parseResultAllSearch.setTotal(dataJson.getInt("total"));
					parseResultAllSearch.setTimestamp(dataJson.getLong("timestamp"));
					ArrayList<LyricSearchResponse.Item> arrItemSearch = new ArrayList<LyricSearchResponse.Item>();
					// A missing or null info still attaches an empty item list together with total
					// and timestamp.
					if (!dataJson.isNull("info")) {
						JSONArray arrayJson = dataJson.getJSONArray("info");
						// Read once before the loop and reused for every item's singer highlight.
						int color = SkinEngine.getInstance().getColorByType(
								SkinColorType.HEADLINE_TEXT);
						for (int index = 0; index < arrayJson.length(); ++index) {
							LyricSearchResponse.Item itemSearch = lresp.new Item();
							JSONObject obj = null;
							try {
								// Entries that are not JSON objects are skipped without failing
								// the page.
								obj = arrayJson.getJSONObject(index);
							} catch (Exception ee) {
								continue;
							}
							// Only entries with both duration and m4afilesize present and non-null
							// become items; all others are dropped.
							if (!(obj == null || obj.isNull("duration") || obj
									.isNull("m4afilesize"))) {
								itemSearch.setFileName(StringUtils.cleanFileName(obj
										.optString("filename")));
								itemSearch.setSingerName(obj.optString("singername"));
								itemSearch.setFileSize(obj.optInt("filesize"));
								itemSearch.setHash(obj.optString("hash").toLowerCase());
								itemSearch.setBitrate(obj.optInt("bitrate"));
								itemSearch.setExtName(obj.optString("extname"));
								long mDuration = obj.getLong("duration");
								// Stored multiplied by 1000, e.g. 215 becomes 215000, while the
								// raw value drives the size estimate below.
								itemSearch.setDuration(mDuration * 1000);
								itemSearch
										.setMvHash(obj.optString("mvhash").toLowerCase());
								int m4aFileSize = obj.getInt("m4afilesize");
								// A positive m4afilesize is used as is; otherwise a positive
								// duration gives 4096 per unit, e.g. 200 gives 819200; with
								// neither, the size is left unset.
								if (m4aFileSize > 0) {
									itemSearch.setM4aFileSize(m4aFileSize);
								} else if (mDuration > 0) {
									// estimate the size from the duration
									itemSearch.setM4aFileSize(((int) mDuration) * 1024
											* 4);
								}
								itemSearch.setHash320(obj.optString("320hash").toLowerCase());
								itemSearch.setFileSize320(obj.optInt("320filesize"));
								itemSearch.setSqHash(obj.optString("sqhash").toLowerCase());
								itemSearch.setSqFileSize(obj.optInt("sqfilesize"));
								itemSearch.setOwnerCount(obj.optInt("ownercount"));
								itemSearch.setLyric(obj.optString("lyric"));
								itemSearch.setType(obj.optString("type"));
								itemSearch.setFailProcess(obj.optInt("failprocess"));
								itemSearch.setPayType(obj.optInt("paytype"));
								// old_cpy falls back to -1 when absent, unlike the other counters
								// here, which fall back to 0.
								itemSearch.setOldCpy(obj.optInt("old_cpy", -1));
								// Whenever a hash is present, the bitrate parsed above is replaced
								// by DisplayUtils.getDefaultBitrate().
								if (!TextUtils.isEmpty(itemSearch.getHash()))
									itemSearch.setBitrate(DisplayUtils.getDefaultBitrate());
								if (!TextUtils.isEmpty(itemSearch.getSingerName()))
									itemSearch.setHighlightedSingerName(StringUtils.highlightText(
											itemSearch.getSingerName(), color));
								// All three privilege fields must be integers; if any is missing,
								// privileges stay unset but the item is still kept.
								try {
									itemSearch.setPrivileges(obj.getInt("privilege"),
											obj.getInt("320privilege"),
											obj.getInt("sqprivilege"));
									DebugLog.e(
											"searchdev",
											"privilege:"
													+ obj.getInt("privilege")
													+ "320privilege:"
													+ obj.getInt("320privilege")
													+ "sqprivilege:"
													+ obj.getInt("sqprivilege"));
								} catch (Exception ee) {
									if (DebugLog.isDebug)
										DebugLog.e("searchdev",
												"privilege:"
														+ LyricSearcher.class
																.getName());
								}
								itemSearch.setAlbumId(obj.optString("album_id"));

								// Reached only for entries that passed the duration and
								// m4afilesize check.
								arrItemSearch.add(itemSearch);
							}
						}
					}
					parseResultAllSearch.setItems(arrItemSearch);
					lresp.setData(parseResultAllSearch);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}

		@Override
		public void onRequestStart() {
			startTime = System.currentTimeMillis();
		}

		@Override
		public void onConnectSuccess() {
		}

		@Override
		public void onReadStart() {
		}

		@Override
		public void onResponseCode(int status) {
			// Only 200 and 206 stamp the end time; other statuses leave it to the fallback in
			// searchLyrics.
			if (status == 200 || status == 206) {
				endTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onRequestEnd() {
		}
	}
}
