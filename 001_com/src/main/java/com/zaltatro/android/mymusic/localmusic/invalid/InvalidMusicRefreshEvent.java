package com.zaltatro.android.mymusic.localmusic.invalid;

/**
 * Posted when the invalid local songs were handled, so that the lists reload.
 */
public class InvalidMusicRefreshEvent {
}
