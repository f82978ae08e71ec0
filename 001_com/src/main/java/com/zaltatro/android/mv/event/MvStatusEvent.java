package com.zaltatro.android.mv.event;

/**
 * A change in the state of the user's MVs; type 2 tells the MV lists to load again.
 */
public class MvStatusEvent {
    public final int type;

    public MvStatusEvent(int type) {
        this.type = type;
    }
}
