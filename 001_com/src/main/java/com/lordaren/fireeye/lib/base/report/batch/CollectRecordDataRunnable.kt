package com.lordaren.fireeye.lib.base.report.batch

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.db.table.ReportDataTable
import com.lordaren.fireeye.lib.base.report.IReporter
import com.lordaren.fireeye.lib.base.report.ReportData

/** Reads the cached reports and sends each again, under its row id. */
internal class CollectRecordDataRunnable(private val reporter: IReporter) : Runnable {

    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val cached = Global.dbHelper?.dbHandler?.search(ReportDataTable()) { null } as? List<ReportData> ?: return
        FireEyeLog.i(TAG, "[run] cached reports: ${cached.size}")
        cached.forEach { reporter.reportNow(it, null) }
    }

    companion object {
        private const val TAG = "CollectRecordData"

        /** How many more failed reports the cache may take; a cached report sent frees one, up to 10. */
        @JvmStatic
        var canCacheDataNum = 10
    }
}
