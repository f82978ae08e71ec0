package com.zaltatro.common.base;

/**
 * Posted on EventBus when the main page's head view is tapped. Type 1 is a click to trace; a
 * receiver sets the type to -1 once it has handled it, so the other receivers skip it.
 */
public class HeadClickEvent {

    private int type;

    public HeadClickEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
