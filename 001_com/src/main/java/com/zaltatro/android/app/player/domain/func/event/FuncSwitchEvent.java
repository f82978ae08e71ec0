package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/** A player function was switched on or off (for example 48 the desktop lyric, 49 the favourite). */
public class FuncSwitchEvent implements PlayerEvent {

    public final short what;
    public boolean on;

    public FuncSwitchEvent(short what) {
        this.what = what;
    }

    public FuncSwitchEvent(short what, boolean on) {
        this.what = what;
        this.on = on;
    }

    @Override
    public int what() {
        return what;
    }
}
