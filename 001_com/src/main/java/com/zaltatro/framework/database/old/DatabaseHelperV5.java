package com.zaltatro.framework.database.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.framework.database.DatabaseHelperV6;

/**
 * Opens kugou_music_phone.db, the v5 database that the providers copy into v6. Opening it makes
 * sure the tables and columns the copy reads are there: the v4 schema (DatabaseHelperV4) with the
 * later tables (playlist operations, alarms, artist follows, application focus) as v6 has them.
 */
public class DatabaseHelperV5 extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelperV5(Context context) {
        super(context, "kugou_music_phone.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new DatabaseHelperV4(context).onCreate(db);
        new DatabaseHelperV6(context).upgradeSix(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DatabaseHelperV6(context).upgradeSix(db);
    }

    @Override
    @SuppressLint({"Override"})
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
