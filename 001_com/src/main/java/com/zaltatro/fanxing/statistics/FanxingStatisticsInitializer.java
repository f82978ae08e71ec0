package com.zaltatro.fanxing.statistics;

import android.content.Context;

/**
 * The live statistics' start: the live list entry readies them with the application context,
 * which counts the user as active in the live pages (FanxingStatistics.recordActive).
 */
public class FanxingStatisticsInitializer {

    public static void init(Context context) {
        FanxingStatistics.recordActive(context);
    }
}
