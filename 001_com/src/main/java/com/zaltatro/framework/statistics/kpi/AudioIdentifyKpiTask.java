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
 * Reports one step of the song-recognition screen (opening it, starting a recognition, a result,
 * a failure, ...), named by its action code, as type 44.
 */
public class AudioIdentifyKpiTask extends StatisticsSender {

    private final int action;

    public AudioIdentifyKpiTask(Context context, int action) {
        super(context);
        this.action = action;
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
        params.put("type", "44");
        params.put("platid", deviceInfo.getPlatId());
        params.put("imei", StringUtils.normalize(deviceInfo.getImei()).toString());
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("apiver", String.valueOf(deviceInfo.getApiVersion()));
        params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        params.put("action", String.valueOf(action));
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
