/*
 * Holds one process-wide HTTP proxy setting that other code reads through the getter. Passing an
 * empty host or a null address clears the proxy.
 */
package com.lordaren.fireeye.crash.comm.utils;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class HttpProxyUtil {

    /**
     * A null value means no proxy. Each setter call replaces the previous value.
     */
    private static Proxy sHttpProxy;

    public static void setHttpProxy(String host, int port) {
        if (TextUtils.isEmpty(host)) {
            sHttpProxy = null;
            return;
        }
        // The host is given as a name, so InetSocketAddress tries to resolve it here, when the
        // proxy is set.
        sHttpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public static void setHttpProxy(InetAddress address, int port) {
        if (address == null) {
            sHttpProxy = null;
            return;
        }
        sHttpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address, port));
    }

    public static Proxy getHttpProxy() {
        return sHttpProxy;
    }
}
