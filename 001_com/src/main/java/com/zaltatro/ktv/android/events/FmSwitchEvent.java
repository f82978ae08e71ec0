package com.zaltatro.ktv.android.events;

/** The personal FM switch in the settings was turned on or off (AudioSettingsPreferences.setEnablePersonFm). */
public class FmSwitchEvent {

    public final boolean enable;

    public FmSwitchEvent(boolean enable) {
        this.enable = enable;
    }
}
