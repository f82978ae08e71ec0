package com.lordaren.fireeye.lib.base.db.table

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.lordaren.fireeye.lib.base.report.ReportData
import org.json.JSONObject

/** Reports not yet sent: search answers them all, each with its row id as dbId. */
class ReportDataTable(private val reportData: ReportData? = null) :
    BaseTable(tableName, "CREATE TABLE IF NOT EXISTS $tableName (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uuid TEXT, occur_time INTEGER, params TEXT)") {

    private fun values() = ContentValues().apply {
        reportData?.let {
            put("uuid", it.uuid)
            put("occur_time", it.occurTime)
            put("params", it.params.toString())
        }
    }

    override fun insert(db: SQLiteDatabase): Long = db.insert(tableName, null, values())

    override fun update(db: SQLiteDatabase): Long = insert(db)

    override fun search(db: SQLiteDatabase): Any? {
        val list = ArrayList<ReportData>()
        db.query(tableName, arrayOf("_id", "uuid", "occur_time", "params"), null, null, null, null, "_id").use { c ->
            while (c.moveToNext()) {
                list.add(ReportData(JSONObject(c.getString(3))).apply {
                    dbId = c.getInt(0)
                    uuid = c.getString(1)
                    occurTime = c.getLong(2)
                })
            }
        }
        return list
    }

    companion object {
        const val tableName = "report_data"
    }
}
