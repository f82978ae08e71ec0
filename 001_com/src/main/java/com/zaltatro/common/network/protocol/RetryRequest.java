package com.zaltatro.common.network.protocol;

/**
 * A request that may be sent once more when its connection fails; BaseRequestClient asks
 * isRetryEnabled before it retries.
 */
public interface RetryRequest {

    boolean isRetryEnabled();
}
