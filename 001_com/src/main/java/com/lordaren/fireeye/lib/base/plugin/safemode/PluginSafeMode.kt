/*
 * Tracks plugin loads in a database table so that a plugin with repeated unfinished loads can be
 * reported as in safe mode. record inserts a row with the plugin name, the current process and app
 * details and a timestamp, and delete removes the row with that exact name and timestamp.
 * isPluginInSafeMode first drops rows older than 24 hours and then counts the rows left for the
 * plugin. In debug builds all three calls do nothing and the check is always false.
 */
package com.lordaren.fireeye.lib.base.plugin.safemode

import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.db.table.SafeModeTable

object PluginSafeMode {

    // 安全模式保留时间
    private const val FREEZE_DURATION = 24 * 60 * 60 * 1000L

    /**
     * 删除超出保留时间的记录
     */
    private fun deleteOverTimeRecord() {
        // With a current time of 100,000,000 ms, rows with ts below 13,600,000 are removed.
        Global.dbHelper?.dbHandler?.delete(SafeModeTable.tableName, "ts<?",
            arrayOf((System.currentTimeMillis() - FREEZE_DURATION).toString())
        )
    }

    /**
     * 检查插件是否处于安全模式中
     */
    fun isPluginInSafeMode(pluginName: String): Boolean {
        if (FireEye.with().isDebug) {
            return false
        }
        // Expired rows are pruned before the search, so only loads from the last day are counted.
        deleteOverTimeRecord()
        val result = Global.dbHelper?.dbHandler?.search(SafeModeTable(pluginName)) {
        } as? List<*>
        // Two or more rows are needed: a single pending record, or a missing database, gives
        // false.
        return result != null && result.size > 1
    }

    /**
     * 记录加载信息
     */
    fun record(pluginName: String, timeStamp: Long) {
        if (FireEye.with().isDebug) {
            return
        }
        // A null process name is stored as an empty string.
        Global.dbHelper?.dbHandler?.insert(
            SafeModeTable(
                PluginSafeModeRecord(
                    pluginName,
                    Global.comInfo.processName ?: "",
                    Global.comInfo.userId,
                    Global.comInfo.sdkVersion,
                    Global.comInfo.appVersion,
                    timeStamp
                )
            )
        ) { 0L }
    }

    /**
     * 清除加载信息
     */
    fun delete(pluginName: String, timeStamp: Long) {
        if (FireEye.with().isDebug) {
            return
        }
        // Both name and timestamp must match, so callers must pass the same timeStamp they gave to
        // record.
        Global.dbHelper?.dbHandler?.delete(SafeModeTable.tableName, "p_id=? AND ts=?",
            arrayOf(pluginName, timeStamp.toString())
        )
    }
}
