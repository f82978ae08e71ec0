/*
 * Sends a one-time deep-activity report by POST to the general statistics URL once the stored
 * play, download or search count reaches 5; stat type 2 goes inside the key. Two flags guard it:
 * the static deepActiveSent stops repeat approvals within the process, and the persisted flag is
 * set only when the server answers OK. onError and reset clear the static flag, so the task can be
 * approved again after a failure or a reset.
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

public class DeepActiveTask extends StatisticsSender {

    /**
     * Shared by every instance in the process and never persisted. checkSendable sets it on
     * approval, and onError or reset clears it.
     */
    private static boolean deepActiveSent = false;

    public DeepActiveTask(Context context) {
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
        String stat_type = String.valueOf(2);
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
        // 未上报过且任一计数达到5次时，上报一次
        if (deepActiveSent) {
            return false;
        } else if (!SettingPreferences.getInstance()
                .isSendDeepActiveRecord()
                && (SettingPreferences.getInstance().getPlayNum() >= 5
                || SettingPreferences.getInstance().getDownloadNum() >= 5
                || SettingPreferences.getInstance().getSearchNum() >= 5)) {
            if (DebugLog.enabled) {
                DebugLog.log("StatisticsNew", "-->add DeepActiveTask record");
            }
            deepActiveSent = true;
            return true;
        }
        return false;
    }

    @Override
    public void handleResponse(byte[] response) {
        // The body is decoded with the platform default charset and compared case-insensitively,
        // so "ok" also counts. Any other body leaves the persisted flag unset while deepActiveSent
        // stays true, so no new approval comes until reset or a new process.
        if ("OK".equalsIgnoreCase(new String(response))) {
            SettingPreferences.getInstance().setSendDeepActiveRecord(true);
        }
    }

    @Override
    public void onError(String errorString) {
        deepActiveSent = false;
    }

    @Override
    public void reset() {
        super.reset();
        deepActiveSent = false;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

}
