package com.zaltatro.common.network.netgate;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The netgate layer of the background process: KGCommonService starts it, the background service
 * hands its ACK update state and counts out, and the card interceptor reports to it when a host
 * key that failed on the default path succeeds on the mobile-card network.
 */
public class NetgateIpManager {

    private static volatile NetgateIpManager instance;

    private Context context;
    private long ackUpdateTime;
    /** Successful card switches, by host key. */
    private final Map<String, Integer> switchSuccesses = new HashMap<>();

    public static NetgateIpManager getInstance() {
        if (instance == null) {
            synchronized (NetgateIpManager.class) {
                if (instance == null) {
                    instance = new NetgateIpManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        context = KGCommonApplication.getContext();
    }

    public Context getContext() {
        return context != null ? context : KGCommonApplication.getContext();
    }

    public boolean isConfigEnableMultiNetworkCard() {
        return NetgateConfigManager.getInstance().isMultiNetworkCardEnabled();
    }

    public synchronized void onMultiNetworkCardSwitchToSuccess(String hostKey) {
        Integer count = switchSuccesses.get(hostKey);
        switchSuccesses.put(hostKey, count == null ? 1 : count + 1);
    }

    public synchronized void ackUpdate(long time) {
        ackUpdateTime = time;
    }

    public synchronized AckUpdateStatEntity getAckUpdateStat() {
        return new AckUpdateStatEntity(ackUpdateTime);
    }

    /** The counts kept for a host key: its successful card switches. */
    public synchronized int[] getAckCounts(String key) {
        Integer count = switchSuccesses.get(key);
        return new int[]{count == null ? 0 : count};
    }

    public int[] getPorts(String host) {
        return getAckCounts(host);
    }
}
