/*
 * Resets a password with a mobile number and SMS code through one synchronous, signed POST.
 * resetPwdMobile builds a single-use Retrofit client for the configured reset endpoint and takes
 * the default query parameters. buildParams encrypts the code, token, mobile and new password into
 * a JSON body, and resetPwdMobile signs the query and body before executing the call.
 * ResetPwdMobileConverterFactory maps the reply JSON to a ResetPwdMobileResponse. It is returned
 * only for a 2xx reply with a body; any other status or any exception yields null.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.AccountCodec;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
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

public class ResetPwdMobileProtocol {
	private String tag = "ResetPwdMobileProtocolV2";

	public static class ResetPwdMobileResponse {
		public int status;
		public int errorCode;
		public String data;
	}

	/**
	 * Call.execute blocks the calling thread. protocolVer is sent as the root "businessid".
	 */
	public ResetPwdMobileResponse resetPwdMobile(String mobile, String pwd, String mobileCode, String protocolName, int protocolVer) {
		ResetPwdMobileApi api = new Retrofit.Builder()
				.addConverterFactory(new ResetPwdMobileConverterFactory())
				.baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.listenUsermoduleUpdateResetPwdMobileV3, "https://updateservice.example/v3/reset_pwd_mobile")))
				.addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
				.build()
				.create(ResetPwdMobileApi.class);

		Map<String, String> paramsMap = RequestParamsBuilder.create()
				.withDefaults()
				.build();

		// clienttime_ms reuses the default "clienttime" query value, with 0L as the parseLong
		// fallback. The signature covers the map before "signature" is added and the finished
		// body, so neither may change after this point.
		String params = buildParams(StringUtils.parseLong(paramsMap.get("clienttime"), 0L), mobile, pwd, mobileCode, protocolVer);
		String signature = NetworkUrls.sign(DisplayUtils.getSignKey(), paramsMap, params);
		paramsMap.put("signature", signature);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), params);

		try {
			Response<ResetPwdMobileResponse> response = api.post(paramsMap, requestBody).execute();
			if (response.isSuccessful() && response.body() != null) {
				return response.body();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The mobile number is sent twice: encoded with AccountCodec.encodeMobile at the readable
	 * root, and as given inside the params object encrypted with a per-request key. That key and
	 * clienttime_ms are encrypted into "pk" with the string configured under
	 * listenUsersdkparamApprsa. After an exception the body holds only the fields put before it.
	 */
	private static String buildParams(long clientTime, String mobile, String pwd, String mobileCode, int protocolVer) {
		JSONObject rootJson = new JSONObject();
		JSONObject paramsJson = new JSONObject();

		try {
			rootJson.put("plat", "1");
			rootJson.put("userid", UserVipHelper.getLoginUserId());
			rootJson.put("mobile", AccountCodec.encodeMobile(mobile));
			rootJson.put("clienttime_ms", clientTime);
			rootJson.put("businessid", protocolVer);
			String key = AccountUtils.generateKey();
			JSONObject pkJson = new JSONObject();
			pkJson.put("clienttime_ms", clientTime);
			pkJson.put("key", key);
			rootJson.put("pk", ParamEncryptor.encrypt(pkJson.toString(),
					ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));

			paramsJson.put("code", mobileCode);
			paramsJson.put("token", UserVipHelper.getTokenOrCloud());
			paramsJson.put("mobile", mobile);
			paramsJson.put("pwd", pwd);
			rootJson.put("params", AccountUtils.encrypt(paramsJson.toString(), key));
		} catch (Exception e) {
			DebugLog.printException(e);
		}
		return rootJson.toString();
	}

	interface ResetPwdMobileApi {
		@POST(".")
		Call<ResetPwdMobileResponse> post(@QueryMap Map<String, String> paramsMap, @Body RequestBody body);
	}
	public static class ResetPwdMobileConverterFactory extends Converter.Factory {
		@Nullable
		@Override
		public Converter<ResponseBody, ResetPwdMobileResponse> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
			return new Converter<ResponseBody, ResetPwdMobileResponse>() {
				@Nullable
				@Override
				public ResetPwdMobileResponse convert(ResponseBody value) throws IOException {
					// Missing keys give 0 for status and errorCode and "" for data. Text that is
					// not JSON leaves data null.
					String result = value.string();
					ResetPwdMobileResponse response = new ResetPwdMobileResponse();

					JSONObject obj;
					try {
						obj = new JSONObject(result);
						response.status = obj.optInt("status");
						response.errorCode = obj.optInt("error_code");
						response.data = obj.optString("data");
					} catch (JSONException e) {
						DebugLog.printException(e);
					}
					return response;
				}
			};
		}
	}
}
