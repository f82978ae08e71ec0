/*
 * Keeps a map from host to a timestamp and prunes hosts whose timestamp lies at least expireMs
 * before a time the caller supplies. Callers add hosts and test membership, and call
 * removeExpiredHosts from time to time to prune and learn whether one given host was removed.
 */
package com.zaltatro.common.push;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * host 黑名单，超过过期时长的 host 会被移除
 */

public class HostBlackList  {
    /**
     * Age limit in milliseconds; with 0, every host whose stored time is not after nowTime is
     * pruned on the next sweep.
     */
    private long expireMs = 0;
    private Map<String, Long> hostTimes = new HashMap<String, Long>();

    public HostBlackList(long expireMs) {
        this.expireMs = expireMs;
    }

    /**
     * removeExpiredHosts treats the stored value as the moment the block started, not as its end;
     * adding the same host again overwrites its time.
     */
    public void addHost(String host, long expireTime) {
        hostTimes.put(host, expireTime);
    }

    public boolean containsHost(String host) {
        return hostTimes.containsKey(host);
    }

    /**
     * Keys are collected first and removed in a second pass, so the keySet is never changed while
     * it is being iterated. Example: expireMs 60000, host stored at 1000, nowTime 61000 gives
     * 60000 >= 60000, so the host is removed. Returns true only if delHost is non-empty and is
     * among the removed hosts.
     */
    public boolean removeExpiredHosts(long nowTime, String delHost) {
        List<String> expireHost = new ArrayList<String>();
        for (String host : hostTimes.keySet()) {  // 找出过期的host
            long blackTime = hostTimes.get(host);
            if ((nowTime - blackTime) >= expireMs) {
                expireHost.add(host);
            }
        }

        boolean hitDelHost = false;
        // 移除过期的
        for (int i = 0; i < expireHost.size(); i++) {
            if (!hitDelHost && !TextUtils.isEmpty(delHost) && delHost.equals(expireHost.get(i))) {
                hitDelHost = true;
            }
            hostTimes.remove(expireHost.get(i));
        }
        if (DebugLog.isDebug)
            DebugLog.debug("HostBlack", " expire host="+ expireHost +", black="+ hostTimes.keySet().toString());

        return hitDelHost;
    }

    public void clear() {
        hostTimes.clear();
    }
}
