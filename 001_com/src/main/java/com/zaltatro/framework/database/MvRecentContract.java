/*
 * Holds the URIs for the mv_recent table. contentUri is the base, and tableUri and altTableUri
 * append the provider class name to it and to the inherited rawQueryUri. Unlike the musiczone
 * contracts, it defines no queryUri built on rawQueryAttachUri.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.contract.ProviderContract.ProviderColumns;

public class MvRecentContract implements BaseColumns, ViperProviderUris, ProviderColumns {
   public static final String tablePath;
   public static final Uri contentUri;
   public static final Uri tableUri;
   public static final Uri altTableUri;


   static {
      String providerName = KugouSongsProvider.class.getName();
      tablePath = providerName;
      Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/mv_recent");
      contentUri = baseUri;
      tableUri = Uri.withAppendedPath(baseUri, providerName);
      altTableUri = Uri.withAppendedPath(rawQueryUri, providerName);
   }
}
