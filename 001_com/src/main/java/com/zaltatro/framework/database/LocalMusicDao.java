/*
 * Reads and writes the local music library: localmusic rows that tie a file record to a
 * kugou_songs metadata row, plus the file, localalbum, playcount and downloadtask tables joined to
 * them, all through the app's ContentResolver. Most queries build a full SELECT statement and pass
 * it as the selection string to ContactsMonitor.query on a LocalMusicTable or SongsDatabase URI.
 * The resulting cursor goes to readMusicsWithDetails, readMusicsWithFiles or readWrappers, and
 * each of these closes it. readMusicsWithFiles also deletes the rows it reads that have an empty
 * or repeated file path, so many of the list getters change the table as a side effect. Writes go
 * one at a time through the resolver or as ContentProviderOperation batches through
 * BatchOperationUtil or updateBatchInChunks, while the pinyin comparators cache computed pinyin
 * and character types on the entities they sort.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileColumns;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.AudioScanPaths;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ProcessInfo;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.utils.CursorUtil;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the fields below are shared by all callers in the process and nothing
 * is instance state.
 */
public class LocalMusicDao {

    /**
     * Shared zero-capacity list that several getters return when nothing matched; callers receive
     * this same instance each time.
     */
    private static final ArrayList<LocalMusic> emptyMusics;
    /**
     * Number of operations per applyBatch call in updateBatchInChunks, set to 500 in the static
     * block.
     */
    private static int batchSize;
    /**
     * Reassigned from the default download folder setting each time getFolderClassifications runs.
     */
    private static String defaultPath;
    /**
     * Select list for the four-table join read by readMusicsWithFiles and readWrappers: file
     * columns, then musicColumns, then localalbum.albumname.
     */
    private static final String fileColumns;
    private static final String musicColumns;
    /**
     * Path prefixes read by isKugouFolder. The field is null until getFolderClassifications
     * assigns it, so that method must run before isKugouFolder or createFolderClassification.
     */
    private static HashSet<String> kugouFolderPrefixes;
    /**
     * Shared empty result for the classification getters; getSingersFromLocal and
     * getFolderClassifications return this instance when they have nothing.
     */
    public static final ArrayList<SongEntity> emptyClassifications;
    /**
     * A second shared empty list; some branches return this one and others emptyMusics, and both
     * stand for an empty result.
     */
    private static ArrayList<LocalMusic> emptyMusicList;
    public static ArrayList<KGSong> songs;
    /**
     * Overwritten by getAlbumClassifications with sortby 3 each time it builds the unknown-album
     * entry.
     */
    public static ArrayList<LocalMusic> unknownAlbumMusics;

    static {
        emptyClassifications = new ArrayList<SongEntity>(0);
        // The two SongDao fragments are concatenated with no separator before kugou_songs.charge,
        // so each must be empty or end with a comma for the select list to parse.
        musicColumns = "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,localmusic.mix_id,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time," + SongDao.qualityMapColumn() + SongDao.imgUrlColumn() + "kugou_songs.charge,kugou_songs.publish_year,kugou_songs.publish_year_match_time,kugou_songs.is_user_set_publish_year," +
                "kugou_songs.language,kugou_songs.language_match_time,kugou_songs.is_user_set_language";
        // Several column names occur more than once in this list (fileid, mix_id, bitrate,
        // duration, albumname), and the readers look columns up by name only.
        fileColumns = "file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.sample_rate,file.channels,file.sample_fmt,file.raw_bits_per_sample,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.mix_id,file.is_form_yueku," + musicColumns + ",localalbum.albumname";
        emptyMusics = new ArrayList<LocalMusic>(0);
        LocalMusicDao.batchSize = 500;
        LocalMusicDao.songs = new ArrayList<KGSong>(0);
        LocalMusicDao.unknownAlbumMusics = new ArrayList<LocalMusic>();
        LocalMusicDao.emptyMusicList = new ArrayList<LocalMusic>(0);
    }

    /**
     * Looks a row up by localmusic._id and reads it with readMusics, which fills only the
     * localmusic columns (ids, type, fee album, mix id). A query that throws leaves the cursor
     * null, readMusics then returns an empty list, and this method returns null.
     */
    public static LocalMusic getLocalMusicById(final long id) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.contentUri, null,
                    "_id=?", new String[] { "" + id }, "_id");
        } catch (Exception e) {
        }
        final List<LocalMusic> musics = readMusics(cursor);
        if (musics != null && musics.size() > 0) {
            return musics.get(0);
        }
        return null;
    }

    /**
     * Fetches the localmusic rows whose _id matches any of the given musics, skipping null
     * entries, as an IN list of quoted ids: ids 4 and 9 give " in ('4','9')". Only localmusic
     * columns are read. Returns null, not an empty list, when nothing matched or the query failed.
     */
    public static List<LocalMusic> getLocalMusicsByMusics(final LocalMusic[] musics) {
        final StringBuilder sb = new StringBuilder();
        sb.append(" in (");
        for (final LocalMusic music : musics) {
            if (music != null) {
                sb.append("'");
                sb.append(music.getId());
                sb.append("',");
            }
        }
        // Drops the comma after the last id. With no non-null musics the builder still ends in the
        // opening parenthesis, so the list becomes " in ()", which SQLite accepts and which
        // matches nothing.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        // The whole SELECT statement is sent as the selection string against endUri, with no
        // selection arguments.
        final StringBuilder where = new StringBuilder().append("select * from ").append("localmusic").append(" where ").append("_id").append(sb);
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.endUri, null, where
                    .toString(), null, "_id");
        } catch (Exception e) {
        }
        final List<LocalMusic> musics2 = readMusics(cursor);
        if (musics2 != null && musics2.size() > 0) {
            return musics2;
        }
        return null;
    }

    /**
     * Joins localmusic to kugou_songs on songid and returns the first KGMusic that
     * SongDao.cursorToSongs builds for the given localmusic.fileid, or null when nothing matched
     * or the query threw. The select list is musicColumns only, so no file columns are present in
     * the cursor.
     */
    public static KGMusic getKGMusicByFileId(final long fileId) {
        final String temp = musicColumns;
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic")
                .append(" left join ").append("kugou_songs").append(" on ");
        sb.append("localmusic.songid = kugou_songs._id");
        sb.append(" WHERE localmusic.fileid = ?");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), SongsDatabase.SONGS_OPEN_PATH_URI, null,
                    sb.toString(), (new String[] { "" + fileId }), null);
        } catch (Exception e) {
        }
        final List<KGMusic> music = SongDao.cursorToSongs(cursor);
        if (music != null && music.size() > 0) {
            return music.get(0);
        }
        return null;
    }

    /**
     * Overload that inserts with an empty fee album id; the five-argument version does the work.
     */
    public static long insertLocalMusic(final long songid, final long fileid, final int type, final long mixId) {
        return insertLocalMusic(songid, fileid, type, "", mixId);
    }

    /**
     * Inserts one localmusic row marked as user-added and not deleted. Returns the new row id
     * parsed from the URI the provider hands back, or -1 when the insert returned no URI.
     */
    public static long insertLocalMusic(final long songid, final long fileid, final int type, final String fee_album_id, final long mixId) {
        final ContentValues values = new ContentValues();
        values.put("songid", songid);
        values.put("fileid", fileid);
        values.put("musictype", type);
        values.put("is_delete", 0);
        values.put("is_user_add", 1);
        values.put("fee_album_id", fee_album_id);
        // mix_id is written only for positive values, so a zero or negative mixId leaves the
        // column at whatever value the table supplies.
        if (mixId > 0L) {
            values.put("mix_id", mixId);
        }
        // The insert goes straight to the resolver with no try block, so a provider exception
        // reaches the caller.
        final Uri uri = KGCommonApplication.getContext().getContentResolver().insert(LocalMusicTable.contentUri, values);
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -1L;
    }

    /**
     * Bulk-inserts one localmusic row per entry, all with the same musicType, none deleted, and
     * with is_user_add copied from each music. Fee album id and mix id are not written here.
     * Returns the count from bulkInsert, or 0 without touching the resolver when the array is null
     * or empty.
     */
    public static int insertLocalMusics(final LocalMusic[] musics, final int musicType) {
        if (musics == null || musics.length == 0) {
            return 0;
        }
        final ContentValues[] valuess = new ContentValues[musics.length];
        for (int i = 0; i < musics.length; ++i) {
            (valuess[i] = new ContentValues()).put("songid", musics[i].getSongId());
            valuess[i].put("fileid", musics[i].getFileId());
            valuess[i].put("musictype", musicType);
            valuess[i].put("is_delete", 0);
            valuess[i].put("is_user_add", musics[i].isUserAdd() ? 1 : 0);
            // Marking happens while the values are built, so every path is marked with ProcessInfo
            // even if the later bulkInsert throws.
            ProcessInfo.getInstance().markFileProcessing(musics[i].getFilePath(), 100);
        }
        return KGCommonApplication.getContext().getContentResolver().bulkInsert(LocalMusicTable.contentUri, valuess);
    }

    /**
     * Deletes localmusic rows outright by _id; the is_delete flag is not involved. Null entries
     * are skipped. Returns the deleted row count, 0 for a null or empty array, and -1 when the
     * provider raises SQLiteDiskIOException; any other exception reaches the caller.
     */
    public static int deleteLocalMusics(final LocalMusic[] musics) {
        if (musics == null || musics.length == 0) {
            return 0;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("_id");
        sb.append(" IN (");
        // Ids 3 and 8 give "_id IN (3,8)"; the ids are appended as bare numbers.
        for (int i = 0; i < musics.length; ++i) {
            if (musics[i] != null) {
                sb.append(musics[i].getId());
                sb.append(",");
            }
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        try {
            return KGCommonApplication.getContext().getContentResolver().delete(LocalMusicTable.contentUri, sb.toString(), null);
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sets is_delete to flag on each music's row by _id and ties is_user_add to it: flag 1 gives
     * is_user_add 0, any other flag gives 1. Each row gets its own update operation, and the whole
     * list goes through one BatchOperationUtil.applyBatch call. Returns the size of the result
     * list, or 0 when the batch returned null or anything threw.
     */
    public static int updateDeleteFlags(final LocalMusic[] musics, final int flag) {
        try {
            final ContentValues values = new ContentValues();
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < musics.length; ++i) {
                // The same ContentValues object is refilled with the same two keys on every pass,
                // and the selection builder is cleared after each operation so every selection
                // names just one _id.
                values.put("is_delete", flag);
                values.put("is_user_add", (flag == 1) ? 0 : 1);
                sb.append("_id");
                sb.append("=");
                sb.append(musics[i].getId());
                operations.add(ContentProviderOperation.newUpdate(LocalMusicTable.contentUri).withValues(values)
                        .withSelection(sb.toString(), null).build());
                sb.setLength(0);
            }
            final ArrayList<ContentProviderResult> results = BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
            return (results != null) ? results.size() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes outright every localmusic row whose fileid is in the array: {12, 15} gives "fileid
     * in (12,15)". Returns -1 without a query for a null or empty array, otherwise the provider's
     * delete count.
     */
    public static int deleteByFileIds(final long[] fileIds) {
        if (fileIds == null || fileIds.length == 0) {
            return -1;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("fileid");
        sb.append(" in (");
        for (int i = 0; i < fileIds.length; ++i) {
            sb.append(fileIds[i]);
            sb.append(",");
        }
        // Every id is followed by a comma, so once the array is non-empty removing the last
        // character always removes a comma.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return KGCommonApplication.getContext().getContentResolver().delete(LocalMusicTable.contentUri, sb.toString(), null);
    }

    /**
     * First localmusic row, in _id order, whose fileid matches; only localmusic columns are
     * filled. Returns null when none matched or the query threw.
     */
    public static LocalMusic getLocalMusicByFileId(final long fileid) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.contentUri, null,
                    "fileid =?", new String[] { "" + fileid }, "_id");
        } catch (Exception e) {
        }
        final List<LocalMusic> musics = readMusics(cursor);
        if (musics != null && musics.size() > 0) {
            return musics.get(0);
        }
        return null;
    }

    /**
     * Returns the subset of the given file ids that have at least one localmusic row, read with a
     * single fileid IN query. An empty set comes back for null or empty input and when the query
     * fails.
     */
    public static HashSet<Long> getExistingFileIds(final long[] fileIds) {
        final HashSet<Long> fileIdSet = new HashSet<Long>();
        if (fileIds == null || fileIds.length == 0) {
            return fileIdSet;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0; i < fileIds.length; ++i) {
            sb.append(fileIds[i]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        // Ids {3, 7} give "fileid in (3,7)"; the values are numbers, so no quoting is added.
        final String where = "fileid in " + sb.toString();
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.contentUri,
                    new String[] { "fileid" }, where, null, null);
        } catch (Exception e) {
        }
        // moveToFirst on an empty cursor leaves it after the last row, so the loop body never runs
        // and the set stays empty.
        if (c != null) {
            try {
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    fileIdSet.add(c.getLong(c.getColumnIndexOrThrow("fileid")));
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        }
        return fileIdSet;
    }

    /**
     * True when at least one localmusic row has this fileid. A fileid of -1 returns false without
     * querying. Any exception leaves the result false, and the cursor is closed either way.
     */
    public static boolean existsFileId(final long fileid) {
        if (fileid == -1L) {
            return false;
        }
        boolean exists = false;
        Cursor cursor = null;
        final String[] selectionArgs = { "" + fileid };
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.contentUri, null,
                    "fileid =?", selectionArgs, null);
            // Only the row count is consulted; none of the cursor's columns is read.
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Reads the localmusic row for one file id together with its kugou_songs columns. The subquery
     * limits kugou_songs._id to ids that appear as some localmusic.songid, and the file id is
     * written into the SQL as a number. Rows are ordered by display_name and only the first is
     * returned, or null when there is none.
     */
    public static LocalMusic getSortedLocalMusicByFileId(final long fileid) {
        final String temp = musicColumns;
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic")
                .append(" left join ").append("kugou_songs").append(" on ");
        sb.append("localmusic.songid = kugou_songs._id");
        sb.append(" WHERE ");
        sb.append("kugou_songs._id in ( SELECT DISTINCT kugou_songs._id FROM ");
        sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs");
        sb.append(" where ").append("localmusic").append(".").append("songid").append(" = ").append("kugou_songs").append(".").append("_id").append(" ) ");
        sb.append("and ").append("localmusic").append(".").append("fileid").append(" = ").append(fileid);
        sb.append(" order by ").append("kugou_songs.display_name");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), SongsDatabase.SONGS_OPEN_PATH_URI, null,
                    sb.toString(), null, null);
        } catch (Exception e) {
        }
        // Passing true makes the reader fill the kugou_songs fields too, which the musicColumns
        // select list supplies.
        final ArrayList<LocalMusic> musics2 = readMusicsWithDetails(cursor, true);
        if (musics2 != null && musics2.size() > 0) {
            return musics2.get(0);
        }
        return null;
    }

    /**
     * Same join and subquery as getSortedLocalMusicByFileId, but for several file ids in one query
     * ordered by display_name. Returns null, not an empty list, when nothing matched.
     */
    public static ArrayList<LocalMusic> getLocalMusicsByFileIds(final List<Long> fileids) {
        final StringBuilder whereSb = new StringBuilder();
        // One equality per id joined with " or ": [5, 7] gives "localmusic.fileid = 5 or
        // localmusic.fileid = 7", and the last id gets no trailing or.
        for (int i = 0; i < fileids.size(); ++i) {
            if (i < fileids.size() - 1) {
                whereSb.append("localmusic").append(".").append("fileid").append(" = ").append(fileids.get(i)).append(" or ");
            } else {
                whereSb.append("localmusic").append(".").append("fileid").append(" = ").append(fileids.get(i));
            }
        }
        final String temp = musicColumns;
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic")
                .append(" left join ").append("kugou_songs").append(" on ");
        sb.append("localmusic.songid = kugou_songs._id");
        sb.append(" WHERE ");
        sb.append("kugou_songs._id in ( SELECT DISTINCT kugou_songs._id FROM ");
        sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs");
        sb.append(" where ").append("localmusic").append(".").append("songid").append(" = ").append("kugou_songs").append(".").append("_id").append(" ) ");
        sb.append("and ").append(whereSb.toString());
        sb.append(" order by ").append("kugou_songs.display_name");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), SongsDatabase.SONGS_OPEN_PATH_URI, null,
                    sb.toString(), null, null);
        } catch (Exception e) {
        }
        final ArrayList<LocalMusic> musics = readMusicsWithDetails(cursor, true);
        if (musics != null && musics.size() > 0) {
            return musics;
        }
        return null;
    }

    /**
     * Finds the localmusic row for an exact songid and fileid pair, with kugou_songs columns,
     * binding the two ids as selection arguments in that order. Any exception while building or
     * reading is swallowed, printed only when debug logging is on, and yields null.
     */
    public static LocalMusic getLocalMusicBySongAndFile(final long songid, final long fileid) {
        try {
            String temp = musicColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic")
                    .append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
            sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" WHERE ");
            sb.append("localmusic").append(".").append("songid").append("=? AND ");
            sb.append("localmusic").append(".").append("fileid").append("=?");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                                .getContentResolver(), LocalMusicTable.endUri, null,
                        sb.toString(), (new String[] { ("" + songid), ("" + fileid) }),
                        null);
            } catch (Exception e) {
            }
            // Song details are read because the select list is musicColumns, which carries the
            // kugou_songs fields.
            final ArrayList<LocalMusic> musics = readMusicsWithDetails(c, true);
            if (musics != null && musics.size() > 0) {
                return musics.get(0);
            }
        } catch (Exception e2) {
            if (DebugLog.isDebugEnabled()) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts rows that are user-added and not deleted through countRows, which reports 0 on a null
     * cursor or an exception.
     */
    public static int countUserAdded() {
        return countRows(LocalMusicTable.contentUri, "is_user_add= 1 AND is_delete=0", null);
    }

    /**
     * Reads localmusic rows joined to kugou_songs, localalbum and file through
     * readMusicsWithFiles. isDelete filters localmusic.is_delete to that exact value, while any
     * negative value skips the filter and returns deleted and live rows alike. Returns null if
     * building the query throws. Rows with an empty or repeated path are deleted as they are read.
     */
    public static ArrayList<LocalMusic> getLocalMusicWithFile(final int isDelete) {
        ArrayList<LocalMusic> musics = null;
        try {
            final StringBuilder sb = new StringBuilder();
            final String temp = LocalMusicDao.fileColumns;
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic")
                    .append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
            sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
            sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".")
                    .append("fileid");
            if (isDelete > -1) {
                sb.append(" WHERE ");
                sb.append("localmusic").append(".").append("is_delete").append("=").append(isDelete);
            }
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            // A failed query leaves c null, and readMusicsWithFiles turns that into an empty list
            // rather than null.
            musics = readMusicsWithFiles(c);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return musics;
    }

    /**
     * Loads user-added rows, deleted ones included, as KGMusicWrapper objects and sorts them in
     * memory: order 1 by song name through compareByPinyin, any other value by singer through
     * compareBySinger. The SQL ORDER BY on file_pinying_name only sets the starting order for that
     * sort. Returns an empty list when the database file is missing and null when the query
     * produced no cursor.
     */
    public static ArrayList<KGMusicWrapper> getUserAddedWrappers(final int order) {
        if (!isDatabaseExists()) {
            return new ArrayList<KGMusicWrapper>(0);
        }
        final String temp = LocalMusicDao.fileColumns;
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic")
                .append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
        sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
        sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
        sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
        sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".")
                .append("fileid");
        sb.append(" WHERE ");
        sb.append("localmusic").append(".").append("is_user_add").append("= 1");
        sb.append(" ORDER BY ");
        sb.append("file").append(".").append("file_pinying_name");
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.fullUri, null, sb
                    .toString(), null, null);
        } catch (SQLiteException e1) {
            e1.printStackTrace();
        }
        // Unlike the empty list for a missing database, a query that produced no cursor returns
        // null to the caller.
        if (c == null) {
            return null;
        }
        final ArrayList<KGMusicWrapper> musics = readWrappers(c);
        // Set before sorting so that, on a runtime that reads this property, Collections.sort uses
        // the legacy merge sort, which does not throw when a comparator breaks the sort contract.
        // The property is process-wide.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        if (order == 1) {
            Collections.sort(musics, new Comparator<KGMusicWrapper>() {
                @Override
                public int compare(KGMusicWrapper lhs, KGMusicWrapper rhs) {
                    return compareByPinyin(lhs.getKgFile(), rhs.getKgFile());
                }
            });

        } else {
            Collections.sort(musics, new Comparator<KGMusicWrapper>() {
                @Override
                public int compare(KGMusicWrapper lhs, KGMusicWrapper rhs) {
                    return compareBySinger(lhs.getKgFile(), rhs.getKgFile());
                }
            });
        }
        return musics;
    }

    /**
     * Returns the user-added, not-deleted musics with their files, fills any missing singer and
     * song names (saving them to the file table), and then sorts: order 1 by song name pinyin, any
     * other value by singer. Empty results and a missing database both return the shared
     * emptyMusics list. A failure while sorting is printed and the list is returned in whatever
     * order it was left.
     */
    public static ArrayList<LocalMusic> getUserAddedMusics(final int order) {
        if (!isDatabaseExists()) {
            return LocalMusicDao.emptyMusics;
        }
        final long a = System.currentTimeMillis();
        ArrayList<LocalMusic> musics = null;
        try {
            String temp = LocalMusicDao.fileColumns;
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic")
                    .append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
            sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
            sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".")
                    .append("fileid");
            sb.append(" WHERE ").append("localmusic").append(".").append("is_user_add").append("= 1");
            sb.append(" AND ").append("localmusic").append(".").append("is_delete").append(" = ").append(0).append(" ");
            sb.append(" ORDER BY ").append("file").append(".").append("file_pinying_name");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            musics = readMusicsWithFiles(c);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        final long b = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.debug("LocalMusicTime", "database time: " + (b - a));
        }
        if (musics == null || musics.size() == 0) {
            return LocalMusicDao.emptyMusics;
        }
        // Runs before sorting, so the comparators see the filled names and pinyin, and the new
        // names are saved to the file table as a side effect of this read.
        fillMissingNames(musics);
        if (DebugLog.isDebug) {
            DebugLog.debug("robin", "update database time: " + (System.currentTimeMillis() - b));
        }
        try {
            if (order == 1) {
                // Collections.sort never calls the comparator for a single element, so the
                // character type the comparator would have cached is set directly here from the
                // song name, or in the branch below from the singer.
                if (musics.size() == 1) {
                    final KGFile file = musics.get(0).getKgFile();
                    file.setNameCharType(getNameCharType(file.getSongName()));
                } else {
                    Collections.sort(musics, new Comparator<LocalMusic>() {
                        @Override
                        public int compare(LocalMusic lhs, LocalMusic rhs) {
                            return compareByPinyin(lhs.getKgFile(), rhs.getKgFile());
                        }
                    });
                }
            } else if (musics.size() == 1) {
                final KGFile file = musics.get(0).getKgFile();
                file.setNameCharType(getNameCharType(file.getSinger()));
            } else {
                Collections.sort(musics, new Comparator<LocalMusic>() {
                    @Override
                    public int compare(LocalMusic lhs, LocalMusic rhs) {
                        return compareBySinger(lhs.getKgFile(), rhs.getKgFile());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musics;
    }

    // Fills in singer/song names and their pinyin/digit forms for files that lack them, then saves them
    private static void fillMissingNames(final ArrayList<LocalMusic> musics) {
        final List<KGFile> fileList = new ArrayList<KGFile>();
        for (int i = 0; i < musics.size(); ++i) {
            // Only files whose singer pinyin is empty are processed and collected; a file that
            // already has singer pinyin is left exactly as loaded.
            if (musics.get(i).getKgFile() != null && TextUtils.isEmpty(musics.get(i).getKgFile().getSingerPinyinName())) {
                final String[] names2 = new String[2];
                final KGFile file = musics.get(i).getKgFile();
                String[] names;
                // Until the song is marked as finished correcting, singer and song are taken from
                // BackgroundServiceUtil.getAllHosts applied to the file's music name, with entries
                // 0 and 1 used as singer and song. Once it is finished, the stored singer and song
                // are kept and only their pinyin and digit forms are rebuilt.
                if (!musics.get(i).isFinishCorrectSong()) {
                    names = BackgroundServiceUtil.getAllHosts(musics.get(i).getKgFile().getMusicName());
                } else {
                    names = names2;
                    names[0] = file.getSinger();
                    names[1] = file.getSongName();
                }
                // The chosen names go to both the KGFile and the LocalMusic track and artist
                // fields, so the objects in memory match what updateFileNames writes.
                file.setSinger(names[0]);
                file.setSongName(names[1]);
                musics.get(i).setTrackName(names[1]);
                musics.get(i).setArtistName(names[0]);
                // splitPinyin gives the full and the simple pinyin. Each is also turned into a
                // digit form, and the four strings go into the matching *PinyinName,
                // *PinyinNameSimple, *DigitName and *DigitNameSimple fields.
                final String[] songDetails = TextConvertUtils.splitPinyin(names[1]);
                final String songName_pinyin = TextConvertUtils.toKeypadDigits(songDetails[0].toCharArray());
                final String songName_number = TextConvertUtils.toKeypadDigits(songDetails[1].toCharArray());
                file.setSongPinyinName(songDetails[0]);
                file.setSongPinyinNameSimple(songDetails[1]);
                file.setSongDigitName(songName_pinyin);
                file.setSongDigitNameSimple(songName_number);
                final String[] singer = TextConvertUtils.splitPinyin(names[0]);
                final String pinyin = TextConvertUtils.toKeypadDigits(singer[0].toCharArray());
                final String number = TextConvertUtils.toKeypadDigits(singer[1].toCharArray());
                file.setSingerPinyinName(singer[0]);
                file.setSingerPinyinNameSimple(singer[1]);
                file.setSingerDigitName(pinyin);
                file.setSingerDigitNameSimple(number);
                fileList.add(file);
            }
        }
        // All changed files are written in one batch, and nothing is written when no file needed
        // names.
        if (fileList.size() > 0) {
            updateFileNames(fileList);
        }
    }

    /**
     * Writes the name fields of each non-null file back to the file table, one update per file
     * selected by fileid, all in a single BatchOperationUtil batch. The file-name pinyin and digit
     * forms are written as they stand on the object, since fillMissingNames does not recompute
     * them; mix_id is written as well.
     */
    private static void updateFileNames(final List<KGFile> files) {
        final long a = System.currentTimeMillis();
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < files.size(); ++i) {
            final KGFile file = files.get(i);
            if (file != null) {
                final ContentValues values = new ContentValues();
                values.put("singer", file.getSinger());
                values.put("songname", file.getSongName());
                values.put("musicname", file.getMusicName());
                values.put("file_pinying_name", file.getFilePinyinName());
                values.put("file_pinying_name_simple", file.getFilePinyinNameSimple());
                values.put("file_digit_name", file.getFileDigitName());
                values.put("file_digit_name_simple", file.getFileDigitNameSimple());
                values.put("singer_pinying_name", file.getSingerPinyinName());
                values.put("singer_pinying_name_simple", file.getSingerPinyinNameSimple());
                values.put("singer_digit_name", file.getSingerDigitName());
                values.put("singer_digit_name_simple", file.getSingerDigitNameSimple());
                values.put("song_pinying_name", file.getSongPinyinName());
                values.put("song_pinying_name_simple", file.getSongPinyinNameSimple());
                values.put("song_digit_name", file.getSongDigitName());
                values.put("song_digit_name_simple", file.getSongDigitNameSimple());
                values.put("mix_id", file.getMixId());
                final long fileid = file.getFileId();
                // The file id is written into the selection as a number, so the update touches
                // every file row with that id.
                operations.add(ContentProviderOperation.newUpdate(FileColumns.fileUriWithName).withValues(values).withSelection("fileid=" + fileid, null).build());
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        if (DebugLog.isDebug) {
            DebugLog.info("robin", System.currentTimeMillis() - a + "---time");
        }
    }

    /**
     * Comparator body for song-name order. A null file sorts after a non-null one and two nulls
     * are equal. Missing pinyin is computed from the song name with TextConvertUtils.toPinyin and
     * stored on the file, and a character type of -1 counts as not yet known, so it is computed
     * with getNameCharType and stored too; sorting therefore changes the files it sorts.
     * compareNames decides the final order.
     */
    private static int compareByPinyin(final KGFile lhs, final KGFile rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }
        String sPingyin1 = lhs.getSongPinyinName();
        String sPingyin2 = rhs.getSongPinyinName();
        String sName1 = lhs.getSongName();
        String sName2 = rhs.getSongName();
        // An empty pinyin with an empty name sets both to "" so compareNames gets empty strings
        // for them; an empty pinyin with a real name only fills the pinyin.
        if (TextUtils.isEmpty(sPingyin1)) {
            if (TextUtils.isEmpty(sName1)) {
                sPingyin1 = "";
                sName1 = "";
            } else {
                sPingyin1 = TextConvertUtils.toPinyin(sName1);
            }
            lhs.setSongPinyinName(sPingyin1);
        }
        if (TextUtils.isEmpty(sPingyin2)) {
            if (TextUtils.isEmpty(sName2)) {
                sName2 = "";
                sPingyin2 = "";
            } else {
                sPingyin2 = TextConvertUtils.toPinyin(sName2);
            }
            rhs.setSongPinyinName(sPingyin2);
        }
        int nyame1 = lhs.getNameCharType();
        int nyame2 = rhs.getNameCharType();
        if (nyame1 == -1) {
            nyame1 = getNameCharType(sName1);
            lhs.setNameCharType(nyame1);
        }
        if (nyame2 == -1) {
            nyame2 = getNameCharType(sName2);
            rhs.setNameCharType(nyame2);
        }
        return compareNames(nyame1, nyame2, sName1, sName2, sPingyin1, sPingyin2);
    }

    /**
     * Same scheme as compareByPinyin, applied to the singer name and singer pinyin, and it stores
     * the computed singer pinyin on the file. The character type cache is the same nameCharType
     * field compareByPinyin uses, so a type computed from a song name is reused here, and the
     * reverse.
     */
    private static int compareBySinger(final KGFile lhs, final KGFile rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }
        String sPingyin1 = lhs.getSingerPinyinName();
        String sPingyin2 = rhs.getSingerPinyinName();
        String sName1 = lhs.getSinger();
        String sName2 = rhs.getSinger();
        if (TextUtils.isEmpty(sPingyin1)) {
            if (TextUtils.isEmpty(sName1)) {
                sPingyin1 = "";
                sName1 = "";
            } else {
                sPingyin1 = TextConvertUtils.toPinyin(sName1);
            }
            lhs.setSingerPinyinName(sPingyin1);
        }
        if (TextUtils.isEmpty(sPingyin2)) {
            if (TextUtils.isEmpty(sName2)) {
                sName2 = "";
                sPingyin2 = "";
            } else {
                sPingyin2 = TextConvertUtils.toPinyin(sName2);
            }
            rhs.setSingerPinyinName(sPingyin2);
        }
        int nyame1 = lhs.getNameCharType();
        int nyame2 = rhs.getNameCharType();
        if (nyame1 == -1) {
            nyame1 = getNameCharType(sName1);
            lhs.setNameCharType(nyame1);
        }
        if (nyame2 == -1) {
            nyame2 = getNameCharType(sName2);
            rhs.setNameCharType(nyame2);
        }
        return compareNames(nyame1, nyame2, sName1, sName2, sPingyin1, sPingyin2);
    }

    /**
     * Orders two names by the character type of their first character and then by pinyin or name.
     * Names starting with a CJK ideograph (3) or a latin letter (1) come first, interleaved by
     * pinyin, then digit-led names (2) in order of their leading number, then everything else (0)
     * in plain string order. A left type outside 0 to 3 compares as equal. Example: "10 Days" and
     * "9 Lives" are both type 2, their numbers 10 and 9 give 1, so "9 Lives" sorts first.
     */
    public static int compareNames(final int nyame1, final int nyame2, final String sName1, final String sName2, final String sPingyin1, final String sPingyin2) {
        // Two CJK names whose pinyin starts with the same lowercase letter are ordered by the raw
        // name; otherwise pinyin order decides.
        if (nyame1 == 3) {
            if (nyame2 == 3) {
                if (startsWithSameLetter(sPingyin1, sPingyin2)) {
                    return sName1.compareTo(sName2);
                }
                return sPingyin1.compareTo(sPingyin2);
            } else if (nyame2 == 1) {
                if (startsWithSameLetter(sPingyin1, sPingyin2)) {
                    return -1;
                }
                return sPingyin1.compareTo(sPingyin2);
            } else {
                return -1;
            }
        } else if (nyame1 == 1) {
            if (nyame2 == 3) {
                // 字母比汉字大
                if (startsWithSameLetter(sPingyin1, sPingyin2)) {
                    return 1;
                }
                return sPingyin1.compareTo(sPingyin2);
            } else if (nyame2 == 1) {
                if (startsWithSameLetter(sPingyin1, sPingyin2)) {
                    return sName1.compareTo(sName2);
                }
                return sPingyin1.compareTo(sPingyin2);
            } else {
                // A latin name goes before a digit-led or other name.
                return -1;
            }
        } else if (nyame1 == 2) {
            // Two digit-led names compare by their leading number, and equal numbers fall back to
            // the raw names: "01a" and "1b" both parse to 1 and then compare as strings.
            if (nyame2 == 2) {
                long number1 = parseLeadingNumber(sName1);
                long number2 = parseLeadingNumber(sName2);
                // For a digit-led name parseLeadingNumber gives -1 only when the digit run is too
                // long for a long, and such a name sorts after the other one.
                if (number1 == -1) {
                    return 1;
                } else if (number2 == -1) {
                    return -1;
                } else {
                    if (number1 == number2) {
                        return sName1.compareTo(sName2);
                    } else {
                        return number1 > number2 ? 1 : -1;
                    }
                }
            } else {
                // 数字比单字母大
                if (nyame2 == 0)
                    return -1;
                else return 1;
            }
        } else if (nyame1 == 0) {
            // An other-type name sorts after digit-led, latin and CJK names; two other-type names
            // compare as raw strings.
            if (nyame2 == 2) {
                return 1;
            } else if (nyame2 == 0) {
                return sName1.compareTo(sName2);
            } else return 1;
        }
        // Reached only for a left type outside 0 to 3, which compares as equal.
        return 0;
    }

    // 1: latin letter, 2: digit, 3: CJK ideograph, 0: other or empty
    public static int getNameCharType(final String sName) {
        // A null or empty name is type 0, so it sorts with the other-type names at the end.
        if (TextUtils.isEmpty(sName)) {
            return 0;
        }
        // Only the first char is inspected, so "3 Doors" is type 2 and "Adele" type 1. Letters and
        // digits are tested as plain ASCII ranges; full-width forms fall through to the Unicode
        // block test.
        final char c = sName.charAt(0);
        if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
            if (c < '0' || c > '9') {
                // Only the basic CJK Unified Ideographs block counts as type 3; characters from
                // the extension blocks, kana or hangul give 0.
                final Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
                if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                    return 3;
                }
                return 0;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    /**
     * Parses the run of ASCII digits at the start of the input: "42abc" gives 42. An input with no
     * leading digit leaves an empty string, and a run too long for a long overflows; Long.valueOf
     * throws in both cases and the result is -1.
     */
    private static long parseLeadingNumber(final String input) {
        final char[] temp = input.toCharArray();
        String number = "";
        for (int i = 0; i < temp.length; ++i) {
            if (temp[i] < '0' || temp[i] > '9') {
                break;
            }
            number += String.valueOf(temp[i]);
        }
        try {
            return Long.valueOf(number);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * True only when both strings are non-empty, the first starts with a lowercase ASCII letter
     * and the second starts with the same char. An uppercase or non-letter start always gives
     * false, and compareNames then falls back to full pinyin order.
     */
    public static boolean startsWithSameLetter(final String sPingyin1, final String sPingyin2) {
        if (TextUtils.isEmpty(sPingyin1)) {
            return false;
        }
        final char c1 = sPingyin1.charAt(0);
        if (c1 >= 'a' && c1 <= 'z') {
            if (TextUtils.isEmpty(sPingyin2)) {
                return false;
            }
            final char c2 = sPingyin2.charAt(0);
            if (c1 == c2) {
                return true;
            }
        }
        return false;
    }

    /**
     * User-added rows, deleted ones included, as KGMusicWrapper objects, newest
     * localmusic.addedtime first, with no sort in memory. An empty list when the database file is
     * missing and null when building the query throws; a failed query gives a null cursor, which
     * readWrappers turns into an empty list.
     */
    public static ArrayList<KGMusicWrapper> getRecentlyAddedWrappers() {
        if (!isDatabaseExists()) {
            return new ArrayList<KGMusicWrapper>(0);
        }
        try {
            final String temp = LocalMusicDao.fileColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs")
                    .append(" ON ")
                    .append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ")
                    .append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file")
                    .append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" WHERE ").append("localmusic").append(".")
                    .append("is_user_add").append("= 1");
            sb.append(" ORDER BY ").append("localmusic").append(".").append("addedtime").append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            return readWrappers(c);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * User-added rows as wrappers ordered by localmusic.weight ascending, ties broken by newest
     * addedtime. saveWeights stores list positions as weights, so this replays a saved order.
     * Empty and null results follow getRecentlyAddedWrappers.
     */
    public static ArrayList<KGMusicWrapper> getWeightedWrappers() {
        if (!isDatabaseExists()) {
            return new ArrayList<KGMusicWrapper>(0);
        }
        try {
            final String temp = LocalMusicDao.fileColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs")
                    .append(" ON ")
                    .append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ")
                    .append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file")
                    .append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" WHERE ").append("localmusic").append(".")
                    .append("is_user_add").append(" = 1");
            sb.append(" ORDER BY ").append("localmusic").append(".").append("weight").append(" ASC, ").append("localmusic").append(".").append("addedtime")
                    .append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            return readWrappers(c);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * All localmusic rows, with no user-added or delete filter, as wrappers ordered by play count
     * and then newest added.
     */
    public static ArrayList<KGMusicWrapper> getMostPlayedWrappers() {
        if (!isDatabaseExists()) {
            return new ArrayList<KGMusicWrapper>(0);
        }
        try {
            final String temp = LocalMusicDao.fileColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic")
                    .append(" LEFT JOIN ").append("kugou_songs").append(" ON ")
                    .append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ")
                    .append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file")
                    .append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            // The LEFT JOIN keeps rows that have no playcount row; their count is NULL, which
            // SQLite places after every number in a DESC sort, so unplayed songs come last, newest
            // first among them.
            sb.append(" LEFT JOIN ").append("playcount")
                    .append(" ON ").append("playcount").append(".").append("fileid").append(" = ").append("file").append(".")
                    .append("fileid");
            sb.append(" ORDER BY ").append("playcount").append(".").append("playcount").append(" DESC, ").append("localmusic")
                    .append(".").append("addedtime").append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            return readWrappers(c);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Every localmusic row that has both a kugou_songs row and a file row, newest added first,
     * whatever its user-added or delete flags. Returns the shared emptyMusicList when the database
     * file is missing or anything outside the query throws.
     */
    public static ArrayList<LocalMusic> getAllMusicsByAddTime() {
        if (!isDatabaseExists()) {
            return LocalMusicDao.emptyMusicList;
        }
        try {
            final String temp = LocalMusicDao.fileColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            // A plain JOIN, unlike the LEFT JOINs elsewhere, drops rows that lack a song or a
            // file.
            sb.append("localmusic")
                    .append(" JOIN ").append("kugou_songs").append(" ON ")
                    .append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ")
                    .append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" JOIN ").append("file").append(" ON ").append("file")
                    .append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" ORDER BY ").append("localmusic").append(".").append("addedtime").append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            return readMusicsWithFiles(c);
        } catch (Exception e2) {
            e2.printStackTrace();
            return LocalMusicDao.emptyMusicList;
        }
    }

    /**
     * User-added, not-deleted musics with their files, newest first, with missing names filled and
     * saved through fillMissingNames. Empty results return emptyMusics, failures emptyMusicList.
     */
    public static ArrayList<LocalMusic> getUserAddedNotDeleted() {
        if (!isDatabaseExists()) {
            return LocalMusicDao.emptyMusicList;
        }
        try {
            final String temp = LocalMusicDao.fileColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs")
                    .append(" ON ")
                    .append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ")
                    .append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file")
                    .append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" WHERE ").append("localmusic").append(".")
                    .append("is_user_add").append(" = 1");
            sb.append(" AND ").append("localmusic").append(".").append("is_delete").append(" = ").append(0);
            sb.append(" ORDER BY ").append("localmusic").append(".").append("addedtime").append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            // This reader also deletes rows with an empty or repeated path before names are
            // filled.
            final ArrayList<LocalMusic> musics = readMusicsWithFiles(c);
            if (musics == null || musics.size() == 0) {
                return LocalMusicDao.emptyMusics;
            }
            fillMissingNames(musics);
            return musics;
        } catch (Exception e2) {
            e2.printStackTrace();
            return LocalMusicDao.emptyMusicList;
        }
    }

    /**
     * Builds one kugou_songs update per music and applies them all in one batch. With
     * ifClearLocalPublishYear set, publish_year is set from the music when it has one and
     * is_user_set_publish_year becomes 1; ifClearLocalLanguage does the same for language and
     * is_user_set_language. Returns false for a null or empty list or when anything throws, true
     * otherwise.
     */
    public static boolean splitLocalPathsSetUserAddedPlaceholder(final List<LocalMusic> cMusics,
                                                                 final boolean ifClearLocalPublishYear,
                                                                 final boolean ifClearLocalLanguage) {
        if (cMusics == null || cMusics.isEmpty()) {
            return false;
        }
        try {
            final ContentValues values = new ContentValues();
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int gg = 0; gg < cMusics.size(); ++gg) {
                // Cleared on every pass so a key set for one music is not carried into the next
                // music's update.
                values.clear();
                final LocalMusic music = cMusics.get(gg);
                // When neither flag is set the values stay empty, and each operation is an update
                // with no columns.
                if (ifClearLocalPublishYear) {
                    final String publishYear = music.getPublishYear();
                    if (!TextUtils.isEmpty(publishYear)) {
                        values.put("publish_year", publishYear);
                    }
                    values.put("is_user_set_publish_year", 1);
                }
                if (ifClearLocalLanguage) {
                    final String language = music.getLanguage();
                    if (!TextUtils.isEmpty(language)) {
                        values.put("language", language);
                    }
                    values.put("is_user_set_language", 1);
                }
                // The row is selected by the music's songId, which is kugou_songs._id, not by the
                // localmusic id.
                final String where = "_id = " + music.getSongId();
                operations.add(ContentProviderOperation.newUpdate(SongsDatabase.SONGS_PROVIDER_URI).withValues(values)
                        .withSelection(where, null).build());
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies each music's publish year, language and mix id onto its kugou_songs row (by _id equal
     * to songId) in one batch. A non-empty year or language is written only when the music is not
     * marked as user-set, so a user's own choice stays; mix_id only when positive. Both match-time
     * columns are always stamped, even when nothing else is written. Returns false for null or
     * empty input or any exception.
     */
    public static boolean updatePublishYearAndLanguage(final List<LocalMusic> musics) {
        if (musics == null || musics.isEmpty()) {
            return false;
        }
        // Taken once before the loop, so every row in this batch gets the same match time.
        final long time = System.currentTimeMillis();
        try {
            final ContentValues values = new ContentValues();
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int gg = 0; gg < musics.size(); ++gg) {
                final LocalMusic music = musics.get(gg);
                final String publish_year = music.getPublishYear();
                final String language = music.getLanguage();
                final long mix_id = music.getMixId();
                final boolean is_user_set_publish_year = music.isUserSetPublishYear();
                final boolean is_user_set_language = music.isUserSetLanguage();
                values.clear();
                if (!TextUtils.isEmpty(publish_year) && !is_user_set_publish_year) {
                    values.put("publish_year", publish_year);
                }
                if (!TextUtils.isEmpty(language) && !is_user_set_language) {
                    values.put("language", language);
                }
                if (mix_id > 0L) {
                    values.put("mix_id", mix_id);
                }
                values.put("publish_year_match_time", Long.valueOf(time));
                values.put("language_match_time", Long.valueOf(time));
                if (DebugLog.isDebug) {
                    DebugLog.error("LocalMusicDao", "publishYear: " + publish_year + " language: " + language + " mixId: " + mix_id);
                }
                final String where = "_id = " + music.getSongId();
                operations.add(ContentProviderOperation.newUpdate(SongsDatabase.SONGS_PROVIDER_URI).withValues(values).withSelection(where, null).build());
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes each music's positive mix id into localmusic, selecting by songid, so every
     * localmusic row that points at that song gets it. Musics with mixId 0 or less add no
     * operation. Returns true even when no operation was built, and false for null or empty input
     * or an exception.
     */
    public static boolean updateMixIds(final List<LocalMusic> musics) {
        if (musics == null || musics.isEmpty()) {
            return false;
        }
        try {
            final ContentValues values = new ContentValues();
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < musics.size(); ++i) {
                final LocalMusic music = musics.get(i);
                final long mixId = music.getMixId();
                values.clear();
                if (mixId > 0L) {
                    values.put("mix_id", mixId);
                    if (DebugLog.isDebug) {
                        DebugLog.error("LocalMusicDao", "updateLocalMusicMixId: mixId: " + mixId);
                    }
                    final String where = "songid = " + music.getSongId();
                    operations.add(ContentProviderOperation.newUpdate(LocalMusicTable.contentUri).withValues(values)
                            .withSelection(where, null).build());
                }
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
            return true;
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.error("LocalMusicDao", "updateLocalMusicMixId: Exception:  " + e.getMessage());
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads user-added, not-deleted musics newest first with only the columns a recent list needs:
     * hash, song id, mix id, music type and the download add time. Rows with is_server_hash 1 are
     * kept, each hash value once, and reading stops once PersonalFmConstants.maxCacheSize musics
     * are collected. Returns emptyMusics when nothing qualifies and emptyMusicList when the
     * database is missing or an outer exception occurs.
     */
    public static ArrayList<LocalMusic> getRecentLocalMusicsLimited() {
        if (!isDatabaseExists()) {
            return LocalMusicDao.emptyMusicList;
        }
        try {
            final StringBuilder sb = new StringBuilder();
            // Only these columns are selected, so the loop below reads nothing else; sid becomes
            // the song id.
            sb.append("SELECT ").append("kugou_songs").append(".").append("hashValue").append(",").append("kugou_songs").append(".").append("sid")
                    .append(",").append("kugou_songs").append(".").append("mix_id").append(",")
                    .append("file").append(".").append("fileid").append(",").append("file")
                    .append(".").append("filepath").append(",").append("kugou_songs")
                    .append(".").append("is_server_hash").append(",")
                    .append("localmusic").append(".").append("musictype").append(",").append("downloadtask").append(".").append("addtime");
            sb.append(" FROM ").append("localmusic").append(" JOIN ").append("kugou_songs")
                    .append(" ON ").append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            // The LEFT JOIN keeps rows that never had a download task; for them the downloadtask
            // addtime column has no value.
            sb.append(" LEFT JOIN ").append("downloadtask").append(" ON ")
                    .append("downloadtask").append(".").append("fileid").append("=").append("localmusic").append(".")
                    .append("fileid");
            sb.append(" JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic")
                    .append(".").append("fileid");
            sb.append(" WHERE ").append("localmusic").append(".").append("is_user_add").append(" = 1");
            sb.append(" AND ").append("localmusic").append(".").append("is_delete").append(" = ").append(0);
            sb.append(" ORDER BY ").append("localmusic").append(".").append("addedtime").append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            final HashSet<String> musicNames = new HashSet<String>();
            final ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
            try {
                // An empty or failed query skips the loop and falls through to the emptyMusics
                // return.
                if (c != null && c.moveToFirst()) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        final LocalMusic music = new LocalMusic();
                        int serverhash = 0;
                        serverhash = c.getInt(c.getColumnIndexOrThrow("is_server_hash"));
                        music.setServerHash(serverhash);
                        final long sid = c.getLong(c.getColumnIndexOrThrow("sid"));
                        music.setSongId(sid);
                        final long mixId = c.getLong(c.getColumnIndexOrThrow("mix_id"));
                        music.setMixId(mixId);
                        // Rows not marked as server hashes are skipped after their id fields are
                        // read.
                        if (music.getServerHash() == 1) {
                            music.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                            final int musictype = c.getInt(c.getColumnIndexOrThrow("musictype"));
                            music.setMusicType(musictype);
                            final KGFile file = new KGFile();
                            // The added time is taken from downloadtask.addtime as text, not from
                            // the file table.
                            final String addTime = c.getString(c.getColumnIndexOrThrow("addtime"));
                            file.setAddedTime(addTime);
                            music.setKgFile(file);
                            // Dedup is by hash value, so of several rows with one hash only the
                            // first, newest one is kept.
                            if (!musicNames.contains(music.getHashValue())) {
                                musicNames.add(music.getHashValue());
                                musics.add(music);
                                // The cap counts only distinct kept musics; the loop ends as soon
                                // as that many are added, and the finally block still closes the
                                // cursor.
                                if (musics.size() >= PersonalFmConstants.maxCacheSize) {
                                    break;
                                }
                            }
                        }
                        c.moveToNext();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (musics.size() == 0) {
                return LocalMusicDao.emptyMusics;
            }
            return musics;
        } catch (Exception e) {
            e.printStackTrace();
            return LocalMusicDao.emptyMusicList;
        }
    }

    /**
     * Same as getRecentLocalMusicsLimited but reading the display name instead of song and mix id,
     * falling back to the file's added time, and limiting in SQL instead of by a cap.
     */
    public static ArrayList<LocalMusic> getRecent50Musics() {
        if (!isDatabaseExists()) {
            return LocalMusicDao.emptyMusicList;
        }
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append("kugou_songs").append(".").append("hashValue").append(",").append("kugou_songs").append(".").append("display_name")
                    .append(",").append("file").append(".").append("fileid").append(",").append("file")
                    .append(".").append("filepath").append(",").append("kugou_songs")
                    .append(".").append("is_server_hash").append(",")
                    .append("file").append(".").append("addedtime").append(",")
                    .append("localmusic").append(".").append("musictype").append(",").append("downloadtask").append(".").append("addtime");
            sb.append(" FROM ").append("localmusic").append(" JOIN ").append("kugou_songs")
                    .append(" ON ").append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("downloadtask").append(" ON ")
                    .append("downloadtask").append(".").append("fileid").append("=").append("localmusic").append(".")
                    .append("fileid");
            sb.append(" JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic")
                    .append(".").append("fileid");
            sb.append(" WHERE ").append("localmusic").append(".").append("is_user_add").append(" = 1");
            sb.append(" AND ").append("localmusic").append(".").append("is_delete").append(" = ").append(0);
            // LIMIT 50 applies to the joined rows before the server-hash filter and hash dedup in
            // Java, so fewer than 50 can come back: 50 rows with 3 non-server hashes and 2
            // repeated hashes leave 45 musics.
            sb.append(" ORDER BY ").append("localmusic").append(".").append("addedtime").append(" DESC").append(" LIMIT 50");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            final HashSet<String> musicNames = new HashSet<String>();
            final ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
            try {
                if (c != null && c.moveToFirst()) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        final LocalMusic music = new LocalMusic();
                        int serverhash = 0;
                        serverhash = c.getInt(c.getColumnIndexOrThrow("is_server_hash"));
                        music.setServerHash(serverhash);
                        if (music.getServerHash() == 1) {
                            music.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                            final int musictype = c.getInt(c.getColumnIndexOrThrow("musictype"));
                            music.setMusicType(musictype);
                            music.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                            final KGFile file = new KGFile();
                            // A non-positive download add time falls back to the file's addedtime,
                            // and the chosen value is stored as a string.
                            long addTime = c.getLong(c.getColumnIndexOrThrow("addtime"));
                            if (addTime <= 0L) {
                                addTime = c.getLong(c.getColumnIndexOrThrow("addedtime"));
                            }
                            file.setAddedTime(String.valueOf(addTime));
                            music.setKgFile(file);
                            if (!musicNames.contains(music.getHashValue())) {
                                musicNames.add(music.getHashValue());
                                musics.add(music);
                            }
                        }
                        c.moveToNext();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (musics.size() == 0) {
                return LocalMusicDao.emptyMusics;
            }
            return musics;
        } catch (Exception e) {
            e.printStackTrace();
            return LocalMusicDao.emptyMusicList;
        }
    }

    /**
     * All not-deleted musics, user-added or not, ordered by play count descending with unplayed
     * rows last, then newest added. Missing names are filled and saved before returning.
     */
    public static ArrayList<LocalMusic> getMostPlayedNotDeleted() {
        if (!isDatabaseExists()) {
            return LocalMusicDao.emptyMusicList;
        }
        try {
            String temp = LocalMusicDao.fileColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs")
                    .append(" ON ")
                    .append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ")
                    .append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file")
                    .append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" LEFT JOIN ").append("playcount")
                    .append(" ON ").append("playcount").append(".").append("fileid").append(" = ").append("file").append(".")
                    .append("fileid");
            sb.append(" WHERE ");
            sb.append("localmusic").append(".").append("is_delete").append(" = ").append(0);
            sb.append("  ");
            sb.append(" ORDER BY ").append("playcount").append(".").append("playcount").append(" DESC, ").append("localmusic")
                    .append(".").append("addedtime").append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            final ArrayList<LocalMusic> musics = readMusicsWithFiles(c);
            if (musics == null || musics.size() == 0) {
                return LocalMusicDao.emptyMusics;
            }
            fillMissingNames(musics);
            return musics;
        } catch (Exception e2) {
            e2.printStackTrace();
            return LocalMusicDao.emptyMusicList;
        }
    }

    /**
     * User-added, not-deleted musics in saved weight order, lowest weight first and newest first
     * on ties, with missing names filled and saved.
     */
    public static ArrayList<LocalMusic> getUserAddedByWeight() {
        if (!isDatabaseExists()) {
            return LocalMusicDao.emptyMusicList;
        }
        try {
            String temp = LocalMusicDao.fileColumns;
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs")
                    .append(" ON ")
                    .append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ")
                    .append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file")
                    .append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" WHERE ").append("localmusic").append(".")
                    .append("is_user_add").append(" = 1");
            sb.append(" AND ").append("localmusic").append(".").append("is_delete").append(" = ").append(0);
            sb.append(" ORDER BY ").append("localmusic").append(".").append("weight").append(" ASC, ").append("localmusic").append(".").append("addedtime")
                    .append(" DESC");
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                        .getContentResolver(), LocalMusicTable.fullUri, null, sb
                        .toString(), null, null);
            } catch (Exception e) {
            }
            final ArrayList<LocalMusic> musics = readMusicsWithFiles(c);
            if (musics == null || musics.size() == 0) {
                return LocalMusicDao.emptyMusics;
            }
            fillMissingNames(musics);
            return musics;
        } catch (Exception e2) {
            e2.printStackTrace();
            return LocalMusicDao.emptyMusicList;
        }
    }

    /**
     * Persists the list order: the music at index i gets weight i, written to every localmusic row
     * with its fileid. For [A, B, C] the weights become 0, 1 and 2, which getUserAddedByWeight and
     * getWeightedWrappers read back in ascending order. A failure while building the operations is
     * printed and nothing is written.
     */
    public static void saveWeights(final ArrayList<LocalMusic> sorts) {
        try {
            ArrayList<ContentProviderOperation> operationBuffer = null;
            final long l3 = System.currentTimeMillis();
            operationBuffer = new ArrayList<ContentProviderOperation>();
            for (int i = 0, size = sorts.size(); i < size; ++i) {
                DebugLog.debug("test", "歌曲信息mixId测试===11" +
                        sorts.get(i).getMixId() + "," + sorts.get(i).getFilePath());
                // The weight is the position in the list, not any value carried by the music.
                operationBuffer.add(buildWeightUpdate(sorts.get(i).getFileId(), i));
            }
            updateBatchInChunks(operationBuffer);

            if (DebugLog.isDebug) {
                DebugLog.debug("saveTime", "time = " + (System.currentTimeMillis() - l3));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds, without applying, an update that sets weight on every localmusic row whose fileid
     * matches; the id is written into the selection as a number.
     */
    public static ContentProviderOperation buildWeightUpdate(final long fileId, final int weight) {
        final ContentValues values = new ContentValues(1);
        values.put("weight", weight);
        return ContentProviderOperation.newUpdate(LocalMusicTable.contentUri).withValues(values)
                .withSelection("fileid=" + fileId, null).build();
    }

    /**
     * Sets the weight of one localmusic row by _id, applied at once through the resolver.
     */
    public static void updateWeight(final long id, final int weight) {
        final String[] selectionArgs = { "" + id };
        final ContentValues values = new ContentValues();
        values.put("weight", weight);
        KGCommonApplication.getContext().getContentResolver().update(LocalMusicTable.contentUri, values, "_id =?", selectionArgs);
    }

    /**
     * Highest weight in localmusic, read from the first column of a raw max() query on endUri. Any
     * failure, including a null cursor, leaves the result at 0.
     */
    public static int getMaxWeight() {
        int maxWeight = 0;
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.endUri, null,
                    "select max(weight) from " + "localmusic", null, null);
            cursor.moveToFirst();
            maxWeight = cursor.getInt(0);
        } catch (Exception ex) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex2) {
            }
        }
        return maxWeight;
    }

    /**
     * Weight of one localmusic row by _id. Returns -1 when no row matches (reading an empty cursor
     * throws and is caught), when the query fails, or when the cursor has no weight column.
     */
    public static int getWeightById(final long id) {
        int weight = -1;
        final String[] selectionArgs = { "" + id };
        Cursor cursor = null;
        String where = "_id =?";
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.contentUri, null,
                    where, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                weight = cursor.getInt(cursor.getColumnIndex("weight"));
            }
        } catch (Exception ex2) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    // Applies the operations in chunks of batchSize; batchSize -1 means one single batch
    public static void updateBatchInChunks(final ArrayList<ContentProviderOperation> operationBuffer) {
        try {
            if (operationBuffer != null && operationBuffer.size() > 0) {
                // One applyBatch call when the buffer fits in batchSize, otherwise slices of
                // batchSize operations in order. Every call uses the authority of
                // PlaylistSongTable.playlistSongTagUri.
                if (operationBuffer.size() <= LocalMusicDao.batchSize || LocalMusicDao.batchSize == -1) {
                    KGCommonApplication.getContext().getContentResolver().applyBatch(PlaylistSongTable.playlistSongTagUri.getAuthority(), operationBuffer);
                } else {
                    final int count = operationBuffer.size();
                    // With batchSize 500 and 1200 operations, loopCount is 1200 / 500 + 1 = 3, and
                    // the slices cover indexes 0 to 499, 500 to 999 and 1000 to 1199.
                    final int loopCount = count / LocalMusicDao.batchSize + 1;
                    for (int j = 0; j < loopCount; ++j) {
                        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                        int loopLength = LocalMusicDao.batchSize;
                        if (loopCount == j + 1) {
                            // The last slice takes the remainder, here 1200 - 500 * 2 = 200.
                            loopLength = count - LocalMusicDao.batchSize * (loopCount - 1);
                        }
                        for (int k = LocalMusicDao.batchSize * j; k < LocalMusicDao.batchSize * j + loopLength; ++k) {
                            batch.add(operationBuffer.get(k));
                        }
                        // Each slice is its own applyBatch call, so if one throws the earlier
                        // slices stay applied, the later ones are skipped, and the exception is
                        // only printed.
                        KGCommonApplication.getContext().getContentResolver().applyBatch(PlaylistSongTable.playlistSongTagUri.getAuthority(), batch);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds the grouped lists for category views: sortby 1 groups by singer, 2 by folder, 3 by
     * album, and any other value returns null. Each branch sorts its list, and the album branch
     * also saves recomputed album pinyin to localalbum.
     */
    public static ArrayList<SongEntity> getAlbumClassifications(final int sortby, final int condition) {
        ArrayList<SongEntity> classifications = null;
        switch (sortby) {
            case 1: {
                // Singer groups come from getSingersFromLocal, and entries with an empty name are
                // removed before sorting.
                classifications = getSingersFromLocal();
                ArrayList<SongEntity> oddSingers = null;
                for (final SongEntity singer : classifications) {
                    if (TextUtils.isEmpty(singer.getName())) {
                        if (oddSingers == null) {
                            oddSingers = new ArrayList<SongEntity>();
                        }
                        oddSingers.add(singer);
                    }
                }
                if (oddSingers != null) {
                    classifications.removeAll(oddSingers);
                }
                // Singer order: null entries first, the name 未知歌手 last, entries without pinyin
                // after those with pinyin, and the rest through compareNames. A character type of
                // -1 on an entity is computed from its name and cached on it.
                Collections.sort(classifications, new Comparator<SongEntity>() {
                    @Override
                    public int compare(final SongEntity lhs, final SongEntity rhs) {
                        if (lhs == null && rhs == null) {
                            return 0;
                        }
                        if (lhs == null) {
                            return -1;
                        }
                        if (rhs == null) {
                            return 1;
                        }
                        if ("未知歌手".equals(lhs.getName())) {
                            return 1;
                        }
                        if ("未知歌手".equals(rhs.getName())) {
                            return -1;
                        }
                        final String sPinyin1 = lhs.getSingerPinyin();
                        final String sPinyin2 = rhs.getSingerPinyin();
                        // Two empty pinyins compare equal; when only one is empty, that entry goes
                        // after the other.
                        if (TextUtils.isEmpty(sPinyin1)) {
                            if (TextUtils.isEmpty(sPinyin2)) {
                                return 0;
                            }
                            return 1;
                        } else {
                            if (TextUtils.isEmpty(sPinyin2)) {
                                return -1;
                            }
                            int sName1 = lhs.getNameCharType();
                            int sName2 = rhs.getNameCharType();
                            if (sName1 == -1) {
                                sName1 = LocalMusicDao.getNameCharType(lhs.getName());
                                lhs.setNameCharType(sName1);
                            }
                            if (sName2 == -1) {
                                sName2 = LocalMusicDao.getNameCharType(rhs.getName());
                                rhs.setNameCharType(sName2);
                            }
                            // compareNames can return any int from String.compareTo, and only its
                            // sign is kept.
                            final int diff = LocalMusicDao.compareNames(sName1, sName2, lhs.getName(), rhs.getName(), sPinyin1, sPinyin2);
                            if (diff < 0) {
                                return -1;
                            }
                            if (diff > 0) {
                                return 1;
                            }
                            return 0;
                        }

                    }
                });
                break;
            }
            // Folder groups: each name holds a folder path. A leading /mnt is stripped for the
            // stored path, and when no display name is set the last non-empty segment becomes it.
            // Example: "/mnt/sdcard/Music" splits on "/mnt" into "" and "/sdcard/Music", so the
            // path is "/sdcard/Music" and the display name "Music".
            case 2: {
                classifications = getFolderClassifications();
                for (final SongEntity sc : classifications) {
                    String path = sc.getName();
                    if (path.startsWith("/mnt")) {
                        String[] spliteName = null;
                        spliteName = path.split("/mnt");
                        if (spliteName.length > 1) {
                            path = spliteName[1];
                        } else {
                            path = spliteName[0];
                        }
                    }
                    sc.setPath(path);
                    // Entries isKugouFolder matched already carry a display name from
                    // getFolderClassifications, so they keep it.
                    if (TextUtils.isEmpty(sc.getDisplayName())) {
                        final String[] paths = path.split("/");
                        for (int i = paths.length - 1; i >= 0; --i) {
                            if (!TextUtils.isEmpty(paths[i])) {
                                path = paths[i];
                                break;
                            }
                        }
                        sc.setDisplayName(path);
                    }
                }
                // Entries displayed as "vpr" sort ahead of all others; within that group and among
                // the rest, SongEntity.compareWith decides.
                Collections.sort(classifications, new Comparator<SongEntity>() {
                    @Override
                    public int compare(final SongEntity lhs, final SongEntity rhs) {
                        if (lhs.getDisplayName().equals("vpr") && rhs.getDisplayName().equals(lhs.getDisplayName())) {
                            return lhs.compareWith(rhs);
                        }
                        if (lhs.getDisplayName().equals("vpr")) {
                            return -1;
                        }
                        if (rhs.getDisplayName().equals("vpr")) {
                            return 1;
                        }
                        return lhs.compareWith(rhs);
                    }
                });
                break;
            }
            // Album groups: the albums that have a localalbum row, plus one synthetic 未知专辑 entry
            // with album id 0 when any user-added, not-deleted music has album id 0 or -1.
            case 3: {
                classifications = getAlbumsFromLocal();
                // Both lists are already limited to user-added, not-deleted rows, and either can
                // be null if its query threw.
                final ArrayList<LocalMusic> allmusics = getMusicsByAlbumId("0", 1);
                final ArrayList<LocalMusic> noalbum_noartists = getMusicsByAlbumId("-1", 1);
                // The entry is added when either list is non-empty; when both are empty or null
                // the albums stay as they came.
                if ((allmusics != null && allmusics.size() > 0) || (noalbum_noartists != null && noalbum_noartists.size() > 0)) {
                    final SongEntity albumClassify = new SongEntity();
                    albumClassify.setAlbumId(0L);
                    albumClassify.setName("未知专辑");
                    // The synthetic name gets the same pinyin and keypad-digit forms that real
                    // albums get below.
                    final String[] sqname = TextConvertUtils.splitPinyin(albumClassify.getName());
                    final String sqname_pinyin = TextConvertUtils.toKeypadDigits(sqname[0].toCharArray());
                    final String sqname_digit = TextConvertUtils.toKeypadDigits(sqname[1].toCharArray());
                    albumClassify.setAlbumPinyin(sqname[0]);
                    albumClassify.setAlbumPinyinSimple(sqname[1]);
                    albumClassify.setAlbumDigit(sqname_pinyin);
                    albumClassify.setAlbumDigitSimple(sqname_digit);
                    final ArrayList<LocalMusic> totalUnknownMusics = new ArrayList<LocalMusic>();
                    int count = 0;
                    if (allmusics != null) {
                        count = allmusics.size();
                    }
                    int count2 = 0;
                    if (noalbum_noartists != null) {
                        count2 = noalbum_noartists.size();
                        totalUnknownMusics.addAll(noalbum_noartists);
                    }
                    // unknownAlbumMusics receives only the album -1 musics, while the entry's
                    // count adds both lists: 3 musics with album 0 and 2 with album -1 give a
                    // count of 5 and a stored list of 2.
                    LocalMusicDao.unknownAlbumMusics = totalUnknownMusics;
                    albumClassify.setCount(count + count2);
                    classifications.add(albumClassify);
                }

                // Every entry then gets album pinyin and keypad-digit forms from its name and,
                // when it has a singer, the four singer forms as well; all non-null entries go to
                // updateAlbumPinyin, which saves only the album forms.
                if (classifications.size() > 0) {
                    final List<SongEntity> updateSinger = new ArrayList<SongEntity>();
                    for (int j = 0; j < classifications.size(); ++j) {
                        final SongEntity sc2 = classifications.get(j);
                        if (sc2 != null) {
                            if (!TextUtils.isEmpty(sc2.getName())) {
                                final String[] sqname2 = TextConvertUtils.splitPinyin(sc2.getName());
                                final String sqname_pinyin2 = TextConvertUtils.toKeypadDigits(sqname2[0].toCharArray());
                                final String sqname_digit2 = TextConvertUtils.toKeypadDigits(sqname2[1].toCharArray());
                                sc2.setAlbumPinyin(sqname2[0]);
                                sc2.setAlbumPinyinSimple(sqname2[1]);
                                sc2.setAlbumDigit(sqname_pinyin2);
                                sc2.setAlbumDigitSimple(sqname_digit2);
                            }
                            if (!TextUtils.isEmpty(sc2.getSinger())) {
                                final String[] singer_name = TextConvertUtils.splitPinyin(sc2.getSinger());
                                final String singer_name_pinyin = TextConvertUtils.toKeypadDigits(singer_name[0].toCharArray());
                                final String singer_name_digit = TextConvertUtils.toKeypadDigits(singer_name[1].toCharArray());
                                sc2.setSingerPinyin(singer_name[0]);
                                sc2.setSingerPinyinSimple(singer_name[1]);
                                sc2.setSingerDigit(singer_name_pinyin);
                                sc2.setSingerDigitSimple(singer_name_digit);
                            }
                            updateSinger.add(sc2);
                        }
                    }
                    if (updateSinger.size() > 0) {
                        updateAlbumPinyin(updateSinger);
                    }

                    // Album order: 未知专辑 last, then higher count first, and equal counts by album
                    // pinyin through compareNames, with empty pinyin after non-empty.
                    Collections.sort(classifications, new Comparator<SongEntity>() {
                        @Override
                        public int compare(final SongEntity lhs, final SongEntity rhs) {
                            if ("未知专辑".equals(lhs.getName())) {
                                return 1;
                            }
                            if ("未知专辑".equals(rhs.getName())) {
                                return -1;
                            }
                            final int lcount = lhs.getCount();
                            final int rcount = rhs.getCount();
                            if (rcount > lcount) {
                                return 1;
                            }
                            if (rcount == lcount) {
                                final String sPinyin1 = lhs.getAlbumPinyin();
                                final String sPinyin2 = rhs.getAlbumPinyin();
                                if (TextUtils.isEmpty(sPinyin1)) {
                                    if (TextUtils.isEmpty(sPinyin2)) {
                                        return 0;
                                    }
                                    return 1;
                                } else {
                                    if (TextUtils.isEmpty(sPinyin2)) {
                                        return -1;
                                    }
                                    int sName1 = lhs.getNameCharType();
                                    int sName2 = rhs.getNameCharType();
                                    if (sName1 == -1) {
                                        sName1 = LocalMusicDao.getNameCharType(lhs.getName());
                                        lhs.setNameCharType(sName1);
                                    }
                                    if (sName2 == -1) {
                                        sName2 = LocalMusicDao.getNameCharType(rhs.getName());
                                        rhs.setNameCharType(sName2);
                                    }
                                    return LocalMusicDao.compareNames(sName1, sName2, lhs.getName(), rhs.getName(), sPinyin1, sPinyin2);
                                }
                            }
                            // Reached when the left count is higher, so the left entry goes first.
                            return -1;
                        }
                    });
                    break;
                }
                break;
            }
        }
        return classifications;
    }

    /**
     * Writes the four album pinyin and digit fields of each non-null entity to the localalbum rows
     * whose albumid matches, in one batch. The synthetic unknown-album entry has albumid 0, so its
     * update only touches rows with that id.
     */
    private static void updateAlbumPinyin(final List<SongEntity> singerList) {
        final long a = System.currentTimeMillis();
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < singerList.size(); ++i) {
            final SongEntity singer = singerList.get(i);
            if (singer != null) {
                final ContentValues values = new ContentValues();
                values.put("album_pinying", singer.getAlbumPinyin());
                values.put("album_pinying_simple", singer.getAlbumPinyinSimple());
                values.put("album_digit", singer.getAlbumDigit());
                values.put("album_digit_simple", singer.getAlbumDigitSimple());
                final long albumId = singer.getAlbumId();
                operations.add(ContentProviderOperation.newUpdate(LocalAlbumTable.contentUri).withValues(values)
                        .withSelection("albumid=" + albumId, null).build());
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
        if (DebugLog.isDebug) {
            DebugLog.info("robin", System.currentTimeMillis() - a + "---time2");
        }
    }

    /**
     * One SongEntity per album among user-added, not-deleted musics, with the album's music count,
     * ordered by count descending. Singer and singer pinyin come from the file table and album
     * fields from localalbum.
     */
    public static ArrayList<SongEntity> getAlbumsFromLocal() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("COUNT(").append("localalbum").append(".").append("albumid").append(") AS a").append(", ").append("singer").append(",").append("singer_pinying_name").append(",").append("singer_pinying_name_simple").append(","
        ).append("singer_digit_name").append(",").append("singer_digit_name_simple").append(",").append("localalbum").append(".").append("_id").append(",").append("localalbum").append(".").append("albumid").append(",").append("localalbum").append(".").append("albumartist").append(",").append("localalbum").append(".").append("tracknumber").append(",").append("localalbum").append(".").append("albumname").append(",").append("localalbum").append(".")
                .append("type").append(",").append("localalbum").append(".").append("oid").append(",").append("localalbum").append(".").append("orid").append(",").append("localalbum").append(".").append("album_pinying").append(",").append("localalbum").append(".").append("album_pinying_simple").append(",").append("localalbum").append(".").append("album_digit").append(",").append("localalbum").append(".").append("album_digit_simple").append(",").append("localalbum").append(".")
                .append("albumicon").append(",").append("localalbum").append(".").append("publishtime");
        // The is_user_add = 1 test sits in the ON clause of the kugou_songs join, so a row that
        // fails it gets null song columns, joins no localalbum row, and is then dropped by the
        // albumid IS NOT NULL test.
        sb.append(" FROM ").append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ").append("localmusic").append(".").append("songid").append("=").append("kugou_songs").append(".").append("_id").append(" AND ").append("is_user_add").append("= 1 ");
        sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append(" = ").append("localmusic").append(".").append("fileid");
        sb.append(" LEFT JOIN ").append("localalbum").append(" ON ").append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
        sb.append(" WHERE ").append("localalbum").append(".").append("albumid").append(" IS NOT NULL");
        sb.append(" AND ").append("localmusic").append(".").append("is_delete").append("=0");
        // Grouping folds albumid case-insensitively, and non-aggregated columns such as singer
        // take their values from one row of each group, as SQLite does for bare columns.
        sb.append(" GROUP BY ").append("localalbum").append(".").append("albumid").append(" COLLATE NOCASE");
        sb.append(" ORDER BY ").append("a").append(" DESC");
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.fullUri, null, sb
                    .toString(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ArrayList<SongEntity> albums = new ArrayList<SongEntity>();
        try {
            if (c != null) {
                // A failed query leaves c null and the empty list is returned.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final SongEntity classify = new SongEntity();
                    classify.setId((long) c.getInt(c.getColumnIndexOrThrow("_id")));
                    classify.setAlbumId(c.getLong(c.getColumnIndexOrThrow("albumid")));
                    classify.setPublishTime(c.getString(c.getColumnIndexOrThrow("publishtime")));
                    classify.setAlbumIcon(c.getString(c.getColumnIndexOrThrow("albumicon")));
                    classify.setName(c.getString(c.getColumnIndexOrThrow("albumname")));
                    classify.setAlbumPinyin(c.getString(c.getColumnIndexOrThrow("album_pinying")));
                    classify.setAlbumPinyinSimple(c.getString(c.getColumnIndexOrThrow("album_pinying_simple")));
                    classify.setAlbumDigit(c.getString(c.getColumnIndexOrThrow("album_digit")));
                    classify.setAlbumDigitSimple(c.getString(c.getColumnIndexOrThrow("album_digit_simple")));
                    classify.setSingerPinyin(c.getString(c.getColumnIndexOrThrow("singer_pinying_name")));
                    classify.setSingerPinyinSimple(c.getString(c.getColumnIndexOrThrow("singer_pinying_name_simple")));
                    classify.setSingerDigit(c.getString(c.getColumnIndexOrThrow("singer_digit_name")));
                    classify.setSingerDigitSimple(c.getString(c.getColumnIndexOrThrow("singer_digit_name_simple")));
                    classify.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                    classify.setOid(c.getLong(c.getColumnIndexOrThrow("oid")));
                    classify.setOrid(c.getLong(c.getColumnIndexOrThrow("orid")));
                    // a is the per-album row count named in the SELECT.
                    classify.setCount(c.getInt(c.getColumnIndexOrThrow("a")));
                    final String artist_name = c.getString(c.getColumnIndexOrThrow("singer"));
                    final String albumArtistName = c.getString(c.getColumnIndexOrThrow("albumartist"));
                    // The album artist is shown when it is set and differs from the file's singer;
                    // otherwise the file's singer is used.
                    if (!TextUtils.isEmpty(albumArtistName) && !albumArtistName.equals(artist_name)) {
                        classify.setSinger(albumArtistName);
                    } else {
                        classify.setSinger(artist_name);
                    }
                    albums.add(classify);
                    c.moveToNext();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return albums;
    }

    /**
     * One SongEntity per singer among user-added, not-deleted musics, counting files per singer,
     * ordered by that count descending. Returns the shared emptyClassifications on a null cursor
     * or any exception.
     */
    public static ArrayList<SongEntity> getSingersFromLocal() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("singer").append(",");
        sb.append("file").append(".").append("fileid").append(",");
        sb.append("singer_pinying_name").append(",").append("singer_pinying_name_simple").append(",");
        sb.append("singer_digit_name").append(",").append("singer_digit_name_simple").append(" ");
        sb.append(",COUNT(");
        sb.append("file").append(".").append("fileid").append(")");
        sb.append(" AS singer_num");
        sb.append(" FROM ");
        sb.append("localmusic");
        sb.append(" LEFT JOIN ");
        sb.append("file");
        // The join condition sits in the WHERE clause, so localmusic rows without a matching file
        // row are excluded, as with an inner join.
        sb.append(" WHERE ");
        sb.append("localmusic").append(".").append("fileid").append("=").append("file").append(".").append("fileid");
        sb.append(" AND ").append("localmusic").append(".").append("is_user_add").append("=").append("1");
        sb.append(" AND ").append("localmusic").append(".").append("is_delete").append("=").append(0);
        // Singer names that differ only in case fall into one group, and the id and pinyin fields
        // come from one row of that group.
        sb.append(" GROUP BY ").append("singer").append(" COLLATE NOCASE");
        sb.append(" ORDER BY singer_num DESC");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), SongsDatabase.SONGS_OPEN_PATH_URI, null,
                    sb.toString(), null, null);
            if (cursor == null) {
                return LocalMusicDao.emptyClassifications;
            }
            // getCount sizes the list and bounds the loop, so no isAfterLast check is needed.
            final int num = cursor.getCount();
            final ArrayList<SongEntity> singers = new ArrayList<SongEntity>(num);
            if (num > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < num; ++i) {
                    final SongEntity singerClassification = new SongEntity();
                    // The entity id is the group row's file id read as an int.
                    singerClassification.setId((long) cursor.getInt(cursor.getColumnIndexOrThrow("fileid")));
                    singerClassification.setName(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
                    singerClassification.setSingerPinyin(cursor.getString(cursor.getColumnIndexOrThrow("singer_pinying_name")));
                    singerClassification.setSingerPinyinSimple(cursor.getString(cursor.getColumnIndexOrThrow("singer_pinying_name_simple")));
                    singerClassification.setSingerDigit(cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name")));
                    singerClassification.setSingerDigitSimple(cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name_simple")));
                    singerClassification.setCount(cursor.getInt(cursor.getColumnIndex("singer_num")));
                    singers.add(singerClassification);
                    cursor.moveToNext();
                }
            }
            return singers;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return LocalMusicDao.emptyClassifications;
    }

    /**
     * Groups not-deleted musics by parent folder and returns one SongEntity per folder that exists
     * on disk, with its music count. It also refreshes the static defaultPath and
     * kugouFolderPrefixes.
     */
    public static ArrayList<SongEntity> getFolderClassifications() {
        LocalMusicDao.defaultPath = AudioSettingsPreferences.getInstance().getDefaultDownloadFolder();
        try {
            // The prefix set is entry 1 of AudioScanPaths.getPathSets(); any failure there yields
            // an empty set, so no folder counts as matched.
            LocalMusicDao.kugouFolderPrefixes = AudioScanPaths.getPathSets().get(1);
        } catch (Exception e) {
            LocalMusicDao.kugouFolderPrefixes = new HashSet<>();
        }
        // getLocalMusicWithFile reads through readMusicsWithFiles, so this call can delete rows
        // with empty or repeated paths.
        final List<LocalMusic> localmusics = getLocalMusicWithFile(0);
        if (localmusics == null || localmusics.size() == 0) {
            return LocalMusicDao.emptyClassifications;
        }
        final HashMap<String, Integer> counts = new HashMap<String, Integer>();
        for (final LocalMusic music : localmusics) {
            if (music.getKgFile() == null) {
                continue;
            }
            // A missing parentpath is derived from the file path. Two files under /sdcard/a and
            // one under /sdcard/b give counts {/sdcard/a=2, /sdcard/b=1}.
            String str = music.getKgFile().getParentPath();
            if (TextUtils.isEmpty(str)) {
                str = FileUtils.getParentPath(music.getKgFile().getFilePath());
            }
            if (counts.containsKey(str)) {
                counts.put(str, counts.get(str) + 1);
            } else {
                counts.put(str, 1);
            }
        }
        final ArrayList<SongEntity> folders = new ArrayList<SongEntity>(counts.size());
        for (final Map.Entry<String, Integer> entry : counts.entrySet()) {
            final String name = entry.getKey();
            // An empty folder key is never added; in debug builds it is only logged before being
            // skipped.
            if (TextUtils.isEmpty(name)) {
                if (!DebugLog.isDebug) {
                    continue;
                }
                DebugLog.info("localmusic", "getSongClassificationFromLocalMusicSoryByPath name is null");
            } else {
                final FileHelper2 hf = new FileHelper2(name);
                // Folders no longer on disk are skipped, so their musics appear in no folder
                // group.
                if (!hf.exists()) {
                    continue;
                }
                final SongEntity folderMusic = new SongEntity();
                folderMusic.setId(-1L);
                folderMusic.setCount(entry.getValue());
                folderMusic.setName(name);
                // Matching folders go to the front of the list with a fixed display name; HashMap
                // order decides the rest, and getAlbumClassifications sorts the list afterwards.
                if (isKugouFolder(name)) {
                    folderMusic.setDisplayName("星河播放器");
                    folders.add(0, folderMusic);
                } else {
                    folders.add(folderMusic);
                }
            }
        }
        return folders;
    }

    /**
     * Builds a one-music folder group from the music's parent path: count 1, id -1, name and path
     * both the parent path. The display name is the last non-empty path segment, so
     * "/sdcard/Music/" gives "Music", or the fixed name for folders isKugouFolder matches.
     * getFolderClassifications must have run first so the prefix set is filled.
     */
    public static SongEntity createFolderClassification(final LocalMusic music) {
        String str = music.getKgFile().getParentPath();
        final SongEntity sc = new SongEntity();
        sc.setCount(1);
        sc.setName(str);
        sc.setId(-1L);
        sc.setPath(str);
        if (!isKugouFolder(str)) {
            final String[] spliteName = str.split("/");
            for (int i = spliteName.length - 1; i >= 0; --i) {
                if (!TextUtils.isEmpty(spliteName[i])) {
                    str = spliteName[i];
                    break;
                }
            }
        } else {
            str = "星河播放器";
        }
        sc.setDisplayName(str);
        return sc;
    }

    /**
     * True when the path starts with any prefix followed by kgmusic, kugou or kugoumusic/. With
     * prefix "/sdcard/", "/sdcard/kgmusic/download" matches. The prefixes are those
     * getFolderClassifications last stored.
     */
    private static boolean isKugouFolder(final String str) {
        for (final String sKugoufolder : LocalMusicDao.kugouFolderPrefixes) {
            if (str.startsWith(sKugoufolder.concat("kgmusic"))) {
                return true;
            }
            if (str.startsWith(sKugoufolder.concat("kugou"))) {
                return true;
            }
            if (str.startsWith(sKugoufolder + "kugoumusic/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the localmusic columns, through readMusicsWithDetails with song details off.
     */
    private static ArrayList<LocalMusic> readMusics(final Cursor cursor) {
        return readMusicsWithDetails(cursor, false);
    }

    /**
     * Turns each cursor row into a LocalMusic, filling the localmusic id, file, song, type, fee
     * album and mix id columns; needFile true also reads the kugou_songs columns of musicColumns,
     * so the query must select them. A null cursor gives an empty list. Any exception stops
     * reading silently and returns what was built so far, and the cursor is always closed here.
     */
    private static ArrayList<LocalMusic> readMusicsWithDetails(final Cursor cursor, final boolean needFile) {
        final ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
        if (cursor == null) {
            return musics;
        }
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    // Every music starts with the local single-track source path passed to its
                    // constructor.
                    final LocalMusic music = new LocalMusic(MediaPathConstants.localMusicPath + "/单曲");
                    final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    music.setId(id);
                    music.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    music.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
                    music.setMusicType(cursor.getInt(cursor.getColumnIndexOrThrow("musictype")));
                    music.setFeeAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("fee_album_id")));
                    music.setMixId(CursorUtil.getMixId(cursor));
                    if (needFile) {
                        music.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                        music.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                        music.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
                        music.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
                        music.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("track_id")));
                        music.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
                        music.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
                        music.setArtistId(cursor.getLong(cursor.getColumnIndexOrThrow("artist_id")));
                        music.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                        music.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                        music.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                        music.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                        music.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
                        music.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
                        music.setM4aUrl(cursor.getString(cursor.getColumnIndexOrThrow("m4aUrl")));
                        music.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                        music.setSize320(cursor.getLong(cursor.getColumnIndexOrThrow("size_320")));
                        music.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                        music.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
                        music.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                        music.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                        music.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
                        music.setMvMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time")));
                        music.setServerHash(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
                        music.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
                        music.setAccompanimentTime(cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time")));
                        SongDao.readQualityMap(cursor, music);
                        SongDao.readImgUrl(cursor, music);
                        music.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("charge")));
                        music.setPublishYear(cursor.getString(cursor.getColumnIndexOrThrow("publish_year")));
                        music.setPublishYearMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("publish_year_match_time")));
                        music.setUserSetPublishYear((cursor.getInt(cursor.getColumnIndexOrThrow("is_user_set_publish_year")) == 1));
                        music.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow("language")));
                        music.setLanguageMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("language_match_time")));
                        music.setUserSetLanguage((cursor.getInt(cursor.getColumnIndexOrThrow("is_user_set_language")) == 1));
                    }
                    musics.add(music);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musics;
    }

    /**
     * Turns each row of a fileColumns query into a KGFile and wraps it in a KGMusicWrapper. Only
     * file fields are read and the singer pinyin columns are not, so compareBySinger computes
     * singer pinyin for these from the singer name. A null cursor gives an empty list; an
     * exception stops reading, keeps what was built and is printed; the cursor is always closed.
     */
    private static ArrayList<KGMusicWrapper> readWrappers(final Cursor cursor) {
        final ArrayList<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        if (cursor == null) {
            return wrappers;
        }
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    final KGFile file = new KGFile();
                    final long fid = cursor.getLong(cursor.getColumnIndexOrThrow("fileid"));
                    file.setFileId(fid);
                    file.setFileUserKey(cursor.getString(cursor.getColumnIndexOrThrow("fileuserkey")));
                    file.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("filehash")));
                    file.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
                    file.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("extname")));
                    file.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filepath")));
                    file.setParentPath(cursor.getString(cursor.getColumnIndexOrThrow("parentpath")));
                    file.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
                    file.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow("musicname")));
                    file.setMusicHash(cursor.getString(cursor.getColumnIndexOrThrow("musichash")));
                    file.setQualityType(cursor.getInt(cursor.getColumnIndexOrThrow("qualitytype")));
                    file.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    file.setChannels(cursor.getInt(cursor.getColumnIndexOrThrow("channels")));
                    file.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow("sample_rate")));
                    file.setSampleFormat(cursor.getInt(cursor.getColumnIndexOrThrow("sample_fmt")));
                    file.setRawBitsPerSample(cursor.getInt(cursor.getColumnIndexOrThrow("raw_bits_per_sample")));
                    file.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    file.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
                    file.setSongName(cursor.getString(cursor.getColumnIndexOrThrow("songname")));
                    file.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumname")));
                    file.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadurl")));

                    file.setFilePinyinName(cursor.getString(cursor.getColumnIndexOrThrow("file_pinying_name")));
                    file.setFilePinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_pinying_name_simple")));
                    file.setFileDigitName(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name")));
                    file.setFileDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name_simple")));

                    file.setSongPinyinName(cursor.getString(cursor.getColumnIndexOrThrow("song_pinying_name")));
                    file.setSongPinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("song_pinying_name_simple")));
                    file.setSongDigitName(cursor.getString(cursor.getColumnIndexOrThrow("song_digit_name")));
                    file.setSongDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("song_digit_name_simple")));

                    file.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                    // The source read from the cursor above is replaced by the fixed local
                    // single-track path for every wrapper.
                    file.setSource(MediaPathConstants.localMusicPath + "/单曲");
                    file.setAddedTime(cursor.getString(cursor.getColumnIndexOrThrow("addedtime")));
                    file.setSourceType(1001);
                    file.setMixId(CursorUtil.getMixId(cursor));
                    wrappers.add(new KGMusicWrapper(file, "83"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wrappers;
    }

    // Reads musics with their files; entries without a path or with a duplicate path are deleted
    private static ArrayList<LocalMusic> readMusicsWithFiles(final Cursor cursor) {
        final HashSet<String> filepaths = new HashSet<String>();
        final List<LocalMusic> noFileMusic = new ArrayList<LocalMusic>();
        final ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
        // A null cursor returns an empty list without deleting anything.
        if (cursor == null) {
            return musics;
        }
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final LocalMusic music = new LocalMusic(MediaPathConstants.localMusicPath + "/单曲");
                    if (cursor.getColumnIndex("album_id") > -1) {
                        cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
                    }
                    if (cursor.getColumnIndex("fee_album_id") > -1) {
                        cursor.getString(cursor.getColumnIndexOrThrow("fee_album_id"));
                    }
                    final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    music.setId(id);
                    music.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    music.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
                    music.setMusicType(cursor.getInt(cursor.getColumnIndexOrThrow("musictype")));
                    music.setFeeAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("fee_album_id")));
                    music.setFinishCorrectSong(cursor.getInt(cursor.getColumnIndexOrThrow("is_finish_correct_song")) == 1);
                    music.setNeedCorrectSong(cursor.getInt(cursor.getColumnIndexOrThrow("is_need_correct_song")) == 1);
                    music.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                    music.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                    // If looking up albumname throws, the value is read from albumName instead.
                    try {
                        music.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumname")));
                    } catch (Exception exception) {
                        DebugLog.print("getMusicAndFileFromAttachCursor===column album_name is null!");
                        music.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
                    }
                    music.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
                    music.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("track_id")));
                    music.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
                    music.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
                    music.setArtistId(cursor.getLong(cursor.getColumnIndexOrThrow("artist_id")));
                    music.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                    music.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                    music.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    music.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    music.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
                    music.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
                    music.setM4aUrl(cursor.getString(cursor.getColumnIndexOrThrow("m4aUrl")));
                    music.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                    music.setSize320(cursor.getLong(cursor.getColumnIndexOrThrow("size_320")));
                    music.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                    music.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
                    music.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    music.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                    music.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
                    music.setMvMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time")));
                    music.setServerHash(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
                    music.setAlbumMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("album_match_time")));
                    music.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
                    music.setAccompanimentTime(cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time")));
                    SongDao.readQualityMap(cursor, music);
                    SongDao.readImgUrl(cursor, music);
                    music.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("charge")));
                    music.setPublishYear(cursor.getString(cursor.getColumnIndexOrThrow("publish_year")));
                    music.setPublishYearMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("publish_year_match_time")));
                    music.setUserSetPublishYear((cursor.getInt(cursor.getColumnIndexOrThrow("is_user_set_publish_year")) == 1));
                    music.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow("language")));
                    music.setLanguageMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("language_match_time")));
                    music.setUserSetLanguage((cursor.getInt(cursor.getColumnIndexOrThrow("is_user_set_language")) == 1));
                    music.setMixId(CursorUtil.getMixId(cursor));
                    final KGFile file = new KGFile();
                    // The file's album id is first copied from the music and then read again from
                    // the cursor below; the later value is the one kept.
                    file.setAlbumId(music.getAlbumIdString());
                    final long fid = cursor.getLong(cursor.getColumnIndexOrThrow("fileid"));
                    file.setFileId(fid);
                    file.setFileUserKey(cursor.getString(cursor.getColumnIndexOrThrow("fileuserkey")));
                    file.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("filehash")));
                    file.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
                    file.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("extname")));
                    file.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filepath")));
                    file.setParentPath(cursor.getString(cursor.getColumnIndexOrThrow("parentpath")));
                    file.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
                    file.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow("musicname")));
                    file.setMusicHash(cursor.getString(cursor.getColumnIndexOrThrow("musichash")));
                    file.setQualityType(cursor.getInt(cursor.getColumnIndexOrThrow("qualitytype")));
                    file.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    file.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow("sample_rate")));
                    file.setChannels(cursor.getInt(cursor.getColumnIndexOrThrow("channels")));
                    file.setSampleFormat(cursor.getInt(cursor.getColumnIndexOrThrow("sample_fmt")));
                    file.setRawBitsPerSample(cursor.getInt(cursor.getColumnIndexOrThrow("raw_bits_per_sample")));
                    file.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    file.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
                    file.setSongName(cursor.getString(cursor.getColumnIndexOrThrow("songname")));
                    final String album_id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
                    file.setAlbumId(album_id);
                    file.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumname")));
                    file.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadurl")));

                    file.setFilePinyinName(cursor.getString(cursor.getColumnIndexOrThrow("file_pinying_name")));
                    file.setFilePinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_pinying_name_simple")));
                    file.setFileDigitName(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name")));
                    file.setFileDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name_simple")));

                    file.setSingerPinyinName(cursor.getString(cursor.getColumnIndexOrThrow("singer_pinying_name")));
                    file.setSingerPinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("singer_pinying_name_simple")));
                    file.setSingerDigitName(cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name")));
                    file.setSingerDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name_simple")));

                    file.setSongPinyinName(cursor.getString(cursor.getColumnIndexOrThrow("song_pinying_name")));
                    file.setSongPinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("song_pinying_name_simple")));
                    file.setSongDigitName(cursor.getString(cursor.getColumnIndexOrThrow("song_digit_name")));
                    file.setSongDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("song_digit_name_simple")));

                    file.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                    file.setAddedTime(cursor.getString(cursor.getColumnIndexOrThrow("addedtime")));
                    file.setFromYueku(cursor.getInt(cursor.getColumnIndexOrThrow("is_form_yueku")) == 1);
                    file.setMixId(CursorUtil.getMixId(cursor));
                    music.setKgFile(file);
                    // File existence is checked on disk for every row, so reading a long list
                    // touches the file system once per music.
                    music.setFileExist(FileUtils.isFileExist(file.getFilePath()));
                    // Files that FileTypeUtils.isSpecialFormat flags by path are marked on both
                    // the music and its file.
                    if (FileTypeUtils.isSpecialFormat(file.getFilePath())) {
                        music.setSpecialFormat(1);
                        file.setSpecialFormat(1);
                    }
                    // The first row for a path is kept, in query order; rows with an empty path or
                    // a path already seen are set aside for deletion. Rows with paths /a.mp3,
                    // /b.mp3, /a.mp3 keep the first two and delete the third by its _id.
                    if (!TextUtils.isEmpty(file.getFilePath()) && !filepaths.contains(file.getFilePath())) {
                        filepaths.add(file.getFilePath());
                        musics.add(music);
                    } else {
                        noFileMusic.add(music);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Deletion runs after the cursor is closed and removes those localmusic rows outright
        // through deleteLocalMusics, even when reading stopped early on an exception.
        if (noFileMusic.size() > 0) {
            deleteLocalMusics(noFileMusic.toArray(new LocalMusic[0]));
        }
        return musics;
    }

    /**
     * Runs a count(*) query through DatabaseQuery.query and returns the first column of the first
     * row; a null cursor or any exception gives 0.
     */
    private static int countRows(final Uri uri, final String where, final String[] whereArgs) {
        final String[] columns = { "count(*)" };
        Cursor cursor = null;
        try {
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), uri,
                    columns, where, whereArgs, null);
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            final int count = cursor.getInt(0);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Repoints every localmusic row from oldSongId to newSongId; true when at least one row
     * changed.
     */
    public static boolean updateSongId(final long oldSongId, final long newSongId) {
        final ContentValues values = new ContentValues();
        values.put("songid", newSongId);
        return KGCommonApplication.getContext().getContentResolver().update(LocalMusicTable.contentUri, values, "songid = ?",
                new String[] { String.valueOf(oldSongId) }) > 0;
    }

    /**
     * Applies the old-to-new song id map to localmusic in one batch, skipping entries that map an
     * id to itself. Operations run in the map's iteration order, so when one entry's new id is
     * another entry's old id, the final songid of those rows depends on that order.
     */
    public static void updateSongIds(final HashMap<Long, Long> providerIds) {
        final ArrayList<ContentProviderOperation> operationBuffer = new ArrayList<ContentProviderOperation>();
        for (final Map.Entry<Long, Long> entry : providerIds.entrySet()) {
            final long oldKugouId = (long) entry.getKey();
            final long newKugouId = (long) entry.getValue();
            if (oldKugouId == newKugouId) {
                continue;
            }
            final ContentValues values = new ContentValues();
            values.put("songid", newKugouId);
            operationBuffer.add(ContentProviderOperation.newUpdate(LocalMusicTable.contentUri).withValues(values)
                    .withSelection("songid = ?", new String[] { String.valueOf(oldKugouId) }).build());
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operationBuffer);
    }

    /**
     * Sets album_id and albumName on one kugou_songs row by _id. Exceptions and OutOfMemoryError
     * are printed and give false; otherwise true when a row changed.
     */
    public static boolean updateAlbumInfo(final long _id, final long album_id, final String albumName) {
        final ContentValues values = new ContentValues();
        values.put("album_id", album_id);
        values.put("albumName", albumName);
        int count = 0;
        try {
            count = KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "_id = ?", new String[] { String.valueOf(_id) });
        } catch (Exception e2) {
            e2.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * Stamps the album match time on every song with this hash value (a song the album match
     * could not place), so the check knows when it last tried.
     */
    public static boolean updateMatchTime(final String hashValue, final long match_time) {
        // Returns false without writing for an empty hash, and also when the update throws or no
        // song has this hash.
        if (TextUtils.isEmpty(hashValue)) {
            return false;
        }
        final ContentValues values = new ContentValues();
        values.put("album_match_time", match_time);
        int count;
        try {
            count = KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "hashValue = ?", new String[] { hashValue });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

    /**
     * Same stamp as updateMatchTime but selecting kugou_songs rows by display_name; false when the
     * update throws or matches nothing.
     */
    public static boolean updateAlbumMatchTime(final String displayName, final long match_time) {
        final ContentValues values = new ContentValues();
        values.put("album_match_time", match_time);
        int count;
        try {
            count = KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "display_name = ?", new String[] { displayName });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

    /**
     * artistName of the first kugou_songs row with this album id, in whatever order the query
     * returns; an empty string when none matches or the query fails.
     */
    public static String getArtistNameByAlbumId(final long album_id) {
        String artist_name = "";

        final StringBuffer sb = new StringBuffer();
        sb.append("SELECT kugou_songs.artistName");
        sb.append(" FROM ").append("kugou_songs");
        sb.append(" WHERE ").append("kugou_songs").append(".").append("album_id").append("=?");
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), SongsDatabase.SONGS_OPEN_PATH_URI, null,
                    sb.toString(), new String[] { "" + album_id }, null);
            if (c != null) {
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    artist_name = c.getString(c.getColumnIndexOrThrow("artistName"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return artist_name;
    }

    /**
     * Musics whose singer column equals the given name, through queryMusicsByColumn; sort_type 1
     * also makes the match case-insensitive.
     */
    public static ArrayList<LocalMusic> getMusicsBySinger(final String singer, final int sort_type, final boolean user_added) {
        return queryMusicsByColumn("singer", singer, sort_type, user_added);
    }

    /**
     * User-added, not-deleted musics whose kugou_songs.album_id equals albumId, bound as text.
     * Returns null if the query throws.
     */
    public static ArrayList<LocalMusic> getMusicsByAlbumId(final String albumId, final int sortype) {
        ArrayList<LocalMusic> musics = null;
        String orderString = "localmusic._id";
        // sortype 0 means newest added first, 1 means musicname with the LOCALIZED collation, and
        // any other value keeps localmusic._id order.
        switch (sortype) {
            case 0: {
                orderString = "localmusic.addedtime DESC";
                break;
            }
            case 1: {
                orderString = "file.musicname COLLATE LOCALIZED ASC";
                break;
            }
        }
        final StringBuilder sb = new StringBuilder();
        final String temp = LocalMusicDao.fileColumns;
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
        sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
        sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
        sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
        sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
        sb.append(" WHERE ");
        sb.append("kugou_songs").append(".").append("album_id").append("=?");
        sb.append(" AND ").append("localmusic").append(".").append("is_user_add").append("= 1 ");
        sb.append(" AND ").append("localmusic").append(".").append("is_delete").append("=").append(0);
        sb.append(" ORDER BY ").append(orderString);
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), LocalMusicTable.fullUri, null,
                    sb.toString(), new String[] { "" + albumId }, null);
            // readMusicsWithFiles closes the cursor itself; the close in finally covers a throw
            // before it is reached.
            musics = readMusicsWithFiles(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return musics;
    }


    /**
     * Not-deleted musics, user-added or not, whose parentpath equals this one exactly, so
     * subfolders are not included. Empty input returns emptyMusicList, and sortype works as in
     * getMusicsByAlbumId.
     */
    public static ArrayList<LocalMusic> getMusicsByParentPath(final String parentpath, final int sortype) {
        if (TextUtils.isEmpty(parentpath)) {
            return LocalMusicDao.emptyMusicList;
        }
        String orderString = "localmusic._id";
        switch (sortype) {
            case 0: {
                orderString = "localmusic.addedtime DESC";
                break;
            }
            case 1: {
                orderString = "file.musicname COLLATE LOCALIZED ASC";
                break;
            }
        }
        final StringBuilder sb = new StringBuilder();
        final String temp = LocalMusicDao.fileColumns;
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
        sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
        sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
        sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
        sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
        sb.append(" WHERE ");
        // parentpath is bound as an argument, so paths with quotes need no escaping.
        sb.append("file").append(".").append("parentpath").append("=?").append(" AND ");
        sb.append("localmusic").append(".").append("is_delete").append("=").append(0);
        sb.append(" ORDER BY ").append(orderString);
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), LocalMusicTable.fullUri, null,
                    sb.toString(), new String[] { parentpath }, null);
        } catch (Exception e) {
        }
        return readMusicsWithFiles(c);
    }

    /**
     * Musics flagged is_delete = 1 with their files. On an exception the cursor is closed and
     * emptyMusics is returned. Reading still deletes rows with empty or repeated paths.
     */
    public static ArrayList<LocalMusic> getDeletedMusics() {
        final StringBuilder sb = new StringBuilder();
        final String temp = LocalMusicDao.fileColumns;
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
        sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
        sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
        sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
        sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
        sb.append(" WHERE ");
        sb.append("localmusic").append(".").append("is_delete").append("=").append(1);
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.fullUri, null, sb
                    .toString(), null, null);
            return readMusicsWithFiles(c);
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return LocalMusicDao.emptyMusics;
        }
    }

    /**
     * Clears is_delete and sets is_user_add to 0 for the given ids in one update, so ids 3 and 8
     * give "_id IN (3,8)". Returns the updated row count, or 0 for null or empty input.
     * updateDeleteFlags with flag 0 differs here, since it sets is_user_add to 1.
     */
    public static int restoreMusics(final ArrayList<LocalMusic> deleteMusics) {
        if (deleteMusics == null || deleteMusics.size() <= 0) {
            return 0;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("_id");
        sb.append(" IN (");
        final ContentValues values = new ContentValues();
        values.put("is_delete", 0);
        values.put("is_user_add", 0);
        for (int i = 0; i < deleteMusics.size(); ++i) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(deleteMusics.get(i).getId());
        }
        sb.append(")");
        return KGCommonApplication.getContext().getContentResolver().update(LocalMusicTable.contentUri, values, sb.toString(), null);
    }

    /**
     * First not-deleted music for this file id, with file and song columns, or null.
     */
    public static LocalMusic getNotDeletedByFileId(final long fileid) {
        final StringBuilder sb = new StringBuilder();
        final String temp = LocalMusicDao.fileColumns;
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
        sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
        sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
        sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
        sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
        sb.append(" WHERE ");
        sb.append("file").append(".").append("fileid").append("=?").append(" AND ");
        sb.append("localmusic").append(".").append("is_delete").append("=").append(0);
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.fullUri, null, sb
                    .toString(), new String[] { "" + fileid }, null);
        } catch (Exception e) {
        }
        final ArrayList<LocalMusic> musics = readMusicsWithFiles(c);
        if (musics != null && musics.size() > 0) {
            return musics.get(0);
        }
        return null;
    }

    /**
     * First not-deleted music whose file.filepath equals filepath exactly; null for an empty path
     * or no match.
     */
    public static LocalMusic getByFilePath(final String filepath) {
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(filepath)) {
            final String temp = LocalMusicDao.fileColumns;
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic");
            sb.append(" LEFT JOIN ").append("kugou_songs").append(" ON ");
            sb.append("kugou_songs").append(".").append("_id").append(" = ").append("localmusic").append(".").append("songid");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
            sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" WHERE ");
            sb.append("file").append(".").append("filepath").append("=?").append(" AND ");
            sb.append("localmusic").append(".").append("is_delete").append("=").append(0);
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                                .getContentResolver(), LocalMusicTable.fullUri, null,
                        sb.toString(), new String[] { filepath }, null);
            } catch (Exception e) {
            }
            final List<LocalMusic> musics = readMusicsWithFiles(c);
            if (musics != null && musics.size() > 0) {
                return musics.get(0);
            }
        }
        return null;
    }

    /**
     * The newest local music whose song hash (a local track's file MD5) is hash; null when there
     * is none or hash is empty.
     */
    public static LocalMusic findLocalMusic(final String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        final ArrayList<LocalMusic> musics = queryMusicsByColumn("kugou_songs.hashValue", hash, 0, false);
        return musics == null || musics.isEmpty() ? null : musics.get(0);
    }

    /**
     * Delegates to getAllMusicsByAddTime, with its empty and failure results.
     */
    public static ArrayList<LocalMusic> getAllLocalMusics() {
        return getAllMusicsByAddTime();
    }

    /**
     * Runs the shared four-table join filtered on columnName against arg; columnName goes into the
     * SQL as written while arg is bound, and a null arg becomes an IS NULL test with no arguments.
     * sortType 0 orders newest first, 1 by display_name with LOCALIZED collation and compares
     * case-insensitively, and any other value by localmusic._id. showAdded keeps only user-added
     * rows; deleted rows are never excluded. ("singer", "Abc", 1, true) gives
     * "LOWER(singer)=LOWER(?) AND localmusic.is_user_add = 1".
     */
    public static ArrayList<LocalMusic> queryMusicsByColumn(final String columnName, final String arg, final int sortType, final boolean showAdded) {
        if (columnName == null || TextUtils.isEmpty(columnName)) {
            return LocalMusicDao.emptyMusicList;
        }
        String orderString = "localmusic._id";
        switch (sortType) {
            case 0: {
                orderString = "localmusic.addedtime DESC";
                break;
            }
            case 1: {
                orderString = "kugou_songs.display_name COLLATE LOCALIZED ASC";
                break;
            }
        }
        final StringBuilder sb = new StringBuilder();
        // The two branches differ only in the WHERE test: an exact match for sort types other than
        // 1, LOWER on both sides for 1.
        if (sortType != 1) {
            final String temp = LocalMusicDao.fileColumns;
            sb.append("SELECT ");
            sb.append(temp);
            sb.append(" FROM ");
            sb.append("localmusic");
            sb.append(" LEFT JOIN ");
            sb.append("kugou_songs");
            sb.append(" ON ");
            sb.append("localmusic").append(".").append("songid");
            sb.append("=");
            sb.append("kugou_songs").append(".").append("_id");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
            sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" WHERE ");
            sb.append(columnName);
            sb.append((arg == null) ? " IS NULL " : "=? ");
            if (showAdded) {
                sb.append(" AND ");
                sb.append("localmusic.is_user_add = 1 ");
            }
            sb.append(" ORDER BY ");
            sb.append(orderString);
        } else {
            final String temp2 = LocalMusicDao.fileColumns;
            sb.append("SELECT ");
            sb.append(temp2);
            sb.append(" FROM ");
            sb.append("localmusic");
            sb.append(" LEFT JOIN ");
            sb.append("kugou_songs");
            sb.append(" ON ");
            sb.append("localmusic").append(".").append("songid");
            sb.append("=");
            sb.append("kugou_songs").append(".").append("_id");
            sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
            sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
            sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
            sb.append(" WHERE ");
            sb.append(" LOWER(");
            sb.append(columnName);
            sb.append((arg == null) ? ") IS NULL " : ")=LOWER(?) ");
            if (showAdded) {
                sb.append(" AND ");
                sb.append("localmusic.is_user_add = 1 ");
            }
            sb.append("ORDER BY ");
            sb.append(orderString);
        }
        Cursor c = null;
        try {
            // The argument array is omitted when arg is null, matching the IS NULL form that has
            // no placeholder.
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.fullUri, null, sb
                    .toString(), (arg == null) ? null : new String[] { arg }, null);
        } catch (Exception e) {
        }
        return readMusicsWithFiles(c);
    }


    /**
     * Reads every localmusic row, deleted or not, and splits them by FileUtils.isLocalStorage:
     * lowercased local paths go into localSet and musics on other storage into otherMusics. Rows
     * with an empty path, and paths the check cannot decide, are skipped. Both collections are
     * filled in place, and nothing happens if reading returned null.
     */
    public static void splitLocalPaths(final Set<String> localSet, final List<LocalMusic> otherMusics) {
        final ArrayList<LocalMusic> musics = getLocalMusicWithFile(-1);
        if (musics == null) {
            return;
        }
        for (final LocalMusic music : musics) {
            final String filepath = music.getFilePath();
            if (TextUtils.isEmpty(filepath)) {
                continue;
            }
            // isLocalStorage returns a Boolean, and null means the storage could not be decided.
            final Boolean islocal = FileUtils.isLocalStorage(filepath);
            if (islocal == null) {
                if (!DebugLog.isDebug) {
                    continue;
                }
                DebugLog.info("vz-ScanUtil-LocalMusicDao", "filepath " + filepath);
            } else if (islocal.booleanValue()) {
                // Only local paths are lowercased, so lookups in localSet must lowercase the path
                // too.
                localSet.add(filepath.toLowerCase());
            } else {
                otherMusics.add(music);
            }
        }
    }

    /**
     * All musics whose kugou_songs.hashValue equals hash, deleted or not, with file.qualitytype
     * ASC passed as the sort order. An empty hash returns emptyMusics.
     */
    public static ArrayList<LocalMusic> getByHash(final String hash) {
        if (TextUtils.isEmpty(hash)) {
            return LocalMusicDao.emptyMusics;
        }
        if (DebugLog.isDebug) {
            DebugLog.info("OLIVER", "hash == " + hash);
        }
        final StringBuilder sb = new StringBuilder();
        final String temp = LocalMusicDao.fileColumns;
        sb.append("SELECT ");
        sb.append(temp);
        sb.append(" FROM ");
        sb.append("localmusic");
        sb.append(" LEFT JOIN ");
        sb.append("kugou_songs");
        sb.append(" ON ");
        sb.append("kugou_songs").append(".").append("_id");
        sb.append(" = ");
        sb.append("localmusic").append(".").append("songid");
        sb.append(" LEFT JOIN ").append("localalbum").append(" ON ");
        sb.append("kugou_songs").append(".").append("album_id").append(" = ").append("localalbum").append(".").append("albumid");
        sb.append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".").append("fileid").append("=").append("localmusic").append(".").append("fileid");
        sb.append(" WHERE ");
        sb.append("kugou_songs").append(".").append("hashValue").append("=?");
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), LocalMusicTable.fullUri, null,
                    sb.toString(), new String[] { hash }, "file.qualitytype ASC");
        } catch (Exception e) {
        }
        final ArrayList<LocalMusic> musics = readMusicsWithFiles(c);
        if (DebugLog.isDebug) {
            DebugLog.info("OLIVER", "musics.size() == " + musics.size());
        }
        return musics;
    }

    /**
     * Splits the songs by mix id: those with a positive mix id are looked up by mix id, the rest
     * by hash, and the two result lists are joined in that order. Null songs are skipped, and null
     * or empty input returns emptyMusics.
     */
    public static ArrayList<LocalMusic> getLocalMusicsForSongs(final ArrayList<KGSong> songs) {
        if (songs == null || songs.size() <= 0) {
            return LocalMusicDao.emptyMusics;
        }
        final ArrayList<KGSong> mix_id_songs = new ArrayList<KGSong>();
        final ArrayList<KGSong> hash_songs = new ArrayList<KGSong>();
        for (final KGSong song : songs) {
            if (song == null) {
                continue;
            }
            // A mix id of 0 or less counts as absent and sends the song to the hash lookup.
            if (song.getMixId() > 0L) {
                mix_id_songs.add(song);
            } else {
                hash_songs.add(song);
            }
        }
        final ArrayList<LocalMusic> local_songs = new ArrayList<LocalMusic>();
        if (mix_id_songs.size() > 0) {
            final ArrayList<LocalMusic> mixLocalSong = getLocalMusicsByMixIds(mix_id_songs);
            local_songs.addAll(mixLocalSong);
        }
        if (hash_songs.size() > 0) {
            final ArrayList<LocalMusic> hashLocalSong = getLocalMusicsByHashes(hash_songs);
            local_songs.addAll(hashLocalSong);
        }
        return local_songs;
    }

    /**
     * Musics whose kugou_songs.mix_id is among the songs' positive mix ids, so ids 11 and 42 give
     * "kugou_songs.mix_id in ('11','42')". qualitytype is passed as the sort order.
     */
    public static ArrayList<LocalMusic> getLocalMusicsByMixIds(final ArrayList<KGSong> songs) {
        if (songs == null || songs.size() <= 0) {
            return LocalMusicDao.emptyMusics;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(" in (");
        for (final KGSong song : songs) {
            if (song != null && song.getMixId() > 0L) {
                sb.append("'");
                sb.append(song.getMixId());
                sb.append("',");
            }
        }
        // With no positive mix id the list is empty, " in ()", which SQLite accepts and which
        // matches nothing.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        // The statement text is passed as the selection with no arguments, since the quoted ids
        // were written into it above.
        final StringBuilder where = new StringBuilder().append("SELECT ").append(LocalMusicDao.fileColumns).append(" FROM ")
                .append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ")
                .append("kugou_songs").append(".").append("_id").append(" = ")
                .append("localmusic").append(".").append("songid").append(" LEFT JOIN ").append("localalbum")
                .append(" ON ").append("kugou_songs").append(".").append("album_id").append(" = ")
                .append("localalbum").append(".").append("albumid").append(" LEFT JOIN ").append("file")
                .append(" ON ").append("file").append(".").append("fileid").append("=")
                .append("localmusic").append(".").append("fileid").append(" WHERE ");

        where.append("kugou_songs").append(".").append("mix_id").append(sb);
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), LocalMusicTable.fullUri, null,
                    where.toString(), null, "qualitytype");
        } catch (Exception e) {
        }
        return readMusicsWithFiles(c);
    }

    /**
     * Musics whose song hash is among the songs' hashes, limited to localmusic rows with mix_id 0
     * or less, so a local music that has a mix id is found only through getLocalMusicsByMixIds.
     */
    public static ArrayList<LocalMusic> getLocalMusicsByHashes(final ArrayList<KGSong> songs) {
        if (songs == null || songs.size() <= 0) {
            return LocalMusicDao.emptyMusics;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(" in (");
        for (final KGSong song : songs) {
            if (song != null && !TextUtils.isEmpty(song.getHash())) {
                sb.append("'");
                // Single quotes are doubled so the hash stays inside its SQL literal: ab'c becomes
                // 'ab''c'. Empty hashes are skipped.
                sb.append(song.getHash().replace("'", "''"));
                sb.append("',");
            }
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        final StringBuilder where = new StringBuilder().append("SELECT ").append(LocalMusicDao.fileColumns).append(" FROM ")
                .append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ")
                .append("kugou_songs").append(".").append("_id").append(" = ")
                .append("localmusic").append(".").append("songid").append(" LEFT JOIN ").append("localalbum")
                .append(" ON ").append("kugou_songs").append(".").append("album_id").append(" = ")
                .append("localalbum").append(".").append("albumid").append(" LEFT JOIN ").append("file")
                .append(" ON ").append("file").append(".").append("fileid").append("=")
                .append("localmusic").append(".").append("fileid").append(" WHERE ");

        where.append("kugou_songs").append(".").append("hashValue").append(sb).append(" AND ").append("localmusic").append(".").append("mix_id").append("<=0");
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), LocalMusicTable.fullUri, null,
                    where.toString(), null, "qualitytype");
        } catch (Exception e) {
        }
        return readMusicsWithFiles(c);
    }

    /**
     * Musics whose song hash is in the given list, with quotes doubled as in
     * getLocalMusicsByHashes but with no mix id limit.
     */
    public static ArrayList<LocalMusic> getLocalMusicsByHashStrings(final ArrayList<String> hashStrings) {
        if (hashStrings == null || hashStrings.size() <= 0) {
            return LocalMusicDao.emptyMusics;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(" in (");
        for (final String hash : hashStrings) {
            if (!TextUtils.isEmpty(hash)) {
                sb.append("'");
                sb.append(hash.replace("'", "''"));
                sb.append("',");
            }
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        final StringBuilder where = new StringBuilder().append("SELECT ").append(LocalMusicDao.fileColumns).append(" FROM ")
                .append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ")
                .append("kugou_songs").append(".").append("_id").append(" = ")
                .append("localmusic").append(".").append("songid").append(" LEFT JOIN ").append("localalbum")
                .append(" ON ").append("kugou_songs").append(".").append("album_id").append(" = ")
                .append("localalbum").append(".").append("albumid").append(" LEFT JOIN ").append("file")
                .append(" ON ").append("file").append(".").append("fileid").append("=")
                .append("localmusic").append(".").append("fileid").append(" WHERE ");

        where.append("kugou_songs").append(".").append("hashValue").append(sb);
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), LocalMusicTable.fullUri, null,
                    where.toString(), null, "qualitytype");
        } catch (Exception e) {
        }
        return readMusicsWithFiles(c);
    }

    /**
     * Musics whose file.fileid is in the list, written as quoted ids; null or empty input returns
     * emptyMusics.
     */
    public static ArrayList<LocalMusic> getLocalMusicsByFileIdList(final List<Long> fileIdList) {
        if (fileIdList == null || fileIdList.size() <= 0) {
            return LocalMusicDao.emptyMusics;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(" in (");
        for (int i = 0; i < fileIdList.size(); ++i) {
            sb.append("'");
            sb.append(fileIdList.get(i));
            sb.append("',");
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        final StringBuilder where = new StringBuilder().append("SELECT ").append(LocalMusicDao.fileColumns).append(" FROM ")
                .append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ")
                .append("kugou_songs").append(".").append("_id").append(" = ")
                .append("localmusic").append(".").append("songid").append(" LEFT JOIN ").append("localalbum")
                .append(" ON ").append("kugou_songs").append(".").append("album_id").append(" = ")
                .append("localalbum").append(".").append("albumid").append(" LEFT JOIN ").append("file")
                .append(" ON ").append("file").append(".").append("fileid").append("=")
                .append("localmusic").append(".").append("fileid").append(" WHERE ");

        where.append("file").append(".").append("fileid").append(sb);
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                            .getContentResolver(), LocalMusicTable.fullUri, null,
                    where.toString(), null, "qualitytype");
        } catch (Exception e) {
        }
        return readMusicsWithFiles(c);
    }

    /**
     * Deletes outright every localmusic row whose file's parent path starts with one of paths. The
     * test is a plain string prefix, so "/sdcard/a" matches both "/sdcard/a/b" and "/sdcard/ab".
     * Rows with an empty parent path are kept.
     */
    public static void deleteMusicsUnderPaths(final HashSet<String> paths) {
        final ArrayList<LocalMusic> musics = getLocalMusicWithFile(-1);
        final ArrayList<LocalMusic> deleteMusics = new ArrayList<LocalMusic>();
        if (musics != null) {
            final Iterator<LocalMusic> iterator = musics.iterator();
            while (iterator.hasNext()) {
                final LocalMusic lmusic = iterator.next();
                if (lmusic.getKgFile() != null && !TextUtils.isEmpty(lmusic.getKgFile().getParentPath())) {
                    for (final String path : paths) {
                        if (lmusic.getKgFile().getParentPath().startsWith(path)) {
                            deleteMusics.add(lmusic);
                            break;
                        }
                    }
                }
            }
        }
        deleteLocalMusics((LocalMusic[]) deleteMusics.toArray(new LocalMusic[deleteMusics.size()]));
    }

    /**
     * Deletes the given musics outright by _id; null or empty input does nothing.
     */
    public static void deleteMusics(final List<LocalMusic> deleteMusics) {
        if (deleteMusics == null || deleteMusics.size() == 0) {
            return;
        }
        deleteLocalMusics((LocalMusic[]) deleteMusics.toArray(new LocalMusic[deleteMusics.size()]));
    }

    /**
     * Deletes outright the musics whose parent path equals one of the folders from
     * AudioPlaybackUtils.getIgnoredFolders exactly, plus any music that has no KGFile. A music
     * with a file but an empty parent path is kept.
     */
    public static void deleteMusicsNotInSet() {
        final HashSet<String> scanpaths = AudioPlaybackUtils.getIgnoredFolders(KGCommonApplication.getContext());
        final ArrayList<LocalMusic> musics = getLocalMusicWithFile(-1);
        final ArrayList<LocalMusic> deleteMusics = new ArrayList<LocalMusic>();
        if (musics != null && musics.size() > 0) {
            for (final LocalMusic lmusic : musics) {
                if (lmusic.getKgFile() != null && !TextUtils.isEmpty(lmusic.getKgFile().getParentPath())) {
                    // One matching folder is enough, and break keeps a music from being added
                    // twice.
                    for (final String path : scanpaths) {
                        if (lmusic.getKgFile().getParentPath().equals(path)) {
                            deleteMusics.add(lmusic);
                            break;
                        }
                    }
                } else {
                    if (lmusic.getKgFile() != null) {
                        continue;
                    }
                    deleteMusics.add(lmusic);
                }
            }
        }
        deleteLocalMusics((LocalMusic[]) deleteMusics.toArray(new LocalMusic[deleteMusics.size()]));
    }

    /**
     * Writes both correction flags as booleans to every localmusic row with this music's fileid;
     * failures are only printed.
     */
    public static void updateCorrectFlags(final LocalMusic music) {
        try {
            final ContentValues values = new ContentValues();
            values.put("is_need_correct_song", music.isNeedCorrectSong());
            values.put("is_finish_correct_song", music.isFinishCorrectSong());
            final String where = "fileid = " + music.getFileId();
            KGCommonApplication.getContext().getContentResolver().update(LocalMusicTable.contentUri, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the music's localmusic row (by _id) as modified now (lastmotifytime); the table has no
     * synced column, so that flag stays on the object. Returns the rows updated, 0 on failure.
     */
    public static int update(final LocalMusic music) {
        try {
            final ContentValues values = new ContentValues();
            values.put("lastmotifytime", System.currentTimeMillis());
            return KGCommonApplication.getContext().getContentResolver().update(LocalMusicTable.contentUri, values,
                    "_id = ?", new String[]{String.valueOf(music.getId())});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sets is_user_add on the localmusic rows matching each music's songid and fileid pair, in one
     * batch. Returns true once the batch call returns and false if anything throws.
     */
    public static boolean setUserAdded(final ArrayList<LocalMusic> musics, final boolean adduser) {
        try {
            final ContentValues values = new ContentValues();
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (final LocalMusic music : musics) {
                values.clear();
                values.put("is_user_add", (adduser ? 1 : 0));
                // Both ids are written into the selection as numbers, so only rows with that exact
                // pair change.
                final String where = "songid = " + music.getSongId() + " AND fileid = " + music.getFileId();
                operations.add(ContentProviderOperation.newUpdate(LocalMusicTable.contentUri).withValues(values)
                        .withSelection(where, null).build());
            }
            BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks every localmusic row as user-added and not deleted; the null selection updates the
     * whole table.
     */
    public static void resetUserAdded() {
        try {
            final ContentValues values = new ContentValues();
            values.put("is_user_add", 1);
            values.put("is_delete", 0);
            KGCommonApplication.getContext().getContentResolver().update(LocalMusicTable.contentUri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every kugou_songs row and may rewrite artistName from the display name, taking entry 0
     * of BackgroundServiceUtil.getAllHosts as the candidate. It updates when the candidate, cut at
     * its first 、, does not give 未知歌手 through BackgroundServiceUtil.getSecureKey, and the uncut
     * candidate differs from artistName ignoring case. Each change is its own update call. Returns
     * true if any row changed; an exception stops the walk and keeps the updates already made.
     */
    public static boolean fixArtistNames() {
        Cursor c = null;
        int count = 0;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[] { "artistName", "display_name", "_id" }, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final String name = c.getString(c.getColumnIndexOrThrow("display_name"));
                final String artist_name = c.getString(c.getColumnIndexOrThrow("artistName"));
                final long songid = c.getLong(c.getColumnIndexOrThrow("_id"));
                final String[] spliterName = BackgroundServiceUtil.getAllHosts(name);
                final String num = spliterName[0];
                // The cut copy is used only for the unknown-singer test, and the value written is
                // the uncut entry in num: "A、B" is tested as "A" but written as "A、B".
                if (spliterName[0].contains("、")) {
                    spliterName[0] = spliterName[0].substring(0, spliterName[0].indexOf("、"));
                }
                if (!BackgroundServiceUtil.getSecureKey(spliterName[0]).equals("未知歌手") && !num.equalsIgnoreCase(artist_name)) {
                    if (DebugLog.isDebug) {
                        DebugLog.error("samwu", "fix artistName, spliteName[0]:" + spliterName[0] + " artistName:" + artist_name);
                    }
                    final ContentValues values = new ContentValues();
                    values.put("artistName", num);
                    final String where = "_id = " + songid;
                    KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, where, null);
                    ++count;
                }
                c.moveToNext();
            }
        } catch (Exception ex) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count > 0;
    }

    /**
     * Distinct file paths of user-added, not-deleted musics in query order; null when the query
     * fails.
     */
    public static ArrayList<String> getAllFilePaths() {
        final String where = "SELECT file.filepath FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid LEFT JOIN file ON file.fileid=localmusic.fileid WHERE localmusic.is_user_add= 1 AND localmusic.is_delete=0";
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.fullUri, null, where, null, null);
        } catch (Exception e) {
        }
        return readFilePaths(c);
    }

    /**
     * songid of every localmusic row whose is_delete is not 1, duplicates included. A NULL
     * is_delete also fails the != 1 test in SQL, so such rows are left out.
     */
    public static ArrayList<Long> getSongIds() {
        final ArrayList<Long> songIds = new ArrayList<Long>();
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.endUri, null, "select songid from localmusic where is_delete != 1", null, null);
            if (c != null) {
                // A new cursor sits before the first row, so moveToNext both starts and advances
                // the walk.
                while (c.moveToNext()) {
                    final long songId = c.getLong(0);
                    songIds.add(songId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return songIds;
    }

    /**
     * Collects non-null filepath values once each, keeping first-seen order; the comparison is
     * exact, so paths that differ only in case are both kept. Returns null for a null cursor or on
     * an exception, and always closes the cursor.
     */
    public static ArrayList<String> readFilePaths(final Cursor cursor) {
        final HashSet<String> filepaths = new HashSet<String>();
        if (cursor == null) {
            return null;
        }
        try {
            final ArrayList<String> musics = new ArrayList<String>();
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                final String path = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                if (path != null && !filepaths.contains(path)) {
                    filepaths.add(path);
                    musics.add(path);
                }
                cursor.moveToNext();
            }
            return musics;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks the database file by its fixed name in the app's database directory; the list getters
     * use this to return empty results before querying.
     */
    public static boolean isDatabaseExists() {
        return KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v7.db").exists();
    }

    /**
     * True when some localmusic row joined to a file with this filehash has a positive _id and a
     * file that exists on disk. A null hashValue is bound as the text "null" because of
     * String.valueOf. Failures give false.
     */
    public static boolean existsByHash(final String hashValue) {
        String sql = "SELECT " + "localmusic._id , file.filepath";
        sql = sql + " FROM " + "localmusic" + " LEFT JOIN " + "file" + " ON " + "localmusic" + "." + "fileid" + " = " + "file" + "." + "fileid";
        // The match is on file.filehash, the file's own hash, not on kugou_songs.hashValue.
        sql = sql + " WHERE " + "file" + "." + "filehash" + " =?";
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), LocalMusicTable.fullUri, null, sql, new String[] { String.valueOf(hashValue) }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    final long mid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    final String filepath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                    // A row counts only when its file is still on disk; rows whose file is gone
                    // keep the loop going.
                    if (mid > 0L && FileUtils.isFileExist(filepath)) {
                        exists = true;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * First user-added, not-deleted music for a song: matched by file.mix_id when mixId is
     * positive, otherwise by file.musichash among files whose mix_id is 0 or less, so a file with
     * a mix id is never matched by hash. (42, "h") binds only "42". Any exception gives null.
     */
    public static LocalMusic getByFileIdOrHash(final long mixId, final String hash) {
        try {
            String where = "SELECT " + LocalMusicDao.fileColumns + " FROM ";
            where = where + "localmusic" + " LEFT JOIN " + "file" + " ON ";
            where = where + "file" + "." + "fileid" + " = " + "localmusic" + "." + "fileid";
            where = where + " LEFT JOIN " + "kugou_songs" + " ON ";
            where = where + "kugou_songs" + "." + "_id" + " = " + "localmusic" + "." + "songid";
            where = where + " LEFT JOIN " + "localalbum" + " ON ";
            where = where + "kugou_songs" + "." + "album_id" + " = " + "localalbum" + "." + "albumid";

            where = where + " WHERE " + "localmusic" + "." + "is_user_add" + " = 1";
            where = where + " AND " + "localmusic" + "." + "is_delete" + " = 0";
            String fileidOrHash;
            String[] hashOrFileId;
            if (mixId > 0L) {
                hashOrFileId = new String[] { "" + mixId };
                fileidOrHash = " AND " + "file" + "." + "mix_id" + "=?";
            } else {
                fileidOrHash = " AND " + "file" + "." + "musichash" + "=? AND " + "file" + "." + "mix_id" + "<=0";
                hashOrFileId = new String[] { "" + hash };
            }
            where = where + fileidOrHash;
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext()
                                .getContentResolver(), LocalMusicTable.endUri, null,
                        where, hashOrFileId, null);
            } catch (Exception e) {
            }
            final List<LocalMusic> musics = readMusicsWithFiles(c);
            if (musics != null && musics.size() > 0) {
                return (LocalMusic) musics.get(0);
            }
        } catch (Exception e2) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.printStack(e2);
            }
        }
        return null;
    }
}
