/*
 * Requests a singer's song list with a GET call. requestSongs builds query parameters with a
 * time-based MD5 key, sends a SongListRequest to the configured URL and has SongListCallback parse
 * the reply into a SongListResponse through SongListParser. The token set on the requester passes
 * through the callback to the parser, which uses it as every song's source label and falls back to
 * a fixed label when it is empty. The response object is returned even when execution throws, so
 * callers must check status and fmInfo.
 */
package com.zaltatro.android.netmusic.radio.songs;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmSongRequester {
	private String token;

	/**
	 * Must be called before requestSongs; each request copies the current value into its own
	 * callback.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public SongListResponse requestSongs(String singerName, String singerId,
			int offset, int size, int isHq, String callback) {
		Map<String, Object> params = buildParams(singerName, singerId, offset,
				size, isHq, callback);
		SongListRequest request = new SongListRequest(params);
		SongListCallback responseCallback = new SongListCallback();
		responseCallback.setToken(this.token);
		SongListResponse response = new SongListResponse();
		try {
			RequestExecutor2.create().execute(request,
					(ResponseCallback) responseCallback);
			// Skipped if execute throws, leaving the response at its defaults with fmInfo null.
			responseCallback.getResponseData(response);
			return response;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return response;
	}

	public SongListResponse requestSongs(String singerName, int offset,
			int size, int isHq, String callback) {
		// An empty singerId makes buildParams leave out the "singerid" parameter.
		return requestSongs(singerName, "", offset, size, isHq, callback);
	}

	private Map<String, Object> buildParams(String singerName,
			String singerId, int offset, int size, int isHq, String callback) {
		// A HashMap gives no fixed order, so the query parameters may appear in any order.
		Map params = new HashMap();

		// The same timestamp is used for "clienttime" and hashed into "key". For example, ctime
		// 1000 sends the MD5 of "fm1000".
		Long ctime = Long.valueOf(System.currentTimeMillis());
		if (!TextUtils.isEmpty(singerId))
			params.put("singerid", singerId);
		// Only the singer name is URL-encoded here, because getGetRequestParams joins values as
		// they are; "callback" and singerId are sent raw.
		params.put("singername",
				UrlEncodeUtils.urlEncodeWithCharset(singerName, "UTF-8"));
		params.put("offset", Integer.valueOf(offset));
		params.put("size", Integer.valueOf(size));
		params.put("ishq", Integer.valueOf(isHq));
		params.put("callback", callback);
		params.put("clienttime", ctime);
		params.put("key", new Md5Helper().getMd5("fm" + ctime));

		return params;
	}

	public static class SongListParser {
		public static boolean parseSongList(String content,
				FmSongRequester.SongListResponse response, String token) {
			// Null or empty content fails before any field of the response is touched.
			if (TextUtils.isEmpty(content)) {
				return false;
			}
			try {
				JSONObject jsonObj = extractJson(content);
				if (jsonObj == null) {
					return false;
				}
				// optInt yields 0 for a missing "status", so a missing status counts as failure
				// just like 0.
				response.status = jsonObj.optInt("status");
				response.errorCode = jsonObj.optInt("error_code");
				if (response.status == 0) {
					return false;
				}
				JSONObject json = jsonObj.getJSONObject("data");
				response.imgUrl150 = json.optString("imgurl150");
				response.imgUrl32 = json.optString("imgurl32");
				response.imgUrl = json.optString("imgurl");

				response.fmInfo = new ChannelSongList();
				// The "fmtype" value is stored as the list's total, and the type is fixed at -1.
				response.fmInfo.setTotal(json.optInt("fmtype"));
				response.fmInfo.setType(-1);
				// getJSONArray throws if "songs" is missing; fmInfo then exists but has no song
				// list, and false is returned.
				JSONArray array = json.getJSONArray("songs");
				ArrayList songs = new ArrayList();
				if (array != null) {

					for (int i = 0; i < array.length(); ++i) {

						JSONObject obj = array.getJSONObject(i);
						// An empty token is replaced once with the default label and then reused
						// for later songs.
						token = TextUtils.isEmpty(token) ? "歌手内页歌手电台" : token;
						KGSong song = new KGSong(token);
						song.setSourceName(token);
						// The name is normalized and then split by its bracket notation; the
						// parsed title becomes both the display name and the original name.
						SongNameInfo songName = SongTitleParser.parseBracketTitle(StringUtils.normalizeText(obj
								.optString("name")));
						song.setSongType(1);
						song.setSongId(obj.optLong("sid"));

						song.setDisplayName(songName.getTitle());
						String temp = obj.optString("hash");
						if (temp != null) {
							// Hashes are stored lowercased, and optString turns a missing hash
							// into an empty string.
							song.setHashValue(temp.toLowerCase());
							song.setHashLevel(300);
						}
						song.setFileSize((long) obj.optInt("size"));
						song.setExtName(obj.optString("ext"));
						song.setDuration((long) obj.optInt("time"));
						song.setBitrate(obj.optInt("bitrate"));
						song.setOriginalName(song.getDisplayName());
						song.setSourceType("10");
						song.setTrack(obj.optInt("trac"));

						song.setM4aHash(obj.optString("m4ahash").toLowerCase());
						song.setM4aSize(obj.optInt("m4asize"));
						song.setHqHash(obj.optString("320hash").toLowerCase());
						song.setHqFileSize(obj.optInt("320size"));
						song.setSqHash(obj.optString("hash_ape").toLowerCase());
						song.setSqFileSize((long) obj.optInt("filesize_ape"));
						song.setMvHash(obj.optString("mvhash").toLowerCase());
						song.setVip(obj.optInt("vip"));
						// All three privilege values are read with getInt, so if any one is
						// missing, none is set, though the song is still added.
						try {
							song.setPrivileges(obj.getInt("privilege"),
									obj.getInt("320privilege"),
									obj.getInt("sqprivilege"));
							DebugLog.e("radiodev", "privilege:"
									+ obj.getInt("privilege")
									+ "320privilege:"
									+ obj.getInt("320privilege")
									+ "sqprivilege:"
									+ obj.getInt("sqprivilege"));
						} catch (Exception e) {
							if (DebugLog.isDebug) {
								DebugLog.e(
										"radiodev",
										new StringBuilder()
												.append("privilege:")
												.append(FmSongRequester.class
														.getName()).toString());
							}
						}

						song.setImgUrl(obj.optString("pic"));
						song.setAlbumId(obj.optString("album_id"));
						// Every parsed song gets the same fixed source id.
						song.setSourceId(2728);
						songs.add(song);
					}
				}
				response.fmInfo.setSongs(songs);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		// Takes the outermost {...} block, dropping any callback wrapper around it
		public static JSONObject extractJson(String content) {
			JSONObject json = null;
			try {
				// The greedy pattern spans from the first '{' to the last '}'. For example,
				// cb({"a":1}) yields {"a":1}.
				Pattern pattern = Pattern.compile("\\{.*\\}");
				Matcher m = pattern.matcher(content);
				if (m.find()) {
					// If no brace pair is found, null is returned and parseSongList reports
					// failure.
					json = new JSONObject(m.group());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}

	public static class SongListResponse implements Serializable {
		public int status;
		public int errorCode;
		public String imgUrl150;
		public String imgUrl32;
		public String imgUrl;
		public ChannelSongList fmInfo;
	}

	public static class SongListRequest implements NetworkRequest2 {
		private Map<String, Object> params;

		public SongListRequest(Map<String, Object> params) {
			this.params = params;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return getClass().getSimpleName();
		}

		@Override
		public String getUrl() {
			// The URL is read from config on every call rather than stored.
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.LISTEN_FM_URL_GET_SINGER_SONG_LIST);
		}

		@Override
		public String getGetRequestParams() {
			if (this.params != null && this.params.size() > 0) {
				StringBuilder builder = new StringBuilder();

				Iterator iterator = this.params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// Values are appended through toString without encoding; buildParams has
					// already encoded the singer name.
					builder.append(key).append("=")
							.append(this.params.get(key)).append("&");
				}
				// Drops the trailing '&'. For example, offset 0 and size 30 give
				// "offset=0&size=30", in map order.
				builder.deleteCharAt(builder.length() - 1);
				return builder.toString();
			}
			return "";
		}

		@Override
		public Header[] getHeaders() {
			return null;
		}
	}

	public static class SongListCallback extends
			AbsResponseCallback<FmSongRequester.SongListResponse> {
		private String token;

		public void setToken(String token) {
			this.token = token;
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		@Override
		public void getResponseData(FmSongRequester.SongListResponse response) {
			// Parses the stored response text using the token given through setToken.
			FmSongRequester.SongListParser.parseSongList(this.responseString, response,
					this.token);
		}
	}
}
