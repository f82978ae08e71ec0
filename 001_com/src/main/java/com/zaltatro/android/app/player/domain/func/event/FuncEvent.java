package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * A player function code (what) with no data.
 */
public class FuncEvent implements PlayerEvent {

    public final short what;

    public FuncEvent(short what) {
        this.what = what;
    }

    @Override
    public int what() {
        return what;
    }
}
