/*
 * Creates the external_disk_user table if it does not yet exist. It holds per-user authorization
 * data: the code, access and refresh tokens, token expiry, profile fields and a status.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ExternalDiskUserMigration extends BaseMigration {

    public ExternalDiskUserMigration(int version) {
        super("1342e12e-6f8f-11ed-b6a9-e454e89e67d1", version);

    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS external_disk_user (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "baidu_code TEXT," +  //授权code
                "user_id INTEGER," +
                "user_name TEXT," +
                "net_disk_name TEXT," +
                "avatat_url TEXT," +
                "vip_type INTEGER," +
                "expires_in LONG," +       //token 过期时间
                "access_token TEXT," +
                "refresh_access_token TEXT," +
                "status INTEGER " +         //状态 1 授权后，2获取到uid
                ")";

        // An existing table is kept as it is, so columns added to this statement later never reach
        // databases that already ran it.
        db.execSQL(sql);
    }


}
