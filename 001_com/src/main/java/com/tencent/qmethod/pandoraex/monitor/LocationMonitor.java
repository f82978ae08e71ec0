package com.tencent.qmethod.pandoraex.monitor;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * Cell location and service state reads go through here instead of TelephonyManager, so that they
 * pass one place; each hands on to the call it names.
 */
public class LocationMonitor {

    public static CellLocation getCellLocation(TelephonyManager tm) {
        return tm.getCellLocation();
    }

    public static int getCid(GsmCellLocation location) {
        return location.getCid();
    }

    public static ServiceState getServiceState(TelephonyManager tm) {
        return tm.getServiceState();
    }
}
