/*
 * Wraps one FlowZoneBean in a public mutable field; the no-argument constructor leaves it null.
 */
package com.zaltatro.android.userCenter.newest.event;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;

public class FlowZoneHolder {
    public FlowZoneHolder(){}
    
    public FlowZoneHolder(FlowZoneBean flowZone){
        super();
        this.flowZone = flowZone;
    }
    
    public FlowZoneBean flowZone;
}
