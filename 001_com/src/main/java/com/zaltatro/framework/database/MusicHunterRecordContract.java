/*
 * Builds the content URIs and the schema migrations for the music_hunter_record table. Three URIs
 * come from literal strings in field initializers. Three more are derived in the static block by
 * appending the provider class name to contentUri and to the rawQueryUri and upgradeDbUri
 * inherited from ViperProviderUris. Each migration factory takes the target version. Two wrap a
 * single ALTER TABLE statement in a SqlStatementUpgrade, and the third checks four columns one at
 * a time before adding each.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.contract.ProviderContract.ProviderColumns;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class MusicHunterRecordContract implements ViperProviderUris, ProviderColumns {
   /**
    * The provider class name is the last path segment of every derived URI here, so renaming that
    * class changes all of them.
    */
   public static final String tablePath = KugouSongsProvider.class.getName();
   public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/music_hunter_record");
   /**
    * openUri and endUri append the same provider name to fixed open and end paths.
    */
   public static final Uri openUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/open"), tablePath);
   public static final Uri endUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/end"), tablePath);
   public static final Uri recordPathUri;
   public static final Uri openRecordUri;
   public static final Uri endRecordUri;


   /**
    * The fixed identifier string and the version go to SqlStatementUpgrade along with the table,
    * the column and the statement. The topic column has no default, so existing rows read NULL.
    */
   public static final Migration topicColumnMigration(int version) {
      return new SqlStatementUpgrade("2821f160-349c-11e7-a24f-f48e38a6dce6", version, "music_hunter_record", "topic", "ALTER TABLE music_hunter_record ADD COLUMN topic TEXT");
   }

   public static final Migration recordTypeColumnMigration(int version) {
      // The DEFAULT 0 makes SQLite give every existing row a record_type of 0.
      return new SqlStatementUpgrade("030073f8-36e4-11e7-b663-f48e38a6dce6", version, "music_hunter_record", "record_type", "ALTER TABLE music_hunter_record ADD COLUMN record_type INTEGER default 0 ");
   }

   public static Migration resHashColumnMigration(int version) {
      // This migration checks the schema before each ALTER. Running it again after a partial run
      // therefore does not hit SQLite's duplicate-column error.
      return new BaseMigration("de83322e-1d07-11ed-ac59-e454e8d95710", version) {
         @Override
         public void migrate(Context context, SQLiteDatabase database) {
            // each column is only added when it is not there yet
            if (!SqlSchemaUtils.columnExists(database, "music_hunter_record", "RES_HASH")) {
               database.execSQL("ALTER TABLE music_hunter_record ADD COLUMN RES_HASH TEXT ");
            }
            if (!SqlSchemaUtils.columnExists(database, "music_hunter_record", "RES_SIZE")) {
               database.execSQL("ALTER TABLE music_hunter_record ADD COLUMN RES_SIZE INTEGER DEFAULT 0 ");
            }
            if (!SqlSchemaUtils.columnExists(database, "music_hunter_record", "SUPER_HASH")) {
               database.execSQL("ALTER TABLE music_hunter_record ADD COLUMN SUPER_HASH TEXT ");
            }
            if (!SqlSchemaUtils.columnExists(database, "music_hunter_record", "SUPER_SIZE")) {
               database.execSQL("ALTER TABLE music_hunter_record ADD COLUMN SUPER_SIZE INTEGER DEFAULT 0 ");
            }
         }
      };
   }

   static {
      // Static initializers run in text order, so tablePath and contentUri above are already set
      // when this block reads them.
      String providerName = tablePath;
      Uri baseUri = contentUri;
      recordPathUri = Uri.withAppendedPath(baseUri, providerName);
      Uri queryBaseUri = rawQueryUri;
      // openRecordUri and endRecordUri are built on the inherited rawQueryUri and upgradeDbUri,
      // not on the open and end paths that openUri and endUri use.
      openRecordUri = Uri.withAppendedPath(queryBaseUri, providerName);
      Uri upgradeBaseUri = upgradeDbUri;
      endRecordUri = Uri.withAppendedPath(upgradeBaseUri, providerName);
   }
}
