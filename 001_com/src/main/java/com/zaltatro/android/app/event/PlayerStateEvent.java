package com.zaltatro.android.app.event;

/** Posted when the playing bar's play button is clicked (PlaybarClickListener), before the click is handled. */
public class PlayerStateEvent {

    public final boolean state;

    public PlayerStateEvent(boolean state) {
        this.state = state;
    }
}
