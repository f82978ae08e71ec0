package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * A change of the player's state that the page's function views follow, by its code (what).
 */
public class FuncStateEvent implements PlayerEvent {

    public final short what;

    public FuncStateEvent(short what) {
        this.what = what;
    }

    @Override
    public int what() {
        return what;
    }
}
