package com.tencent.qmethod.pandoraex.monitor;

import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * Network, Wi-Fi and interface reads go through here instead of the Android and java.net calls, so
 * that they pass one place; each hands on to the call it names.
 */
public class NetworkMonitor {

    public static int getType(NetworkInfo info) {
        return info.getType();
    }

    public static int getSubtype(NetworkInfo info) {
        return info.getSubtype();
    }

    public static String netGetExInfo(NetworkInfo info) {
        return info.getExtraInfo();
    }

    public static int getNetworkType(TelephonyManager tm) {
        return tm.getNetworkType();
    }

    public static int getIpAddress(WifiInfo info) {
        return info.getIpAddress();
    }

    public static String getSSID(WifiInfo info) {
        return info.getSSID();
    }

    public static List<WifiConfiguration> getConfigureNetworks(WifiManager wifiManager) {
        return wifiManager.getConfiguredNetworks();
    }

    public static boolean startScan(WifiManager wifiManager) {
        return wifiManager.startScan();
    }

    public static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
        return NetworkInterface.getNetworkInterfaces();
    }

    public static Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
        return networkInterface.getInetAddresses();
    }

    public static byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
        return networkInterface.getHardwareAddress();
    }
}
