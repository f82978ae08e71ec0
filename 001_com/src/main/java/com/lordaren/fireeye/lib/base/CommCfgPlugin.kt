/*
 * Reads next_day_report_range into CommonCfgManager on each config update, using 5400 when the key
 * is absent; a null config leaves the stored value unchanged.
 */
package com.lordaren.fireeye.lib.base

import com.lordaren.fireeye.lib.base.plugin.Plugin

import org.json.JSONObject

class CommCfgPlugin : Plugin() {
  override fun enable(): List<String>?  = null
  override fun disable() = Unit
  override fun destroy() = Unit
  override fun pluginName(): String = TAG

  override fun updateConfig(config: JSONObject?) {
    FireEyeLog.i(TAG, "[updateConfig] config=${config}")
    config?.also {
      CommonCfgManager.nextDayReportRange = it.optInt("next_day_report_range", 5400)
    }
  }

  companion object {
    private const val TAG = "CommCfgPlugin"
  }
}
