/*
 * Serves a stale-while-revalidate cache for requests that carry a custom cache-key header. A
 * stored body is returned at once as a synthetic 200, while a background task refetches it and
 * overwrites the entry. On a miss the call goes to the network, gated by connectivity and online
 * mode when requireNetwork is set, and a successful body is stored if it passes the optional rule
 * header. The rule check first requires a JSON "status" of 1, then walks a colon-separated key
 * path that must end at a non-empty value.
 */
package com.zaltatro.common.network.swr

import com.zaltatro.android.app.login.LoginManager
import com.zaltatro.common.app.KGCommonApplication
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.TaskExecutor
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

class StaleWhileRevalidateInterceptor(
        private val cacheStore: ThreadSafeCacheManager,
        private val requireNetwork: Boolean
) : Interceptor {

    companion object {
        private const val HEADER_CACHE_KEY = "X-Custom-Cache-Key"
        private const val HEADER_CACHE_CHECK_RULE = "X-Cache-Check-Response-Status-Rule"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        val request = chain.request()
        val cacheKey = request.header(HEADER_CACHE_KEY)
        val cacheCheckRule = request.header(HEADER_CACHE_CHECK_RULE)
        // Both null and "" mean the request is not cached at all.
        if (cacheKey.isNullOrEmpty()) {
            return chain.proceed(request)
        }

        val cachedBody = cacheStore.get(cacheKey)

        if (cachedBody != null) {
            // Cache exists, return immediately
            TaskExecutor.execute(Runnable { refreshCache(chain, request, cacheKey, cacheCheckRule) })
            if (DebugLog.enabled) DebugLog.log("network", "intercept: cache cost=${System.currentTimeMillis() - start}ms, url=${request.url()}, from=SWR-CACHE")
            // No headers from the stored response are kept, and the content type is always
            // application/json; only the message text marks this response as cached.
            return Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK - Custom Cache")
                    .body(ResponseBody.create(MediaType.parse("application/json"), cachedBody))
                    .build()

        } else {
            // No cache, fetch from network
            if (requireNetwork) {
                // Both checks run only on a miss with requireNetwork set, and they throw before
                // the chain is called.
                if (!DisplayUtils.isNetworkAvailable()) throw RuntimeException("network not available")
                if (!LoginManager.isOnlineMode()) throw RuntimeException("network offline")
            }
            val networkRequest = request.newBuilder().removeHeader(HEADER_CACHE_KEY).build()
            val networkResponse = try {
                chain.proceed(networkRequest)
            } catch (e: Exception) {
                throw e
            }

            if (networkResponse.isSuccessful) {
                val bodyContent = networkResponse.body()?.string()
                // Recreate response body since it was consumed
                val newResponse = networkResponse.newBuilder()
                        .body(ResponseBody.create(networkResponse.body()?.contentType(), bodyContent ?: ""))
                        .build()

                // Bodies that are empty or fail the rule are still returned to the caller; they
                // are just not stored.
                if (!bodyContent.isNullOrEmpty() && matchesCacheRule(cacheCheckRule, bodyContent)) {
                    if (DebugLog.enabled) DebugLog.log("network", "refreshNetwork: put cache. cacheCheckRule=${cacheCheckRule}, key=$cacheKey body=$bodyContent")
                    cacheStore.put(cacheKey, bodyContent)
                } else {
                    if (DebugLog.enabled) DebugLog.log("network", "refreshNetwork: not put cache. cacheCheckRule=${cacheCheckRule}, key=$cacheKey body=$bodyContent")
                }
                return newResponse
            } else {
                return networkResponse
            }
        }
    }

    private fun refreshCache(chain: Interceptor.Chain, request: Request, key: String, rule: String?) {
        // The background path stops quietly when there is no network and, unlike the miss path,
        // does not check online mode.
        if (requireNetwork && !DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) return
        try {
            val response: Response = chain.proceed(request)
            if (response.isSuccessful) {
                val bodyContent = response.body()?.string() ?: ""
                if (bodyContent.isNotEmpty() && matchesCacheRule(rule, bodyContent)) {
                    if (DebugLog.enabled) DebugLog.log("network", "refreshNetwork: put cache. cacheCheckRule=${rule}, key=$key body=$bodyContent")
                    cacheStore.put(key, bodyContent)
                } else {
                    if (DebugLog.enabled) DebugLog.log("network", "refreshNetwork:  not put cache. cacheCheckRule=${rule}, key=$key body=$bodyContent")
                }
            } else {
                response.close()
            }
        } catch (e: Exception) {
            // Ignore errors for background refresh
        }
    }

    private fun matchesCacheRule(rule: String?, body: String?): Boolean {
        // A missing or empty rule caches any non-empty body without parsing it.
        if (rule.isNullOrEmpty()) return true
        try {
            val json = JSONObject(body!!)
            // 默认 status 检测必须为 1
            if (json.getInt("status") != 1) return false
            return matchesJsonRule(json, rule)
        } catch (e: Exception) {
            // Bodies that are not JSON or lack an integer "status" end up here and are not cached.
            return false
        }
    }

    private fun matchesJsonRule(root: JSONObject, rule: String): Boolean {
        // For example, rule "data:list" gives the keys [data, list]. On
        // {"status":1,"data":{"list":[]}} the walk ends at an empty array and returns false, while
        // [7] would return true. A rule made only of colons or spaces gives no keys and fails.
        val keys = rule.split(":").map { it.trim() }.filter { it.isNotEmpty() }
        if (keys.isEmpty()) return false
        var current: Any? = root
        for (key in keys) {
            if (current is JSONObject && current.has(key)) {
                current = current.opt(key) ?: return false
            } else {
                return false
            }
        }
        // Leaf strings and numbers pass even when they are "" or 0; only JSON null fails.
        return when (current) {
            is JSONArray -> current.length() > 0
            is JSONObject -> current.length() > 0
            else -> current != JSONObject.NULL
        }
    }
}
