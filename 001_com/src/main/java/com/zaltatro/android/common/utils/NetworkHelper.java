package com.zaltatro.android.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The network state as the player page weighs a download: offline (offline mode on, or no
 * network at all) or weak (a 2G connection).
 */
public class NetworkHelper {

    /** DisplayUtils.getNetworkTypeValue's value for 2G. */
    private static final int NETWORK_2G = 3;

    private NetworkHelper() {
    }

    public static boolean isOffline() {
        return DisplayUtils.isOfflineMode(KGCommonApplication.getContext())
                || !DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
    }

    public static boolean isWeakNetwork() {
        return DisplayUtils.getNetworkTypeValue(KGCommonApplication.getContext()) == NETWORK_2G;
    }
}
