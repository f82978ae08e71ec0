package com.zaltatro.framework.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.preferences.provider.PreferenceRegistry;

/**
 * The settings screen's helper. The screen's rows keep their values in the app's default
 * preferences file, in the screen's process; every row that changes is handed on to the
 * preference provider of the other process, the way the screen hands on its own switches: under
 * the file name followed by the key, with the value as text.
 */
public class SettingHelper {

    /** The default preferences file of the screen's rows (AudioSettingsPreferences' file). */
    private final String prefsName;

    public SettingHelper(Context context) {
        this.prefsName = context.getPackageName() + "_preferences";
    }

    /** A row's value changed (or was removed, which is not handed on). */
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null || key == null) {
            return;
        }
        Object value = sharedPreferences.getAll().get(key);
        if (value == null) {
            return;
        }
        PreferenceRegistry.putString(prefsName + key, String.valueOf(value));
    }
}
