package com.lordaren.fireeye.lib.base.report

/** Keeps the reports that failed, to send them again at the next start. */
interface IReportCache {
    fun cacheReportData(reportData: ReportData)

    /** The cached report was sent: it leaves the cache. */
    fun updateCacheDataStatus(dbId: Int)

    /** Sends the cached reports again through the reporter. */
    fun reportCacheData(reporter: IReporter)
}
