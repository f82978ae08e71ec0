/*
 * Reads and writes download-progress rows through the app's content resolver, keyed mostly by file
 * id, and maps cursor rows to KGFileDownloadInfo objects. Inserts, deletes and updates go to
 * downloadingClassUri. Lookups by file id or key query the same uri, while the holder-type,
 * music-hash and mix-id lookups send a full joined SELECT as the selection string to fileClassUri.
 * Every read ends in readDownloadInfos, which closes the cursor it is given. The class is
 * stateless: all methods are static and share only the application context.
 */
package com.zaltatro.common.filemanager.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileColumns;
import com.zaltatro.common.filemanager.FileDownloadingContract;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao {
    private static final String[] COLUMNS = new String[]{"fileid", "downloadsize", "downloadurl", "temppath", "addtime"};

    /**
     * Returns the row id that ContentUris.parseId reads from the uri the insert hands back. It
     * returns -1 when that uri is null, when the insert throws SQLException, or on
     * IllegalArgumentException, which also covers an id segment that is not a number.
     */
    public static long insertDownloadInfo(long fileId, long downloadSize, String downloadUrl, String tempPath, String fileHash, long addTime, String mixMd5, String fileKey) {
        ContentValues values = new ContentValues();
        values.put("fileid", fileId);
        values.put("downloadsize", downloadSize);
        values.put("downloadurl", downloadUrl);
        values.put("temppath", tempPath);
        values.put("filehash", fileHash);
        values.put("musichash", mixMd5);
        values.put("filekey", fileKey);
        try {
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(FileDownloadingContract.downloadingClassUri, values);
            if (uri != null) {
                return ContentUris.parseId(uri);
            }
        } catch (IllegalArgumentException e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        } catch (SQLException e2) {
            if (DebugLog.isDebug) {
                e2.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Builds one ContentValues per entry and inserts them all in one bulkInsert, returning its row
     * count. A null or empty array returns 0 without calling the resolver. Unlike the single
     * insert, exceptions from the resolver are not caught here.
     */
    public static int insertDownloadInfos(KGFileDownloadInfo[] infos) {
        if (infos == null || infos.length == 0) {
            return 0;
        }
        ContentValues[] contentValues = new ContentValues[infos.length];
        for (int i = 0; i < infos.length; i++) {
            contentValues[i] = new ContentValues();
            contentValues[i].put("fileid", infos[i].getFileId());
            contentValues[i].put("downloadsize", infos[i].getDownloadSize());
            contentValues[i].put("downloadurl", infos[i].getDownloadUrl());
            contentValues[i].put("temppath", infos[i].getTempPath());
            contentValues[i].put("filehash", infos[i].getFileHash());
            contentValues[i].put("musichash", infos[i].getMusicHash());
            contentValues[i].put("filekey", infos[i].getFileKey());
        }
        return KGCommonApplication.getContext().getContentResolver().bulkInsert(FileDownloadingContract.downloadingClassUri, contentValues);
    }

    /**
     * The id is passed as a bound selection argument. SQL and other exceptions are swallowed, so
     * the caller cannot tell whether anything was deleted.
     */
    public static void deleteByFileId(long fileId) {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(FileDownloadingContract.downloadingClassUri, "fileid =?", new String[]{fileId + ""});
        } catch (SQLException e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            if (DebugLog.isDebug) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * The ids are written straight into the SQL text as "fileid in (a,b,...)". This is possible
     * because they are longs.
     */
    public static void deleteByFileIds(long[] fileIds) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("fileid").append(" in (");
        for (long fileId : fileIds) {
            buffer.append(fileId).append(",");
        }
        // Removes the comma left after the last id.
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");
        KGCommonApplication.getContext().getContentResolver().delete(FileDownloadingContract.downloadingClassUri, buffer.toString(), null);
    }

    /**
     * Same clause as deleteByFileIds, but a null or empty array returns -1 before any SQL is
     * built. Otherwise it returns the resolver's deleted-row count. For example, {5, 7} becomes
     * "fileid in (5,7,", then has its trailing comma trimmed and gets a closing ")".
     */
    public static int deleteByFileIdsCount(long[] fileIds) {
        if (fileIds == null || fileIds.length == 0) {
            return -1;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("fileid").append(" in (");
        for (int i = 0; i < fileIds.length; i++) {
            buffer.append(fileIds[i]).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");
        return KGCommonApplication.getContext().getContentResolver().delete(FileDownloadingContract.downloadingClassUri, buffer.toString(), null);
    }

    /**
     * Sorting by _id makes result.get(0) the row with the lowest _id for this file id. It returns
     * null when the query throws, yields no cursor, or matches nothing.
     */
    public static KGFileDownloadInfo getDownloadInfo(long fileId) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileDownloadingContract.downloadingClassUri, null, "fileid =?", new String[]{fileId + ""}, "_id");
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            if (DebugLog.isDebug) {
                DebugLog.logError(Log.getStackTraceString(e2));
            }
        }
        if (cursor == null) {
            return null;
        }
        List<KGFileDownloadInfo> result = readDownloadInfos(cursor);
        if (result == null || result.size() <= 0) {
            return null;
        }
        return result.get(0);
    }

    /** The download record of the file stored under a file key (any case); null when none. */
    public static KGFileDownloadInfo getDownloadInfoByKey(String fileKey) {
        // An empty or null key returns null without querying.
        if (TextUtils.isEmpty(fileKey)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileDownloadingContract.downloadingClassUri, null, "filekey = ? COLLATE NOCASE", new String[]{fileKey}, "_id");
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logError(Log.getStackTraceString(e));
            }
        }
        // readDownloadInfos treats a null cursor as an empty list, so a failed query also yields
        // null here.
        List<KGFileDownloadInfo> result = readDownloadInfos(cursor);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Returns null for null or empty input or a failed query. A successful query with no matches
     * gives an empty list instead. Ids are inlined into the in-clause in list order, and the
     * results come back sorted by _id.
     */
    public static List<KGFileDownloadInfo> getDownloadInfos(List<Long> fileIds) {
        if (fileIds == null || fileIds.size() <= 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("fileid").append(" in (");
        for (int i = 0; i < fileIds.size(); i++) {
            buffer.append(fileIds.get(i)).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileDownloadingContract.downloadingClassUri, null, buffer.toString(), null, "_id");
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            if (DebugLog.isDebug) {
                DebugLog.logError(Log.getStackTraceString(e2));
            }
        }
        if (cursor != null) {
            return readDownloadInfos(cursor);
        }
        return null;
    }

    /**
     * Walks every row from first to last, copying ten columns into a new entity each time.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the cursor.
     * That exception lands in the Exception branch, which closes the cursor and returns the items
     * read so far. Errors that are not Exceptions also close the cursor, but are rethrown. A null
     * cursor gives an empty list, never null.
     */
    private static List<KGFileDownloadInfo> readDownloadInfos(Cursor c) {
        List<KGFileDownloadInfo> ret = new ArrayList<>();
        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    KGFileDownloadInfo item = new KGFileDownloadInfo();
                    item.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
                    item.setDownloadSize(c.getLong(c.getColumnIndexOrThrow("downloadsize")));
                    item.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("downloadurl")));
                    item.setDownloadState(c.getInt(c.getColumnIndexOrThrow("downloadstate")));
                    item.setTempPath(c.getString(c.getColumnIndexOrThrow("temppath")));
                    item.setFileHash(c.getString(c.getColumnIndexOrThrow("filehash")));
                    item.setMusicHash(c.getString(c.getColumnIndexOrThrow("musichash")));
                    item.setFileKey(c.getString(c.getColumnIndexOrThrow("filekey")));
                    item.setFileSize(c.getLong(c.getColumnIndexOrThrow("filesize")));
                    item.setAddTime(c.getLong(c.getColumnIndexOrThrow("addtime")));
                    ret.add(item);
                    c.moveToNext();
                }
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return ret;
    }

    /**
     * Writes only the fields that carry a value: non-empty strings and sizes above zero. For
     * example, fileSize 0 with downloadSize 500 updates downloadsize alone. If nothing qualifies,
     * no update is issued.
     */
    public static void updateDownloadInfo(long fileId, String downloadUrl, String fileHash, String fileKey, long fileSize, long downloadSize) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(downloadUrl)) {
            values.put("downloadurl", downloadUrl);
        }
        if (!TextUtils.isEmpty(fileHash)) {
            values.put("filehash", fileHash);
        }
        if (!TextUtils.isEmpty(fileKey)) {
            // Keys are stored lower-cased, which matches the case-insensitive COLLATE NOCASE
            // lookup in getDownloadInfoByKey.
            values.put("filekey", fileKey.toLowerCase());
        }
        if (fileSize > 0) {
            values.put("filesize", Long.valueOf(fileSize));
        }
        if (downloadSize > 0) {
            values.put("downloadsize", Long.valueOf(downloadSize));
        }
        if (values.size() > 0) {
            try {
                KGCommonApplication.getContext().getContentResolver().update(FileDownloadingContract.downloadingClassUri, values, "fileid =?", new String[]{fileId + ""});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets downloadsize unconditionally, even to zero. It has no exception handling.
     */
    public static void updateDownloadSize(long fileId, long downloadSize) {
        ContentValues values = new ContentValues();
        values.put("downloadsize", Long.valueOf(downloadSize));
        KGCommonApplication.getContext().getContentResolver().update(FileDownloadingContract.downloadingClassUri, values, "fileid =?", new String[]{fileId + ""});
    }

    /**
     * A downloadState of -1 means "leave the state as is", and an empty tempPath leaves the path
     * alone.
     */
    public static void updateDownloadState(long fileId, int downloadState, String tempPath) {
        ContentValues values = new ContentValues();
        if (downloadState != -1) {
            values.put("downloadstate", Integer.valueOf(downloadState));
        }
        if (!TextUtils.isEmpty(tempPath)) {
            values.put("temppath", tempPath);
        }
        if (values.size() > 0) {
            try {
                int row = KGCommonApplication.getContext().getContentResolver().update(FileDownloadingContract.downloadingClassUri, values, "fileid =?", new String[]{fileId + ""});
                // Observers are notified only when a row actually changed. The uri is
                // fileUriWithName with the file id and then 2 appended, for example .../42/2 for
                // file 42.
                if (row > 0) {
                    KGCommonApplication.getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(ContentUris.withAppendedId(FileColumns.fileUriWithName, fileId), 2), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole LEFT JOIN statement goes into the selection argument, with holdertype bound from
     * the args. Ordering by _id descending puts the highest _id first. Query failures are ignored,
     * and readDownloadInfos then returns an empty list.
     */
    public static List<KGFileDownloadInfo> getDownloadingByHolderType(int holderType) {
        List<KGFileDownloadInfo> ret = null;
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileDownloadingContract.fileClassUri, null,
                    "SELECT * FROM " + "file_downloading" + " LEFT JOIN " + "file_holder" + " ON " + "file_downloading" + ".fileid = " + "file_holder" + ".fileid" + " WHERE " + "holdertype=?" + " ORDER BY " + "_id" + " DESC",
                    new String[]{holderType + ""}, null);
        } catch (Exception e) {
        }
        ret = readDownloadInfos(cursor);
        return ret;
    }

    /**
     * Joins downloading rows to file rows and filters on the file row's musichash and qualitytype.
     * The statement has no ORDER BY, so the row returned is simply the first one the cursor
     * yields. It returns null when nothing matches or the query fails.
     */
    public static KGFileDownloadInfo getDownloadingByMusicHash(String musicHash, int quality) {
        List<KGFileDownloadInfo> ret = null;
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileDownloadingContract.fileClassUri, null, "SELECT " + "file_downloading" + "." + "fileid" + "," + "file_downloading" + "." + "downloadsize" + "," + "file_downloading" + "." + "downloadurl" + "," + "file_downloading" + "." + "downloadstate" + "," + "file_downloading" + "." + "temppath" + "," + "file_downloading" + "." + "filehash" + "," + "file_downloading" + "." + "musichash" + "," + "file_downloading" + "." + "filekey" + "," + "file_downloading" + "." + "filesize" + "," + "file_downloading" + "." + "addtime" + " FROM " + "file_downloading" + " LEFT JOIN " + "file" + " ON " + "file_downloading" + ".fileid = " + "file" + ".fileid" + " WHERE " + "file" + "." + "musichash" + " = ? AND " + "file" + "." + "qualitytype" + " = ?", new String[]{musicHash, quality + ""}, null);
        } catch (Exception e) {
        }
        ret = readDownloadInfos(cursor);
        if (ret == null || ret.size() <= 0) {
            return null;
        }
        return ret.get(0);
    }

    /**
     * Overwrites both sizes together, including zero values. Exceptions are printed and swallowed.
     */
    public static void updateSizes(long fileId, long downloadSize, long fileSize) {
        ContentValues values = new ContentValues();
        values.put("downloadsize", Long.valueOf(downloadSize));
        values.put("filesize", Long.valueOf(fileSize));
        try {
            KGCommonApplication.getContext().getContentResolver().update(FileDownloadingContract.downloadingClassUri, values, "fileid =?", new String[]{fileId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second filter condition comes from KGSystemUtil.checkMixIdHash, built from the file
     * row's mix_id and musichash columns. It is appended after " and ", so the quality placeholder
     * is the only bound argument.
     */
    public static KGFileDownloadInfo getDownloadingByMixId(long mixId, String musicHash, int quality) {
        List<KGFileDownloadInfo> ret = null;
        Cursor cursor = null;
        String where = " and " + KGSystemUtil.checkMixIdHash("file" + "." + "mix_id", mixId, "file" + "." + "musichash",
                musicHash);
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileDownloadingContract.fileClassUri, null, "SELECT " + "file_downloading" + "." + "fileid" + "," + "file_downloading" + "." + "downloadsize" + "," + "file_downloading" + "." + "downloadurl" + "," + "file_downloading" + "." + "downloadstate" + "," + "file_downloading" + "." + "temppath" + "," + "file_downloading" + "." + "filehash" + "," + "file_downloading" + "." + "musichash" + "," + "file_downloading" + "." + "filekey" + "," + "file_downloading" + "." + "filesize" + "," + "file_downloading" + "." + "addtime" + " FROM " + "file_downloading" + " LEFT JOIN " + "file" + " ON " + "file_downloading" + ".fileid = " + "file" + ".fileid" + " WHERE " + "file" + "." + "qualitytype" + " = ?" + where, new String[]{quality + ""}, null);
        } catch (Exception e) {
        }
        ret = readDownloadInfos(cursor);
        if (ret == null || ret.size() <= 0) {
            return null;
        }
        return ret.get(0);
    }
}
