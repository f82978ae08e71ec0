package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/** Asks the player page to refresh one of its function parts, named by the code. */
public class FuncRefreshEvent implements PlayerEvent {

    public final short what;

    public FuncRefreshEvent(short what) {
        this.what = what;
    }

    @Override
    public int what() {
        return what;
    }
}
