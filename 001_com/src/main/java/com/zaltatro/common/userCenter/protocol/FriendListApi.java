/*
 * Loads the current user's friend or follow relation list with one blocking POST and parses it
 * into a FollowListResult of FollowUser entries. fetchList pairs a FriendListRequest with a
 * FriendListHandler. The request builds a JSON body holding the user id, a translated type and an
 * encrypted token payload. The handler reads the inherited response string after the executor
 * returns. On status 1 it fills the total, list version and users; on status 0 it records the
 * error code and, for 20018, posts a UserAccountEvent on the default EventBus.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolOptions;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.UserAccountEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TextConvertUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListApi {

	/**
	 * type and idType are passed to the request unchanged; the request translates them into body
	 * fields.
	 */
	public FollowListResult fetchList(int type, int idType) {
		FollowListResult result = new FollowListResult();
		final FriendListRequest request = new FriendListRequest(type, idType);
		final ResponseCallback handler = new FriendListHandler();
		try {
			RequestExecutor2.create().execute(request, handler);
			handler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	class FriendListHandler extends AbsResponseCallback<FollowListResult> {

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
					// total comes from the server, not from the number of parsed entries.
					result.setCount(data.getInt("total"));
					result.setListVer(data.getInt("list_ver"));

					// optJSONArray tolerates a missing lists key, which leaves the users empty but
					// still reports success.
					JSONArray lists = data.optJSONArray("lists");
					if (lists != null && lists.length() > 0) {
						int length = lists.length();
						for (int i = 0; i < length; i++) {
							FollowUser user = new FollowUser();
							JSONObject obj = lists.getJSONObject(i);
							user.setUserId(obj.getLong("userId"));
							user.setNickname(obj.getString("nickname"));
							user.setRemark(obj.optString("remark"));
							// Pinyin is derived from the display name, so nickname and remark must
							// be set before this call; index 0 is stored as the full form and
							// index 1 as the short form.
							String[] splits = TextConvertUtils.splitPinyin(user.getDisplayName());
							user.setPinyinFull(splits[0]);
							user.setPinyinShort(splits[1]);
							user.setLetter(obj.optString("letter"));
							// A failing required lookup such as pic, source or is_star aborts the
							// whole loop. Users added so far stay in the result, but status is not
							// set to 1.
							user.setPic(obj.getString("pic"));
							user.setSource(obj.getInt("source"));
							// Gender defaults to 2 when the field is absent.
							user.setGender(obj.optInt("gender", 2));
							// 关注关系信息
							if (obj.has("grade")) {
								int grade = obj.getInt("grade");
								user.setGrade(grade);
							}
							user.setIsStar(obj.getInt("is_star"));
							result.addUser(user);
						}
					}
					result.setStatus(1);
				} else if (status == 0) {
					int error_code = json.getInt("error_code");
					result.setErrorCode(error_code);
					// 20018 is the only code that triggers the account event, which is tagged
					// "friend_page".
					if (error_code == 20018) {
						EventBus.getDefault().post(new UserAccountEvent("friend_page"));
					}
				}
			} catch (Exception e) {
				if (DebugLog.isEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}

	class FriendListRequest extends BaseUserInfoRequest implements ProtocolOptions {
		private int type;
		private int idType;

		public FriendListRequest(int type, int idType) {
			this.type = type;
			this.idType = idType;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenRelationUrlFriendsList;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				// Any exception while reading the login info or building the body is caught below,
				// and the method then returns null.
				UserInfo loginInfo = UserVipHelper.getLoginInfo();
				long userId = loginInfo.userId;
				String token = loginInfo.token;
				JSONObject object = new JSONObject();
				object.put("userid", userId);
				// The caller's type is swapped for the server: 1 sends type 2, 2 sends type 1, and
				// any other value sends no type key.
				if (type == 1) {
					object.put("type", 2);
				} else if (type == 2) {
					object.put("type", 1);
				}
				// new_friend is sent only when idType is 1, and then with the value 1.
				if (idType == 1) {
					object.put("new_friend", idType);
				}
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					object.put(entry.getKey(), entry.getValue());
				}
				// p参数加密
				JSONObject pParams = new JSONObject();
				pParams.put("clienttime", clientTime);
				// The encrypted p payload carries the login token rather than the user id.
				pParams.put("token", token);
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
