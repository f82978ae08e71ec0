/*
 * Declares the content URIs and the schema migration for the contacts_kg_friend table. Each URI
 * appends the ViperProvider class name as an extra path segment: friendUri appends it to the table
 * URI, and altUri appends it to rawQueryUri, which comes from ViperProviderUris. createSchema
 * wraps one CREATE TABLE IF NOT EXISTS statement in a RawSqlMigration keyed by a fixed id and the
 * caller's version.
 */
package com.zaltatro.common.msgcenter.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;
import com.zaltatro.framework.database.migration2.RawSqlMigration;
import com.zaltatro.framework.database.migration2.Migration;

import java.util.Collections;

public class KgFriendTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = ViperProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/contacts_kg_friend");
    public static final Uri friendUri = Uri.withAppendedPath(contentUri, pathSegment);
    public static final Uri altUri = Uri.withAppendedPath(rawQueryUri, pathSegment);

    public static final Migration createSchema(int version) {
        // UNIQUE(mobile) allows at most one row per mobile value, so a second row with a mobile
        // already stored fails the constraint. IF NOT EXISTS lets the statement run again on an
        // existing table without error.
        return new RawSqlMigration("d236c7f0-3499-11e7-a24f-f48e38a6dce6", version,
                Collections.singletonList("CREATE TABLE IF NOT EXISTS " + "contacts_kg_friend (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER NOT NULL ," +
                "user_name TEXT NOT NULL ," +
                "mobile TEXT NOT NULL ," +
                "nick_name TEXT NOT NULL," +
                "pic TEXT NOT NULL," +
                "UNIQUE(mobile)" +
                ");"));
    }
}
