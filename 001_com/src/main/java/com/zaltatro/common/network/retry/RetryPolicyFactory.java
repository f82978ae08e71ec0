package com.zaltatro.common.network.retry;

/** Makes the RetryPolicy that KGHttpVariables hands out; one shared policy, as it holds no state. */
public final class RetryPolicyFactory {

    private static final RetryPolicy CONFIGURED = new RetryPolicy() {
    };

    private RetryPolicyFactory() {
    }

    public static RetryPolicy create() {
        return CONFIGURED;
    }
}
