package com.lordaren.fireeye.lib.base.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lordaren.fireeye.lib.base.db.table.BaseTable
import com.lordaren.fireeye.lib.base.db.table.KeyValueTable
import com.lordaren.fireeye.lib.base.db.table.ProcessExitReasonTable
import com.lordaren.fireeye.lib.base.db.table.ReportDataTable
import com.lordaren.fireeye.lib.base.db.table.SafeModeTable

/** The fire-eye library's database: one per process, holding the tables that its plug-ins keep. */
class DBHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    val dbHandler: DBHandler = DBHandler(this)

    override fun onCreate(db: SQLiteDatabase) {
        TABLES.forEach { db.execSQL(it.createSql) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS " + it.tableName) }
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "fireeye.db"
        private const val DB_VERSION = 1
        private val TABLES: List<BaseTable> = listOf(KeyValueTable(""), SafeModeTable(""), ReportDataTable(), ProcessExitReasonTable())

        @Volatile
        private var instance: DBHelper? = null

        @JvmStatic
        fun getInstance(context: Context): DBHelper {
            return instance ?: synchronized(this) {
                instance ?: DBHelper(context.applicationContext).also { instance = it }
            }
        }
    }
}
