package com.zaltatro.android.musiccircle.event;

/** The user confirmed the music-zone recommendation dialog. */
public class MusicZoneRcmdConfirmEvent {
}
