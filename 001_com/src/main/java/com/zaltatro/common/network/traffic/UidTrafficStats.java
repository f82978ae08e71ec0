/*
 * Reads this app's received byte count from TrafficStats, using the uid resolved once from the
 * application context.
 */
package com.zaltatro.common.network.traffic;

import android.net.TrafficStats;

import com.zaltatro.common.app.KGCommonApplication;

public class UidTrafficStats {

    private static int uid;

    static {
        uid = KGCommonApplication.getContext().getApplicationInfo().uid;
    }

    public static long getRxBytes() {
        return TrafficStats.getUidRxBytes(uid);
    }
}
