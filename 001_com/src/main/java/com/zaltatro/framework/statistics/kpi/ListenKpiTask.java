package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

/**
 * Listen record sent each time the player writes a play record: the count of listens it stands
 * for and a flag passed by the caller (the player manager sends 1, false per started track).
 */
public class ListenKpiTask extends StatisticsSender {

    private final int count;

    private final boolean flag;

    public ListenKpiTask(Context context, int count, boolean flag) {
        super(context);
        this.count = count;
        this.flag = flag;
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
        params.put("platid", deviceInfo.getPlatId());
        params.put("imei", StringUtils.normalize(deviceInfo.getImei()).toString());
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("apiver", String.valueOf(deviceInfo.getApiVersion()));
        params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        params.put("count", String.valueOf(count));
        params.put("flag", flag ? "1" : "0");
    }

    @Override
    public boolean checkSendable() {
        return count > 0;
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
