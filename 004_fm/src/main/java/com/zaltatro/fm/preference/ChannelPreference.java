package com.zaltatro.fm.preference;

import com.zaltatro.common.preferences.BasePreferences;

/** The FM's kept channel state: the index of the channel the user last chose. */
public class ChannelPreference extends BasePreferences {

    private static final String KEY_CHANNEL_INDEX = "channel_index";

    private static volatile ChannelPreference instance;

    public static ChannelPreference getInstance() {
        if (instance == null) {
            synchronized (ChannelPreference.class) {
                if (instance == null) {
                    instance = new ChannelPreference("fm_channel");
                }
            }
        }
        return instance;
    }

    private ChannelPreference(String prefname) {
        super(prefname);
    }

    public void setChannelIndex(int index) {
        putInt(KEY_CHANNEL_INDEX, index);
    }
}
