/*
 * Runs a caller-supplied list of SQL statements as one migration, using the id and version the
 * caller gives. The list is kept by reference.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.List;

public class RawSqlMigration implements Migration {

    private final String name;
    private final int    version;
    private final List<String> statements;

    public RawSqlMigration(String name, int version, List<String> statements) {
        this.name = name;
        this.version = version;
        this.statements = statements;
    }

    @NonNull
    @Override
    public String getId() {
        return name;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void migrate(Context context, SQLiteDatabase database) {
        // Statements run in list order, and an empty list does nothing. If one statement throws,
        // the statements after it are not run.
        for (String sql : statements) {
            database.execSQL(sql);
        }
    }
}
