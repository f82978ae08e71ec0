package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * The loading of the player's songs: 17 carries the loading state (an Integer), 18 whether the
 * song list is complete (a Boolean).
 */
public class SongLoadEvent implements PlayerEvent {

    public final short what;
    public final Object argument;

    public SongLoadEvent(short what, Object argument) {
        this.what = what;
        this.argument = argument;
    }

    @Override
    public int what() {
        return what;
    }
}
