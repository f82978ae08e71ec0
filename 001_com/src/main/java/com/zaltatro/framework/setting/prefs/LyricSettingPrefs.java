package com.zaltatro.framework.setting.prefs;

import com.zaltatro.common.settings.AudioSettingsPreferences;

/** The lyric settings the desk lyric follows: the lyric text size (18 when none is saved, as the players read it). */
public class LyricSettingPrefs {

    private static final LyricSettingPrefs INSTANCE = new LyricSettingPrefs();

    public static LyricSettingPrefs getInstance() {
        return INSTANCE;
    }

    public float getDeskLyricSetting() {
        return AudioSettingsPreferences.getInstance().getLyricTextSize(18f);
    }
}
