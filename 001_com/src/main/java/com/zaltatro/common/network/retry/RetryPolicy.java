package com.zaltatro.common.network.retry;

/**
 * How a request client retries a failed request (AbsHttpVars.getRetryPolicy). No request reads
 * the policy yet, so it declares nothing.
 */
public interface RetryPolicy {
}
