/*
 * A bare name and time pair with no constructor, filled by direct field writes.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

public class FlowRecord {
    public String name;
    public long time;
}
