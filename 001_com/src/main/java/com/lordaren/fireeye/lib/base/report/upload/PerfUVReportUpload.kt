/*
 * Checks the reply to an upload whose callback can receive an RqdStrategy. After the transport
 * error and HTTP code checks, it requires a non-empty body and decodes PerfResponsePkg. When cmd
 * is 511, it also decodes sBuffer into an RqdStrategy and passes it to onSuccess; any other cmd
 * succeeds with null. No response headers are checked here.
 */
package com.lordaren.fireeye.lib.base.report.upload

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.protocol.ProtocolHelper
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerfResponsePkg
import com.lordaren.fireeye.lib.base.protocol.fireeye.RqdStrategy
import com.lordaren.fireeye.lib.base.report.uv.IUVReportCallback

internal class PerfUVReportUpload(
    reqContent: ByteArray?,
    private val callback: IUVReportCallback?
) : ReporterUpload(url, reqContent) {

    companion object {
        private const val TAG = "PerfUVReportUpload"
        private const val url = "https://report.example/api/v1/crash"
    }

    /**
     * t is set only when ReporterUpload failed before reading a reply, and the other arguments are
     * then null.
     */
    override fun dealResp(header: Map<String, String>?, resp: ByteArray?, responseCode: Int?, t: Throwable?) {
        when {
            // 网络传输错误
            t != null -> {
                callback?.onFailure(responseCode, null, t)
            }
            // 服务器非200
            responseCode != 200 -> {
                callback?.onFailure(responseCode, null, null)
            }
            else -> {
                // 验证内容体
                if (resp.isNullOrEmpty()) {
                    callback?.onFailure(responseCode, "response body is null or empty", null)
                    return
                }

                try {
                    // 解析数据包
                    val pkg = ProtocolHelper.decode2JceStruct(resp, PerfResponsePkg::class.java)

                    // A package that decodes with a non-zero result is treated the same as one
                    // that failed to decode.
                    if (pkg == null || pkg.result.toInt() != 0) {
                        callback?.onFailure(responseCode, "decode to ResponsePkg failed", null)
                        return
                    }

                    // Only cmd 511 leads to a second decode; every other cmd goes straight to
                    // onSuccess(null).
                    if (pkg.cmd == 511) {
                        if (pkg.sBuffer == null) {
                            callback?.onFailure(responseCode, "sBuffer is null", null)
                            return
                        }
                        // sBuffer holds its own encoded struct, which is decoded with the same
                        // helper.
                        val rqdStrategy = ProtocolHelper.decode2JceStruct(pkg.sBuffer, RqdStrategy::class.java)
                        if (rqdStrategy == null) {
                            callback?.onFailure(responseCode, "decode to RqdStrategy failed", null)
                            return
                        }
                        callback?.onSuccess(rqdStrategy)
                    } else {
                        callback?.onSuccess(null)
                    }

                } catch (throwable: Throwable) {
                    // Exceptions from either decode end up here and reach the callback with the
                    // throwable.
                    FireEyeLog.e(TAG, "[dealResp] err=", throwable)
                    callback?.onFailure(responseCode, null, throwable)
                }
            }
        }
    }
}
