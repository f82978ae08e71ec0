package com.zaltatro.framework.database.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a copy of the app's databases while BackupDBActivity upgrades them: backup() copies each
 * database file that exists into a private backup folder, restore() puts back from that copy any
 * database that is now missing, and cleanUp() removes the copy.
 */
public class DbBackupHelper {

    /** The databases BackupDBActivity deletes when the upgrade fails. */
    private static final String[] DATABASES = {
            "kugou_music_phone.db", "ShoujiKugouMusic.db", "kugou_music_phone_v6.db",
            "kugou_music_phone_v7.db", "filemgrdatabase.db"
    };

    private static final String BACKUP_DIR = "db_backup";

    private final Context context;

    public DbBackupHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static File backupDir(Context context) {
        return new File(context.getFilesDir(), BACKUP_DIR);
    }

    /** Copies every existing database; true when each copy was written (also when none exists). */
    public boolean backup() {
        File dir = backupDir(context);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        for (String name : DATABASES) {
            File db = context.getDatabasePath(name);
            if (db.exists() && !copy(db, new File(dir, name))) {
                return false;
            }
        }
        return true;
    }

    /** Puts back each backed-up database that no longer exists; true when all were put back. */
    public boolean restore() {
        File dir = backupDir(context);
        boolean ok = true;
        for (String name : DATABASES) {
            File copy = new File(dir, name);
            File db = context.getDatabasePath(name);
            if (copy.exists() && !db.exists()) {
                File parent = db.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                ok &= copy(copy, db);
            }
        }
        return ok;
    }

    /** Deletes the backup copies. */
    public static void cleanUp(Context context) {
        File dir = backupDir(context);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    private static boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            to.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
