/*
 * Looks up star information for a batch of user ids with one blocking POST and returns a
 * StarInfoResult with one item per returned user. The information covers the star flag, grade and
 * live details. fetchStarInfo skips the network entirely for a null or empty id list.
 * StarInfoRequest joins the ids into a comma-separated string and sends it with an encrypted
 * payload holding the client time and an MD5 hash of that same string. StarInfoHandler parses the
 * inherited response string after the executor returns.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.StarInfoResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StarInfoApi {

	public StarInfoResult fetchStarInfo(ArrayList<Long> ids) {
		StarInfoResult result = new StarInfoResult();
		// Returning early avoids sending an empty userid_list; the caller gets a result with its
		// default status.
		if (ids == null || ids.size() == 0) {
			return result;
		}
		final StarInfoRequest request = new StarInfoRequest(ids);
		final ResponseCallback handler = new StarInfoHandler();
		try {
			RequestExecutor2.create().execute(request, handler);
			handler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	class StarInfoHandler extends AbsResponseCallback<StarInfoResult> {

		@Override
		public void getResponseData(StarInfoResult result) {
			if (responseString == null) {
				return;
			}

			try {

				JSONObject json = new JSONObject(responseString);

				int status = json.getInt("status");
				if (status == 1) {
					JSONObject data = json.getJSONObject("data");

					// getJSONArray throws when lists is absent, so a reply without lists leaves
					// status unset, unlike the friend list parsers that use optJSONArray.
					JSONArray lists = data.getJSONArray("lists");
					if (lists != null && lists.length() > 0) {
						int length = lists.length();
						for (int i = 0; i < length; i++) {
							StarInfoResult.StarInfoItem item = new StarInfoResult.StarInfoItem();
							JSONObject obj = lists.getJSONObject(i);
							item.setUserId(obj.getLong("userId"));
							item.setIsStar(obj.getInt("is_star"));
							// Grade and live fields are read only for stars; non-stars keep the
							// item's defaults. Grade is required, so a star without grade aborts
							// the loop, while missing live fields become "" or 0.
							if (item.getIsStar() == 1) {
								item.setGrade(obj.getInt("grade"));
								// 直播信息
								item.setLiveAddr(obj.optString("live_addr"));
								item.setLiveNotice(obj.optInt("live_notice"));
								item.setLiveStatus(obj.optInt("live_status"));
							}
							result.addItem(item);
						}
					}
					result.setStatus(1);
				}
			} catch (Exception e) {
				if (DebugLog.isEnabled()) {
					e.printStackTrace();
				}
			}
		}

	}

	class StarInfoRequest extends BaseUserInfoRequest {
		private ArrayList<Long> userIds;

		public StarInfoRequest(ArrayList<Long> ids) {
			this.userIds = ids;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenRelationUrlGetStarinfoList;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				long userId = UserVipHelper.getLoginInfo().userId;
				JSONObject object = new JSONObject();
				object.put("userid", userId);
				int size = userIds.size();
				// The capacity is an estimate of 11 characters per id including its comma; the
				// builder grows if needed. For example, ids 101, 202 and 303 give "101,202,303".
				StringBuilder sb = new StringBuilder(size * 11);
				for (int i = 0; i < size; i++) {
					sb.append(userIds.get(i));
					if (i < (size - 1)) {
						sb.append(",");
					}
				}
				String useridStr = sb.toString();
				object.put("userid_list", useridStr);
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					object.put(entry.getKey(), entry.getValue());
				}
				// p参数加密
				JSONObject pParams = new JSONObject();
				pParams.put("clienttime", clientTime);
				// k is the MD5 of the exact userid_list string, so both must come from the same
				// useridStr.
				pParams.put("k", new Md5Helper().hash(useridStr));
				object.put("p", ParamEncryptor.encrypt(pParams.toString(),
						ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
				String json = object.toString();
				entity = new StringEntity(json);
			} catch (Exception e) {
				if (DebugLog.isEnabled()) {
					e.printStackTrace();
				}
			}
			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}
	}
}
