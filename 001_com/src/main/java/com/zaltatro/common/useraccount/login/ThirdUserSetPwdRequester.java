/*
 * Sets a password for a user who signed in through a third party. requestSetPassword posts a body
 * with the user id, an encrypted block of client time and the MD5 of the password, and an
 * encrypted p_token block of client time and token. ThirdUserSetPwdParser then fills an
 * OperationResult from the reply. The result is returned even when the request fails; in that case
 * the parser has no reply text and leaves the result at its defaults.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方用户设置密码接口
 **/
public class ThirdUserSetPwdRequester {
	
	public OperationResult requestSetPassword(String password) {
		
		OperationResult result = new OperationResult();
		ThirdUserSetPwdProtocol protocol = new ThirdUserSetPwdProtocol(password);
		ThirdUserSetPwdParser parser = new ThirdUserSetPwdParser();
		
		try {
			RequestExecutor2.create().execute(protocol, parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getResponseData runs even after a failure; with no reply it returns at once.
		parser.getResponseData(result);
		return result;
	}
	
	private class ThirdUserSetPwdProtocol extends BaseUserRequest {
		
		private String password;
		
		public ThirdUserSetPwdProtocol(String password){
			this.password = password;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenUsermoduleUrlSetpwd;
		}

		@Override
		public HttpEntity getEntity() {
			
			// Login info is read only when the body is built, so a user must be logged in by then.
			UserInfo userInfo = UserVipHelper.getLoginInfo();
			
			params.put("userid", userInfo.userId);
			
			HashMap<String,Object> map = new HashMap<String,Object>(3);
			map.put("clienttime", clientTime);
			// Only the MD5 hash of the password is encrypted and placed in the body, never the
			// plain password.
			String md5 = new Md5Helper().hash(password);
			map.put("", md5);
			params.put("", ParamEncryptor.encrypt(CodeUtils.toJson(map), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
			
			map = new HashMap<String,Object>(2);
			map.put("clienttime", clientTime);
			map.put("token", userInfo.token);
			// Both encrypted blocks carry the same inherited clientTime and use the apprsa config
			// value as their key.
			params.put("p_token", ParamEncryptor.encrypt(CodeUtils.toJson(map), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
			
			String json = CodeUtils.toJson(params);			
			try {
				return new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}				
			return null;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(getConfigKey());
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getModuleName() {
			return "ThirdUserSetPwd";
		}
	}
	
	private class ThirdUserSetPwdParser extends AbsResponseCallback<OperationResult> {

		@Override
		public void getResponseData(OperationResult result) {
			String json = responseString;
			if (TextUtils.isEmpty(json)) return;
		
			try {
				JSONObject jsonObjectSrc = new JSONObject(json);
				
				result.status = jsonObjectSrc.optInt("status");
				result.code = jsonObjectSrc.optInt("error_code");

				// optInt gives 0 for a missing status, so a reply without status also stops here;
				// any other status goes on to read data.
				if (result.status == 0) return;
				JSONObject data = jsonObjectSrc.optJSONObject("data");
				if(data != null){
					// The new token from data is stored in the message field; with no data object,
					// message stays unset.
					result.message = data.optString("token");
				}
								
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
