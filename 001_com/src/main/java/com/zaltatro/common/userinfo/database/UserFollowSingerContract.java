/*
 * Declares the content URIs for the user_follow_singer table, built the same way as the other
 * userinfo contracts, plus one schema migration for that table.
 */
package com.zaltatro.common.userinfo.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class UserFollowSingerContract implements BaseColumns, ViperProviderUris {
	public static final String ENTITY_NAME = ViperProvider.class.getName();

    public static final Uri 
    FOLLOW_SINGER_URI = Uri
                    .parse("content://com.zaltatro.viper.provider/user_follow_singer");

    public static final Uri
    FOLLOW_SINGER_ENTITY_URI = Uri.withAppendedPath(FOLLOW_SINGER_URI, ENTITY_NAME);

    public static final Uri
    FOLLOW_SINGER_ENTITY_URI_ALT = Uri.withAppendedPath(rawQueryUri, ENTITY_NAME);
    
    /**
     * Wraps an ALTER TABLE that adds singer_user_id with default 0, so rows already stored read 0
     * after the upgrade; the caller chooses the schema version, and the first argument is a fixed
     * id string for this migration.
     */
    public static final Migration singerUserColumnUpgrade(int version) {
        return new SqlStatementUpgrade("a3804f6e-349c-11e7-a24f-f48e38a6dce6", version, "user_follow_singer", "singer_user_id", "ALTER TABLE user_follow_singer ADD COLUMN singer_user_id INTEGER DEFAULT 0 ");
    }
}
