/*
 * Holds a name paired with a long time value, both set by the constructor.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

public class FlowEntry {
    public String name;
    public long time;

    public FlowEntry(String name, long time) {
        this.name = name;
        this.time = time;
    }
}
