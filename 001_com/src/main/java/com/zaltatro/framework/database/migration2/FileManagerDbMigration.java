/*
 * Moves file-manager data from the separate filemgrdatabase.db into the database being migrated.
 * migrate first creates the file tables in the target through FileManagerDBHelper. Then, only when
 * the old file exists, it opens that file and copies whichever of the file, file_downloading and
 * file_holder tables are present. Each table is read into a ContentValues array, using
 * readAllColumnRows on API 11 and above and otherwise a reader with a fixed column list, and its
 * cursor is closed before insertRows writes the rows. Exceptions are reported rather than
 * rethrown, and the old database is closed at the end.
 */
package com.zaltatro.framework.database.migration2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileManagerDBHelper;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.service.ErrorLogger;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.utils.CursorUtil;

public class FileManagerDbMigration extends BaseMigration {
    public FileManagerDbMigration(int version) {
        super("0ef1d798-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The existence check uses this hand-built path, while the open below resolves the same
        // file name through getDatabasePath.
        String dbPath =
                "/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/" + "filemgrdatabase.db";
        // Declared outside the try so the finally block can close the old database whether the
        // copy succeeded or threw.
        SQLiteDatabase dbOld = null;
        try {
            // The target tables are created first, so they exist even when there is no old file or
            // the copy fails part way.
            FileManagerDBHelper.createFileDBTable(db);
            FileHelper2 file = new FileHelper2(dbPath);
            // Without this check, openOrCreateDatabase would create an empty old database. With no
            // file, migration stops after table creation.
            if (file.exists()) {
                dbOld =
                        SQLiteDatabase.openOrCreateDatabase(KGCommonApplication.getContext().getDatabasePath("filemgrdatabase.db"), null);
                // Each source table is checked separately, so a missing table is skipped while the
                // others are still copied.
                if (SqlSchemaUtils.tableExists(dbOld, "file")) {
                    Cursor cursor = dbOld.query("file", null, null, null, null,
                            null, null);
                    ContentValues[] cvs = null;
                    try {
                        // Cursor.getType, which readAllColumnRows depends on, exists only from API
                        // 11 (HONEYCOMB). Older platforms use the per-table reader with named
                        // columns instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            cvs = readAllColumnRows(cursor);
                        } else {
                            cvs = readFileRows(cursor);
                        }
                    } finally {
                        // The cursor is released even when a reader throws, for example when
                        // getColumnIndexOrThrow meets a missing column. That exception then
                        // reaches the outer catch, and any later tables are not copied.
                        CursorUtils.closeQuietly(cursor);
                    }
                    // When the reader returned null for a null or empty cursor, insertRows writes
                    // nothing.
                    insertRows(db, "file", cvs);
                }
                if (SqlSchemaUtils.tableExists(dbOld, "file_downloading")) {
                    Cursor cursor =
                            dbOld.query("file_downloading", null, null, null,
                                    null, null, null);
                    ContentValues[] cvs = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            cvs = readAllColumnRows(cursor);
                        } else {
                            cvs = readFileDownloadingRows(cursor);
                        }
                    } finally {
                        CursorUtils.closeQuietly(cursor);
                    }
                    insertRows(db, "file_downloading", cvs);

                }
                if (SqlSchemaUtils.tableExists(dbOld, "file_holder")) {
                    Cursor cursor = dbOld.query("file_holder", null, null, null,
                            null, null, null);
                    ContentValues[] cvs = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            cvs = readAllColumnRows(cursor);
                        } else {
                            cvs = readFileHolderRows(cursor);
                        }
                    } finally {
                        CursorUtils.closeQuietly(cursor);
                    }
                    insertRows(db, "file_holder", cvs);
                }
            }
        } catch (Exception e) {
            // The exception is only reported, so migrate returns normally even after a partial
            // copy.
            ErrorLogger.report(e);
        } finally {
            // A failure while closing is only printed, so it cannot replace the outcome of the
            // copy.
            if (dbOld != null) {
                try {
                    dbOld.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies every column of every row under its own column name, but only INTEGER values (as
     * long) and STRING values. NULL, FLOAT and BLOB columns are left out, so on insert they take
     * the target column's default. Example: a row with fileid=7, filehash="ab" and duration NULL
     * becomes {fileid=7, filehash="ab"}. Any _id column is copied too, so row ids are preserved.
     */
    @TargetApi(11)
    private static ContentValues[] readAllColumnRows(Cursor cursor) {
        // Returning null for a null or empty cursor tells the caller to skip insertion.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        // The array is sized from getCount, and i advances once per row from moveToFirst until
        // isAfterLast, so slot i holds row i and every slot is filled.
        ContentValues[] cvalus = new ContentValues[cursor.getCount()];
        int columnCount = cursor.getColumnCount();
        int i = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cvalus[i] = new ContentValues();
            for (int j = 0; j < columnCount; j++) {
                int type = cursor.getType(j);
                switch (type) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        cvalus[i].put(cursor.getColumnName(j),
                                cursor.getLong(j));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        cvalus[i].put(cursor.getColumnName(j),
                                cursor.getString(j));
                        break;
                }
            }
            i += 1;
            cursor.moveToNext();
        }
        return cvalus;
    }

    /**
     * Reads a fixed list of file columns by name. getColumnIndexOrThrow throws
     * IllegalArgumentException when any required column is absent, which aborts the read of the
     * whole table. _id is not copied, so the target assigns new ids to these rows.
     */
    private static ContentValues[] readFileRows(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        int i = 0;
        ContentValues[] cvalus = new ContentValues[cursor.getCount()];
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cvalus[i] = new ContentValues();
            cvalus[i].put("fileid", cursor.getLong(cursor
                    .getColumnIndexOrThrow("fileid")));
            cvalus[i].put("fileuserkey", cursor.getString(cursor
                    .getColumnIndexOrThrow("fileuserkey")));
            cvalus[i].put("filehash", cursor.getString(cursor
                    .getColumnIndexOrThrow("filehash")));
            cvalus[i].put("filesize", cursor.getLong(cursor
                    .getColumnIndexOrThrow("filesize")));
            cvalus[i].put("extname", cursor.getString(cursor
                    .getColumnIndexOrThrow("extname")));
            cvalus[i].put("filepath", cursor.getString(cursor
                    .getColumnIndexOrThrow("filepath")));
            cvalus[i].put("parentpath", cursor.getString(cursor
                    .getColumnIndexOrThrow("parentpath")));
            cvalus[i].put("source", cursor.getString(cursor
                    .getColumnIndexOrThrow("source")));
            cvalus[i].put("musicname", cursor.getString(cursor
                    .getColumnIndexOrThrow("musicname")));
            cvalus[i].put("musichash", cursor.getString(cursor
                    .getColumnIndexOrThrow("musichash")));
            cvalus[i].put("qualitytype", cursor.getInt(cursor
                    .getColumnIndexOrThrow("qualitytype")));
            cvalus[i].put("bitrate", cursor.getInt(cursor
                    .getColumnIndexOrThrow("bitrate")));
            cvalus[i].put("duration", cursor.getLong(cursor
                    .getColumnIndexOrThrow("duration")));
            cvalus[i].put("singer", cursor.getString(cursor
                    .getColumnIndexOrThrow("singer")));
            cvalus[i].put("songname", cursor.getString(cursor
                    .getColumnIndexOrThrow("songname")));
            cvalus[i].put("albumname", cursor.getString(cursor
                    .getColumnIndexOrThrow("albumname")));
            cvalus[i].put("mimetype", cursor.getString(cursor
                    .getColumnIndexOrThrow("mimetype")));
            cvalus[i].put("classid", cursor.getInt(cursor
                    .getColumnIndexOrThrow("classid")));
            cvalus[i].put("downloadurl", cursor.getString(cursor
                    .getColumnIndexOrThrow("downloadurl")));
            cvalus[i].put("file_pinying_name", cursor.getString(cursor
                    .getColumnIndexOrThrow("file_pinying_name")));
            cvalus[i].put("file_pinying_name_simple", cursor.getString(cursor
                    .getColumnIndexOrThrow("file_pinying_name_simple")));
            cvalus[i].put("file_digit_name", cursor.getString(cursor
                    .getColumnIndexOrThrow("file_digit_name")));
            cvalus[i].put("file_digit_name_simple", cursor.getString(cursor
                    .getColumnIndexOrThrow("file_digit_name_simple")));
            cvalus[i].put("alphabet", cursor.getString(cursor
                    .getColumnIndexOrThrow("alphabet")));
            cvalus[i].put("mix_id", CursorUtil.getMixId(cursor));
            // addedtime and lastmotifytime each have their own try, so an older table lacking them
            // still copies; the key is simply absent from that row's values.
            try {
                cvalus[i].put("addedtime", cursor.getLong(cursor
                        .getColumnIndexOrThrow("addedtime")));
            } catch (Exception e) {
            }
            try {
                cvalus[i].put("lastmotifytime", cursor.getLong(cursor
                        .getColumnIndexOrThrow("lastmotifytime")));
            } catch (Exception e) {
            }
            i += 1;
            cursor.moveToNext();
        }
        return cvalus;
    }

    /**
     * Copies _id, so downloading rows keep their ids. filehash and musichash are optional in the
     * same way as the time columns above, and every other listed column is required.
     */
    private static ContentValues[] readFileDownloadingRows(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        int i = 0;
        ContentValues[] cvalus = new ContentValues[cursor.getCount()];
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cvalus[i] = new ContentValues();
            cvalus[i].put("_id", cursor.getLong(cursor
                    .getColumnIndexOrThrow("_id")));
            cvalus[i].put("fileid", cursor.getLong(cursor
                    .getColumnIndexOrThrow("fileid")));
            cvalus[i].put("downloadsize", cursor.getLong(cursor
                    .getColumnIndexOrThrow("downloadsize")));
            cvalus[i].put("downloadstate", cursor.getInt(cursor
                    .getColumnIndexOrThrow("downloadstate")));
            cvalus[i].put("downloadurl", cursor.getString(cursor
                    .getColumnIndexOrThrow("downloadurl")));
            cvalus[i].put("temppath", cursor.getString(cursor
                    .getColumnIndexOrThrow("temppath")));
            try {
                cvalus[i].put("filehash", cursor.getString(cursor
                        .getColumnIndexOrThrow("filehash")));
            } catch (Exception e) {
            }
            try {
                cvalus[i].put("musichash", cursor.getString(cursor
                        .getColumnIndexOrThrow("musichash")));
            } catch (Exception e) {
            }
            cvalus[i].put("filekey", cursor.getString(cursor
                    .getColumnIndexOrThrow("filekey")));
            cvalus[i].put("filesize", cursor.getLong(cursor
                    .getColumnIndexOrThrow("filesize")));
            cvalus[i].put("addtime", cursor.getLong(cursor
                    .getColumnIndexOrThrow("addtime")));
            i += 1;
            cursor.moveToNext();
        }
        return cvalus;
    }

    /**
     * Copies four columns, including _id. A missing column throws and stops the read.
     */
    private static ContentValues[] readFileHolderRows(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        int i = 0;
        ContentValues[] cvalus = new ContentValues[cursor.getCount()];
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cvalus[i] = new ContentValues();
            cvalus[i].put("_id", cursor.getLong(cursor
                    .getColumnIndexOrThrow("_id")));
            cvalus[i].put("fileid", cursor.getLong(cursor
                    .getColumnIndexOrThrow("fileid")));
            cvalus[i].put("holdertype", cursor.getInt(cursor
                    .getColumnIndexOrThrow("holdertype")));
            cvalus[i].put("holdername", cursor.getString(cursor
                    .getColumnIndexOrThrow("holdername")));
            i += 1;
            cursor.moveToNext();
        }
        return cvalus;
    }

    /**
     * Does nothing for a null database, an empty table name, or a null or empty array. Rows are
     * inserted one at a time. SQLiteDatabase.insert returns -1 on a conflict or an unknown column
     * rather than throwing, so a failed row is dropped and the rest still go in.
     */
    private static void insertRows(SQLiteDatabase tDatabase, String tableName,
            ContentValues[] cv) {
        if (tDatabase == null || TextUtils.isEmpty(tableName) || cv == null
                || cv.length == 0) {
            return;
        }
        for (int i = 0; i < cv.length; i++) {
            tDatabase.insert(tableName, null, cv[i]);
        }
    }
}
