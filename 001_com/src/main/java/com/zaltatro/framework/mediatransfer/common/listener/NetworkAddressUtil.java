package com.zaltatro.framework.mediatransfer.common.listener;

import android.net.wifi.WifiInfo;

import com.zaltatro.common.utils.SecretAccess;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The phone's address on the local network, which the transfer peers exchange.
 */
public class NetworkAddressUtil {

    /**
     * The phone's address on the Wi-Fi network it joined; else (as a hotspot, or with no Wi-Fi) the first IPv4 address
     * of an interface that is up and not the loopback; null when there is none.
     */
    public static String getLocalIpAddress() {
        WifiInfo wifi = SecretAccess.getWifiConnectionInfo();
        int ip = wifi == null ? 0 : wifi.getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
