/*
 * Fetches the ranking detail for one song hash with a single GET and parses the answer into a
 * DetailResult. requestDetail builds the query parameters and hands a DetailRequest and a
 * DetailCallback to a RequestExecutor2. After execute returns, it asks the callback to fill a
 * fresh DetailResult from the stored response text. An exception inside execute gives null, while
 * an empty, zero-status or unparsable answer gives a DetailResult that keeps its default field
 * values.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingDetailRequest {

	/**
	 * Must be non-null before requestDetail runs, since it is uppercased for every request: "ab12"
	 * goes out as "AB12".
	 */
	private String hash;

	public RankingDetailRequest(String hash) {
		this.hash = hash;
	}

	public static class DetailResult {
		private int status;
		private int rank;
		private int songTimes;

		private int topSongTimes;
		private int topFanTimes;
		private String filename;

		private String songId;

		private boolean isVote;

		/** The price of a paid vote; 0 when the answer gives none. */
		private int price;

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public int getSongTimes() {
			return songTimes;
		}

		public void setSongTimes(int songTimes) {
			this.songTimes = songTimes;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setTopSongTimes(int topSongTimes) {
			this.topSongTimes = topSongTimes;
		}

		public void setTopFanTimes(int topFanTimes) {
			this.topFanTimes = topFanTimes;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public void setSongId(String songId) {
			this.songId = songId;
		}

		public void setVote(boolean vote) {
			isVote = vote;
		}

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}
	}

	/**
	 * "d" is the current time in whole seconds, so 1700000000123 ms becomes "1700000000". All
	 * three values are put in as strings, and the result object is created up front so the
	 * callback can fill it in place.
	 */
	public DetailResult requestDetail() {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("d", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("songhash", hash.toUpperCase());
		params.put("kugouid", String.valueOf(UserVipHelper.getLoginUserId()));

		DetailRequest request = new DetailRequest();
		DetailCallback callback = new DetailCallback();
		DetailResult result = new DetailResult();
		request.setParams(params);
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(request, (ResponseCallback) callback);
		} catch (Exception e) {
			return null;
		}
		callback.getResponseData(result);
		return result;
	}

	class DetailRequest extends BaseParamsRequest {

		@Override
		public String getRequestModuleName() {
			return "RankingDeatil";
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.LISTEN_MUSICPUSH_URL_FANS_DETAIL);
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

	class DetailCallback extends AbsResponseCallback<DetailResult> {

		@Override
		public void getResponseData(DetailResult result) {
			// With no response text the result is left untouched, so its status stays 0, just as
			// for a zero-status answer.
			if (TextUtils.isEmpty(responseString)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				result.setStatus(json.optInt("status"));
				// A status of 0 stops parsing, so every field read from "msg" keeps its default.
				if (result.getStatus() == 0) {
					return;
				}
				// optJSONObject returns null when "msg" is missing or is not an object, so such
				// answers end with only the status set.
				JSONObject msg = json.optJSONObject("msg");
				if (msg == null) {
					return;
				}

				// The opt getters never throw, so a missing key gives "" for strings, 0 for ints
				// and false for the boolean instead of aborting the parse.
				result.setFilename(msg.optString("filename"));
				result.setRank(msg.optInt("rank"));
				result.setSongTimes(msg.optInt("song_times"));

				result.setTopSongTimes(msg.optInt("top_song_times"));

				result.setTopFanTimes(msg.optInt("top_fan_times"));

				result.setSongId(msg.optString("songid"));
				result.setVote(msg.optBoolean("isVote"));
				result.setPrice(msg.optInt("price"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
