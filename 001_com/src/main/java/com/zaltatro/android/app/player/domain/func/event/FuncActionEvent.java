package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/** A player function was triggered: its code and an optional argument. */
public class FuncActionEvent implements PlayerEvent {

    public final short what;
    public Object argument;

    public FuncActionEvent(short what) {
        this.what = what;
    }

    public FuncActionEvent(short what, Object argument) {
        this.what = what;
        this.argument = argument;
    }

    @Override
    public int what() {
        return what;
    }
}
