/*
 * Uses reflection to replace the fetchers that Context.getSystemService uses for the telephony,
 * location and wifi services, so the managers they create consult HackHub before reaching the real
 * system API. inject reads the static fetcher map from SystemServiceRegistry, or from ContextImpl
 * if that lookup fails. It swaps each named entry for a FetcherImplV23 or FetcherImplV21 that
 * wraps the old fetcher. Both wrappers hand creation to FetcherImpl, which builds subclassed
 * TelephonyManager, LocationManager and WifiManager objects. Their overridden getters return
 * HackHub's result when its reply is handled and otherwise fall back to the platform call, while
 * location requests are skipped whenever HackHub asks for interception.
 */
package com.zaltatro.framework.hack;

import android.annotation.SuppressLint;
import android.app.CachedServiceFetcherKGImpl;
import android.app.PendingIntent;
import android.app.ServiceFetcherKGImpl;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.hack.kghook.LocationManagerKuGou;
import com.zaltatro.framework.hack.kghook.WifiManagerKuGou;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ServiceFetcherHacker {
    private static final boolean DEBUG = false;
    private static final String TAG = "Hack.SFetcher";

    public static void inject(Context context) {
        // Below API 21 nothing is replaced and nothing is logged.
        if (android.os.Build.VERSION.SDK_INT < 21) return;
        log("inject [ServiceFetcherHacker] start.");

        Map objectMap = null;
        int versionType = -1;
        try {
            // SystemServiceRegistry is tried first; if its class or field is missing, the catch
            // falls back to ContextImpl.SYSTEM_SERVICE_MAP. versionType records which map was
            // found, so the matching wrapper type is chosen later.
            Field srField = Class.forName("android.app.SystemServiceRegistry").getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            srField.setAccessible(true);
            objectMap = (Map) srField.get(null);
            versionType = 1;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                Field field = Class.forName("android.app.ContextImpl").getDeclaredField("SYSTEM_SERVICE_MAP");
                field.setAccessible(true);
                objectMap = (Map) field.get(null);
                versionType = 2;
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }

        // versionType stays -1 only when both lookups threw; objectMap can still be null if a
        // field was found but held null, and either case ends in the failure log.
        if (objectMap != null && versionType >= 0) {
            try {
                // Names absent from the map are skipped. A throw from a wrapper constructor, which
                // declares Throwable, or from put ends the whole loop, so later services keep
                // their original fetchers.
                for (String name : ServiceNames) {
                    Object fetcher = objectMap.get(name);
                    if (fetcher != null) {
                        Object nowFetcher = null;
                        // versionType 1 (the SystemServiceRegistry map) gets the cached-fetcher
                        // wrapper; 2 gets the older one.
                        if (versionType == 1) nowFetcher = new FetcherImplV23(fetcher, name);
                        else nowFetcher = new FetcherImplV21(fetcher, name);
                        objectMap.put(name, nowFetcher);
                        log("fetcher replace >> name = " + name + ", origin = " + fetcher + ", now = " + nowFetcher);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            log("inject [ServiceFetcherHacker] failed.");
        }
    }

    /**
     * Writes at error level unconditionally; appending "" turns a null argument into the text null
     * instead of failing.
     */
    private static void log(Object log) {
        Log.e(TAG, (log + ""));
    }

    /**
     * Only these three services are wrapped, and FetcherImpl.createServiceObject must handle every
     * name listed here or creation throws.
     */
    private static final String[] ServiceNames = {
            Context.TELEPHONY_SERVICE,
            Context.LOCATION_SERVICE,
            Context.WIFI_SERVICE,
    };


    /**
     * getConnectionInfo and getScanResults return HackHub's result when its reply is handled and
     * the real WifiManager's otherwise. The handled result is cast, so a value of the wrong type
     * throws ClassCastException, while a null result is returned as is.
     */
    private static class HackedWifiManager extends WifiManagerKuGou {
        private HackedWifiManager(Context context, Object service) {
            super(context, service);
        }

        private HackedWifiManager(Context context, Object service, Looper looper) {
            super(context, service, looper);
        }

        @Override
        public WifiInfo getConnectionInfo() {
            HackHub.Reply reply = HackHub.wifi().execGetConnectionInfo();
            if (reply != null && reply.handled) return (WifiInfo) reply.result;
            return super.getConnectionInfo();
        }

        @Override
        public List<ScanResult> getScanResults() {
            HackHub.Reply reply = HackHub.wifi().execGetScanResults();
            if (reply != null && reply.handled) return (List<ScanResult>) reply.result;
            return super.getScanResults();
        }


        /**
         * Prefers the constructor that takes ConnectivityThread's looper, fetched by reflection.
         * If that class or method is missing or that constructor throws, it retries with the
         * two-argument constructor and throws RuntimeException only if that fails too.
         */
        static WifiManager createOrThrow(Context context, Object service) {
            try {
                Looper looper = (Looper) Class.forName("android.net.ConnectivityThread").getMethod("getInstanceLooper").invoke(null);
                return new HackedWifiManager(context, service, looper);
            } catch (Throwable e) {
                try {
                    return new HackedWifiManager(context, service);
                } catch (Throwable e2) {
                    throw new RuntimeException("Create HackedWifiManager instance failed");
                }
            }
        }
    }


    /**
     * Provider queries only report the access through notifyOperate and then delegate. Every
     * request method and getLastKnownLocation first asks checkIntercept; when it returns true, the
     * call is logged and the platform is never called, so no listener or PendingIntent is
     * registered.
     */
    @SuppressLint("MissingPermission")
    private static class HackedLocationManager extends LocationManagerKuGou {

        public HackedLocationManager(Context context, Object service) {
            super(context, service);
        }

        @Override
        public List<String> getAllProviders() {
            notifyOperate();
            return super.getAllProviders();
        }

        @Override
        public List<String> getProviders(boolean enabledOnly) {
            notifyOperate();
            return super.getProviders(enabledOnly);
        }

        @Override
        public LocationProvider getProvider(String name) {
            notifyOperate();
            return super.getProvider(name);
        }

        @Override
        public List<String> getProviders(Criteria criteria, boolean enabledOnly) {
            notifyOperate();
            return super.getProviders(criteria, enabledOnly);
        }

        @Override
        public String getBestProvider(Criteria criteria, boolean enabledOnly) {
            notifyOperate();
            return super.getBestProvider(criteria, enabledOnly);
        }

        @Override
        public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestLocationUpdates1");
            else {
                // notifyOperate runs after the platform call, so an exception from that call, such
                // as a SecurityException, skips the notification.
                super.requestLocationUpdates(provider, minTime, minDistance, intent);
                notifyOperate();
            }
        }

        @Override
        public void requestLocationUpdates(long minTime, float minDistance, Criteria criteria, PendingIntent intent) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestLocationUpdates2");
            else {
                super.requestLocationUpdates(minTime, minDistance, criteria, intent);
                notifyOperate();
            }

        }

        @Override
        public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestLocationUpdates3");
            else {
                super.requestLocationUpdates(provider, minTime, minDistance, listener);
                notifyOperate();
            }
        }

        @Override
        public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestLocationUpdates4");
            else {
                super.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
                notifyOperate();
            }
        }

        @Override
        public void requestLocationUpdates(long minTime, float minDistance, Criteria criteria, LocationListener listener, Looper looper) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestLocationUpdates5");
            else {
                super.requestLocationUpdates(minTime, minDistance, criteria, listener, looper);
                notifyOperate();
            }
        }

        @Override
        public void requestSingleUpdate(String provider, PendingIntent intent) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestSingleUpdate1");
            else {
                super.requestSingleUpdate(provider, intent);
                notifyOperate();
            }
        }

        @Override
        public void requestSingleUpdate(Criteria criteria, PendingIntent intent) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestSingleUpdate2");
            else {
                super.requestSingleUpdate(criteria, intent);
                notifyOperate();
            }
        }

        @Override
        public void requestSingleUpdate(String provider, LocationListener listener, Looper looper) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestSingleUpdate3");
            else {
                super.requestSingleUpdate(provider, listener, looper);
                notifyOperate();
            }
        }

        @Override
        public void requestSingleUpdate(Criteria criteria, LocationListener listener, Looper looper) {
            if (HackHub.location().checkIntercept()) logIntercepted("requestSingleUpdate4");
            else {
                super.requestSingleUpdate(criteria, listener, looper);
                notifyOperate();
            }
        }

        @Override
        public Location getLastKnownLocation(String provider) {
            // An intercepted lookup returns null, the same value the platform gives when no last
            // fix exists. An allowed lookup notifies before it delegates.
            if (HackHub.location().checkIntercept()) {
                logIntercepted("getLastKnownLocation");
                return null;
            } else {
                notifyOperate();
                return super.getLastKnownLocation(provider);
            }
        }

        /**
         * Every provider query and every allowed request reports to HackHub.location() through
         * this single call.
         */
        private void notifyOperate() {
            HackHub.location().notifyOperateLocation();
        }
    }

    /**
     * Uses String.format, so a literal percent sign in log would need escaping. Nothing is
     * formatted unless DebugLog.DEBUG is set.
     */
    private static final void logIntercepted(String log, Object... args) {
        if (DebugLog.DEBUG)
            DebugLog.error("InfoIntercepted", String.format(log, args));
    }

    /**
     * Each identifier and cell getter asks HackHub.phone() first and returns its result when the
     * reply is handled, otherwise the real TelephonyManager value; a handled result is cast to the
     * method's return type.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static class HackedTelephonyManager extends TelephonyManager {
        private static final String DEFAULT_STRING = "##";

        public HackedTelephonyManager(Context context) {
            super(context);
        }

        @Override
        public String getDeviceId() {
            HackHub.Reply reply = HackHub.phone().notifyGetDeviceId();
            if (reply != null && reply.handled) return (String) reply.result;
            return super.getDeviceId();
        }

        @Override
        public String getDeviceId(int slotIndex) {
            HackHub.Reply reply = HackHub.phone().notifyGetDeviceId(slotIndex);
            if (reply != null && reply.handled) return (String) reply.result;
            return super.getDeviceId(slotIndex);
        }

        @Override
        public String getImei(int slotIndex) {
            HackHub.Reply reply = HackHub.phone().notifyGetImei(slotIndex);
            if (reply != null && reply.handled) return (String) reply.result;
            return super.getImei(slotIndex);
        }

        @Override
        public String getMeid(int slotIndex) {
            HackHub.Reply reply = HackHub.phone().notifyGetMeid(slotIndex);
            if (reply != null && reply.handled) return (String) reply.result;
            return super.getMeid(slotIndex);
        }

        @Override
        public CellLocation getCellLocation() {
            HackHub.Reply reply = HackHub.phone().execGetCellLocation();
            if (reply != null && reply.handled) return (CellLocation) reply.result;
            return super.getCellLocation();
        }

        @Override
        public String getSimSerialNumber() {
            // cached in the variable store; DEFAULT_STRING means not cached yet
            String key = VariableStore.getInstance().getString(10099, DEFAULT_STRING);
            // After the first call stores a value, later calls return it from the store without
            // asking HackHub or the platform again. A null result is saved as empty text, so null
            // comes back only on that first call.
            if (DEFAULT_STRING.equals(key)) {
                HackHub.Reply reply = HackHub.phone().execGetSimSerialNumber();
                if (reply != null && reply.handled) key = (String) reply.result;
                else key = super.getSimSerialNumber();
                VariableStore.getInstance().putString(10099, key == null ? "" : key);
            }
            return key;
        }

        @Override
        public String getSubscriberId() {
            HackHub.Reply reply = HackHub.phone().execGetSubscriberId();
            if (reply != null && reply.handled) return (String) reply.result;
            return super.getSubscriberId();
        }

        @Override
        public String getLine1Number() {
            HackHub.Reply reply = HackHub.phone().execGetLine1Number();
            if (reply != null && reply.handled) return (String) reply.result;
            return super.getLine1Number();
        }

        @Override
        public String getVoiceMailNumber() {
            HackHub.Reply reply = HackHub.phone().execGetVoiceMailNumber();
            if (reply != null && reply.handled) return (String) reply.result;
            return super.getVoiceMailNumber();
        }

        @Override
        public List<CellInfo> getAllCellInfo() {
            HackHub.Reply reply = HackHub.phone().execGetAllCellInfo();
            if (reply != null && reply.handled) return (List<CellInfo>) reply.result;
            return super.getAllCellInfo();
        }

    }


    /**
     * Chosen for the SystemServiceRegistry map. The replaced fetcher goes to the superclass, and
     * each service creation goes to a FetcherImpl holding the same name.
     */
    private static class FetcherImplV23 extends android.app.CachedServiceFetcherKGImpl {
        private final FetcherImpl impl;

        public FetcherImplV23(Object fetcher, String name) throws Throwable {
            super(fetcher);
            this.impl = new FetcherImpl(name);
        }

        @Override
        public Object createServiceImpl(Context application, Context local) {
            return impl.createServiceObject(application, local);
        }
    }


    /**
     * Chosen for the ContextImpl map; it routes creation to FetcherImpl the same way as
     * FetcherImplV23.
     */
    private static class FetcherImplV21 extends android.app.ServiceFetcherKGImpl {
        private final FetcherImpl impl;

        public FetcherImplV21(Object fetcher, String name) throws Throwable {
            super(fetcher);
            this.impl = new FetcherImpl(name);
        }

        @Override
        public Object createServiceImpl(Context application, Context local) {
            return impl.createServiceObject(application, local);
        }
    }

    private static class FetcherImpl {
        private final String serviceName;

        FetcherImpl(String serviceName) {
            this.serviceName = serviceName;
        }

        /**
         * Telephony is built on the local context, location on the application context and wifi on
         * the local one. Location and wifi throw RuntimeException when no backing service object
         * is found, and any other name reaches the final throw.
         */
        public Object createServiceObject(Context context, Context local) {
            if (Context.TELEPHONY_SERVICE.equals(serviceName)) {
                HackedTelephonyManager man = new HackedTelephonyManager(local);
                log("create TELEPHONY_SERVICE : " + man);
                return man;

            } else if (Context.LOCATION_SERVICE.equals(serviceName)) {
                // A null service object makes creation throw instead of returning a manager
                // without a backing service.
                Object service = LocationManagerKuGou.pickLocationManagerService();
                if (service != null) {
                    HackedLocationManager man = new HackedLocationManager(context, service);
                    log("create LOCATION_SERVICE : " + man);
                    return man;
                }
                throw new RuntimeException("Service not found, I don't handle this");

            } else if (Context.WIFI_SERVICE.equals(serviceName)) {
                Object service = WifiManagerKuGou.pickWifiManagerService();
                if (service != null) {
                    WifiManager man = HackedWifiManager.createOrThrow(local, service);
                    log("create WIFI_SERVICE : " + man);
                    return man;
                }
                throw new RuntimeException("Service not found, I don't handle this");

            }

            // Reached only for a name outside the three handled ones, which inject never puts into
            // the map.
            throw new RuntimeException("Should not arrive here.");
        }
    }
}
