/*
 * Creates the break_in_device table, which holds per-user device brand and model rows with
 * break-in timing, progress and stage fields, when the table is missing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BreakInDeviceMigration extends BaseMigration {
    public BreakInDeviceMigration(int version) {
        super("d1dbcef6-2856-4001-8f34-ff583b83685c", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op on an existing table, so columns added to this string
        // later never reach databases that already have it. Progress and stage default to 0, and
        // the user-selected stage defaults to -1. LONG is not a native SQLite type, so by SQLite's
        // affinity rules those columns get NUMERIC affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS break_in_device (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER," +
                "device_using INTEGER," +
                "brand_id INTEGER," +
                "brand_name TEXT," +
                "brand_logo TEXT," +
                "model_count TEXT," +
                "model_id INTEGER," +
                "model_name TEXT," +
                "model_icon TEXT," +
                "model_break_in_time LONG," +
                "model_stage_remain_time LONG," +
                "model_break_in_progress INTEGER DEFAULT 0," +
                "model_break_in_stage INTEGER DEFAULT 0," +
                "model_user_select_break_in_stage INTEGER DEFAULT -1," +
                "model_user_select_break_in_time LONG" + ");");
    }
}
