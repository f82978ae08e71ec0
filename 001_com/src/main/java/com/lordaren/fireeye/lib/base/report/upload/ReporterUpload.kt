/*
 * Sends a request body over HttpURLConnection and hands the reply to a subclass. request, which
 * run also calls, builds the connection, writes the zipped body, collects the first value of each
 * response header, reads and unzips the body, and passes all of it with the status code to
 * dealResp. Any failure along the way calls dealResp with only a throwable. Once the connection is
 * built, it is always disconnected.
 */
package com.lordaren.fireeye.lib.base.report.upload

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.util.Utils

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection

/**
 * 数据上报
 */
internal abstract class ReporterUpload(url: String, private val reqContent: ByteArray?) : Runnable,
    FireEyeUpload(url) {
    companion object {
        internal const val TAG = "ReporterUpload"
    }

    /**
     * Lets the upload be submitted to a thread or executor, and the whole request then runs on
     * that thread.
     */
    override fun run() {
        this.request()
    }

    override fun request() {
        FireEyeLog.i(TAG, "[request] url: $url")
        val connection = connectionBuilder(null)
        if (connection == null) {
            // The subclass sees this as a transport failure, because the throwable is the only
            // argument set.
            dealResp(null, null, null, Exception("build connection failed"))
        } else {
            try {
                upload(connection)
            } catch (throwable: Throwable) {
                // A throwable thrown anywhere in upload, including inside a dealResp override,
                // arrives here with null headers, body and code.
                dealResp(null, null, null, throwable)
            } finally {
                try {
                    connection.disconnect()
                } catch (throwable: Throwable) {
                    FireEyeLog.e(TAG, "[request] err=", throwable)
                }
            }
        }
    }

    /**
     * 上报接口
     */
    @Throws(IOException::class)
    private fun upload(connection: HttpURLConnection) {
        if (reqContent == null) {
            val outputStream: OutputStream = connection.outputStream
            // With no content, a single zero byte is written as the body.
            outputStream.write(0)
        } else {
            // If zipData returns null, nothing is written, and reading the reply still goes ahead.
            Utils.zipData(reqContent, 2)?.let {
                connection.outputStream.write(it)
            }
        }

        val headers: Map<String, String>? = getResponseHeaders(connection)
        // On an error status getInputStream throws, so readResponse returns null and the subclass
        // still receives the status code.
        val resp = readResponse(connection)
        FireEyeLog.i(TAG, "[upload] $resp")
        dealResp(headers, resp, connection.responseCode, null)
    }

    /**
     * 读取服务器回包
     *
     * @param httpUrlConnection HTTP连接
     * @return 返回处理完成后的数据
     */
    private fun readResponse(httpUrlConnection: HttpURLConnection?): ByteArray? {
        httpUrlConnection ?: return null

        var stream: BufferedInputStream? = null
        return try { // 输入流
            stream = BufferedInputStream(httpUrlConnection.inputStream)

            // 响应内容流
            val outputStream = ByteArrayOutputStream()
            val tempBytes = ByteArray(1024)
            var size = stream.read(tempBytes)
            // read returns -1 at the end of the stream, which ends the loop.
            while (size > 0) {/* 保留读取到的数据 */
                outputStream.write(tempBytes, 0, size)
                size = stream.read(tempBytes)
            }
            outputStream.flush()

            // 解压数据
            Utils.unzipData(outputStream.toByteArray(), 2)
        } catch (throwable: Throwable) {
            // Any failure while reading or unzipping yields null instead of propagating.
            FireEyeLog.e(TAG, "[readResponse] err=", throwable)
            null
        } finally {
            try {
                stream?.close()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    private fun getResponseHeaders(connection: HttpURLConnection): Map<String, String>? {
        val headers: MutableMap<String, String> = HashMap()
        val headerFields = connection.headerFields
        if (headerFields.isNullOrEmpty()) {
            return null
        }

        for (key in headerFields.keys) {
            // In HttpURLConnection the null key holds the HTTP status line, so it is skipped here.
            if (key != null) {
                val header = headerFields[key]
                if (header != null && header.size > 0) {
                    // Only the first value of each name is kept; for example, of two Set-Cookie
                    // headers only the first remains.
                    headers[key] = header[0]
                }
            }
        }

        return headers
    }

    /**
     * 上报的response
     */
    abstract fun dealResp(
        header: Map<String, String>?,
        resp: ByteArray?,
        responseCode: Int?,
        t: Throwable?
    )
}
