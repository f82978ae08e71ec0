/*
 * Runs one radio-channel search and turns the server's JSON reply into a SearchResult. search()
 * builds a SearchProtocol (a signed JSON POST body), passes it with a SearchCallback to
 * RequestExecutor2, then asks the callback to parse its responseString into the manager's single
 * SearchResult. The callback's network hooks record start and end times, which search() turns into
 * the elapsed time. While parsing, each channel is compared with the radio now playing to set its
 * play state, and it is filled with songs from its "songlist" array.
 */
package com.zaltatro.android.netmusic.radio.search.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.radio.event.ChannelChangeEvent;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioSearchManager {

	private Context context;
	/**
	 * One SearchResult is created per manager and returned by every search() call. Parsing
	 * overwrites its number fields but appends to channels, and nothing here clears that list, so
	 * a reused manager returns earlier channels as well.
	 */
	private SearchResult result;

	public RadioSearchManager(Context context) {
		result = new SearchResult();
		this.context = context;
	}

	/**
	 * Parsing runs right after request() returns and reads whatever responseString the request
	 * left in the callback. Any exception is only printed, and the finally block still records the
	 * elapsed time, so callers always get the shared result object back.
	 */
	public SearchResult search(String keyword, int pageNum) {
		RadioSearchManager.SearchProtocol protocol = new RadioSearchManager.SearchProtocol(keyword, pageNum);
		RadioSearchManager.SearchCallback callback = new RadioSearchManager.SearchCallback();
		try {
			RequestExecutor2.create().request(protocol, (ResponseCallback) callback);
			callback.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTime stays 0 unless onResponseCode saw 200 or 206, so the time of this finally
			// block is used. For example, a start at 1000 ms with no success code and this line at
			// 1400 ms gives an elapsed time of 400.
			if (callback.endTime == 0) {
				callback.endTime = System.currentTimeMillis();
			}
			result.setElapsed(callback.endTime - callback.startTime);
		}
		return result;
	}

	public class SearchResult {
		public int status;
		public int errorCode;
		public int isEnd;
		public int total;
		public int parentFmid;
		public ArrayList<Channel> channels = new ArrayList<Channel>();
		private long elapsed;

		public void setElapsed(long elapsed) {
			this.elapsed = elapsed;
		}
	}

	class SearchCallback extends AbsResponseCallback<SearchResult> implements NetworkListener {

		public long startTime;
		public long endTime;

		public SearchCallback() {
		}

		@Override
		public void getResponseData(RadioSearchManager.SearchResult data) {
			if (DebugLog.isDebug)
				DebugLog.d("xyz log 接收到的电台搜索结果-电台:" + responseString);

			try {
				JSONObject jObj = new JSONObject(responseString);
				int status = jObj.optInt("status");
				int errorCode = jObj.optInt("error_code");

				// The method returns before any field of data is written, so the result keeps its
				// values from an earlier call, or 0 and an empty list on first use.
				if (status == 0)
					return;	// 状态为0时不解析

				// getJSONObject throws when "data" is absent. The catch at the end then ends
				// parsing with data untouched.
				JSONObject jObjData = jObj.getJSONObject("data");
				int isEnd = jObjData.optInt("is_end");
				int total = jObjData.optInt("total");
				data.status = status;
				data.errorCode = errorCode;
				data.isEnd = isEnd;
				data.total = total;

				JSONArray jArray = jObjData.optJSONArray("infos");
				if (jArray != null && jArray.length() != 0) {
					int size = jArray.length();

					for (int i = 0; i < size; i++) {
						JSONObject jo = jArray.getJSONObject(i);
						// This is assigned again for every entry, so the last entry in "infos"
						// decides the stored value.
						data.parentFmid = jo.optInt("parent_fmid");
						Channel channel = new Channel();
						channel.setSource("xyz电台");
						channel.setFmId(jo.optInt("fmid"));
						channel.setFmName(jo.optString("name"));
						channel.setImgUrl(jo.optString("imgurl"));
						channel.setFmType(jo.optInt("fmtype"));
						channel.setRadioType(jo.optInt("fmtype"));

						// Play states are "0" for a channel that is not the current one, "2" when
						// it matches the playing radio and the player is ready and playing, and
						// "3" when it matches but the player is not ready or is paused. A match
						// needs the same fmid and name, and it is only checked while radio plays
						// outside FM mode.
						if ((PlaybackServiceUtil.isRadioPlaying())
								&& (!KGFmPlaybackServiceUtil.isFmMode())) {
							Channel playingItem = PlaybackServiceUtil
									.getChannel();
							if ((playingItem != null)
									&& (playingItem.getFmId() == channel
											.getFmId())
									&& (playingItem.getFmName()
											.equals(channel.getFmName()))) {
								channel.setPlayState("2");
								if (!PlaybackServiceUtil.isPlayerReady()) {
									channel.setPlayState("3");
								} else {
									if (PlaybackServiceUtil
											.isPlaying())
										channel.setPlayState("2");
									else {
										channel.setPlayState("3");
									}
								}
								String name = PlaybackServiceUtil
										.getCurrentSongName();
								if (!TextUtils.isEmpty(name)) {
									channel.setPlayingName(name);
								}
								// Every matching channel found in the results posts its own
								// ChannelChangeEvent, carrying the play state and song name set
								// above.
								ChannelChangeEvent event = new ChannelChangeEvent(
										channel);
								EventBus.getDefault().post(event);

							} else {
								channel.setPlayState("0");
							}
						} else {
							channel.setPlayState("0");
						}

						JSONArray songlistArr = jo.optJSONArray("songlist");
						if (songlistArr != null && songlistArr.length() > 0) {
							int size2 = songlistArr.length();
							String tmp;

							for (int j = 0; j < size2; j++) {
								try {
									// The song takes the channel's source label, or the fallback
									// label if reading it throws.
									tmp = channel.getSource();
								} catch (Exception e) {
									tmp = "未知来源";
								}
								KGSong song = new KGSong(tmp);

								song.setSourceType("10");
								JSONObject object = songlistArr
										.getJSONObject(j);
								song.setTypeFlag(1);
								SongNameInfo songName = SongTitleParser.parseBracketTitle(StringUtils.normalize(object
										.getString("name")));

								song.setArtistName(StringUtils.isEmpty(songName
										.getSingerName()) ? songName.getSongName()
										: songName.getSingerName());

								song.setTrackName(songName.getSongName());
								// getString and getInt throw when a key is missing. That abandons
								// the rest of the response, and this channel is lost because it is
								// added only after its song loop, while channels added earlier
								// stay. The hash is lower-cased, and an empty value or "none" is
								// stored as "".
								String hash = object.getString("hash")
										.toLowerCase();
								if (TextUtils.isEmpty(hash)
										|| hash.equals("none")) {
									song.setHash("");
								} else {
									song.setHash(hash);
								}

								song.setDownloadType(300);
								song.setSize(object.getInt("size"));
								song.setExtName(object.getString("ext"));
								song.setDuration(object.getInt("time"));
								song.setBitrate(object.getInt("bitrate"));

								// A missing "pic" is ignored for that song alone, unlike the
								// required keys above.
								try {
									song.setImgUrl(object
											.getString("pic"));
								} catch (Exception e) {
								}
								song.setAlbumId(object
										.optString("album_id"));
								channel.getSongs().add(song);
							}
						}

						data.channels.add(channel);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnectSuccess() {
		}

		@Override
		public void onReadStart() {
		}

		@Override
		public void onResponseCode(int arg0) {
			// Only 200 and 206 mark the end time. Any other code leaves endTime at 0 for search()
			// to replace.
			if (arg0 == 200 || arg0 == 206) {
				endTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onRequestStart() {
			startTime = System.currentTimeMillis();
		}

		@Override
		public void onRequestEnd() {
		}
	}

	class SearchProtocol extends BaseProtocol {

		String query;
		int pageNum;

		public SearchProtocol(String query, int pageNum) {
			this.query = query;
			this.pageNum = pageNum;
		}

		/**
		 * post的请求字符串
		 */
		@Override
		public HttpEntity getPostRequestEntity() {
			// The key is the Md5Helper digest of appid, appkey, client version and client time
			// joined with no separator. Client time is in seconds. For example, appid "A", appkey
			// "K", version 120 and time T sign the text "AK120T".
			String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
			String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
			int clientVer = DisplayUtils.getVersionCode(context);
			int clientTime = (int) (System.currentTimeMillis() / 1000);
			String before = appId + appKey + String.valueOf(clientVer) + String.valueOf(clientTime);
			Md5Helper helper = new Md5Helper();
			String key = helper.getMd5(before);
			JSONObject jObj = new JSONObject();
			try {
				// Integer.valueOf throws NumberFormatException for a non-numeric appid, and the
				// JSONException catch below does not handle it. A JSONException stops filling at
				// the failing key and sends a partial body.
				jObj.put("appid", Integer.valueOf(appId));
				jObj.put("clientver", clientVer);
				jObj.put("clienttime", clientTime);
				jObj.put("key", key);
				jObj.put("query", query);
				jObj.put("pagenum", pageNum);
				jObj.put("platform", "android");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringEntity en = null;
			try {
				en = new StringEntity(jObj.toString(), "UTF-8");
				if (DebugLog.isDebug)
					DebugLog.d("xyz log 电台搜索-电台请求字符串" + jObj.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// This is null if the UTF-8 encoding is rejected.
			return en;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SEARCHMODULE_URL_FM_SEARCH);
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "RadioSearchRadioProtocol";
		}

	}
}
