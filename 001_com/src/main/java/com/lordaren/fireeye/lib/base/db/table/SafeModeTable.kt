package com.lordaren.fireeye.lib.base.db.table

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.lordaren.fireeye.lib.base.plugin.safemode.PluginSafeModeRecord

/** The plug-in loads not yet finished: search answers the records of the plug-in named. */
class SafeModeTable private constructor(private val pluginName: String, private val record: PluginSafeModeRecord?) :
    BaseTable(
        tableName, "CREATE TABLE IF NOT EXISTS $tableName (_id INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, " +
                "process TEXT, user_id TEXT, sdk_version TEXT, app_version TEXT, ts INTEGER)"
    ) {

    constructor(pluginName: String) : this(pluginName, null)

    constructor(record: PluginSafeModeRecord) : this(record.pluginId, record)

    private fun values() = ContentValues().apply {
        record?.let {
            put("p_id", it.pluginId)
            put("process", it.process)
            put("user_id", it.userId)
            put("sdk_version", it.sdkVersion)
            put("app_version", it.appVersion)
            put("ts", it.timeStamp)
        }
    }

    override fun insert(db: SQLiteDatabase): Long = db.insert(tableName, null, values())

    override fun update(db: SQLiteDatabase): Long = insert(db)

    override fun search(db: SQLiteDatabase): Any? {
        val records = ArrayList<PluginSafeModeRecord>()
        db.query(tableName, arrayOf("p_id", "process", "user_id", "sdk_version", "app_version", "ts"),
            "p_id=?", arrayOf(pluginName), null, null, null).use { c ->
            while (c.moveToNext()) {
                records.add(PluginSafeModeRecord(c.getString(0), c.getString(1), c.getString(2),
                    c.getString(3), c.getString(4), c.getLong(5)))
            }
        }
        return records
    }

    companion object {
        const val tableName = "safe_mode"
    }
}
