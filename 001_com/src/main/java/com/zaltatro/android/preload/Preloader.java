package com.zaltatro.android.preload;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * Warms up, just before the main screen starts, the stores that the main screen reads first, so
 * their files are loaded on a worker thread rather than on the main thread.
 */
public class Preloader {

    public static void preload() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SettingPreferences.getInstance();
                CommonSettingPrefs.getInstance();
                ConfigManager2.getInstance();
            }
        });
    }
}
