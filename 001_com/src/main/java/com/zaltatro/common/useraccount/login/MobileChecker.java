/*
 * Asks the user service whether a mobile number is registered and, if so, which account it belongs
 * to. checkMobile sends a MobileCheckRequest as a POST with a JSON body and passes a
 * MobileCheckCallback that already holds the result object. The callback's setContent parses the
 * reply straight into that shared result, so the value returned is whatever setContent managed to
 * write.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.MobileRegisterResult;
import com.zaltatro.common.useraccount.utils.CodeUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MobileChecker {

	public MobileChecker() {

	}

	/**
	 * getResponseData is a no-op here. All parsing happens in parseBytes, which writes directly into result,
	 * so after an exception result keeps its defaults.
	 */
	public MobileRegisterResult checkMobile(String mobile) {
		MobileRegisterResult result = new MobileRegisterResult();
		MobileCheckRequest request = new MobileCheckRequest(mobile);
		MobileCheckCallback callback = new MobileCheckCallback(result);
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		callback.getResponseData(result);

		return result;
	}

	private static final class MobileCheckRequest extends BaseUserRequest {

		public MobileCheckRequest(String mobile) {
			// params is inherited from BaseUserRequest; the mobile number is its only entry here
			// and is serialized into the body by getEntity.
			params.put("mobile", mobile);
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getModuleName() {
			return "check_mobile";
		}

		@Override
		public ConfigKey getConfigKey() {
			// No config key; getUrl reads the check-mobile URL from ConfigManager2 directly.
			return null;
		}

		@Override
		public HttpEntity getEntity() {
			String bodyContent = CodeUtils.toJson(params);
			HttpEntity entity = null;
			try {
				// No charset is passed here; if creating the entity fails, the method returns
				// null.
				entity = new StringEntity(bodyContent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleUrlCheckMobile);
		}
	}

	private static final class MobileCheckCallback extends AbsResponseCallback<MobileRegisterResult> {
		private MobileRegisterResult result;

		public MobileCheckCallback(MobileRegisterResult result) {
			this.result = result;
		}

		@Override
		public void getResponseData(MobileRegisterResult t) {
		}

		@Override
		public void setContent(byte[] bytes) {
			boolean registered = false;
			String userId = null;
			String username = null;
			String pic = null;
			String nickname = null;
			try {
				JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
				// status and error_code are stored before the data check, so a reply without data
				// still reports them while registered stays false.
				result.status = jsonObject.optInt("status");
				result.errorCode = jsonObject.optInt("error_code");
				JSONObject data = jsonObject.optJSONObject("data");
				if (data == null) {
					return;
				}
				registered = data.optInt("isreg", 0) == 1;
				userId = data.optString("userid");
				username = data.optString("username");
				pic = data.optString("pic");
				nickname = data.optString("nickname");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Account fields are copied only for a registered number, so for an unregistered one
			// result keeps its defaults; example: isreg 0 with a userid present still leaves
			// userId unset.
			if (registered && !(userId == null || username == null)) {
				result.registered = true;
				result.userId = userId;
				result.username = username;
				result.nickname = nickname;
				result.pic = pic;
			}
		}
	}

}
