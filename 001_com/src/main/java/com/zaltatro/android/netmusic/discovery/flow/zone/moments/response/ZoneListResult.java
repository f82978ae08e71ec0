/*
 * Carries a list of FlowZoneBean moments in a MomentsResult; the list starts empty rather than
 * null.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.response;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;

import java.util.ArrayList;

public class  ZoneListResult extends MomentsResult {

    public ArrayList<FlowZoneBean> zoneList = new ArrayList<>(5);
}
