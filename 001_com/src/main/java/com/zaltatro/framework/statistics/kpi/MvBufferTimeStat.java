/*
 * Posts a type-39 record to the URL under listenStatsmoduleUrlKgm. It carries a buffering time and
 * the sound quality in use, plus platform, network and version name. Both values are fixed at
 * construction and prepare turns them into strings. checkSendable always allows sending, after an
 * optional debug log.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class MvBufferTimeStat extends StatisticsSender {

    /**
     * Sent as given; the caller chooses its unit.
     */
    private long time;

    /**
     * Must be non-null: prepare reads its value and the debug log reads its label.
     */
    private SoundQuality qualityEntity;

    public MvBufferTimeStat(Context context, long time, SoundQuality qualityEntity) {
        super(context);
        this.time = time;
        this.qualityEntity = qualityEntity;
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
    public String getMethod() {
        return "POST";
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String versionName = deviceInfo.getVersionName();
        String platId = deviceInfo.getPlatform();
        String networkType = deviceInfo.getNetworkType();
        params.put("type", String.valueOf(39));
        params.put("time", String.valueOf(time));
        params.put("nettype", mapNetworkType(networkType));
        params.put("platid", platId);
        params.put("ver", versionName);
        // quality carries the numeric value of the SoundQuality, not its label.
        params.put("quality", String.valueOf(qualityEntity.getValue()));
    }

    @Override
    public boolean checkSendable() {
        // The log message is built only in debug mode, but the method returns true either way.
        if (DebugLog.enabled)
            DebugLog.info("StatisticsNew", "-->add MVBufferTimeExTask record type=39 time="
                    + time + " quality=" + qualityEntity.getLabel());

        return true;
    }

    @Override
    public void onError(String msg) {
    }
}
