package com.zaltatro.android.app.event;

/** The user touched the playing bar (a click on the bar or its play button). */
public class PlayBarInteractionEvent {

    public final boolean byUser;

    public PlayBarInteractionEvent(boolean byUser) {
        this.byUser = byUser;
    }
}
