package com.zaltatro.android.app.setting;

/** The young (parental) mode was switched on or off, or its password changed. */
public class YoungModeChangedEvent {
}
