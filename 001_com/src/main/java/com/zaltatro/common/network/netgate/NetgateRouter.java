package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.List;

/** The routes (domains) that answered, as the network layer reports them; none at the start. */
public class NetgateRouter {

    private static volatile NetgateRouter instance;

    private final List<String> routes = new ArrayList<>();

    public static NetgateRouter getInstance() {
        if (instance == null) {
            synchronized (NetgateRouter.class) {
                if (instance == null) {
                    instance = new NetgateRouter();
                }
            }
        }
        return instance;
    }

    public synchronized List<String> getRoutes() {
        return new ArrayList<>(routes);
    }

    /** Keeps a route that answered and drops one that failed; true when the list changed. */
    public synchronized boolean updateRoute(String route, boolean success) {
        if (success) {
            return !routes.contains(route) && routes.add(route);
        }
        return routes.remove(route);
    }

    public List<String> getDomains() {
        return getRoutes();
    }

    public boolean setOverride(String route, boolean success) {
        return updateRoute(route, success);
    }
}
