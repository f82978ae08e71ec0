/*
 * Fetches one page of fans for a song hash and parses it into a FansResult that holds a fan count
 * and a list of FanItem entries. requestFans stores the page and sends p, the uppercased hash and
 * a timestamp through a FansRequest on a RequestExecutor2. It then has the FansCallback fill a new
 * FansResult from the response text. An exception in execute gives null, and an empty, zero-status
 * or malformed answer gives a default or partly filled result.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingFansRequest {

	private String hash;

	public RankingFansRequest(String hash) {
		this.hash = hash;
	}

	/**
	 * Holds the page passed to the most recent requestFans call and is overwritten on each call.
	 */
	private int page;

	public static class FansResult {

		/**
		 * One fan row. All three fields are kept as strings, so times stays exactly as the server
		 * wrote it, for example "12".
		 */
		public static class FanItem {
			private String uname;
			private String times;

			public String getAvatar() {
				return avatar;
			}

			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			private String avatar;

			public String getUname() {
				return uname;
			}

			public void setUname(String uname) {
				this.uname = uname;
			}

			public String getTimes() {
				return times;
			}

			public void setTimes(String times) {
				this.times = times;
			}
		}

		private int status;
		private int fansNum;
		/**
		 * Stays null unless the "fans" array is reached; an array with no usable entries gives an
		 * empty list instead.
		 */
		private ArrayList<FanItem> fans;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public ArrayList<FanItem> getFans() {
			return fans;
		}

		public void setFans(ArrayList<FanItem> fans) {
			this.fans = fans;
		}

		public int getFansNum() {
			return fansNum;
		}

		public void setFansNum(int fansNum) {
			this.fansNum = fansNum;
		}

	}

	public FansResult requestFans(int page) {
		this.page = page;
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("p", String.valueOf(page));
		params.put("songhash", hash.toUpperCase());
		// Unlike "p", "d" is put in as a Long of milliseconds, not as a string of seconds.
		params.put("d", System.currentTimeMillis());

		FansRequest request = new FansRequest();
		FansCallback callback = new FansCallback();
		FansResult result = new FansResult();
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

	class FansRequest extends BaseParamsRequest {

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.LISTEN_MUSICPUSH_URL_FANS_MORE);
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
			return "RankingFans";
		}

	}

	class FansCallback extends AbsResponseCallback<FansResult> {

		@Override
		public void getResponseData(FansResult result) {
			if (TextUtils.isEmpty(responseString)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				result.setStatus(json.optInt("status"));
				if (result.getStatus() == 0) {
					return;
				}
				// getJSONObject throws when "msg" is absent, which jumps to the catch and leaves
				// fansNum at 0 and fans null.
				JSONObject msg = json.getJSONObject("msg");
				result.setFansNum(msg.optInt("fansnum", 0));

				// A missing "fans" array throws after fansNum has been set, so the result then has
				// a count but a null list.
				JSONArray jsonArray = msg.getJSONArray("fans");

				JSONObject jsonObject;
				FansResult.FanItem fanItem;
				ArrayList<FansResult.FanItem> list = new ArrayList<FansResult.FanItem>();

				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// Elements that are not objects are skipped one at a time instead of
						// aborting the whole list.
						jsonObject = jsonArray.getJSONObject(i);
					} catch (Exception e) {
						continue;
					}

					fanItem = new FansResult.FanItem();
					// Entries missing any of the read fields are skipped
					if (!jsonObject.has("uname") || !jsonObject.has("times") || !jsonObject.has("avatar")) {
						continue;
					}
					// The has checks above guarantee these keys exist, and getString turns a
					// numeric value such as 5 into "5".
					fanItem.setUname(jsonObject.getString("uname"));
					fanItem.setTimes(jsonObject.getString("times"));
					fanItem.setAvatar(jsonObject.getString("avatar"));
					list.add(fanItem);
				}
				result.setFans(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
