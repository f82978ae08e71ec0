/*
 * Reads, inserts and deletes rows of the external disk music table through the app
 * ContentResolver, and every query, insert and delete is scoped to UserVipHelper.getLoginUserId at
 * call time. The three readers share one pattern. Each builds a where clause with ? placeholders,
 * queries MUSIC_CLOUD_CONTENT_URI, copies each row into a SongItem2 and closes the cursor in
 * finally. On any exception they log it and return the rows read so far. toContentValues is the
 * inverse mapping used by insertFiles, so what it writes is what the readers expect.
 */
package com.zaltatro.framework.database.musiccloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

public class MusicCloudFileDao {
    /**
     * Returns every row of the logged-in user, or an empty list, never null. No sort order is
     * passed, so row order is whatever the provider gives.
     */
    public static ArrayList<SongItem2> getAllFiles() {
        ArrayList<SongItem2> list = new ArrayList<>();
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer where = new StringBuffer("userid").append(" = ?");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(resolver, MusicCloudContract.MUSIC_CLOUD_CONTENT_URI, null, where.toString(), new String[]{String.valueOf(UserVipHelper.getLoginUserId())}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SongItem2 songItem2 = new SongItem2();
                    // Column-to-field mapping, mirrored by toContentValues: file_name into artist,
                    // file_size into addTime, file_category into id, file_dlink into title,
                    // disk_fs_id into updateTime.
                    songItem2.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
                    songItem2.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                    songItem2.setId(cursor.getInt(cursor.getColumnIndexOrThrow("file_category")));
                    songItem2.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("file_dlink")));
                    // disk_fs_id is stored as text. A null or empty value leaves updateTime unset.
                    // Otherwise it is parsed, e.g. "123" gives 123.
                    String dlink=cursor.getString(cursor.getColumnIndexOrThrow("disk_fs_id"));
                    if(!TextUtils.isEmpty(dlink)){
                        // A non-numeric value throws NumberFormatException, caught below, which
                        // ends the loop and returns only the rows already added.
                        songItem2.setUpdateTime(Long.parseLong(dlink));
                    }
                    list.add(songItem2);
                }
            }
        } catch (Exception e) {
            // A missing column from getColumnIndexOrThrow also lands here, and the partial list is
            // still returned.
            DebugLog.logException(e);
        } finally {
            CursorUtils.safeClose(cursor);
        }
        return list;
    }

    /**
     * Like getAllFiles but also matches disk_fs_id. fsId is bound as its decimal text, e.g. 42 as
     * "42", the same form toContentValues writes. file_size is not read here, so addTime stays
     * unset on these items.
     */
    public static ArrayList<SongItem2> getFilesByFsId(long fsId) {
        ArrayList<SongItem2> list = new ArrayList<>();
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer where = new StringBuffer("userid").append(" = ? ")
                .append(" and ").append("disk_fs_id").append(" = ?");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(resolver, MusicCloudContract.MUSIC_CLOUD_CONTENT_URI, null, where.toString(), new String[]{String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(fsId)}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SongItem2 songItem2 = new SongItem2();
                    songItem2.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
                    songItem2.setId(cursor.getInt(cursor.getColumnIndexOrThrow("file_category")));
                    songItem2.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("file_dlink")));
                    String dlink=cursor.getString(cursor.getColumnIndexOrThrow("disk_fs_id"));
                    if(!TextUtils.isEmpty(dlink))
                        songItem2.setUpdateTime(Long.parseLong(dlink));
                    list.add(songItem2);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.safeClose(cursor);
        }
        return list;
    }


    /**
     * Returns the first row matching the user and file_dlink, or null when nothing matches or the
     * query fails. A null dlink is bound as the text "null" through String.valueOf.
     */
    public static SongItem2 getFileByDlink(String dlink) {
        ArrayList<SongItem2> list = new ArrayList<>();
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer where = new StringBuffer("userid").append(" = ? ")
                .append(" and ").append("file_dlink").append(" = ?");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(resolver, MusicCloudContract.MUSIC_CLOUD_CONTENT_URI, null, where.toString(), new String[]{String.valueOf(UserVipHelper.getLoginUserId()), String.valueOf(dlink)}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SongItem2 songItem2 = new SongItem2();
                    songItem2.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
                    songItem2.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                    songItem2.setId(cursor.getInt(cursor.getColumnIndexOrThrow("file_category")));
                    songItem2.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("file_dlink")));
                    String dlinks=cursor.getString(cursor.getColumnIndexOrThrow("disk_fs_id"));
                    if(!TextUtils.isEmpty(dlinks))
                        songItem2.setUpdateTime(Long.parseLong(dlinks));
                    list.add(songItem2);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.safeClose(cursor);
        }
        return list.size()>0? list.get(0) :null;
    }

    /**
     * Bulk-inserts one row per item, each tagged with the current login user id, and returns the
     * count from bulkInsert, 0 for an empty list. A null list throws before the try. Only
     * IllegalArgumentException from the insert is caught, and anything else reaches the caller.
     */
    public static int insertFiles(List<SongItem2> paths) {
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        for (SongItem2 path : paths) {
            list.add(toContentValues(path));
        }
        int count = 0;
        if (list.size() > 0) {
            ContentValues[] vals = list.toArray(new ContentValues[list.size()]);
            try {
                ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
                count = resolver.bulkInsert(MusicCloudContract.MUSIC_CLOUD_CONTENT_URI, vals);
                if (DebugLog.isDebug) {
                    DebugLog.debug("jdoe_mcloud", "count : " + count);
                }
            } catch (IllegalArgumentException e) {
                DebugLog.printError(e);
            }
        }else if (DebugLog.isDebug) {
            DebugLog.debug("jdoe_mcloud", "count + : " + 0);
        }
        return count;
    }

    /**
     * updateTime is written as text by concatenation, e.g. 0 becomes "0", so rows inserted here
     * always give the readers a non-empty disk_fs_id to parse back.
     */
    private static ContentValues toContentValues(SongItem2 path) {
        ContentValues values = new ContentValues();
        values.put("userid", UserVipHelper.getLoginUserId());
        values.put("file_name", path.getArtist());
        values.put("file_category", path.getId());
        values.put("file_dlink", path.getTitle());
        values.put("disk_fs_id", ""+path.getUpdateTime());
        values.put("file_size", path.getAddTime());
        return values;
    }


    /**
     * Deletes the logged-in user's rows whose file_dlink equals dlink and returns how many were
     * removed. A failed delete is logged and reported as 0.
     */
    public static int deleteByDlink(String dlink) {
        int del_count = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer where = new StringBuffer("userid").append(" = ? ").append(" and ")
                .append("file_dlink").append(" =  ? ");
        try {
            del_count = resolver.delete(MusicCloudContract.MUSIC_CLOUD_CONTENT_URI, where.toString(), new String[]{String.valueOf(UserVipHelper.getLoginUserId()), dlink});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("jdoe_mcloud", "del path count : " + del_count);
        }
        return del_count;
    }

    /**
     * Removes every row of the logged-in user and returns the count, 0 if the delete throws.
     */
    public static int deleteAll() {
        int del_count = 0;
        String userId = String.valueOf(UserVipHelper.getLoginUserId());
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        // The user id is concatenated into the clause instead of bound, so no selection args are
        // passed. For example, user id 123 gives "userid =  123".
        StringBuffer where = new StringBuffer("userid");
        where.append(" =  ");
        where.append(userId);
        try {
            del_count = resolver.delete(MusicCloudContract.MUSIC_CLOUD_CONTENT_URI, where.toString(), null);
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.safeClose(null);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("jdoe_mcloud", "del count : " + del_count + " where " + where);
        }

        return del_count;
    }
}
