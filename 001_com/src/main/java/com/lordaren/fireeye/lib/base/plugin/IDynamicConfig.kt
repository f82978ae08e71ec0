package com.lordaren.fireeye.lib.base.plugin

import org.json.JSONObject

/** A plug-in's settings, updated from the config that the server hands down. */
interface IDynamicConfig {
    fun updateConfig(cfg: JSONObject?)
}
