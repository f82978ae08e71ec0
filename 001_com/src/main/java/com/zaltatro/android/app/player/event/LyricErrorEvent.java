package com.zaltatro.android.app.player.event;

/**
 * Posted when the user reports the playing song's lyric as wrong: the player page opens the lyric
 * maker for it.
 */
public class LyricErrorEvent {
}
