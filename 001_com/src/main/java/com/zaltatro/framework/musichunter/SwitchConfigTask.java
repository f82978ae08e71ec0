/*
 * Runnable that fetches configuration through ConfigProtocol and, only when its status is 1, sets
 * Global.enableFc and Global.enableSecondLevel from whether supportCover and supportSecLib equal
 * 1. It then saves both flags as booleans in the given preferences, and any exception is printed
 * and swallowed.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;
import android.content.SharedPreferences;

class SwitchConfigTask implements Runnable {
    final SharedPreferences prefs;
    final Context context;

    SwitchConfigTask(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        try {
            ConfigProtocol.ConfigResult config = new ConfigProtocol(this.context).fetchConfig();
            if (config.status == 1) {
                Global.enableFc = config.supportCover == 1;
                Global.enableSecondLevel = config.supportSecLib == 1;
                prefs.edit().putBoolean("enable_fc", Global.enableFc).putBoolean("enable_second_lever", Global.enableSecondLevel).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
