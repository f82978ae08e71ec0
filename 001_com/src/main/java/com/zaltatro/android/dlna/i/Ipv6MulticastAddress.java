package com.zaltatro.android.dlna.i;

/**
 * The IPv6 SSDP multicast group that device searches use when the local host is IPv6: the
 * link-local scope of the UPnP group FF0X::C.
 */
public class Ipv6MulticastAddress {

    private static final String LINK_LOCAL = "FF02::C";

    public static String getAddress() {
        return LINK_LOCAL;
    }
}
