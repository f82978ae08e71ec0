package com.zaltatro.framework.mediatransfer.aptransfer;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Holds the one Wi-Fi transfer server that the transfer screens share, from the first screen that asks for it
 * until one of them releases it.
 */
public class WifiTransferServerHolder {

    private static final WifiTransferServerHolder INSTANCE = new WifiTransferServerHolder();

    private WifiTransferServer server;

    private WifiTransferServerHolder() {
    }

    public static WifiTransferServerHolder getInstance() {
        return INSTANCE;
    }

    public synchronized WifiTransferServer getServer() {
        if (server == null) {
            server = new WifiTransferServer();
        }
        return server;
    }

    public WifiTransferServer getTransferServer() {
        return getServer();
    }

    /**
     * In server mode this phone opens the hotspot that the peer joins; out of it, the phone joins the peer's
     * network, so its own hotspot goes off.
     */
    public void setServerMode(boolean serverMode) {
        if (!serverMode && getServer().getApManager().isWifiApEnabled()) {
            getServer().getApManager().setWifiApState(false);
        }
    }

    /** Stops the server; the next screen that asks gets a new one. */
    public synchronized void release() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Switches Wi-Fi back on or off, as it was before the transfer. */
    public void restoreWifi(boolean enabled) {
        WifiManager wifiManager = (WifiManager) KGCommonApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(enabled);
        }
    }
}
