/*
 * Fetches one page of the logged-in user's single-audio history and turns each entry into a
 * SingleMusicUploadTask inside a UgcHistoryPage. fetchSingleMusic sends a SingleMusicRequest
 * synchronously and lets SingleMusicResponseHandler parse the reply into the page. Finally it
 * copies the network metrics, which the handler received through setNetTaskInfo, onto the page's
 * netTrace. The request body carries the user id, token, app id, a time-based checksum, the page
 * number and a fixed page size of 30.
 */
package com.zaltatro.android.ugc.history.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.history.UgcHistoryPage;
import com.zaltatro.android.ugc.task.SingleMusicUploadTask;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.ugc.task.UgcTaskType;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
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

public class SingleMusicHistoryFetcher {

	public static UgcHistoryPage fetchSingleMusic(int page) {
        UgcHistoryPage result = new UgcHistoryPage(page);
        SingleMusicRequest request = new SingleMusicRequest(page);
        ResponseCallback ugcHistoryResponseHandler = new SingleMusicResponseHandler();
		// Exceptions are printed and swallowed; the page is still returned, and netTrace is copied
		// below either way.
		try {
			RequestExecutor2.create().request(request, ugcHistoryResponseHandler);
			ugcHistoryResponseHandler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler was created as a SingleMusicResponseHandler above, so the cast holds;
		// netMetrics is null if setNetTaskInfo was never called.
		SingleMusicResponseHandler singleMusicResponseHandler = (SingleMusicResponseHandler) ugcHistoryResponseHandler;
		result.netTrace = singleMusicResponseHandler.getNetMetrics();
		return result;
	}

	private static class SingleMusicResponseHandler extends ApmListener<UgcHistoryPage> {

		/**
		 * Written through setNetTaskInfo during the request and read back by fetchSingleMusic
		 * afterwards.
		 */
		private NetTaskInfo netMetrics;

		public NetTaskInfo getNetMetrics() {
			return netMetrics;
		}

		@Override
		public void getResponseData(UgcHistoryPage result) {

			// Reads responseText, the body that ApmListener keeps, not responseString as the other fetchers'
			// handlers do.
			if(TextUtils.isEmpty(responseText)){
				return;
			}
			try {
				JSONObject json = new JSONObject(responseText);
				int status = json.getInt("status");
				if(status==1){
					json = json.getJSONObject("data");
					int count = json.getInt("count");
					int end = json.getInt("end");
					result.totalCount = count;
					// end 0 means more pages follow; e.g. end 1 sets hasMore to false.
					result.hasMore = end==0;
					JSONArray songlist_list = json.getJSONArray("audio_list");
					ArrayList<UgcTask> tasks = new ArrayList<UgcTask>(songlist_list.length());
					UgcMusic ugcSong;
					SingleMusicUploadTask songUploadTask;
					// A missing required field in any entry throws, and because tasks is assigned
					// only after the loop, the whole page is then left without tasks and without
					// success.
					for (int i = 0; i < songlist_list.length(); i++) {
						ugcSong = new UgcMusic();
						songUploadTask = new SingleMusicUploadTask(ugcSong);
						JSONObject tmpjson = songlist_list.getJSONObject(i);
						ugcSong.setScid(tmpjson.getInt("scid"));
						ugcSong.setAudioId(tmpjson.getLong("audio_id"));
						ugcSong.setAuthorName(tmpjson.getString("author_name"));
						ugcSong.setAudioName(tmpjson.getString("audio_name"));
						ugcSong.setHash(tmpjson.getString("hash"));
						ugcSong.setAddTime(tmpjson.getString("add_time"));
						ugcSong.setReviewed(tmpjson.getInt("reviewed"));
                        // is_lib, timelength and filesize fall back to 0 when absent, unlike the
                        // fields above, which must be present.
                        ugcSong.setIsLib(tmpjson.optInt("is_lib"));
						ugcSong.setTimeLength((long) tmpjson.optInt("timelength"));
                        ugcSong.setFileSize((long) tmpjson.optInt("filesize"));
						// The task's key is taken from the filled-in song, and every parsed task
						// is given state 5.
						songUploadTask.setKey(ugcSong.getKey());
						songUploadTask.setState(5);
						tasks.add(songUploadTask);
					}
					result.taskType = UgcTaskType.SingleMusic;
					result.tasks = tasks;
					result.success = 1;
					result.pageSize = 1;
				}else{
					result.errorCode = json.getInt("error_code");
					result.pageSize = json.getInt("error_code");
				}
				
			} catch (Exception e) {
				// A parse failure sets pageSize to 0, while fields written before the failure,
				// such as totalCount and hasMore, keep their values.
				e.printStackTrace();
				result.pageSize = 0;
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void setNetTaskInfo(NetTaskInfo metrics) {
			netMetrics = metrics;
		}

	}

	private static class SingleMusicRequest implements NetworkRequest2 {

		private int page;
		public SingleMusicRequest(int page) {
			this.page = page;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				long cliectime = System.currentTimeMillis() / 1000;
				Md5Helper md5helper = new Md5Helper();
				// The app id comes from a config string; a non-numeric value throws
				// NumberFormatException, which the catch turns into a null entity.
				long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));

				// The user id and token of the current login go into the body; a null login info
				// throws and likewise ends in a null entity.
				UserInfo playUserData = UserVipHelper.getLoginInfo();
				String listenuid = String.valueOf(playUserData.userId);
				String token = playUserData.token;

				// MD5 of the prefix, these seconds and a fixed suffix, so the checksum matches the
				// clienttime sent alongside it.
				String checksum = md5helper.getMd5("history:song:" + cliectime + "UGC_CHECKSUM_SALT");
				JSONObject json = new JSONObject();
				json.put("checksum", checksum);
				json.put("kg_user_id", listenuid);
				json.put("token", token);
				json.put("appid", appid);
				json.put("clienttime", cliectime);
				json.put("p",page);
				json.put("size", 30);
				if (DebugLog.isDebug()) {
					// Logging goes through a copy so the token can be dropped from the output
					// without removing it from the body that is sent.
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
			return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UGC_URL_INDEX) +"?m=audio&a=history";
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
