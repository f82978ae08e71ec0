package com.zaltatro.framework.hack.kghook;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ServiceManager;

/**
 * A WifiManager built on a given wifi service interface, for subclasses that wrap the system one.
 */
public class WifiManagerKuGou extends WifiManager {

    public WifiManagerKuGou(Context context, Object service) {
        super(context, (IWifiManager) service, context.getMainLooper());
    }

    public WifiManagerKuGou(Context context, Object service, Looper looper) {
        super(context, (IWifiManager) service, looper);
    }

    /** The wifi service's interface from ServiceManager, or null when none is registered. */
    public static Object pickWifiManagerService() {
        return IWifiManager.Stub.asInterface(ServiceManager.getService(Context.WIFI_SERVICE));
    }
}
