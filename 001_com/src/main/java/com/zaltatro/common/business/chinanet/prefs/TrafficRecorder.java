/*
 * Keeps per-day, per-month and running-total traffic counters in a TrafficStatsStore, plus a
 * parallel set of discard counters held only in ChinaNetProxyPreferences. Each method reads the
 * stored period timestamps and compares them with one clock reading through DateFormatUtils. It
 * collects every change in one PreferenceValues and writes it with a single saveTo call.
 * resetPeriods only zeroes counters whose day or month has ended, while recordTraffic also adds
 * the new amount.
 */
package com.zaltatro.common.business.chinanet.prefs;

import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class TrafficRecorder {
    // Only the part of the traffic above the stored temp baseline is added to the counters.
    public void recordTraffic(long traffic, TrafficStatsStore store) {
        // Worked example: with a stored baseline of 300, a reading of 1000 on the same day and
        // month adds 700 to the day, month and total counters. A reading of 250 adds nothing. The
        // baseline itself is never updated by this method.
        long startTime = store.getStartTime();
        long currentTime = getCurrentTime();
        long tempTraffic = store.getTempTraffic();
        if (DebugLog.isDebug)
            DebugLog.log("unicom", "  tempTraffic  = " + tempTraffic);

        long currentCumulativeTraffic = store.getCurrentTraffic();
        PreferenceValues values = new PreferenceValues();
        if (DateFormatUtils.isSameDay(currentTime, startTime)) {
            if (traffic > tempTraffic) {
                currentCumulativeTraffic += traffic - tempTraffic;
                if (DebugLog.isDebug) {
                    DebugLog.log("unicom",
                            "currentCumulativeTraffic  = "
                                    + currentCumulativeTraffic);
                }
                values.put("current_cumulative_traffic",
                        currentCumulativeTraffic);
            }
        } else {
            // New day: the day timestamp moves to now even when nothing is added, and the day
            // counter restarts at the new amount instead of adding to yesterday's. If the reading
            // is not above the baseline, the stored day counter is left as it was.
            values.put("curren_time", currentTime);
            if (traffic > tempTraffic) {
                currentCumulativeTraffic = traffic - tempTraffic;
                if (DebugLog.isDebug) {
                    DebugLog.log("unicom",
                            "different  currentCumulativeTraffic  = "
                                    + currentCumulativeTraffic);
                }
                values.put("current_cumulative_traffic",
                        currentCumulativeTraffic);
            }
        }

        long monthTime = store.getMonthTime();
        long monthCumulativeTraffic = store.getMonthTraffic();
        if (DateFormatUtils.isSameMonth(currentTime, monthTime)) {
            if (traffic > tempTraffic) {
                monthCumulativeTraffic += traffic - tempTraffic;
                if (DebugLog.isDebug)
                    DebugLog.log("unicom",
                            "recordMonthTrafficData  = "
                                    + monthCumulativeTraffic);
                values.put("month_cumulative_traffic",
                        monthCumulativeTraffic);
            }
        } else {
            // Same rollover rule as the day counter, applied to the calendar month and its
            // timestamp.
            values.put("month_time", currentTime);
            if (traffic > tempTraffic) {
                monthCumulativeTraffic = traffic - tempTraffic;
                if (DebugLog.isDebug) {
                    DebugLog.log("unicom",
                            "different  recordMonthTrafficData  = "
                                    + monthCumulativeTraffic);
                }
                values.put("month_cumulative_traffic",
                        monthCumulativeTraffic);
            }
        }

        // The total has no period check; it only grows, by the same amount added to the day and
        // month counters.
        long totalCumulativeTraffic = store.getTotalTraffic();
        if (traffic > tempTraffic) {
            totalCumulativeTraffic += traffic - tempTraffic;
            if (DebugLog.isDebug) {
                DebugLog.log("unicom",
                        "recordTotalTrafficData  = "
                                + totalCumulativeTraffic);
            }
            values.put("total_cumulative_traffic", totalCumulativeTraffic);
        }

        // All timestamps and counters go out in this one saveTo, so a period change and its new
        // counter value are written together.
        store.saveTo(values);
    }

    /**
     * Zeroes the day or month counter once its period has passed and stamps the new period with
     * the current time, without adding any traffic. If both periods are still current, an empty
     * PreferenceValues is still passed to saveTo.
     */
    public void resetPeriods(TrafficStatsStore store) {
        long time = store.getStartTime();
        long currentTime = getCurrentTime();
        PreferenceValues values = new PreferenceValues();
        if (!DateFormatUtils.isSameDay(currentTime, time)) {
            values.put("curren_time", currentTime);
            values.put("current_cumulative_traffic", 0L);
        }

        time = store.getMonthTime();
        if (!DateFormatUtils.isSameMonth(currentTime, time)) {
            values.put("month_time", currentTime);
            values.put("month_cumulative_traffic", 0L);
        }

        store.saveTo(values);
    }

    /**
     * Adds the whole amount, with no baseline, to the discard day, month and total counters,
     * always in the ChinaNetProxyPreferences singleton. Example: 200 recorded earlier today plus
     * 50 gives 250; on a new day the counter becomes 50 and discard_day moves to now.
     */
    public void recordDiscardTraffic(long traffic) {
        long currentTime = getCurrentTime();
        ChinaNetProxyPreferences preferences = ChinaNetProxyPreferences.getInstance();
        long discardDay = preferences.getDiscardDay();
        PreferenceValues values = new PreferenceValues();
        if (DateFormatUtils.isSameDay(currentTime, discardDay)) {
            values.put("discard_day_cumulative_traffic", preferences.getDiscardDayTraffic() + traffic);
        } else {
            values.put("discard_day_cumulative_traffic", traffic);
            values.put("discard_day", currentTime);
        }

        long discardMonth = preferences.getDiscardMonth();
        if (DateFormatUtils.isSameMonth(currentTime, discardMonth)) {
            values.put("discard_month_cumulative_traffic", preferences.getDiscardMonthTraffic() + traffic);
        } else {
            values.put("discard_month_cumulative_traffic", traffic);
            values.put("discard_month", currentTime);
        }

        values.put("discard_total_cumulative_traffic", preferences.getDiscardTotalTraffic() + traffic);
        preferences.saveTo(values);
    }

    /**
     * Protected, so a subclass can replace the clock every method here uses; each method reads it
     * once and reuses that value for both the day and the month check.
     */
    protected long getCurrentTime() {
        return DisplayUtils.getCurrentTime();
    }
}
