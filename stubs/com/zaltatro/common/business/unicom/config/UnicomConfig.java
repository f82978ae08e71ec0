// Stand-in for the carrier's (China Unicom) free-flow subscription state: the carrier billing
// service can't be had, so free flow is never on (not subscribed).
package com.zaltatro.common.business.unicom.config;

public class UnicomConfig {

    public static boolean isFreeFlowEnabled() {
        return false;
    }
}
