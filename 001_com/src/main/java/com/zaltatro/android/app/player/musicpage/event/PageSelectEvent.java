/*
 * Immutable event carrying a single int offset set once in the constructor.
 */
package com.zaltatro.android.app.player.musicpage.event;

public class PageSelectEvent {

    private final int offset;

    public PageSelectEvent(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
