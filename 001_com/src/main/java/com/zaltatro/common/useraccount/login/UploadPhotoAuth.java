/*
 * Asks the user-center service for upload authorization for a given bucket and returns the parsed
 * AuthResult, or null on any failure. A fresh key is generated per request: it is sent inside the
 * config-key-encrypted p field and also used to encrypt the login token in params, so both fields
 * depend on the same skey. The JSON body is posted with clienttime as a query parameter, and Gson
 * maps the reply's code, dl and ul fields.
 */
package com.zaltatro.common.useraccount.login;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class UploadPhotoAuth {
    /**
     * A new Retrofit client is built on every call. Null is returned when building the body
     * throws, when the call throws, or when the reply is unsuccessful or has no body.
     */
    public static AuthResult requestUploadAuth(String bucket) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenUcenterUrlGetAuthJsonV2, "https://usercenter.example/v2/get_auth")))
                .build();
        AuthApi api = retrofit.create(AuthApi.class);
        // Seconds since the epoch; the same value goes into the encrypted p payload and the query
        // string.
        long clientTime = (int) (System.currentTimeMillis() / 1000);
        // The key is created fresh on every call. It is sent encrypted in p and also encrypts the
        // token in params, so both fields must use this same value.
        String skey = AccountUtils.generateKey();
        String bodyJson;
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("clienttime", clientTime);
            paramsJson.put("key", skey);
            String paramsString = paramsJson.toString();
            String p = ParamEncryptor.encrypt(paramsString, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
            // The plain p payload is logged only in debug builds.
            if (DebugLog.isDebug) {
                DebugLog.log("jdoe", paramsString);
            }

            String token = UserVipHelper.getLoginInfo().token;
            JSONObject tJson = new JSONObject();
            tJson.put("token", token);
            // the token is encrypted with the per-request key sent in "p"
            bodyJson = RequestBodyEncoder.encode(RequestParamsBuilder.create()
                            .with("plat")
                            .put("userid", Long.valueOf(UserVipHelper.getLoginUserId()))
                            .put("bucket", bucket)
                            .put("p", p)
                            .put("params", AccountUtils.encrypt(tJson.toString(), skey))
                            .build())
                            .toString();
        } catch (Exception e) {
            return null;
        }

        // The query carries clienttime in clear and is given the same JSON that is posted as the
        // body.
        RequestParamsBuilder queryParam = RequestParamsBuilder.create()
                .put("clienttime", Long.valueOf(clientTime)).withBody(bodyJson);

        RequestParamsBuilder headerParam = RequestParamsBuilder.create()
                .put("KG-TID", "42")
                .with("userid");

        // The posted body is exactly bodyJson, labelled as UTF-8 JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), bodyJson);

        try {
            Response<AuthResult> response = api.postAuth(headerParam.build(), queryParam.build(), body).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The "." path resolves under EndpointCallFactory.BASE. The call factory is constructed with
     * the auth URL read from config, with a built-in default.
     */
    interface AuthApi {
        @POST(".")
        Call<AuthResult> postAuth(@HeaderMap Map<String, String> header, @QueryMap Map<String, String> params, @Body RequestBody dataBody);
    }

    /**
     * Status 1 means success. The getters return null when data is absent.
     */
    public static class AuthResult {
        @SerializedName("status")
        public int status;
        @SerializedName("data")
        public AuthData data;

        public boolean isSuccess() {
            return status == 1;
        }

        public String getCode() {
            return data != null ? data.code : null;
        }

        public String getDownloadUrl() {
            return data != null ? data.downloadUrl : null;
        }

        /**
         * Appends "upload" to the ul path, so a path of "x/" gives "x/upload".
         */
        public String getUploadUrl() {
            return data != null ? data.uploadPath + "upload" : null;
        }


        /**
         * Maps the short JSON keys dl and ul to the download URL and upload path.
         */
        public static class AuthData {
            @SerializedName("code") public String code;
            @SerializedName("dl") public String downloadUrl;
            @SerializedName("ul") public String uploadPath;
        }
    }
}
