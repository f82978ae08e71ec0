/*
 * Answers whether a flag text is absent from one config string. The content is cached per instance
 * and fetched again from ConfigManager2 while it is null or empty. A null content counts as the
 * flag being absent.
 */
package com.zaltatro.viper.config

import android.text.TextUtils
import com.zaltatro.common.config.ConfigKey
import com.zaltatro.common.config.ConfigManager2
import com.zaltatro.common.utils.DebugLog

/**
 * 缓存配置项内容，用于判断其中是否不包含指定标记.
 * 配置内容为空时重新读取 [ConfigManager2.getConfig]
 *
 */
class SafeConfigChecker(private val configKeys: ConfigKey) {
    private var cachedContent: String? = null
    fun isFlagAbsent(flag: String): Boolean {
        if (TextUtils.isEmpty(cachedContent)) {
            cachedContent = ConfigManager2.getInstance().getString(configKeys)
        }
        if (DebugLog.isDebug) {
            DebugLog.log("SafeConfig", "$configKeys safeDoIt content:$cachedContent")
        }
        if (cachedContent == null) return true
        return !cachedContent!!.contains(flag)
    }

}
