package com.zaltatro.android.app.player.event.base;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * The player menu's like / dislike of the playing song (code 1: the like state is to be toggled).
 */
public class SongLikeEvent implements PlayerEvent {

    public final short code;

    public SongLikeEvent(short code) {
        this.code = code;
    }
}
