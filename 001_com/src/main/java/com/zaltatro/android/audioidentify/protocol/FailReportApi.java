/*
 * Sends a failure report for a song and returns the Retrofit call as an RxJava Observable.
 * reportFailure builds a new Retrofit client on every call. It puts login and device identifiers
 * into request parameters, serializes the song fields to JSON with JsonUtil, and posts that JSON
 * as the body. The Observable comes from Retrofit's RxJava call adapter, so the request goes out
 * only when a caller subscribes.
 */
package com.zaltatro.android.audioidentify.protocol;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userinfo.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public class FailReportApi {

    @Nullable
    public static Observable<BaseFuFuHttpEntity> reportFailure(String songName, long mixSongId, String hash,
                                                             int reportType, int type) {
        // Expects a logged-in user: userId and token are read from this result without a null
        // check.
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        // The address comes from NetworkUrls.getUrl with the FUfunetwork key and a default URL. It
        // is handed to EndpointCallFactory, which Retrofit then uses to make the call.
        FailReportService service = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(
                        AppConfigKeys.FUfunetwork, "https://report.example/v2/fail_report")))
                .build()
                .create(FailReportService.class);

        Map<String, String> headMap = new HashMap<>();
        headMap.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        headMap.put("userid", String.valueOf(userInfo.userId));
        headMap.put("token", userInfo.token);

        // These fields make up the JSON body. Numeric arguments are sent as strings, so type 2
        // becomes "2".
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("type", String.valueOf(type));
        parmMap.put("songname", songName);
        parmMap.put("mixsongid", String.valueOf(mixSongId));
        parmMap.put("hash", hash);
        parmMap.put("report_type", String.valueOf(reportType));

        // The same JSON string goes to RequestParamsBuilder through withBody and is also sent as
        // the request body, so both carry identical content.
        String json = JsonUtil.toJson(parmMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        return service.report(RequestParamsBuilder.create().putAll(headMap).withBody(json).build(), requestBody);
    }

    public interface FailReportService {

        /**
         * POST to "." targets the base URL itself. The query map carries the identifiers and
         * body-derived params built in reportFailure.
         */
        @POST(".")
        Observable<BaseFuFuHttpEntity> report(@QueryMap Map<String, String> map, @Body RequestBody body);
    }
}
