/*
 * Declares the content URIs for the userinfo_relation table and five migrations, each adding one
 * column to that table through SqlStatementUpgrade. Each factory pairs the schema version given by
 * its caller with its own fixed id string, the table name, the column name and the SQL to run.
 * Rows that already exist get the column's DEFAULT value.
 */
package com.zaltatro.common.userinfo.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class UserInfoRelationContract implements BaseColumns, ViperProviderUris{
	
	/**
	 * Fully qualified name of ViperProvider, appended as the last path segment of both entity
	 * URIs; for example RELATION_ENTITY_URI ends in
	 * /userinfo_relation/com.zaltatro.common.filemanager.ViperProvider.
	 */
	public static final String ENTITY_NAME = ViperProvider.class.getName();
    
    public static final Uri 
    RELATION_URI = Uri
                    .parse("content://com.zaltatro.viper.provider/userinfo_relation");

    public static final Uri
    RELATION_ENTITY_URI = Uri.withAppendedPath(RELATION_URI, ENTITY_NAME);
    
    public static final Uri
    RELATION_ENTITY_URI_ALT = Uri.withAppendedPath(rawQueryUri, ENTITY_NAME);
	
    public static final Migration authInfoColumnUpgrade(int version) {
        return new SqlStatementUpgrade("93b41cb4-349c-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "auth_info", "ALTER TABLE userinfo_relation ADD COLUMN auth_info TEXT DEFAULT ''");
    }
    
    public static final Migration genderColumnUpgrade(int version) {
        // Existing rows get gender 2 rather than 0, unlike the integer columns star_vip and
        // biz_vip.
        return new SqlStatementUpgrade("add961f8-349c-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "gender", "ALTER TABLE userinfo_relation ADD COLUMN gender INTEGER DEFAULT 2");
    }
    
    public static final Migration starVipColumnUpgrade(int version) {
        return new SqlStatementUpgrade("fef447e2-349c-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "star_vip", "ALTER TABLE userinfo_relation ADD COLUMN star_vip INTEGER DEFAULT 0 ");
    }

    public static final Migration friendLetterColumnUpgrade(int version) {
        return new SqlStatementUpgrade("0b427f5a-349d-11e7-a24f-f48e38a6dce6", version, "userinfo_relation", "friend_letter", "ALTER TABLE userinfo_relation ADD COLUMN friend_letter TEXT DEFAULT ''");
    }

    public static final Migration bizVipColumnUpgrade(int version) {
        return new SqlStatementUpgrade("b7a16182-8975-11e7-a62c-64006a58c016", version, "userinfo_relation", "biz_vip", "ALTER TABLE userinfo_relation ADD COLUMN biz_vip INTEGER DEFAULT 0 ");
    }
}
