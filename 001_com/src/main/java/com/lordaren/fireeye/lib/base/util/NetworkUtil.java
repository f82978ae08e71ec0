/*
 * Classifies the current connection as none, Wi-Fi, a mobile generation (2G to 5G, with 5G split
 * into standalone and non-standalone) or unknown, and answers availability and Wi-Fi questions
 * from that code. A public check calls getNetworkType, which asks getNetworkBean for the active
 * NetworkInfo. Connected mobile links then go to getTelephonyNetType, which reads the radio type.
 * For LTE-class values it also asks adjustNetworkType whether the service state reports NR. No
 * state is kept between calls, so each query reads the system services again.
 */
package com.lordaren.fireeye.lib.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.tencent.qmethod.pandoraex.monitor.LocationMonitor;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

public final class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Result codes of this class, separate from ConnectivityManager and TelephonyManager values;
     * the mobile codes share the 102x range.
     */
    public static final int TYPE_NONE = 1000;
    public static final int TYPE_UNKNOWN = 1010;
    public static final int TYPE_OPERATORS_UNKNOWN = 1020;
    public static final int TYPE_OPERATORS_2G = 1021;
    public static final int TYPE_OPERATORS_3G = 1022;
    public static final int TYPE_OPERATORS_4G = 1023;
    public static final int TYPE_OPERATORS_5G_SA = 1024;
    public static final int TYPE_OPERATORS_5G_NSA = 1025;
    public static final int TYPE_WIFI = 1030;

    public static final int TYPE_INIT = 900;

    /**
     * Raw radio-type values matched in getTelephonyNetType's switch next to TelephonyManager
     * constants; 20 is also the value adjustNetworkType returns when NR is found.
     */
    public static final int SUPPORT_NETWORK_TYPE_LTE_CA = 19;
    public static final int SUPPORT_NETWORK_TYPE_NR = 20;

    public NetworkUtil() {
    }

    @WorkerThread
    private static int getNetworkType(@Nullable Context context) {
        try {
            // Any throwable on the way, including from the monitor wrappers, collapses to
            // TYPE_UNKNOWN rather than TYPE_NONE.
            NetworkBean networkBean = getNetworkBean(context);
            return networkBean.type;
        } catch (Throwable ex) {
            return NetworkUtil.TYPE_UNKNOWN;
        }
    }

    @WorkerThread
    @NonNull
    private static NetworkBean getNetworkBean(Context context) {
        // Each early exit here yields TYPE_UNKNOWN with no info, which isNetworkAvailable still
        // treats as available; only a missing or disconnected active network yields TYPE_NONE.
        if (context == null) {
            return NetworkBean.create(NetworkUtil.TYPE_UNKNOWN);
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NetworkBean.create(NetworkUtil.TYPE_UNKNOWN);
        }

        NetworkInfo activeNetworkInfo;
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            // getActiveNetworkInfo may throw, e.g. without ACCESS_NETWORK_STATE permission
            return NetworkBean.create(NetworkUtil.TYPE_UNKNOWN);
        }

        // The bean keeps the NetworkInfo it was classified from, so the type and its source travel
        // together.
        return NetworkBean.create(getNetworkType(context, activeNetworkInfo))
                .withInfo(activeNetworkInfo);
    }

    @WorkerThread
    private static int getNetworkType(@NonNull Context context, @Nullable NetworkInfo mNetWorkInfo) {
        if (mNetWorkInfo == null || !mNetWorkInfo.isConnected()) {
            return TYPE_NONE;
        }

        // The transport type is read through NetworkMonitor; any transport other than Wi-Fi or
        // mobile maps to TYPE_UNKNOWN.
        int type = NetworkMonitor.getType(mNetWorkInfo);
        if (type == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            return getTelephonyNetType(context);
        }

        return NetworkUtil.TYPE_UNKNOWN;
    }

    @SuppressLint("MissingPermission")
    private static int getTelephonyNetType(@NonNull Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return NetworkUtil.TYPE_OPERATORS_UNKNOWN;
        }

        int networkType;
        // From API 23 the radio type is read only when READ_PHONE_STATE is granted at runtime;
        // without it the answer is TYPE_OPERATORS_UNKNOWN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                networkType = NetworkMonitor.getNetworkType(manager);
            } else {
                return NetworkUtil.TYPE_OPERATORS_UNKNOWN;
            }
        } else {
            networkType = NetworkMonitor.getNetworkType(manager);
        }

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkUtil.TYPE_OPERATORS_2G;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkUtil.TYPE_OPERATORS_3G;

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case SUPPORT_NETWORK_TYPE_LTE_CA:
                // LTE-class readings are refined. If the service state shows NR alongside, the
                // link is non-standalone 5G: for example, LTE plus "nrState=CONNECTED" makes
                // adjustNetworkType return 20 and so TYPE_OPERATORS_5G_NSA; otherwise the result
                // is TYPE_OPERATORS_4G.
                return adjustNetworkType(manager, networkType) == SUPPORT_NETWORK_TYPE_NR ? TYPE_OPERATORS_5G_NSA :
                        NetworkUtil.TYPE_OPERATORS_4G;
            case SUPPORT_NETWORK_TYPE_NR:
                // A direct NR reading means standalone 5G.
                return NetworkUtil.TYPE_OPERATORS_5G_SA;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return NetworkUtil.TYPE_OPERATORS_UNKNOWN;
        }
    }

    @SuppressLint("MissingPermission")
    private static int adjustNetworkType(TelephonyManager manager, int networkType) {
        try {
            ServiceState serviceState = null;
            // Service state is queried only on API 26+, through a TelephonyManager bound to the
            // default data subscription; on older releases serviceState stays null and the input
            // type comes back unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager telephonyManager = manager.createForSubscriptionId(getSubId());
                serviceState = LocationMonitor.getServiceState(telephonyManager);
            }
            if (serviceState != null && isServiceState5GAvailable(serviceState.toString())) {
                networkType = SUPPORT_NETWORK_TYPE_NR;
            }
        } catch (Exception ignored) {
        }
        // Any exception above leaves the original type, so a failed lookup reports 4G instead of
        // 5G NSA.
        return networkType;
    }

    private static int getSubId() {
        // API 24+ returns the system's default data subscription id; earlier releases get -1.
        return Build.VERSION.SDK_INT >= 24 ? SubscriptionManager.getDefaultDataSubscriptionId() : -1;
    }

    private static boolean isServiceState5GAvailable(String serviceState) {
        // Matches substrings in ServiceState's text form; null or empty text counts as no 5G.
        return !TextUtils.isEmpty(serviceState) &&
                (serviceState.contains("nrState=NOT_RESTRICTED") || serviceState.contains("nrState=CONNECTED"));
    }

    public static boolean isNetworkAvailable(Context context) {
        int networkType = getNetworkType(context);
        return isNetworkAvailable(networkType);
    }

    public static boolean isWifiNetwork(Context context) {
        int networkType = getNetworkType(context);
        return isWifiNetWork(networkType);
    }

    public static boolean isNetworkAvailable(int networkType) {
        // Only TYPE_NONE counts as unavailable, so TYPE_UNKNOWN and TYPE_OPERATORS_UNKNOWN both
        // count as available.
        return networkType != TYPE_NONE;
    }

    private static boolean isWifiNetWork(int networkType) {
        return networkType == TYPE_WIFI;
    }


    /**
     * Mutable result holder built fluently: create sets the type and withInfo attaches the
     * NetworkInfo, each returning the same instance.
     */
    public static class NetworkBean {
        public int type = NetworkUtil.TYPE_UNKNOWN;

        @Nullable
        public NetworkInfo info = null;

        private NetworkBean() {
        }

        public static NetworkBean create(int type) {
            return new NetworkBean().withType(type);
        }

        public NetworkBean withType(int type) {
            this.type = type;
            return this;
        }

        public NetworkBean withInfo(NetworkInfo info) {
            this.info = info;
            return this;
        }

        /**
         * Makes a new bean with the same type but shares the same NetworkInfo reference, so only
         * the holder is duplicated.
         */
        public NetworkBean refClone() {
            return create(type).withInfo(info);
        }
    }

}
