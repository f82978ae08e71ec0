/*
 * Sends the listening duration passed to the constructor as a ttype 113 record to the Tno URL,
 * with platform, version name and mapped network type. It is sendable only when isFlag31OrService
 * holds and the duration is positive. The response and error hooks are empty, and no headers are
 * supplied.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;

public class SongTimeTask extends StatisticsSender {

    /**
     * Sent unchanged as the "time" param, e.g. 1500 gives time=1500; zero or negative values are
     * never sent.
     */
    private long milliSeconds;// 收听歌曲时长

    public SongTimeTask(Context context, long sSongTime) {
        super(context);
        milliSeconds = sSongTime;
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
        params.put("ttype", String.valueOf(113));
        params.put("platid", platform);
        params.put("ver", ver);
        params.put("nettype", mapNetworkType(nettype));
        params.put("time", String.valueOf(milliSeconds));
    }

    @Override
    public boolean checkSendable() {

        // The flag check comes first, so a positive duration is still dropped when the check
        // fails.
        if (!UserVipHelper.isFlag31OrService()) {
			return false;
        }

        if (milliSeconds <= 0) {
			return false;
        }

        if (DebugLog.enabled) {
            DebugLog.log("StatisticsNew", "-->add NetSongTimeTask record ttype=113");
        }
        if (DebugLog.enabled)
            DebugLog.log("netsong", "榜单时长：" + milliSeconds);
        return true;
    }

    @Override
    public void handleResponse(byte[] data) {

	}

    @Override
    public void onError(String error) {

	}

    @Override
    public Header[] getHeaders() {
		return null;
	}

    @Override
    public String getMethod() {
        return "POST";
    }
}
