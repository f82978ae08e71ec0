/*
 * Changes the logged-in user's password with one synchronous, signed POST. modifyPwd builds a
 * single-use Retrofit client for the configured endpoint and collects the default query
 * parameters. buildParams encrypts the old and new passwords into a JSON body, and modifyPwd signs
 * the query and body together before executing the call. ModifyPwdConverterFactory maps the reply
 * JSON to a ModifyPwdResponse. The caller gets that object only for a 2xx reply with a body, and
 * null after any other status or any exception.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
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

/**
 * 修改密码
 */
public class ModifyPwdProtocol {

    /**
     * Fields copied from the reply JSON, with errorCode taken from "error_code". A reply that is
     * not JSON leaves status and errorCode at 0 and data null.
     */
    public static class ModifyPwdResponse {
        public int status;
        public int errorCode;
        public String data;
    }

    public static ModifyPwdResponse modifyPwd(String oldPwd, String newPwd) {
        // The endpoint address comes from NetworkUrls.getUrl under the config key, with the
        // literal as its second argument, and is handed to EndpointCallFactory. The API's
        // @POST(".") resolves against EndpointCallFactory.BASE.
        ModifyPwdApi api = new Retrofit.Builder()
                .addConverterFactory(new ModifyPwdConverterFactory())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleUpdatePasswdv4, "http://updateservice.example/v4/modify_pwd")))
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .build()
                .create(ModifyPwdApi.class);

        Map<String, String> paramsMap = RequestParamsBuilder.create()
                .withDefaults()
                .build();

        // clienttime_ms in the body reuses the default "clienttime" query value, so both carry the
        // same time; 0L is the fallback passed to parseLong.
        String params = buildParams(StringUtils.parseLong(paramsMap.get("clienttime"), 0L), oldPwd, newPwd);
        // Signing comes after the body is built and before "signature" is put, so it covers the
        // final body and the map without its own entry. Changing either one afterwards would make
        // them disagree.
        String signature = NetworkUrls.sign(DisplayUtils.getSignKey(), paramsMap, params);
        paramsMap.put("signature", signature);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), params);

        try {
            Response<ModifyPwdResponse> response = api.post(paramsMap, requestBody).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a two-layer body. The params object (token, old pwd, new_pwd) is encrypted with a
     * fresh key from AccountUtils.generateKey. That key and clienttime_ms are encrypted into "pk"
     * with ParamEncryptor, using the string configured under listenUsersdkparamApprsa. If any step
     * throws, the exception is logged and the fields put so far are returned, for example a body
     * with no "pk" or "params".
     */
    private static String buildParams(long clientTime, String pwd, String newPwd) {
        JSONObject rootJson = new JSONObject();
        JSONObject paramsJson = new JSONObject();

        try {
            rootJson.put("plat", "1");
            rootJson.put("userid", UserVipHelper.getLoginUserId());
            rootJson.put("clienttime_ms", clientTime);
            String key = AccountUtils.generateKey();
            JSONObject pkJson = new JSONObject();
            pkJson.put("clienttime_ms", clientTime);
            pkJson.put("key", key);
            rootJson.put("pk", ParamEncryptor.encrypt(pkJson.toString(),
                    ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));

            paramsJson.put("token", UserVipHelper.getTokenOrCloud());
            paramsJson.put("pwd", pwd);
            paramsJson.put("new_pwd", newPwd);
            rootJson.put("params", AccountUtils.encrypt(paramsJson.toString(), key));
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return rootJson.toString();
    }

    interface ModifyPwdApi {
        @POST(".")
        Call<ModifyPwdResponse> post(@QueryMap Map<String, String> paramsMap, @Body RequestBody body);
    }

    public static class ModifyPwdConverterFactory extends Converter.Factory {
        @Nullable
        @Override
        public Converter<ResponseBody, ModifyPwdResponse> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, ModifyPwdResponse>() {
                @Nullable
                @Override
                public ModifyPwdResponse convert(ResponseBody value) throws IOException {
                    // The whole body is read once. Missing keys give 0 for status and errorCode
                    // and "" for data, so {"status":1} becomes status 1, errorCode 0, data "".
                    String result = value.string();
                    ModifyPwdResponse response = new ModifyPwdResponse();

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
