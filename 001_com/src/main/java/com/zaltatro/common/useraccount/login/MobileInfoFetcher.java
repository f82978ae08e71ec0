/*
 * Queries the user service for the accounts tied to a mobile number, proving ownership with either
 * an SMS code or an access token. queryMobileInfo wraps the inputs in MobileInfoParams, builds a
 * MobileInfoRequest whose constructor assembles an encrypted JSON body once, and runs it with a
 * MobileInfoCallback bound to the result it will return. The callback's setContent fills that
 * result directly, including one AccountEntity per item of info_list; its getResponseData is
 * empty, so the result reflects only what setContent wrote.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.entity.AccountEntity;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.MobileInfoParams;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.MobileUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileInfoFetcher {

    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    public static int TYPE_FIVE = 5;
	public MobileInfoFetcher() {
	}

	/**
	 * Convenience form for the SMS-code path; it sets only mobile, code and businessId, leaving
	 * the token fields as MobileInfoParams' defaults.
	 */
	public AccountCheckResult queryMobileInfo(String mobile, String smsCode, int businessId) {
		MobileInfoParams params = new MobileInfoParams();
		params.mobile = mobile;
		params.code = smsCode;
		params.businessId = businessId;
		return queryMobileInfo(params);
	}

	public AccountCheckResult queryMobileInfo(MobileInfoParams userParams) {
		AccountCheckResult result = new AccountCheckResult();

		MobileInfoRequest request = new MobileInfoRequest(userParams);
		MobileInfoCallback callback = new MobileInfoCallback(result);
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {
			DebugLog.logException(e);
		} 
		callback.getResponseData(result);
		return result;
	}

	private static final class MobileInfoRequest extends BaseUserRequest {
		/**
		 * Full request body, built once in the constructor; null if userParams was null or
		 * building it threw.
		 */
		private String jsonBody;

		public MobileInfoRequest(MobileInfoParams userParams) {
			if (userParams != null) {
				// One timestamp feeds clienttime_ms in the body, clienttime_ms inside pk and the
				// clienttime query field in seconds, so all three agree.
				long nowTime = System.currentTimeMillis();
				try {
					JSONObject mainJson = new JSONObject();
					mainJson.put("plat", "1");
					String mobile = userParams.mobile;
					// An encrypted mobile is decrypted first, so both the plain field and the
					// encrypted params carry the plain number.
					if (MobileUtils.isEncrypted(mobile)) {
						mobile = MobileUtils.decrypt(mobile);
					}
					mainJson.put("mobile", mobile);
					if (userParams.hasToken) {
						mainJson.put("access_token", userParams.accessToken);
						mainJson.put("access_id", userParams.accessId);
						mainJson.put("access_key", userParams.accessKey);
						mainJson.put("comm_oper", userParams.commOper);
					}
					mainJson.put("businessid", userParams.businessId);
					JSONObject queryJson = new JSONObject();
					queryJson.put("duration", 1);
					queryJson.put("p_grade", 1);
					mainJson.put("query", queryJson);
					String clienttime_ms = String.valueOf(nowTime);
					mainJson.put("clienttime_ms", clienttime_ms);
					// A fresh key per request encrypts the secret params below; the key itself
					// travels only inside pk, encrypted with ParamEncryptor under the configured
					// apprsa value.
					String key = AccountUtils.generateKey();
					JSONObject pkJsonObj = new JSONObject();
					pkJsonObj.put("clienttime_ms", nowTime);
					pkJsonObj.put("key", key);
					String rsa = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
					mainJson.put("pk", ParamEncryptor.encrypt(pkJsonObj.toString(), rsa));

					JSONObject secretJsonObj = new JSONObject();
					secretJsonObj.put("mobile", mobile);
					// The secret carries either the access token or the SMS code, never both,
					// matching the hasToken flag used above.
					if (userParams.hasToken) {
						secretJsonObj.put("access_token", userParams.accessToken);
					} else {
						secretJsonObj.put("code", userParams.code);
					}
					String secretJson = secretJsonObj.toString();
					String params = AccountUtils.encrypt(secretJson, key);
					mainJson.put("params", params);

					jsonBody = mainJson.toString();
				} catch (Exception e) {
					DebugLog.logException(e);
				}
				// Runs even when building the body threw, so the query is then rebuilt with
				// jsonBody still null.
				params.clear();
				params.putAll(RequestParamsBuilder.create()
						.put("clienttime", nowTime / 1000)
						.withBody(jsonBody).build());
			}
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
			return ListenConfigKeys.listenUsermoduleUrlCheckMobileV4;
		}

        @Override
        public String getUrlSuffix() {
			// Builds key=value pairs joined by &; example: keys b=2 and a=1 with sorting on give
			// ?a=1&b=2. On an empty map, removing the last character drops the lone ?, returning
			// an empty string.
			if (params != null && params.size() >= 0) {
				StringBuilder builder = new StringBuilder();
				builder.append("?");
				Set<String> keys = params.keySet();
				if (isSortedParams()) {
					keys = new TreeSet<String>(keys);
				}
				for (String key : keys) {
					builder.append(key).append("=").append(params.get(key)).append("&");
				}
				builder.deleteCharAt(builder.length() - 1);
				return builder.toString();
			}
			return "";
        }

        @Override
		public HttpEntity getEntity() {
			HttpEntity entity = null;
			try {
				entity = new StringEntity(jsonBody, "utf-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.logException(e);
			}
			return entity;
		}

		@Override
        public String getUrl() {
            String url = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleUrlCheckMobileV4);
            if (TextUtils.isEmpty(url)) {
                // Falls back to a fixed endpoint when the config value is empty.
                url = "https://userinfoservice.example/v4/check_mobile";
            }
            return url;
        }
	}

	private static final class MobileInfoCallback extends AbsResponseCallback<AccountCheckResult> {
		private AccountCheckResult result;

		public MobileInfoCallback(AccountCheckResult result) {
			this.result = result;
		}

		@Override
		public void getResponseData(AccountCheckResult t) {
		}

		@Override
		public void setContent(byte[] bytes) {
			try {
				JSONObject jsonObject = new JSONObject(new String(bytes, "UTF-8"));
				result.status = jsonObject.optInt("status");
				result.errorCode = jsonObject.optInt("error_code");
				// The raw data text is kept even when it is not an object, before the object is
				// parsed for details.
				result.data = jsonObject.optString("data");
				JSONObject data = jsonObject.optJSONObject("data");
				if (data == null) {
					return;
				}
				result.registered = data.optInt("isreg", 0) == 1;
				JSONArray infoList = data.optJSONArray("info_list");
				if (infoList != null) {
					result.accounts = new ArrayList<AccountEntity>();
					// An exception part way through is only logged, leaving the accounts read so
					// far in the list.
					for (int i = 0; i < infoList.length(); i++) {
						AccountEntity info = new AccountEntity();
						JSONObject infoEntity = infoList.optJSONObject(i);
						String userId = infoEntity.optString("userid");
						String username = infoEntity.optString("username");
						String pic = infoEntity.optString("pic");
						String nickname = infoEntity.optString("nickname");
						int vipstatu = infoEntity.optInt("vip_statu");
						info.setDuration(infoEntity.optLong("duration"));
						info.setUserId(userId);
						info.setNickname(nickname);
						info.setPic(pic);
						info.setUsername(username);
						// delete_status is true only for 1; a missing key counts as 0.
						info.setDeleteStatus(infoEntity.optInt("delete_status", 0) == 1);
						result.accounts.add(info);
					}
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
	}
}
