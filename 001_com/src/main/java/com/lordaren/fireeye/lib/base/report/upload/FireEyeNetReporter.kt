package com.lordaren.fireeye.lib.base.report.upload

import android.os.Handler
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.protocol.ProtocolHelper
import com.lordaren.fireeye.lib.base.report.IReporter
import com.lordaren.fireeye.lib.base.report.ReportData

/** Sends reports to the fire-eye server as a performance request package, on the reporter thread. */
internal class FireEyeNetReporter(private val handler: Handler) : IReporter {

    override fun reportNow(reportData: ReportData, callback: IReporter.ReportCallback?): Boolean {
        val content = ProtocolHelper.encodeJceStruct(ProtocolHelper.encode2PerfRequestPkg(Global.app, listOf(reportData)))
        return handler.post(PerfReportUpload(content, reportData, callback))
    }

    override fun reportNow(reportDataList: List<ReportData>, callback: IReporter.ReportCallback?): Boolean {
        val content = ProtocolHelper.encodeJceStruct(ProtocolHelper.encode2PerfRequestPkg(Global.app, reportDataList))
        return handler.post(PerfReportListUpload(content, reportDataList, callback))
    }
}
