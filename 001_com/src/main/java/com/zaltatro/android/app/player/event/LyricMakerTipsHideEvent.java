package com.zaltatro.android.app.player.event;

/**
 * Posted when the lyric maker's tips are hidden; has no fields.
 */
public class LyricMakerTipsHideEvent {
}
