package com.zaltatro.common.module.dlna.tools;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.mediatransfer.common.WifiApManager;

/**
 * Wi-Fi helpers for setting up a DLNA box: how a scanned network is secured, and joining a
 * network by name with its password.
 */
public class DlnaTools {

    public static final String SECURITY_OPEN = "Open";
    public static final String SECURITY_WEP = "WEP";
    public static final String SECURITY_WPA = "WPA";
    public static final String SECURITY_EAP = "EAP";

    /** The scan's raw capabilities text, such as "[WPA2-PSK-CCMP][ESS]"; empty when unknown. */
    public static String getCapability(ScanResult result) {
        if (result == null || result.capabilities == null) {
            return "";
        }
        return result.capabilities;
    }

    /** "WEP", "WPA" (any pre-shared-key WPA/WPA2), "EAP" (enterprise), or "Open". */
    public static String getSecurity(ScanResult result) {
        return securityOf(getCapability(result));
    }

    private static String securityOf(String capability) {
        if (capability == null) {
            return SECURITY_OPEN;
        }
        if (capability.contains("WEP")) {
            return SECURITY_WEP;
        }
        if (capability.contains("PSK") || capability.contains("WPA")) {
            return capability.contains("EAP") ? SECURITY_EAP : SECURITY_WPA;
        }
        if (capability.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_OPEN;
    }

    /**
     * Joins the network ssid. capability is either a security name from getSecurity or a scan's
     * raw capabilities text; it decides how the password is set. Returns false without an ssid
     * or when the system refuses the network.
     */
    public static boolean connectWifi(String ssid, String password, String capability) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (password == null) {
            password = "";
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        String security = securityOf(capability);
        if (SECURITY_WPA.equals(security)) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (SECURITY_WEP.equals(security)) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (SECURITY_EAP.equals(security)) {
            // Enterprise networks need an identity this box setup never asks for.
            return false;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return new WifiApManager(KGCommonApplication.getContext()).connectWifi(config);
    }
}
