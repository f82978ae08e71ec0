/*
 * Sends ReportData through a network reporter and, when a single report fails, may keep it in a
 * cache for a later try, within a budget held in CollectRecordDataRunnable.canCacheDataNum. The
 * network reporter, the cache and the UV reporter all share one Handler on the reporter thread's
 * looper. A freshly failed report takes one unit of budget when cached, and a cached report that
 * later succeeds gives one back, up to 10. Attachment files are deleted once a report succeeds or
 * is dropped. start sends UV data and flushes the cache, and only its first call does so.
 */
package com.lordaren.fireeye.lib.base.report

import android.os.Handler
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.report.batch.ReportCacheImpl
import com.lordaren.fireeye.lib.base.report.batch.CollectRecordDataRunnable
import com.lordaren.fireeye.lib.base.report.upload.FireEyeNetReporter
import com.lordaren.fireeye.lib.base.report.uv.UVReporter
import com.lordaren.fireeye.lib.base.util.Utils
import com.lordaren.fireeye.lib.base.util.thread.ThreadManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * report 数据
 * 分为两种方式
 * 1. 批量上报
 * 2. 单次上报
 */
object ReportMachine : IReporter {

    private const val TAG = "ReportMachine"

    /**
     * Built when the object is first touched, so the reporter thread's looper must exist by then.
     */
    val handler = Handler(ThreadManager.reporterThreadLooper)
    private val reportCache: IReportCache = ReportCacheImpl(handler)
    private val reporterImpl: IReporter = FireEyeNetReporter(handler)
    private val uvReporter: UVReporter = UVReporter(handler)
    private var isStarted = false


    override fun reportNow(reportData: ReportData, callback: IReporter.ReportCallback?): Boolean {
        FireEyeLog.d(TAG, "reportData=$reportData")
        return reporterImpl.reportNow(reportData, object : IReporter.ReportCallback {
            override fun onSuccess(dbId: Int) {
                FireEyeLog.i(TAG, "[onSuccess] dbId = $dbId")
                // 标记为已上报成功
                if (dbId != -1) {
                    reportCache.updateCacheDataStatus(dbId)
                    if (CollectRecordDataRunnable.canCacheDataNum < 10) {
                        CollectRecordDataRunnable.canCacheDataNum += 1;
                        FireEyeLog.i(
                            TAG,
                            "[onSuccess] canCacheDataNum = ${CollectRecordDataRunnable.canCacheDataNum}"
                        );
                    }
                }
                // Files are removed on every success, whether or not the data came from the cache.
                deleteAttachFiles(reportData)
                callback?.onSuccess(dbId)
            }

            override fun onFailure(errorCode: Int?, errorMsg: String?, dbId: Int, t: Throwable?) {
                if (t != null) {
                    FireEyeLog.e(TAG, "[onFailure] dbId = $dbId, errorCode=$errorCode, errorMsg=$errorMsg", t)
                } else {
                    FireEyeLog.e(TAG, "[onFailure] dbId = $dbId, errorCode=$errorCode, errorMsg=$errorMsg")
                }
                // 存入数据库中
                if (dbId == -1) {
                    if (CollectRecordDataRunnable.canCacheDataNum > 0) { // 可缓存数据的数量大于0才能写入
                        reportCache.cacheReportData(reportData)
                        CollectRecordDataRunnable.canCacheDataNum -= 1;
                        FireEyeLog.e(TAG, "[onFailure] canCacheDataNum = ${CollectRecordDataRunnable.canCacheDataNum}")
                    } else {
                        deleteAttachFiles(reportData)
                    }
                }
                callback?.onFailure(errorCode, errorMsg, dbId, t)
            }
        })
    }

    override fun reportNow(reportDataList: List<ReportData>, callback: IReporter.ReportCallback?): Boolean {
        // Batch results never touch the cache or the budget: success deletes every item's files,
        // and failure only logs and passes the result on.
        return reporterImpl.reportNow(reportDataList, object : IReporter.ReportCallback {
            override fun onSuccess(dbId: Int) {
                FireEyeLog.i(TAG, "[onSuccess] dbId = $dbId")
                reportDataList.forEach { data ->
                    deleteAttachFiles(data)
                }
                callback?.onSuccess(dbId)
            }

            override fun onFailure(errorCode: Int?, errorMsg: String?, dbId: Int, t: Throwable?) {
                if (t != null) {
                    FireEyeLog.e(TAG, "[onFailure] dbId = $dbId, errorCode=$errorCode, errorMsg=$errorMsg", t)
                } else {
                    FireEyeLog.e(TAG, "[onFailure] dbId = $dbId, errorCode=$errorCode, errorMsg=$errorMsg")
                }
                callback?.onFailure(errorCode, errorMsg, dbId, t)
            }
        })
    }

    /**
     * 删除文件
     */
    private fun deleteAttachFiles(data: ReportData) {
        // Any error, such as an entry without filePath, is caught and logged, which ends the loop,
        // so entries after it are not deleted.
        try {
            if (data.params.has(ReportData.KEY_PERF_ATTACH_FILE)) {
                val attachJsonArr: JSONArray = data.params.getJSONArray(ReportData.KEY_PERF_ATTACH_FILE)
                if (attachJsonArr.length() > 0) {
                    val length: Int = attachJsonArr.length()
                    for (i in 0 until length) {
                        val fileJO: JSONObject = attachJsonArr.getJSONObject(i)
                        val filePath: String = fileJO.getString("filePath")
                        FireEyeLog.d(TAG, "[deleteAttachFiles] delete '$filePath'")
                        Utils.deleteFile(filePath)
                    }
                }
            }
        } catch (t: Throwable) {
            FireEyeLog.e(TAG, "[deleteAttachFiles] err=", t)
        }
    }

    /**
     * 启动上报机制
     * 1. 上报uv
     * 2. 释放缓存中的上报数据
     */
    fun start(enablePluginTypeList: List<String>, inSafeModeList: List<String>) {
        // The lock makes a second concurrent call wait and then see isStarted true, so UV
        // reporting and the cache flush run once; the machine passes itself as the reporter for
        // the cached data.
        synchronized(this) {
            if (!isStart()) {
                FireEyeLog.i(TAG, "[start] start report uv and cache data")
                uvReporter.startUVReport(enablePluginTypeList, inSafeModeList)
                reportCache.reportCacheData(this@ReportMachine)
                isStarted = true
            }
        }
    }

    private fun isStart(): Boolean {
        return isStarted
    }

    /**
     * Passed straight to the UV reporter.
     */
    fun onUserIdChanged(userid: String?) {
        uvReporter.onUserIdChanged(userid)
    }
}
