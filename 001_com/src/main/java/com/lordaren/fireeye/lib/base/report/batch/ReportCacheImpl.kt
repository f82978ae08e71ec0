package com.lordaren.fireeye.lib.base.report.batch

import android.os.Handler
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.db.table.ReportDataTable
import com.lordaren.fireeye.lib.base.report.IReportCache
import com.lordaren.fireeye.lib.base.report.IReporter
import com.lordaren.fireeye.lib.base.report.ReportData

/** The report cache in the fire-eye database; its work runs on the reporter thread. */
internal class ReportCacheImpl(private val handler: Handler) : IReportCache {

    override fun cacheReportData(reportData: ReportData) {
        handler.post {
            Global.dbHelper?.dbHandler?.insert(ReportDataTable(reportData)) { -1L }
        }
    }

    override fun updateCacheDataStatus(dbId: Int) {
        handler.post {
            Global.dbHelper?.dbHandler?.delete(ReportDataTable.tableName, "_id=?", arrayOf(dbId.toString()))
        }
    }

    override fun reportCacheData(reporter: IReporter) {
        handler.post(CollectRecordDataRunnable(reporter))
    }
}
