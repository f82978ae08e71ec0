/*
 * Immutable event carrying a single int index fixed at construction.
 */
package com.zaltatro.android.app.player.musicpage.event;

public class MgViperCheckEvent {

    private final int index;

    public MgViperCheckEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
