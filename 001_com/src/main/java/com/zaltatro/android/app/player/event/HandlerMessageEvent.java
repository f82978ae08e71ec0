package com.zaltatro.android.app.player.event;

/**
 * A message for the player page's UI handler: its code (what), object and two arguments; an
 * argument below 0 is not set. The object Integer.MIN_VALUE only cancels the pending message.
 */
public class HandlerMessageEvent {

    public final int what;
    private final Object obj;
    private final int arg1;
    private final int arg2;

    public HandlerMessageEvent(int what, Object obj, int arg1, int arg2) {
        this.what = what;
        this.obj = obj;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public Object getObj() {
        return obj;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }
}
