/*
 * Report controller that leaves the decision entirely to ComplianceCanary.needReport, ignoring
 * module, API name and rule.
 */
package com.tencent.qmethod.monitor.report.sample.controller

import com.tencent.qmethod.canary.ComplianceCanary
import com.tencent.qmethod.pandoraex.api.Rule

class CanaryReportController : AbsReportController() {

    companion object {
        private const val TAG = "CanaryReportController"
    }

    override fun isNeedReport(module: String, apiName: String, rule: Rule): Boolean {
        // Calls made while the canary state is the same get the same answer.
        return ComplianceCanary.needReport()
    }

    override fun getName(): String {
        return TAG
    }
}
