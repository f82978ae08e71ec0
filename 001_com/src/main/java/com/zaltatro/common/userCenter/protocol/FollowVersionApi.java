/*
 * Fetches the current user's follow-list and friend-list version numbers with one blocking POST
 * and returns them in a FollowVersionResult. fetchFollowVersion builds a FollowVersionRequest and
 * hands it to RequestExecutor2 together with a FollowVersionHandler. It then asks the handler to
 * parse the inherited response string into the result. The result's status becomes 1 only after
 * both version fields have parsed.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.FollowVersionResult;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FollowVersionApi {

	/**
	 * The executor runs before parsing so the handler has a response to read. Exceptions from
	 * either step are printed and swallowed, so callers must check the result's status rather than
	 * catch anything.
	 */
	public FollowVersionResult fetchFollowVersion() {
		FollowVersionResult result = new FollowVersionResult();
		final FollowVersionRequest request = new FollowVersionRequest();
		final ResponseCallback handler = new FollowVersionHandler();
		try {
			RequestExecutor2.create().execute(request, handler);
			handler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	class FollowVersionHandler extends AbsResponseCallback<FollowVersionResult> {

		@Override
		public void getResponseData(FollowVersionResult result) {
			// A missing response leaves the result exactly as constructed.
			if (responseString == null) {
				return;
			}

			try {

				JSONObject json = new JSONObject(responseString);

				int status = json.getInt("status");
				// Any other status is ignored and no error code is recorded, unlike the friend
				// list parser.
				if (status == 1) {
					JSONObject data = json.getJSONObject("data");
					result.setFollowVer(data.getInt("follow_ver"));
					result.setFriendsVer(data.getInt("friends_ver"));
					// Status is set last, so a missing friends_ver throws before it and the result
					// stays unsuccessful even though follow_ver was already stored.
					result.setStatus(1);
				}
			} catch (Exception e) {
				if (DebugLog.isEnabled()) {
					e.printStackTrace();
				}
			}
		}

	}

	class FollowVersionRequest extends BaseUserInfoRequest {

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenRelationUrlGetListVerV2;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				long userId = getCurrentUserId();
				JSONObject object = new JSONObject();
				object.put("userid", userId);
				// Shared params are copied after userid, so a params entry with the same key would
				// overwrite it.
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					object.put(entry.getKey(), entry.getValue());
				}
				// p参数加密
				JSONObject pParams = new JSONObject();
				// The encrypted p payload carries the client time and the user id.
				pParams.put("clienttime", clientTime);
				pParams.put("userid", userId);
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
