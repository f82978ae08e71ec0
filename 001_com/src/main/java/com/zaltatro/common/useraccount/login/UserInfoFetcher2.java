/*
 * Fetches a user's profile over HTTP with Retrofit, either the logged-in user's own record or
 * another user's, and maps the JSON reply into a UserPrivateInfoResultInfo. Each public method
 * stores its arguments and requestType in fields and builds a one-off Retrofit service bound to an
 * endpoint URL read from config. It then calls buildRequestParams, which reads those fields to
 * assemble the JSON body, and runs the call synchronously. UserInfoResponseConverterFactory does
 * all response parsing, and in own-user mode it also caches the raw reply. Because the body
 * depends on fields set by the latest call, one instance should not serve two fetches at once.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class UserInfoFetcher2 {
	private String defaultServiceName = "GetUserInfo";
	/**
	 * 0取自己，1取其它人
	 */
	private int requestType = 0;
	private Context context;

	private long userId;
	private String token;

	/**
	 * Other-user request: there is no token and no signed query, but the body carries app identity
	 * fields and an encrypted userid. Returns null on a non-2xx reply, a null body or any
	 * exception. validateEagerly makes Retrofit check the UserInfoApi methods when the service is
	 * created.
	 */
	public UserPrivateInfoResultInfo fetchOtherUserInfo(Context context, long userId) {
		this.context = context;
		this.userId = userId;
		requestType = 1;
				UserInfoApi userInfoApi = new Retrofit.Builder()
				.addConverterFactory(new UserInfoResponseConverterFactory(requestType))
				.validateEagerly(true)
				.baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenRelationUrlGetTaUserinfo,
						"http://relation.user.api.example/v1/get_ta_userinfo")))
				.addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
				.build()
				.create(UserInfoApi.class);

		// Client time here comes from DisplayUtils.getCurrentTime, whereas fetchMyUserInfo takes
		// it from the default request params.
		String strRequestBody = buildRequestParams(DisplayUtils.getCurrentTime());
		RequestBody bodyData = RequestBody.create(MediaType.parse("application/json"),
				strRequestBody);
		try {
			Call<UserPrivateInfoResultInfo> call = userInfoApi
					.requestOtherUserInfo(bodyData);
			Response<UserPrivateInfoResultInfo> response = call.execute();
			if (response.isSuccessful()) {
				if(response.body()!=null){
					return response.body();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Own-user request: the token goes inside the encrypted p, and the query map built from the
	 * RequestParamsBuilder defaults plus plat=1 is signed together with the body. A non-null
	 * return may still carry a false success flag, so callers need to check it.
	 */
	public UserPrivateInfoResultInfo fetchMyUserInfo(Context context, long userId, String token) {
		this.context = context;
		this.token = token;
		this.userId = userId;
		requestType = 0;

		UserInfoApi userInfoApi = new Retrofit.Builder()
				.addConverterFactory(new UserInfoResponseConverterFactory(requestType))
				.baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenRelationUrlGetMyUserinfoV2,
						"http://relation.user.api.example/v2/get_my_userinfo")))
				.addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
				.build()
				.create(UserInfoApi.class);

		Map<String, String> headerMap = RequestParamsBuilder.create().withDefaults()
				.put("plat", "1").build();
		// The body's clienttime is taken from the same map that gets signed, so body and query
		// carry one time. A missing or unparsable value gives 0.
		String strRequestBody = buildRequestParams(StringUtils.parseLong(headerMap.get("clienttime"), 0L));
		// The signature is computed over the map before it is added, so it has to be put in last.
		String signkey = NetworkUrls.sign(DisplayUtils.getSignKey(), headerMap, strRequestBody);
		headerMap.put("signature", signkey);

		RequestBody bodyData = RequestBody.create(MediaType.parse("application/json"),
				strRequestBody);
		try {
			Call<UserPrivateInfoResultInfo> call = userInfoApi
					.requestMyUserInfo(headerMap, bodyData);
			retrofit2.Response<UserPrivateInfoResultInfo> response = call.execute();
			if (response.isSuccessful()) {
				if(response.body()!=null){
					return response.body();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 构建请求参数
	 */
	protected String buildRequestParams(long clientTime) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
		try {
			// Case 0 sends userid, source 0 and a p that carries clienttime and token. Case 1
			// sends app id, client version, mid, uuid, dfid, plat and clienttime, plus a key from
			// CodeUtils.buildHash over app id, app key, version and time, plus a p that carries
			// clienttime and userid. Any exception is logged and makes the method return null.
			switch (requestType) {
			
			case 0:
				dataMap.put("userid", userId);
				
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("clienttime", clientTime);
				paramMap.put("token", token);
				String p = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(paramMap), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
				dataMap.put("p",p);
				dataMap.put("source",0);
				break;
			case 1:
				long appid = DisplayUtils.getAppId();
				String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
				int clientver = CodeUtils.getVersionCode(context);
				String mid = DisplayUtils.getMid(context);
				String uuid = CommonSettingPrefs.getInstance().getUuid();
				String key = CodeUtils.buildHash(appid, appkey, clientver,String.valueOf(clientTime));
				dataMap.put("appid", appid);
				dataMap.put("clientver", clientver);
				dataMap.put("mid", mid);
				dataMap.put("key", key);
				dataMap.put("uuid", uuid);
				
				dataMap.put("userid", userId);
				dataMap.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());
				dataMap.put("plat", 1);
				dataMap.put("clienttime", clientTime);
				
				Map<String, Object> paramMap1 = new HashMap<String, Object>();
				paramMap1.put("clienttime", clientTime);
				paramMap1.put("userid", userId);
				String p1 = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(paramMap1), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
				dataMap.put("p",p1);
			// Case 1 falls through into default, which only breaks, so the outcome is the same as
			// a break.
			default:
				break;
			}
			return CodeUtils.mapToJsonLegacy(dataMap);
		} catch (Exception e) {
			DebugLog.logException(e);
			return null;
		}
	}

	/**
	 * Both methods post to the relative URL "." because the full endpoint is handed to
	 * EndpointCallFactory. requestMyUserInfo also sends the signed map as query parameters.
	 */
	interface UserInfoApi {
		@POST(".")
		Call<UserPrivateInfoResultInfo> requestOtherUserInfo(@Body RequestBody body);

		@POST(".")
		Call<UserPrivateInfoResultInfo> requestMyUserInfo(@QueryMap Map<String, String> params, @Body RequestBody body);

	}

	/**
	 * Returns the same parser for every response type, so it suits only services whose methods
	 * return UserPrivateInfoResultInfo. Mode 0 marks the own-user fetch, whose successful reply is
	 * cached under user_data_json.
	 */
	public static class UserInfoResponseConverterFactory extends Converter.Factory {
		private int mode;

		public UserInfoResponseConverterFactory(int mode) {
			this.mode = mode;
		}

		@Nullable
		@Override
		public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
			return new Converter<ResponseBody, UserPrivateInfoResultInfo>() {
				@Nullable
				@Override
				public UserPrivateInfoResultInfo convert(ResponseBody value) throws IOException {
					// Reads the whole body once. The converter always returns an object, and
					// fields stay unset when parsing stops part way.
					String result = value.string();
					UserPrivateInfoResultInfo userPrivateInfoResultInfo = new UserPrivateInfoResultInfo();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// 假设 result为空的情况下，会在这里报异常并返回
						userPrivateInfoResultInfo.setSuccess(jsonObject.getInt("status") == 1);
						// On status 1, the data field must be a JSON object containing nickname,
						// sex and pic. Those three use throwing getters, so a missing one abandons
						// the rest of the mapping while the success flag stays true.
						if (jsonObject.getInt("status") == 1) {
							if (!TextUtils.isEmpty(result) &&
									mode == 0) {
								//自己信息缓存到本地
								CommonSettingPrefs.getInstance().putString(
										"user_data_json", result);
							}
							JSONObject json = new JSONObject(jsonObject.getString("data"));
							userPrivateInfoResultInfo.setUserId(String.valueOf(json.optLong("userid")));
							userPrivateInfoResultInfo.setNickname(json.getString("nickname"));
							userPrivateInfoResultInfo.setSex(json.getInt("sex"));
							userPrivateInfoResultInfo.setPic(json.getString("pic"));
							if (!TextUtils.isEmpty(json.optString("servertime"))) {
								userPrivateInfoResultInfo.setServerTime(json.getString("servertime"));
							}

							if (!TextUtils.isEmpty(json.optString("birthday"))) {
								userPrivateInfoResultInfo.setBirthday(json
										.getString("birthday"));
							}
							if (!TextUtils.isEmpty(json.optString("city"))) {
								userPrivateInfoResultInfo.setCity(json.getString("city"));
							}

							if (!TextUtils.isEmpty(json.optString("last_login_time"))) {
								userPrivateInfoResultInfo.setLastLoginTime(json
										.getString("last_login_time"));
							}
							if (!TextUtils.isEmpty(json.optString("login_email"))) {
								userPrivateInfoResultInfo
										.setLoginEmail(json.getString("login_email"));
							}
							if (!TextUtils.isEmpty(json.optString("login_mobile"))) {
								userPrivateInfoResultInfo.setLoginMobile(json
										.getString("login_mobile"));
							}

							if (!TextUtils.isEmpty(json.optString("province"))) {
								userPrivateInfoResultInfo.setProvince(json.getString("province"));
							}
							if (!TextUtils.isEmpty(json.optString("reg_time"))) {
								userPrivateInfoResultInfo.setRegTime(json.getString("reg_time"));
							}
							if (!TextUtils.isEmpty(json.optString("security_email"))) {
								userPrivateInfoResultInfo.setSecurityEmail(json
										.getString("security_email"));
							}
							if (!TextUtils.isEmpty(json.optString("signature"))) {
								userPrivateInfoResultInfo.setSignature(json.getString("signature"));
							}
							if (!TextUtils.isEmpty(json.optString("tags"))) {
								userPrivateInfoResultInfo.setTags(json.getString("tags"));
							}
							if (!TextUtils.isEmpty(json.optString("occupation"))) {
								userPrivateInfoResultInfo.setOccupation(json.getString("occupation"));
							}

							if (!TextUtils.isEmpty(json.optString("username"))) {
								userPrivateInfoResultInfo.setUsername(json.getString("username"));
							}
							if (json.has("constellation")) {
								userPrivateInfoResultInfo.setConstellation(json.getInt("constellation"));
							}
							
							// These fields use opt getters, so a missing key stores an empty
							// string or 0 instead of skipping the setter.
							userPrivateInfoResultInfo.setWechat(json.optString("wechat"));
							userPrivateInfoResultInfo.setQq(json.optString("qq"));
							userPrivateInfoResultInfo.setHobby(json.optString("hobby"));
							userPrivateInfoResultInfo.setCompany(json.optString("company"));
							userPrivateInfoResultInfo.setSchool(json.optString("school"));
							userPrivateInfoResultInfo.setOftenAppear(json.optString("often_appear"));
							userPrivateInfoResultInfo.setMaritalStatus(json.optInt("marital_status"));
							userPrivateInfoResultInfo.setCityId(json.optInt("city_id"));
							userPrivateInfoResultInfo.setProvinceId(json.optInt("province_id"));
							userPrivateInfoResultInfo.setContactStatus(json.optInt("contact_status"));
							userPrivateInfoResultInfo.setRisk(json.optInt("risk"));
							userPrivateInfoResultInfo.setExtraInfo(json.optString("extra_info"));
							// third_info is a JSON object keyed pid_1, pid_36, pid_2 and pid_3.
							// Each non-empty entry becomes a ThirdPartyInfo with type 1, 2, 4 and
							// 3 respectively, added in that order.
							String thirdInfo = json.optString("third_info");
							if (!TextUtils.isEmpty(thirdInfo)) {
								JSONObject vipJson = new JSONObject(thirdInfo);
								userPrivateInfoResultInfo.thirdPartyInfos = new ArrayList<UserPrivateInfoResultInfo.ThirdPartyInfo>();
								String qvipStr = vipJson.optString("pid_1");
								String migVipStr = vipJson.optString("pid_36");
								String qmeVipStr = vipJson.optString("pid_2");
								String hmtStr = vipJson.optString("pid_3");
								addThirdPartyInfo(userPrivateInfoResultInfo,qvipStr,1);
								addThirdPartyInfo(userPrivateInfoResultInfo,migVipStr,2);
								addThirdPartyInfo(userPrivateInfoResultInfo,qmeVipStr,4);
								addThirdPartyInfo(userPrivateInfoResultInfo,hmtStr,3);
							}
							userPrivateInfoResultInfo.setVipType(json.optInt("vip_type"));
							userPrivateInfoResultInfo.setMType(json.optInt("m_type"));
							userPrivateInfoResultInfo.setYType(json.optInt("y_type"));
							// finish_percent defaults to 100 when the key is absent.
							userPrivateInfoResultInfo.setFinishPercent(json.optInt("finish_percent",100));

						} else if (jsonObject.getInt("status") == 0) {
							userPrivateInfoResultInfo.setSuccess(jsonObject.getInt("status") == 1);
							userPrivateInfoResultInfo.setErrorCode(String.valueOf(jsonObject.getInt("error_code")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return userPrivateInfoResultInfo;
				}
			};
		}

		/**
		 * Skips empty entries. Otherwise it parses the entry as JSON, copies p and nn when
		 * non-empty, and sets isMain only when main equals 1, so a missing main gives false. The
		 * caller must create thirdPartyInfos first. A malformed entry throws into convert's catch,
		 * which stops the remaining fields from being mapped.
		 */
		private void addThirdPartyInfo(UserPrivateInfoResultInfo userPrivateInfoResultInfo, String qvipStr,int type) throws JSONException {
			if(!TextUtils.isEmpty(qvipStr)) {
				UserPrivateInfoResultInfo.ThirdPartyInfo thirdPartyInfo = userPrivateInfoResultInfo.new ThirdPartyInfo();
				JSONObject qvip = new JSONObject(qvipStr);
				if(!TextUtils.isEmpty(qvip.optString("p"))){
					thirdPartyInfo.p = qvip.getString("p");
				}
				if(!TextUtils.isEmpty(qvip.optString("nn"))){
					thirdPartyInfo.nickname = qvip.getString("nn");
				}if(qvip.optInt("main")==1){
					thirdPartyInfo.isMain = true;
				}else{
					thirdPartyInfo.isMain = false;
				}
				thirdPartyInfo.type = type;
				userPrivateInfoResultInfo.thirdPartyInfos.add(thirdPartyInfo);
			}
		}
	}
}
