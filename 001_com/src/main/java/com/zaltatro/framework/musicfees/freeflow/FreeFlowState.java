package com.zaltatro.framework.musicfees.freeflow;

import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.UnicomSettings;

/**
 * The carrier free-flow (unicom traffic package) state of the SIM in use, read from the state that
 * UnicomProxyHelper stores in UnicomSettings.
 */
public class FreeFlowState {

    /** The free-flow package is subscribed (status 1) on the unicom SIM in use. */
    public static boolean isFreeFlow() {
        return UnicomProxyHelper.isUnicomProxyOn();
    }

    /** The SIM in use holds the free-flow package on trial (status 6). */
    public static boolean isFreeFlowTrial() {
        UnicomSettings settings = UnicomSettings.getInstance();
        String sim = settings.getCurrentSim();
        return settings.getSubStatus() == 6 && sim != null && sim.length() > 0
                && sim.equalsIgnoreCase(settings.getAvailableSim());
    }
}
