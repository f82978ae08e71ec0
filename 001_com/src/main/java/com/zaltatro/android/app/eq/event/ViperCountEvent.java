package com.zaltatro.android.app.eq.event;

/** The number of effects that a list holds in all. */
public class ViperCountEvent {

    private final int count;

    public ViperCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
