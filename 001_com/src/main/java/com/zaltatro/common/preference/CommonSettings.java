package com.zaltatro.common.preference;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * Small flags kept for the user across launches, in their own preference file.
 */
public class CommonSettings extends BasePreferences {

    private static final String PREF_FILE = "common_settings";
    private static final String KEY_BACKSTAGE_TIPS_READ = "backstage_tips_read";

    private static volatile CommonSettings instance;

    protected CommonSettings(String prefFileName) {
        super(prefFileName);
    }

    public static CommonSettings getInstance() {
        if (instance == null) {
            synchronized (CommonSettings.class) {
                if (instance == null) {
                    instance = new CommonSettings(PREF_FILE);
                }
            }
        }
        return instance;
    }

    /**
     * Whether the user has opened the song-recognition tips page ("识别其他app音乐"); until then
     * the recognition page shows a red dot on its entry.
     */
    public boolean isBackstageTipsRead() {
        return getBoolean(KEY_BACKSTAGE_TIPS_READ, false);
    }

    public void setBackstageTipsRead(boolean read) {
        putBoolean(KEY_BACKSTAGE_TIPS_READ, read);
    }
}
