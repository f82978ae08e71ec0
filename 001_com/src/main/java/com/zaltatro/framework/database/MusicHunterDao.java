/*
 * Stores and reads music recognition history rows in the music_hunter_record table through the
 * Android content resolver, mostly via MusicHunterRecordContract.recordPathUri. Reads build a
 * result_type filter, walk the cursor and map each row into a MusicHunterRecord: rows with
 * result_type 3 carry full song metadata, and other rows carry only a save path. Writes go the
 * other way through toContentValues, which applies the same split based on isSongResult. Reads and
 * writes touch the RES_HASH, RES_SIZE, SUPER_HASH and SUPER_SIZE columns only when a one-time
 * schema check, cached in a static field, finds RES_HASH in the table. The query methods close
 * their cursor before returning.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.utils.CursorUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class MusicHunterDao {
    /**
     * Shared list that queryRecords clears at the start of every call and hands back when no
     * cursor is obtained, so callers receiving it all hold the same instance.
     */
    public static ArrayList<MusicHunterRecord> EMPTY_RECORDS = new ArrayList<>(0);
    /**
     * Tri-state cache: null means the schema has not been checked yet; once set, the stored answer
     * is reused by every later read and write in this process.
     */
    private static Boolean resHashColumnExists = null;

    // 检查表中是否存在 RES_HASH 列，结果缓存
    private static boolean isResHashSupported() {
        // The check runs against a readable database from DatabaseHelperV7, only on the first
        // call; later calls skip the schema lookup entirely.
        if (resHashColumnExists == null) {
            resHashColumnExists = SqlSchemaUtils.columnExists(
                    DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getReadableDatabase(),
                    "music_hunter_record",
                    "RES_HASH");
        }
        return resHashColumnExists;
    }

    /**
     * 查询歌曲识别记录
     */
    public static ArrayList<MusicHunterRecord> getSongRecords() {
        // Any resultType other than 1 makes queryRecords filter on result_type 3, so passing 0
        // here selects only the song rows, newest first.
        return queryRecords(0, null);
    }

    /**
     * 查询非歌曲识别记录
     */
    public static ArrayList<MusicHunterRecord> getHistoryRecords() {
        // A resultType of 1 expands to the filter result_type in (2,1,0), the same values
        // updateRecord writes, with no limit.
        return queryRecords(1, null);
    }

    public static int getResultTypeCount(int resultType) {
        // The whole SELECT statement is passed in the selection slot of the query below, with null
        // projection, arguments and sort order. Because rows are ordered by result_type_count
        // descending, the first row holds the largest count stored for that type.
        String sql = "SELECT "
                + "music_hunter_record._id"
                + ",music_hunter_record.trackName"
                + ",music_hunter_record.trackName"
                + ",music_hunter_record.topic"
                + ",music_hunter_record.albumName"
                + ",music_hunter_record.album_id"
                + ",music_hunter_record.track_id"
                + ",music_hunter_record.artistName"
                + ",music_hunter_record.genre"
                + ",music_hunter_record.artist_id"
                + ",music_hunter_record.size"
                + ",music_hunter_record.hashValue"
                + ",music_hunter_record.bitrate"
                + ",music_hunter_record.duration"
                + ",music_hunter_record.m4a_hash"
                + ",music_hunter_record.m4a_size"
                + ",music_hunter_record.m4aUrl"
                + ",music_hunter_record.hash_320"
                + ",music_hunter_record.size_320"
                + ",music_hunter_record.sq_hash"
                + ",music_hunter_record.sq_size"
                + ",music_hunter_record.RES_HASH"
                + ",music_hunter_record.RES_SIZE"
                + ",music_hunter_record.SUPER_HASH"
                + ",music_hunter_record.SUPER_SIZE"
                + ",music_hunter_record.mvHashvalue"
                + ",music_hunter_record.mvtrack"
                + ",music_hunter_record.mvtype"
                + ",music_hunter_record.mv_match_time"
                + ",music_hunter_record.save_date_time"
                + ",music_hunter_record.result_type"
                + ",music_hunter_record.record_type"
                + ",music_hunter_record.result_type_count"
                + ",music_hunter_record.finish_time"
                + ",music_hunter_record.save_path"
                + ",music_hunter_record.is_server_hash"
                + " FROM music_hunter_record"
                + " WHERE result_type = " + resultType
                + " order by result_type_count desc";
        // Stays 0 when the query throws, returns null or returns no rows, so callers cannot tell
        // an empty table from a failed query.
        int val = 0;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_OPEN_PATH_URI, null,
                    sql, null, null);
            if (c != null && c.moveToFirst()) {
                val = c.getInt(c.getColumnIndexOrThrow("result_type_count"));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return val;
    }

    public static ArrayList<MusicHunterRecord> queryRecords(int resultType, String limtSql) {
        EMPTY_RECORDS.clear();
        StringBuffer vals = new StringBuffer();
        // Builds the IN list: for resultType 1 it is "2,1,0", for anything else it is "3".
        if (resultType != 1) {
            vals.append(3);
        } else {
            vals.append(2);
            vals.append(",");
            vals.append(1);
            vals.append(",");
            vals.append(0);
        }

        String selection = "result_type in (" + vals.toString() + ")";
        String sortOrder = "save_date_time desc ";
        // limtSql is appended after the ORDER BY text, which is how paging reaches the provider;
        // for example getRecordsPage(2) yields "save_date_time desc  LIMIT 5 OFFSET 2".
        sortOrder += limtSql == null ? "" : limtSql;
        Cursor c = null;
        try {
            // A query that throws leaves c null, which falls through to returning EMPTY_RECORDS
            // rather than propagating the exception.
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicHunterRecordContract.recordPathUri, null, selection, null, sortOrder);
        } catch (Exception e) {

        }
        if (c != null) {
            ArrayList<MusicHunterRecord> musicRecords = new ArrayList<>();
            try {
                // moveToFirst on an empty cursor leaves it after the last row, so the loop body
                // never runs and an empty new list is returned.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    MusicHunterRecord r = new MusicHunterRecord();
                    // Read first because it decides which group of columns the rest of the row is
                    // mapped from.
                    int _resultType = c.getInt(c.getColumnIndexOrThrow("result_type"));
                    r.setResultType(_resultType);
                    r.setRecordType(c.getInt(c.getColumnIndexOrThrow("record_type")));
                    r.setId((long) c.getInt(c.getColumnIndexOrThrow("_id")));
                    r.setSaveDateTime(c.getString(c.getColumnIndexOrThrow("save_date_time")));
                    r.setResultTypeCount(c.getInt(c.getColumnIndexOrThrow("result_type_count")));
                    // Only song results (result_type 3) have their metadata columns read; history
                    // rows skip straight to save_path.
                    if (_resultType == 3) {
                        r.setFinishTime(c.getDouble(c.getColumnIndexOrThrow("finish_time")));
                        // album_id is read twice, once as text and once as an int, and each form
                        // is stored on the record separately.
                        r.setAlbumIdString(c.getString(c.getColumnIndexOrThrow("album_id")));
                        r.setAlbumId((long) c.getInt(c.getColumnIndexOrThrow("album_id")));
                        r.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
                        r.setArtistId((long) c.getInt(c.getColumnIndexOrThrow("artist_id")));
                        r.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                        r.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                        r.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                        r.setDuration((long) c.getInt(c.getColumnIndexOrThrow("duration")));
                        r.setGenre(c.getString(c.getColumnIndexOrThrow("genre")));
                        r.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
                        r.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                        r.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
                        r.setM4aSize((long) c.getInt(c.getColumnIndexOrThrow("m4a_size")));
                        r.setM4aUrl(c.getString(c.getColumnIndexOrThrow("m4aUrl")));
                        r.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                        r.setMvTrack(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
                        r.setMvType(c.getInt(c.getColumnIndexOrThrow("mvtype")));
                        r.setIsServerHash(c.getInt(c.getColumnIndexOrThrow("is_server_hash")));
                        r.setSize((long) c.getInt(c.getColumnIndexOrThrow("size")));
                        r.setSize320(c.getInt(c.getColumnIndexOrThrow("size_320")));
                        r.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
                        r.setSqSize(c.getInt(c.getColumnIndexOrThrow("sq_size")));
                        r.setTrackId((long) c.getInt(c.getColumnIndexOrThrow("track_id")));
                        r.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
                        r.setTopic(c.getString(c.getColumnIndexOrThrow("topic")));
                        r.setSongType(c.getString(c.getColumnIndex("songType")));
                        // Leftover columns are collected by CursorUtil.readExtras from the same
                        // cursor position.
                        r.setExtras(CursorUtil.readExtras(c));

                        // These columns are read only when the cached schema check found RES_HASH,
                        // because getColumnIndexOrThrow would throw on a table that lacks them.
                        if (isResHashSupported()) {
                            r.setResHash(c.getString(c.getColumnIndexOrThrow("RES_HASH")));
                            r.setResSize(c.getLong(c.getColumnIndexOrThrow("RES_SIZE")));
                            r.setSuperHash(c.getString(c.getColumnIndexOrThrow("SUPER_HASH")));
                            r.setSuperSize(c.getLong(c.getColumnIndexOrThrow("SUPER_SIZE")));
                        }
                    } else {
                        r.setSavePath(c.getString(c.getColumnIndexOrThrow("save_path")));
                    }
                    musicRecords.add(r);
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return musicRecords;
        }
        return EMPTY_RECORDS;
    }

    /**
     * Maps a fixed subset of columns from every row regardless of result_type, and closes the
     * cursor it is given, so the caller must not use that cursor afterwards. A null cursor yields
     * an empty list.
     */
    public static ArrayList<MusicHunterRecord> cursorToRecords(Cursor c) {
        ArrayList<MusicHunterRecord> musicRecords = new ArrayList<>();
        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    MusicHunterRecord r = new MusicHunterRecord();
                    r.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                    r.setSaveDateTime(c.getString(c.getColumnIndexOrThrow("save_date_time")));
                    r.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                    r.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                    r.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                    r.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                    r.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
                    r.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                    r.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
                    r.setM4aSize(c.getLong(c.getColumnIndexOrThrow("m4a_size")));
                    r.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                    r.setIsServerHash(c.getInt(c.getColumnIndexOrThrow("is_server_hash")));
                    r.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
                    r.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                    r.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                    r.setSqSize(c.getLong(c.getColumnIndexOrThrow("sq_size")));
                    r.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
                    r.setResultTypeCount(c.getInt(c.getColumnIndexOrThrow("result_type_count")));

                    // Same schema gate as in queryRecords, so rows from a table without the
                    // optional columns still map.
                    if (isResHashSupported()) {
                        r.setResHash(c.getString(c.getColumnIndexOrThrow("RES_HASH")));
                        r.setResSize(c.getLong(c.getColumnIndexOrThrow("RES_SIZE")));
                        r.setSuperHash(c.getString(c.getColumnIndexOrThrow("SUPER_HASH")));
                        r.setSuperSize(c.getLong(c.getColumnIndexOrThrow("SUPER_SIZE")));
                    }
                    musicRecords.add(r);
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return musicRecords;
    }

    /**
     * Returns the new row id taken from the last path segment of the Uri the provider returns, for
     * example 42 from a Uri ending in "/42". It returns -1 for a null record, an insert that
     * throws, or a null Uri.
     */
    public static long insertRecord(MusicHunterRecord record) {
        if (record == null) {
            return -1;
        }
        // toContentValues is shared with bulk conversion, so a one-element array is built and its
        // only entry is used.
        ContentValues[] vals = toContentValues(new MusicHunterRecord[]{record});
        Uri rt = null;
        try {
            rt = KGCommonApplication.getContext().getContentResolver().insert(MusicHunterRecordContract.recordPathUri, vals[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rt != null) {
            long id = ContentUris.parseId(rt);
            return id;
        }
        return -1;
    }

    /**
     * Matches on track name and display name together. String.valueOf turns a null name into the
     * literal text "null", which is then compared as an ordinary string.
     */
    public static boolean hasRecord(MusicHunterRecord record) {
        String selection = "trackName = ?" +
                " AND display_name = ?";
        String[] selectionArgs = new String[]{String.valueOf(record.getTrackName()), String.valueOf(record.getDisplayName())};

        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), MusicHunterRecordContract.recordPathUri, null, selection, selectionArgs, null);
        } catch (Exception e) {
        }
        if (c == null) {
            return false;
        }
        // cursorToRecords closes the cursor, so no separate cleanup is needed here; any matching
        // row makes the result true.
        ArrayList<MusicHunterRecord> list = cursorToRecords(c);
        return list.size() > 0;
    }

    /**
     * Builds a comma-separated id list; records with ids 4 and 9 give "_id in (4, 9)". Returns the
     * number of rows the provider reports as deleted.
     */
    public static int deleteRecords(ArrayList<MusicHunterRecord> records) {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < records.size(); i++) {
            if (ids.length() > 0) {
                //条件之间用逗号隔开
                ids.append(", ");
            }
            ids.append(records.get(i).getId());
        }
        //里面条件用小括号包起来
        String whereClause = "_id in (" + ids.toString() + ")";
        int ret = KGCommonApplication.getContext().getContentResolver().delete(MusicHunterRecordContract.recordPathUri, whereClause, null);
        return ret;
    }

    /**
     * Deletes rows whose result_type is 2, 3, 1 or 0, which covers both the song and history
     * filters used by queryRecords.
     */
    public static void clearRecords() {
        StringBuffer vals = new StringBuffer();
        vals.append(2);
        vals.append(",");
        vals.append(3);
        vals.append(",");
        vals.append(1);
        vals.append(",");
        vals.append(0);

        String whereClause = "result_type in (" + vals.toString() + ")";
        KGCommonApplication.getContext().getContentResolver().delete(MusicHunterRecordContract.recordPathUri, whereClause, null);
    }

    public static void deleteRecordById(long id) {
        String selection = "_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        KGCommonApplication.getContext().getContentResolver().delete(MusicHunterRecordContract.recordPathUri, selection, selectionArgs);
    }

    /**
     * true stores result_type 2 and false stores 0; both values fall in the history filter.
     * save_date_time is reset to the current time, so the row moves to the top of the newest-first
     * ordering.
     */
    public static void updateRecord(long recordId, boolean bool, int count) {
        ContentValues cv = new ContentValues();
        cv.put("result_type", bool ? 2 : 0);
        cv.put("save_date_time", MusicHunterRecord.formatDateTime(System.currentTimeMillis()));
        cv.put("result_type_count", count);
        String selection = "_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(recordId)};
        KGCommonApplication.getContext().getContentResolver().update(MusicHunterRecordContract.recordPathUri, cv, selection, selectionArgs);
    }

    /**
     * Removes every row with that display name, not just one. A null name becomes the text "null"
     * through String.valueOf.
     */
    public static void deleteByDisplayName(String displayName) {
        String selection = "display_name = ? ";
        String[] selectionArgs = new String[]{String.valueOf(displayName)};
        KGCommonApplication.getContext().getContentResolver().delete(MusicHunterRecordContract.recordPathUri, selection, selectionArgs);
    }

    /**
     * Deletes by display name, not by id, so other rows sharing the target's display name are
     * removed too.
     */
    public static void deleteRecordItem(MusicHunterRecord targetRecord) {
        deleteByDisplayName(targetRecord.getDisplayName());
    }

    public static ArrayList<MusicHunterRecord> getRecordsPage(int page) {
        // page is used directly as the row offset with a fixed page size of 5, so page 0 covers
        // rows 0 to 4 and page 1 covers rows 1 to 5.
        String subSql = " LIMIT " + 5 + " OFFSET " + page;
        return queryRecords(1, subSql);
    }

    /**
     * Produces one ContentValues per input record at the same index. Common fields are always
     * written; non-song records add only save_path, while song records add metadata read from
     * getSong().
     */
    public static ContentValues[] toContentValues(MusicHunterRecord[] recordArr) {
        ContentValues[] cvArr = new ContentValues[recordArr.length];
        for (int i = 0; i < recordArr.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("save_date_time", recordArr[i].getSaveDateTime());
            cv.put("finish_time", recordArr[i].getFinishTime());
            cv.put("result_type", recordArr[i].getResultType());
            cv.put("record_type", recordArr[i].getRecordType());
            cv.put("result_type_count", recordArr[i].getResultTypeCount());

            if (!recordArr[i].isSongResult()) {
                cv.put("save_path", recordArr[i].getSavePath());
            } else {
                cv.put("display_name", recordArr[i].getSong().getDisplayName());
                cv.put("trackName", recordArr[i].getSong().getTrackName());
                cv.put("topic", recordArr[i].getSong().getTopic());
                cv.put("albumName", recordArr[i].getSong().getAlbumName());
                cv.put("album_id", recordArr[i].getSong().getAlbumId());
                cv.put("track_id", recordArr[i].getSong().getTrackId());
                // The artist column is derived from the display name rather than taken from the
                // song object, and falls back to a fixed default string when no artist prefix is
                // found.
                cv.put("artistName", parseArtistName(recordArr[i].getSong().getDisplayName()));
                cv.put("genre", recordArr[i].getSong().getGenre());
                cv.put("artist_id", recordArr[i].getSong().getArtistId());
                // add_date and modified_date come from separate clock reads, so they can differ
                // slightly.
                cv.put("add_date", System.currentTimeMillis());
                cv.put("modified_date", System.currentTimeMillis());
                cv.put("size", recordArr[i].getSong().getSize());
                cv.put("hashValue", recordArr[i].getSong().getHashValue());
                cv.put("bitrate", recordArr[i].getSong().getBitrate());
                cv.put("duration", recordArr[i].getSong().getDuration());
                cv.put("m4a_hash", recordArr[i].getSong().getM4aHash());
                cv.put("m4a_size", recordArr[i].getSong().getM4aSize());
                cv.put("m4aUrl", recordArr[i].getSong().getM4aUrl());
                cv.put("hash_320", recordArr[i].getSong().getHash320());
                cv.put("size_320", recordArr[i].getSong().getSize320());
                cv.put("sq_hash", recordArr[i].getSong().getSqHash());
                cv.put("sq_size", recordArr[i].getSong().getSqSize());
                cv.put("mvHashvalue", recordArr[i].getSong().getMvHashValue());
                cv.put("mvtrack", recordArr[i].getSong().getMvTrack());
                cv.put("mvtype", recordArr[i].getSong().getMvType());
                cv.put("mv_match_time", recordArr[i].getSong().getMvMatchTime());//mv
                cv.put("is_server_hash", recordArr[i].getSong().getServerHashType());
                cv.put("songType", recordArr[i].getSong().getSongType());
                cv.put("mix_id", recordArr[i].getSong().getMixId());

                // Writing these keys to a table that lacks the columns would make the insert fail,
                // so they are added only when the schema check passed.
                if (isResHashSupported()) {
                    cv.put("RES_HASH", recordArr[i].getSong().getResHash());
                    cv.put("RES_SIZE", recordArr[i].getSong().getResSize());
                    cv.put("SUPER_HASH", recordArr[i].getSong().getSuperHash());
                    cv.put("SUPER_SIZE", recordArr[i].getSong().getSuperSize());
                }
            }
            cvArr[i] = cv;
        }
        return cvArr;
    }

    /**
     * Takes the text before the first " - ", or failing that before the first "-", trimmed. For
     * example "Singer - Song" gives "Singer" (index 6) and "A-B" gives "A" (index 1). A null or
     * empty name, or a dash at position 0 as in "-Song", keeps the default.
     */
    private static String parseArtistName(String displayName) {
        String artist_name = "\u672a\u77e5\u6b4c\u624b";
        if (!TextUtils.isEmpty(displayName)) {
            int index = displayName.indexOf(" - ");
            if (index == -1) {
                index = displayName.indexOf("-");
            }
            if (index > 0) {
                artist_name = displayName.substring(0, index).trim();
            }
        }
        return artist_name;
    }

    /**
     * SOURCE retention means the compiler discards this annotation, so it has no effect at
     * runtime; it declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MusicRecordType {

    }
}
