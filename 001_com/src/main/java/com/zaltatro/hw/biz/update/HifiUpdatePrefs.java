package com.zaltatro.hw.biz.update;

import com.zaltatro.common.preferences.BasePreferences;

public class HifiUpdatePrefs extends BasePreferences {

    private static HifiUpdatePrefs instance;

    private HifiUpdatePrefs(String name) {
        super(name);
    }

    /**
     * Lazily creates the single instance. Synchronized so that concurrent first calls share one
     * instance backed by "hifiplayer_update_setting".
     */
    public synchronized static HifiUpdatePrefs getInstance() {
        if (instance == null) {
            instance = new HifiUpdatePrefs("hifiplayer_update_setting");
        }
        return instance;
    }

}
