/*
 * Declares the content URIs and the schema migration for the kuqun_member table, which holds one
 * row per member of a group. memberUri appends the ViperProvider class name to the table URI.
 * createSchema returns a RawSqlMigration with a list of two statements: the table creation, then
 * an index on (groupid, memberid).
 */
package com.zaltatro.common.msgcenter.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;
import com.zaltatro.framework.database.migration2.RawSqlMigration;
import com.zaltatro.framework.database.migration2.Migration;

import java.util.Arrays;

public class KuqunMemberTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = ViperProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/kuqun_member");
    public static final Uri memberUri = Uri.withAppendedPath(contentUri, pathSegment);

    public static final Migration createSchema(int version) {
        // UNIQUE(groupid, memberid) lets a member appear in several groups but only once per
        // group. Both statements use IF NOT EXISTS, so running them again does not fail on an
        // existing table or index.
        return new RawSqlMigration("28218772-349a-11e7-a24f-f48e38a6dce6", version, Arrays.asList(new String[]{
                "CREATE TABLE IF NOT EXISTS " + "kuqun_member (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "groupid INTEGER NOT NULL ," +
                "memberid INTEGER NOT NULL ," +
                "name TEXT ," +
                "nickname TEXT ," +
                "imgurl TEXT ," +
                "role INTEGER ," +
                "status INTEGER ," +
                "UNIQUE(groupid, memberid)" +
                ");",
                "CREATE INDEX IF NOT EXISTS idx_kuqun_mermber_groupid_memberid ON kuqun_member ( groupid,memberid);"}));
    }
}
