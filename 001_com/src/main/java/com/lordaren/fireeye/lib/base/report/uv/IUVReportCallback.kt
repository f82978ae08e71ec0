package com.lordaren.fireeye.lib.base.report.uv

import com.lordaren.fireeye.lib.base.protocol.fireeye.RqdStrategy

/**
 * The outcome of one UV upload (PerfUVReportUpload): the strategy that the server sent, if any,
 * or the failure.
 */
interface IUVReportCallback {
    fun onSuccess(strategy: RqdStrategy?)

    fun onFailure(errorCode: Int?, errorMsg: String?, t: Throwable?)
}
