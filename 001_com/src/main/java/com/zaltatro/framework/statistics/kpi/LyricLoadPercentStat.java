/*
 * Posts a type-112 record holding a caller-supplied flag, plus platform, network and version name,
 * to the URL under listenStatsmoduleUrlTno. Unlike most senders here it is gated: checkSendable
 * allows the record only when UserVipHelper.isFlag31OrService() is true. Responses and errors are
 * ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class LyricLoadPercentStat extends StatisticsSender {

    /**
     * Sent unchanged as the flag parameter; the caller decides its value.
     */
    private int flag;

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlTno;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    public LyricLoadPercentStat(Context context, int flag) {
        super(context);
        this.flag = flag;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String versionName = deviceInfo.getVersionName();
        String platId = deviceInfo.getPlatform();
        String networkType = deviceInfo.getNetworkType();
        // This record uses the key ttype, not type, and includes no device id.
        params.put("ttype", String.valueOf(112));
        params.put("platid", platId);
        params.put("nettype", mapNetworkType(networkType));
        params.put("ver", versionName);
        params.put("flag", String.valueOf(flag));
    }

    @Override
    public boolean checkSendable() {
        // When the check fails, the method returns false and logs nothing.
        if (UserVipHelper.isFlag31OrService()) {
            if (DebugLog.enabled)
                DebugLog.info("StatisticsNew", "-->add LyricLoadPercentTask record ttype=112");
            return true;
        }
        return false;
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public void onError(String msg) {
    }

}
