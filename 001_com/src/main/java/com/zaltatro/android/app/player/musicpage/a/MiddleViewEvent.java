package com.zaltatro.android.app.player.musicpage.a;

public class MiddleViewEvent {

    /**
     * Public and mutable, unlike the other event classes in this package.
     */
    public boolean flag;

    public MiddleViewEvent(boolean flag) {
        this.flag = flag;
    }
}
