package com.zaltatro.android.setting.bootsound.event;

/** The boot sound file changed (it was cleared with the cache). */
public class BootSoundChangedEvent {
}
