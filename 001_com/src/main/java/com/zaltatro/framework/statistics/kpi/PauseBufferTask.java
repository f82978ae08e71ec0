/*
 * Reports pause and buffering counts from LoginManager as a ttype 107 record to the Tno URL.
 * checkSendable reads the counts into fields and passes only when isFlag31OrService holds and at
 * least one pause was counted. prepare then copies the fields into params and asks LoginManager to
 * report and clear its counts. prepare depends on checkSendable having run first; otherwise both
 * fields are still 0.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class PauseBufferTask extends StatisticsSender {


    private int totalCount;// 暂停次数
    private int cacheCount;//缓冲次数

    public PauseBufferTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlTno;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String ver = deviceInfo.getVersionName();
        String platform = deviceInfo.getPlatId();
        String nettype = deviceInfo.getNetworkType();
        params.put("ttype", String.valueOf(107));
        // Values come from the fields filled in checkSendable; they are not re-read here.
        params.put("total", String.valueOf(totalCount));
        params.put("cache", String.valueOf(cacheCount));
        params.put("platid", platform);
        params.put("nettype", mapNetworkType(nettype));
        params.put("ver", ver);
        // The counts are already copied into params before LoginManager reports and clears them,
        // so clearing cannot change this record.
        LoginManager.reportPauseCounts();
        LoginManager.clearPauseCounts();
    }

    @Override
    public boolean checkSendable() {
        if (!UserVipHelper.isFlag31OrService()) {
			return false;
        }
        totalCount = LoginManager.getPauseTotalCount();
        cacheCount = LoginManager.getPauseCacheCount();
        // Only totalCount decides whether to send. For example, total 3 and cache 0 still sends
        // total=3 and cache=0.
        if (totalCount > 0) {
            if (DebugLog.enabled) {
                DebugLog.log("StatisticsNew", "-->add NetSongPauseBufferTask record" + " ttype=107 sTotal=" + totalCount + " sCache=" + cacheCount);
            }
            return true;
        }
        return false;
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
