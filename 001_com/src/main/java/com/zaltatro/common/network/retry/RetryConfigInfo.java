package com.zaltatro.common.network.retry;

/**
 * The retry mark of one request key: the value it was marked with (the request's age id), its
 * retry count and its mode, as the network layer reports them through updateRetryConfig.
 */
public class RetryConfigInfo {
    private final String key;
    private final String value;
    private final int retryCount;
    private final int mode;

    public RetryConfigInfo(String key, String value, int retryCount, int mode) {
        this.key = key;
        this.value = value;
        this.retryCount = retryCount;
        this.mode = mode;
    }
}
