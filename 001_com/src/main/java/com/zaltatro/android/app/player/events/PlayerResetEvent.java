package com.zaltatro.android.app.player.events;

/** The playing bar was reset to show no song. */
public class PlayerResetEvent {
}
