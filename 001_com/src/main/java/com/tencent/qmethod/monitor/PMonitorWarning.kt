/*
 * Gives callers a debug-warning entry point whose popup and API-invocation hooks return
 * immediately, ignoring the config and strategy they receive.
 */
package com.tencent.qmethod.monitor

import com.tencent.qmethod.pandoraex.api.ReportStrategy

/**
 * 空实现的占位类，各方法不做任何处理
 */
@Suppress("EmptyFunctionBlock")
object PMonitorWarning {
    fun openDebugWarningPopup(
        @Suppress("UNUSED_PARAMETER")
        warningConfig: WarningConfig = WarningConfig()
    ) {

    }

    fun onApiInvoke(@Suppress("UNUSED_PARAMETER") reportStrategy: ReportStrategy) {

    }
}
