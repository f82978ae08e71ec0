/*
 * Reports a new install once. checkSendable passes until the persisted "install sent" flag is set,
 * and handleResponse sets that flag only on an "OK" reply. prepare fills params with cmd 100, a
 * key from KGKey.getAA, device-id details, OAID, MNC, local IP, channel id and an install type. It
 * posts to the same configured statistics URL as ActiveTask. On beta builds, each passing check
 * also dispatches a GrayPackageInstallStat.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.framework.mediatransfer.common.listener.NetworkAddressUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * 新安装
 *
 */
public class NewInstallTask extends StatisticsSender {

    public NewInstallTask(Context context) {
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
        // The device id is fetched once, so the key input and the mid, mid_material and mid_cache
        // params describe the same id.
        DeviceInfoUtils.DeviceIdResult deviceIdResult = DeviceInfoUtils.getDeviceIdResult(true);
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        DebugLog.logInfo("tracer-imei", deviceIdResult.toString());
        String imei = StringUtils.normalize(deviceIdResult.content);
        String channel = deviceInfo.getChannel();
        String ver = deviceInfo.getVersionName();
        String platId = deviceInfo.getPlatId();
        String ch = "";
        if (TextUtils.isEmpty(ch)) {
        }
        String qudao = "";
        String api = String.valueOf(deviceInfo.getApiVersion());
        String model = UrlEncodeUtils.urlEncode(deviceInfo.getModelRaw());
        // The key is built from, in this order, the key seed, ch, qudao, version name, platform,
        // channel, API level and normalized id. The same api string is also sent as apiver.
        String key = KGKey.getAA(
                deviceInfo.getKeySeed(),
                ch,
                qudao,
                ver,
                platId,
                channel,
                api,
                imei);
        // The phone's local address; none becomes "" so the "ip" param is never null.
        String ip = NetworkAddressUtil.getLocalIpAddress();
        if (ip == null) {
            ip = "";
        }
        params.put("cmd", "100");
        params.put("key", key);
        params.put("oaid", SettingPreferences.getInstance().getOaid());
        params.put("mid", deviceIdResult.content);
        params.put("mid_material", deviceIdResult.material + "");
        params.put("mid_cache", deviceIdResult.fromFileCache ? "1" : "0");
        params.put("model", model);
        params.put("mnc", DisplayUtils.getMnc(context));
        params.put("ip", ip);
        params.put("pkgcid", DisplayUtils.getChannelId(context));
        params.put("apiver", api);

        // type is "2" when the stored "is_cover" preference is true. Otherwise it is "1",
        // including when the preference was never set, because the default passed is false.
        if (SettingPreferences.getInstance().getBoolean("is_cover", false)) {
            params.put("type", "2");
        } else {
            params.put("type", "1");
        }

        //新安装的统计增加三个参数
        if (DebugLog.enabled) {
            DebugLog.log("StatTrace", "新安装统计增加三个参数-----" + params);
        }
    }

    @Override
    public boolean checkSendable() {
        // Returns false while the flag set by an "OK" reply stays set. A failed or unanswered send
        // leaves the flag false, so the install is tried again on a later check.
        if (SettingPreferences.getInstance().isSendNewInstallRecord()) {
            return false;
        }

        if (DebugLog.enabled)
            DebugLog.log("StatisticsNew", "-->add NewInstallTask record");

        // This runs inside the check, so the beta stat is dispatched on every check that returns
        // true, including retries after a failed send.
        if (DisplayUtils.isBetaVersion()) {
            StatisticsDispatcher.dispatch(new GrayPackageInstallStat(context));
        }
        return true;
    }

    @Override
    public void handleResponse(byte[] data) {
        String respString = new String(data);
        // The body is decoded with the default charset and compared ignoring case, so "ok" and
        // "OK" both count. Any other body leaves the flag unset.
        if ("OK".equalsIgnoreCase(respString)) {
            SettingPreferences.getInstance().setSendNewInstallRecord(true);
        }
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
