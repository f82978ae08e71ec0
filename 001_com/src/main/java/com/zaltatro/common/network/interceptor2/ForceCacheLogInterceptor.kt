/*
 * Logs, when debug logging is enabled, how each call was answered: the URL, whether a cached and a
 * network response are attached, the network status code, and the request and response headers.
 */
package com.zaltatro.common.network.interceptor2

import com.zaltatro.common.utils.DebugLog
import okhttp3.Interceptor
import okhttp3.Response

class ForceCacheLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (DebugLog.enabled) {
            DebugLog.log("ForceCacheInterceptor", "URL = ${request.url()}")
            DebugLog.log("ForceCacheInterceptor", "cacheResponse != null = ${response.cacheResponse() != null}")
            DebugLog.log("ForceCacheInterceptor", "networkResponse != null = ${response.networkResponse() != null}")
            // This prints null when the response came only from the cache, because no network
            // response is attached then.
            DebugLog.log("ForceCacheInterceptor", "network code = ${response.networkResponse()?.code()}")
            DebugLog.log("ForceCacheInterceptor", "request headers = ${request.headers()}")
            DebugLog.log("ForceCacheInterceptor", "response headers = ${response.headers()}")
        }
        return response
    }
}
