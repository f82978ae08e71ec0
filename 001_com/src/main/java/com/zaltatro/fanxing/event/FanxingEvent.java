package com.zaltatro.fanxing.event;

/** Tells the live (fanxing) parts of a player page change: 275 and 276 as the page sends them. */
public class FanxingEvent {

    public final int type;

    public FanxingEvent(int type) {
        this.type = type;
    }
}
