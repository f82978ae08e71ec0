package com.lordaren.fireeye.lib.base.db.table

import android.database.sqlite.SQLiteDatabase

/** One table of the fire-eye database, carrying the row or the key that an operation works on. */
abstract class BaseTable(val tableName: String, val createSql: String) {
    abstract fun insert(db: SQLiteDatabase): Long
    abstract fun update(db: SQLiteDatabase): Long
    abstract fun search(db: SQLiteDatabase): Any?
}
