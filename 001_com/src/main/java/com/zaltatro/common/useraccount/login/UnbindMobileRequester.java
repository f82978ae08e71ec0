/*
 * Unbinds the user's mobile number by means of a verification code. UnbindMobileProtocol builds
 * its whole parameter map in its constructor, reading config and the logged-in user id and token
 * at that moment, and getEntity only serializes that map. unbindMobile posts the map and hands the
 * reply to AccountStatusParser. A failed request is printed, and the parser then returns early, so
 * the result keeps its defaults.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 通过验证码解绑手机号码
 **/
public class UnbindMobileRequester {
	
	public OperationResult unbindMobile(String mobile, String code, int isv5) {		
		OperationResult result = new OperationResult();
		UnbindMobileProtocol protocol = new UnbindMobileProtocol(mobile, code, isv5);
		AccountStatusParser parser = new AccountStatusParser();
		
		try {
			RequestExecutor2.create().execute(protocol, parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		parser.getResponseData(result);
		return result;			
	}
	
	private final static class UnbindMobileProtocol extends BaseUserRequest {

		public UnbindMobileProtocol(String mobile, String code, int type) {
			super();			
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			final String apprsa = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
			final long userId = UserVipHelper.getLoginUserId();
			// Seconds since the epoch, computed here instead of using the inherited client time;
			// for example, 1234567890123 ms becomes 1234567890, which fits in an int.
			final int clientTime = (int)(System.currentTimeMillis() / 1000);
						
			this.params.put("userid", userId);
			// The caller's isv5 argument arrives here as type and is sent under that name.
			this.params.put("type", type);			
			
			// One map is cleared and reused, so the token block and the p_code block share only
			// clienttime.
			map.clear();
			map.put("clienttime", clientTime);
			map.put("token", UserVipHelper.getTokenOrCloud());
			this.params.put("", ParamEncryptor.encrypt(CodeUtils.toJson(map), apprsa));			

			map.clear();
			map.put("clienttime", clientTime);
			map.put("mobile", mobile);
			map.put("code", code);
			this.params.put("p_code", ParamEncryptor.encrypt(CodeUtils.toJson(map), apprsa));
		}

		@Override
		public HttpEntity getEntity() {				
			String json = CodeUtils.toJson(params);			
			try {
				return new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}				
			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			return null;
		}
		
		/**
		 * The URL is read from config under its own key rather than through getConfigKey.
		 */
		@Override
		public String getUrl() {			
			return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleUrlUnbindByVerifycode);
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getModuleName() {
			return "unbind_mobile";
		}

	}
}
