/*
 * An event keyed by a final int type, with mutable data and state that stay null and 0 until set;
 * it is posted through EventPoster.postTypedEvent.
 */
package com.zaltatro.android.app.player.event;

public class TypedEvent {
    public final int type;
    private Object data;
    private int extra;
    private int state;

    public TypedEvent(int type) {
        this.type = type;
    }

    public TypedEvent(int type, Object o) {
        this.type = type;
        this.data = o;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getExtra() {
        return this.extra;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
