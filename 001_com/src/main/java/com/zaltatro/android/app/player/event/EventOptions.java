/*
 * Holds a priority, a flag set and a sticky switch, with chaining setters, e.g. new
 * EventOptions(f).setPriority(1).setSticky(true); flags are set only through the constructor.
 */
package com.zaltatro.android.app.player.event;

public class EventOptions {

    private int priority = 0;
    private int flags = 0;
    private boolean sticky = false;

    public EventOptions(int flags) {
        this.flags = flags;
    }

    public EventOptions setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public EventOptions setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }
}
