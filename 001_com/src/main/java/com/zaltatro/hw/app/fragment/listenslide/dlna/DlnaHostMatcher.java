package com.zaltatro.hw.app.fragment.listenslide.dlna;

/**
 * Tells whether a media server's host is reachable on this device's network: the same address,
 * or an IPv4 address in the same /24 network as the local one.
 */
public class DlnaHostMatcher {
    public static boolean matches(String localAddress, String host) {
        if (localAddress == null || host == null) {
            return false;
        }
        if (localAddress.equals(host)) {
            return true;
        }
        int localEnd = localAddress.lastIndexOf('.');
        int hostEnd = host.lastIndexOf('.');
        return localEnd > 0 && hostEnd > 0
                && localAddress.substring(0, localEnd).equals(host.substring(0, hostEnd));
    }
}
