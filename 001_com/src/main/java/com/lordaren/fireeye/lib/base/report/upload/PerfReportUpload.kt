/*
 * Checks the server reply to an upload of one performance record. ReporterUpload writes the
 * request and calls dealResp. dealResp runs the transport, HTTP code, version header, status
 * header, body and PerfResponsePkg result checks in that order and returns at the first failure.
 * Every callback, success or failure, carries reportData.dbId, so the caller can tie the outcome
 * to that stored record.
 */
package com.lordaren.fireeye.lib.base.report.upload

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.protocol.ProtocolHelper
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerfResponsePkg
import com.lordaren.fireeye.lib.base.report.IReporter
import com.lordaren.fireeye.lib.base.report.ReportData

/**
 * 数据上报
 */
internal class PerfReportUpload(
    reqContent: ByteArray?,
    private val reportData: ReportData,
    private val callback: IReporter.ReportCallback?
) : ReporterUpload(url, reqContent) {

    companion object {
        private const val TAG = "PerfReportUpload"
        private const val url = "https://report.example/api/v1/perf"
    }

    /**
     * A non-null e means the request failed before any reply was read, and header, resp and
     * responseCode are then null.
     */
    override fun dealResp(header: Map<String, String>?, resp: ByteArray?,
                          responseCode: Int?, e: Throwable?) {
        when {
            // 网络传输错误
            e != null -> {
                callback?.onFailure(responseCode, null, reportData.dbId, e)
            }
            // 服务器非200
            responseCode != 200 -> {
                callback?.onFailure(responseCode, null, reportData.dbId, null)
            }
            else -> {
                // A NumberFormatException from a non-numeric status header, or an exception thrown
                // while decoding, ends in the catch and is reported with the throwable.
                try {
                    // 验证响应头
                    if (!verifyHeaders(header)) {
                        callback?.onFailure(responseCode, "check header failed", reportData.dbId, null)
                        return
                    }

                    // 服务器处理是否正确
                    if (!isServerDealSuc(header)) {
                        callback?.onFailure(responseCode, "check Status failed", reportData.dbId, null)
                        return
                    }

                    // 验证内容体
                    if (resp.isNullOrEmpty()) {
                        callback?.onFailure(responseCode, "response body is null or empty", reportData.dbId, null)
                        return
                    }

                    // 解析数据包
                    val pkg = ProtocolHelper.decode2JceStruct(resp, PerfResponsePkg::class.java)

                    // A decoded package with any result other than 0 counts as a failure.
                    if (pkg == null || pkg.result.toInt() != 0) {
                        callback?.onFailure(responseCode, "decode to PerfResponsePkg failed", reportData.dbId, null)
                        return
                    }

                    // Only this path reports success, after every check above has passed.
                    callback?.onSuccess(reportData.dbId)
                } catch (throwable: Throwable) {
                    FireEyeLog.e(TAG, "[dealResp] err=", throwable)
                    callback?.onFailure(responseCode, null, reportData.dbId, throwable)
                }
            }
        }
    }

    /**
     * 1.必须存在Header字段
     * 2.FireEye-Version包含fireeye字符串
     */
    private fun verifyHeaders(header: Map<String, String>?): Boolean {
        if (header.isNullOrEmpty()) {
            return false
        }

        // The key must match exactly, because getResponseHeaders copies header names unchanged
        // into a HashMap.
        if (!header.containsKey("Fireeye-Version")) {
            FireEyeLog.e(TAG, "[verifyHeaders] Header does not contain 'FireEye-Version'")
            return false
        }

        // Case is ignored for the value only; for example, 'FIREEYE' passes, while 'other' is
        // logged and returns false.
        header["Fireeye-Version"]?.toLowerCase()?.contains("fireeye")?.let {
            if (it) {
                return true
            }
        }

        FireEyeLog.e(TAG, "[verifyHeaders] header[\"FireEye-Version\"]=${header["Fireeye-Version"]}")
        return false
    }

    /**
     * 1.包含Status键
     * 2.http header中Status == 0
     */
    private fun isServerDealSuc(header: Map<String, String>?): Boolean {
        val status: Int? = when {
            // If both 'status' and 'Status' exist, the lower-case one decides; 'Status: 0' on its
            // own also passes.
            header != null && header.containsKey("status") -> header["status"]?.toInt()
            header != null && header.containsKey("Status") -> header["Status"]?.toInt()
            else -> null
        }

        return status != null && status == 0
    }
}
