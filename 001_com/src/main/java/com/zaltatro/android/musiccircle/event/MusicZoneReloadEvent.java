package com.zaltatro.android.musiccircle.event;

/** The music-zone lists load again from the start. */
public class MusicZoneReloadEvent {
}
