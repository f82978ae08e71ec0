/*
 * Decides whether an invoked API is reported by asking ApiInvokeSample about the API name alone.
 */
package com.tencent.qmethod.monitor.report.sample.controller

import com.tencent.qmethod.monitor.report.api.ApiInvokeSample
import com.tencent.qmethod.pandoraex.api.Rule

class APIInvokeReportController : AbsReportController() {

    companion object {
        private const val TAG = "APIInvokeReportController"
    }


    override fun isNeedReport(module: String, apiName: String, rule: Rule): Boolean {
        // Module and rule play no part in this decision.
        return ApiInvokeSample.enableApiSample(apiName)
    }

    override fun getName(): String {
        return TAG
    }

}
