package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The current network as the share code reads it: DisplayUtils' numeric network type.
 */
public class NetworkInfo {

    /** 0 no network, 1 unknown type, 2 Wi-Fi, 3 2G, 4 3G, 5 4G, 6 5G. */
    public static int getNetworkType() {
        return DisplayUtils.getNetworkTypeValue(KGCommonApplication.getContext());
    }
}
