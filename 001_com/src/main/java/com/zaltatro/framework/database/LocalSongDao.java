/*
 * Reads and writes song rows through the app's content provider. Queries build a selection and
 * pass it to a query call, then hand the cursor to one of several readers that turn each row into
 * a KGSong and close the cursor. The list readers return the shared emptySongs list when the
 * cursor is null or reading throws an Exception, so a failed query shows up as an empty result
 * rather than an error. Listing local songs also writes the resulting order back into
 * sorted_index, and the existence checks reset any row whose file is gone, so several reads also
 * write to the database. The writes cover soft deletion, inserting rows for songs not yet stored,
 * resetting rows, pinyin and digit names and removing duplicate local rows, and buildSectionIndex
 * groups the pinyin-sorted local songs into letter sections.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongLetterIndex;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.utils.CursorUtil;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * All members are static and the class keeps no per-instance state; the one mutable shared value
 * is emptySongs.
 */
public class LocalSongDao {
    /**
     * Column set used by every full-row query here. The readers look columns up by name, and most
     * use getColumnIndexOrThrow, so dropping a name from this array makes those readers throw
     * IllegalArgumentException, which the list readers catch and turn into an empty result.
     */
    private static final String[] PROJECTION = new String[]{"_id", "sid", "type", "trackName", "albumName", "artistName", "size", "duration", "hashValue", "filePath", "parentPath", "error", "netType", "playCount", "display_name", "bitrate", "extName", "m4aUrl", "mvHashvalue", "mvtrack", "mvtype", "mv_match_time", "mime_type", "is_delete", "m4a_size", "m4a_hash", "hash_320", "size_320", "sorted_index", "file_pinyin_name", "file_pinyin_name_simple", "file_digit_name", "file_digit_name_simple", "quality", "sq_hash", "sq_size", "RES_HASH", "RES_SIZE", "SUPER_HASH", "SUPER_SIZE"};
    /**
     * The three columns cursorToSongListBasic reads: row id, hash and extension.
     */
    private static final String[] PROJECTION_HASH_EXT = new String[]{"_id", "hashValue", "extName"};
    /**
     * Shared result for the list readers when they get a null cursor or hit an Exception. Every
     * such caller receives this same instance, so adding to a returned empty list changes what
     * later empty results contain.
     */
    public static ArrayList<KGSong> emptySongs = new ArrayList(0);

    /**
     * Reads every row of the cursor into an array sized by getCount and closes the cursor on each
     * path. A null cursor or an Exception while reading yields EmptyConstants.EMPTY_SONG_ARRAY,
     * and the Exception is only printed. Any other Throwable, such as an Error, is rethrown after
     * the cursor is closed. The source string is passed unchanged to every KGSong it builds.
     */
    public static KGSong[] toSongArray(Cursor cursor, String source) {
        Throwable th;
        if (cursor != null) {
            try {
                // The loop visits each row exactly once, starting from the first, so i never
                // passes getCount minus one and every slot is filled when the loop ends.
                KGSong[] kGSongArr = new KGSong[cursor.getCount()];
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    KGSong kGSong = new KGSong(source);
                    kGSong.setId((long) cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    kGSong.setSid((long) cursor.getInt(cursor.getColumnIndexOrThrow("sid")));
                    kGSong.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                    kGSong.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
                    kGSong.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
                    kGSong.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    kGSong.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                    kGSong.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                    kGSong.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                    kGSong.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                    kGSong.setNetType(cursor.getInt(cursor.getColumnIndexOrThrow("netType")));
                    kGSong.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
                    kGSong.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                    kGSong.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    // hasMv depends only on whether mvHashvalue is null: an empty string still
                    // marks the song as having an MV.
                    boolean hasMv = true;
                    if (kGSong.getMvHashValue() == null) {
                        hasMv = false;
                    }
                    kGSong.setHasMv(hasMv);
                    kGSong.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                    kGSong.setExtName(cursor.getString(cursor.getColumnIndex("extName")));
                    kGSong.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    kGSong.setPinyinName(cursor.getString(cursor.getColumnIndexOrThrow("file_pinyin_name")));
                    kGSong.setPinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_pinyin_name_simple")));
                    kGSong.setDigitName(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name")));
                    kGSong.setDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name_simple")));
                    // m4a_size is optional. When the cursor lacks the column, getColumnIndex
                    // returns -1 and the song keeps its default size. The stored long is cast to
                    // int, so values above Integer.MAX_VALUE wrap.
                    int columnIndex = cursor.getColumnIndex("m4a_size");
                    if (columnIndex != -1) {
                        kGSong.setM4aSize((int) cursor.getLong(columnIndex));
                    }
                    kGSong.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
                    kGSong.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                    kGSong.setSize320(cursor.getInt(cursor.getColumnIndexOrThrow("size_320")));
                    kGSong.setQuality(cursor.getInt(cursor.getColumnIndexOrThrow("quality")));
                    kGSong.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                    // The sq, res and super sizes are read with getInt and widened to long, so
                    // only values within the int range come through as stored.
                    kGSong.setSqSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("sq_size")));
                    kGSong.setResHash(cursor.getString(cursor.getColumnIndexOrThrow("RES_HASH")));
                    kGSong.setResSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("RES_SIZE")));
                    kGSong.setSuperHash(cursor.getString(cursor.getColumnIndexOrThrow("SUPER_HASH")));
                    kGSong.setSuperSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("SUPER_SIZE")));
                    kGSong.setAddDate(cursor.getLong(cursor.getColumnIndexOrThrow("add_date")));
                    kGSong.setMixId(CursorUtil.getMixId(cursor));
                    kGSongArr[i] = kGSong;
                    cursor.moveToNext();
                    i++;
                }
                if (cursor != null) {
                    cursor.close();
                }
                return kGSongArr;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th2) {
                th = th2;
                if (cursor != null) {
                    cursor.close();
                }
                throw th2;
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return EmptyConstants.EMPTY_SONG_ARRAY;
    }

    /**
     * Soft delete: sets is_delete to 1 and leaves the row in place. The local-song selections in
     * this class accept only is_delete 0 or NULL, so the row drops out of getLocalSongs and
     * countSongs. Returns the number of rows updated, which is 0 when no row has this id.
     */
    public static int markSongDeleted(long songid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_delete", Integer.valueOf(1));
        return KGCommonApplication.getContext().getContentResolver().update(ProviderContract.Songs.contentTableUri, contentValues, "_id = " + songid, null);
    }

    /**
     * Lists local, non-deleted songs (type 0, is_delete 0 or NULL) in one of four orders: 0 is
     * newest add_date first, 1 is display name in localized ascending order, 2 is most played
     * first, and any other value uses the stored sorted_index. The resulting order is then written
     * back into sorted_index, so a later query sorted by sorted_index returns the same list.
     */
    private static ArrayList<KGSong> queryLocalSongs(int sortMode) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("type").append("=").append("0");
        stringBuilder.append(" AND ");
        stringBuilder.append("(").append("is_delete").append("=").append("0").append(" OR ");
        stringBuilder.append("is_delete").append(" IS ").append(" NULL ").append(")");
        String sortOrder = "sorted_index";
        if (sortMode == 0) {
            sortOrder = "add_date DESC";
        } else if (sortMode == 1) {
            sortOrder = "display_name COLLATE LOCALIZED ASC";
        } else if (sortMode == 2) {
            sortOrder = "playCount DESC";
        }
        Cursor cursor = null;
        try {
            // A failing query leaves the cursor null. Both readers below then return the shared
            // emptySongs list instead of throwing.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ProviderContract.Songs.contentTableUri, PROJECTION, stringBuilder.toString(), null, sortOrder);
        } catch (Exception unused) {
        }
        // Mode 1 does not use readSongsAndSyncIndex. It reads the rows with list type -1, reorders
        // them and rewrites sorted_index for every row of the new order.
        if (sortMode == 1) {
            ArrayList cursorToSongList = cursorToSongList(cursor, -1, MediaPathConstants.localMusicPath);
            ArrayList<KGSong> arrayList = new ArrayList(0);
            // Rotate the list so that names starting with a CJK character come first
            for (int i = 0; i < cursorToSongList.size(); i++) {
                // Only the first character of each display name is tested against the CJK range
                // U+4E00 to U+9FA5. Example: for names ordered A, B, C1, D where only C1 starts
                // with a CJK character, the hit at i = 2 gives C1, D, A, B. The tail from the
                // first CJK name comes first, followed by the earlier names in their original
                // order.
                if (((KGSong) cursorToSongList.get(i)).getDisplayName().substring(0, 1).matches("[\\u4E00-\\u9FA5]")) {
                    arrayList.addAll(cursorToSongList.subList(i, cursorToSongList.size()));
                    arrayList.addAll(cursorToSongList.subList(0, i));
                    break;
                }
            }
            // Positions 0 to n-1 of the rotated list become the rows' sorted_index, which makes
            // the rotation the stored order.
            updateSortIndex(arrayList);
            return arrayList;
        }
        // For modes other than 1, sorted_index is updated only for rows whose stored value differs
        // from their position in the result.
        return readSongsAndSyncIndex(cursor);
    }

    /**
     * Reads with mode 0. Besides returning the songs newest first, it also rewrites sorted_index
     * to that order.
     */
    public static ArrayList<KGSong> getLocalSongs() {
        return queryLocalSongs(0);
    }

    /**
     * Uses the same type and is_delete filter as queryLocalSongs, so the count matches the size of
     * getLocalSongs when no query fails.
     */
    public static int countSongs() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("type").append("=").append("0");
        stringBuilder.append(" AND ");
        stringBuilder.append("(").append("is_delete").append("=").append("0").append(" OR ");
        stringBuilder.append("is_delete").append(" IS ").append(" NULL").append(")");
        return countRows(ProviderContract.Songs.contentTableUri, stringBuilder.toString(), null);
    }

    /**
     * Projecting count(*) gives one row with one column, and that value is returned. A query
     * Exception or a null cursor gives 0, and a cursor without columns also leaves count at 0.
     */
    private static int countRows(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), uri, new String[]{"count(*)"}, selection, selectionArgs, null);
        } catch (Exception unused) {
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getColumnCount() > 0) {
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * True only when the first matching row, ordered by sorted_index, points at a file that
     * exists. A row matches on hash and extension compared case-insensitively, on the exact
     * quality code, on type 0 and on is_delete equal to 0. A null or empty hash returns false
     * without querying, and a query Exception returns false after printing it.
     */
    public static boolean existsLocalSong(String hash, String extName, int quality) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        boolean found = false;
        Cursor cursor = null;
        try {
            // The quality code and type are concatenated into the SQL as numbers; only the hash
            // and the extension are bound as arguments.
            String selection = "hashValue = ? COLLATE NOCASE  AND extName = ? COLLATE NOCASE  AND quality = " + quality + " AND type=" + 0 + " AND is_delete = 0";
            // extName goes through String.valueOf, so a null extension is bound as the text null
            // and matches only a row storing that text.
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), ProviderContract.Songs.contentTableUri, PROJECTION, selection, new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                // Only the first matching row is checked, even if later matching rows point at
                // files that exist.
                if (FileUtils.isFileExist(cursor.getString(cursor.getColumnIndexOrThrow("filePath")))) {
                    found = true;
                } else {
                    // A matching row whose file is gone is reset. resetSong sets its type to 1 and
                    // its path to empty, so the same row no longer matches type 0 on the next
                    // call, and this call returns false.
                    resetSong(id);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Same lookup as existsLocalSong, but for rows of type 1 with netType 2 and with no is_delete
     * condition. A match whose file is missing is reset, and resetSong sets netType to 0, so that
     * row stops matching here afterwards.
     */
    public static boolean existsCachedSong(String hash, String extName, int quality) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        boolean found = false;
        Cursor cursor = null;
        try {
            String selection = "hashValue = ? COLLATE NOCASE  AND extName = ? COLLATE NOCASE  AND quality = " + quality + " AND type=" + 1 + " AND netType=2";
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), ProviderContract.Songs.contentTableUri, PROJECTION, selection, new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                if (FileUtils.isFileExist(cursor.getString(cursor.getColumnIndexOrThrow("filePath")))) {
                    found = true;
                } else {
                    resetSong(id);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Reads the row the cursor currently points at; the caller positions the cursor and closes it.
     * Unlike the list readers, it also sets playCount and mvType, but it sets neither hasMv nor
     * the pinyin and digit names.
     */
    private static KGSong readSong(Cursor cursor, String source) {
        KGSong kGSong = new KGSong(source);
        kGSong.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        kGSong.setSid((long) cursor.getInt(cursor.getColumnIndexOrThrow("sid")));
        kGSong.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
        kGSong.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
        kGSong.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
        kGSong.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        kGSong.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        kGSong.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
        kGSong.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
        kGSong.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        kGSong.setNetType(cursor.getInt(cursor.getColumnIndexOrThrow("netType")));
        kGSong.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
        kGSong.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
        kGSong.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("extName")));
        kGSong.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
        kGSong.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
        kGSong.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
        kGSong.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
        kGSong.setPlayCount(cursor.getInt(cursor.getColumnIndexOrThrow("playCount")));
        int columnIndex = cursor.getColumnIndex("m4a_size");
        if (columnIndex != -1) {
            kGSong.setM4aSize((int) cursor.getLong(columnIndex));
        }
        kGSong.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
        kGSong.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
        kGSong.setSize320(cursor.getInt(cursor.getColumnIndexOrThrow("size_320")));
        kGSong.setQuality(cursor.getInt(cursor.getColumnIndexOrThrow("quality")));
        kGSong.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
        kGSong.setSqSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("sq_size")));
        kGSong.setResHash(cursor.getString(cursor.getColumnIndexOrThrow("RES_HASH")));
        kGSong.setResSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("RES_SIZE")));
        kGSong.setSuperHash(cursor.getString(cursor.getColumnIndexOrThrow("SUPER_HASH")));
        kGSong.setSuperSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("SUPER_SIZE")));
        kGSong.setMixId(CursorUtil.getMixId(cursor));
        return kGSong;
    }

    /**
     * Ids of 0 or less return null without a query. The record-id URI selects one row. Null comes
     * back when there is no row or the query throws, and the cursor is closed in the finally block
     * either way.
     */
    public static KGSong getSongById(long id, String source) {
        KGSong kGSong = null;
        if (id <= 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ProviderContract.appendRecordId(ProviderContract.Songs.contentUri, id), PROJECTION, null, null, "sorted_index");
            if (cursor != null && cursor.moveToFirst()) {
                kGSong = readSong(cursor, source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return kGSong;
    }

    /**
     * Deletes every row whose filePath equals the argument exactly, case included, and returns how
     * many rows were removed.
     */
    public static int deleteByFilePath(String filePath) {
        return KGCommonApplication.getContext().getContentResolver().delete(ProviderContract.Songs.contentTableUri, "filePath =?", new String[]{filePath});
    }

    /**
     * Order matters here. The path is read first, the file is deleted with the given mode, then
     * resetSong blanks this row's path and makes it type 1, and last every row still holding the
     * old path is deleted. Because the reset already cleared this row's path, the final delete
     * removes only other rows with that path, and this row stays as a reset type 1 entry. Returns
     * 1 whenever the row existed, whatever the file deletion did, and 0 otherwise.
     */
    public static int deleteSongAndFile(long id, int mode) {
        KGSong songById = getSongById(id, "未知来源");
        if (songById != null) {
            String filePath = songById.getFilePath();
            DebugLog.log("deleteAudioFromKGSongsAndFileById : " + filePath);
            FileUtils.deleteFile(filePath, mode);
            resetSong(id);
            deleteByFilePath(songById.getFilePath());
            return 1;
        }
        return 0;
    }

    /**
     * Returns the _id of the first row matching hash and extension case-insensitively, across
     * every type and deletion state. Sorting by type ascending puts type 0 rows ahead of type 1,
     * so a local row wins over another row with the same hash. Returns -1 for an empty hash, no
     * match or a query Exception.
     */
    public static long findSongId(String hash, String extName) {
        long id = -1;
        if (TextUtils.isEmpty(hash)) {
            return -1;
        }
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("hashValue").append(" = ").append("?").append(" COLLATE NOCASE ").append(" AND ").append("extName").append(" = ? COLLATE NOCASE");
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), ProviderContract.Songs.contentTableUri, PROJECTION, stringBuilder.toString(), new String[]{hash, String.valueOf(extName)}, "type asc");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
            if (cursor != null) {
                cursor.close();
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Same match as findSongId, but ordered by sorted_index, so the first row in stored list order
     * wins whatever its type. A null cursor returns -1 directly.
     */
    public static long findSongIdByHash(String hash, String extName) {
        long id = -1;
        if (TextUtils.isEmpty(hash)) {
            return -1;
        }
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("hashValue").append(" = ").append("?").append(" COLLATE NOCASE ").append(" AND ").append("extName").append(" = ? COLLATE NOCASE");
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), ProviderContract.Songs.contentTableUri, PROJECTION, stringBuilder.toString(), new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (cursor == null) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
            cursor.close();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns an id for the song and inserts a type 1 row only when no stored row is found. A null
     * song gives -1, and a type 0 song gives its own id without touching the database. Otherwise
     * the id from BackgroundServiceUtil.findCachedSongId is used when it is 0 or more. A negative
     * result falls back to findSongId when the song is local-first, and to findSongIdByHash
     * otherwise.
     */
    public static long saveSong(KGSong kGSong) {
        if (kGSong == null) {
            return -1;
        }
        if (kGSong.getType() == 0) {
            return kGSong.getId();
        }
        String hashValue = kGSong.getHashValue();
        String extName = kGSong.getExtName();
        long a = BackgroundServiceUtil.findCachedSongId(hashValue, extName, kGSong.getQuality());
        // Trace: with a = -1 and isLocalFirst true, findSongId runs, and if it returns 42, 42 is
        // returned. If a is 0, no fallback runs, and since 0 is not above 0, a new row is
        // inserted.
        long findSongId = a < 0 ? kGSong.isLocalFirst() ? findSongId(hashValue, extName) : findSongIdByHash(hashValue, extName) : a;
        if (findSongId > 0) {
            return findSongId;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", Integer.valueOf(1));
        contentValues.put("hashValue", hashValue);
        contentValues.put("size", Long.valueOf(kGSong.getSize()));
        contentValues.put("bitrate", Integer.valueOf(kGSong.getBitrate()));
        contentValues.put("extName", extName);
        contentValues.put("duration", Long.valueOf(kGSong.getDuration()));
        contentValues.put("display_name", kGSong.getDisplayName());
        String W = kGSong.getArtistName();
        // The stored artist is the result of getPrimaryHost for the display name when that result
        // is non-empty; otherwise the song's own artist name is kept.
        String e = BackgroundServiceUtil.getPrimaryHost(kGSong.getDisplayName());
        if (!TextUtils.isEmpty(e)) {
            W = e;
        }
        contentValues.put("artistName", W);
        contentValues.put("trackName", kGSong.getTrackName());
        contentValues.put("netType", Integer.valueOf(kGSong.getNetType()));
        contentValues.put("mvHashvalue", kGSong.getMvHashValue());
        contentValues.put("mvtrack", Integer.valueOf(kGSong.getMvTrack()));
        contentValues.put("mvtype", Integer.valueOf(kGSong.getMvType()));
        // New rows start with no error and a play count of 0; sid, album and sorted_index are not
        // set here.
        contentValues.put("error", Integer.valueOf(0));
        contentValues.put("playCount", Integer.valueOf(0));
        contentValues.put("filePath", kGSong.getFilePath());
        contentValues.put("m4a_size", Long.valueOf(kGSong.getM4aSize()));
        contentValues.put("m4a_hash", kGSong.getM4aHash());
        contentValues.put("hash_320", kGSong.getHash320());
        contentValues.put("size_320", Long.valueOf(kGSong.getSize320()));
        contentValues.put("quality", Integer.valueOf(kGSong.getQuality()));
        contentValues.put("sq_hash", kGSong.getSqHash());
        contentValues.put("sq_size", Long.valueOf(kGSong.getSqSize()));
        contentValues.put("RES_HASH", kGSong.getResHash());
        contentValues.put("RES_SIZE", Long.valueOf(kGSong.getResSize()));
        contentValues.put("SUPER_HASH", kGSong.getSuperHash());
        contentValues.put("SUPER_SIZE", Long.valueOf(kGSong.getSuperSize()));
        Uri insert = KGCommonApplication.getContext().getContentResolver().insert(ProviderContract.Songs.contentTableUri, contentValues);
        // parseId reads the numeric last segment of the returned URI; a null URI from insert gives
        // -1.
        return insert != null ? ContentUris.parseId(insert) : -1;
    }

    /**
     * Turns a song row into a bare type 1 entry: sid, album id and artist id are zeroed, album
     * name, file path and parent path are emptied, netType becomes 0 and is_delete becomes false.
     * The same values are written first to every playlist-songs row whose songid is this id, then
     * to the songs row itself, so playlist copies keep matching the song. The row is kept, not
     * deleted.
     */
    public static void resetSong(long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sid", Integer.valueOf(0));
        contentValues.put("type", Integer.valueOf(1));
        contentValues.put("album_id", Integer.valueOf(0));
        contentValues.put("albumName", "");
        contentValues.put("artist_id", Integer.valueOf(0));
        contentValues.put("filePath", "");
        contentValues.put("parentPath", "");
        contentValues.put("netType", Integer.valueOf(0));
        contentValues.put("is_delete", Boolean.valueOf(false));
        String songSelection = "_id = " + id;
        String playlistSelection = "songid = " + id;
        KGCommonApplication.getContext().getContentResolver().update(ProviderContract.PlaylistSongs.contentTableUri, contentValues, playlistSelection, null);
        KGCommonApplication.getContext().getContentResolver().update(ProviderContract.Songs.contentTableUri, contentValues, songSelection, null);
    }

    /**
     * Writes the MV hash and match time of one row, selected by id as a bound argument. It goes
     * through SongsDatabase.SONGS_PROVIDER_URI rather than the table URI used elsewhere. Returns
     * the number of rows updated.
     */
    public static int updateMvInfo(LocalMusic localMusic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mvHashvalue", localMusic.getMvHashValue());
        contentValues.put("mv_match_time", Long.valueOf(localMusic.getMvMatchTime()));
        return KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, contentValues, "_id=?", new String[]{String.valueOf(localMusic.getId())});
    }

    /**
     * Returns local, non-deleted songs ordered by the stored file_pinyin_name, read with list type
     * 0. Unlike queryLocalSongs, an Exception from the query is not caught here, and sorted_index
     * is not rewritten.
     */
    public static ArrayList<KGSong> getSongsSortedByPinyin() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("type").append("=").append("0");
        stringBuilder.append(" AND ");
        stringBuilder.append("(").append("is_delete").append("=").append("0").append(" OR ");
        stringBuilder.append("is_delete").append(" IS ").append(" NULL ").append(")");
        return cursorToSongList(ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ProviderContract.Songs.contentTableUri, PROJECTION, stringBuilder.toString(), null, "file_pinyin_name"), 0, MediaPathConstants.localMusicPath);
    }

    /**
     * Reads every row into a new list, and each song gets the given list type and source. Columns
     * read through getColumnIndexOrThrow are required, while the pinyin, digit, m4a and size_320
     * columns are read only when present. A null cursor or an Exception while reading returns
     * emptySongs, and other Throwables are rethrown after close. The cursor is closed on every
     * path.
     */
    public static ArrayList<KGSong> cursorToSongList(Cursor cursor, int listType, String source) {
        ArrayList<KGSong> songs;
        Throwable th;
        if (cursor != null) {
            try {
                // Capacity is set to the row count so the list does not grow while filling.
                songs = new ArrayList(cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    KGSong kGSong = new KGSong(source);
                    kGSong.setId((long) cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    kGSong.setSid((long) cursor.getInt(cursor.getColumnIndexOrThrow("sid")));
                    kGSong.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                    kGSong.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
                    kGSong.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
                    kGSong.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    kGSong.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                    kGSong.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                    kGSong.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                    if (cursor.getColumnIndexOrThrow("hash_320") > 0) {
                        kGSong.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                    }
                    kGSong.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                    kGSong.setNetType(cursor.getInt(cursor.getColumnIndexOrThrow("netType")));
                    kGSong.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
                    kGSong.setExtName(cursor.getString(cursor.getColumnIndex("extName")));
                    kGSong.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                    int columnIndex = cursor.getColumnIndex("m4a_size");
                    if (columnIndex != -1) {
                        kGSong.setM4aSize((int) cursor.getLong(columnIndex));
                    }
                    kGSong.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    boolean hasMv = true;
                    if (kGSong.getMvHashValue() == null) {
                        hasMv = false;
                    }
                    kGSong.setHasMv(hasMv);
                    kGSong.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                    kGSong.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    // Callers here pass -1 from queryLocalSongs, querySongs and findSongsByHashes,
                    // and 0 from getSongsSortedByPinyin.
                    kGSong.setListType(listType);
                    int columnIndex2 = cursor.getColumnIndex("file_pinyin_name");
                    if (columnIndex2 != -1) {
                        kGSong.setPinyinName(cursor.getString(columnIndex2));
                    }
                    columnIndex = cursor.getColumnIndex("file_pinyin_name_simple");
                    if (columnIndex != -1) {
                        kGSong.setPinyinNameSimple(cursor.getString(columnIndex));
                    }
                    columnIndex2 = cursor.getColumnIndex("file_digit_name");
                    if (columnIndex2 != -1) {
                        kGSong.setDigitName(cursor.getString(columnIndex2));
                    }
                    columnIndex = cursor.getColumnIndex("file_digit_name_simple");
                    if (columnIndex != -1) {
                        kGSong.setDigitNameSimple(cursor.getString(columnIndex));
                    }
                    kGSong.setSqHash(cursor.getString(cursor.getColumnIndex("sq_hash")));
                    kGSong.setSqSize((long) cursor.getInt(cursor.getColumnIndex("sq_size")));
                    kGSong.setResHash(cursor.getString(cursor.getColumnIndex("RES_HASH")));
                    kGSong.setResSize((long) cursor.getInt(cursor.getColumnIndex("RES_SIZE")));
                    kGSong.setSuperHash(cursor.getString(cursor.getColumnIndex("SUPER_HASH")));
                    kGSong.setSuperSize((long) cursor.getInt(cursor.getColumnIndex("SUPER_SIZE")));
                    kGSong.setQuality(cursor.getInt(cursor.getColumnIndexOrThrow("quality")));
                    // size_320 is optional and is cast from long to int, so large values wrap.
                    columnIndex = cursor.getColumnIndex("size_320");
                    if (columnIndex != -1) {
                        kGSong.setSize320((int) cursor.getLong(columnIndex));
                    }
                    kGSong.setMixId(CursorUtil.getMixId(cursor));
                    songs.add(kGSong);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
                return songs;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th2) {
                th = th2;
                if (cursor != null) {
                    cursor.close();
                }
                throw th2;
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return emptySongs;
    }

    /**
     * Light reader for lists that need only id, hash and extension, the columns in
     * PROJECTION_HASH_EXT. A null cursor or an Exception gives emptySongs, and the cursor is
     * closed on every path.
     */
    public static ArrayList<KGSong> cursorToSongListBasic(Cursor cursor, String source) {
        ArrayList<KGSong> songs;
        Throwable th;
        if (cursor != null) {
            try {
                songs = new ArrayList(cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    KGSong kGSong = new KGSong(source);
                    kGSong.setId((long) cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    kGSong.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                    kGSong.setExtName(cursor.getString(cursor.getColumnIndex("extName")));
                    songs.add(kGSong);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
                return songs;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th2) {
                th = th2;
                if (cursor != null) {
                    cursor.close();
                }
                throw th2;
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return emptySongs;
    }

    /**
     * Computes pinyin and digit names from each song's display name and stores them with one
     * update per song, all sent in a single batch through BatchOperationUtil. An empty list sends
     * an empty batch. Each song is addressed by its record-id URI, so each song's id must be set.
     */
    public static void updatePinyinNames(ArrayList<KGSong> songs) {
        // One ContentValues is reused. Each pass overwrites all four keys before the operation is
        // built, so no value carries over from the previous song.
        ContentValues contentValues = new ContentValues();
        ArrayList operations = new ArrayList();
        for (int i = 0; i < songs.size(); i++) {
            Uri appendRecordId = ProviderContract.appendRecordId(ProviderContract.Songs.contentUri, ((KGSong) songs.get(i)).getId());
            // From how the results are stored, element 0 is the full pinyin name and element 1 is
            // the simple one. The digit names are derived from each of these with toKeypadDigits.
            String[] pinyinNames = TextConvertUtils.splitPinyin(((KGSong) songs.get(i)).getDisplayName());
            contentValues.put("file_pinyin_name", pinyinNames[0]);
            contentValues.put("file_pinyin_name_simple", pinyinNames[1]);
            String digitName = TextConvertUtils.toKeypadDigits(pinyinNames[0].toCharArray());
            String digitNameSimple = TextConvertUtils.toKeypadDigits(pinyinNames[1].toCharArray());
            contentValues.put("file_digit_name", digitName);
            contentValues.put("file_digit_name_simple", digitNameSimple);
            operations.add(ContentProviderOperation.newUpdate(appendRecordId).withValues(contentValues).build());
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
    }

    /**
     * True when at least one row of any type or deletion state has this path, compared
     * case-insensitively. An empty path, a null cursor or a query Exception gives false.
     */
    public static boolean existsFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), ProviderContract.Songs.contentTableUri, PROJECTION, "filePath = ? COLLATE NOCASE", new String[]{filePath}, "sorted_index");
            if (cursor != null) {
                // moveToFirst returns true exactly when the cursor has at least one row.
                exists = cursor.moveToFirst();
            }
            if (cursor != null) {
                cursor.close();
            }
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Writes each song's list position as its sorted_index, counting from 0. Example: songs with
     * ids 7, 3 and 9 in that order get sorted_index 0, 1 and 2. sortedIndex always equals i, and
     * all updates go in one batch.
     */
    private static void updateSortIndex(ArrayList<KGSong> songs) {
        ContentValues contentValues = new ContentValues();
        ArrayList operations = new ArrayList();
        int sortedIndex = 0;
        for (int i = 0; i < songs.size(); i++) {
            contentValues.put("sorted_index", Integer.valueOf(sortedIndex));
            operations.add(ContentProviderOperation.newUpdate(ProviderContract.appendRecordId(ProviderContract.Songs.contentUri, ((KGSong) songs.get(i)).getId())).withValues(contentValues).build());
            sortedIndex++;
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
    }

    // Reads the songs and writes back sorted_index where it differs from the cursor position
    private static ArrayList<KGSong> readSongsAndSyncIndex(Cursor cursor) {
        Throwable th;
        if (cursor != null) {
            try {
                // position counts rows from 0 in cursor order. Only rows whose stored sorted_index
                // differs from it get an update, so a table already in this order produces an
                // empty batch. Example: stored indexes 0, 2 and 3 at positions 0, 1 and 2 yield
                // updates for the second and third rows, setting them to 1 and 2.
                ArrayList<KGSong> songs = new ArrayList(0);
                int position = 0;
                ContentValues contentValues = new ContentValues();
                ArrayList operations = new ArrayList();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Every song gets the local-music source; the list type is not set here.
                    KGSong kGSong = new KGSong(MediaPathConstants.localMusicPath);
                    boolean hasMv = true;
                    long id = (long) cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    kGSong.setId(id);
                    kGSong.setSid((long) cursor.getInt(cursor.getColumnIndexOrThrow("sid")));
                    kGSong.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                    kGSong.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
                    kGSong.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
                    kGSong.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    kGSong.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                    kGSong.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                    kGSong.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                    kGSong.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                    kGSong.setNetType(cursor.getInt(cursor.getColumnIndexOrThrow("netType")));
                    kGSong.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
                    kGSong.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                    kGSong.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    if (kGSong.getMvHashValue() == null) {
                        hasMv = false;
                    }
                    kGSong.setHasMv(hasMv);
                    kGSong.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                    kGSong.setExtName(cursor.getString(cursor.getColumnIndex("extName")));
                    kGSong.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    kGSong.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                    kGSong.setSqSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("sq_size")));
                    kGSong.setResHash(cursor.getString(cursor.getColumnIndexOrThrow("RES_HASH")));
                    kGSong.setResSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("RES_SIZE")));
                    kGSong.setSuperHash(cursor.getString(cursor.getColumnIndexOrThrow("SUPER_HASH")));
                    kGSong.setSuperSize((long) cursor.getInt(cursor.getColumnIndexOrThrow("SUPER_SIZE")));
                    kGSong.setMixId(CursorUtil.getMixId(cursor));
                    int columnIndex = cursor.getColumnIndex("file_pinyin_name");
                    if (columnIndex != -1) {
                        kGSong.setPinyinName(cursor.getString(columnIndex));
                    }
                    int columnIndex2 = cursor.getColumnIndex("file_pinyin_name_simple");
                    if (columnIndex2 != -1) {
                        kGSong.setPinyinNameSimple(cursor.getString(columnIndex2));
                    }
                    columnIndex = cursor.getColumnIndex("file_digit_name");
                    if (columnIndex != -1) {
                        kGSong.setDigitName(cursor.getString(columnIndex));
                    }
                    columnIndex2 = cursor.getColumnIndex("file_digit_name_simple");
                    if (columnIndex2 != -1) {
                        kGSong.setDigitNameSimple(cursor.getString(columnIndex2));
                    }
                    kGSong.setQuality(cursor.getInt(cursor.getColumnIndexOrThrow("quality")));
                    songs.add(kGSong);
                    int storedIndex = cursor.getInt(cursor.getColumnIndex("sorted_index"));
                    // columnIndex is reused to hold the next position, which becomes position once
                    // the cursor has moved on.
                    columnIndex = position + 1;
                    if (storedIndex != position) {
                        Uri appendRecordId = ProviderContract.appendRecordId(ProviderContract.Songs.contentUri, id);
                        contentValues.put("sorted_index", Integer.valueOf(position));
                        operations.add(ContentProviderOperation.newUpdate(appendRecordId).withValues(contentValues).build());
                    }
                    cursor.moveToNext();
                    position = columnIndex;
                }
                // The batch is applied before the cursor closes, even when it holds no operations.
                BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
                if (cursor != null) {
                    cursor.close();
                }
                return songs;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th2) {
                th = th2;
                if (cursor != null) {
                    cursor.close();
                }
                throw th2;
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return emptySongs;
    }

    // Returns 2 if a local file exists, 1 if a cached copy exists, -1 otherwise
    public static int checkQualityAvailable(KGSong kGSong, AudioQuality audioQuality) {
        // A null song gives -1 without any query.
        if (kGSong == null) {
            return -1;
        }
        String hash;
        String extName;
        int code;
        // Each quality picks the hash field, extension and code to look up. Any quality not named,
        // QUALITY_SUPER included, uses the sq hash with flac and QUALITY_SUPER's code.
        if (audioQuality == AudioQuality.QUALITY_HI_RES) {
            hash = kGSong.getResHash();
            extName = "flac";
            code = AudioQuality.QUALITY_HI_RES.getCode();
        } else if (audioQuality == AudioQuality.QUALITY_DSD) {
            hash = kGSong.getSuperHash();
            extName = "dsd/dsf";
            code = AudioQuality.QUALITY_DSD.getCode();
        } else if (audioQuality == AudioQuality.QUALITY_LOW) {
            hash = kGSong.getHashValue();
            extName = "m4a";
            code = AudioQuality.QUALITY_LOW.getCode();
        } else if (audioQuality == AudioQuality.QUALITY_HIGH) {
            hash = kGSong.getHashValue();
            extName = "mp3";
            code = AudioQuality.QUALITY_HIGH.getCode();
        } else if (audioQuality == AudioQuality.QUALITY_HIGHEST) {
            hash = kGSong.getHash320();
            extName = "mp3";
            code = AudioQuality.QUALITY_HIGHEST.getCode();
        } else {
            hash = kGSong.getSqHash();
            extName = "flac";
            code = AudioQuality.QUALITY_SUPER.getCode();
        }
        // The local check uses the quality's own hash, but the cached checks below use
        // getHashValue for every quality. Each check may reset rows whose files are missing, so
        // this method can write to the table. Trace for QUALITY_SUPER: no local flac but a local
        // ape gives 2; neither local, but a cached flac gives 1; nothing found gives -1.
        boolean localFound = existsLocalSong(hash, extName, code);
        int result = 1;
        if (localFound) {
            result = 2;
        } else if (audioQuality == AudioQuality.QUALITY_SUPER && existsLocalSong(hash, "ape", code)) {
            result = 2;
        } else if (!existsCachedSong(kGSong.getHashValue(), extName, code) && (audioQuality != AudioQuality.QUALITY_SUPER || !existsCachedSong(kGSong.getHashValue(), "ape", code))) {
            result = -1;
        }
        return result;
    }

    /**
     * Builds the letter index from the local songs. The list is re-sorted in memory with
     * AudioPlaybackUtils.compareSortKeys, then split into a songs list without headers and an
     * indexedSongs list with a header song before each section. Meanwhile letterPositions maps
     * each letter and # to its header's index in indexedSongs. With no songs, the index gets the
     * empty list and the empty map, and indexedSongs is not set.
     */
    public static SongLetterIndex buildSectionIndex() {
        SongLetterIndex letterIndex = new SongLetterIndex();
        ArrayList songsSortedByPinyin = getSongsSortedByPinyin();
        HashMap<String, Integer> letterPositions = new HashMap<>();
        if (songsSortedByPinyin.size() == 0) {
            letterIndex.setSongs(songsSortedByPinyin);
            letterIndex.setLetterPositions(letterPositions);
            return letterIndex;
        }
        Collections.sort(songsSortedByPinyin, new Comparator<KGSong>() {
            @Override
            public int compare(KGSong song1, KGSong song2) {
                String key1 = song1.getPinyinName();
                String key2 = song2.getPinyinName();
                // A song with no stored pinyin name gets one from its display name, or an empty
                // key for an empty name, and it is saved at once through updatePinyinNames, so a
                // sort can issue writes from inside compare. The computed key is kept on the song,
                // so later comparisons reuse it when it is non-empty.
                if (TextUtils.isEmpty(key1)) {
                    key1 = song1.getDisplayName();
                    key1 = TextUtils.isEmpty(key1) ? "" : TextConvertUtils.toPinyin(key1);
                    song1.setPinyinName(key1);
                    ArrayList toSave = new ArrayList(0);
                    toSave.add(song1);
                    LocalSongDao.updatePinyinNames(toSave);
                }
                if (TextUtils.isEmpty(key2)) {
                    key2 = song2.getDisplayName();
                    key2 = TextUtils.isEmpty(key2) ? "" : TextConvertUtils.toPinyin(key2);
                    song2.setPinyinName(key2);
                    ArrayList toSave = new ArrayList(0);
                    toSave.add(song2);
                    LocalSongDao.updatePinyinNames(toSave);
                }
                return AudioPlaybackUtils.compareSortKeys(key1, key2);
            }
        });
        // songs gets the songs without headers. indexedSongs gets the same songs with a
        // placeholder song in front of each section.
        ArrayList songs = new ArrayList(songsSortedByPinyin.size());
        ArrayList indexedSongs = new ArrayList(songsSortedByPinyin.size());
        int firstLetterIndex = 0;
        int sectionStart = -1;
        // Trace with keys 9lives, apple, avocado and banana: i = 1 sets firstLetterIndex to 1,
        // maps a to 0 and adds header a; i = 3 flushes apple and avocado, maps b to 3 and adds
        // header b. After the loop, banana is flushed, # maps to 5 and 9lives follows the #
        // header, so indexedSongs is a, apple, avocado, b, banana, #, 9lives.
        for (int i = 0; i < songsSortedByPinyin.size(); i++) {
            String pinyinName = ((KGSong) songsSortedByPinyin.get(i)).getPinyinName();
            String substring = !TextUtils.isEmpty(pinyinName) ? pinyinName.substring(0, 1) : "";
            // Only lowercase a to z start a section; keys starting with anything else, including
            // an empty key, never open one. Such songs that sort after the first letter stay
            // inside the current section, and only those before it move under #.
            if (substring.matches("[a-z]")) {
                // firstLetterIndex records where the first letter song sits. Everything before it
                // is moved under # at the end.
                if (letterPositions.size() == 0) {
                    firstLetterIndex = i;
                }
                if (!letterPositions.containsKey(substring)) {
                    // A new letter flushes the songs of the previous section, from its start
                    // sectionStart up to here, into both lists before the new header is added.
                    if (sectionStart != -1) {
                        songs.addAll(songsSortedByPinyin.subList(sectionStart, i));
                        indexedSongs.addAll(songsSortedByPinyin.subList(sectionStart, i));
                    }
                    // The value is the header's index in indexedSongs, not in songs, because
                    // headers exist only in indexedSongs.
                    letterPositions.put(substring, Integer.valueOf(indexedSongs.size()));
                    // A header is a placeholder KGSong with a fixed source label whose display
                    // name is the section letter.
                    KGSong header = new KGSong("未知来源");
                    header.setDisplayName(substring);
                    indexedSongs.add(header);
                    sectionStart = i;
                }
            }
        }
        // This flushes the last letter section. When no song starts with a-z, firstLetterIndex
        // becomes the full size, so every song lands under #.
        if (sectionStart != -1) {
            songs.addAll(songsSortedByPinyin.subList(sectionStart, songsSortedByPinyin.size()));
            indexedSongs.addAll(songsSortedByPinyin.subList(sectionStart, songsSortedByPinyin.size()));
        } else {
            firstLetterIndex = songsSortedByPinyin.size();
        }
        // The # section is always added, even when no song goes under it, in which case its header
        // ends the list.
        letterPositions.put("#", Integer.valueOf(indexedSongs.size()));
        KGSong otherHeader = new KGSong("未知来源");
        otherHeader.setDisplayName("#");
        indexedSongs.add(otherHeader);
        // Copies the songs that come before the first letter section. This must happen before the
        // clear below, which would otherwise empty the sub-list views being copied.
        songs.addAll(songsSortedByPinyin.subList(0, firstLetterIndex));
        indexedSongs.addAll(songsSortedByPinyin.subList(0, firstLetterIndex));
        // The source list is emptied and trimmed after its songs are copied. Both result lists
        // share the same KGSong objects.
        songsSortedByPinyin.clear();
        songsSortedByPinyin.trimToSize();
        songs.trimToSize();
        indexedSongs.trimToSize();
        letterIndex.setSongs(songs);
        letterIndex.setLetterPositions(letterPositions);
        letterIndex.setIndexedSongs(indexedSongs);
        return letterIndex;
    }

    /**
     * Fills digit names for all song rows directly on the given database. For each row with both
     * pinyin names non-null, the digit names are derived with toKeypadDigits and written to the
     * songs row and to every playlist-songs row with that songid. The returned pair counts updated
     * rows: element 0 for songs and element 1 for playlist-songs. An empty table starts no
     * transaction and returns 0, 0, and an Exception is printed and the counts so far are
     * returned.
     */
    public static int[] fillDigitNames(SQLiteDatabase sQLiteDatabase) {
        int[] iArr = new int[]{0, 0};
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.query("kugou_songs", new String[]{"_id", "file_pinyin_name", "file_pinyin_name_simple"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // All updates run in one transaction, committed by setTransactionSuccessful before
                // endTransaction.
                sQLiteDatabase.beginTransaction();
                ContentValues contentValues = new ContentValues();
                // Two ContentValues with identical content, one for each table.
                ContentValues contentValues2 = new ContentValues();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String songSelection = "_id = " + id;
                    String playlistSelection = "songid = " + id;
                    String pinyinName = cursor.getString(cursor.getColumnIndexOrThrow("file_pinyin_name"));
                    String pinyinNameSimple = cursor.getString(cursor.getColumnIndexOrThrow("file_pinyin_name_simple"));
                    // Rows missing either pinyin name are skipped and left without digit names.
                    if (pinyinName != null && pinyinNameSimple != null) {
                        String digitName = TextConvertUtils.toKeypadDigits(pinyinName.toCharArray());
                        String digitNameSimple = TextConvertUtils.toKeypadDigits(pinyinNameSimple.toCharArray());
                        contentValues.put("file_digit_name", digitName);
                        contentValues.put("file_digit_name_simple", digitNameSimple);
                        contentValues2.put("file_digit_name", digitName);
                        contentValues2.put("file_digit_name_simple", digitNameSimple);
                        // update returns the number of rows affected, so the playlist count can
                        // exceed the song count when a song sits in several playlists.
                        iArr[0] = iArr[0] + sQLiteDatabase.update("kugou_songs", contentValues, songSelection, null);
                        iArr[1] = iArr[1] + sQLiteDatabase.update("kugou_playlist_songs", contentValues2, playlistSelection, null);
                    }
                }
                sQLiteDatabase.setTransactionSuccessful();
                sQLiteDatabase.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return iArr;
    }

    /**
     * For local rows only, keeps one row per file path, compared case-insensitively, and deletes
     * the rest. The subquery takes the largest _id of each path across all types, so a local row
     * survives only when it holds that largest id. Example: a path P with type 0 rows 3 and 5
     * keeps 5 and deletes 3, but if a type 1 row 9 also has P, both 3 and 5 are deleted.
     * Exceptions are printed and otherwise ignored.
     */
    public static void removeDuplicateSongs() {
        try {
            ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
            if (contentResolver != null) {
                contentResolver.delete(ProviderContract.Songs.contentTableUri, "_id not in (select max(_id) from " + "kugou_songs" + " group by " + "filePath" + " COLLATE NOCASE) AND " + "type" + " = 0", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored copies of one song: the row with the given id plus every row with its hash
     * (compared case-insensitively), its mix id or its audio id. An empty hash or an id of 0 or
     * less adds no condition. Rows come local first, as in findSongsByHashes.
     */
    public static ArrayList<KGSong> querySongs(String hash, long mixId, long audioId, long id) {
        // Conditions are joined with OR, and the id is always bound first. Example: hash ab, mix
        // id 0, audio id 5 and id 12 give the selection _id =? OR hashValue = ? COLLATE NOCASE OR
        // audio_id = ? with the arguments 12, ab and 5.
        StringBuilder selection = new StringBuilder("_id =? ");
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        if (!TextUtils.isEmpty(hash)) {
            selection.append(" OR hashValue = ? COLLATE NOCASE ");
            args.add(hash);
        }
        if (mixId > 0) {
            selection.append(" OR mix_id = ? ");
            args.add(String.valueOf(mixId));
        }
        if (audioId > 0) {
            selection.append(" OR audio_id = ? ");
            args.add(String.valueOf(audioId));
        }
        Cursor cursor = null;
        try {
            // A query Exception leaves the cursor null, and cursorToSongList then returns
            // emptySongs. Each song in the result gets list type -1.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ProviderContract.Songs.contentTableUri, PROJECTION, selection.toString(), args.toArray(new String[0]), "type");
        } catch (Exception unused) {
        }
        return cursorToSongList(cursor, -1, "未知来源");
    }

    /**
     * Returns the row with the given id plus every row matching any of up to three hashes, compared
     * case-insensitively. Empty hashes add no condition, and a duplicate hash still yields each
     * row only once.
     */
    public static ArrayList<KGSong> findSongsByHashes(String hash1, String hash2, String hash3, long id) {
        ArrayList<KGSong> songs = new ArrayList();
        StringBuilder stringBuilder = new StringBuilder();
        // Example: hash1 x, hash2 empty, hash3 y and id 4 give _id =? OR hashValue = ? COLLATE
        // NOCASE OR hashValue = ? COLLATE NOCASE with the arguments 4, x and y; hash2 adds
        // nothing.
        stringBuilder.append("_id =? ");
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        if (!TextUtils.isEmpty(hash1)) {
            stringBuilder.append(" OR ");
            stringBuilder.append("hashValue = ? COLLATE NOCASE ");
            args.add(hash1);
        }
        if (!TextUtils.isEmpty(hash2)) {
            stringBuilder.append(" OR ");
            stringBuilder.append("hashValue = ? COLLATE NOCASE ");
            args.add(hash2);
        }
        if (!TextUtils.isEmpty(hash3)) {
            stringBuilder.append(" OR ");
            stringBuilder.append("hashValue = ? COLLATE NOCASE ");
            args.add(hash3);
        }
        String[] strArr = args.toArray(new String[0]);
        Cursor cursor = null;
        try {
            // Rows are ordered by type ascending, so type 0 rows come before type 1. A query
            // Exception leaves the cursor null, and the method then returns emptySongs.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ProviderContract.Songs.contentTableUri, PROJECTION, stringBuilder.toString(), strArr, "type");
        } catch (Exception unused) {
        }
        return cursorToSongList(cursor, -1, "未知来源");
    }
}
