package com.lordaren.fireeye.crash.comm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.lib.base.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * The crash module's database, in the app that FireEye was started with: stored crashes (t_cr),
 * local records (t_lr) and prefs (t_pf). Every operation runs on the caller's thread and reports
 * its failure through ELog; the listener, when given, is run once the operation is done.
 */
public class DbManager {

    private static final String DB_NAME = "fireeye_crash.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_LOCAL_RECORD = "t_lr";
    private static final String TABLE_PREFS = "t_pf";

    private static DbManager instance;

    private final SQLiteOpenHelper helper;

    private DbManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS t_cr (_id INTEGER PRIMARY KEY AUTOINCREMENT, _tm INTEGER, "
                        + "_s1 TEXT, _up INTEGER, _me INTEGER, _uc INTEGER, _dt BLOB)");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_lr (_id INTEGER PRIMARY KEY AUTOINCREMENT, _tp INTEGER, "
                        + "_tm INTEGER, _pc TEXT, _th TEXT, _dt BLOB)");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_pf (_id INTEGER, _tp TEXT, _tm INTEGER, _dt BLOB, "
                        + "PRIMARY KEY(_id, _tp))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS t_cr");
                db.execSQL("DROP TABLE IF EXISTS t_lr");
                db.execSQL("DROP TABLE IF EXISTS t_pf");
                onCreate(db);
            }
        };
    }

    /**
     * Null until FireEye has its app.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null && Global.app != null) {
            instance = new DbManager(Global.app);
        }
        return instance;
    }

    /**
     * Inserts the row, or replaces the one with its key; its row id, or -1.
     */
    public synchronized long replace(String table, ContentValues values, Runnable listener, boolean sync) {
        long rowId = -1;
        try {
            rowId = helper.getWritableDatabase().replace(table, "_id", values);
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
        }
        done(listener);
        return rowId;
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                     Runnable listener, boolean sync) {
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, null);
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
        }
        done(listener);
        return cursor;
    }

    /**
     * The number of rows deleted, -1 when it fails.
     */
    public synchronized int delete(String table, String selection, String[] selectionArgs, Runnable listener, boolean sync) {
        int count = -1;
        try {
            count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
        }
        done(listener);
        return count;
    }

    /**
     * The records of the type, oldest first; null when they can't be read.
     */
    public List<LocalRecordBean> loadLocalRecord(int type) {
        Cursor c = query(TABLE_LOCAL_RECORD, null, "_tp = ?", new String[]{String.valueOf(type)}, null, true);
        if (c == null) {
            return null;
        }
        try {
            List<LocalRecordBean> list = new ArrayList<LocalRecordBean>();
            while (c.moveToNext()) {
                LocalRecordBean bean = new LocalRecordBean();
                bean.id = c.getLong(c.getColumnIndex("_id"));
                bean.type = c.getInt(c.getColumnIndex("_tp"));
                bean.recordTime = c.getLong(c.getColumnIndex("_tm"));
                bean.recordProcess = c.getString(c.getColumnIndex("_pc"));
                bean.recordThread = c.getString(c.getColumnIndex("_th"));
                bean.datas = c.getBlob(c.getColumnIndex("_dt"));
                list.add(bean);
            }
            return list;
        } catch (Throwable t) {
            if (!ELog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        } finally {
            c.close();
        }
    }

    public boolean saveLocalRecord(LocalRecordBean bean) {
        if (bean == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (bean.id >= 0) {
            values.put("_id", bean.id);
        }
        values.put("_tp", bean.type);
        values.put("_tm", bean.recordTime);
        values.put("_pc", bean.recordProcess);
        values.put("_th", bean.recordThread);
        values.put("_dt", bean.datas);
        long rowId = replace(TABLE_LOCAL_RECORD, values, null, true);
        if (rowId < 0) {
            return false;
        }
        bean.id = rowId;
        return true;
    }

    public int removeLocalRecord(int type) {
        return delete(TABLE_LOCAL_RECORD, "_tp = ?", new String[]{String.valueOf(type)}, null, true);
    }

    public int removeLocalRecord(List<LocalRecordBean> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        StringBuilder selection = new StringBuilder("_id in (");
        String[] args = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(list.get(i).id);
        }
        selection.append(")");
        return delete(TABLE_LOCAL_RECORD, selection.toString(), args, null, true);
    }

    /**
     * Removes the pref stored under the id and key; false when it fails.
     */
    public boolean removePrefs(int id, String key, Runnable listener, boolean sync) {
        return delete(TABLE_PREFS, "_id = ? and _tp = ?", new String[]{String.valueOf(id), key}, listener, sync) >= 0;
    }

    private void done(Runnable listener) {
        if (listener != null) {
            listener.run();
        }
    }
}
