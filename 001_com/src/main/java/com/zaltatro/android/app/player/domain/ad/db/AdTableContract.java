package com.zaltatro.android.app.player.domain.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

/**
 * The player_cd_ad table of the song provider: the player's CD-cover ads, by ad id, song hash,
 * author and album, each with its dead line.
 */
public class AdTableContract implements BaseColumns {
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/player_cd_ad");

    private static final String[][] COLUMNS = {{"ad_id", "TEXT"}, {"hash", "TEXT"}, {"authorName", "TEXT"},
            {"albumId", "INTEGER"}, {"authorId", "INTEGER"}, {"dead_line", "LONG"}, {"modified_time", "LONG"}};

    /** Creates the table where an older database lacks it. */
    public static Migration createMigration(int version) {
        return new RawSqlMigration("f3b0257f-0eee-427b-9afb-36f44e91c6e8", version, Collections.singletonList(
                "CREATE TABLE IF NOT EXISTS player_cd_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id TEXT,hash TEXT,"
                        + "authorName TEXT,albumId INTEGER,authorId INTEGER,dead_line LONG,modified_time LONG)"));
    }

    /** Adds each column of the current table that an older one lacks; re-running it changes nothing. */
    public static Migration createUpgradeMigration(int version) {
        return new BaseMigration("c60f0200-353c-48c1-9af8-558b44c0fd21", version) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                for (String[] column : COLUMNS) {
                    if (!SqlSchemaUtils.columnExists(database, "player_cd_ad", column[0])) {
                        database.execSQL("ALTER TABLE player_cd_ad ADD COLUMN " + column[0] + " " + column[1]);
                    }
                }
            }
        };
    }
}
