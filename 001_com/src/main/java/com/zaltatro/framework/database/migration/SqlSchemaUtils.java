/*
 * Schema checks used by the migrations: whether a table or column exists, and adding a text column
 * when it is absent.
 */
package com.zaltatro.framework.database.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.common.utils.DebugLog;

public class SqlSchemaUtils {

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        boolean flag = false;
        Cursor cursor = null;
        try {
            // sqlite_master has one row per table, so the count is 1 for an existing table and 0
            // otherwise. The name is trimmed first, so " file " matches file. A query error is
            // logged and yields false.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            DebugLog.logError("zlx_db", "not contain this table: " + tableName);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        // Reads the column names of the table's result set; the table name is concatenated, not
        // bound. If the table does not exist, rawQuery throws, the error is printed and false is
        // returned.
        String sql = "SELECT * from " + tableName;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName) {
        // The column is always added as text. When the table itself is missing, columnExists
        // returns false and the ALTER throws to the caller.
        String sql = "ALTER TABLE " + tableName
                + " ADD COLUMN "
                + columnName
                + " text ";
        if (!columnExists(db, tableName, columnName)) {
            db.execSQL(sql);
        }
    }
}
