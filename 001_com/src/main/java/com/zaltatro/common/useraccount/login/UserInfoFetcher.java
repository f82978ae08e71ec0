/*
 * Fetches the user's profile with one synchronous Retrofit POST and returns it as UserData, or
 * null on failure. fetchUserInfo first stores the context, token and user id in fields. It then
 * builds default query parameters, gets the JSON body from buildSignedParams, which reads those
 * fields, and signs the query and body together. The Retrofit converter turns every response body
 * into UserData through UserDataParser.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserDataParser;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class UserInfoFetcher {
    private String requestName = "GetUserInfo";

    /**
     * Set at the start of fetchUserInfo and read by buildSignedParams, so buildSignedParams
     * depends on a prior fetchUserInfo call.
     */
    private long userId;
    private String token;
    private Context context;
    interface UserInfoApi {
        /**
         * Posts to the base URL itself. The real endpoint is chosen by the EndpointCallFactory
         * given to the Retrofit builder.
         */
        @POST(".")
        Call<UserData> postUserInfo(@QueryMap Map<String, String> params, @Body RequestBody body);
    }

    /**
     * Ignores the requested type and always parses the body into a new UserData, so UserInfoApi
     * must only declare UserData results.
     */
    public static class UserDataConverterFactory extends Converter.Factory {
        @Nullable
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return (Converter<ResponseBody, UserData>) responseBody -> {
                String json = responseBody.string();
                UserData userData = UserData.newInstance();
                UserDataParser parser = new UserDataParser();
                parser.setResponse(json);
                parser.parse(userData);
                return userData;
            };
        }
    }

    public UserData fetchUserInfo(Context context, long uid, String pToken) {
        this.context = context;
        this.token = pToken;
        this.userId = uid;

        // A new Retrofit instance is built for each call. Its call factory is given the URL from
        // the userinfo config key, with a built-in default.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(new UserDataConverterFactory())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenRelationUrlGetMyUserinfoV2, "http://relation.user.example/v2/get_my_userinfo")))
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .build();

        UserInfoApi api = retrofit.create(UserInfoApi.class);


        Map<String, String> params = RequestParamsBuilder.create().withDefaults()
                .put("plat", "1")
                .build();

        // Reuses the clienttime already in the default parameters so the query and the encrypted
        // body carry the same time; it falls back to 0 if that value is missing.
        long clienttime = StringUtils.parseLong(params.get("clienttime"), 0L);
        String jsonStr = buildSignedParams(clienttime);


        // The signature covers the sign key, the query parameters and the body JSON. It is added
        // only after it is computed, so it is not part of its own input.
        String signature = NetworkUrls.sign(DisplayUtils.getSignKey(), params, jsonStr);

        params.put("signature", signature);

        MediaType mediaType = MediaType.parse("application/json");

        RequestBody requestBody = RequestBody.create(mediaType, jsonStr);

        try {
            // Runs synchronously. A non-2xx reply or an empty body returns null, and so does any
            // exception.
            Response<UserData> result = api.postUserInfo(params, requestBody).execute();
            if (result.isSuccessful() && result.body() != null) {
                return result.body();
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }


    /**
     * Builds the body JSON: userid, source 0, and "p", which holds clienttime and the token
     * encrypted with the configured key. It returns null if any step throws.
     */
    protected String buildSignedParams(long clientTime) {

        Map pMas = null;
        Map listenParams = null;
        Map<String, Object> params = new HashMap<>();
        try {
            String appSignatureKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);

            params.put("userid", userId);
            pMas = new HashMap();
            pMas.put("clienttime", clientTime);
            pMas.put("token", token);
            String p = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(pMas), appSignatureKey);
            params.put("p", p);

            params.put("source", 0);

            listenParams = params;

            String jsonStr = CodeUtils.mapToJsonLegacy(listenParams);

            return jsonStr;
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return null;
    }
}
