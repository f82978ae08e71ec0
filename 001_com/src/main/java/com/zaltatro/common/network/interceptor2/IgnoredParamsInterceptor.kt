/*
 * Strips the listed query parameters from each request URL before the request moves down the
 * chain, so requests that differ only in those values reach later interceptors with the same URL.
 * The full URL travels with the request as an HttpUrl tag, which NetworkUrlRestoreInterceptor
 * reads to send every parameter to the server. The outcome is logged as a cache hit or a network
 * response.
 */
package com.zaltatro.common.network.interceptor2

import com.zaltatro.common.utils.DebugLog
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class IgnoredParamsInterceptor(private val ignoredUrlParams: List<String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originUrl = request.url()
        val urlBuilder = originUrl.newBuilder()

        val paramNames = originUrl.queryParameterNames()
        for (paramName in paramNames) {
            if (ignoredUrlParams.contains(paramName)) {
                // Every value of that name is removed, so with the defaults
                // "?id=3&signature=ab&dfid=x" becomes "?id=3".
                urlBuilder.removeAllQueryParameters(paramName)
            }
        }

        val cacheUrl = urlBuilder.build()
        val newRequest = request.newBuilder()
                .tag(HttpUrl::class.java, originUrl)
                .url(cacheUrl).build()
        val response = chain.proceed(newRequest)
        if (response.cacheResponse() != null) {
            if (DebugLog.enabled) {
                DebugLog.log("ForceCacheInterceptor", "intercept: cache hit for cacheUrl=$cacheUrl, originUrl=$originUrl")
            }
        } else if (response.networkResponse() != null) {
            if (DebugLog.enabled) {
                DebugLog.log("ForceCacheInterceptor", "intercept: cache not hit, network for cacheUrl=$cacheUrl, originUrl=$originUrl")
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("ForceCacheInterceptor", "network code = ${response.networkResponse()?.code()}")
            DebugLog.log("ForceCacheInterceptor", "Response headers = ${response.headers()}")
        }
        return response
    }

    companion object {
        val defaultIgnoredParams = listOf("dfid", "signature", "clienttime")
    }
}
