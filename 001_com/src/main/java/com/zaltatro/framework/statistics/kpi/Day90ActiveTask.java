/*
 * Sends a one-time activity report by POST to the general statistics URL for installs between 30
 * and 90 days past activation. checkSendable compares the current time in seconds with the stored
 * activation time and sets a persisted flag when it approves. prepare sends cmd 101, a key built
 * from device and version fields with stat type 5, the encoded model and the API level. Responses
 * and errors are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class Day90ActiveTask extends StatisticsSender {

    public Day90ActiveTask(Context context) {
        super(context);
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
        // Type 5 goes only into the key built by getBB; cmd "101" and the other parameters match
        // the day-7 and day-30 reports.
        String stat_type = String.valueOf(5);
        String app_id = deviceinfo.getChannel();
        String app_version = deviceinfo.getVersion();
        String pid = deviceinfo.getPlatId();
        String imei = StringUtils.toText(deviceinfo.getImei()).toString();
        String wh = deviceinfo.getWh();
        String bb = KGKey.getBB(wh, app_version, pid, app_id, stat_type, imei);
        String model = UrlEncodeUtils.urlEncode(deviceinfo.getModel());

        params.put("cmd", "101");
        params.put("key", bb);
        params.put("model", model);
        params.put("apiver", String.valueOf(deviceinfo.getApiVer()));
    }

    @Override
    public boolean checkSendable() {
        long active_date = SettingPreferences.getInstance().getActiveDate();
        // 2592000 seconds is 30 days and 7776000 is 90 days. At 45 days (3888000 seconds) the
        // window is open, and it starts exactly where the day-30 window ends.
        long cha = System.currentTimeMillis() / 1000l - active_date;
        // 激活后第30至90天内只上报一次（单位：秒）
        if (!SettingPreferences.getInstance().isSend90DaysAliveRecord()
                && cha >= 2592000 && cha < 7776000) {
            // Setting the flag here, before sending, limits this report to one approval per stored
            // preferences whatever the request outcome.
            SettingPreferences.getInstance().setSend90DaysAliveRecord(true);
            if (DebugLog.enabled) {
                DebugLog.log("StatisticsNew", "-->add Day90ActiveTask record");
            }
            return true;
        }
        return false;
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
