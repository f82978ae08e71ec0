/*
 * Storage contract TrafficRecorder works against: getters for the counters, their period
 * timestamps and the baseline, plus saveTo for writing a batch of values at once.
 */
package com.zaltatro.common.business.chinanet.prefs;

import com.zaltatro.common.preferences.provider.PreferenceValues;

public abstract interface TrafficStatsStore {
    public abstract boolean saveTo(PreferenceValues preferencevalues);

    public abstract long getStartTime();

    public abstract long getCurrentTraffic();

    public abstract long getMonthTraffic();

    public abstract long getTotalTraffic();

    public abstract long getMonthTime();

    public abstract long getTempTraffic();
}
