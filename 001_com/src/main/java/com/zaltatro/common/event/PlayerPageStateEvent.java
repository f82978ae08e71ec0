package com.zaltatro.common.event;

/** The player page was left (state 1) or shown (state 0). */
public class PlayerPageStateEvent {

    public final int state;

    public PlayerPageStateEvent(int state) {
        this.state = state;
    }
}
