package com.zaltatro.common.config;

import com.zaltatro.common.skinpro.config.SkinPrefs;

/** The app's settings as the screens ask for them. */
public class SettingManager {
    private static final SettingManager INSTANCE = new SettingManager();

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    /** The settings switch the playback service reads (isSettingEnabled): 1 means on. */
    public int getSwitchValue() {
        return com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getInt("setting_switch_value", 0);
    }

    /** Skins are off while the default skin is the one in use (no skin chosen). */
    public boolean isSkinDisabled() {
        return SkinPrefs.isDefaultSkin();
    }
}
