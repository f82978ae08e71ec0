package com.tencent.qmethod.pandoraex.monitor;

import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device and carrier reads go through here instead of Build and TelephonyManager, so that they pass
 * one place; each hands on to the Android field or call it names.
 */
public class DeviceInfoMonitor {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getNetworkOperator(TelephonyManager tm) {
        return tm.getNetworkOperator();
    }

    public static String getSimOperator(TelephonyManager tm) {
        return tm.getSimOperator();
    }
}
