/*
 * Sends a GET record of type 18 to the URL under listenStatsmoduleUrlKgm. It reports how often and
 * how long each of three screen modes, two-line, multi-line and full screen, was used, plus device
 * model, screen size, channel and version data. prepare derives an stype code from which modes had
 * non-zero counts and adds all six counts and times. When the server answers "ok", handleResponse
 * clears the stored play-mode time and frequency in SettingPreferences; any other answer leaves
 * them as they are.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class ScreenModeCountStat extends StatisticsSender {
    /**
     * Counts and times are fixed at construction and sent unchanged. Each count also decides
     * whether its mode appears in stype.
     */
    private int twoLineCount = 0;
    private int moreLineCount = 0;
    private int fullScreenCount = 0;

    private int twoLineTime = 0;
    private int moreLineTime = 0;
    private int fullScreenTime = 0;

    public ScreenModeCountStat(Context context, int twoLineCount,
                               int moreLineCount, int fullScreenCount, int twoLineTime,
                               int moreLineTime, int fullScreenTime) {
        super(context);
        this.twoLineCount = twoLineCount;
        this.moreLineCount = moreLineCount;
        this.fullScreenCount = fullScreenCount;

        this.twoLineTime = twoLineTime;
        this.moreLineTime = moreLineTime;
        this.fullScreenTime = fullScreenTime;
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
        String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
        String versionName = deviceInfo.getVersionName();
        String platId = deviceInfo.getPlatform();
        String apiVersionNo = String.valueOf(deviceInfo.getVersionCode());
        String WH = deviceInfo.getScreenSize();
        String model = UrlEncodeUtils.urlEncode(deviceInfo.getModel());

        // stype lists the digits 1, 2 and 3 for the two-line, multi-line and full-screen counts
        // that are non-zero, always in that order. Counts of 4, 0 and 2 give "13", and all zeros
        // give an empty string.
        String screenType = "";
        if (twoLineCount != 0) {
            screenType += "" + 1;
        }
        if (moreLineCount != 0) {
            screenType += "" + 2;
        }
        if (fullScreenCount != 0) {
            screenType += "" + 3;
        }
        params.put("type", "18");
        params.put("imei", imei);
        params.put("platid", platId);
        params.put("cid", DisplayUtils.getChannelId(context));
        params.put("apiver", apiVersionNo);
        params.put("ver", versionName);
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        params.put("wh", WH);
        params.put("model", model);

        params.put("stype", screenType);

        // Counts and times are sent even when they are zero, so every record carries all six
        // fields.
        params.put("twolinecount", String.valueOf(twoLineCount));
        params.put("morelinecount", String.valueOf(moreLineCount));
        params.put("fullscreencount", String.valueOf(fullScreenCount));

        params.put("twolinetime", String.valueOf(twoLineTime));
        params.put("morelinetime", String.valueOf(moreLineTime));
        params.put("fullscreentime", String.valueOf(fullScreenTime));
    }

    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public void handleResponse(byte[] data) {
        SettingPreferences settings = SettingPreferences.getInstance();
        // The body is decoded with the platform default charset and compared ignoring case, so
        // both "OK" and "ok" trigger the reset.
        String response = new String(data);
        if (response.equalsIgnoreCase("ok")) {
            // reset the stored time and frequency of each mode after a successful upload
            settings.setPlayModeTime(2, 0L);
            settings.setPlayModeTime(1, 0L);
            settings.setPlayModeTime(3, 0L);

            // Frequencies for indices 1 to 3 are cleared the same way, so time and frequency both
            // restart from zero together.
            settings.setPlayModeFrequency(2, 0);
            settings.setPlayModeFrequency(1, 0);
            settings.setPlayModeFrequency(3, 0);
        }

    }

    @Override
    public void onError(String msg) {
    }
}
