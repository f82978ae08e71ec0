/*
 * Holds content URIs for singer-name rows; contentUri appends the provider class's fully qualified
 * name to baseUri, and BaseColumns supplies _ID.
 */
package com.zaltatro.framework.database.singername;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSingerNameProvider;

public class SingerNameColumns implements BaseColumns, ViperProviderUris {
  public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/singer_names");
  public static final Uri contentUri = Uri.withAppendedPath(baseUri, KugouSingerNameProvider.class.getName());
}
