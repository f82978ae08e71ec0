/*
 * Asks the server whether a third-party account, given by openId and partner id, is already bound
 * to a user, and returns a ThirdBindInfo. checkThirdBind builds a Retrofit client with
 * ThirdBindConverterFactory and collects default query params. It assembles a JSON body of plain
 * fields plus pk, a fresh key encrypted by ParamEncryptor, and params, the tokens encrypted with
 * that key. It signs the query and the body together and runs the call synchronously with
 * execute(). The converter maps the reply and reads an optional profile object under data.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.entity.ThirdBindInfo;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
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

/**
 * 用于验证openID是否已经绑定过用户
 */
@Deprecated
public class ThirdBindCheckProtocol {

    /**
     * Returns null when execute() throws an IOException. It also returns null when the response is
     * not successful, because Retrofit leaves body() null then. Exceptions other than IOException
     * from execute() reach the caller.
     */
    public ThirdBindInfo checkThirdBind(String openId, String partnerId,
                                        String accessToken, boolean isWPay) {
        ThirdBindApi thirdBindApi = new Retrofit.Builder()
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleUrlCheckThirdBindV3,
                        "https://userinfoservice.example/v3/check_third_bind")))
                .addConverterFactory(new ThirdBindConverterFactory())
                .build().create(ThirdBindApi.class);
        RequestParamsBuilder requestParamsBuilder = RequestParamsBuilder.create().withDefaults();
        Map<String, String> params = requestParamsBuilder.build();
        // With no clienttime in the defaults this is 0. The same value is sent plainly as
        // clienttime_ms and again inside pk.
        long clientTime = StringUtils.parseLong(params.get("clienttime"),
                0L);
        // A raw HashMap with mixed value types. Gson writes each value by its runtime type, so
        // plat comes out as the string "1" and type as the number 3.
        HashMap endParams = new HashMap();
        endParams.put("plat", "1");
        // On the isWPay path the plain openid is a fixed "-" and a fixed third_appid is added. The
        // real openId then travels encrypted as third_code inside params.
        if (isWPay) {
            endParams.put("openid", "-");
            endParams.put("third_appid", "WECHAT_APP_ID_PLACEHOLDER");
        } else {
            endParams.put("openid", openId);
        }
        endParams.put("partnerid", partnerId);
        endParams.put("clienttime_ms", clientTime);
        endParams.put("userid", UserVipHelper.getLoginUserId());
        endParams.put("type", 3);
        // One key per call. It is sent inside pk and also encrypts params, so both must use this
        // same k.
        String k = AccountUtils.generateKey();
        JSONObject pParams = new JSONObject();
        try {
            pParams.put("clienttime_ms", clientTime);
            pParams.put("key", k);
            String ps = pParams.toString();
            String p = ParamEncryptor.encrypt(ps, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
            endParams.put("pk", p);


            JSONObject requestParams = new JSONObject();
            requestParams.put("token", UserVipHelper.getTokenOrCloud());
            requestParams.put("access_token", accessToken);
            if (isWPay) {
                requestParams.put("third_code", openId);
            }
            String pInt = AccountUtils.encrypt(requestParams.toString(), k);
            endParams.put("params", pInt);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is computed over this exact Gson string, which is also the body, and
        // signature is added to params only after signing.
        String pJsonMap = new Gson().toJson(endParams);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                pJsonMap);
        params.put("signature", NetworkUrls.sign(DisplayUtils.getSignKey(),
                params, pJsonMap));
        Response<ThirdBindInfo> response = null;
        try {
            response = thirdBindApi.postCheckThirdBind(params, requestBody).execute();
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        return response != null ? response.body() : null;
    }

    private interface ThirdBindApi {
        @POST(".")
        Call<ThirdBindInfo> postCheckThirdBind(@QueryMap Map<String, String> map,
                                               @Body RequestBody body);
    }

    /**
     * Non-static inner class that returns one ThirdBindInfo converter for any type, so it fits
     * only ThirdBindApi.
     */
    public class ThirdBindConverterFactory extends Converter.Factory {

        @Nullable
        @Override
        public Converter<ResponseBody, ThirdBindInfo> responseBodyConverter(Type type, Annotation[] annotations,
                                                        Retrofit retrofit) {
            return new Converter<ResponseBody, ThirdBindInfo>() {

                @Override
                public ThirdBindInfo convert(@NonNull ResponseBody value) throws IOException {
                    String respbody = value.string();
                    ThirdBindInfo entity = new ThirdBindInfo();
                    // An empty body yields a ThirdBindInfo with default fields, not null.
                    if (TextUtils.isEmpty(respbody)) {
                        return entity;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(respbody);
                        // data is first stored as the raw string. When it is a JSON object, the
                        // profile fields are read from it and data is reset to "". Example:
                        // {"status":1,"data":{"userid":"42","nickname":"a"}} gives userId "42",
                        // nickname "a" and data "". {"status":0,"error_code":5,"data":"x"} keeps
                        // data "x".
                        entity.status = jsonObject.optInt("status");
                        entity.errorCode = jsonObject.optInt("error_code");
                        entity.data = jsonObject.optString("data");

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            entity.duration = data.optLong("duration");
                            entity.mType = data.optInt("m_type");
                            entity.nickname = data.optString("nickname");
                            entity.pGrade = data.optInt("p_grade");
                            entity.pic = data.optString("pic");
                            entity.songCount = data.optInt("song_count");
                            entity.songlistCount = data.optInt("songlist_count");
                            entity.userId = data.optString("userid");
                            entity.vipType = data.optInt("vip_type");
                            entity.yType = data.optInt("y_type");
                            entity.vipStatus = data.optInt("vip_statu");
                            entity.userType = data.optInt("user_type");
                            entity.data = "";
                        }

                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                    return entity;
                }

            };
        }

    }

}
