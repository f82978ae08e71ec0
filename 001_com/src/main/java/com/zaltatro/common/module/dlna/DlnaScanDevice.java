package com.zaltatro.common.module.dlna;

import android.net.wifi.ScanResult;

/**
 * The Wi-Fi network of a sound box that is not yet on the home network (type 2). It is listed by
 * its SSID, which is also its key in the picker; picking it starts the network set-up.
 */
public class DlnaScanDevice extends DlnaDevice {

    private ScanResult scanResult;

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public String getKey() {
        return getName();
    }

    @Override
    public String getName() {
        return scanResult == null ? "" : scanResult.SSID;
    }

    @Override
    public String getId() {
        return scanResult == null ? "" : scanResult.BSSID;
    }

    @Override
    public String getUdn() {
        return getId();
    }

    @Override
    public int getType() {
        return 2;
    }
}
