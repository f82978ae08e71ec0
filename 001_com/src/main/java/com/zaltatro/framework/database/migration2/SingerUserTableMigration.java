/*
 * Creates the kg_singer_user table if it is absent and adds a songType text column to
 * music_hunter_record when missing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class SingerUserTableMigration extends BaseMigration {

    public SingerUserTableMigration(int version) {
        super("1cc98f9e-349c-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        String SINGER_USER_TABLE_NAME = "kg_singer_user";
        String COLUMN_SINGER_AVATAR = "singer_avatar";
        String COLUMN_SINGER_ID = "singer_id";
        String COLUMN_SINGER_NAME = "singer_name";
        String COLUMN_SINGER_SETTLED = "singer_settled";

        // singer_name is NOT NULL and the pair (singer_id, singer_name) is UNIQUE. Inserting the
        // same id and name twice fails on the second insert, while the same id with another name
        // is accepted.
        String cteateTableSql = "CREATE TABLE IF NOT EXISTS " + SINGER_USER_TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_SINGER_ID + " INTEGER ,"
                + COLUMN_SINGER_AVATAR + " TEXT ,"
                + COLUMN_SINGER_SETTLED + " INTEGER  ,"
                + COLUMN_SINGER_NAME + " TEXT NOT NULL ,"
                + "UNIQUE(" + COLUMN_SINGER_ID + ", " + COLUMN_SINGER_NAME + ")" + ");";
        // IF NOT EXISTS leaves an existing table, and its columns, untouched.
        db.execSQL(cteateTableSql);

        if (!SqlSchemaUtils.columnExists(db, "music_hunter_record", "songType"))
            db.execSQL("ALTER TABLE music_hunter_record ADD COLUMN songType TEXT");
    }
}
