package com.zaltatro.common.business.unicom;

import com.zaltatro.common.business.chinanet.prefs.TrafficRecorder;
import com.zaltatro.common.business.chinanet.prefs.TrafficStatsStore;
import com.zaltatro.common.network.traffic.UidTrafficStats;
import com.zaltatro.common.preferences.provider.PreferenceValues;

/**
 * Counts the mobile traffic that went through the unicom proxy into the day, month and total
 * counters of UnicomSettings, as TrafficRecorder does for ChinaNet; the day and month periods
 * start at the "curren_time" and "month_time" that the proxy state stamps.
 */
public class UnicomTrafficStats extends TrafficRecorder {

    private static volatile UnicomTrafficStats instance;

    public static UnicomTrafficStats getInstance() {
        if (instance == null) {
            synchronized (UnicomTrafficStats.class) {
                if (instance == null) {
                    instance = new UnicomTrafficStats();
                }
            }
        }
        return instance;
    }

    public void record(long traffic) {
        recordTraffic(traffic, new SettingsStore(UnicomSettings.getInstance()));
    }

    /**
     * The app's cumulative received bytes (android TrafficStats for its uid). The counters grow by
     * how far this has moved past the baseline that UnicomSettings.setTempTraffic stored.
     */
    public long getTraffic() {
        return UidTrafficStats.getRxBytes();
    }

    /** Adds what traffic has moved past the stored baseline to the settings' day, month and total counters. */
    public void syncTraffic(long traffic, UnicomSettings settings) {
        recordTraffic(traffic, new SettingsStore(settings));
    }

    /** Off the mobile network nothing is counted; only a day or month that has rolled over restarts at 0. */
    public void syncTraffic(UnicomSettings settings) {
        resetPeriods(new SettingsStore(settings));
    }

    /** UnicomSettings' traffic counters under the keys TrafficRecorder writes. */
    private static class SettingsStore implements TrafficStatsStore {
        private final UnicomSettings settings;

        SettingsStore(UnicomSettings settings) {
            this.settings = settings;
        }

        @Override
        public boolean saveTo(PreferenceValues values) {
            return settings.saveTo(values);
        }

        @Override
        public long getStartTime() {
            return settings.getLong("curren_time", 0L);
        }

        @Override
        public long getCurrentTraffic() {
            return settings.getLong("current_cumulative_traffic", 0L);
        }

        @Override
        public long getMonthTraffic() {
            return settings.getLong("month_cumulative_traffic", 0L);
        }

        @Override
        public long getTotalTraffic() {
            return settings.getLong("total_cumulative_traffic", 0L);
        }

        @Override
        public long getMonthTime() {
            return settings.getLong("month_time", 0L);
        }

        @Override
        public long getTempTraffic() {
            return settings.getLong("temp_traffic", 0L);
        }
    }
}
