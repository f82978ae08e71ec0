/*
 * Reads playback switches from ConfigManager2. A flag counts as allowed unless the cached
 * safe-config string contains its name, and the other switches read boolean and int keys with
 * built-in defaults.
 */
package com.zaltatro.framework.service.util

import android.text.TextUtils
import com.zaltatro.common.config.ConfigKey
import com.zaltatro.common.config.ConfigManager2
import com.zaltatro.common.config.ListenConfigKeys
import com.zaltatro.common.utils.DebugLog

object PlayConfigUtil {
    private var defaultLimit = 100
    private var cachedConfig: String? = null
    private var flagNames = arrayOf(
        "optLoadSource",
        "superLoadData",
        "optPlayerSession",
        "optExtraInfo",
        "optLocal",
        "PlayerOwner",
        "tracePlayAsync"
    )

    /**
     * The config string is cached after the first non-empty read. A null or empty result is read
     * again on the next call.
     */
    fun isFlagAllowed(flag: String): Boolean {
        // 使用缓存避免重复读取配置
        if (TextUtils.isEmpty(cachedConfig)) {
            cachedConfig = ConfigManager2.getInstance()
                .getString(ListenConfigKeys.listenPlaySafeConfig)
        }

        if (DebugLog.isDebug) {
            DebugLog.d("PlayConfigUtil", "safeDoIt content:$cachedConfig")
        }
        // Uses a substring match, so flag "optLoad" would be blocked by a config that lists
        // "optLoadSource". A null config allows every flag.
        return cachedConfig == null || !cachedConfig!!.contains(flag)
    }

    fun isAuthCheckEnabled(): Boolean {
        return isFlagAllowed("AuthCheckCurPlay")
    }

    fun isPlayConfigEnabled(): Boolean {
        return ConfigManager2.getInstance().getBoolean(
            ListenConfigKeys.listenSonglistUrlCachePrivilege,
            true
        )
    }

    fun getLogLevel(): Int {
        // Returns 2 when the key is not set.
        return ConfigManager2.getInstance().getInt(ConfigKey("listen.play.switch.log_level"), 2)
    }
}
