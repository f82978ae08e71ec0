package com.zaltatro.android.netmusic.discovery.flow.zone.state;

/** Posted when a dynamic was deleted, so the lists that show it drop it. */
public class ZoneRemoveEvent {

    public final long zoneId;

    public ZoneRemoveEvent(long zoneId) {
        this.zoneId = zoneId;
    }
}
