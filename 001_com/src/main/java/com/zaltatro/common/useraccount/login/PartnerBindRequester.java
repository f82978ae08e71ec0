/*
 * Asks the server to unbind a partner account from the logged-in user. requestPartnerUnbind stores
 * the partner id in a field that PartnerBindProtocol reads when it builds its body. execute then
 * posts that body, and PartnerBindParser copies the status and error code into a LoginResult.
 * execute returns null instead of a result if the executor throws.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.LoginResult;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PartnerBindRequester {
	int partnerId;
	public PartnerBindRequester() {		
	}
	public LoginResult requestPartnerUnbind(int partnerId) {
		this.partnerId = partnerId;
		return execute();				
	}
	private LoginResult execute() {
		try {
			PartnerBindProtocol protocol = new PartnerBindProtocol();
			ResponseCallback responseCallback = new PartnerBindParser();
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(protocol, responseCallback);
			LoginResult result = new LoginResult();
			responseCallback.getResponseData(result);
			return result;
		}
		catch(Exception e) {
			return null;			
		}
	}
	class PartnerBindProtocol extends BaseUserRequest {		
		@Override
		public HttpEntity getEntity() {						
			// This local variable named params shadows the inherited request map, which is why the
			// code below writes this.params explicitly; the local only holds the entity to return.
			HttpEntity params = null;
			try {
				this.params.put("userid",UserVipHelper.getLoginUserId());				

				HashMap<String,Object> requestParams = new HashMap<String,Object>();
				// The client time and current token are encrypted together with the apprsa config
				// value and sent next to the plain userid and partnerid.
				requestParams.put("clienttime", clientTime);
				requestParams.put("token", UserVipHelper.getTokenOrCloud());
				String jsonString = CodeUtils.mapToJsonLegacy(requestParams);
				String encodeString = ParamEncryptor.encrypt(jsonString, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));				
				this.params.put("", encodeString);								
											
				this.params.put("partnerid", partnerId);
												
				String jsonStr = CodeUtils.mapToJsonLegacy(this.params);				
				params = new StringEntity(jsonStr, "utf-8");
			}
			catch(Exception e) {
				// A build failure is only printed, and a null entity is returned.
				e.printStackTrace();
			}
			return params;
		}
	
		@Override
		public String getUrl() {
			String url = ConfigManager2.getInstance().getString(getConfigKey());
			return url;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenUsermoduleUrlUnbindOpenplatidByToken;			
		}
		
		@Override
		public String getMethod() {
			return "POST";
		}
		
		@Override
		public String getModuleName() {
			return "User";
		}
		
		@Override
		public String getUrlSuffix() {
			return "";
		}
		
	}
	
	class PartnerBindParser extends AbsResponseCallback<LoginResult> {
		@Override
		public void getResponseData(LoginResult result) {				
			//解析json				
			String json = responseString;							
			// Without a result object or reply text, nothing is set.
			if(null == result || TextUtils.isEmpty(json)) return;
			
			try {
				JSONObject jsSrc = new JSONObject(json);
				// getInt throws when status is missing, and the catch leaves the result at its
				// defaults; error_code is read only when status is not 1, so
				// {"status":0,"error_code":20017} sets status 0 and error code 20017.
				int status = jsSrc.getInt("status");
				result.setStatus(status);
				
				if(status != 1)
					result.setErrorCode(jsSrc.getInt("error_code"));	
	
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
