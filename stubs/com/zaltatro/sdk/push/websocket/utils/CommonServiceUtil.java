// Stand-in for the push SDK's view of the host's address service (the push server's websocket and
// long-connection addresses and their reachability): the push server cannot be had here, so it
// knows no address and marks none.
package com.zaltatro.sdk.push.websocket.utils;

import java.util.ArrayList;
import java.util.List;

public class CommonServiceUtil {

    /** The push server's websocket addresses; none here. */
    public static List<String> getAckWSAddress() {
        return new ArrayList<String>();
    }

    /** The push server's long-connection (disaster) addresses; none here. */
    public static List<String> getAckLCAddress() {
        return new ArrayList<String>();
    }

    /** Marks a websocket address (un)reachable; answers whether it was known, never here. */
    public static boolean setAckWSAddressAvailable(String domain, boolean available) {
        return false;
    }

    /** Marks a long-connection address (un)reachable; answers whether it was known, never here. */
    public static boolean setAckLCAddressAvailable(String domain, boolean available) {
        return false;
    }
}
