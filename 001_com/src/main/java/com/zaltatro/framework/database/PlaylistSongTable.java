/*
 * Declares content URIs for the playlistsong table, built the same way as the other URI holders
 * here, plus a schema migration that adds the is_music_cloud column.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;

public class PlaylistSongTable implements ViperProviderUris, ProviderContract.ProviderColumns {
    public static final String logTag = KugouSongsProvider.class.getName();

    public static final Uri playlistSongUri = Uri.parse("content://com.zaltatro.viper.provider/playlistsong");

    public static final Uri playlistSongTagUri =
        Uri.withAppendedPath(playlistSongUri, logTag);
    
    public static final Uri playlistSongAltUri = Uri.withAppendedPath(rawQueryUri, logTag);

    /**
     * Returns a BaseMigration with a fixed id string and the caller's version. migrate checks for
     * the column first, so running it on a table that already has is_music_cloud does nothing. The
     * new column starts at 0 for existing rows.
     */
    public static Migration buildCloudColumnUpgrade(int driverVersion) {
	return new BaseMigration("1f8fb280-db4d-11e7-b8f7-26000c19c401", driverVersion) {
	    @Override
	    public void migrate(Context context, SQLiteDatabase database) {
		if (!SqlSchemaUtils.columnExists(database, "playlistsong", "is_music_cloud")) {
		    database.execSQL("ALTER TABLE playlistsong ADD COLUMN is_music_cloud INTEGER DEFAULT 0 ");
		}			
	    }
	};
    }
}
