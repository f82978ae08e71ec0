package com.zaltatro.framework.statistics.easytrace;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * Page events. The callers show no codes for these entries, so each takes a distinct code from
 * 34001 on (after the other catalogs' ranges) and its own name as payload.
 */
public class TraceIds extends TraceEvent {

    public static final TraceIds PLAYLIST_DETAIL = new TraceIds(34001, "PLAYLIST_DETAIL");

    private TraceIds(int eventCode, String payload) {
        super(eventCode, payload);
    }
}
