/*
 * Holds one shared SafeConfigChecker for realtimeListenSwitchSafeCommon, so every caller reuses
 * its cached content.
 */
package com.zaltatro.viper.config

import com.zaltatro.common.config.ListenConfigKeys

/**
 * 持有通用安全配置项的检查器.
 *
 */
object SafeConfigHolder {

    private val safeConfig: SafeConfigChecker = SafeConfigChecker(ListenConfigKeys.realtimeListenSwitchSafeCommon)

    @JvmStatic
    fun getSafeConfig(): SafeConfigChecker {
        return safeConfig
    }

}
