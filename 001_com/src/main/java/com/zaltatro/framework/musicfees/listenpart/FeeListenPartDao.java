/*
 * Stores and reads listen-part offsets, which are byte and millisecond ranges tied to a file hash,
 * through the content provider at LISTEN_PART_URI. insertAll drops entries without an offset, asks
 * queryExistingHashes which file hashes are already stored, and bulk-inserts only the rest.
 * Re-inserting a stored file hash therefore adds nothing. Reads go by music hash:
 * queryByMusicHashes builds one offset per matching row, and queryOne takes the first. Exceptions
 * are caught inside and not rethrown, so callers get empty or partial results instead.
 */
package com.zaltatro.framework.musicfees.listenpart;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FeeListenPartDao {
    /**
     * Ignores a null song or one without an offset; otherwise it wraps the song in a one-element
     * list for insertAll.
     */
    public static void insert(KGMusicWrapper song) {
        if (song != null && song.getHashOffset() != null) {
            List<KGMusicWrapper> list = new ArrayList<>(1);
            list.add(song);
            insertAll(list);
        }
    }

    public static void insertAll(List<KGMusicWrapper> offsets) {
        if (offsets != null && offsets.size() != 0) {
            // Filtering works on a copy, so the caller's list is left unchanged.
            List<KGMusicWrapper> goodOffsets = new ArrayList<>(offsets);
            Iterator<KGMusicWrapper> iterator = goodOffsets.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getHashOffset() == null) {
                    iterator.remove();
                }
            }
            try {
                // begin is reset after each logged phase so that it times that phase alone, while
                // begin2 times the whole call.
                long begin = System.currentTimeMillis();
                long begin2 = System.currentTimeMillis();
                // Keys are the file hashes already stored; insertAll uses only the keys.
                HashMap<String, Integer> existData = queryExistingHashes(goodOffsets);
                if (DebugLog.enabled) {
                    DebugLog.log("FeeListenPartDao_insert_getExistData", "time" + (System.currentTimeMillis() - begin) + ", existDataSize = " + existData.size());
                    begin = System.currentTimeMillis();
                }
                List<KGMusicWrapper> needInsertOffsets = new ArrayList<>();
                for (KGMusicWrapper off : goodOffsets) {
                    // Only stored rows are consulted, so two wrappers with the same file hash in
                    // one call both pass and are both inserted.
                    if (!existData.containsKey(off.getHashOffset().fileHash)) {
                        needInsertOffsets.add(off);
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.log("FeeListenPartDao_insert_find", "time=" + (System.currentTimeMillis() - begin));
                    begin = System.currentTimeMillis();
                }
                int bulkInsert = 0;
                if (needInsertOffsets.size() != 0) {
                    ContentValues[] cvs = new ContentValues[needInsertOffsets.size()];
                    for (int i = 0; i < needInsertOffsets.size(); i++) {
                        KGMusicWrapper wrapper = (KGMusicWrapper) needInsertOffsets.get(i);
                        if (!(wrapper == null || wrapper.getHashOffset() == null)) {
                            HashOffset off2 = wrapper.getHashOffset();
                            ContentValues values = new ContentValues();
                            values.put("file_hash", off2.getFileHash());
                            values.put("music_hash", wrapper.getMusicHash());
                            values.put("start_byte", Long.valueOf(off2.getStartByte()));
                            values.put("end_byte", Long.valueOf(off2.getEndByte()));
                            values.put("start_ms", Long.valueOf(off2.getStartMs()));
                            values.put("", Long.valueOf(off2.getEndMs()));
                            if (DebugLog.enabled) {
                                DebugLog.log("FeeListenPartDao_insert_insert_data", values.toString());
                            }
                            cvs[i] = values;
                        }
                    }
                    // One bulk insert covers all new rows; its returned count appears only in the
                    // debug log.
                    bulkInsert = BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), FeeListenPartColumns.LISTEN_PART_URI, cvs);
                }
                if (DebugLog.enabled) {
                    DebugLog.log("FeeListenPartDao_insert_bulkInsert", "time=" + (System.currentTimeMillis() - begin) + ", needInsertSize = " + needInsertOffsets.size() + ", inserCount = " + bulkInsert);
                    DebugLog.log("FeeListenPartDao_insert_counttiem", "time=" + (System.currentTimeMillis() - begin2) + ", size" + offsets.size());
                }
            } catch (Exception e) {
                // The exception is logged and swallowed, so the caller gets no signal that the
                // insert failed.
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Returns the stored file hashes among the given wrappers. It adds one placeholder per wrapper
     * with an offset, drops the trailing comma, closes the list with a parenthesis, and binds each
     * file hash as a string argument.
     */
    private static HashMap<String, Integer> queryExistingHashes(List<KGMusicWrapper> offsets) {
        HashMap<String, Integer> returnValue = new HashMap<>();
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder();
            where.append("file_hash").append("");
            List<String> selectionArgs = new ArrayList<>();
            int N = offsets.size();
            for (int i = 0; i < N; i++) {
                KGMusicWrapper wrapper = (KGMusicWrapper) offsets.get(i);
                if (!(wrapper == null || wrapper.getHashOffset() == null)) {
                    where.append("?,");
                    selectionArgs.add(String.valueOf(wrapper.getHashOffset().fileHash));
                }
            }
            where.deleteCharAt(where.length() - 1);
            where.append(")");
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FeeListenPartColumns.LISTEN_PART_URI, new String[]{"file_hash", ""}, where.toString(), selectionArgs.toArray(new String[0]), null);
            if (cursor != null) {
                // On an empty cursor, moveToFirst fails and leaves the position after the last
                // row, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    returnValue.put(cursor.getString(cursor.getColumnIndexOrThrow("file_hash")), Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(""))));
                    cursor.moveToNext();
                }
            }
        } catch (Throwable th) {
            // If closing the cursor throws here, the partial map is returned at once, and an Error
            // being handled is then not rethrown.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    return returnValue;
                }
            }
            // Errors are passed on; exceptions leave whatever was read so far
            if (th instanceof Error) {
                throw (Error) th;
            }
            return returnValue;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // ignored, the rows are already read
            }
        }
        return returnValue;
    }

    /**
     * Returns offsets for every row whose music hash matches a non-null wrapper, in provider
     * order. It returns an empty list for null or empty input, and the rows read so far if an
     * exception occurs.
     */
    public static ArrayList<HashOffset> queryByMusicHashes(List<KGMusicWrapper> musics) {
        ArrayList<HashOffset> returnValue = new ArrayList<>();
        if (musics == null || musics.size() == 0) {
            return returnValue;
        }
        try {
            StringBuilder where = new StringBuilder();
            where.append("music_hash").append("");
            List<String> selectionArgs = new ArrayList<>();
            int N = musics.size();
            for (int i = 0; i < N; i++) {
                KGMusicWrapper wrapper = (KGMusicWrapper) musics.get(i);
                if (wrapper != null) {
                    where.append("?,");
                    selectionArgs.add(String.valueOf(wrapper.getMusicHash()));
                }
            }
            where.deleteCharAt(where.length() - 1);
            where.append(")");
            Cursor cursor = null;
            try {
                // A null projection reads every column. The file hash is copied into each result,
                // but the music hash is not.
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FeeListenPartColumns.LISTEN_PART_URI, null, where.toString(), selectionArgs.toArray(new String[0]), null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        HashOffset off = new HashOffset();
                        off.setStartByte(cursor.getLong(cursor.getColumnIndexOrThrow("start_byte")));
                        off.setStartMs(cursor.getLong(cursor.getColumnIndexOrThrow("start_ms")));
                        off.setEndByte(cursor.getLong(cursor.getColumnIndexOrThrow("end_byte")));
                        off.setEndMs(cursor.getLong(cursor.getColumnIndexOrThrow("")));
                        off.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("file_hash")));
                        returnValue.add(off);
                        cursor.moveToNext();
                    }
                }
            } finally {
                // The finally block closes the cursor even when reading a row throws, before the
                // outer catch logs the exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return returnValue;
    }

    /**
     * Returns the first offset stored for the song's music hash, or null when none is found. With
     * several rows for one music hash, the pick follows provider order, since no sort order is
     * given.
     */
    public static HashOffset queryOne(KGMusicWrapper song) {
        ArrayList<KGMusicWrapper> list = new ArrayList<>();
        list.add(song);
        ArrayList<HashOffset> offses = queryByMusicHashes(list);
        if (offses.size() > 0) {
            return (HashOffset) offses.get(0);
        }
        return null;
    }
}
