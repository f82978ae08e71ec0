/*
 * Sends a batch of MvAdStatistic items as one GET statistics report through StatisticsSender.
 * prepare adds fixed and device parameters and packs every item into a URL-encoded JSON array
 * under "content". handleResponse and onError only forward to the optional StatisticsCallback,
 * which MvAdStatisticsStore uses to either delete its saved file or count the ad offline again.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mv.request.MvAdStatisticsStore.StatisticsCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvAdStatisticsRequest extends StatisticsSender{
    
    private List<MvAdStatistic> items;
    private StatisticsCallback callback;
    
    /**
     * Protected, so it is created from this package (MvAdStatisticsStore.upload); the item list is
     * kept by reference and read only in prepare.
     */
    protected MvAdStatisticsRequest(Context context, List<MvAdStatistic> items, StatisticsCallback callback) {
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
        // type, appid and os are fixed literal values, while the remaining parameters describe the
        // current app version, user, device and network level.
        params.put("type", "5");
        params.put("appid", "2001");
        params.put("os", "1");
        params.put("ver" , Integer.toString(DisplayUtils.getVersionCode(KGApplication.getContext())));
        params.put("user_id", Long.toString(UserVipHelper.getLoginUserId()));
        params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        params.put("nettype", Integer.toString(NetworkUtils.getNetworkLevel(KGApplication.getContext())));
		
        JSONArray array = new JSONArray();
        for(MvAdStatistic item : items){
            // Item keys here are lowercase and include online, unlike the uppercase keys
            // MvAdStatisticsStore writes to its file.
            JSONObject object = new JSONObject();
            try {
                object.put("id", item.id);
                object.put("title", item.title);
                object.put("offline", item.offline);
                object.put("online", item.online);
                array.put(object);
            } catch (JSONException e) {
                // A failure on one item drops only that item from the array; the rest are still
                // reported.
                e.printStackTrace();
            }
            
        }
        // The whole array, for example [{"id":3,"title":"a","offline":0,"online":1}], is
        // URL-encoded into a single parameter.
        params.put("content", UrlEncodeUtils.urlEncode(array.toString()));
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public ConfigKey getConfigKey() {
        return null;
    }

    /**
     * Together with isOffline returning false, every dispatch of this request is attempted.
     */
    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    protected boolean isOffline() {
        return false;
    }

    @Override
    public void handleResponse(byte[] response) {
        if(callback != null){
            callback.onSuccess();
        }
    }

    @Override
    public void onError(String error) {
        if(callback != null){
            callback.onFailure();
        }
    }

}
