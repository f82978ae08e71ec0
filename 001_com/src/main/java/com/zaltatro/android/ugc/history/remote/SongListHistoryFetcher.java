/*
 * Fetches one page of the logged-in user's song lists and turns each entry into a
 * SongListUploadTask inside a UgcHistoryPage. fetchSongList configures a SongListRequest with the
 * page, an optional reviewed filter, an optional page size and the include-joined flag. It runs
 * the request synchronously through RequestExecutor2, then has SongListResponseHandler parse the
 * reply into the page it created. The request body is JSON with the user id, token, app id and a
 * checksum built from the current time in seconds.
 */
package com.zaltatro.android.ugc.history.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.ugc.enity.UgcSongList;
import com.zaltatro.android.ugc.history.UgcHistoryPage;
import com.zaltatro.android.ugc.task.SongListUploadTask;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.ugc.task.UgcTaskType;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SongListHistoryFetcher {

    // Set by each fetch; each request carries its own copy for its body
    private static boolean includeJoined = false;

	/**
	 * Same as the four-argument form with includeJoined false.
	 */
	public static UgcHistoryPage fetchSongList(int page, Integer reviewed, Integer size) {
        return fetchSongList(page, reviewed, size, false);
	}
    public static UgcHistoryPage fetchSongList(int page, Integer reviewed, Integer size, boolean includeJoined) {
        // The request keeps its own copy, which getPostRequestEntity reads when it builds the body.
        SongListHistoryFetcher.includeJoined = includeJoined;
        UgcHistoryPage result = new UgcHistoryPage(page);
        SongListRequest request = new SongListRequest(page);
        request.setIncludeJoined(includeJoined);
        request.setReviewed(reviewed);
        request.setSize(size);
        ResponseCallback handler = new SongListResponseHandler();
		// Failures are printed and swallowed; the returned page then keeps only what was set
		// before the failure.
		try {
			RequestExecutor2.create().request(request, handler);
			handler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}

	private static class SongListResponseHandler extends AbsResponseCallback<UgcHistoryPage> {

		@Override
		public void getResponseData(UgcHistoryPage result) {

			// An empty body leaves the page as constructed, with success not set.
			if(TextUtils.isEmpty(responseString)){
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				int status = json.getInt("status");
				if(status==1){
					json = json.getJSONObject("data");
					int count = json.getInt("count");
					int end = json.getInt("end");
					result.totalCount = count;
                    // end 0 means further pages exist; any other value ends paging.
                    result.hasMore = end == 0;
					JSONArray songlist_list = json.getJSONArray("songlist_list");
					ArrayList<UgcTask> tasks = new ArrayList<UgcTask>(songlist_list.length());
					UgcSongList ugcSongList;
					SongListUploadTask songListUploadTask;
					// Each entry must carry songlist_img, add_time, audio_count, reviewed,
					// songlist_id and songlist_name; a missing one aborts the loop, and since
					// tasks is assigned afterwards, the page then gets no tasks.
					for (int i = 0; i < songlist_list.length(); i++) {
						ugcSongList = new UgcSongList();
						songListUploadTask = new SongListUploadTask(ugcSongList);
						JSONObject tmpjson = songlist_list.getJSONObject(i);
						ugcSongList.setImg(tmpjson.getString("songlist_img"));
						ugcSongList.setAddTime(tmpjson.getString("add_time"));
						ugcSongList.setAudioCount(tmpjson.getInt("audio_count"));
						// kg_id, global_collection_id, follow_count and songlist_type fall back to
						// 0, an empty string, 0 and 0 when absent.
						ugcSongList.setKgId(tmpjson.optLong("kg_id"));
						ugcSongList.setReviewed(tmpjson.getInt("reviewed"));
						ugcSongList.setSongListId(tmpjson.getLong("songlist_id"));
						ugcSongList.setGlobalCollectionId(tmpjson.optString("global_collection_id"));
						ugcSongList.setName(tmpjson.getString("songlist_name"));
                        ugcSongList.setType(tmpjson.optInt("songlist_type",0));
                        ugcSongList.setFollowCount(tmpjson.optLong("follow_count"));
						// The author name comes from the current user rather than the reply,
						// matching the user id the request sends.
						ugcSongList.setAuthorName(UserVipHelper.getUserName());
						songListUploadTask.setKey(ugcSongList.getKey());
						// Every parsed list task is given state 5.
						songListUploadTask.setState(5);
						tasks.add(songListUploadTask);
					}
					result.taskType = UgcTaskType.SongList;
					result.tasks = tasks;
					result.success = 1;
				}else{
					// getInt throws if error_code is missing; the catch then leaves errorCode
					// unset.
					result.errorCode = json.getInt("error_code");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private static class SongListRequest implements NetworkRequest2 {
		
		private int page;
        /**
         * null means no reviewed filter is sent.
         */
        private Integer reviewed;
        /**
         * null means the default page size of 30.
         */
        private Integer size;
        private boolean includeJoined;

        public void setIncludeJoined(boolean includeJoined) {
            this.includeJoined = includeJoined;
        }

		public SongListRequest(int page) {
			this.page = page;
		}

        public void setReviewed(Integer reviewed) {
            this.reviewed = reviewed;
        }

        public void setSize(Integer size) {
            this.size = size;
        }

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				long cliectime = System.currentTimeMillis() / 1000;
				Md5Helper md5helper = new Md5Helper();
				long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));

				UserInfo playUserData = UserVipHelper.getLoginInfo();
				String listenuid = String.valueOf(playUserData.userId);
				String token = playUserData.token;

				// The prefix here is "history:songlist:", unlike the single-audio request; the MD5
				// covers it, these seconds and a fixed suffix.
				String checksum = md5helper.getMd5("history:songlist:" + cliectime + "UGC_CHECKSUM_SALT");
				JSONObject json = new JSONObject();
				json.put("checksum", checksum);
				json.put("kg_user_id", listenuid);
				json.put("token", token);
				json.put("appid", appid);
				json.put("clienttime", cliectime);
                // Sent as 1 or 0, not as a JSON boolean.
                json.put("include_joined",includeJoined?1:0);
				json.put("p",page);
				// e.g. a null size sends 30, and a size of 50 sends 50.
				json.put("size",size==null?30:size);
				// The key is left out entirely when reviewed is null.
				if (null != reviewed) {
					json.put("reviewed", reviewed);
				}
				if (DebugLog.isDebug()) {
					// Logged from a copy with the token removed, so the body that is sent keeps
					// it.
					JSONObject logJson = new JSONObject(json.toString());
					logJson.remove("token");
					DebugLog.log("SongRequestPackage post", logJson.toString());
				}

				byte[] jsonBytes = json.toString().getBytes("UTF-8");
				ByteArrayBuffer buf = new ByteArrayBuffer(16);
				buf.append(jsonBytes, 0, jsonBytes.length);
				ByteArrayEntity requestEntity = new ByteArrayEntity(buf.toByteArray());
				return requestEntity;
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					e.printStackTrace();
				}
				// Null when the app id is non-numeric, the login info is null, or encoding fails.
				return null;
			}
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "UGC";
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UGC_URL_INDEX) + "?m=songlist&a=history";
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public Header[] getHeaders() {
			// An empty array, not null, means no extra headers.
			return new Header[0];
		}

	}
}
