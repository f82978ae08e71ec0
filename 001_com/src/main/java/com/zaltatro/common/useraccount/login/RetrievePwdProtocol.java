/*
 * Starts password recovery for a username or mobile account through RequestExecutor2.
 * retrievePwdWithVerify stores its arguments in instance fields. RetrievePwdRequest reads them to
 * build the body, and RetrievePwdResponseHandler reads key to decrypt the reply into a
 * ThirdPartyAccount. Because the fields are shared, an instance handles one call at a time, and
 * each call overwrites the previous values.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.ThirdPartyAccount;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码找回协议
 * 
 */
public class RetrievePwdProtocol {
	/**
	 * key is sent inside the encrypted "p" and is also used to decrypt the reply's data, so it
	 * must not change between request and parse.
	 */
	String username, key;
	
	int type;
	
	public static int TYPE_MOBILE_RETRIEVE = 1;
	public static int TYPE_USERNAME_RETRIEVE = 2;
	private String logTag = "RetrievePwdProtocol";
	/**
	 * 密码找回。 
	 * type 取值
	 * TYPE_MOBILE_RETRIEVE = 1;
	 * TYPE_USERNAME_RETRIEVE = 2;
	 */
	public ThirdPartyAccount retrievePwd(String username,String key,int type){
		// The verify code and key are null here; for any type other than TYPE_USERNAME_RETRIEVE,
		// getEntity sends them as empty strings.
		return retrievePwdWithVerify(username,null,null,key,type);
	}
	
	String verifyKey;
	String verifyCode;
	
	public ThirdPartyAccount retrievePwdWithVerify(String username,String verifyCode,String verifyKey,String key,int type){
		this.username = username;
		this.key = key;
		this.type = type;
		this.verifyKey = verifyKey;
		this.verifyCode = verifyCode;
		ThirdPartyAccount result = new ThirdPartyAccount();
		RetrievePwdRequest req = new RetrievePwdRequest();
		BaseRequestClient.ResponseListener listen = new BaseRequestClient.ResponseListener(){
			String result = null;
			@Override
			public void setValue(String jsonStr) {
				result = jsonStr;
			}

			@Override
			public void updateValue(String jsonStr) {
				result = jsonStr;
				
			}

			@Override
			public String getResponse(String key) {
				return result;
			}

			@Override
			public void onRequestUrl(String key, boolean bValue) {
				//不需要实现
			}
			
		};
		ResponseCallback<ThirdPartyAccount> call = new RetrievePwdResponseHandler();
		// Failures are swallowed, so the caller always gets the ThirdPartyAccount created above,
		// filled only as far as parsing got.
		try{
			RequestExecutor2 executor = RequestExecutor2.create();

			executor.setListener(listen);
			executor.request(req, call);
			call.getResponseData(result);
		}catch(Exception e){
		}
		if (DebugLog.isDebug)
			DebugLog.log(logTag, logTag);
		return result;
	}
	
	
	/**
	 * 密码找回解析器
	 * 
	 */
	class RetrievePwdResponseHandler extends AbsResponseCallback<ThirdPartyAccount>
	{

		
		/**
		 * Status 1 with "data" decrypts data with key and maps msg, count, mobile, email and type
		 * to code, remainTimes, openId, nickname and platform. Any other status records status and
		 * error_code. A missing required key jumps to the catch and keeps the fields set so far;
		 * with status 1 that skips setStatus, so data lacking "email" leaves status unset.
		 */
		@Override
		public void getResponseData(ThirdPartyAccount result)
		{
			try
			{
				JSONObject js = new JSONObject(responseString);
				if(js.getInt("status") == 1){
					if(js.has("data")){
						String decode_data = AccountUtils.decrypt(js.getString("data"), key);
						if(DebugLog.isDebug)
							DebugLog.e(logTag,decode_data);
						JSONObject js_data = new JSONObject(decode_data);
						result.setCode(js_data.optString("msg"));
						result.setRemainTimes(js_data.getInt("count"));
						result.setOpenId(js_data.getString("mobile"));
						result.setNickname(js_data.getString("email"));
						result.setPlatform(js_data.getInt("type"));
					}
					result.setStatus(js.getInt("status"));
					
					
				}else{
					result.setStatus(js.getInt("status"));
					result.setErrorCode(js.getInt("error_code"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		
	}

	class RetrievePwdRequest extends BaseUserRequest implements BaseRequestClient.RequestPackage {

	
		@Override
		public HttpEntity getEntity() {

			try {
				StringEntity ent = null;
				String params = null;
				{
					// Verify fields are sent for every type except TYPE_USERNAME_RETRIEVE, and
					// "type" only for 1 or 2. Type 2 sends no verify fields; type 3 sends both
					// verify fields but no type.
					requestParams.put("username", CodeUtils.escapeUnicode(username));
					if(type != TYPE_USERNAME_RETRIEVE){
						requestParams.put("verifycode", TextUtils.isEmpty(verifyCode)?"":verifyCode);
						requestParams.put("verifykey", TextUtils.isEmpty(verifyKey)?"":verifyKey);	
					}
					Map<String,Object> encParams = new HashMap<String,Object>();
					encParams.put("clienttime",clientTime);
					encParams.put("key", key);
					if(type == 1 ||  type == 2 ){
						requestParams.put("type", type);
					}
					// clienttime and key reach the server only inside "p", encrypted with the
					// string configured under listenUsersdkparamApprsa.
					String enc = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(encParams), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
					requestParams.put("p", enc);
					params = CodeUtils.mapToJsonLegacy( requestParams);
				}

				ent = new StringEntity(params, "UTF-8");

				if (DebugLog.isDebug)
					DebugLog.e(logTag, params);
				return ent;

			}

			catch (Exception e) {
                e.printStackTrace();
				return null;
			}

		}
	


		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenUsermoduleUrlRetrievepwdv3;
		}
		/**
		 * Reads the address from the same config key that getConfigKey returns.
		 */
		@Override
		public String getUrl() {
			return ConfigManager2.getInstance()
					.getString(getConfigKey());
		}

		@Override
		public boolean isNewProtocol() {
			return true;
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
}
