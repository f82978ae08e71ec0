/*
 * Sends one batch of banner exposure counts as a GET statistics request and reports the outcome to
 * the store's callback. prepare fills the inherited params with fixed type, app and os fields, the
 * app version code and the items as a URL-encoded JSON array; the URL comes from ConfigManager2.
 * Any response body counts as success, and any error as failure.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.content.Context;
import android.util.Log;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传收集到的banner曝光信息
 */
public class BannerExposureUploadTask extends StatisticsSender {

    private List<BannerExposureItem> items;
    private BannerExposureStore.BannerStoreCallback callback;

    protected BannerExposureUploadTask(Context context, List<BannerExposureItem> items, BannerExposureStore.BannerStoreCallback callback) {
        super(context);
        this.items = items;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(AppConfigKeys.listenStatsmoduleUrlMobilead);
    }

    @Override
    public void prepare() {

        // type 3 is fixed here, whereas ExposureUploadTask takes its type from its caller.
        params.put("type", "3");
        params.put("appid", "2001");
        params.put("os", "1");
        params.put("ver", Integer.toString(DisplayUtils.getVersionCode(KGApplication.getContext())));

        JSONArray array = new JSONArray();
        // Keys are lowercase and include online, unlike the uppercase ID, TITLE and COUNT keys the
        // store writes to disk.
        for (BannerExposureItem bannerExposureItem : items) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", bannerExposureItem.itemId);
                object.put("title", bannerExposureItem.title);
                object.put("offline", bannerExposureItem.offlineCount);
                object.put("online", bannerExposureItem.onlineCount);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("content", UrlEncodeUtils.urlEncode(array.toString()));

    }

    @Override
    public void handleResponse(byte[] response) {
        // The response bytes are not inspected; callback may be null, in which case the result is
        // dropped.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(String s) {
        Log.e("asmith", "onFaile = " + s);
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    protected boolean isOffline() {
        return false;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public ConfigKey getConfigKey() {
        return null;
    }

    @Override
    public boolean checkSendable() {
        return true;

    }
}
