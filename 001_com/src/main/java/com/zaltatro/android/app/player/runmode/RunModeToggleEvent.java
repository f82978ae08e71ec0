package com.zaltatro.android.app.player.runmode;

/** Posted when the running page switches between outdoor and indoor running; the new place is in AudioSettingsPreferences.isOutsideRunMode(). */
public class RunModeToggleEvent {
}
