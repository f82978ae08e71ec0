package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The netgates (backup gateways) of each request key. No protocol fetches netgates, so a key has
 * none until one is listed here, and requests keep the hosts the code names.
 */
public class NetgateManager2 {

    private static volatile NetgateManager2 instance;

    private final Map<String, List<NetgateEntity>> netgates = new HashMap<>();

    public static NetgateManager2 getInstance() {
        if (instance == null) {
            synchronized (NetgateManager2.class) {
                if (instance == null) {
                    instance = new NetgateManager2();
                }
            }
        }
        return instance;
    }

    public synchronized List<NetgateEntity> getNetgates(String key) {
        List<NetgateEntity> list = netgates.get(key);
        return list == null ? new ArrayList<NetgateEntity>() : new ArrayList<>(list);
    }

    /** A failed netgate is dropped so the next one is tried; false when the key has none. */
    public synchronized boolean updateNetgate(String key, boolean success) {
        List<NetgateEntity> list = netgates.get(key);
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (!success) {
            list.remove(0);
        }
        return true;
    }

    public List<NetgateEntity> getEntities(String key) {
        return getNetgates(key);
    }

    public boolean checkHost(String key, boolean success) {
        return updateNetgate(key, success);
    }
}
