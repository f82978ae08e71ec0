/*
 * Report controller that defers to SampleHelper.canReport with the rule's scene, the module, the
 * API name and the rule's strategy.
 */
package com.tencent.qmethod.monitor.report.sample.controller

import com.tencent.qmethod.monitor.report.SampleHelper
import com.tencent.qmethod.pandoraex.api.Rule

/**
 * 描述: 控制是否要将隐私调用进行上报
 */
class QuestionReportController : AbsReportController() {

    companion object {
        private const val TAG = "QuestionReportController"
    }

    override fun isNeedReport(
        module: String,
        apiName: String,
        rule: Rule
    ): Boolean {
        // The argument order differs from this method's: scene comes first and strategy last.
        return SampleHelper.canReport(rule.scene, module, apiName, rule.strategy)
    }

    override fun getName(): String {
        return TAG
    }
}
