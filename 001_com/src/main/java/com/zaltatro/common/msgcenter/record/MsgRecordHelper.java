package com.zaltatro.common.msgcenter.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;

/**
 * The message open record table: one row each time a message is acted on (its tag, id, the
 * action, e.g. 4 for opened from the notification bar, and when). Only the latest rows are kept.
 */
public class MsgRecordHelper {

    private static final String DB_NAME = "msg_record.db";
    private static final String TABLE = "msg_record";
    private static final int MAX_ROWS = 500;

    private static volatile RecordDbHelper dbHelper;

    private MsgRecordHelper() {
    }

    /** Adds the record; false when the message is null or the row could not be written. */
    public static boolean addRecord(MsgEntity msg, int action, long time) {
        if (msg == null) {
            return false;
        }
        try {
            SQLiteDatabase db = getHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("tag", msg.tag);
            values.put("msgid", msg.msgid);
            values.put("myuid", msg.myuid);
            values.put("action", action);
            values.put("time", time);
            long row = db.insert(TABLE, null, values);
            // keeps the newest MAX_ROWS rows
            db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(row - MAX_ROWS)});
            return row > 0;
        } catch (Exception e) {
            DebugLog.logThrowable("MsgRecordHelper", e);
            return false;
        }
    }

    private static RecordDbHelper getHelper() {
        if (dbHelper == null) {
            synchronized (MsgRecordHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new RecordDbHelper(KGCommonApplication.getContext());
                }
            }
        }
        return dbHelper;
    }

    private static class RecordDbHelper extends SQLiteOpenHelper {

        RecordDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, msgid INTEGER, myuid INTEGER, action INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
