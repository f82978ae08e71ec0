/*
 * Puts back the full URL saved in the HttpUrl tag, so the server receives every parameter even
 * though earlier steps worked on the stripped URL. The response is then paired again with the
 * stripped request.
 */
package com.zaltatro.common.network.interceptor2

import com.zaltatro.common.utils.DebugLog
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class NetworkUrlRestoreInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originUrl = request.tag(HttpUrl::class.java)
        if (DebugLog.enabled) {
            DebugLog.log("ForceCacheInterceptor", "network intercep originUrl=${originUrl}, cacheUrl=${request.url()}")
        }
        // With no tag, or a tag equal to the current URL, the request and response pass through
        // untouched.
        val needRestoreUrl = originUrl != null && request.url() != originUrl

        val finalRequest = if (needRestoreUrl) {
            request.newBuilder()
                .url(originUrl!!)
                .tag(HttpUrl::class.java, null)
                .build()
        } else {
            request
        }

        val response = chain.proceed(finalRequest)
        return if (needRestoreUrl) {
            response.newBuilder()
                .request(request)
                .build()
        } else {
            response
        }
    }
}
