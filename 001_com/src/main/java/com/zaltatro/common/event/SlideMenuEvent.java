package com.zaltatro.common.event;

/** The slide menu moved: state 0 while it opens over the page, 1 once it is closed again. */
public class SlideMenuEvent {
    private final int state;

    public SlideMenuEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
