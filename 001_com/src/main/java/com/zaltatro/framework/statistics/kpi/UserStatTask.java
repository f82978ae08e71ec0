package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.DailyStatGate;

/**
 * The user's player settings (the three values PlayModeSetting gives) as a statistics record, at
 * most once a day; mode tells which report sent them.
 */
public class UserStatTask extends StatisticsSender {

    private final int primary;
    private final int secondary;
    private final int tertiary;
    private final int mode;

    public UserStatTask(Context context, int primary, int secondary, int tertiary, int mode) {
        super(context);
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.mode = mode;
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
        params.put("ver", deviceinfo.getVersion());
        params.put("platid", deviceinfo.getPlatId());
        params.put("primary", String.valueOf(primary));
        params.put("secondary", String.valueOf(secondary));
        params.put("tertiary", String.valueOf(tertiary));
        params.put("mode", String.valueOf(mode));
    }

    @Override
    public boolean checkSendable() {
        return DailyStatGate.shouldReport("user_stat_" + mode);
    }

    @Override
    public void handleResponse(byte[] response) {
    }

    @Override
    public void onError(String errorString) {
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
