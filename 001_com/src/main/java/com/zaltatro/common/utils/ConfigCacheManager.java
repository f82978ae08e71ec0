package com.zaltatro.common.utils;

import java.util.HashSet;

/**
 * Hands out config caches: a cache is open from start to stop (a local scan holds one for its
 * run); the manager keeps the open ones.
 */
public class ConfigCacheManager {

    private static final ConfigCacheManager INSTANCE = new ConfigCacheManager();

    private final HashSet<ConfigCache> openCaches = new HashSet<>();

    public static ConfigCacheManager getInstance() {
        return INSTANCE;
    }

    public ConfigCache newCache() {
        return new ConfigCache();
    }

    public class ConfigCache {
        public void start() {
            synchronized (openCaches) {
                openCaches.add(this);
            }
        }

        public void stop() {
            synchronized (openCaches) {
                openCaches.remove(this);
            }
        }
    }
}
