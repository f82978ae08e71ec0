/*
 * Posts a signed report of this installed build to the URL configured under
 * listenStatsmoduleUrlGray. The report gives channel, version, git version and device ids. prepare
 * works in stages: it puts the plain fields, then an MD5 key over several of them, then a
 * signature over the whole map. checkSendable always allows sending.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.update.UpdateManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

/**
 * 安装了灰度包的情况 统计任务
 */
public class GrayPackageInstallStat extends StatisticsSender {

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlGray;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    public GrayPackageInstallStat(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.normalize(deviceInfo.getImei());
        String ch = DisplayUtils.getChannelId(context);
        String ver = deviceInfo.getVersionName();
        String plat = UpdateManager.getChannelId();
        String gitVersion = DeviceInfoUtils.getGitVersion();

        params.put("plat", plat);
        params.put("ver", ver);
        params.put("chl", ch);
        params.put("gitversion", gitVersion);

        // The key is the MD5 of plat, ver, chl, imei and gitversion joined with no separator, in
        // that order. Changing the order or any part changes the key.
        String k = plat + ver + ch + imei + gitVersion;
        Md5Helper md5 = new Md5Helper();

        params.put("key", md5.hash(k));
        // Time is sent in whole seconds, truncated: 12345 ms gives "12".
        params.put("clienttime", String.valueOf((System.currentTimeMillis()) / 1000L));
        // mid reuses the normalized IMEI rather than a separate device id.
        params.put("mid", imei);
        params.put("uuid", "-");
        params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash());
        params.put("clientver", String.valueOf(DisplayUtils.getAppVersionCode(KGCommonApplication.getContext())));
        params.put("appid", ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid));
        // The signature covers every entry put so far, so it must stay the last put. Any parameter
        // added after it would not be covered.
        params.put("signature", RequestParamsBuilder.sign(RequestParamsBuilder.joinParams(params)));

    }

    @Override
    public boolean checkSendable() {
        // Always returns true; the log line appears only when debug logging is enabled.
        if (DebugLog.enabled)
            DebugLog.info("StatisticsNew", "-->add GrayPackageNewInstallTask record");
        return true;
    }

    @Override
    public void handleResponse(byte[] data) {
        "OK".equalsIgnoreCase(new String(data));
    }

    @Override
    public void onError(String msg) {
    }
}
