// Stand-in for the network SDK's request retry (its gateway address service, the ACK, can't be had here): no request is sent again to another address, so a page's registration has nothing to track.
package com.zaltatro.common.network.retry;

public class RetryManager {

    public void register(String name) {
    }

    public void unregister(String name) {
    }
}
