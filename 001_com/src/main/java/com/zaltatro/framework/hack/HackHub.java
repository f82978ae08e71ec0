package com.zaltatro.framework.hack;

import androidx.annotation.Nullable;

import com.zaltatro.common.privacy.PrivacyUtil;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the hacked system services report their sensitive calls (device ids, cell and wifi info,
 * location, bluetooth, ...). Each area's monitors (care) hear of every call, with whether the user
 * has agreed to the privacy policy yet; until then the reads are intercepted and answer null.
 */
public class HackHub {

    /** A hub's answer: when handled, result is what the call returns instead of the real service's. */
    public static class Reply {
        public final boolean handled;
        public final Object result;

        Reply(boolean handled, Object result) {
            this.handled = handled;
            this.result = result;
        }
    }

    /** Hears the sensitive calls of every area it cares for. */
    public interface UnionMonitor {
        default void onNetConnect(@Nullable InetAddress address) {
        }

        default void onGetInstalledPackages(boolean granted) {
        }

        default void onGetInstalledApplications(boolean granted) {
        }

        default void onGetDeviceId0(boolean granted) {
        }

        default void onGetDeviceId1(boolean granted) {
        }

        default void onGetImei(boolean granted) {
        }

        default void onGetMeid(boolean granted) {
        }

        default void onGetNai(boolean granted) {
        }

        default void onGetCellLocation(boolean granted) {
        }

        default void onGetNeighboringCellInfo(boolean granted) {
        }

        default void onGetSimSerialNumber(boolean granted) {
        }

        default void onGetSubscriberId(boolean granted) {
        }

        default void onGetLine1Number(boolean granted) {
        }

        default void onGetVoiceMailNumber(boolean granted) {
        }

        default void onGetAllCellInfo(boolean granted) {
        }

        default void onQuery(String uri, boolean granted) {
        }

        default void onStartActivity(Object[] args) {
        }

        default void onAudio() {
        }

        default void onCamera() {
        }

        default void onOperateLocation() {
        }

        default void onGetWifiInfo(boolean granted) {
        }

        default void onGetScanResults(boolean granted) {
        }

        default void onGetBluetoothGatt(boolean granted) {
        }
    }

    private interface Event {
        void send(UnionMonitor monitor, boolean granted);
    }

    /** One area's monitors. */
    public static class Hub {
        private final List<UnionMonitor> monitors = new CopyOnWriteArrayList<>();

        public void care(UnionMonitor monitor) {
            if (monitor != null && !monitors.contains(monitor)) {
                monitors.add(monitor);
            }
        }

        /** Tells the monitors of the call; before the privacy agreement the call is intercepted. */
        Reply report(Event event) {
            boolean granted = PrivacyUtil.isAgreed();
            for (UnionMonitor monitor : monitors) {
                event.send(monitor, granted);
            }
            return new Reply(!granted, null);
        }
    }

    public static class PhoneHub extends Hub {
        public Reply notifyGetDeviceId() {
            return report(UnionMonitor::onGetDeviceId0);
        }

        public Reply notifyGetDeviceId(int slotIndex) {
            return report(UnionMonitor::onGetDeviceId1);
        }

        public Reply notifyGetImei(int slotIndex) {
            return report(UnionMonitor::onGetImei);
        }

        public Reply notifyGetMeid(int slotIndex) {
            return report(UnionMonitor::onGetMeid);
        }

        public Reply execGetCellLocation() {
            return report(UnionMonitor::onGetCellLocation);
        }

        public Reply execGetSimSerialNumber() {
            return report(UnionMonitor::onGetSimSerialNumber);
        }

        public Reply execGetSubscriberId() {
            return report(UnionMonitor::onGetSubscriberId);
        }

        public Reply execGetLine1Number() {
            return report(UnionMonitor::onGetLine1Number);
        }

        public Reply execGetVoiceMailNumber() {
            return report(UnionMonitor::onGetVoiceMailNumber);
        }

        public Reply execGetAllCellInfo() {
            return report(UnionMonitor::onGetAllCellInfo);
        }
    }

    public static class LocationHub extends Hub {
        /** Whether location reads are refused (no privacy agreement yet). */
        public boolean checkIntercept() {
            return PrivacyUtil.isNotAgreed();
        }

        public void notifyOperateLocation() {
            report((monitor, granted) -> monitor.onOperateLocation());
        }
    }

    public static class WifiHub extends Hub {
        public Reply execGetConnectionInfo() {
            return report(UnionMonitor::onGetWifiInfo);
        }

        public Reply execGetScanResults() {
            return report(UnionMonitor::onGetScanResults);
        }
    }

    public static class BluetoothHub extends Hub {
        public Reply execGetBluetoothGatt() {
            return report(UnionMonitor::onGetBluetoothGatt);
        }
    }

    private static final Hub NET = new Hub();
    private static final Hub PKG = new Hub();
    private static final PhoneHub PHONE = new PhoneHub();
    private static final Hub AM = new Hub();
    private static final Hub PROVIDER = new Hub();
    private static final Hub CAMERA = new Hub();
    private static final LocationHub LOCATION = new LocationHub();
    private static final WifiHub WIFI = new WifiHub();
    private static final BluetoothHub BLUETOOTH = new BluetoothHub();

    public static Hub net() {
        return NET;
    }

    public static Hub pkg() {
        return PKG;
    }

    public static PhoneHub phone() {
        return PHONE;
    }

    public static Hub am() {
        return AM;
    }

    public static Hub provider() {
        return PROVIDER;
    }

    public static Hub camera() {
        return CAMERA;
    }

    public static LocationHub location() {
        return LOCATION;
    }

    public static WifiHub wifi() {
        return WIFI;
    }

    public static BluetoothHub bluetooth() {
        return BLUETOOTH;
    }
}
