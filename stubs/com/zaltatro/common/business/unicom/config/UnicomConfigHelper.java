// Stand-in for the carrier's (China Unicom) free-flow download proxy switch: the carrier billing
// service can't be had, so the proxy is never enabled (not subscribed).
package com.zaltatro.common.business.unicom.config;

public class UnicomConfigHelper {

    public static boolean isProxyEnabled() {
        return false;
    }
}
