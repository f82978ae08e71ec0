/*
 * Caches privilege query responses for 60 minutes, keyed by every request argument, so a repeated
 * identical query can be served from memory. Callers look up with getCachedResult and store a
 * response with putCachedResult. Both do nothing when the play config flag is off or the resource
 * list is null or empty. An expired entry is removed only when a read finds it.
 */
package com.zaltatro.framework.musicfees

import android.os.SystemClock
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse
import com.zaltatro.common.musicfees.mediastore.entity.PrivilegeRequestParams
import com.zaltatro.framework.service.util.PlayConfigUtil
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * 权限查询结果的时间窗口缓存，确保短时间内的重复查询命中数据内容。
 */
object PrivilegeCache {

    @JvmStatic
    fun isCacheEnabled(): Boolean = cacheEnabled

    private val CACHE_TTL_MILLIS = TimeUnit.MINUTES.toMillis(60)

    private val privilegeCache = ConcurrentHashMap<PrivilegeCacheKey, CacheEntry>()

    // Read once from the play config on first use
    private val cacheEnabled: Boolean by lazy { PlayConfigUtil.isPlayConfigEnabled() }

    @JvmStatic
    fun clearCache() {
        privilegeCache.clear()
    }

    @JvmStatic
    fun getCachedResult(
        resources: List<MediaItemEntity>?,
        module: String?,
        behavior: String?,
        relate: Int,
        maxWaitDuration: Int,
        isImport: Boolean,
        requestParams: PrivilegeRequestParams?
    ): MusicFeesResponse? {
        if (!isCacheEnabled() || resources.isNullOrEmpty()) {
            return null
        }

        val key = PrivilegeCacheKey(
            resources,
            module,
            behavior,
            relate,
            maxWaitDuration,
            isImport,
            requestParams
        )
        val entry = privilegeCache[key] ?: return null

        // An entry stored at 1,000,000 ms and read at 4,600,000 has an age of 3,600,000, which is
        // not greater than the TTL, so it is still served; one millisecond later it is dropped.
        val age = SystemClock.elapsedRealtime() - entry.timestamp
        if (age > CACHE_TTL_MILLIS) {
            // The two-argument remove deletes only if the key still maps to this stale entry, so a
            // fresh entry another thread put meanwhile is kept.
            privilegeCache.remove(key, entry)
            return null
        }
        // Entries are copied both when stored and when returned, so later edits to the caller's
        // object or to a returned one leave the cached response unchanged.
        return copyResult(entry.result)
    }

    @JvmStatic
    fun putCachedResult(
        resources: List<MediaItemEntity>?,
        module: String?,
        behavior: String?,
        relate: Int,
        maxWaitDuration: Int,
        isImport: Boolean,
        requestParams: PrivilegeRequestParams?,
        result: MusicFeesResponse?
    ) {
        if (!isCacheEnabled() || result == null || resources.isNullOrEmpty()) {
            return
        }

        val key = PrivilegeCacheKey(
            resources,
            module,
            behavior,
            relate,
            maxWaitDuration,
            isImport,
            requestParams
        )
        privilegeCache[key] = CacheEntry(copyResult(result), SystemClock.elapsedRealtime())
    }

    private fun copyResult(source: MusicFeesResponse): MusicFeesResponse {
        val copy = MusicFeesResponse()
        copy.setStatus(source.getStatus())
        copy.setErrorCode(source.getErrorCode())
        copy.setMessage(source.getMessage())
        copy.setFeesData(source.getData())

        val list = source.getFeeSongs()
        if (list != null) {
            // The new ArrayList lets either response add or remove songs without touching the
            // other's list; a null list stays unset on the copy.
            copy.setFeeSongs(ArrayList(list))
        }
        return copy
    }

    private data class PrivilegeCacheKey(
        private val resources: List<MediaItemEntity>,
        private val module: String?,
        private val behavior: String?,
        private val relate: Int,
        private val maxWaitDuration: Int,
        private val isImport: Boolean,
        private val parameterSnapshot: ParameterSnapshot
    ) {
        /**
         * The resources are copied into an unmodifiable list so that changes to the caller's list
         * cannot shift the key's hash while it sits in the map, and the request params are reduced
         * to a ParameterSnapshot.
         */
        constructor(
            sourceResources: List<MediaItemEntity>,
            module: String?,
            behavior: String?,
            relate: Int,
            maxWaitDuration: Int,
            isImport: Boolean,
            requestParams: PrivilegeRequestParams?
        ) : this(
            if (sourceResources.isNotEmpty())
                Collections.unmodifiableList(ArrayList(sourceResources))
            else emptyList(),
            module,
            behavior,
            relate,
            maxWaitDuration,
            isImport,
            ParameterSnapshot.create(requestParams)
        )
    }

    private data class CacheEntry(
        val result: MusicFeesResponse,
        val timestamp: Long
    )

    /**
     * Only these request fields take part in the key, and qualities is compared through its
     * toString text.
     */
    private data class ParameterSnapshot(
        private val needBuyCount: Boolean,
        private val needPartition: Boolean,
        private val needUserInfo: Boolean,
        private val longAudio: Boolean,
        private val enableSSA: Boolean,
        private val tid: String?,
        private val quality: String?,
        private val qualitiesJson: String?
    ) {
        companion object {
            fun create(requestParams: PrivilegeRequestParams?): ParameterSnapshot {
                return if (requestParams == null) {
                    // Null params give all false and null values, so they match params whose
                    // fields are all false or null.
                    ParameterSnapshot(false, false, false, false, false, null, null, null)
                } else ParameterSnapshot(
                    requestParams.isNeedBuyCount(),
                    requestParams.isNeedPartition(),
                    requestParams.isNeedUserInfo(),
                    requestParams.isLongAudio(),
                    requestParams.isEnableSSA(),
                    requestParams.getTid(),
                    requestParams.getQuality(),
                    requestParams.getQualities()?.toString()
                )
            }
        }
    }
}
