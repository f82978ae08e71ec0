/*
 * Adds album_id, album_name and album_cover columns to music_cloud, each only if it is not already
 * there.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class AlbumColumnsMigration extends BaseMigration {

    public AlbumColumnsMigration(int version) {
        super("07d894fa-9a14-11e8-a9d6-784f43a2fb88", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        final String[][] albumIdColumns = new String[][]{
                {"music_cloud", "album_id"}
        };
        final String[][] albumNameColumns = new String[][]{
                {"music_cloud", "album_name"}
        };
        final String[][] albumCoverColumns = new String[][]{
                {"music_cloud", "album_cover"}
        };
        // album_id gets default 0, so existing rows read 0. The two text columns start as null in
        // existing rows.
        addColumns(db, albumIdColumns, "ALTER TABLE %1$s ADD COLUMN %2$s INTEGER DEFAULT 0 ");
        addColumns(db, albumNameColumns, "ALTER TABLE %1$s ADD COLUMN %2$s TEXT ");
        addColumns(db, albumCoverColumns, "ALTER TABLE %1$s ADD COLUMN %2$s TEXT ");
    }

    /**
     * Each pair is {table, column}; %1$s takes the table and %2$s the column. For example,
     * {"music_cloud", "album_id"} becomes ALTER TABLE music_cloud ADD COLUMN album_id INTEGER
     * DEFAULT 0. Pairs whose column already exists are skipped.
     */
    public void addColumns(SQLiteDatabase db, String[][] tables, String sql) {
        for (String[] table : tables) {
            String tableName = table[0];
            String columnName = table[1];
            if (!SqlSchemaUtils.columnExists(db, tableName, columnName)) {
                db.execSQL(String.format(sql, tableName, columnName));
            }
        }
    }
}
