package com.zaltatro.android.skin.event;

/**
 * News of the skin in use: 1 an update of it can be had, 2 it was applied, 3 its download failed.
 */
public class SkinEvent {
    private final int type;

    public SkinEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
