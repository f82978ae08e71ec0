/*
 * Sends a mobile number and the code the user entered to a check endpoint and returns the server's
 * status, error code and data. requestCheckMobile builds a Retrofit client that uses
 * MobileCodeConverterFactory and takes default query parameters from RequestParamsBuilder. It
 * builds the body with buildRequestParams, signs the query and the body together, and runs the
 * call with execute(), which blocks the calling thread. The body uses two layers: a fresh key
 * encrypts the mobile and code, and ParamEncryptor encrypts that key with the
 * listenUsersdkparamApprsa config value.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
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

public class CheckMobileCodeProtocol {
    private String tag = "CheckMobileV4Protocol";

    int lastStatus;

    /**
     * Returns null when the call throws, when the HTTP response is not successful, or when it has
     * no body. Otherwise it returns the converted CheckMobileResult, whose status stays -1 if the
     * reply had no integer status.
     */
    public CheckMobileResult requestCheckMobile(String mobile, String captcha, int businessId) {

        lastStatus = lastStatus;
        // NetworkUrls.getUrl picks the endpoint from config or from the literal fallback, and
        // EndpointCallFactory receives it as the factory Retrofit uses to create calls.
        CheckMobileCodeProtocol.MobileCodeApi mobileCodeApi = new Retrofit.Builder()
                .addConverterFactory(new MobileCodeConverterFactory())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.listenUsermoduleUrlCheckMobileCode,
                        "http://login.user.example/v4/check_mobile_code")))
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .build().create(CheckMobileCodeProtocol.MobileCodeApi.class);
        RequestParamsBuilder requestParamsBuilder = RequestParamsBuilder.create().withDefaults();
        Map<String, String> params = requestParamsBuilder.build();
        // The clienttime of the default params is reused in the body, with 0 if it is missing, so
        // the query and the encrypted body carry the same time.
        String pJsonMap = buildRequestParams(StringUtils.parseLong(params.get("clienttime"),
                0L), mobile, captcha, businessId);
        // The signature covers the query map and this exact body string, so the body must not
        // change after this line. Its arguments are evaluated before put, so signature is not part
        // of its own input.
        params.put("signature", NetworkUrls.sign(DisplayUtils.getSignKey(),
                params, pJsonMap));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                pJsonMap);
        try {
            Response result = mobileCodeApi.postCheckMobile(params, requestBody).execute();
            if (result.isSuccessful() && result.body() != null) {
                return (CheckMobileResult) result.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the JSON body string, or an empty string if any step throws, and requestCheckMobile
     * still signs and sends that empty body. The plain fields are plat 1, clienttime_ms,
     * businessid and the encoded mobile. pk holds {clienttime_ms, key} encrypted by
     * ParamEncryptor, and params holds {mobile, code} encrypted with the same key k.
     */
    private static String buildRequestParams(long clientTime, String mobile, String captcha, int businessId) {
        JSONObject requestParams = new JSONObject();
        JSONObject requestParamParams = new JSONObject();
        try {
            requestParams.put("plat", 1);
            requestParams.put("clienttime_ms", clientTime);
            requestParams.put("businessid", businessId);
            requestParams.put("mobile", AccountCodec.encodeMobile(mobile));
            // A new key for each call; it leaves the device only inside the encrypted pk.
            String k = AccountUtils.generateKey();

            JSONObject pParams = new JSONObject();
            pParams.put("clienttime_ms", clientTime);
            pParams.put("key", k);
            String ps = pParams.toString();
            String p = ParamEncryptor.encrypt(ps, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
            requestParams.put("pk", p);

            requestParamParams.put("mobile", mobile);
            requestParamParams.put("code", captcha);
            String pInt = AccountUtils.encrypt(requestParamParams.toString(), k);
            requestParams.put("params", pInt);


        } catch (Exception e) {
            DebugLog.logException(e);
            return "";
        }
        return requestParams.toString();
    }

    interface MobileCodeApi {
        @POST(".")
        Call<CheckMobileResult> postCheckMobile(@QueryMap Map<String, String> map,
                                                @Body RequestBody body);
    }

    /**
     * Returns the same CheckMobileResult converter for any requested type, so it fits only a
     * Retrofit instance whose methods return CheckMobileResult.
     */
    public static class MobileCodeConverterFactory extends Converter.Factory {

        @Nullable
        @Override
        public Converter<ResponseBody, CheckMobileResult> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
            return new Converter<ResponseBody, CheckMobileResult>() {

                @Nullable
                @Override
                public CheckMobileResult convert(ResponseBody value) throws IOException {
                    // value.string() reads the whole body. A body that is not JSON, or that lacks
                    // an integer status, leaves status at -1 and the other fields unset. A missing
                    // error_code gives 0 and a missing data gives an empty string.
                    String respbody = value.string();
                    CheckMobileResult entity = new CheckMobileResult();
                    try {
                        JSONObject jsonObject = new JSONObject(respbody);
                        entity.status = jsonObject.getInt("status");
                        entity.errorCode = jsonObject.optInt("error_code");
                        entity.data = jsonObject.optString("data");
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                    return entity;
                }

            };
        }

    }
}
