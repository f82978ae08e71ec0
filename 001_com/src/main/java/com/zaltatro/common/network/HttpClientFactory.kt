/*
 * Builds OkHttp clients with a disk cache and three interceptors; createClient uses the default
 * ignored-parameter list.
 */
package com.zaltatro.common.network

import com.zaltatro.common.constant.CommonConstants
import com.zaltatro.common.network.interceptor2.ForceCacheLogInterceptor
import com.zaltatro.common.network.interceptor2.IgnoredParamsInterceptor
import com.zaltatro.common.network.interceptor2.NetworkUrlRestoreInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

object HttpClientFactory {

    @JvmStatic
    fun createClient(): OkHttpClient {
        return createClientWithIgnoredParams(IgnoredParamsInterceptor.defaultIgnoredParams)
    }

    @JvmStatic
    fun createClientWithIgnoredParams(ignoredUrlParams: List<String>): OkHttpClient {
        // Each call builds a new client and a new Cache on the same directory, limited to 50 MiB
        // (52,428,800 bytes). Application interceptors run in the order added, before the cache,
        // and the network interceptor runs only for requests that actually reach the network.
        return OkHttpClient.Builder()
            .cache(
                Cache(
                    File(CommonConstants.HTTP_CACHE_PATH),
                    50L * 1024L * 1024L
                )
            )
            .addInterceptor(
                IgnoredParamsInterceptor(ignoredUrlParams)
            )
            .addInterceptor(
                ForceCacheLogInterceptor()
            )
            .addNetworkInterceptor(
                NetworkUrlRestoreInterceptor()
            )
            .build()
    }
}
