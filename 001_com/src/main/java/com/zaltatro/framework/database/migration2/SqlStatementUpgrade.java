/*
 * Runs a caller-supplied SQL statement only when the given column is missing from the given table,
 * so a one-column upgrade can be declared as data.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public final class SqlStatementUpgrade extends BaseMigration {

    /**
     * These are set once in the constructor and read by migrate on each run.
     */
    final String sql;
    final String columnName;
    final String tableName;

    public SqlStatementUpgrade(String uuid, int targetVersion, String tableName, String columnName, String sql) {
        super(uuid, targetVersion);
        this.sql = sql;
        this.columnName = columnName;
        this.tableName = tableName;
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,tableName, columnName)) {
            // The sql is expected to add that column. If it doesn't, the check stays false and the
            // statement runs again on every call. For example, "ALTER TABLE t ADD COLUMN c
            // INTEGER" given table t and column c runs only once.
            db.execSQL(sql);
        }

    }
}
