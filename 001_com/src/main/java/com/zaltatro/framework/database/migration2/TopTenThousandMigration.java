/*
 * Creates the toptenthousand name table with an index, then adds is_delete and is_user_add to
 * localmusic. Right after each column is added, every existing row's value for it is set.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class TopTenThousandMigration extends BaseMigration {

    public TopTenThousandMigration(int version) {
        super("a573ab74-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {

        // Inserting a name that already exists fails on the UNIQUE constraint.
        String sql = "CREATE TABLE IF NOT EXISTS toptenthousand (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE);";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS idx_name ON toptenthousand ( name );";
        db.execSQL(sql);

        addIsDeleteColumn(db);
        addIsUserAddColumn(db);
    }

    private void addIsDeleteColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "localmusic", "is_delete")) {
            // The update runs only in this branch, so rows are rewritten once, when the column is
            // first created, and never on later runs.
            db.execSQL("ALTER TABLE localmusic ADD COLUMN is_delete INTEGER DEFAULT 0 ");

            try {
                ContentValues values = new ContentValues();
                values.put("is_delete", Integer.valueOf(0));
                // A null where clause and null arguments mean every localmusic row is set. A
                // failure is printed and swallowed, so migrate still goes on to is_user_add.
                db.update("localmusic", values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addIsUserAddColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "localmusic", "is_user_add")) {
            db.execSQL("ALTER TABLE localmusic ADD COLUMN is_user_add INTEGER DEFAULT 1 ");

            try {
                ContentValues values = new ContentValues();
                values.put("is_user_add", Integer.valueOf(1));
                db.update("localmusic", values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
