package com.zaltatro.android.netmusic.discovery.flow.zone.state;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.DynamicEntry;

/**
 * Posted while a dynamic the user writes is being sent, so the zone list can show its progress.
 * index is the step: 0 created (insert at the top), 1 sending, 2 failed (can be sent again), 5 sent,
 * 3 dropped. zoneId is the dynamic's local id (FlowZoneBean.localId), zoneType the
 * type the server gave it.
 */
public class FlowZoneState {

    private final int index;
    private final long zoneId;
    private final DynamicEntry zoneModel;
    private final int zoneType;

    public FlowZoneState(int index, long zoneId, DynamicEntry zoneModel, int zoneType) {
        this.index = index;
        this.zoneId = zoneId;
        this.zoneModel = zoneModel;
        this.zoneType = zoneType;
    }

    public int getIndex() {
        return index;
    }

    public long getZoneId() {
        return zoneId;
    }

    public DynamicEntry getZoneModel() {
        return zoneModel;
    }

    public int getZoneType() {
        return zoneType;
    }
}
