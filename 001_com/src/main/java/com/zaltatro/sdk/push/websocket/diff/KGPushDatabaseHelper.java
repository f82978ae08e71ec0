package com.zaltatro.sdk.push.websocket.diff;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push message store's database: one table, KGPushMsgProfile.TABLE_NAME.
 */
public class KGPushDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kgpush.db";
    private static final int DATABASE_VERSION = 1;

    private static KGPushDatabaseHelper helper;

    private KGPushDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized KGPushDatabaseHelper getHelper(Context context) {
        if (helper == null && context != null) {
            helper = new KGPushDatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(KGPushMsgProfile.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(KGPushMsgProfile.CREATE_SQL);
    }
}
