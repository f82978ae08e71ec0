/*
 * Exposes a compliance entry point whose calls return at once without side effects, whatever
 * arguments callers pass.
 */
package com.tencent.qmethod.canary

import android.app.Application
import com.tencent.qmethod.pandoraex.api.ReportStrategy

/**
 * 空实现的占位类，各方法不做任何处理
 */
@Suppress("EmptyFunctionBlock")
object ComplianceCanary {

    /**
     * Always false, so callers that check this before reporting never report.
     */
    fun needReport(): Boolean = false

    @JvmStatic
    fun install(@Suppress("UNUSED_PARAMETER") application: Application) = Unit

    fun reportIssue(@Suppress("UNUSED_PARAMETER") reportStrategy: ReportStrategy) = Unit
}
