package com.lordaren.fireeye.lib.base.report.upload

import com.lordaren.fireeye.lib.base.FireEyeLog
import java.net.HttpURLConnection
import java.net.URL

/** One POST to a fire-eye address; the subclass writes the body and reads the answer. */
internal abstract class FireEyeUpload(val url: String) {

    abstract fun request()

    /** An open POST connection with the given extra headers, or null when it can't be made. */
    protected fun connectionBuilder(headers: Map<String, String>?): HttpURLConnection? {
        return try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                doInput = true
                useCaches = false
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                headers?.forEach { (k, v) -> setRequestProperty(k, v) }
            }
        } catch (e: Exception) {
            FireEyeLog.e("FireEyeUpload", "[connectionBuilder] err=", e)
            null
        }
    }

    companion object {
        private const val TIMEOUT_MS = 30_000
    }
}

/** An answer body that is missing or empty. */
internal fun ByteArray?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()
