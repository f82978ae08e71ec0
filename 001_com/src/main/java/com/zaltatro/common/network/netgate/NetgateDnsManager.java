package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The addresses of each host that answered, as the network layer reports them; none at the start. */
public class NetgateDnsManager {

    private static volatile NetgateDnsManager instance;

    private final Map<String, List<String>> dnsIps = new HashMap<>();

    public static NetgateDnsManager getInstance() {
        if (instance == null) {
            synchronized (NetgateDnsManager.class) {
                if (instance == null) {
                    instance = new NetgateDnsManager();
                }
            }
        }
        return instance;
    }

    public synchronized List<String> getDnsIps(String host) {
        List<String> list = dnsIps.get(host);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** Keeps an address that answered and drops one that failed; true when the list changed. */
    public synchronized boolean updateDnsIp(String host, String ip, boolean success) {
        List<String> list = dnsIps.get(host);
        if (success) {
            if (list == null) {
                list = new ArrayList<>();
                dnsIps.put(host, list);
            }
            if (list.contains(ip)) {
                return false;
            }
            return list.add(ip);
        }
        return list != null && list.remove(ip);
    }

    public List<String> getHosts(String host) {
        return getDnsIps(host);
    }

    public boolean checkRoute(String host, String ip, boolean success) {
        return updateDnsIp(host, ip, success);
    }
}
