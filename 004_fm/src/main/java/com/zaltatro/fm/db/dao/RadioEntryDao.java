package com.zaltatro.fm.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.fm.model.RadioEntry;

import java.util.ArrayList;

/**
 * The radios the user keeps: collected ones (type 1) and recently listened ones (type 2), one row
 * per radio key and type, with the time it was added (add_time, ms). Callers select on the columns
 * key, type and add_time.
 */
public class RadioEntryDao {

    public static final int TYPE_COLLECT = 1;
    public static final int TYPE_RECENT = 2;

    private static final String TABLE = "radio";
    private static volatile RadioEntryDao instance;

    private final Helper helper;

    private RadioEntryDao(Context context) {
        helper = new Helper(context);
    }

    public static RadioEntryDao getInstance() {
        if (instance == null) {
            synchronized (RadioEntryDao.class) {
                if (instance == null) {
                    instance = new RadioEntryDao(KGCommonApplication.getContext());
                }
            }
        }
        return instance;
    }

    public ArrayList<RadioEntry> query(String selection, String[] selectionArgs, String orderBy) {
        ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                entries.add(toEntry(cursor));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    public int delete(String where, String[] whereArgs) {
        return helper.getWritableDatabase().delete(TABLE, where, whereArgs);
    }

    /** Puts the radio at the top of the recently listened ones. */
    public long insert(RadioEntry entry) {
        return insert(entry, TYPE_RECENT);
    }

    /** Stores the radio under the type, replacing its earlier row of that type; the new row id. */
    public long insert(RadioEntry entry, int type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {String.valueOf(entry.getKey()), String.valueOf(type)};
        db.beginTransaction();
        try {
            db.delete(TABLE, "key = ? and type = ?", args);
            long row = db.insert(TABLE, null, toValues(entry, type));
            db.setTransactionSuccessful();
            return row;
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues toValues(RadioEntry entry, int type) {
        ContentValues values = new ContentValues();
        values.put("key", entry.getKey());
        values.put("type", type);
        values.put("add_time", System.currentTimeMillis());
        values.put("radio_id", entry.getId());
        values.put("name", entry.getRadioName());
        values.put("url", entry.getUrl());
        values.put("channel_key", entry.getChannelKey());
        values.put("channel_name", entry.getChannelName());
        values.put("frequency", entry.getFrequency());
        values.put("image_url", entry.getImageUrl());
        values.put("program_name", entry.getProgramName());
        values.put("description", entry.getDescription());
        values.put("listener_count", entry.getListenerCount());
        return values;
    }

    private static RadioEntry toEntry(Cursor cursor) {
        RadioEntry entry = new RadioEntry();
        entry.setRadioKey(cursor.getLong(cursor.getColumnIndexOrThrow("key")));
        entry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("radio_id")));
        entry.setRadioName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        entry.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        entry.setChannelKey(cursor.getLong(cursor.getColumnIndexOrThrow("channel_key")));
        entry.setChannelName(cursor.getString(cursor.getColumnIndexOrThrow("channel_name")));
        entry.setChannelFrequency(cursor.getString(cursor.getColumnIndexOrThrow("frequency")));
        entry.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        entry.setProgramName(cursor.getString(cursor.getColumnIndexOrThrow("program_name")));
        entry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        entry.setListenerCount(cursor.getInt(cursor.getColumnIndexOrThrow("listener_count")));
        return entry;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "fm_radio.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, type INTEGER,"
                    + " add_time INTEGER, radio_id INTEGER, name TEXT, url TEXT, channel_key INTEGER, channel_name TEXT,"
                    + " frequency TEXT, image_url TEXT, program_name TEXT, description TEXT, listener_count INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
