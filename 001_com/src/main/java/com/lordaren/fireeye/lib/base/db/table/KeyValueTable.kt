package com.lordaren.fireeye.lib.base.db.table

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** Strings under keys: search answers the key's value, or null. */
class KeyValueTable(private val key: String, private val value: String = "") :
    BaseTable(tableName, "CREATE TABLE IF NOT EXISTS $tableName (k TEXT PRIMARY KEY, v TEXT)") {

    private fun values() = ContentValues().apply {
        put("k", key)
        put("v", value)
    }

    override fun insert(db: SQLiteDatabase): Long = db.insert(tableName, null, values())

    override fun update(db: SQLiteDatabase): Long =
        db.insertWithOnConflict(tableName, null, values(), SQLiteDatabase.CONFLICT_REPLACE)

    override fun search(db: SQLiteDatabase): Any? {
        db.query(tableName, arrayOf("v"), "k=?", arrayOf(key), null, null, null).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    companion object {
        const val tableName = "key_value"
    }
}
