package com.zaltatro.android.dlna.net;

import com.zaltatro.common.utils.NetworkUtils;

import java.util.List;

/**
 * The address renderers on the local network reach this device at.
 */
public class DlnaNetworkUtil {

    /** The Wi-Fi address, else the first non-loopback IPv4 address; "" when there is none. */
    public static String getLocalIpAddress() {
        List<String> addresses = NetworkUtils.getLocalIpAddresses();
        return addresses == null || addresses.isEmpty() ? "" : addresses.get(0);
    }
}
