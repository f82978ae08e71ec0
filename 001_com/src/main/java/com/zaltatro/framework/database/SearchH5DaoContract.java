/*
 * Declares the searchh5dao URIs that SearchH5Dao writes to and reads from, and builds the
 * RawSqlMigration that creates that table. The three TEXT columns h5id, expiredtime and h5url are
 * the same keys SearchH5Dao puts in its ContentValues and reads back by name, so renaming a column
 * here needs the same change there.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

public class SearchH5DaoContract implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/searchh5dao");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri authorityUri = Uri.withAppendedPath(rawQueryUri, pathSegment);

    public final static Migration createTable(final int version) {
        // Nothing in this schema makes h5id unique, while queryAll's map keeps only one entry per
        // id, however many rows share it.
        return new RawSqlMigration(
                "4f1607eb-e465-11e7-8bf4-9801a7a57529", version,
                Collections.singletonList(
                        "CREATE TABLE IF NOT EXISTS searchh5dao ("
                                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "h5id" + " TEXT," +
                                "expiredtime" + " TEXT," +
                                "h5url" + " TEXT" +
                                ");"));
    }

}
