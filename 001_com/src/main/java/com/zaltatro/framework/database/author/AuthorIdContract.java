package com.zaltatro.framework.database.author;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

/** URI-only contract for authorid, the singers' ids by song (AuthorIdMigration creates it). */
public class AuthorIdContract implements BaseColumns, ViperProviderUris {
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/authorid");
}
