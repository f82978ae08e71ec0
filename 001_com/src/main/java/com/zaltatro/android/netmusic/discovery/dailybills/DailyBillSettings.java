package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * The daily bill's own settings: its play counter and whether the feedback dialog shows.
 */
public class DailyBillSettings extends BasePreferences {

    private static volatile DailyBillSettings instance;

    public static DailyBillSettings getInstance() {
        if (instance == null) {
            synchronized (DailyBillSettings.class) {
                if (instance == null) {
                    instance = new DailyBillSettings("daily_bill_settings");
                }
            }
        }
        return instance;
    }

    private DailyBillSettings(String prefname) {
        super(prefname);
    }
}
