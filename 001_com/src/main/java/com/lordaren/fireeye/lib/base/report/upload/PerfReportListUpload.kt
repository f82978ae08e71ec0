/*
 * Checks the server reply to an upload of a list of performance records. ReporterUpload sends the
 * request and then calls dealResp. dealResp tests, in order, the transport error, the HTTP code,
 * the version header, the numeric status header, a non-empty body and the decoded PerfResponsePkg
 * result, and stops at the first test that fails. Every failure reaches the callback with
 * WITHOUT_DB_CACHE_RETRY as the id, and success reports -1, so no single record id is returned for
 * the batch.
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
internal class PerfReportListUpload(
    reqContent: ByteArray?,
    private val reportData: List<ReportData>,
    private val callback: IReporter.ReportCallback?
) : ReporterUpload(url, reqContent) {

    companion object {
        private const val TAG = "PerfReportUpload"
        private const val url = "https://report.example/api/v1/perf"

        /**
         * 当数据库cache不存在时，作为 [ReportData.dbId] 的标记值
         */
        const val WITHOUT_DB_CACHE_RETRY: Int = -910910
    }

    /**
     * Called synchronously from ReporterUpload; when e is set, header, resp and responseCode are
     * all null, so the e branch has to be tested before anything reads the headers.
     */
    override fun dealResp(header: Map<String, String>?, resp: ByteArray?,
                          responseCode: Int?, e: Throwable?) {
        when {
            // 网络传输错误
            e != null -> {
                callback?.onFailure(responseCode, null, WITHOUT_DB_CACHE_RETRY, e)
            }
            // 服务器非200
            responseCode != 200 -> {
                // A null responseCode would also land here, because null != 200.
                callback?.onFailure(responseCode, null, WITHOUT_DB_CACHE_RETRY, null)
            }
            else -> {
                // The catch also covers a non-numeric status header, whose toInt throws inside
                // isServerDealSuc, and any exception thrown while decoding.
                try {
                    // 验证响应头
                    if (!verifyHeaders(header)) {
                        callback?.onFailure(responseCode, "check header failed", WITHOUT_DB_CACHE_RETRY, null)
                        return
                    }

                    // 服务器处理是否正确
                    if (!isServerDealSuc(header)) {
                        callback?.onFailure(responseCode, "check Status failed", WITHOUT_DB_CACHE_RETRY, null)
                        return
                    }

                    // 验证内容体
                    if (resp.isNullOrEmpty()) {
                        callback?.onFailure(responseCode, "response body is null or empty", WITHOUT_DB_CACHE_RETRY, null)
                        return
                    }

                    // 解析数据包
                    val pkg = ProtocolHelper.decode2JceStruct(resp, PerfResponsePkg::class.java)

                    // A package that decodes but carries a non-zero result is reported with the
                    // same message as a failed decode.
                    if (pkg == null || pkg.result.toInt() != 0) {
                        callback?.onFailure(responseCode, "decode to PerfResponsePkg failed", WITHOUT_DB_CACHE_RETRY, null)
                        return
                    }

                    callback?.onSuccess(-1)
                } catch (throwable: Throwable) {
                    FireEyeLog.e(TAG, "[dealResp] err=", throwable)
                    callback?.onFailure(responseCode, null, WITHOUT_DB_CACHE_RETRY, throwable)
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

        // getResponseHeaders keeps the server's spelling and the map lookup is case-sensitive, so
        // a header sent only as 'FireEye-Version' fails this test.
        if (!header.containsKey("Fireeye-Version")) {
            FireEyeLog.e(TAG, "[verifyHeaders] Header does not contain 'FireEye-Version'")
            return false
        }

        // The value is lower-cased first, so 'FireEye-Sdk' passes; a null value or a false
        // contains falls through to the log line and returns false.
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
        // Lower-case 'status' is read first when both spellings exist; a value of '0' passes,
        // while '1' or a missing key gives false.
        val status: Int? = when {
            header != null && header.containsKey("status") -> header["status"]?.toInt()
            header != null && header.containsKey("Status") -> header["Status"]?.toInt()
            else -> null
        }

        return status != null && status == 0
    }
}
