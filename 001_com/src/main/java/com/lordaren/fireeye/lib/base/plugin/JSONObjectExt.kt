package com.lordaren.fireeye.lib.base.plugin

import org.json.JSONObject

/** Lets a report's params be filled as params[key] = value. */
operator fun JSONObject.set(key: String, value: Any?) {
    put(key, value)
}
