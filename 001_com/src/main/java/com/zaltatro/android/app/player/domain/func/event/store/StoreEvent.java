package com.zaltatro.android.app.player.domain.func.event.store;

/**
 * A change of the current song's store state (code 2: refresh it).
 */
public class StoreEvent {

    public final int what;

    public StoreEvent(int what) {
        this.what = what;
    }
}
