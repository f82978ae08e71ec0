/*
 * Reads and writes MV records through the app's ContentResolver at MvInfoContract.contentUri,
 * finding rows by _id or by the MV's hash. Writes turn an MV into ContentValues with one column
 * per field. Reads go through cursorToMvList, which rebuilds MV objects row by row and closes the
 * cursor. saveAll joins both sides by looking up each hash before choosing update or insert, while
 * the download-marking methods never touch the table and only set each MV's downloaded flag from
 * whether a usable local file is found.
 */
package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.database.utils.MvInfoContract;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and each call fetches the ContentResolver from the application context,
 * so there is no instance state and no open or close order to follow.
 */
public class MvDao {
    /**
     * Returns the new row id parsed from the URI the provider hands back, or -1 when the MV is
     * null, the provider returns no URI, or any step throws.
     */
    public static long insert(MV paramMV) {
        if (paramMV == null)
            return -1L;
        try {
            // An empty hash is only reported and the row is still inserted, although queryByHash
            // returns null for an empty hash, so such a row cannot be found by hash later.
            ErrorReporter.reportIf(TextUtils.isEmpty(paramMV.getHash()));
            // toContentValues includes the hash column and stamps modified_date with the current
            // time.
            ContentValues contentValues = toContentValues(paramMV);
            ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
            Uri uri = MvInfoContract.contentUri;
            uri = contentResolver.insert(uri, contentValues);
            if (uri != null)
                return ContentUris.parseId(uri);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return -1L;
    }

    /**
     * Stores each MV's info: the row with its hash is updated, else a row is inserted. Returns how
     * many MVs were stored.
     */
    public static int saveAll(List<MV> mvs) {
        int count = 0;
        if (mvs == null) {
            return count;
        }
        // Iterating a copy means later changes to the caller's list do not disturb this loop; null
        // entries are skipped and not counted.
        for (MV mv : new ArrayList<MV>(mvs)) {
            if (mv == null) {
                continue;
            }
            // A stored MV counts when update changed at least one row, a new one when insert
            // returned a positive id; for example three MVs where one hash is stored, one is new
            // and one insert fails give 2, and an MV with an empty hash always takes the insert
            // branch because queryByHash returns null for it.
            if (queryByHash(mv.getHash()) != null ? update(mv) > 0 : insert(mv) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Overwrites every row whose hash equals the MV's hash and returns the number of rows changed,
     * 0 when none match, or -1 for a null MV or a provider exception.
     */
    public static long update(MV paramMV) {
        if (paramMV == null)
            return -1L;
        int i;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("hash");
        stringBuilder.append(" = ?");
        // As in insert, an empty hash is reported but does not stop the update.
        ErrorReporter.reportIf(TextUtils.isEmpty(paramMV.getHash()));
        // Same columns as toContentValues except hash, which is the match key and so stays
        // unchanged, while modified_date is reset to now.
        ContentValues contentValues = new ContentValues();
        contentValues.put("videoid", Integer.valueOf(paramMV.getVideoId()));
        contentValues.put("lehash", paramMV.getLeHash());
        contentValues.put("lesize", Long.valueOf(paramMV.getLeSize()));
        contentValues.put("sdhash", paramMV.getSdHash());
        contentValues.put("sdsize", Long.valueOf(paramMV.getSdSize()));
        contentValues.put("hdhash", paramMV.getHdHash());
        contentValues.put("hdsize", Long.valueOf(paramMV.getHdSize()));
        contentValues.put("sqhash", paramMV.getSqHash());
        contentValues.put("sqsize", Long.valueOf(paramMV.getSqSize()));
        contentValues.put("rqhash", paramMV.getRqHash());
        contentValues.put("rqsize", Long.valueOf(paramMV.getRqSize()));
        contentValues.put("filename", paramMV.getFileName());
        contentValues.put("singer", paramMV.getSinger());
        contentValues.put("mvinfo", paramMV.getMvInfo());
        contentValues.put("img_url", paramMV.getImgUrl());
        contentValues.put("user_id", Long.valueOf(paramMV.getUserId()));
        contentValues.put("video_type", Integer.valueOf(paramMV.getVideoType()));
        contentValues.put("modified_date", Long.valueOf(System.currentTimeMillis()));
        try {
            ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
            Uri uri = MvInfoContract.contentUri;
            String str = stringBuilder.toString();
            String[] arrayOfString = new String[1];
            arrayOfString[0] = paramMV.getHash();
            i = contentResolver.update(uri, contentValues, str, arrayOfString);
        } catch (Exception exception) {
            if (DebugLog.enabled)
                exception.printStackTrace();
            // -1 keeps a failure apart from 0 rows matched, though saveAll treats both as not
            // stored.
            i = -1;
        }
        return i;
    }

    /**
     * paramMV must be non-null because every getter is called without a check; sizes and user id
     * go in as long values, video id and type as int.
     */
    public static ContentValues toContentValues(MV paramMV) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("videoid", Integer.valueOf(paramMV.getVideoId()));
        contentValues.put("hash", paramMV.getHash());
        contentValues.put("lehash", paramMV.getLeHash());
        contentValues.put("lesize", Long.valueOf(paramMV.getLeSize()));
        contentValues.put("sdhash", paramMV.getSdHash());
        contentValues.put("sdsize", Long.valueOf(paramMV.getSdSize()));
        contentValues.put("hdhash", paramMV.getHdHash());
        contentValues.put("hdsize", Long.valueOf(paramMV.getHdSize()));
        contentValues.put("sqhash", paramMV.getSqHash());
        contentValues.put("sqsize", Long.valueOf(paramMV.getSqSize()));
        contentValues.put("rqhash", paramMV.getRqHash());
        contentValues.put("rqsize", Long.valueOf(paramMV.getRqSize()));
        contentValues.put("filename", paramMV.getFileName());
        contentValues.put("singer", paramMV.getSinger());
        contentValues.put("mvinfo", paramMV.getMvInfo());
        contentValues.put("img_url", paramMV.getImgUrl());
        contentValues.put("user_id", Long.valueOf(paramMV.getUserId()));
        contentValues.put("video_type", Integer.valueOf(paramMV.getVideoType()));
        contentValues.put("modified_date", Long.valueOf(System.currentTimeMillis()));
        return contentValues;
    }

    /**
     * Rows are ordered by _id, so with duplicate hashes the row with the lowest _id is returned;
     * the result is null for an empty hash, no match or a failed query.
     */
    public static MV queryByHash(String paramString) {
        if (TextUtils.isEmpty(paramString))
            return null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
            Uri uri = MvInfoContract.contentUri;
            String str = "hash= ?";
            String[] arrayOfString = new String[] {paramString};
            cursor = ContactsMonitor.query(contentResolver, uri, null, str, arrayOfString, "_id");
        } catch (Exception exception) {
            // a failed query is treated as no result
        }
        // A failed query leaves the cursor null, and cursorToMvList turns that into an empty list,
        // which ends in null here.
        List<MV> list = cursorToMvList(cursor);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Ids of zero or below return null without a query; otherwise the id is turned into a string
     * argument for the _id selection.
     */
    public static MV queryById(long paramLong) {
        if (paramLong <= 0L)
            return null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
            Uri uri = MvInfoContract.contentUri;
            String str = "_id= ?";
            String[] arrayOfString = new String[] {"" + paramLong};
            cursor = ContactsMonitor.query(contentResolver, uri, null, str, arrayOfString, "_id");
        } catch (Exception exception) {
            // a failed query is treated as no result
        }
        List<MV> list = cursorToMvList(cursor);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Sets the flag on each MV in place and returns a new list holding the same objects in the
     * same order; null input returns null.
     */
    public static ArrayList<MV> markDownloaded(List<MV> paramList) {
        KuqunUtils.startTimer("zhpu_mv_cache");
        if (paramList == null)
            return null;
        ArrayList<MV> arrayList = new ArrayList();
        for (int i = 0; i < paramList.size(); i++) {
            MV mV = paramList.get(i);
            mV.setDownloaded(isDownloaded(mV));
            arrayList.add(mV);
        }
        KuqunUtils.endTimer("zhpu_mv_cache");
        return arrayList;
    }

    /**
     * Checks only the first paramInt elements and returns the same list; paramInt must not exceed
     * the list's size or get throws IndexOutOfBoundsException, and a value of 0 or less checks
     * none.
     */
    public static ArrayList<MV> markDownloadedUpTo(ArrayList<MV> paramArrayList, int paramInt) {
        // The count is part of the timer label, so start and end use the same label and calls with
        // different counts are timed under different names.
        KuqunUtils.startTimer("zhpu_mv_cache " + paramInt);
        if (paramArrayList == null)
            return null;
        for (int i = 0; i < paramInt; i++) {
            MV mV = paramArrayList.get(i);
            mV.setDownloaded(isDownloaded(mV));
            if (DebugLog.enabled)
                DebugLog.log("zhpu_mv", mV.getFileName() + " " + mV.isDownloaded());
        }
        KuqunUtils.endTimer("zhpu_mv_cache " + paramInt);
        return paramArrayList;
    }

    public static boolean isDownloaded(MV paramMV) {
        return hasLocalFile(paramMV);
    }

    /**
     * A positive file id is looked up first and its file checked with
     * MvCacheUtils.isFileAvailable; only if that gives false are the MV's own files searched for a
     * playable one, so a file id of 0 is decided by that search alone.
     */
    private static boolean hasLocalFile(MV paramMV) {
        if (paramMV == null)
            return false;
        boolean bool = false;
        if (paramMV.getFileId() > 0L) {
            KGFile file = DownloadFacade.getFileById(paramMV.getFileId());
            bool = MvCacheUtils.isFileAvailable(file, true);
        }
        if (!bool) {
            if (MvCacheUtils.findPlayableFile(MvCacheUtils.getMvFiles(paramMV), false, null, false) != null)
                bool = true;
        }
        return bool;
    }

    /**
     * Reads rows from first to last into new MV objects and closes the cursor in every case, so
     * callers must not use it afterwards; a null cursor gives an empty list, and if a column is
     * missing or a read throws, the rows built before the error are returned.
     */
    public static List<MV> cursorToMvList(Cursor paramCursor) {
        ArrayList<MV> arrayList = new ArrayList();
        if (paramCursor == null)
            return arrayList;
        try {
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            paramCursor.moveToFirst();
            while (!paramCursor.isAfterLast()) {
                MV mV = new MV("未知来源");
                mV.setId((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("_id"))));
                mV.setVideoId((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("videoid"))));
                mV.setHash(paramCursor.getString(paramCursor.getColumnIndexOrThrow("hash")));
                mV.setLeHash(paramCursor.getString(paramCursor.getColumnIndexOrThrow("lehash")));
                mV.setLeSize((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("lesize"))));
                mV.setSdHash(paramCursor.getString(paramCursor.getColumnIndexOrThrow("sdhash")));
                mV.setSdSize((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("sdsize"))));
                mV.setHdHash(paramCursor.getString(paramCursor.getColumnIndexOrThrow("hdhash")));
                mV.setHdSize((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("hdsize"))));
                mV.setSqHash(paramCursor.getString(paramCursor.getColumnIndexOrThrow("sqhash")));
                mV.setSqSize((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("sqsize"))));
                mV.setRqHash(paramCursor.getString(paramCursor.getColumnIndexOrThrow("rqhash")));
                mV.setRqSize((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("rqsize"))));
                mV.setFileName(paramCursor.getString(paramCursor.getColumnIndexOrThrow("filename")));
                mV.setSinger(paramCursor.getString(paramCursor.getColumnIndexOrThrow("singer")));
                mV.setMvInfo(paramCursor.getString(paramCursor.getColumnIndexOrThrow("mvinfo")));
                mV.setImgUrl(paramCursor.getString(paramCursor.getColumnIndexOrThrow("img_url")));
                mV.setUserId((paramCursor.getLong(paramCursor.getColumnIndexOrThrow("user_id"))));
                mV.setVideoType((paramCursor.getInt(paramCursor.getColumnIndexOrThrow("video_type"))));
                mV.setModifiedDate((paramCursor.getLong(paramCursor.getColumnIndexOrThrow("modified_date"))));
                arrayList.add(mV);
                paramCursor.moveToNext();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            paramCursor.close();
        }
        return arrayList;
    }
}
