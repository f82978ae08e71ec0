/*
 * Lazily created, process-wide preferences store named "chinanet_dialog_preferences" that exposes
 * one read: the SIM recorded for current traffic consumption, or an empty string when none is
 * stored.
 */
package com.zaltatro.common.business.chinanet.prefs;

import com.zaltatro.common.preferences.BasePreferences;

public class ChinaNetDialogPreferences extends BasePreferences {
    private ChinaNetDialogPreferences(String preferencesName) {
        super(preferencesName);
    }

    public String getCurrentTrafficSim() {
        return getString("current_traffic_comusption_sim", "");
    }

    private static volatile ChinaNetDialogPreferences instance = null;

    public static synchronized ChinaNetDialogPreferences getInstance() {
        if (instance == null) {
            instance = new ChinaNetDialogPreferences(
                    "chinanet_dialog_preferences");
        }

        return instance;
    }
}
