/*
 * Pairs an int type with an optional payload and a range whose bounds stay zero until assigned.
 */
package com.zaltatro.android.netmusic.bills.singer.b;

public class TypedPayload {
    public int type;
    public Object payload;
    public int rangeStart;
    public int rangeEnd;

    public TypedPayload(int type) {
        this.type = type;
    }

    public TypedPayload(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
