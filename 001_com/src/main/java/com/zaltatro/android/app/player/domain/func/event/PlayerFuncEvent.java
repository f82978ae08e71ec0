package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/** A player function with a code and a value (a mode, or a progress from 0 to 1). */
public class PlayerFuncEvent implements PlayerEvent {

    public final short what;
    private final float value;

    public PlayerFuncEvent(short what) {
        this(what, 0f);
    }

    public PlayerFuncEvent(short what, float value) {
        this.what = what;
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
