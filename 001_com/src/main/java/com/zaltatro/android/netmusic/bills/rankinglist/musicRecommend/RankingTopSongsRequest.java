/*
 * Fetches a page of top-ranked songs and turns each usable entry into a song object inside a
 * BillsInfo. requestTopSongs sends top, a timestamp in seconds, the page and the login user id
 * through a TopSongsRequest on a RequestExecutor2. TopSongsCallback then parses the stored
 * response text into a fresh BillsInfo. Status, volume and total come from the top level of the
 * answer and the songs come from the "data" array, with entries that lack required keys dropped
 * one at a time.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingTopSongsRequest {

	/**
	 * Passed to the constructor of each song object, whose hash value is then replaced by the
	 * entry's own hash.
	 */
	private String hash;

	public RankingTopSongsRequest(String hash) {
		this.hash = hash;
	}

	/**
	 * The hash field is not sent with this request; apart from the timestamp, only the page number
	 * changes between calls.
	 */
	public BillsInfo requestTopSongs(int page) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("top", "1");
		params.put("t", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("p", String.valueOf(page));
		params.put("kugouid", String.valueOf(UserVipHelper.getLoginUserId()));

		TopSongsRequest request = new TopSongsRequest();
		TopSongsCallback callback = new TopSongsCallback();
		BillsInfo result = new BillsInfo();
		request.setParams(params);
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(request, (ResponseCallback) callback);
		} catch (Exception e) {
			// A failing execute gives null, whereas a parse problem gives a BillsInfo holding
			// whatever was set before the failure.
			return null;
		}
		callback.getResponseData(result);
		return result;
	}

	class TopSongsRequest extends BaseParamsRequest {

		@Override
		public String getRequestModuleName() {
			return "RankingFans";
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.LISTEN_MUSICPUSH_URL_FANS_INDEX);
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

	}

	class TopSongsCallback extends AbsResponseCallback<BillsInfo> {

		@Override
		public void getResponseData(BillsInfo result) {
			if (TextUtils.isEmpty(responseString)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				result.setStatus(json.optInt("status"));
				// A status of 0 leaves volume, total and songs unset.
				if (result.getStatus() == 0) {
					return;
				}
				result.setVolume(json.optString("volume"));
				result.setTotal(json.optInt("total"));

				// getJSONArray throws if "data" is missing or is not an array. That ends the parse
				// with songs null, while status, volume and total are kept.
				JSONArray jsonArray = json.getJSONArray("data");

				KGSong kgSong = null;

				if (jsonArray != null && json.has("data")) {
					ArrayList<KGSong> songList = new ArrayList<KGSong>();
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							jsonObject = jsonArray.getJSONObject(i);
						} catch (Exception e) {
							continue;
						}
						kgSong = new KGSong(hash);
						// All five keys are required; an entry missing any one of them is left out
						// of the list.
						if (!jsonObject.has("times") || !jsonObject.has("freevote")
								|| !jsonObject.has("filename")
								|| !jsonObject.has("singername")
								|| !jsonObject.has("hash")) {
							continue;
						}
						kgSong.setTimes(jsonObject.optString("times"));
						kgSong.setFreeVote(jsonObject.getString("freevote"));
						// The display name first takes the formatted file name and is then
						// replaced by the parsed title, while the bracket part is kept separately
						// as the subtitle.
						String name = StringUtils.formatFileName(jsonObject.getString("filename"));
						kgSong.setDisplayName(name);
						SongNameInfo songName = SongTitleParser.parseBracketTitle(name);
						kgSong.setDisplayName((songName.getTitle()));
						kgSong.setSubTitle((songName.getBracketText()));
						kgSong.setSource(300);
						kgSong.setSingerName(jsonObject.getString("singername"));
						// Hashes from the response are lowercased, while the other requests in
						// this package uppercase hashes before sending them.
						kgSong.setHashValue(jsonObject.getString("hash").toLowerCase());
						kgSong.setSongType(1);
						// filesize, bitrate, extname and duration use throwing getters and are not
						// checked above. If one is missing, that entry is skipped and parsing
						// goes on with the rest.
						try {
							kgSong.setFileSize((long) jsonObject.getInt("filesize"));
							kgSong.setBitrate(jsonObject.getInt("bitrate"));
							kgSong.setExtName(jsonObject.getString("extname"));
							kgSong.setDuration(jsonObject.getLong("duration"));
						} catch (JSONException e) {
							continue;
						}

						// Only entries that pass both the key check and the four typed reads reach
						// the list, so it can be shorter than the data array.
						songList.add(kgSong);
					}
					result.setSongs(songList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
