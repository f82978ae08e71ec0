package com.zaltatro.android.dlna.i;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class SsdpSocketUtils {
    public SsdpSocketUtils() {
    }

    /**
     * Uses the IPv6 target only when the local host resolves to an Inet6Address. Any failure
     * during the lookup falls back to the IPv4 group on port 1900.
     */
    public static SocketAddress getMulticastAddress() {
        boolean ipv6 = false;

        try {
            InetAddress localHost = InetAddress.getLocalHost();
            if(localHost instanceof Inet6Address) {
                ipv6 = true;
            }
        } catch (Exception e) {
            ;
        } catch (Error error) {
            ;
        }

        return (SocketAddress)(ipv6?new InetSocketAddress(Ipv6MulticastAddress.getAddress(), 1900):new InetSocketAddress("239.255.255.250", 1900));
    }

    /**
     * Returns null instead of throwing, and closes a half-configured socket. In setLoopbackMode
     * the flag means disable, so false asks for loopback to stay on. The TTL of 10 lets requests
     * cross up to ten router hops.
     */
    public static MulticastSocket createSocket(int timeout) {
        Object msock = null;

        try {
            msock = new MulticastSocket();
            ((MulticastSocket)msock).setLoopbackMode(false);
            ((MulticastSocket)msock).setTimeToLive(10);
            ((MulticastSocket)msock).setSoTimeout(timeout);
            return (MulticastSocket)msock;
        } catch (Exception e) {
            e.printStackTrace();
            if(msock != null) {
                try {
                    ((MulticastSocket)msock).close();
                } catch (Exception closeError) {
                    ;
                }
            }
            return null;
        }
    }

    /**
     * A SocketTimeoutException is swallowed. Other I/O errors reach the caller, where search ends
     * on them.
     */
    public static void send(MulticastSocket socket, byte[] buffer) throws IOException {
        try {
            socket.send(new DatagramPacket(buffer, buffer.length, getMulticastAddress()));
        } catch (SocketTimeoutException e) {
            ;
        }
    }

    /**
     * Binds to port 1900 and joins the IPv4 group, so announcements sent to the group arrive. On
     * failure it returns null and closes the socket.
     */
    public static MulticastSocket createListeningSocket() {
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket(1900);
            InetAddress ia = InetAddress.getByName("239.255.255.250");
            socket.joinGroup(ia);
            return socket;
        } catch (Exception e) {
            if(socket != null) {
                socket.close();
            }
            return null;
        }
    }
}
