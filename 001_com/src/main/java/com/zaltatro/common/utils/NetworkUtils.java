/*
 * Answers the app's network questions: type names, numeric codes and ranks, connectivity, Wi-Fi
 * SSID and IP addresses, proxy detection, URL host parsing and DNS servers. Most type-dependent
 * answers derive from getNetworkTypeName, which delegates to DeviceInfoUtils.getNetworkType, and
 * compare its result with strings such as "wifi", "2G", "3G", "4G" and "5G". Connectivity checks
 * query ConnectivityManager, while network type, subtype, extra info, SSID and IP reads go through
 * NetworkMonitor, and Wi-Fi and DHCP info come from SecretAccess. Many methods swallow exceptions
 * and fall back to defaults such as "", "cmnet", "unknown" or false rather than throwing.
 */
package com.zaltatro.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.OfflinePreferences;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 公用是否联网的途径 获取网络类型
 * 根据网络变化提供数据<br>
 * 
 */
public class NetworkUtils {
    /**
     * 非wifi情况手机类型
     */
    public static String getNetworkExtraInfo(Context context) {
        // Stays "" when there is no connectivity service, no mobile network info, no mobile
        // connection, or any exception, which the empty catch discards silently.
        String result = "";
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != conn) {
                // Queries the TYPE_MOBILE network specifically rather than the active one.
                NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null && info.isConnected()) {
                    result = NetworkMonitor.netGetExInfo(info);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String getApnName(Context context) {
        // Defaults to "cmnet". Only a connected mobile network whose extra info equals "cmwap",
        // ignoring case, changes the result, so "CMWAP" also yields lower-case "cmwap".
        String result = "cmnet";
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != conn) {
                NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null && info.isConnected()) {
                    String temp = NetworkMonitor.netGetExInfo(info);
                    if ("cmwap".equalsIgnoreCase(temp)) {
                        result = "cmwap";
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 移动网络类型，wifi下返回值为空
     */
    public static String getMobileApnInfo(Context context) {
        // Any type other than exactly "wifi", including no network, falls through to the mobile
        // extra info, which is "" unless mobile is connected.
        if (getNetworkTypeName(context).equals("wifi")) {
            return "";
        } else {
            return getNetworkExtraInfo(context);
        }
    }

    /**
     * 获取对应网络类型的apn
     */
    public static String getApnForNetType(Context context) {
        // Only a "2G" type consults the APN, and every other type reports "cmnet". As a result,
        // isCmwap can be true only on 2G.
        if (getNetworkTypeName(context).equals("2G")) {
            return getApnName(context);
        } else {
            return "cmnet";
        }
    }

    /**
     * 获取网络类型名称
     */
    public static String getNetworkState(Context context) {
        return getNetworkTypeName(context);
    }
    
    
    /**
     * 获取无线网络名称
     * @return networkinfo
     */
    public static String getWifiNetworkName(Context context) {
        // The result is the type name alone, or "wifi-" followed by the cleaned SSID when on Wi-Fi
        // with connection info available.
        String networkInfo = NetworkUtils.getNetworkTypeName(context);
        if(networkInfo.equals("wifi")){
            WifiInfo wifiInfo;
            try {
                wifiInfo = SecretAccess.getWifiConnectionInfo();
                if (wifiInfo != null) {
                    String wifissid = NetworkMonitor.getSSID(wifiInfo);
                    if (!TextUtils.isEmpty(wifissid)) {
                        // Quotes are stripped first, then file-name-illegal characters become
                        // full-width forms and semicolons are dropped. For example, the SSID
                        // "Home/Net;1" with its quotes becomes Home／Net1, so the result is
                        // wifi-Home／Net1.
                        wifissid = wifissid.replace("\"", "");
                        wifissid = wifissid.replace("'", "");
                        wifissid = NetworkUtils.replaceIllegalChars(wifissid);
                        wifissid = wifissid.replace(";", "");
                    }
                    // This runs even when the SSID is empty, so the result can end in a bare dash.
                    networkInfo = networkInfo + "-" + wifissid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  
        return networkInfo;
    }
    
    
    /**
     * Each of / * ? < > : " \ | is mapped to its full-width counterpart, so the length is
     * unchanged. Null or empty input gives "".
     */
    private static String replaceIllegalChars(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        name=name.replace("/", "／");
        name=name.replace("*", "×");
        name=name.replace("?", "？");
        name=name.replace("<", "＜");
        name=name.replace(">", "＞");
        name=name.replace(":", "：");
        name=name.replace("\"", "＂");
        name=name.replace("\\", "＼");
        name=name.replace("|", "｜");
        return name;
    }

    /**
     * 根据不同的网络类型获取网络名字
     */
    static public String getNetworkTypeName(Context context) {
        return DeviceInfoUtils.getNetworkType(context);
    }

    /**
     * 根据不同的网络类型获取网络等级
     */
    static public int getNetworkLevel(Context context) {
        String netstr = getNetworkTypeName(context);
        if (netstr == "wifi") {
            return 2;
        } else if (netstr == "2G") {
            return 4;
        } else if (netstr == "3G" || netstr == "4G") {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * 根据网络类型来排优先级
     */
    static public int getNetworkRank(Context context) {
        String netstr = getNetworkTypeName(context);
        if (netstr == "wifi") {
            return 2;
        } else if (netstr == "2G") {
            return 4;
        } else if (netstr == "3G") {
            return 3;
        } else if (netstr == "4G") {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The one-character network code (getNetworkCode) a download job appends to its headers; the
     * job skips a tag equal to the last one it appended.
     */
    public static String getNetworkTag(Context context) {
        return getNetworkCode(context);
    }

    /**
     * 获取网络类型 1 2 3 4
     */
    public static String getNetworkCode(Context context) {
        // 2G maps to "1", wifi to "2", 3G to "3" and 4G to "4". Every other type, including 5G and
        // no network, keeps the default "5".
        String networkCode = "5";
        String network = NetworkUtils.getNetworkTypeName(context);
        if ("2G".equals(network)) {
            networkCode = "1";
        } else if ("wifi".equals(network)) {
            networkCode = "2";
        } else if ("3G".equals(network)) {
            networkCode = "3";
        } else if ("4G".equals(network)) {
            networkCode = "4";
        }

        return networkCode;
    }

    /**
     * 获取网络类型 1 2 3,4,5
     */
    public static String getNetworkCodeWithWifi(Context context) {
        // This ordering differs from getNetworkCode: here wifi is "1" and 2G is "2", 5G gets "5",
        // and unrecognised types get "0". The two codes therefore cannot be swapped for one
        // another.
        String networkCode = "0";
        String network = NetworkUtils.getNetworkTypeName(context);
        if ("wifi".equals(network)) {
            networkCode = "1";
        } else if ("2G".equals(network)) {
            networkCode = "2";
        } else if ("3G".equals(network)) {
            networkCode = "3";
        } else if ("4G".equals(network)) {
            networkCode = "4";
        } else if ("5G".equals(network)) {
            networkCode = "5";
        }

        return networkCode;
    }

    /**
     * 提供英文的网络类型
     */
    @SuppressLint("MissingPermission")
    public static String getActiveNetworkTypeName(Context context) {
        // Returns "unknown" when the context is null, the service lookup throws or returns null,
        // or getActiveNetworkInfo throws. Returns "nonetwork" when there is no active network at
        // all.
        ConnectivityManager cm = null;
        if (context != null) {
            try {
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // cm可能为null
        if (cm == null)
            return "unknown";
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return "unknown";
        }
        if (info == null) {
            return "nonetwork";
        }
        if (NetworkMonitor.getType(info) == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (NetworkMonitor.getType(info) == /* ConnectivityManager.TYPE_ETHERNET */9) {
            return "wifi";
        } else if (NetworkMonitor.getType(info) == ConnectivityManager.TYPE_MOBILE) {
            // A mobile network is described by its radio subtype, mapped to a lower-case
            // technology name.
            final int type = NetworkMonitor.getSubtype(info);
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xrtt";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "cdma";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "edge";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "ehrpd";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "evdo0";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "evdoa";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "evdob";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "gprs";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "hsdpa";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "hspa";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "hspap";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "hsupa";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "iden";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "lte";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "umts";
                case 17: // TelephonyManager.NETWORK_TYPE_TD_SCDMA
                    return "sony(17)";
                default:
                    if (DebugLog.isDebug) {
                        DebugLog.log("musicapp", "getNetworkType returns a unknown value:" + type);
                    }
                    // An unlisted subtype yields "unknow(" plus its number, for example
                    // "unknow(99)". This spelling differs from the "unknown" returned above, so a
                    // string match must cover both.
                    return "unknow(" + type + ")";
            }
        }
        // An active network whose type is none of Wi-Fi, Ethernet or mobile ends here.
        return "unknow";
    }

    /**
     * <p>
     * 功能: 判断当前网络是否可用</br>
     */
    public static boolean isNetworkAvailable(Context context) {
        return DisplayUtils.isNetworkAvailable(context);
    }

    /**
     * <p>
     * 功能: 判断当前连接网络是否属于cmwap网络类型</br>
     *
     * @return cmwap网络类型返回true
     */
    public static boolean isCmwap(Context context) {
        // True only when the type is 2G and the connected mobile APN is cmwap.
        return "cmwap".equals(getApnForNetType(context));
    }

    /**
     * 离线模式下判断wifi是否连接，否则判断网络是否可用
     */
    public static boolean isWifiSpecialCase(Context context) {
        // In offline mode, only an active wifi connection counts. Outside offline mode, the
        // network availability check decides.
        if (AudioSettingsPreferences.getInstance().isOfflineMode()) {
            if (isWifiActive(context)) {
                return true;
            } else {
                return false;
            }
        } else {
            return isNetworkAvailable(context);
        }
    }

    /**
     * 判断当前网络是否联网
     *
     * @return true :网络已连接，false ：网络未连接
     */
    public static boolean isConnected(Context mContext) {
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo() 可能发生java.lang.NullPointerException。
            try {
                // The catch covers both a null manager and getActiveNetworkInfo throwing
                // NullPointerException. Any other exception type propagates to the caller.
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                return mNetworkInfo != null && mNetworkInfo.isConnected();
            } catch (NullPointerException e) {
                if (DebugLog.isDebug) {
                    DebugLog.trace(Log.getStackTraceString(e));
                }
            }
        }

        return false;
    }

    public static boolean isAvailable(Context mContext) {
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            try {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // Unlike isConnected, this also requires isAvailable, and it catches every
                // Throwable, so it returns false instead of throwing.
                return mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
            } catch (Throwable t) {
                if (DebugLog.isDebug) {
                    DebugLog.trace(Log.getStackTraceString(t));
                }
            }
        }

        return false;
    }

    /**
     * 判断手机是否为代理网络状态
     *
     * @return true,代理网络
     */
    public static boolean isProxyNetwork() {
        Context context = KGCommonApplication.getContext();
        final String mobileNet = getMobileApnInfo(context);
        // With no mobile extra info, which includes being on Wi-Fi, a non-empty system default
        // proxy host marks a proxy. Otherwise an APN not ending in "net" counts as proxied:
        // "cmwap" gives true and "cmnet" gives false.
        if (TextUtils.isEmpty(mobileNet)) {
            return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost());
        } else {
            return !mobileNet.toLowerCase().endsWith("net");
        }
    }

    public static boolean isWifi(Context context) {
        // This is judged from the type-name string, whereas isWifiActive checks the active
        // network's ConnectivityManager type.
        return "wifi".equals(getNetworkTypeName(context));
    }

    /**
     * 如果context为null，不会有异常，直接返回false；
     */
    public static boolean isWifiActive(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mNetworkInfo = null;
        try {
            // A null manager also throws here and lands in the catch, so the method returns false
            // rather than crashing.
            mNetworkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike getActiveNetworkTypeName, Ethernet is not counted as Wi-Fi here.
        return mNetworkInfo != null && NetworkMonitor.getType(mNetworkInfo) == ConnectivityManager.TYPE_WIFI;
    }

    public static List<String> getLocalIpAddresses() {
        if (KGCommonApplication.getContext() == null) {
            // Returns null, not an empty list, when the application context is unavailable.
            return null;
        }
        List<String> ret = new ArrayList<String>();

        String wifiPeerIpAddress = getWifiIpAddress();
        // On Wi-Fi the list holds only the Wi-Fi address. All interfaces are scanned only when no
        // Wi-Fi address was found.
        if (!TextUtils.isEmpty(wifiPeerIpAddress)) {
            ret.add(wifiPeerIpAddress);
        } else {

            try {
                // 其他网络环境，返回所有非回路的IPv4地址
                for (Enumeration<NetworkInterface> en = NetworkMonitor.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    if (intf != null) {
                        Enumeration<InetAddress> enumIpAddr = NetworkMonitor.getInetAddresses(intf);
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // Keeps non-loopback IPv4 addresses only, so a device that has only
                            // IPv6 or loopback addresses gets an empty list.
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                ret.add(inetAddress.getHostAddress());
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                // A SocketException keeps whatever addresses were collected before it was thrown.
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 获取Wi-Fi下设备的IP地址
     */
    public static String getWifiIpAddress() {
        // Stays null when the type is not "wifi" or no connection info is returned.
        String ip = null;
        try {
            if (isWifi(KGCommonApplication.getContext())) {
                WifiInfo wifiInfo = SecretAccess.getWifiConnectionInfo();
                if (wifiInfo != null) {
                    // formatIpAddress reads the int low byte first, so 0x0100A8C0 formats as
                    // 192.168.0.1.
                    ip = Formatter.formatIpAddress(NetworkMonitor.getIpAddress(wifiInfo));
                }
            }
        } catch (Error ignore) {
            // Only Errors are caught; runtime exceptions from these calls reach the caller.
            ignore.printStackTrace();
        }
        return ip;
    }

    /**
     * 离线模式且非wifi网络时返回true
     */
    public static boolean isBlockedByOfflineMode(Context context) {
        // Offline mode is read from OfflinePreferences here, whereas isWifiSpecialCase reads it
        // from AudioSettingsPreferences.
        boolean isOfflineMode = OfflinePreferences.getInstance().isOfflineMode();
        // Any type other than "wifi", including no network, counts as cellular.
        boolean isCellular = !"wifi".equals(getNetworkTypeName(context));
        return isOfflineMode && isCellular;
    }

    public static String resolveHostAddress(String url) {
        String ip = "";
        String host = getHostName(url);
        try {
            // The DNS lookup blocks the calling thread. On Android's main thread it throws
            // NetworkOnMainThreadException, which the catch turns into "". On success, only the
            // first resolved address is returned.
            InetAddress[] all = InetAddress.getAllByName(host);
            if (all != null && all.length > 0) {
                ip = all[0].getHostAddress();
            }
        } catch (Exception e) {
        }
        return ip;
    }

    public static String stripNewlines(String s) {
        // Null input throws NullPointerException.
        return s.replace("\r", "").replace("\n", "");
    }

    public static String getHostWithPort(String url) {
        try {
            URI ret = new URI(url);
            int port = ret.getPort();
            return port < 0 ? ret.getHost() : ret.getHost() + ":" + port;
        } catch (URISyntaxException ignore) {
            return null;
        }
    }

    public static String getBeforeColon(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Cuts at the first colon, so "a.com:8080" gives "a.com"; text without a colon is returned
        // unchanged.
        int ind = text.indexOf(':');
        if (ind < 0) {
            return text;
        }
        return text.substring(0, ind);
    }

    public static String getHostName(String url) {
        // An empty URL, an unparsable URL or a missing host all end as "", because getBeforeColon
        // maps null to "".
        return TextUtils.isEmpty(url) ? "" : NetworkUtils.getBeforeColon(NetworkUtils.getHostWithPort(url));
    }

    /**
     * 根据不同的网络类型获取网络速度等级
     */
    public static int getNetworkSpeedLevel(Context context) {
        String netstr = getNetworkTypeName(context);
        if (netstr == "wifi") {
            return 2;
        } else if (netstr == "2G") {
            return 4;
        } else if (netstr == "3G") {
            return 3;
        } else if (netstr == "4G") {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 确定网络当前可用，不可用则提示使用者
     *
     * @return 网络是否可用
     */
    public static boolean ensureNetworkAvailable(final Context context) {
        ErrorReporter.check(context instanceof Activity);
        // Two gates run in order. No connectivity shows a toast. Connectivity that LoginManager
        // disallows shows the offline dialog instead.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.no_network);
            return false;
        }
        if (!LoginManager.isNetworkAllowed()) {
            DisplayUtils.showOfflineDialog(context);
            return false;
        }
        return true;
    }

    public static boolean isNetworkReady(final Context context) {
        // Applies the same two gates as ensureNetworkAvailable, without any UI.
        return DisplayUtils.isNetworkAvailable(context) && LoginManager.isNetworkAllowed();
    }

    public static void releaseServices() {
        CommonServiceUtil2.refreshCloud();
        BackgroundServiceUtil.resetStatistics();
    }

    public static String getDnsServers(Context c) {
        String dnsServers = "";
        // Without ACCESS_WIFI_STATE the result is "", and debug builds log a warning.
        if (CommonUtils.hasPermission(c, Manifest.permission.ACCESS_WIFI_STATE)) {
            try {
                DhcpInfo dhcpInfo = SecretAccess.getDhcpInfo();
                if (dhcpInfo != null) {
                    if (dhcpInfo.dns1 != 0) {
                        dnsServers += Formatter.formatIpAddress(dhcpInfo.dns1);
                    }
                    if (dhcpInfo.dns2 != 0) {
                        if (!TextUtils.isEmpty(dnsServers)) {
                            dnsServers += ("," + Formatter.formatIpAddress(dhcpInfo.dns2));
                        } else {
                            dnsServers = Formatter.formatIpAddress(dhcpInfo.dns2);
                        }
                    }
                } else if (DebugLog.isDebug) {
                    DebugLog.error("getDhcpInfo Error", "getDhcpInfo is null");
                }
            } catch (Throwable e) {
                // Any Throwable discards a partially built result, leaving "".
                dnsServers = "";
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.warn("lost permission", "lost--->android.permission.ACCESS_WIFI_STATE");
            }
        }
        return dnsServers;
    }
}
