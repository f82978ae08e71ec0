package com.zaltatro.fm.setting;

import com.zaltatro.common.preferences.BasePreferences;

/** The FM player's own settings: the stream quality, AUTO until the user picks one. */
public class FmSettings extends BasePreferences {

    private static final String KEY_STREAM_QUALITY = "stream_quality";

    private static volatile FmSettings instance;

    public static FmSettings getInstance() {
        if (instance == null) {
            synchronized (FmSettings.class) {
                if (instance == null) {
                    instance = new FmSettings("fm_settings");
                }
            }
        }
        return instance;
    }

    private FmSettings(String prefname) {
        super(prefname);
    }

    public String getStreamQuality() {
        return getString(KEY_STREAM_QUALITY, StreamQuality.AUTO);
    }

    public void setStreamQuality(String quality) {
        putString(KEY_STREAM_QUALITY, quality);
    }
}
