/*
 * Report controller that never asks for a report: isNeedReport returns false for every call.
 */
package com.tencent.qmethod.monitor.report.sample.controller

import com.tencent.qmethod.pandoraex.api.Rule

class OverCallReportController : AbsReportController() {

    companion object {
        private const val TAG = "OverCallReportController"
    }

    override fun getName(): String = TAG

    /**
     * Module, API name and rule are not examined.
     */
    override fun isNeedReport(module: String, apiName: String, rule: Rule): Boolean = false
}
