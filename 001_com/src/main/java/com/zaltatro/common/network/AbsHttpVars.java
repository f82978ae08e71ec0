/*
 * Abstract base for the HTTP layer's settings and hooks. It combines class-wide static timeouts
 * and switches that every instance shares, per-instance client type, version and toggles, and a
 * set of methods that a subclass fills in. The abstract methods make a subclass supply
 * connections, a retry policy, a logger, traffic accounting and retry-statistics reporting. The
 * remaining hooks answer with neutral defaults (false, 0 or null) until they are overridden. The
 * statics are plain mutable fields, so a subclass such as KGHttpVariables can overwrite them from
 * configuration, and every reader then sees the new value.
 */
package com.zaltatro.common.network;

import androidx.core.util.Pair;

import com.zaltatro.common.network.connection.ConnectionHolder;
import com.zaltatro.common.network.log.NetLog.NetLogger;
import com.zaltatro.common.network.netgate.AckHostConfigEntity;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retrystatics.NetRetryStat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class AbsHttpVars {
    /**
     * Timeouts come in connect/read pairs for three tiers: wifi, mobile and a default. For
     * example, 10 * 1000 yields 10000. KGHttpVariables.initConfig replaces all six pairs with
     * configured values.
     */
    public static int wifiConnectTimeout = 10 * 1000;
    public static int wifiReadTimeout = 10 * 1000;
    public static int mobileConnectTimeout = 15 * 1000;
    public static int mobileReadTimeout = 15 * 1000;
    public static int defaultConnectTimeout = 20 * 1000;
    public static int defaultReadTimeout = 20 * 1000;
    public static boolean ackRetryEnabled = true;
    public static boolean netgateEnabled = false;
    public static int networkMode = 1;
    public static boolean protocolRetry = false;
    private String clientType = "Phone";
    private String clientVersion = "201";
    private boolean recordEnabled = true;
    /**
     * Defaults to true, but KGHttpVariables overrides isNetworkEnabled with its own source and
     * never reads this field.
     */
    private boolean networkEnabled = true;

    public AbsHttpVars() {

    }

    @Deprecated
    public String getClientVersion() {
        return clientVersion;
    }

    @Deprecated
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public abstract void logRetryStatics(NetRetryStat stat);

    /**
     * The base returns 0, meaning no bits are set; KGHttpVariables computes and caches a bit mask
     * instead.
     */
    public int getRecValue() {
        return 0;
    }

    public abstract void recordTraffic(long receivedBytes);

    public abstract ConnectionHolder createConnection(String url);

    public boolean isDnsProbe(String host) {
        return false;
    }

    public String getBackupHost() {
        return null;
    }

    public String getServerHost() {
        return null;
    }

    public Pair<String, String> resolveAckHost(String url, String desc) {
        return null;
    }

    public String pickAckHost(String host, List<AckHostConfigEntity.UrlHostEntity> hostLevelMap) {
        return null;
    }

    public abstract void enableTrafficProtocol();

    public abstract boolean isBgServiceConnected();

    public abstract RetryPolicy getRetryPolicy();

    public abstract NetLogger getNetListener();

    public boolean isTrafficFlagA() {
        return false;
    }

    public boolean isTrafficFlagB() {
        return false;
    }

    public boolean isFlagM() {
        return false;
    }

    public boolean isFlagN() {
        return false;
    }

    public long getTimeoutValue() {
        return 0;
    }

    public boolean isFlagP() {
        return false;
    }

    public int getRetryCount() {
        return 0;
    }

    public boolean isCustomHost(String serviceUrl) {
        return false;
    }

    /**
     * Source-retained and without elements, so it exists only at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkMode {
    }
}
