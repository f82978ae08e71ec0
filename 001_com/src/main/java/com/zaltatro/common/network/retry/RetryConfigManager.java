package com.zaltatro.common.network.retry;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest retry mark of each request key, in the process that holds it (the background
 * service, or the caller's own process while the service is not bound).
 */
public class RetryConfigManager {
    private static final RetryConfigManager instance = new RetryConfigManager();

    private final ConcurrentHashMap<String, RetryConfigInfo> configs = new ConcurrentHashMap<>();

    public static RetryConfigManager getInstance() {
        return instance;
    }

    /** A later mark of the same key replaces the earlier one; a null key is ignored. */
    public void updateRetry(String key, String value, int retryCount, int mode) {
        if (key != null) {
            configs.put(key, new RetryConfigInfo(key, value, retryCount, mode));
        }
    }

    /** The latest mark of key, or null when it was never marked. */
    public RetryConfigInfo getRetryConfig(String key) {
        return key == null ? null : configs.get(key);
    }
}
