/*
 * Holds the content URIs and the table-creation migration for apm_info, the table that ApmProvider
 * and ApmDao read and write.
 */
package com.zaltatro.common.apm.auto;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

public class ApmTable implements BaseColumns, ViperProviderUris {
    public static final String providerClassName = ApmProvider.class.getName();


    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/apm_info");
    /**
     * Both URIs end with the provider class name. ApmDao inserts and deletes through insertUri and
     * queries through queryUri.
     */
    public static final Uri insertUri = Uri.withAppendedPath(baseUri, providerClassName);
    public static final Uri queryUri = Uri.withAppendedPath(rawQueryUri, providerClassName);

  public static final Migration createTable(int version) {
        // IF NOT EXISTS lets the migration run against a database that already has the table.
        return new RawSqlMigration("b1dab5ca-3499-11e7-a24f-f48e38a6dce6", version, Collections.singletonList("CREATE TABLE IF NOT EXISTS apm_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,identify TEXT ,bussiness TEXT ,time BIGINT ,type TEXT ,UNIQUE (_id) ON CONFLICT REPLACE );"));
    }


}
