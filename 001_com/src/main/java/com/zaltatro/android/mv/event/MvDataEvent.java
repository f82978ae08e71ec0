package com.zaltatro.android.mv.event;

/**
 * Asks MV lists to act on their data: the kind of request (the download manager posts 1 once its
 * page has slid fully open) and a flag that goes with it. Nothing in the app subscribes to it at
 * present.
 */
public class MvDataEvent {
    public final int type;
    public final boolean flag;

    public MvDataEvent(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }
}
