/*
 * Pairs an int code with an optional payload; the one-argument constructor leaves payload null.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

public class FlowValue {
    public int code;
    public Object payload;

    public FlowValue(int code) {
        this.code = code;
    }

    public FlowValue(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
