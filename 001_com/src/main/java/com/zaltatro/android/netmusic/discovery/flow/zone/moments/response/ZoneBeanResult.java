/*
 * Wraps a single FlowZoneBean in a MomentsResult for a one-moment response.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.response;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;

public class ZoneBeanResult extends MomentsResult {

    public FlowZoneBean zoneBean;
}
