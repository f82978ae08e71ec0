/*
 * Builds readable text about the current connection: the connected mobile network's extra info, a
 * network type label with that info in parentheses, and the default proxy as host:port.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;


public class NetworkUtils {
	// Extra info (APN) of the connected mobile network, or "" if none
	public static String getApnName(Context context) {
		String extraInfo = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null && networkInfo.isConnected()) {
					// Returned as the platform gives it, without the empty default.
					return networkInfo.getExtraInfo();
				}
			}
		} catch (Exception e) {
		}
		// Reached when no connection service or connected mobile network exists, or any call
		// throws.
		return extraInfo;
	}
	public static String getConnectionDescription(Context context) {
		String extraInfo = getApnName(context);
		// For example, a type label "X" and APN "internet" give "X(internet)"; empty extra info
		// gives the label alone.
		if (!TextUtils.isEmpty(extraInfo)) {
			return com.zaltatro.common.utils.NetworkUtils.getNetworkTypeName(context) + "(" + extraInfo + ")";
		} else {
			return com.zaltatro.common.utils.NetworkUtils.getNetworkTypeName(context);
		}
	}

    public static String getProxyAddress() {
        if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
            return Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort();
        } else {
            return "";
        }
    }
}
