/*
 * Fetches one page of the followed list, eight entries per page, with a blocking GET and parses it
 * into a FollowListResult. requestFollowList sends the user id, page, source, app version code and
 * platform 1, then has the handler fill the result; an exception marks it failed. The handler also
 * receives network info through the APM listener, which is copied onto the result on both paths.
 * Logos are turned into full image URLs at parse time.
 */
package com.zaltatro.common.fxdialog.protocol;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.fxdialog.entity.FollowListResult;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker.ResponseChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.fxdialog.helper.ImageUrlHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListRequest {
	public static final String TAG = "b";

	public FollowListResult requestFollowList(long kugouId, int pageNum,
			int from) {
		FollowListResult result = new FollowListResult();
		FollowListHttpRequest request = new FollowListHttpRequest();
		ResponseCallback cb = new FollowListResponseHandler();
		Hashtable<String, Object> hb = new Hashtable<String, Object>();
		hb.put("kugouId", kugouId);
		hb.put("pageNum", pageNum);
		// A fixed page size, so each page holds at most 8 entries.
		hb.put("pageSize", 8);
		hb.put("from", from);
		hb.put("version", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
		hb.put("platform", 1);
		if (DebugLog.isEnabled())
			DebugLog.error("FollowListProtocol", hb + "");
		request.setParams(hb);
		RequestExecutor2 executor2 = RequestExecutor2.create();
		try {
			executor2.execute(request, cb);
			cb.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			// Reached only when execution or hand-off throws. JSON errors are caught inside the
			// handler and leave the result partly filled instead.
			result.setFailed();
		}
		// This runs after the try, so network info is attached even on failure. It is null if the
		// listener was never handed any.
		result.setNetTaskInfo(((FollowListResponseHandler) cb).getNetInfo());
		return result;
	}

	private class FollowListHttpRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.showFocusUrlFollowstar; // 关注列表地址的key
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
		public String getUrl() {
			return null;
		}

	}

	private class FollowListResponseHandler extends
			ApmListener<FollowListResult> {
		private NetTaskInfo netInfo;

		public NetTaskInfo getNetInfo() {
			return netInfo;
		}

		@Override
		public void setNetTaskInfo(NetTaskInfo info) {
			netInfo = info;
		}

		@Override
		public void getResponseData(FollowListResult result) {
			if (TextUtils.isEmpty(responseText) || result == null) {
				return;
			}
			// 1.解析json
			JSONObject obj = null;
			try {
				obj = new JSONObject(responseText);
				// A missing code becomes -1, unlike the city request, which defaults to 1.
				result.code = obj.optInt("code", -1);
				result.msg = obj.optString("msg");
				result.time = obj.optLong("time");
				result.total = obj.optInt("total");
				result.followCount = obj.optInt("followCount");
				JSONArray array = obj.optJSONArray("data");
				if (array != null) {
					List<FollowItem> data = new ArrayList<FollowItem>();
					for (int i = 0; i < array.length(); i++) {
						FollowItem item = new FollowItem();
						JSONObject json = array.getJSONObject(i);
						item.kugouId = json.optLong("kugouId", 0);
						item.userId = json.optLong("userId", 0);
						item.nickName = json.optString("nickName", "");
						item.logo = json.optString("logo", "");
						// Only non-empty logos are converted, so an absent logo stays an empty
						// string.
						if(!TextUtils.isEmpty(item.logo)){
							item.logo = ImageUrlHelper.getImageUrl(item.logo);
						}
						if(DebugLog.isEnabled()){
							DebugLog.debug(TAG, "logo :"+item.logo);
						}
						// optString without a fallback returns an empty string when songName is
						// absent, which the adapter shows as no song.
						item.songName = json.optString("songName");
						item.roomId = json.optLong("roomId", 0);
						item.liveType = json.optInt("liveType", 0);
						item.sort = json.optInt("sort", 0);
						// status defaults to 1 when absent; the other fields default to 0 or
						// empty.
						item.status = json.optInt("status", 1);
						data.add(item);
					}
					// The list is set only after every entry parses. A bad entry throws mid-loop
					// and leaves data unset.
					result.setData(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseChecker getResponseType() {
			return ResponseChecker.xmlChecker;
		}
	}

}
