/*
 * Sends a batch of exposure counts as a GET statistics request and tells the caller's
 * UploadCallback how it went. prepare fills the inherited params with the caller's type, fixed app
 * and os fields, user, device, network and version values, and the items as a URL-encoded JSON
 * array; the URL is read from ConfigManager2. handleResponse means success whatever the body, and
 * onError means failure.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传收集到的曝光信息
 */
public class ExposureUploadTask extends StatisticsSender {

    public interface UploadCallback {
        /**
         * 上传成功
         */
        void onSuccess();

        /**
         * 上传失败
         */
        void onFailure();
    }

    private List<ExposureItem> items;
    private UploadCallback callback;
    /**
     * Sent as the type parameter; the stores in this package pass 6 and 7.
     */
    private int type;

    protected ExposureUploadTask(Context context, List<ExposureItem> items, UploadCallback callback, int type) {
        super(context);
        this.items = items;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(AppConfigKeys.listenStatsmoduleUrlMobilead);
    }

    @Override
    public void prepare() {
        params.put("type", String.valueOf(type));
        params.put("appid", "2001");
        params.put("os", "1");
        // A logged-out user is sent as user_id 0.
        params.put("user_id", String.valueOf(UserVipHelper.hasLoginUser() ? UserVipHelper.getLoginUserId() : 0L));
        // Unlike BannerExposureUploadTask, these values come from the context given to the
        // constructor.
        params.put("mid", DisplayUtils.getMid(context));
        params.put("nettype", String.valueOf(DisplayUtils.getNetworkType(context)));
        params.put("ver", Integer.toString(DisplayUtils.getVersionCode(context)));

        JSONArray array = new JSONArray();
        // Each item carries id, title, offline and online; an item that fails to serialize is
        // skipped, not the batch.
        for (ExposureItem exposureItem : items) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", exposureItem.itemId);
                object.put("title", exposureItem.title);
                object.put("offline", exposureItem.offlineCount);
                object.put("online", exposureItem.onlineCount);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("content", UrlEncodeUtils.urlEncode(array.toString()));
    }

    @Override
    public void handleResponse(byte[] response) {
        // Callback may be null, in which case the result is dropped; the response bytes are not
        // read.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(String s) {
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
