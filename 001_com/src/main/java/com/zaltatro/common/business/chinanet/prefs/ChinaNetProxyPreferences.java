/*
 * Singleton preferences store behind the traffic counters. It implements TrafficStatsStore, so
 * TrafficRecorder can read the day, month and total counters, their period timestamps and the
 * baseline. It also holds the SIM, phone, 4G flags, network type, proxy status and the separate
 * discard counters that TrafficRecorder reads directly. Every getter returns a fixed default when
 * its key is absent.
 */
package com.zaltatro.common.business.chinanet.prefs;

import com.zaltatro.common.preferences.BasePreferences;

public class ChinaNetProxyPreferences extends BasePreferences
        implements TrafficStatsStore {
    private ChinaNetProxyPreferences(String preferencesName) {
        super(preferencesName);
    }

    /**
     * Reads "curren_time", the same key TrafficRecorder writes when a new day starts, so the two
     * spellings must stay in step.
     */
    @Override
    public long getStartTime() {
        return getLong("curren_time", 0L);
    }

    public String getAvailableSim() {
        return getString("current_available_chiannet_sim", "");
    }

    public String getAvailablePhone() {
        return getString("current_available_phone", "");
    }

    public void setAvailableSim(String sim) {
        putString("current_available_chiannet_sim", sim);
    }

    public void setAvailablePhone(String phone) {
        putString("current_available_phone", phone);
    }

    public void setSubChinaNetStatus(String status) {
        putString("sub_chiannet_status", status);
    }

    /**
     * Defaults to true, so a device with nothing stored counts as 4G; isStrict4gSim defaults the
     * other way.
     */
    public boolean is4gSim() {
        return getBoolean("is_4g_sim", true);
    }

    public boolean isStrict4gSim() {
        return getBoolean("is_strict_4g_sim", false);
    }

    public void setStrict4gSim(boolean strict4gSim) {
        putBoolean("is_strict_4g_sim", strict4gSim);
    }

    /**
     * Returns "1" when no status has been stored yet.
     */
    public String getSubChinaNetStatus() {
        return getString("sub_chiannet_status", "1");
    }

    @Override
    public long getCurrentTraffic() {
        return getLong("current_cumulative_traffic", 0L);
    }

    @Override
    public long getMonthTraffic() {
        return getLong("month_cumulative_traffic", 0L);
    }

    @Override
    public long getTotalTraffic() {
        // falls back to the month value when no total has been stored yet
        return getLong("total_cumulative_traffic", getLong("month_cumulative_traffic", 0L));
    }

    @Override
    public long getMonthTime() {
        return getLong("month_time", 0L);
    }

    public int getNetworkType() {
        return getInt("network_type", 0);
    }

    public void setNetworkType(int networkType) {
        putInt("network_type", networkType);
    }

    public long getDiscardDayTraffic() {
        return getLong("discard_day_cumulative_traffic", 0L);
    }

    public long getDiscardDay() {
        return getLong("discard_day", 0L);
    }

    public long getDiscardMonthTraffic() {
        return getLong("discard_month_cumulative_traffic", 0L);
    }

    public long getDiscardTotalTraffic() {
        return getLong("discard_total_cumulative_traffic", getLong("discard_total_cumulative_traffic", 0L));
    }

    public long getDiscardMonth() {
        return getLong("discard_month", 0L);
    }

    /**
     * Baseline that TrafficRecorder subtracts from each reading; only the amount above it is
     * counted.
     */
    @Override
    public long getTempTraffic() {
        return getLong("temp_traffic", 0L);
    }

    public void setTempTraffic(long traffic) {
        putLong("temp_traffic", traffic);
    }

    public int getProxyStatus() {
        return getInt("proxy_status", 0);
    }

    private static volatile ChinaNetProxyPreferences instance = null;

    /**
     * Synchronized lazy creation gives one instance per process for "chinanet_proxy_preferences";
     * the constructor is private, so this is the only way to obtain it.
     */
    public static synchronized ChinaNetProxyPreferences getInstance() {
        if (instance == null) {
            instance = new ChinaNetProxyPreferences("chinanet_proxy_preferences");
        }

        return instance;
    }
}
