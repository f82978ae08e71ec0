package com.zaltatro.common.network.protocol;

/** A request that answers the tracker's risk check at the moment it is asked. */
public interface RiskCheckable {

    boolean checkRisk();
}
