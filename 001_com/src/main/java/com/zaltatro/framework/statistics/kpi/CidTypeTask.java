/*
 * Reports a stream type as a type "4" record to the Kgm statistics URL. It also sends platform,
 * normalized IMEI, channel id, API level, version name and mapped network type. The stream type
 * comes from the constructor, checkSendable always returns true, and the response and error hooks
 * are empty.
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

public class CidTypeTask extends StatisticsSender {

    /**
     * Sent unchanged as "stype", e.g. new CidTypeTask(ctx, 2) sends stype=2.
     */
    private int streamType;

    public CidTypeTask(Context context, int type) {
        super(context);
        streamType = type;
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
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
        String versionName = deviceInfo.getVersionName();
        String platform = deviceInfo.getPlatId();
        String apiver = String.valueOf(deviceInfo.getApiVersion());

        params.put("type", "4");
        params.put("platid", platform);
        params.put("imei", imei);
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("apiver", apiver);
        params.put("ver", versionName);
        // The network type is read straight from DisplayUtils here and converted by the base
        // class's mapNetworkType.
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        params.put("stype", String.valueOf(streamType));

    }

    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public String getMethod() {
        return "POST";
    }

}
