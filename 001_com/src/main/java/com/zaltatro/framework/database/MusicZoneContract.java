/*
 * Holds the URIs for the musiczone table; MusicZoneDao writes through tableUri and reads through
 * queryUri. Each derived URI appends the provider class name to a base: tableUri to the musiczone
 * content URI, altTableUri to rawQueryUri, and queryUri to rawQueryAttachUri.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

public class MusicZoneContract implements BaseColumns, ViperProviderUris {
   public static final String tablePath;
   public static final Uri contentUri;
   public static final Uri tableUri;
   public static final Uri altTableUri;
   public static final Uri queryUri;


   static {
      String providerName = KugouSongsProvider.class.getName();
      tablePath = providerName;
      Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/musiczone");
      contentUri = baseUri;
      tableUri = Uri.withAppendedPath(baseUri, providerName);
      altTableUri = Uri.withAppendedPath(rawQueryUri, providerName);
      queryUri = Uri.withAppendedPath(rawQueryAttachUri, providerName);
   }
}
