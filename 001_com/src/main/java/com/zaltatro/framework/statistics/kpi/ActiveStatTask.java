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
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.framework.statistics.DailyStatGate;

/**
 * The active record of a given stat type (as Day7ActiveTask sends type 3, Day30 type 4, Day90
 * type 5), posted to the statistics address. Without repeat it goes out at most once a day.
 */
public class ActiveStatTask extends StatisticsSender {

    private final int statType;
    private final boolean repeat;

    public ActiveStatTask(Context context, int statType, boolean repeat) {
        super(context);
        this.statType = statType;
        this.repeat = repeat;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlStatistics;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceinfo = DisplayUtils.getDeviceInfo(context);
        String type = String.valueOf(statType);
        String appId = deviceinfo.getChannel();
        String appVersion = deviceinfo.getVersion();
        String pid = deviceinfo.getPlatId();
        String imei = StringUtils.toText(deviceinfo.getImei()).toString();
        String wh = deviceinfo.getWh();
        params.put("cmd", "101");
        params.put("key", KGKey.getBB(wh, appVersion, pid, appId, type, imei));
        params.put("model", UrlEncodeUtils.urlEncode(deviceinfo.getModel()));
        params.put("apiver", String.valueOf(deviceinfo.getApiVer()));
    }

    @Override
    public boolean checkSendable() {
        return repeat || DailyStatGate.shouldReport("active_stat_" + statType);
    }

    @Override
    public void handleResponse(byte[] response) {
    }

    @Override
    public void onError(String errorString) {
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
