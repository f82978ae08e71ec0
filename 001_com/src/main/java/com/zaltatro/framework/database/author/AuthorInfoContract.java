package com.zaltatro.framework.database.author;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

/** URI-only contract for author_info, the singers' details (AuthorIdMigration creates it). */
public class AuthorInfoContract implements BaseColumns, ViperProviderUris {
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/author_info");
}
