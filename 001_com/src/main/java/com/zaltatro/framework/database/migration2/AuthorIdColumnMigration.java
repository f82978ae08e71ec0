/*
 * Adds an author_id integer column defaulting to 0 to kugou_songs and to file, each handled on its
 * own. It then sets author_id to 0 on every row of a table that just gained the column.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class AuthorIdColumnMigration extends BaseMigration {

    public AuthorIdColumnMigration(int version) {
        super("ae4e8c7c-349b-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addAuthorIdColumns(db);
    }

    private void addAuthorIdColumns(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "kugou_songs", "author_id")) {
            DebugLog.logDebug("zlx_album", "db alter kugou_song");
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN author_id INTEGER DEFAULT 0 ");
            // The update runs only right after the column was added. Its failure is printed and
            // not rethrown, while a failing ALTER propagates to the caller and skips the file
            // table.
            try {
                ContentValues values = new ContentValues();
                values.put("author_id", 0);
                db.update("kugou_songs", values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checked independently, so a rerun after only kugou_songs was altered still adds the
        // column here.
        if (!SqlSchemaUtils.columnExists(db, "file", "author_id")) {
            DebugLog.logDebug("zlx_album", "db alter file");
            db.execSQL("ALTER TABLE file ADD COLUMN author_id INTEGER DEFAULT 0 ");
            try {
                ContentValues values = new ContentValues();
                values.put("author_id", 0);
                db.update("file", values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
