package com.zaltatro.ringtone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.ringtone.model.ImageRingtone;
import com.zaltatro.ringtone.util.RingtonePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the ringtone module, in "ringtone.db":
 * <ul>
 * <li>ringtone: ringtones kept on this device, either downloaded from the server (local = 0) or
 * made on the device (local = 1), with their file path and download state (1 = complete); image
 * (colour) ringtones are marked image = 1;</li>
 * <li>history: the call / SMS / alarm ringtone sets the user applied, newest first; a slot not set reads back
 * as a ringtone with no name.</li>
 * </ul>
 * All methods run on the calling thread and swallow nothing: callers keep database work off the
 * main thread.
 */
public final class RingtoneDao {
    private static final String DB_NAME = "ringtone.db";
    private static final int DB_VERSION = 2;
    private static final String T_RINGTONE = "ringtone";
    private static final String T_HISTORY = "history";

    private static Helper helper;

    private RingtoneDao() {
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_RINGTONE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid TEXT, name TEXT,"
                    + " url TEXT, hash TEXT, file_path TEXT, download_state INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                    + " local INTEGER DEFAULT 0, time INTEGER DEFAULT 0, image INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + T_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER,"
                    + " call_ringtone TEXT, sms_ringtone TEXT, alarm_ringtone TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 1) {
                // Version 2 marks image ringtones; the rows kept so far are plain ones.
                db.execSQL("ALTER TABLE " + T_RINGTONE + " ADD COLUMN image INTEGER DEFAULT 0");
                return;
            }
            db.execSQL("DROP TABLE IF EXISTS " + T_RINGTONE);
            db.execSQL("DROP TABLE IF EXISTS " + T_HISTORY);
            onCreate(db);
        }
    }

    /**
     * Stores a ringtone kept on the device, replacing the row with the same id (and origin).
     * local marks a ringtone made on the device rather than downloaded.
     */
    public static void save(Context context, Ringtone ringtone, boolean local) {
        ContentValues values = new ContentValues();
        values.put("rid", ringtone.getId());
        values.put("name", ringtone.getName());
        values.put("url", ringtone.getUrl());
        values.put("hash", ringtone.getHash());
        values.put("file_path", ringtone.getFilePath());
        values.put("download_state", ringtone.getDownloadState());
        values.put("type", ringtone.getType());
        values.put("local", local ? 1 : 0);
        values.put("image", ringtone instanceof ImageRingtone ? 1 : 0);
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = db(context);
        int updated = 0;
        if (!TextUtils.isEmpty(ringtone.getId())) {
            updated = db.update(T_RINGTONE, values, "rid=? AND local=?",
                    new String[]{ringtone.getId(), local ? "1" : "0"});
        }
        if (updated == 0) {
            db.insert(T_RINGTONE, null, values);
        }
    }

    /** The downloaded ringtone with this id, or null. */
    public static Ringtone findRingtone(Context context, String id) {
        return findOne(context, id, 0);
    }

    /** The ringtone made on the device with this id, or null. */
    public static Ringtone findLocalRingtone(Context context, String id) {
        return findOne(context, id, 1);
    }

    private static Ringtone findOne(Context context, String id, int local) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        List<Ringtone> list = query(context, "rid=? AND local=?", new String[]{id, String.valueOf(local)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Ringtones on the device for one list of the manage screen, newest first. "type_down" lists
     * the downloaded ringtones; "type_call", "type_message" and "type_Alarm" every complete
     * ringtone file, downloaded or made here, since any of them can be used for that purpose.
     * Other types have no local ringtones.
     */
    public static List<Ringtone> getRingtones(Context context, String type) {
        if ("type_down".equals(type)) {
            return query(context, "local=0 AND image=0", null);
        }
        if ("type_call".equals(type) || "type_message".equals(type) || "type_Alarm".equals(type)) {
            return query(context, "download_state=1", null);
        }
        return new ArrayList<Ringtone>();
    }

    /** The image ringtones downloaded to the device, newest first; the download list shows them after the others. */
    public static List<ImageRingtone> getImageRingtones(Context context) {
        List<ImageRingtone> list = new ArrayList<ImageRingtone>();
        for (Ringtone r : query(context, "local=0 AND image=1", null)) {
            ImageRingtone image = new ImageRingtone();
            image.setId(r.getId());
            image.setName(r.getName());
            image.setUrl(r.getUrl());
            image.setHash(r.getHash());
            image.setFilePath(r.getFilePath());
            image.setDownloadState(r.getDownloadState());
            image.setType(r.getType());
            list.add(image);
        }
        return list;
    }

    /** The call, SMS and alarm ringtones currently set through this module, those that are set. */
    public static List<Object> getSettingRingtones(Context context) {
        List<Object> list = new ArrayList<Object>();
        Ringtone call = RingtonePrefs.getCallRingtone(context);
        Ringtone sms = RingtonePrefs.getSmsRingtone(context);
        Ringtone alarm = RingtonePrefs.getAlarmRingtone(context);
        if (call != null) {
            list.add(call);
        }
        if (sms != null) {
            list.add(sms);
        }
        if (alarm != null) {
            list.add(alarm);
        }
        return list;
    }

    private static List<Ringtone> query(Context context, String selection, String[] args) {
        List<Ringtone> list = new ArrayList<Ringtone>();
        Cursor c = db(context).query(T_RINGTONE, null, selection, args, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                Ringtone r = new Ringtone();
                r.setId(c.getString(c.getColumnIndexOrThrow("rid")));
                r.setName(c.getString(c.getColumnIndexOrThrow("name")));
                r.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
                r.setHash(c.getString(c.getColumnIndexOrThrow("hash")));
                r.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
                r.setDownloadState(c.getInt(c.getColumnIndexOrThrow("download_state")));
                r.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static void delete(Context context, Ringtone ringtone) {
        if (ringtone != null && !TextUtils.isEmpty(ringtone.getId())) {
            if (!TextUtils.isEmpty(ringtone.getFilePath())) {
                db(context).delete(T_RINGTONE, "rid=? AND file_path=?",
                        new String[]{ringtone.getId(), ringtone.getFilePath()});
            } else {
                db(context).delete(T_RINGTONE, "rid=?", new String[]{ringtone.getId()});
            }
        }
    }

    public static void removeByPath(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            db(context).delete(T_RINGTONE, "file_path=?", new String[]{path});
        }
    }

    public static void removeByUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            db(context).delete(T_RINGTONE, "url=?", new String[]{url});
        }
    }

    /**
     * Deletes the ringtone file. With fileFlag Ringtone.SAVE_AS_KGM the ".kgm" copy kept next to
     * it (same name, that extension) goes too. True when the file is gone afterwards.
     */
    public static boolean deleteFile(Context context, String path, int fileFlag) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (fileFlag == Ringtone.SAVE_AS_KGM) {
            int dot = path.lastIndexOf('.');
            File kgm = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".kgm");
            if (!kgm.equals(file) && kgm.exists()) {
                kgm.delete();
            }
        }
        return !file.exists() || file.delete();
    }

    /** Adds an applied set to the history; the row id becomes the id of the pack. */
    public static void addHistory(Context context, PackRingtone pack) {
        ContentValues values = new ContentValues();
        values.put("time", pack.getTime() > 0 ? pack.getTime() : System.currentTimeMillis());
        values.put("call_ringtone", RingtonePrefs.toJson(pack.getCallRingtone()));
        values.put("sms_ringtone", RingtonePrefs.toJson(pack.getSmsRingtone()));
        values.put("alarm_ringtone", RingtonePrefs.toJson(pack.getAlarmRingtone()));
        long id = db(context).insert(T_HISTORY, null, values);
        pack.setId(String.valueOf(id));
    }

    /** The history, newest first. */
    public static List<PackRingtone> queryHistory(Context context) {
        List<PackRingtone> list = new ArrayList<PackRingtone>();
        Cursor c = db(context).query(T_HISTORY, null, null, null, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                PackRingtone pack = new PackRingtone(slot(c, "call_ringtone"), slot(c, "sms_ringtone"),
                        slot(c, "alarm_ringtone"), c.getLong(c.getColumnIndexOrThrow("time")));
                pack.setId(String.valueOf(c.getLong(c.getColumnIndexOrThrow("_id"))));
                list.add(pack);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The ringtone of one slot of a history row; a slot that was not set is a ringtone with no name (silent). */
    private static Ringtone slot(Cursor c, String column) {
        Ringtone ringtone = RingtonePrefs.fromJson(c.getString(c.getColumnIndexOrThrow(column)));
        return ringtone == null ? new Ringtone() : ringtone;
    }

    public static void deleteHistory(Context context, String id) {
        if (!TextUtils.isEmpty(id)) {
            db(context).delete(T_HISTORY, "_id=?", new String[]{id});
        }
    }

    /**
     * Removes the history sets that use the file at path for any of their three ringtones.
     */
    public static void removeHistoryByPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        for (PackRingtone pack : queryHistory(context)) {
            if (usesPath(pack.getCallRingtone(), path) || usesPath(pack.getSmsRingtone(), path)
                    || usesPath(pack.getAlarmRingtone(), path)) {
                deleteHistory(context, pack.getId());
            }
        }
    }

    private static boolean usesPath(Ringtone ringtone, String path) {
        return ringtone != null && path.equals(ringtone.getFilePath());
    }
}
