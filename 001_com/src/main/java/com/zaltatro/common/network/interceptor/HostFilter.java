/*
 * Decides whether a channel accepts a URL and supplies fallback headers.
 */
package com.zaltatro.common.network.interceptor;

import okhttp3.Headers;

public interface HostFilter {
    boolean accepts(String channel, String normalUrl);

    Headers getFallback();
}
