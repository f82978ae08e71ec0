/*
 * Loads the viper new-entry configuration, using a local cache first. loadConfig returns the
 * cached copy when the cache file exists and parses, and schedules requestConfig five seconds
 * later to refresh it; otherwise it calls requestConfig directly. requestConfig signs the query
 * and fetches through a Retrofit service built on each call. It parses the data.value string with
 * Gson and writes the raw string to the cache file on a background thread, so the next loadConfig
 * picks up the newer data.
 */
package com.zaltatro.hw.biz.viperconfig;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.GsonConverterFactory;
import com.zaltatro.common.network.swr.CacheKeyIgnoreQueryParams;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.ThreadUtil2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class ViperNewEntryConfigLoader {

    private static String keyword = "ac299fcf-d88a-11ea-a40f-4cd98f3d00ed";

    /**
     * 获取 viper 新入口配置信息
     */
    public ViperNewEntryConfigEntity loadConfig() {
        long sTime = System.currentTimeMillis();
        if (FileUtils.isFileExists(CommonConstants.VIPER_NEW_ENTRY_CONFIG_CACHE)) {
            byte[] bytes = FileUtils.readFileBytes(CommonConstants.VIPER_NEW_ENTRY_CONFIG_CACHE);
            // If decoding or parsing the cache throws, the empty catch falls through to a network
            // request.
            try {
                String json = new String(bytes, "UTF-8");
                // An empty cache file makes Gson return null, which is still returned, and the
                // refresh is still scheduled.
                ViperNewEntryConfigEntity configEntity = new Gson().fromJson(json, ViperNewEntryConfigEntity.class);
                if (DebugLog.enabled) {
                    DebugLog.log("ViperNewEntryConfigProtocol", "requestViperConfig: cache cost=" + (System.currentTimeMillis() - sTime));
                }
                // 命中缓存后延迟 5s 再请求刷新
                ThreadUtil2.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig();
                    }
                }, 10 / 2, TimeUnit.SECONDS);
                // The refresh's return value is discarded; its effect is the cache file it writes,
                // which the next loadConfig reads.
                return configEntity;
            } catch (Exception e) {
            }
        }
        return requestConfig();
    }

    public ViperNewEntryConfigEntity requestConfig() {
        long sTime = System.currentTimeMillis();
        ViperNewEntryConfigEntity viperConfigEntity = null;

        // Returns null without any request when offline or when the service flag is off; a cache
        // miss in loadConfig then also yields null.
        if (!DisplayUtils.isNetworkAvailable() || !UserVipHelper.isServiceFlag()) {
            return viperConfigEntity;
        }

        Map<String, String> params = new HashMap<String, String>(8);
        int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String clientTime = System.currentTimeMillis() + "";
        int clientVer = CodeUtils.getVersionCode(KGApplication.getContext());
        // The same concatenated MD5 signature as the other viper loaders. Every value is put as a
        // String because the Retrofit query map is typed Map<String, String>.
        String key = Md5Helper.md5(appId + ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey) + clientVer + clientTime);
        params.put("appid", String.valueOf(appId));
        params.put("clientver", String.valueOf(clientVer));
        params.put("clienttime", clientTime);
        params.put("keyword", keyword);
        params.put("key", key);

        // time1 to time4 only feed the debug log: parameter building, Retrofit setup, the blocking
        // execute, and parsing plus scheduling the cache write.
        long time1 = System.currentTimeMillis() - sTime;
        try {
            long time = System.currentTimeMillis();
            // A fresh Retrofit instance is built per call. Its call factory gets the URL that
            // NetworkUrls resolves from the config key and a fallback string, and validateEagerly
            // checks the service interface as soon as create runs.
            Call<ViperNewEntryConfigResponse> call = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.listenHifiStoreGetStoreGeneral,
                            "https://config.example/v1/general")))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .validateEagerly(true)
                    .build()
                    .create(ViperNewEntryConfigService.class)
                    .queryConfig(params);
            long time2 = System.currentTimeMillis() - time;

            time = System.currentTimeMillis();
            // Synchronous Retrofit execute: it blocks the calling thread until a response arrives
            // or an exception is thrown, and the catch below turns any exception into a null
            // result.
            Response<ViperNewEntryConfigResponse> response = call.execute();
            long time3 = System.currentTimeMillis() - time;
            time = System.currentTimeMillis();
            // Each level of the data.value envelope may be missing, so all four checks guard the
            // parse; if any fails, the entity stays null.
            if (response.isSuccessful() && response.body() != null && response.body().data != null && response.body().data.value != null) {
                viperConfigEntity = new Gson().fromJson(response.body().data.value, ViperNewEntryConfigEntity.class);

                // The cache write runs after parsing and off the calling thread. Clearing value
                // afterwards does not affect the returned entity, which was already built from it.
                ThreadUtil2.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.writeVersion(CommonConstants.VIPER_NEW_ENTRY_CONFIG_CACHE, 1);
                        // Stores the raw JSON string rather than the entity, so loadConfig parses
                        // it with the same Gson call.
                        FileUtils.writeBytes(CommonConstants.VIPER_NEW_ENTRY_CONFIG_CACHE, response.body().data.value.getBytes());
                        response.body().data.value = null;
                    }
                });

                long time4 = System.currentTimeMillis() - time;
                if (DebugLog.enabled) {
                    DebugLog.log("tester", "requestViperConfig: cost1=" + time1
                            + ", cost2=" + time2
                            + ", cost3=" + time3
                            + ", cost4=" + time4
                            + ", totalCost=" + (System.currentTimeMillis() - sTime) + "ms"
                            + ", message=" + response.message());
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.warn("ViperNewEntryConfigProtocol", "http request failed: " + ((response != null) ? response.code() : "null response"));
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return viperConfigEntity;
    }

    /**
     * Path "." resolves to the base URL itself, and the parameters travel as a query map. key and
     * clienttime are the two parameters that change on every request, and they are the names
     * listed in CacheKeyIgnoreQueryParams.
     */
    private interface ViperNewEntryConfigService {
        @GET(".")
        @CacheKeyIgnoreQueryParams(names = {"key", "clienttime"})
        Call<ViperNewEntryConfigResponse> queryConfig(
                @QueryMap Map<String, String> params
        );
    }


    /**
     * Maps the envelope data.value, where value is a JSON string that is later parsed into
     * ViperNewEntryConfigEntity.
     */
    public static class ViperNewEntryConfigResponse {
        @SerializedName("data")
        public ViperNewEntryConfigData data;

        public static class ViperNewEntryConfigData {
            @SerializedName("value")
            public String value;
        }
    }
}
