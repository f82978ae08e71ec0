package com.zaltatro.android.app.basic.response

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves urls null when the url key is absent.
 */
class UrlResponse(@SerializedName("url") private val urls: List<String>?) {
    // First non-empty url, or null if there is none.
    val firstUrl: String?
        get() = urls?.find { it.isNotEmpty() }
}
