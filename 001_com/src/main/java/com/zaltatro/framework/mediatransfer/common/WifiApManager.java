package com.zaltatro.framework.mediatransfer.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * The phone's Wi-Fi hotspot and the Wi-Fi link to a peer's hotspot. The hotspot calls are WifiManager's hidden
 * methods, looked up by reflection; where the system has none, the hotspot counts as off and can't be switched.
 */
public class WifiApManager {

    private final WifiManager wifiManager;

    public WifiApManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Switches the hotspot on with config, or off; Wi-Fi goes off first, as a hotspot needs it. */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (enabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        Object result = invoke("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class}, config, enabled);
        return Boolean.TRUE.equals(result);
    }

    public void setWifiApState(boolean enabled) {
        setWifiApEnabled(null, enabled);
    }

    public boolean isWifiApEnabled() {
        return Boolean.TRUE.equals(invoke("isWifiApEnabled", new Class[0]));
    }

    /** Joins the network config describes. */
    public boolean connectWifi(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        int networkId = wifiManager.addNetwork(config);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    /** An open network named ssid, as the hotspot this app opens has no password. */
    public static WifiConfiguration createWifiConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /** A config for the scanned network ssid, secured as the scan reports it; null without an ssid. */
    public static WifiConfiguration createWifiConfigForScanResult(String password, String ssid, ScanResult result) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        String capabilities = result != null && result.capabilities != null ? result.capabilities : "";
        if (capabilities.contains("WPA")) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method method = wifiManager.getClass().getMethod(name, types);
            return method.invoke(wifiManager, args);
        } catch (Exception e) {
            return null;
        }
    }
}
