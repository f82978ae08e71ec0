package com.lordaren.fireeye.lib.base.report

/** Sends reports to the fire-eye server now. */
interface IReporter {
    fun reportNow(reportData: ReportData, callback: ReportCallback?): Boolean

    fun reportNow(reportDataList: List<ReportData>, callback: ReportCallback?): Boolean

    /** A report's outcome; dbId is its row in the report cache, -1 when it has none. */
    interface ReportCallback {
        fun onSuccess(dbId: Int)

        fun onFailure(errorCode: Int?, errorMsg: String?, dbId: Int, t: Throwable?)

        fun onCached() {}
    }
}
