package com.zaltatro.sdk.external.base.push.service.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The push socket's network helpers.
 */
public class NetworkUtil {

    /** The server part of an address, with its port when it names one: "ws://a.b:8080/x" gives "a.b:8080". */
    public static String getServerOfUrl(String url) {
        if (url == null) {
            return "";
        }
        String authority = Uri.parse(url).getAuthority();
        return authority == null ? "" : authority;
    }

    /** The host of an address, without port: "ws://a.b:8080/x" gives "a.b". */
    public static String getHostOfUrl(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" or another type's name for the connected network; "" when none is known. */
    public static String getCurrentNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase();
        }
    }
}
