// Stand-in for the network SDK's request retry for web pages (its gateway address service, the ACK, can't be had here): it knows no backup address, so a page loads from the address it is given and nothing is tracked per page.
package com.zaltatro.common.network.retry;

public class RetryHelper {

    public void register(String tag) {
    }

    public void unregister(String tag) {
    }

    /** The address to load for url: url itself, as no backup address is known. */
    public String prepareUrl(String tag, String url) {
        return url;
    }

    /** The backup address to retry a failed url with: null, as none is known, so the page shows its error. */
    public String nextRetryUrl(String tag, String failedUrl) {
        return null;
    }
}
