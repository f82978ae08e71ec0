package com.zaltatro.framework.database.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.zaltatro.common.utils.DebugLog;

import java.io.File;

/**
 * Checks the song database files that KugouSongsProvider opens (v7, v6 and the two older ones)
 * before it opens or upgrades them. A file that SQLite finds corrupt, on opening or by its
 * integrity check, is deleted, as Android's default error handler does, so the provider starts
 * from a new file instead of failing on every start.
 */
public class DatabaseRepairHelper {

    private static final String[] DATABASE_NAMES = {
            "kugou_music_phone_v7.db", "kugou_music_phone_v6.db", "kugou_music_phone.db", "ShoujiKugouMusic.db"
    };

    private final Context context;

    public DatabaseRepairHelper(Context context) {
        this.context = context;
    }

    public void checkAndRepair() {
        for (String name : DATABASE_NAMES) {
            File file = context.getDatabasePath(name);
            if (file.exists() && !isIntact(file)) {
                DebugLog.e("BLUE-dbup", "deleting corrupt database " + name);
                SQLiteDatabase.deleteDatabase(file);
            }
        }
    }

    private static boolean isIntact(File file) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            return db.isDatabaseIntegrityOk();
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            // Not readable for another reason (such as a lock): the file is left as it is.
            e.printStackTrace();
            return true;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
