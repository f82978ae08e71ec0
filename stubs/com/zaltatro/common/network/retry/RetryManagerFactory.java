// Stand-in for the network SDK's request retry (see RetryManager): one manager for the process.
package com.zaltatro.common.network.retry;

public class RetryManagerFactory {

    private static final RetryManager MANAGER = new RetryManager();

    public static RetryManager getRetryManager() {
        return MANAGER;
    }
}
