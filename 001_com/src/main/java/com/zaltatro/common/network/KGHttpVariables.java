/*
 * Application-wide concrete settings object, built as a lazily created singleton. Its constructor
 * copies client info, timeouts and retry switches from configuration into the shared AbsHttpVars
 * statics, so those statics hold their declared defaults only until the first getInstance call.
 * The remaining overrides forward to the traffic monitor, background service, connection and
 * retry-policy factories, and to a logger that writes only while debug logging is on. It also
 * computes a two-bit settings mask once per instance and persists it in VariableStore for later
 * reads.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.network.connection.ConnectionFactory;
import com.zaltatro.common.network.connection.ConnectionHolder;
import com.zaltatro.common.network.log.NetLog.NetLogger;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retry.RetryPolicyFactory;
import com.zaltatro.common.network.retrystatics.NetRetryStat;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.traffic.TrafficMonitor;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class KGHttpVariables extends AbsHttpVars {

    /**
     * Bit 0 drives isTrafficFlagA and bit 1 drives isTrafficFlagB, so flags 3 makes both true and
     * flags 2 makes only B true.
     */
    private int flags = 0;
    /**
     * Volatile, so the unlocked first check in getRecValue sees a write made under the lock by
     * another thread.
     */
    private volatile boolean recInitialized = false;

    static volatile KGHttpVariables instance;

    private KGHttpVariables() {
        initConfig();
    }

    /**
     * Being synchronized makes creation happen at most once, even with concurrent first calls.
     */
    public static synchronized KGHttpVariables getInstance() {
        if (instance == null) {
            instance = new KGHttpVariables();
        }
        return instance;
    }

    public static KGHttpVariables getInstance2() {
        return getInstance();
    }

    /**
     * Overwrites statics shared by every AbsHttpVars instance: the 2g keys feed the default pair,
     * the 3g keys feed the mobile pair, and the wifi keys feed the wifi pair.
     */
    private void initConfig() {
        setClientType(DisplayUtils.getDeviceType());
        setClientVersion(DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
        // The record toggle follows debug mode, so it is off whenever debug mode is off.
        setRecordEnabled(DebugLog.isDebugMode());
        netgateEnabled = ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamTelpackageWithOldHeader);
        ackRetryEnabled = ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamRestag);
        defaultConnectTimeout = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenTimeoutparam2gconnent);
        defaultReadTimeout = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenTimeoutparam2gread);
        mobileConnectTimeout = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenTimeoutparam3gconnent);
        mobileReadTimeout = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenTimeoutparam3gread);
        wifiConnectTimeout = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenTimeoutparamWificonnect);
        wifiReadTimeout = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenTimeoutparamWifiread);
    }

    @Override
    public boolean isNetworkEnabled() {
        return UserVipHelper.isServiceFlag();
    }

    @Override
    public void logRetryStatics(NetRetryStat stat) {
        CommonServiceUtil2.reportRetryStatics(RetryStaticsEntity.from(stat));
    }

    @Override
    public void recordTraffic(long receivedBytes) {
        TrafficMonitor.getInstance().onRequestEnd(TrafficType.TRAFFIC_PROTOCOL, receivedBytes);
    }

    @Override
    public void enableTrafficProtocol() {
        TrafficMonitor.getInstance().onRequestStart(TrafficType.TRAFFIC_PROTOCOL);
    }

    public static boolean isProtocolRetryEnabled() {
        // Triggers construction first so that initConfig has run; the result is whatever
        // protocolRetry holds at that moment.
        if (instance == null) {
            getInstance();
        }
        return protocolRetry;
    }

    @Override
    public boolean isBgServiceConnected() {
        return CommonServiceUtil2.isBackgroundWorking();
    }

    @Override
    public ConnectionHolder createConnection(String url) {
        return ConnectionFactory.create(url);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return RetryPolicyFactory.create();
    }

    @Override
    public NetLogger getNetListener() {
        return netListener;
    }

    /**
     * Returns an empty string for null, or when any throwable in the cause chain is an
     * UnknownHostException, so those log lines carry no stack trace; otherwise it returns the full
     * printed trace.
     */
    private String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @Override
    public boolean isTrafficFlagA() {
        return (flags & 1) != 0;
    }

    @Override
    public boolean isTrafficFlagB() {
        return (flags & 2) != 0;
    }

    /**
     * Each logging method forwards to DebugLog only while DebugLog.debugEnabled is true, whereas
     * isDebugMode always asks DebugLog.
     */
    private NetLogger netListener = new NetLogger() {
        @Override
        public void debug(String tag, String msg) {
            if (DebugLog.debugEnabled)
                DebugLog.debug(tag, msg);
        }

        @Override
        public void print(String tag) {
            if (DebugLog.debugEnabled)
                DebugLog.print(tag);
        }

        @Override
        public void info(String tag, String msg) {
            if (DebugLog.debugEnabled)
                DebugLog.info(tag, msg);
        }

        @Override
        public void infoWithCause(String tag, String msg,
                      Throwable throwable) {

            if (DebugLog.debugEnabled)
                DebugLog.info(tag, msg + getStackTraceString(throwable));
        }

        // Throwables passed here are dropped.
        @Override
        public void onThrowable(Throwable e) {
        }

        @Override
        public void error(String tag, String msg) {
            if (DebugLog.debugEnabled)
                DebugLog.error(tag, msg);
        }

        @Override
        public boolean isDebugMode() {
            return DebugLog.isDebugMode();
        }
    };


    /**
     * The first call computes the mask through initRecValue under the instance lock and marks it
     * done. Later calls, and a racing thread that finds it already done inside the lock, read the
     * stored value with a default of 0.
     */
    @Override
    public int getRecValue() {
        int i = 0;
        if (!recInitialized) {
            synchronized (this) {
                if (!recInitialized) {
                    i = initRecValue();
                    recInitialized = true;
                } else
                    i = VariableStore.getInstance()
                            .getInt(111, 0);
            }
        } else
            i = VariableStore.getInstance().getInt(
                    111, 0);

        if (DebugLog.debugEnabled) {
            DebugLog.debug("kg_net",
                    "recValue: " + Integer.toBinaryString(i));
        }
        return i;
    }

    /**
     * Bit 1 reflects isSplashSwitcher and bit 0 reflects isEnablePersonFm. For example, splash on
     * and personal FM off gives 2, binary 10, which is stored before being returned.
     */
    public int initRecValue() {
        int flag = 0;
        if (AudioSettingsPreferences.getInstance().isSplashSwitcher()){
            flag |= 2;
        }

        if (AudioSettingsPreferences.getInstance().isEnablePersonFm()){
            flag |= 1;
        }

        if (DebugLog.debugEnabled) {
            DebugLog.debug("kg_net", "setting: " + Integer.toBinaryString(flag));
        }
        VariableStore.getInstance().putInt(111, flag);
        return flag;
    }
}
