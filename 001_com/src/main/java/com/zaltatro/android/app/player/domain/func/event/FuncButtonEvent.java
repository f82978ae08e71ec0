package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * A player function button's event: its code and an optional argument (48 carries whether the
 * song is a favourite); fromUser tells that the change came from the user's own action.
 */
public class FuncButtonEvent implements PlayerEvent {

    public final short what;
    public final Object argument;
    public boolean fromUser;

    public FuncButtonEvent(short what, Object argument) {
        this.what = what;
        this.argument = argument;
    }

    @Override
    public int what() {
        return what;
    }
}
