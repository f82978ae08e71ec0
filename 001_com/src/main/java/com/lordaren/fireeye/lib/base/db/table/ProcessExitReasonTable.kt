package com.lordaren.fireeye.lib.base.db.table

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.lordaren.fireeye.lib.base.db.data.ProcessExitReasonData

/** Process exits that wait to be reported: search answers them all, oldest first. */
class ProcessExitReasonTable(private val data: ProcessExitReasonData? = null) :
    BaseTable(
        tableName, "CREATE TABLE IF NOT EXISTS $tableName (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, " +
                "process TEXT, reason INTEGER, sub_reason INTEGER, status INTEGER, importance INTEGER, pss INTEGER, " +
                "rss INTEGER, ts INTEGER, description TEXT, foreground INTEGER, attach_file TEXT, " +
                "related_id TEXT, related_type TEXT)"
    ) {

    private fun values() = ContentValues().apply {
        data?.let {
            put("pid", it.pid)
            put("process", it.processName)
            put("reason", it.reason)
            put("sub_reason", it.subReason)
            put("status", it.status)
            put("importance", it.importance)
            put("pss", it.pss)
            put("rss", it.rss)
            put("ts", it.timestamp)
            put("description", it.description)
            put("foreground", it.isForeground)
            put("attach_file", it.attachFile)
            put("related_id", it.relatedId)
            put("related_type", it.relatedType)
        }
    }

    override fun insert(db: SQLiteDatabase): Long = db.insert(tableName, null, values())

    override fun update(db: SQLiteDatabase): Long = insert(db)

    override fun search(db: SQLiteDatabase): Any? {
        val list = ArrayList<ProcessExitReasonData>()
        db.query(tableName, arrayOf("pid", "process", "reason", "sub_reason", "status", "importance", "pss", "rss",
            "ts", "description", "foreground", "attach_file", "related_id", "related_type"),
            null, null, null, null, "_id").use { c ->
            while (c.moveToNext()) {
                list.add(ProcessExitReasonData().apply {
                    pid = c.getInt(0)
                    processName = c.getString(1) ?: ""
                    reason = c.getInt(2)
                    subReason = c.getInt(3)
                    status = c.getInt(4)
                    importance = c.getInt(5)
                    pss = c.getLong(6)
                    rss = c.getLong(7)
                    timestamp = c.getLong(8)
                    description = c.getString(9) ?: ""
                    isForeground = c.getInt(10)
                    attachFile = c.getString(11) ?: ""
                    relatedId = c.getString(12)
                    relatedType = c.getString(13)
                })
            }
        }
        return list
    }

    companion object {
        const val tableName = "process_exit_reason"
    }
}
