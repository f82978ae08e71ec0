// Stand-in for the network SDK's request retry for web pages (see RetryHelper).
package com.zaltatro.common.network.retry;

public class RetryHelperFactory {

    public static RetryHelper create() {
        return new RetryHelper();
    }
}
