/*
 * Builds OkHttp clients whose only interceptor is StaleWhileRevalidateInterceptor. All of them
 * share one cache store, created lazily under "custom_key_cache" in the cache root, so clients
 * with and without requireNetwork read and write the same entries.
 */
package com.zaltatro.common.network.swr

import com.zaltatro.common.constant.CommonConstants
import okhttp3.OkHttpClient
import java.io.File

object SwrClientFactory {
    private val cacheDir: File by lazy {
        val dir = File(CommonConstants.CACHE_ROOT_DIR, "custom_key_cache")
        if (!dir.exists()) dir.mkdirs()
        dir
    }
    private val cacheStore: ThreadSafeCacheManager by lazy {
        // The size limit is given in megabytes: 50L is 50 MiB.
        ThreadSafeCacheManager(cacheDir, 100, 50L)
    }

    @JvmStatic
    fun createClient(requireNetwork: Boolean): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(StaleWhileRevalidateInterceptor(cacheStore, requireNetwork))
                .build()
    }
}
