/*
 * Fetches a user's follow list with one blocking POST and parses it into a FollowListResult,
 * skipping entries marked as singers. fetchList(type) delegates with request type 0.
 * fetchList(type, request_type) builds a UserListRequest that sends userid, type and id_type, runs
 * it through RequestExecutor2 and lets UserListHandler parse the inherited response string. The
 * handler sets total from the server but count from the users actually kept, so the two can
 * differ. Unlike the other relation requests, this body carries no encrypted p parameter.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolOptions;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TextConvertUtils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserListApi2 {

	public FollowListResult fetchList(int type) {
		// The default 0 is non-negative, so id_type 0 is always sent on this path.
		return fetchList(type, 0);
	}

	public FollowListResult fetchList(int type, int request_type) {
		FollowListResult result = new FollowListResult();
		final UserListRequest request = new UserListRequest(type, request_type);
		final ResponseCallback handler = new UserListHandler();
		try {
			RequestExecutor2.create().execute(request, handler);
			// Any exception from execution or parsing is printed, and the result is returned in
			// whatever state it reached.
			handler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	class UserListHandler extends AbsResponseCallback<FollowListResult> {

		@Override
		public void getResponseData(FollowListResult result) {
			if (responseString == null) {
				return;
			}

			try {

				JSONObject json = new JSONObject(responseString);

				int status = json.getInt("status");
				if (status == 1) {
					JSONObject data = json.getJSONObject("data");
					result.setTotal(data.getInt("total"));
					result.setListVer(data.getInt("list_ver"));

					JSONArray lists = data.optJSONArray("lists");
					if (lists != null && lists.length() > 0) {
						int length = lists.length();
						for (int i = 0; i < length; i++) {
							JSONObject obj = lists.getJSONObject(i);
							// Entries carrying singerid are skipped, so the count set after the
							// loop can be smaller than total.
							if (!obj.has("singerid")) {
								FollowUser user = new FollowUser();
								user.setUserId(obj.getLong("userId"));
								user.setNickname(obj.getString("nickname"));
								user.setRemark(obj.optString("remark"));
								String[] splits = TextConvertUtils.splitPinyin(user.getDisplayName());
								user.setPinyinFull(splits[0]);
								user.setPinyinShort(splits[1]);
								user.setPic(obj.getString("pic"));
								user.setSource(obj.getInt("source"));
								user.setAddTime(obj.getLong("addtime"));
								// Gender defaults to 2 when absent, matching the friend list
								// parser.
								user.setGender(obj.optInt("gender", 2));
								// 关注关系信息
								user.setIsFriend(obj.getInt("is_friend"));
								user.setIsStar(obj.getInt("is_star"));
								// k_star is optional and defaults to 0.
								int kstar = obj.optInt("k_star");
								user.setKStar(kstar);
								// Live fields are required for stars here. A star missing
								// live_addr, live_notice or live_status throws, which aborts the
								// loop before count and status are set.
								if (user.getIsStar() == 1) {
									user.setGrade(obj.getInt("grade"));
									// 直播信息
									user.setLiveAddr(obj.getString("live_addr"));
									user.setLiveNotice(obj.getInt("live_notice"));
									user.setLiveStatus(obj.getInt("live_status"));
								}
								result.addUser(user);
							}
						}
						// Count is set only when lists is non-empty; otherwise it keeps the
						// result's default.
						result.setCount(result.getUsers().size());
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

	class UserListRequest extends BaseUserInfoRequest implements ProtocolOptions {
		private int type = 0;
		private int idType;

		public UserListRequest(int type, int idType) {
			this.type = type;
			this.idType = idType;

		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenRelationUrlFollowList;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				long userId = getCurrentUserId();
				JSONObject object = new JSONObject();
				object.put("userid", userId);
				object.put("type", type);
				// A negative idType omits id_type; for example, fetchList(1, -1) sends only
				// userid, type and the shared params.
				if (idType >= 0) {
					object.put("id_type", idType);
				}
				// Shared params are copied last, so an entry named userid, type or id_type would
				// override the values set above.
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					object.put(entry.getKey(), entry.getValue());
				}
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
		public boolean requiresLogin() {
			return true;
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
