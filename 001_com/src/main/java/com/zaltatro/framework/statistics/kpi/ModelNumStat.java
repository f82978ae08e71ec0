/*
 * Sends a GET record of type 17 to the URL under listenStatsmoduleUrlKgm. It carries a
 * caller-supplied number together with the device model, screen size, channel and version data.
 * prepare fills the inherited params map, sending is always allowed, and responses and errors are
 * ignored.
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

public class ModelNumStat extends StatisticsSender {
    /**
     * Sent as num in decimal form.
     */
    private int num = 0;

    public ModelNumStat(Context context, int num) {
        super(context);
        this.num = num;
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
        String versionName = deviceInfo.getVersionName();
        String platId = deviceInfo.getPlatform();
        // apiver is the numeric version code, while ver below is the version name.
        String apiVersionNo = String.valueOf(deviceInfo.getVersionCode());
        String WH = deviceInfo.getScreenSize();
        // The model name is URL-encoded so that spaces and reserved characters in it survive the
        // query string.
        String model = UrlEncodeUtils.urlEncode(deviceInfo.getModel());
        params.put("type", "17");
        params.put("imei", imei);
        params.put("platid", platId);
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("apiver", apiVersionNo);
        params.put("ver", versionName);
        // The network type here comes from DisplayUtils rather than from the device info object.
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        params.put("wh", WH);
        params.put("model", model);
        params.put("num", String.valueOf(num));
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
