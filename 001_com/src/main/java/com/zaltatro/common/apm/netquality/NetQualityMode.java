/*
 * Lists network-quality collection modes, each with a report code and an enabled flag. The flag is
 * fixed when the enum class initializes, so config values read later do not change it. BUSINESS
 * and STATISTICS share 46001, and each flag comes from a rate passed to DisplayUtils.checkRatio.
 */
package com.zaltatro.common.apm.netquality;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.DisplayUtils;

public enum NetQualityMode {

    BUSINESS(46001, isBusinessAllowed()),
    STATISTICS(46001, isStatisticsAllowed()),
    KEEPLIVE(46002, DisplayUtils.checkRatio(ConfigManager2.getInstance().getFloat(ListenConfigKeys.listenSampleparamKeepLive)));

    private boolean enabled;

    private int code;

    NetQualityMode(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCode() {
        return code;
    }


    /**
     * 按配置的采样率判断业务网络质量是否采集
     */
    public static boolean isBusinessAllowed() {
        float listenSampleparamNetworkQuality = ConfigManager2
                .getInstance().getFloat(ListenConfigKeys.listenSampleparamNetworkQualityFloat);
        // With amplification on, the rate is multiplied by 10 before clamping, so 0.05 becomes 0.5
        // and 0.2 becomes 1.
        return DisplayUtils.checkRatio(clampRatio(DisplayUtils
                .shouldAmplifySample() ? (listenSampleparamNetworkQuality * 10)
                : listenSampleparamNetworkQuality));
    }

    /**
     * 按配置的采样率判断APM统计用的网络质量是否采集
     */
    public static boolean isStatisticsAllowed() {
        // The rate is the product of the stats-type and network-quality values, for example 0.5 ×
        // 0.2 = 0.1.
        return DisplayUtils.checkRatio(clampRatio(ConfigManager2.getInstance().getFloat(
                        ListenConfigKeys.listenSampleparamNetworkQualityStatsType)
                        * ConfigManager2.getInstance().getFloat(ListenConfigKeys.listenSampleparamNetworkQualityFloat))
        );
    }

    public static float clampRatio(float ratio) {
        // For example, 1.5 becomes 1 and -0.2 becomes 0. NaN fails both tests and is returned
        // unchanged.
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }
        return ratio;
    }

}
