/*
 * Volatile-counter visibility helper and a map-to-JSON-string helper.
 */
package com.lordaren.fireeye.fluency.framework

import org.json.JSONObject

/**
 * Force other threads to be visible
 */
fun memoryVisible(action: () -> Unit) {
    val mark = marker
    action()
    marker += mark
}

@Volatile
var marker: Long = 1

fun Map<String, *>.toJSONString(): String? {
    // An empty map gives null, and null values are skipped. For example, {a=1, b=null} becomes
    // {"a":"1"}.
    return if (isEmpty()) null
    else JSONObject().apply {
        entries.forEach {
            it.value?.toString()?.let { v -> put(it.key, v) }
        }
    }.toString()
}
