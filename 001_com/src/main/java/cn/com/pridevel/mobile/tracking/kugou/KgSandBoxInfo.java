/*
 * Process-wide singleton that stores device and network values handed in by callers and returns
 * them on request. Each setter writes into one shared Params instance and each getter reads it
 * back, so a getter returns whatever the last matching setter stored. While isTest is true, the
 * IMEI, OAID and MAC getters return fixed placeholders instead of stored values. It also holds two
 * callback slots, a state forwarder and a result watcher, for other code to set and fetch.
 */
package cn.com.pridevel.mobile.tracking.kugou;

import android.content.pm.PackageInfo;

import bootstrap.SdkInitializer;

import java.util.Collections;
import java.util.List;

import sdk.SdkMark;

@SdkMark(code = 0x50)
public class KgSandBoxInfo {
    /**
     * Public so other code can refer to it; getOriOaid returns this exact literal while in test
     * mode.
     */
    public static final String CONST_REPLACEMENT_OAID = "{kgoaid}";
    private static final String EMPTY_STRING = "";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile KgSandBoxInfo kgSandBoxInfo = null;
    /**
     * Created together with the instance and never replaced, so every setter and getter works on
     * this one field set.
     */
    private Params params = new Params();
    private IStateForwarder iStateForwarder = null;
    private IResultWatcher iResultWatcher = null;
    //测试模式
    boolean isTest = false;

    static {
        SdkInitializer.init();
    }

    private KgSandBoxInfo() {

    }

    /**
     * The unlocked null check skips the monitor once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each building one.
     */
    public static KgSandBoxInfo getInstance() {
        if (kgSandBoxInfo == null) {
            synchronized (KgSandBoxInfo.class) {
                if (kgSandBoxInfo == null) {
                    kgSandBoxInfo = new KgSandBoxInfo();
                }
            }
        }
        return kgSandBoxInfo;
    }


    public IResultWatcher getiResultWatcher() {
        return iResultWatcher;
    }

    public void setiResultWatcher(IResultWatcher iResultWatcher) {
        this.iResultWatcher = iResultWatcher;
    }

    public IStateForwarder getStateForwarder() {
        return iStateForwarder;
    }

    public void setStateForwarder(IStateForwarder iStateForwarder) {
        this.iStateForwarder = iStateForwarder;
    }

    /**
     * In test mode this returns a fixed dummy value whatever setImei stored; otherwise it returns
     * the stored value, which is empty until set.
     */
    public String getImei() {
        if (isTest) {
            return "imei88888888";
        }
        return params.imei;
    }

    public void setImei(String imei) {
        params.imei = imei;
    }

    /**
     * Test mode yields CONST_REPLACEMENT_OAID; otherwise it returns the value from setOriOaid,
     * which OaidUtils.getOaid also hands out.
     */
    public String getOriOaid() {
        if (isTest) {
            return CONST_REPLACEMENT_OAID;
        }
        return params.oriOaid;
    }

    public void setOriOaid(String oriOaid) {
        params.oriOaid = oriOaid;
    }

    public String getMacAddress() {
        if (isTest) {
            return "mad88888888";
        }
        return params.macAddress;
    }

    public void setMacAddress(String macAddress) {
        params.macAddress = macAddress;
    }

    /**
     * Unlike the three identifiers above, the network and app fields from here on have no
     * test-mode override.
     */
    public void setClientIp(String clientIp) {
        params.clientIp = clientIp;
    }

    public String getClientIp() {
        return params.clientIp;
    }

    public void setUserAgent(String userAgent) {
        params.userAgent = userAgent;
    }

    public String getUserAgent() {
        return params.userAgent;
    }

    public String getWifiSsid() {
        return params.wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        params.wifiSsid = wifiSsid;
    }

    public String getWifiBssid() {
        return params.wifiBssid;
    }

    public void setWifiBssid(String wifiBssid) {
        params.wifiBssid = wifiBssid;
    }

    public String getAppName() {
        return params.appName;
    }

    public void setAppName(String appName) {
        params.appName = appName;
    }

    public String getNetworkOperatorName() {
        return params.networkOperatorName;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        params.networkOperatorName = networkOperatorName;
    }

    public List<PackageInfo> getInstalledPackagesList() {
        return params.installedPackagesList;
    }

    /**
     * Stores the caller's list reference as given; before any call the getter returns
     * Collections.emptyList, which is immutable and rejects additions.
     */
    public void setInstalledPackagesList(List<PackageInfo> installedPackagesList) {
        params.installedPackagesList = installedPackagesList;
    }

    @Override
    public String toString() {
        // Delegates to Params.toString, so the printed fields are exactly those that Params lists.
        return "KgSandBoxInfo{" +
                "params=" + params +
                '}';
    }


    @SdkMark(code = 80)
    public static class Params {
        public String imei = EMPTY_STRING;
        public String oriOaid = EMPTY_STRING;
        public String macAddress = EMPTY_STRING;
        public String wifiSsid = EMPTY_STRING;
        public String wifiBssid = EMPTY_STRING;
        public String appName = EMPTY_STRING;
        public String networkOperatorName = EMPTY_STRING;
        public String clientIp = EMPTY_STRING;
        public String userAgent = EMPTY_STRING;


        public List<PackageInfo> installedPackagesList = Collections.emptyList();

        @Override
        public String toString() {
            return "Params{" +
                    "imei='" + imei + '\'' +
                    ", oriOaid='" + oriOaid + '\'' +
                    ", macAddress='" + macAddress + '\'' +
                    ", wifiSsid='" + wifiSsid + '\'' +
                    ", wifiBssid='" + wifiBssid + '\'' +
                    ", appName='" + appName + '\'' +
                    ", networkOperatorName='" + networkOperatorName + '\'' +
                    ", installedPackagesList=" + installedPackagesList +
                    '}';
        }
    }


}
