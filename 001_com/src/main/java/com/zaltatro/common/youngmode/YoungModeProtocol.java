/*
 * Sends young-mode status requests as JSON POSTs through Retrofit and returns them as RxJava
 * Observables. Each call builds its own Retrofit client whose call factory targets a URL from
 * NetworkUrls, chosen by a config key with a default. It then builds a body holding the user id
 * and an encrypted block of client time and token, and a query map with the same client time and
 * token plus common params derived from the body. editTeenagerStatus adds the password, action and
 * expiry fields; getTeenagerStatus sends only the user id.
 */
package com.zaltatro.common.youngmode;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.Retrofit;

public class YoungModeProtocol {
    /**
     * Source-retention only: it lists the two action strings for editTeenagerStatus and is not
     * checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
        public static final String add = "add";
        public static final String delete = "delete";
    }

    interface YoungModeApi {
        /**
         * "." posts to the base URL itself, and the call factory given to Retrofit supplies the
         * configured endpoint.
         */
        @POST(".")
        rx.Observable<EditYoungModeResponse> editStatus(@QueryMap Map<String, String> map, @Body RequestBody requestBody);

        @POST(".")
        rx.Observable<GetYoungModeResponse> getStatus(@QueryMap Map<String, String> map, @Body RequestBody requestBody);
    }

    public rx.Observable<EditYoungModeResponse> editTeenagerStatus(long userId, String deviceId, String action, int expiredAt) {
        String mid;
        // A negative expiry becomes -1; for example, -5 becomes -1, while 0 and positive values
        // pass through unchanged.
        int expiredAt2 = expiredAt >= 0 ? expiredAt : -1;
        // A new Retrofit client is built on every call. Gson parses the response and the RxJava
        // adapter returns an Observable.
        YoungModeApi api = new Retrofit.Builder().addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenCommonUrlUpdateYoungModeInfo, "https://relation.user.musicapp.example/v1/edit_teenager_status"))).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(YoungModeApi.class);
        // The client time is in seconds, and the same string goes into both the encrypted block
        // and the query so the two match.
        long currentTime = System.currentTimeMillis() / 1000;
        String clientTime = "" + currentTime;
        // A logged-in user's token is sent; otherwise "-" is sent in its place.
        if (UserVipHelper.hasLoginUser()) {
            mid = UserVipHelper.getTokenOrCloud();
        } else {
            mid = "-";
        }
        JSONObject oriParamsJsonObject = new JSONObject();
        try {
            oriParamsJsonObject.put("clienttime", clientTime);
            oriParamsJsonObject.put("token", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String oriParamsStr = oriParamsJsonObject.toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", String.valueOf(userId));
            // The deviceId argument is sent under the password key.
            jsonObject.put("password", String.valueOf(deviceId));
            jsonObject.put("action", String.valueOf(action));
            jsonObject.put("expired", String.valueOf(expiredAt2));
            // The client time and token JSON is encrypted with a key string read from config.
            jsonObject.put("", ParamEncryptor.encrypt(oriParamsStr, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        // The body is the exact string that withBody below receives, so the two must be built from
        // the same jsonStr.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        // Besides client time, token and plat=1, the builder adds the common params named in
        // with() and uses the body string.
        Map<String, String> queryParams = RequestParamsBuilder.create().put("clienttime", clientTime).put("token", mid).put("plat", "1").with("appid", "clientver", "mid", "uuid", "dfid").withBody(jsonStr).build();
        // Retrofit's RxJava Observables are cold, so no request is sent until the caller
        // subscribes.
        return api.editStatus(queryParams, requestBody);
    }

    /**
     * Builds the same request as editTeenagerStatus but carries only the user id; the password
     * dialog calls it with 0.
     */
    public rx.Observable<GetYoungModeResponse> getTeenagerStatus(long userId) {
        String mid;
        YoungModeApi api = new Retrofit.Builder().addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenCommonUrlGetYoungModeInfo, "https://relation.user.musicapp.example/v1/get_teenager_status"))).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(YoungModeApi.class);
        long currentTime = System.currentTimeMillis() / 1000;
        String clientTime = "" + currentTime;
        if (UserVipHelper.hasLoginUser()) {
            mid = UserVipHelper.getTokenOrCloud();
        } else {
            mid = "-";
        }
        JSONObject oriParamsJsonObject = new JSONObject();
        try {
            oriParamsJsonObject.put("clienttime", clientTime);
            oriParamsJsonObject.put("token", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String oriParamsStr = oriParamsJsonObject.toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", String.valueOf(userId));
            jsonObject.put("", ParamEncryptor.encrypt(oriParamsStr, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        Map<String, String> queryParams = RequestParamsBuilder.create().put("clienttime", clientTime).put("token", mid).put("plat", "1").with("appid", "clientver", "mid", "uuid", "dfid").withBody(jsonStr).build();
        return api.getStatus(queryParams, requestBody);
    }
}
