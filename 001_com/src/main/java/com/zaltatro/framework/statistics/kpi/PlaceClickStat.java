/*
 * Sends a GET record of type 34 to the URL under listenStatsmoduleUrlKgm. It carries the place,
 * click, show-count, bid and btype fields, plus device model, screen size, channel and version
 * data. Values come from the constructor and are turned into strings in prepare. Sending is always
 * allowed, and responses and errors are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class PlaceClickStat extends StatisticsSender{
    private int place = 0;
    private int click = 0;
    private int showTimes = 0;
    private String extraText;
    private int bid = 0;
    /**
     * Put unchanged as btype. Unlike the int fields it is not converted, so a null value reaches
     * the map as null.
     */
    private String btype;

    public PlaceClickStat(Context context, int place, int click,int showTimes,String extraText,int bid,String btype) {
        super(context);
        this.place = place;
        this.click = click;
        this.showTimes = showTimes;
        this.extraText = extraText;
        this.bid = bid;
        this.btype = btype;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
        String platId = deviceInfo.getPlatform();
        String networkType = deviceInfo.getNetworkType();
        // apiver is the device version code; ver below is the app version code from DisplayUtils,
        // and both are numeric.
        String apiVersionNo = String.valueOf(deviceInfo.getVersionCode());
        // The model is URL-encoded for the query string, while the screen size is sent as is.
        String model = UrlEncodeUtils.urlEncode(deviceInfo.getModel());
        params.put("type", "34");
        params.put("imei", imei);
        params.put("platid", platId);
        params.put("apiver",apiVersionNo);
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("nettype", mapNetworkType(networkType));
        params.put("ver", String.valueOf(DisplayUtils.getAppVersionCode(context)));
        params.put("model", model);
        params.put("wh", deviceInfo.getScreenSize());
        // The integer fields go out in decimal: a showTimes of 3 becomes "3".
        params.put("place",String.valueOf(place));
        params.put("click",String.valueOf(click));
        params.put("showtimes",String.valueOf(showTimes));
        params.put("bid",String.valueOf(bid));
        params.put("btype",btype);
    }

    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public void onError(String msg) {

    }
}
