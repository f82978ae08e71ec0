package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Sends a record of type "45" by GET when a search result tab shows its first page; tab names the
 * tab ("1" songs, "3" albums, "4" recommended songs, "5" lyrics, as the result pages pass it).
 */
public class SearchTabKpiTask extends StatisticsSender {
    private final String tab;

    public SearchTabKpiTask(Context context, String tab) {
        super(context);
        this.tab = tab;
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
        DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
        params.put("type", "45");
        params.put("platid", dev.getPlatformId());
        params.put("nettype", mapNetworkType(dev.getNetworkType()));
        params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("tab", tab == null ? "" : tab);
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean checkSendable() {
        return true;
    }
}
