/*
 * Fetches the promotional activity entrance shown on the home page, using a signed GET.
 * fetchEntrance builds the query through buildSignedParams and runs the call synchronously. It
 * then returns the parsed entity only when the HTTP call succeeded, status is 1 and a data object
 * was present. Every other outcome, thrown errors included, gives null. The converter factory
 * parses the reply text into status, error fields and an optional Data holding the show flag, icon
 * URL and jump URL.
 */
package com.zaltatro.hw.biz.repo.recommend;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.hw.biz.repo.entity.ViperActivityEntranceEntity;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * ClassName: ViperActivityEntranceProtocol
 * Description: 活动入口数据请求
 */
public class ViperActivityEntranceProtocol {

    /**
     * The parameters are built first, so their timestamp is taken just before the request.
     */
    public static ViperActivityEntranceEntity fetchEntrance() {
        Map<String, String> params = buildSignedParams();
        String[] apiUrls = NetworkUrls.getUrl(AppConfigKeys.LISTEN_HIFI_URL_HOME_PROMOTIONAL_ACTIVITY,
                "https://viperhifi.zaltatro.com/v1/hifi/get_activity_entrance");
        // The Retrofit instance is built outside the try block. create() is inside it, so the
        // eager validation errors are logged and give null.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(apiUrls))
                .addConverterFactory(new ActivityEntranceConverterFactory())
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .validateEagerly(true)
                .build();
        try {
            ActivityEntranceApi api = retrofit.create(ActivityEntranceApi.class);
            Response<ViperActivityEntranceEntity> response = api.requestEntrance(params).execute();
            // isSuccessful() is true only for 2xx replies. Any other reply falls through to null.
            if (response != null && response.isSuccessful()) {
                ViperActivityEntranceEntity entity = response.body();
                // Requires all three checks. A reply with status 1 but no "data" object still
                // returns null.
                if (entity != null && entity.status == 1 && entity.data != null) {
                    return entity;
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return null;
    }

    /**
     * Builds the query map with a per-request key, the lowercase MD5 hex digest of appId, appKey,
     * versionCode and clientTime joined as text.
     */
    private static Map<String, String> buildSignedParams() {
        long appId = DisplayUtils.getAppId();
        String appKey = DisplayUtils.getSignKey();
        int versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // Seconds, not milliseconds, so the key changes at most once per second.
        long clientTime = System.currentTimeMillis() / 1000;
        // long plus String makes the whole expression a string join, not a sum. For example, appId
        // 7, key "k", version 3 and time 1000 give "7k31000".
        String keySource = appId + appKey + versionCode + clientTime;
        String encryptedKey = new Md5Helper().encode(keySource).toLowerCase();
        return RequestParamsBuilder.create()
                .put("appid", Long.valueOf(appId))
                .sign()
                .with("mid", "uuid", "dfid")
                .with("userid")
                .with("token")
                .put("key", encryptedKey)
                .build();
    }

    public interface ActivityEntranceApi {
        @GET(".")
        Call<ViperActivityEntranceEntity> requestEntrance(
                @QueryMap Map<String, String> params);
    }

    public static class ActivityEntranceConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ViperActivityEntranceEntity> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, ViperActivityEntranceEntity>() {
                @Override
                public ViperActivityEntranceEntity convert(ResponseBody value) throws IOException {
                    String result = value.string();
                    return parseEntrance(result);
                }
            };
        }

        /**
         * Missing or wrong-typed fields keep their optInt and optString defaults. Invalid JSON
         * returns an entity whose status is 0, which fetchEntrance then rejects.
         */
        private ViperActivityEntranceEntity parseEntrance(String result) {
            ViperActivityEntranceEntity entity = new ViperActivityEntranceEntity();
            try {
                JSONObject json = new JSONObject(result);
                entity.status = json.optInt("status");
                // The error code is read from "errcode" here, not "error_code".
                entity.errorCode = json.optInt("errcode");
                entity.errorMsg = json.optString("errmsg");

                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    ViperActivityEntranceEntity.Data data = new ViperActivityEntranceEntity.Data();
                    // Stays 0 when "is_show_entry" is missing.
                    data.isShowEntry = dataJson.optInt("is_show_entry");
                    data.iconUrl = dataJson.optString("icon_url");
                    data.jumpUrl = dataJson.optString("jump_url");
                    entity.data = data;
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            return entity;
        }
    }
}
