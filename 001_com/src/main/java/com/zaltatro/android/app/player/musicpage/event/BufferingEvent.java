package com.zaltatro.android.app.player.musicpage.event;

/**
 * Posted by the player page when its buffering view shows or hides.
 */
public class BufferingEvent {

    public final boolean show;

    public BufferingEvent(boolean show) {
        this.show = show;
    }
}
