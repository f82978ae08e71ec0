package com.lordaren.fireeye.lib.base.db

import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.db.table.BaseTable

/**
 * Runs a table's insert, update and search on the database; when one fails, it answers what the
 * caller's block gives instead.
 */
class DBHandler(private val helper: DBHelper) {

    @Synchronized
    fun insert(table: BaseTable, onFail: () -> Long): Long {
        return try {
            table.insert(helper.writableDatabase)
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[insert] ${table.tableName} err=", e)
            onFail()
        }
    }

    /** Writes the table's row, in place of one with the same key. */
    @Synchronized
    fun update(table: BaseTable, onFail: () -> Long): Long {
        return try {
            table.update(helper.writableDatabase)
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[update] ${table.tableName} err=", e)
            onFail()
        }
    }

    @Synchronized
    fun search(table: BaseTable, onFail: () -> Any?): Any? {
        return try {
            table.search(helper.readableDatabase)
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[search] ${table.tableName} err=", e)
            onFail()
        }
    }

    /** Deletes the rows that the where clause picks (all rows when it is null). */
    @Synchronized
    fun delete(tableName: String, whereClause: String?, whereArgs: Array<String>?): Int {
        return try {
            helper.writableDatabase.delete(tableName, whereClause, whereArgs)
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[delete] $tableName err=", e)
            0
        }
    }

    companion object {
        private const val TAG = "FireEye.DBHandler"
    }
}
