/*
 * Holds text, a type and layout ints; the constructor sets only type, and the rest start at 0 or
 * null.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

public class FlowItem {
    public String text;
    public int type;
    public int gravity;
    public int width;
    public int height;
    public int padding;

    public FlowItem(int type) {
        this.type = type;
    }
}
