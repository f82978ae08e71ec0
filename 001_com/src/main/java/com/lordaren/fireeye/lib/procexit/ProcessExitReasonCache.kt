/*
 * Persists process-exit data across runs through Global.dbHelper's dbHandler: whole exit-reason
 * records go in their own table, while related-crash JSON and foreground status go in a key-value
 * table under a prefix plus the process name. If dbHelper or dbHandler is null, writes and deletes
 * do nothing and reads yield null, or 0 for the status. Reads cast the search result, so a result
 * of an unexpected type is treated as absent.
 */
package com.lordaren.fireeye.lib.procexit

import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.db.data.ProcessExitReasonData
import com.lordaren.fireeye.lib.base.db.table.KeyValueTable
import com.lordaren.fireeye.lib.base.db.table.ProcessExitReasonTable
import com.lordaren.fireeye.lib.base.util.Utils
import org.json.JSONException

object ProcessExitReasonCache {
    /**
     * Distinct prefixes keep the two kinds of per-process entries apart in the shared table, e.g.
     * "related_crash_" + "app:remote" versus "process_exit_foreground_" + "app:remote".
     */
    private const val KEY_IS_FOREGROUND_PREFIX = "process_exit_foreground_"
    private const val KEY_RELATED_CRASH_PREFIX = "related_crash_"

    /**
     * 保存进程退出原因对象
     */
    fun cacheProcessExitReasonData(data: ProcessExitReasonData) {
        Global.dbHelper?.dbHandler?.insert(ProcessExitReasonTable(data)) { 0L }
    }

    /**
     * 读取进程退出原因对象缓存
     */
    fun getProcessExitReasonDataCache(): List<ProcessExitReasonData>? {
        // The safe cast checks only that the result is a List, not the type of its elements.
        return Global.dbHelper?.dbHandler?.search(ProcessExitReasonTable()) { 0 } as? List<ProcessExitReasonData>
    }

    /**
     * 删除进程退出原因对象缓存及其附件文件
     */
    fun clearProcessExitReasonDataCache() {
        // Attachments are deleted before the rows because their paths come from the rows; blank
        // paths are skipped.
        getProcessExitReasonDataCache()?.forEach {
            if (it.attachFile.isNotBlank()) {
                Utils.deleteFile(it.attachFile)
            }
        }
        // A null selection removes every row in the table.
        Global.dbHelper?.dbHandler?.delete(ProcessExitReasonTable.tableName, null, null)
    }

    /**
     * 保存最近的相关崩溃信息到key-value数据库
     */
    @Throws(JSONException::class)
    fun cacheRelatedCrash(processName: String, relatedCrash: RelatedCrash) {
        Global.dbHelper?.dbHandler?.update(
            KeyValueTable(
                KEY_RELATED_CRASH_PREFIX + processName,
                RelatedCrash.toJSONObject(relatedCrash).toString()
            )
        ) { 0L }
    }

    /**
     * 从key-value数据库读取最近的相关崩溃信息
     */
    fun getRelatedCrash(processName: String): RelatedCrash? {
        // Only a non-empty string reaches fromJSONString; a missing, non-string or empty value
        // gives null.
        return (Global.dbHelper?.dbHandler?.search(KeyValueTable(KEY_RELATED_CRASH_PREFIX + processName)) { 0 } as? String)?.let {
            if (it.isNotEmpty()) {
                RelatedCrash.fromJSONString(it)
            } else {
                null
            }
        }
    }

    /**
     * 从key-value数据库删除最近的相关崩溃信息
     */
    fun deleteRelatedCrash(processName: String) {
        // Removes only the row whose k column equals the prefixed key for this process.
        Global.dbHelper?.dbHandler?.delete(
            KeyValueTable.tableName,
            "k=?",
            arrayOf(KEY_RELATED_CRASH_PREFIX + processName)
        )
    }

    /**
     * 保存进程前后台状态到key-value数据库
     */
    fun cacheIsForegroundStatus(processName: String, status: Int) {
        Global.dbHelper?.dbHandler?.update(
            KeyValueTable(
                KEY_IS_FOREGROUND_PREFIX + processName,
                status.toString()
            )
        ) { 0L }
    }

    /**
     * 从key-value数据库读取进程前后台状态，读取失败时返回0
     */
    fun getIsForegroundStatus(processName: String): Int {
        // A stored "1" returns 1, while a missing entry or a non-numeric value such as "abc"
        // returns 0, the same as a stored "0".
        return (Global.dbHelper?.dbHandler?.search(KeyValueTable(KEY_IS_FOREGROUND_PREFIX + processName)) { 0 } as? String)?.toIntOrNull()
            ?: 0
    }

    /**
     * 从key-value数据库删除进程前后台状态
     */
    fun deleteIsForegroundStatus(processName: String) {
        Global.dbHelper?.dbHandler?.delete(
            KeyValueTable.tableName,
            "k=?",
            arrayOf(KEY_IS_FOREGROUND_PREFIX + processName)
        )
    }
}
