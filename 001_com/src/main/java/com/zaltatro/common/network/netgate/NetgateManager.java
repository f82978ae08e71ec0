package com.zaltatro.common.network.netgate;

import java.util.HashMap;
import java.util.Map;

/**
 * The ack protocol entity of each host. No protocol fetches them, so a host has none (null) until
 * one is listed here, and requests keep the hosts that the code names.
 */
public class NetgateManager {

    private static volatile NetgateManager instance;

    private final Map<String, HostKeyProtocolEntity> protocolEntities = new HashMap<>();

    public static NetgateManager getInstance() {
        if (instance == null) {
            synchronized (NetgateManager.class) {
                if (instance == null) {
                    instance = new NetgateManager();
                }
            }
        }
        return instance;
    }

    public synchronized HostKeyProtocolEntity getProtocolEntity(String host) {
        return protocolEntities.get(host);
    }
}
