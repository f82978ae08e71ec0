/*
 * Sends one user-account update to the server as a blocking POST and returns the parsed status. A
 * public entry point records the update kind in mode and copies its inputs into instance fields.
 * execute then builds an UpdateRequestBody and an UpdateResponseParser, runs them through
 * RequestExecutor2, and fills an UpdateResponse in place. The request body reads mode and the
 * input fields only when the executor asks for the entity, so an instance holds one update's state
 * at a time and two calls on it must not overlap. The two shown entry points set the profile and
 * extra-info modes, and the body builder also has branches for the credential and contact modes.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UpdateUserInfoProtocol{
	
	private String logTag = "UpdateUserInfoProtocol";
	
	/**
	 * Update kinds stored in mode. Each one selects both the body layout in getPostRequestEntity
	 * and the URL key in getConfigKey. The initial value 0 matches none of them, so it falls to
	 * the shared password branch of the body and to the user-info URL.
	 */
	private static int MODE_PROFILE = 1;
	private static int MODE_MOBILE = 2;
	private static int MODE_EMAIL = 3;
	private static int MODE_SECURITY_EMAIL = 4;
	private static int MODE_SECURITY_QUESTION = 5;
	private static int MODE_PASSWORD = 6;
	private static int MODE_CHANGE_MOBILE = 7;
	private static int MODE_EXTRA_INFO = 8;
	private int mode = 0;
	/**
	 * Inputs for the credential and contact modes. The body builder reads them only when mode
	 * selects their branch, so they must be set before execute runs.
	 */
	String verifyCode;
	String secret;
	String mobile;
	String email;
	String securityEmail;
	int questionId;
	String answer;
	String newPassword;
	String oldPassword;
	String oldMobile;
	String areaCode;
	String verifyToken;
	String clientTime;
	UpdateUserInfo info;
	/**
	 * Copied from the UpdateUserInfo on each call. When it is true, a successful update stores
	 * true in SettingPreferences, using the clientTime string as the key.
	 */
	boolean shouldSaveSetting = false;
	
	
	/**
	 * Result that UpdateResponseParser fills in place. An empty reply leaves status at its default
	 * of 0, and an unparsable reply resets it to 0, so isSuccess reports false in both cases.
	 */
	public static class UpdateResponse{
		public int status;
		public int errorCode;
		public String data;
		/** The server's error message, null when the reply carries none. */
		public String error;
		public boolean isSuccess(){
			return status == 1;
		}
	}
	
	
	
	/**
	 * Sends the extra-info fields of info. Empty fields are left out. If none remain, the body
	 * builder produces no entity. clientTime also serves as the preference key when info asks for
	 * the setting to be saved.
	 */
	public UpdateResponse updateExtraInfo(String clientTime, UpdateUserInfo info){
		mode = MODE_EXTRA_INFO;
		this.info = info;
		this.clientTime = clientTime;
		shouldSaveSetting = info.isSaveSetting();
		return execute(clientTime,"",info,0,null);
	}
	
	/**
	 * Same flow as updateExtraInfo, for the basic profile fields. Signature and tags are sent
	 * whenever they are non-null, so an empty string for either is still included.
	 */
	public UpdateResponse updateProfile(String clientTime, UpdateUserInfo info){
		mode = MODE_PROFILE;
		this.info = info;
		this.clientTime = clientTime;
		shouldSaveSetting = info.isSaveSetting();
		return execute(clientTime,"",info,0,null);
	}
	
	/**
	 * Runs the request synchronously on the calling thread and always returns a non-null
	 * UpdateResponse. Any exception from building, sending or parsing is printed, and the result
	 * keeps whatever had been filled before the failure.
	 */
	private UpdateResponse execute(String clientTime,String p, UpdateUserInfo info, int type,String data){
		final UpdateResponse result = new UpdateResponse();
		final UpdateRequestBody requestBody = new UpdateRequestBody();
		final UpdateResponseParser parser = new UpdateResponseParser();
		
		// Keeps the last raw reply string the executor hands over. getResponse ignores its key and
		// returns that single value.
		BaseRequestClient.ResponseListener responseListener = new BaseRequestClient.ResponseListener() {
			
			String response = null;
			
			@Override
			public void setValue(String value) {
				response = value;
			}

			@Override
			public void updateValue(String value) {
				response = value;
			}

			@Override
			public String getResponse(String key) {
				return response;
			}

			@Override
			public void onRequestUrl(String key, boolean value) {
				
			}
		};
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.setListener(responseListener);
			executor.execute(requestBody, parser);
			// Parses only after execute has returned, so the reply is available to the parser.
			parser.getResponseData(result);
			// The flag is written only after the server reports status 1, so a failed update
			// leaves the preference untouched.
			if (result.isSuccess() && shouldSaveSetting) {
				SettingPreferences.getInstance().putBoolean(clientTime, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (DebugLog.isDebug) {
			DebugLog.log(logTag, "UpdateUserInfoProtocol");
		}
		
		return result;
	}
	
	
	
	
	/**
	 * Builds the POST body from the outer instance's fields, so mode and the inputs for that mode
	 * must be set before the executor calls getPostRequestEntity.
	 */
	class UpdateRequestBody extends BaseUserRequest {

		/**
		 * Each mode starts from the inherited params map with userid and adds its own plain
		 * fields. It then packs the auth fields into dataMap, turns that into JSON and passes it
		 * through ParamEncryptor.encrypt as field p. Profile and extra-info modes then splice a
		 * raw data object into the outer JSON, while password mode builds and returns its own body
		 * early. Returns null when any step throws, and, for profile or extra-info, when no field
		 * is set.
		 */
		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				UserInfo userInfo = UserVipHelper.getLoginInfo();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				String requestJson = "";
				params.put("userid",userInfo.userId);
				String data = "";
				String pwdMd5 = "";
				// Email, mobile and security-email modes send the MD5 of secret inside the
				// encrypted p, and send the new address in clear in the outer params.
				if(mode == MODE_EMAIL){
					pwdMd5 = new Md5Helper().getMd5(secret);
					params.put("email", email);
				}else if(mode == MODE_MOBILE){
					pwdMd5 = new Md5Helper().getMd5(secret);
					params.put("mobile", mobile);
				}else if(mode == MODE_SECURITY_EMAIL){
					pwdMd5 = new Md5Helper().getMd5(secret);
					params.put("security_email", securityEmail);
				}else if(mode == MODE_PROFILE){
					// Only non-empty fields go into the data object. Province, city, memo,
					// signature and tags pass through CodeUtils.escapeUnicode, and signature and
					// tags are kept when empty but non-null.
					Map<String, Object> userDataMap = new HashMap<String, Object>();
					
					if(!TextUtils.isEmpty(info.getNickname())){
						userDataMap.put("nickname", info.getNickname());
					}
					if(!TextUtils.isEmpty(info.getSex())){
						userDataMap.put("sex", info.getSex()+"");
					}
					if(!TextUtils.isEmpty(info.getProvince())){
						userDataMap.put("province", CodeUtils.escapeUnicode(info.getProvince()));
					}
					if(!TextUtils.isEmpty(info.getCity())){
						userDataMap.put("city", CodeUtils.escapeUnicode(info.getCity()));
					}
					if(!TextUtils.isEmpty(info.getMemo())){
						userDataMap.put("memo", CodeUtils.escapeUnicode(info.getMemo()));
					}
					if(info.getSignature() != null){
						userDataMap.put("signature", CodeUtils.escapeUnicode(info.getSignature()));
					}
					if(!TextUtils.isEmpty(info.getBirthday())){
						userDataMap.put("birthday", info.getBirthday());
					}
					if(!TextUtils.isEmpty(info.getPhoto())){
						userDataMap.put("photo", info.getPhoto());
					}
					if(info.getTags() != null){
						userDataMap.put("tags", CodeUtils.escapeUnicode(info.getTags()));
					}
					// With nothing to change there is no request body: returns null before
					// anything is encrypted.
					if(userDataMap.size() == 0){
						return null;
					}
					String objJson = CodeUtils.mapToJsonLegacy(userDataMap);
					if(TextUtils.isEmpty(objJson)){
						return null;
					}
					// Kept as a JSON fragment rather than a map entry, so it can be appended to
					// the outer object further down.
					data = "\"data\":" + objJson;
				}else if(mode == MODE_EXTRA_INFO){
					// Same rule as the profile branch: empty fields are dropped, except company,
					// school, hobby, often_appear, qq and wechat, which are sent whenever they are
					// non-null.
					Map<String, Object> userDataMap = new HashMap<String, Object>();
					if(!TextUtils.isEmpty(info.getConstellation())){
						userDataMap.put("constellation", info.getConstellation());
					}
					if(!TextUtils.isEmpty(info.getMaritalStatus())){
						userDataMap.put("marital_status", info.getMaritalStatus());
					}
					if(!TextUtils.isEmpty(info.getOccupation())){
						userDataMap.put("occupation", CodeUtils.escapeUnicode(info.getOccupation()));
					}
					if(!TextUtils.isEmpty(info.getBirthday())){
						userDataMap.put("birthday", info.getBirthday());
					}
					if(info.getCompany() != null){
						userDataMap.put("company", CodeUtils.escapeUnicode(info.getCompany()));
					}
					if(info.getSchool() != null){
						userDataMap.put("school", CodeUtils.escapeUnicode(info.getSchool()));
					}
					if(info.getHobby() != null){
						userDataMap.put("hobby", CodeUtils.escapeUnicode(info.getHobby()));
					}
					if(info.getOftenAppear() != null){
						userDataMap.put("often_appear", CodeUtils.escapeUnicode(info.getOftenAppear()));
					}
					if(!TextUtils.isEmpty(info.getContactStatus())){
						userDataMap.put("contact_status", info.getContactStatus());
					}
					if(info.getQq() != null){
						userDataMap.put("qq", CodeUtils.escapeUnicode(info.getQq()));
					}
					if(info.getWechat() != null){
						userDataMap.put("wechat", CodeUtils.escapeUnicode(info.getWechat()));
					}
					if(!TextUtils.isEmpty(info.getCityId())){
						userDataMap.put("city_id", info.getCityId());
					}
					if(!TextUtils.isEmpty(info.getProvinceId())){
						userDataMap.put("province_id", info.getProvinceId());
					}
					
					if(userDataMap.size() == 0){
						return null;
					}
					String objJson = CodeUtils.mapToJsonLegacy(userDataMap);
					if(TextUtils.isEmpty(objJson)){
						return null;
					}
					data = "\"data\":" + objJson;
				}else if(mode == MODE_SECURITY_QUESTION){
					pwdMd5 = new Md5Helper().getMd5(secret);
					params.put("questionid", questionId);
					params.put("answer",answer);
				}else if(mode == MODE_PASSWORD){
					// Password mode builds two encrypted payloads with the same configured key.
					// new_p carries the new password's MD5 with requestClientTime, and p carries
					// the old password's MD5 with requestClientTime.
					String oldPasswordMd5 = new Md5Helper().getMd5(oldPassword);
					Map<String, Object> pwdMap = new HashMap<String, Object>();
					pwdMap.put("clienttime", requestClientTime);
					pwdMap.put("new_pwd", new Md5Helper().getMd5(newPassword));
					String newPasswordkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
					String newPasswordData = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(pwdMap), newPasswordkey);
					params.put("new_p", newPasswordData);
					
					Map<String, Object> oldPwdMap = new HashMap<String, Object>();
					oldPwdMap.put("clienttime", requestClientTime);
					oldPwdMap.put("pwd", new Md5Helper().getMd5(oldPassword));
					String oldPasswordkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
					String oldPasswordData = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(oldPwdMap), oldPasswordkey);
					params.put("p", oldPasswordData);

					requestJson = CodeUtils.mapToJsonLegacy(params);
				
					StringEntity passwordStrEntity = new StringEntity(requestJson);
					
					
					if (DebugLog.isDebug) {
						DebugLog.e(UpdateUserInfoProtocol.class.getSimpleName(), requestJson);
					}
					// Returns here so the shared p-building below cannot overwrite the
					// old-password p.
					return passwordStrEntity;
				}else if(mode == MODE_CHANGE_MOBILE){
					params.put("o_mobile", oldMobile);
					params.put("n_mobile", mobile);
				}
				
				// Profile and extra-info modes authenticate with the login token. Change-mobile
				// sends the verification token, the time as ct and c as areaCode joined to
				// verifyCode by a bar: for example, areaCode 86 and code 1234 give "86|1234".
				// Every other mode sends the password MD5 computed above.
				if(mode == MODE_PROFILE || mode == MODE_EXTRA_INFO){
					dataMap.put("clienttime", requestClientTime);
					dataMap.put("token", userInfo.token);
				}else if(mode == MODE_CHANGE_MOBILE){
					dataMap.put("t", verifyToken);
					dataMap.remove("clienttime");
					dataMap.put("ct", requestClientTime);
					dataMap.put("c", areaCode + "|" + verifyCode);
				}else{
					dataMap.put("clienttime", requestClientTime);
					dataMap.put("pwd", pwdMd5);
				}
				
				// Only mobile mode also adds the verification code to the encrypted fields.
				if(mode == MODE_MOBILE){
					dataMap.put("code", verifyCode);
				}
				
				// The encrypted blob is stored as p in params, so these auth fields never appear
				// in clear in the body.
				String rawJson = CodeUtils.mapToJsonLegacy(dataMap);
				String key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
				String enJson = ParamEncryptor.encrypt(rawJson, key);
				params.put("p", enJson);
					
				requestJson = CodeUtils.mapToJsonLegacy(params);
				if (!TextUtils.isEmpty(data)) {
					// Splices the data fragment in by dropping the outer JSON's final character
					// and re-closing it. For example, {"userid":5,"p":"x"} becomes
					// {"userid":5,"p":"x","data":{...}}. This relies on mapToJsonLegacy ending its
					// output with a closing brace.
					requestJson = requestJson.substring(0, requestJson.length() - 1)+"," + data + "}";
				}
				StringEntity strEntity = new StringEntity(requestJson, "utf-8");
				
				if (DebugLog.isDebug) {
					DebugLog.e(UpdateUserInfoProtocol.class.getSimpleName(), requestJson);
				}
				return strEntity;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Maps mode to the config key whose value is the request URL. Mode 0 or any unmatched
		 * value falls back to the user-info key.
		 */
		@Override
		public ConfigKey getConfigKey() {
			if(mode == MODE_EMAIL){
				return ListenConfigKeys.listenUsermoduleUpdateLoginemail;
			}else if(mode == MODE_MOBILE){
				return ListenConfigKeys.listenUsermoduleUpdateLoginmobile;
			}else if(mode == MODE_SECURITY_EMAIL){
				return ListenConfigKeys.listenUsermoduleUpdateSecureemail;
			}else if(mode == MODE_PROFILE){
				return ListenConfigKeys.listenUsermoduleUpdateUserinfo;
			}else if(mode == MODE_EXTRA_INFO){
				return ListenConfigKeys.listenRelationUrlUpdateOtherinfo;
			}else if(mode == MODE_SECURITY_QUESTION){
				return ListenConfigKeys.listenUsermoduleUpdateSetsecretquestion;
			}else if(mode == MODE_PASSWORD){
				return ListenConfigKeys.listenUsermoduleUpdatePasswdv2;
			}else if(mode == MODE_CHANGE_MOBILE){
				return ListenConfigKeys.listenUsermoduleUpdateOldmobile;
			}else{
				return ListenConfigKeys.listenUsermoduleUpdateUserinfo;
			}
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(getConfigKey());
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

	}
	
	/**
	 * Reads status and error_code as required ints. If either is missing or the text is not JSON,
	 * status is reset to 0. error and data are copied only when present and non-empty, and
	 * otherwise stay null.
	 */
	class UpdateResponseParser extends
	AbsResponseCallback<UpdateResponse> {

		@Override
		public void getResponseData(
				UpdateResponse data) {
			// responseString is inherited from AbsResponseCallback. A null or empty reply leaves
			// every field of data at its default.
			if (responseString == null || TextUtils.isEmpty(responseString)) {
				return;
			}
			try {
					JSONObject jo = new JSONObject(responseString);
						data.status = jo.getInt("status");
						data.errorCode = jo.getInt("error_code");
						if (!TextUtils.isEmpty(jo.optString("error"))) {
							data.error = jo.getString("error");
						}
						if(!TextUtils.isEmpty(jo.optString("data"))){
							data.data = jo.getString("data");
						}
				
			} catch (Exception e) {
				data.status = 0;
				e.printStackTrace();
			}

		}

	}
}
