package com.zaltatro.android.app.player.domain.func.event;

import com.zaltatro.android.app.player.event.PlayerEvent;

/**
 * A player function with a code (what) and a value (a mode, or a progress from 0 to 1) or an
 * object. A request that asks the player page something gets its answer through setResult, read
 * back by the poster after the synchronous post.
 */
public class PlayerFuncEvent implements PlayerEvent {

    public final short what;
    private final float value;
    public final Object obj;
    public Object result;

    public PlayerFuncEvent(short what) {
        this(what, 0f);
    }

    public PlayerFuncEvent(short what, float value) {
        this.what = what;
        this.value = value;
        this.obj = null;
    }

    public PlayerFuncEvent(short what, Object obj) {
        this.what = what;
        this.value = 0f;
        this.obj = obj;
    }

    public float getValue() {
        return value;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /** Two answers, as an array of both. */
    public void setResult(Object first, Object second) {
        this.result = new Object[]{first, second};
    }

    @Override
    public int what() {
        return what;
    }

    @Override
    public Object data() {
        return obj;
    }
}
