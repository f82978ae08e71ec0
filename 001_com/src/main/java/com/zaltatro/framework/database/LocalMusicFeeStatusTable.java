/*
 * Defines the content URIs, the CREATE TABLE statement and one column-adding migration for the
 * localmusic_fee_status table. The URIs share the provider class's name as their last path
 * segment. createUpgrade builds an ALTER step for musicpack_advance, a column the create statement
 * also declares.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;

public class LocalMusicFeeStatusTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();

    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/localmusic_fee_status");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri endUri = Uri.withAppendedPath(ViperProviderUris.rawQueryUri, pathSegment);
    public static final Uri statusUri = Uri.withAppendedPath(ViperProviderUris.rawQueryAttachUri, pathSegment);

    /**
     * IF NOT EXISTS lets this statement run against a database that already has the table without
     * failing. The privilege and area_code defaults come from FeeStatusStore constants spliced
     * into the text, so their values are fixed in this string once it is built.
     */
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS localmusic_fee_status (_id INTEGER PRIMARY KEY AUTOINCREMENT,hash_albumid TEXT,update_time LONG,type TEXT,pay_type INTEGER,fail_process INTEGER,mix_id INTEGER DEFAULT 0,musicpack_advance INTEGER,privilege INTEGER DEFAULT " + FeeStatusStore.unsetIndex + ",old_cpy INTEGER DEFAULT -1,area_code TEXT DEFAULT " + FeeStatusStore.unsetPosition + " );";


    /**
     * Wraps the ALTER TABLE that adds musicpack_advance with default 0, so rows that already exist
     * read 0 after it runs; i is passed through unchanged.
     */
    public static Migration createUpgrade(int i) {
        return new SqlStatementUpgrade(
                "0993b0bd-51a9-11e8-abb3-f45c89aeffe3",
                i,
                "localmusic_fee_status",
                "musicpack_advance",
                "ALTER TABLE localmusic_fee_status ADD COLUMN musicpack_advance INTEGER default 0"
        );
    }
}
