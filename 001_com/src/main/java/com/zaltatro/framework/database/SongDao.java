/*
 * Stores and reads song rows through the content resolver at SongsDatabase.SONGS_PROVIDER_URI,
 * converting between the KGMusic, KGSong, playlist and cloud entities and ContentValues or Cursor
 * rows. The two optional columns quality_map and img_url are probed once per process and cached in
 * static flags, and every read and write helper for them consults those flags; songColumns starts
 * the probes during class initialization. Reads funnel through cursorToSongs, which also writes
 * back: rows not yet flagged get their names split from the display name and are flagged in one
 * batch. musicToValuesFull writes only non-empty and positive fields, so a partial song does not
 * blank stored columns. When such an update raises SQLiteConstraintException, updateMusicSafe
 * moves it to the row already holding the song's hash, and replaceMusic repoints the other tables
 * to that row before deleting the old one.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.model.MyMusicItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.utils.CursorUtil;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods reach the songs table through the application context's content resolver, while the
 * schema probes read DatabaseHelperV7's readable database directly. No method here synchronizes,
 * and the cached probe results are plain static fields.
 */
public class SongDao {
    /**
     * Tri-state cache: null means not probed yet, and once it holds TRUE or FALSE nothing here
     * resets it, so a column added later is only seen after a restart. Both flags must stay
     * declared above songColumns, because static initializers run in textual order and songColumns
     * triggers the probes; an "= null" initializer placed after it would wipe the probed result.
     */
    private static Boolean qualityMapSupported = null;
    /**
     * Same tri-state cache for img_url. Only isImgUrlSupported fills it; checkTableColumns never
     * touches it.
     */
    private static Boolean imgUrlSupported = null;

    /**
     * Returns the qualified column followed by a comma, or an empty string, so it can be spliced
     * into a comma-separated column list such as songColumns without leaving an empty slot or a
     * doubled comma.
     */
    public static String qualityMapColumn() {
        return isQualityMapSupported() ? "kugou_songs.quality_map," : "";
    }

    /**
     * Same splicing rule as qualityMapColumn, driven by the img_url probe.
     */
    public static String imgUrlColumn() {
        return isImgUrlSupported() ? "kugou_songs.img_url," : "";
    }

    /**
     * True only when the cursor is non-null, its projection includes quality_map, and the table
     * itself has the column. The cursor tests come first, so a null cursor or a narrow projection
     * never starts a schema probe. Any exception raised by the cursor is logged and read as
     * absent.
     */
    public static boolean hasQualityMapColumn(Cursor cursor) {
        int quaIndex;
        try {
            if (cursor == null || (quaIndex = cursor.getColumnIndex("quality_map")) < 0 || !isQualityMapSupported()) {
                return false;
            }
            return true;
        } catch (Exception e2) {
            DebugLog.printException(e2);
            return false;
        }
    }

    /**
     * The first probe uses checkTableColumns, which reads the column set of a one-row query. If
     * that leaves the flag null because its query threw, the second check falls back to
     * SqlSchemaUtils.columnExists on the same table, so a result is cached either way unless that
     * call throws too.
     */
    public static boolean isQualityMapSupported() {
        if (qualityMapSupported == null) {
            initColumnSupport();
        }
        if (qualityMapSupported == null) {
            qualityMapSupported = Boolean.valueOf(SqlSchemaUtils.columnExists(DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getReadableDatabase(), "kugou_songs", "quality_map"));
        }
        return qualityMapSupported.booleanValue();
    }

    /**
     * Uses only the SqlSchemaUtils probe and caches the answer. putImgUrl, putSongImgUrl and
     * readImgUrl all depend on it, so the first song read or write in a process can pay for one
     * schema query.
     */
    public static boolean isImgUrlSupported() {
        if (imgUrlSupported == null) {
            imgUrlSupported = Boolean.valueOf(SqlSchemaUtils.columnExists(DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getReadableDatabase(), "kugou_songs", "img_url"));
        }
        return imgUrlSupported.booleanValue();
    }

    /**
     * Probes the whole songs table, but only qualityMapSupported is set from the result.
     */
    private static void initColumnSupport() {
        checkTableColumns(DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getReadableDatabase(), "kugou_songs");
    }

    /**
     * Runs a "SELECT * ... limit 1" and inspects the result's columns, which are known even when
     * the table has no rows. Only qualityMapSupported is set from it. On any Exception the stack
     * trace is printed and the flag keeps its previous value, which lets isQualityMapSupported
     * fall back to its second probe. targetTable is concatenated into the SQL as is, so it must be
     * a plain table name.
     */
    public static void checkTableColumns(SQLiteDatabase db, String targetTable) {
        Cursor cursor = null;
        try {
            try {
                cursor = db.rawQuery("SELECT * FROM " + targetTable + " limit 1 ", null);
                int count = cursor.getColumnCount();
                // Debug-only trace of which thread triggered the probe and whether the app was in
                // the foreground, with the call stack.
                if (DebugLog.isDebug) {
                    Thread thread = Thread.currentThread();
                    long tid = thread.getId();
                    String tName = thread.getName();
                    DebugLog.log("DB_CHECK", "count:" + count + ",mainThread:" + DisplayUtils.isMainThread() + ",threadId:" + tid + ",threadName:" + tName + ",isFore:" + DisplayUtils.isAppForeground(KGCommonApplication.getContext()) + "\n" + DebugLog.getCallStack());
                }
                // This lookup must come before the debug block below, because
                // buildColumnStatusJson closes the cursor it is given.
                qualityMapSupported = Boolean.valueOf(cursor.getColumnIndex("quality_map") >= 0);
                if (DebugLog.isDebug) {
                    // After this call returns, the cursor is already closed.
                    DebugLog.log("DB_CHECK", "check:" + buildColumnStatusJson(cursor).toString());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Records whether the cursor has a quality_map column and closes the cursor on every path,
     * including a JSONException. The caller must not read from the cursor afterwards. A null
     * cursor makes getColumnIndex throw a NullPointerException, which is not caught here.
     */
    public static JSONObject buildColumnStatusJson(Cursor cursor) {
        JSONObject jo = new JSONObject();
        try {
            try {
                jo.put("isExistQualityMap", Boolean.valueOf(cursor.getColumnIndex("quality_map") >= 0));
                if (cursor != null) {
                    cursor.close();
                }
                return jo;
            } catch (JSONException e2) {
                e2.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                    return jo;
                }
                return jo;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Copies quality_map into the song only when hasQualityMapColumn agrees, so cursors from
     * narrow projections are skipped quietly. Any failure, such as a wrong column type, is logged,
     * and the song keeps the quality map it already had.
     */
    public static void readQualityMap(Cursor cursor, KGMusic song) {
        try {
            if (hasQualityMapColumn(cursor) && song != null) {
                song.setQualityMap(cursor.getInt(cursor.getColumnIndexOrThrow("quality_map")));
            }
        } catch (Throwable t) {
            DebugLog.printError(Log.getStackTraceString(t));
        }
    }

    /**
     * Unlike readQualityMap, this checks table support only, not the cursor's projection. A cursor
     * queried without img_url therefore throws from getColumnIndexOrThrow; the throwable is caught
     * and logged, and the song keeps its previous image URL.
     */
    public static void readImgUrl(Cursor cursor, KGMusic song) {
        try {
            if (isImgUrlSupported() && song != null) {
                song.setImgUrl(cursor.getString(cursor.getColumnIndexOrThrow("img_url")));
            }
        } catch (Throwable t) {
            DebugLog.printError(Log.getStackTraceString(t));
        }
    }

    /**
     * Built once during class initialization, so loading this class runs the quality_map probe and
     * the img_url probe. The optional entries land between accompaniment_time and author_id: with
     * both columns present the list continues "accompaniment_time," then quality_map and img_url,
     * each with its trailing comma, then author_id; with neither present, accompaniment_time runs
     * straight into author_id.
     */
    public static final String songColumns = "kugou_songs._id,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.display_name,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.SQ_DURATION,kugou_songs.SQ_BITRATE,kugou_songs.RES_HASH,kugou_songs.RES_SIZE,kugou_songs.RES_DURATION,kugou_songs.RES_BITRATE,kugou_songs.SUPER_HASH,kugou_songs.SUPER_SIZE,kugou_songs.SUPER_DURATION,kugou_songs.SUPER_BITRATE,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.genre_id,kugou_songs.album_match_time,kugou_songs.is_server_hash,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time," + qualityMapColumn() + imgUrlColumn() + "kugou_songs.author_id,kugou_songs.flag,kugou_songs.mix_id,kugou_songs.charge";

    /**
     * Acts only when the track name is empty, the artist name is empty, or the artist equals the
     * fixed placeholder string compared here. In that case both names are replaced from
     * ArtistMatcher's split of the display name, result[0] as artist and result[1] as track, even
     * if one of them was already set. A null song is ignored.
     */
    public static void fillSongInfo(KGMusic kgSong) {
        if (kgSong != null && (TextUtils.isEmpty(kgSong.getTrackName()) || TextUtils.isEmpty(kgSong.getArtistName()) || kgSong.getArtistName().equals("未知歌手"))) {
            String[] result = ArtistMatcher.getInstance(KGCommonApplication.getContext()).parseArtistAndSong(kgSong.getDisplayName());
            kgSong.setTrackName(result[1]);
            kgSong.setArtistName(result[0]);
        }
    }

    /**
     * Collects the non-empty hashes of the playlist songs as a quoted, escaped list and resolves
     * them with findIdsByHashList. Returns null for a null or empty list, and also when no song
     * has a hash, because the empty list text makes findIdsByHashList return null.
     */
    public static HashMap<String, Long> findIdsByPlaylistHash(List<KGPlaylistMusic> playlistSongs) {
        if (playlistSongs == null || playlistSongs.size() == 0) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < playlistSongs.size(); i++) {
            if (!TextUtils.isEmpty(playlistSongs.get(i).getHashValue())) {
                // The separator goes only between entries, so hashes a, b and c give "'a', 'b',
                // 'c'".
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                csv.append("'" + escapeSql(playlistSongs.get(i).getHashValue()) + "'");
            }
        }
        return findIdsByHashList(csv.toString());
    }

    /**
     * csvHashes is pasted into the IN clause unchanged, so it must already be quoted and escaped,
     * as buildPlaylistHashList produces it. With inFilterInfo the query also requires mix_id <= 0.
     * Unlike findIdsByHashList, a failed query or a null cursor yields an empty map rather than
     * null.
     */
    public static HashMap<String, Long> findIdsByHashes(String csvHashes, boolean inFilterInfo) {
        if (TextUtils.isEmpty(csvHashes)) {
            return null;
        }
        HashMap<String, Long> result = new HashMap<>();
        StringBuilder where = new StringBuilder();
        where.append("hashValue IN ( " + csvHashes + " ) ");
        if (inFilterInfo) {
            where.append(" and ");
            where.append("mix_id");
            where.append(" <= 0");
        }
        Cursor c2 = null;
        try {
            try {
                // Rows arrive in ascending _id order and each put overwrites the previous one.
                // When several rows share a hash, the map keeps the largest _id: rows 5 and 9 with
                // hash 'a' leave a→9.
                c2 = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"hashValue", "_id"}, where.toString(), null, "_id");
                if (c2 != null) {
                    result = new HashMap<>();
                    c2.moveToFirst();
                    while (!c2.isAfterLast()) {
                        result.put(c2.getString(c2.getColumnIndex("hashValue")), Long.valueOf(c2.getLong(c2.getColumnIndex("_id"))));
                        c2.moveToNext();
                    }
                }
                if (c2 != null) {
                    c2.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (c2 != null) {
                    c2.close();
                }
            }
            return result;
        } catch (Throwable th) {
            if (c2 != null) {
                c2.close();
            }
            throw th;
        }
    }

    /**
     * Keeps only positive mix ids, each wrapped in quotes: ids 12, 0 and 34 give "'12', '34'".
     * Returns null only for a null or empty list. A list without positive ids gives "", which
     * findIdsByMixIds turns into null.
     */
    public static String buildMixIdList(List<MusicCloudFile> cloudFiles) {
        if (cloudFiles == null || cloudFiles.size() == 0) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < cloudFiles.size(); i++) {
            if (cloudFiles.get(i).getMixId() > 0) {
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                csv.append("'" + cloudFiles.get(i).getMixId() + "'");
            }
        }
        return csv.toString();
    }

    /**
     * Maps mix_id to _id for rows whose mix_id is in csvMixIds and whose hashValue is not null. As
     * in findIdsByHashes, rows come in _id order, so a repeated mix_id keeps the largest _id. A
     * failed query is logged and returns an empty map, while empty input returns null.
     */
    public static HashMap<Long, Long> findIdsByMixIds(String csvMixIds) {
        if (TextUtils.isEmpty(csvMixIds)) {
            return null;
        }
        HashMap<Long, Long> result = new HashMap<>();
        String where = "mix_id IN ( " + csvMixIds + " ) and hashValue is not null";
        Cursor c2 = null;
        try {
            try {
                c2 = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"mix_id", "_id"}, where, null, "_id");
                if (c2 != null) {
                    result = new HashMap<>();
                    c2.moveToFirst();
                    while (!c2.isAfterLast()) {
                        result.put(Long.valueOf(c2.getLong(c2.getColumnIndex("mix_id"))), Long.valueOf(c2.getLong(c2.getColumnIndex("_id"))));
                        c2.moveToNext();
                    }
                }
                if (c2 != null) {
                    c2.close();
                }
            } catch (Exception e2) {
                DebugLog.printException(e2);
                if (c2 != null) {
                    c2.close();
                }
            }
            return result;
        } catch (Throwable th) {
            if (c2 != null) {
                c2.close();
            }
            throw th;
        }
    }

    /**
     * Same filtering and quoting as findIdsByPlaylistHash, but returns the list text itself, in
     * the form findIdsByHashes expects. An empty string means no song had a hash, and null means
     * the list itself was null or empty.
     */
    public static String buildPlaylistHashList(List<KGPlaylistMusic> playlistSongs) {
        if (playlistSongs == null || playlistSongs.size() == 0) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < playlistSongs.size(); i++) {
            if (!TextUtils.isEmpty(playlistSongs.get(i).getHashValue())) {
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                csv.append("'" + escapeSql(playlistSongs.get(i).getHashValue()) + "'");
            }
        }
        return csv.toString();
    }

    /**
     * Adds both the hash value and the file hash of each cloud file, each only when non-empty. A
     * file with hashValue "a" and fileHash "b" contributes "'a', 'b'", so n files yield up to 2n
     * entries, and a file whose two hashes are equal adds the same hash twice.
     */
    public static String buildHashAndMvList(ArrayList<MusicCloudFile> mCloudList) {
        if (mCloudList == null || mCloudList.size() == 0) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < mCloudList.size(); i++) {
            if (!TextUtils.isEmpty(mCloudList.get(i).getHashValue())) {
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                csv.append("'" + escapeSql(mCloudList.get(i).getHashValue()) + "'");
            }
            if (!TextUtils.isEmpty(mCloudList.get(i).getFileHash())) {
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                csv.append("'" + escapeSql(mCloudList.get(i).getFileHash()) + "'");
            }
        }
        return csv.toString();
    }

    /**
     * Same as findIdsByPlaylistHash, but reads the hash from each item's music field, which must
     * be non-null for every item or the loop throws.
     */
    public static HashMap<String, Long> findIdsByMymusicHash(List<MyMusicItem> playlistSongs) {
        if (playlistSongs == null || playlistSongs.size() == 0) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < playlistSongs.size(); i++) {
            if (!TextUtils.isEmpty(playlistSongs.get(i).music.getHashValue())) {
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                csv.append("'" + escapeSql(playlistSongs.get(i).music.getHashValue()) + "'");
            }
        }
        return findIdsByHashList(csv.toString());
    }

    /**
     * Returns a map from hash to _id. It is null when hashList is empty, when the query call
     * throws, or when the provider returns no cursor, and empty when the query ran but matched
     * nothing. hashList is pasted into the IN clause, so it must already be quoted and escaped.
     */
    public static HashMap<String, Long> findIdsByHashList(String hashList) {
        if (TextUtils.isEmpty(hashList)) {
            return null;
        }
        HashMap<String, Long> result = null;
        StringBuilder where = new StringBuilder();
        where.append("hashValue IN ( " + hashList + " ) ");
        Cursor c2 = null;
        try {
            try {
                c2 = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"hashValue", "_id"}, where.toString(), null, "_id");
                if (c2 != null) {
                    result = new HashMap<>();
                    c2.moveToFirst();
                    while (!c2.isAfterLast()) {
                        // With duplicate hashes, the later and larger _id overwrites the earlier
                        // one, as in findIdsByHashes.
                        result.put(c2.getString(c2.getColumnIndex("hashValue")), Long.valueOf(c2.getLong(c2.getColumnIndex("_id"))));
                        c2.moveToNext();
                    }
                }
                if (c2 != null) {
                    c2.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (c2 != null) {
                    c2.close();
                }
            }
            return result;
        } catch (Throwable th) {
            if (c2 != null) {
                c2.close();
            }
            throw th;
        }
    }

    /**
     * Bulk-inserts every playlist entry whose music is non-null and has a hash; other entries are
     * skipped rather than failing the batch. Each kept song is first normalized by fillSongInfo,
     * which changes the caller's objects in place. Returns -1 when the input is empty or nothing
     * qualified, otherwise whatever BatchOperationUtil.bulkInsert reports.
     */
    public static long insertPlaylistMusics(List<KGPlaylistMusic> kgPlaylistMusics) {
        if (kgPlaylistMusics == null || kgPlaylistMusics.size() == 0) {
            return -1L;
        }
        int count = kgPlaylistMusics.size();
        ArrayList<ContentValues> contentValuesList = new ArrayList<>(kgPlaylistMusics.size());
        for (int i2 = 0; i2 < count; i2++) {
            KGMusic song = kgPlaylistMusics.get(i2).getMusic();
            if (song != null && !TextUtils.isEmpty(song.getHashValue())) {
                fillSongInfo(song);
                ContentValues playlistValues = new ContentValues();
                playlistValues.put("display_name", song.getDisplayName());
                playlistValues.put("trackName", song.getTrackName());
                playlistValues.put("albumName", song.getAlbumName());
                playlistValues.put("album_id", Long.valueOf(song.getAlbumId()));
                playlistValues.put("track_id", Long.valueOf(song.getTrackId()));
                playlistValues.put("artistName", song.getArtistName());
                playlistValues.put("genre", song.getGenre());
                playlistValues.put("artist_id", Long.valueOf(song.getArtistId()));
                playlistValues.put("add_date", Long.valueOf(System.currentTimeMillis()));
                playlistValues.put("modified_date", Long.valueOf(System.currentTimeMillis()));
                playlistValues.put("size", Long.valueOf(song.getSize()));
                playlistValues.put("hashValue", song.getHashValue());
                playlistValues.put("bitrate", Integer.valueOf(song.getBitrate()));
                playlistValues.put("duration", Long.valueOf(song.getDuration()));
                playlistValues.put("m4a_hash", song.getM4aHash());
                playlistValues.put("m4a_size", Long.valueOf(song.getM4aSize()));
                playlistValues.put("m4aUrl", song.getM4aUrl());
                playlistValues.put("hash_320", song.getHash320());
                playlistValues.put("size_320", Long.valueOf(song.getSize320()));
                playlistValues.put("mvHashvalue", song.getMvHashValue());
                playlistValues.put("mvtrack", Integer.valueOf(song.getMvTrack()));
                playlistValues.put("mvtype", Integer.valueOf(song.getMvType()));
                playlistValues.put("mv_match_time", Long.valueOf(song.getMvMatchTime()));
                playlistValues.put("is_server_hash", Integer.valueOf(song.getServerHashType()));
                playlistValues.put("accompaniment_hash", song.getAccompanimentHash());
                playlistValues.put("charge", Integer.valueOf(song.getCharge()));
                playlistValues.put("mix_id", Long.valueOf(song.getMixId()));
                playlistValues.put("author_id", Long.valueOf(song.getAuthorId()));
                // Bit 2 is set on insert, so isFlagClear is false for these rows and cursorToSongs
                // will not split their names again when they are read.
                playlistValues.put("flag", 2);
                playlistValues.put("sq_hash", song.getSqHash());
                playlistValues.put("sq_size", Long.valueOf(song.getSqSize()));
                playlistValues.put("SQ_DURATION", Long.valueOf(song.getSqDuration()));
                playlistValues.put("SQ_BITRATE", Integer.valueOf(song.getSqBitrate()));
                playlistValues.put("RES_HASH", song.getResHash());
                playlistValues.put("RES_SIZE", Long.valueOf(song.getResSize()));
                playlistValues.put("RES_DURATION", Long.valueOf(song.getResDuration()));
                playlistValues.put("RES_BITRATE", Integer.valueOf(song.getResBitrate()));
                playlistValues.put("SUPER_HASH", song.getSuperHash());
                playlistValues.put("SUPER_SIZE", Long.valueOf(song.getSuperSize()));
                playlistValues.put("SUPER_DURATION", Long.valueOf(song.getSuperDuration()));
                playlistValues.put("SUPER_BITRATE", Integer.valueOf(song.getSuperBitrate()));
                // The optional quality_map and img_url values are added only when the schema
                // probes found those columns, so the same code writes to tables with or without
                // them.
                putQualityMap(playlistValues, song);
                putImgUrl(playlistValues, song);
                contentValuesList.add(playlistValues);
            }
        }
        if (contentValuesList.size() > 0) {
            ContentValues[] values = new ContentValues[contentValuesList.size()];
            contentValuesList.toArray(values);
            return BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), SongsDatabase.SONGS_PROVIDER_URI, values);
        }
        return -1L;
    }

    /**
     * Accepts cloud files that have either a hash value or a file hash. Each file's display name
     * is first rebuilt as artist, " - ", track (artist A and track T give "A - T"), and
     * fillSongInfo may then re-split it; both changes are made on the caller's objects. Only a
     * small set of columns is written, including audio_id, and the return value follows the same
     * rules as insertPlaylistMusics.
     */
    public static long insertCloudFiles(ArrayList<MusicCloudFile> musicCloudFiles) {
        if (musicCloudFiles == null || musicCloudFiles.size() == 0) {
            return -1L;
        }
        int count = musicCloudFiles.size();
        ArrayList<ContentValues> contentValuesList = new ArrayList<>(musicCloudFiles.size());
        for (int i2 = 0; i2 < count; i2++) {
            MusicCloudFile cloudFile = musicCloudFiles.get(i2);
            if (cloudFile != null && (!TextUtils.isEmpty(cloudFile.getHashValue()) || !TextUtils.isEmpty(cloudFile.getFileHash()))) {
                cloudFile.setDisplayName(cloudFile.getArtistName() + " - " + cloudFile.getTrackName());
                fillSongInfo(cloudFile);
                ContentValues cloudValues = new ContentValues();
                cloudValues.put("size", Long.valueOf(cloudFile.getFileSize()));
                cloudValues.put("display_name", cloudFile.getDisplayName());
                cloudValues.put("trackName", cloudFile.getTrackName());
                cloudValues.put("artistName", cloudFile.getArtistName());
                cloudValues.put("add_date", Long.valueOf(System.currentTimeMillis()));
                cloudValues.put("modified_date", Long.valueOf(System.currentTimeMillis()));
                // The hash value wins when set; the file hash is the fallback, so a file with only
                // a file hash is still stored under a hashValue.
                cloudValues.put("hashValue", !TextUtils.isEmpty(cloudFile.getHashValue()) ? cloudFile.getHashValue() : cloudFile.getFileHash());
                cloudValues.put("duration", Long.valueOf(cloudFile.getDuration()));
                cloudValues.put("is_server_hash", Integer.valueOf(cloudFile.getServerHashType()));
                cloudValues.put("mix_id", Long.valueOf(cloudFile.getMixId()));
                cloudValues.put("audio_id", Long.valueOf(cloudFile.getAudioId()));
                cloudValues.put("flag", 2);
                contentValuesList.add(cloudValues);
            }
        }
        if (contentValuesList.size() > 0) {
            ContentValues[] values = new ContentValues[contentValuesList.size()];
            contentValuesList.toArray(values);
            return BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), SongsDatabase.SONGS_PROVIDER_URI, values);
        }
        return -1L;
    }

    /**
     * If findByMixIdAndHash finds an existing row, its _id is returned and nothing is inserted;
     * the caller's object does not receive that id. Otherwise one row is inserted, and the id is
     * parsed from the returned URI, or -1 when the URI is null or the insert throws. An empty hash
     * skips the duplicate check, because findByMixIdAndHash returns null for it.
     */
    public static long insertMusic(KGMusic musicUnit) {
        if (musicUnit == null) {
            return -1L;
        }
        KGMusic oldMusic = findByMixIdAndHash(musicUnit.getMixId(), musicUnit.getHashValue());
        if (oldMusic != null) {
            return oldMusic.getId();
        }
        // With this guard, a song whose artist is the placeholder but whose names are both set
        // keeps them unchanged, although fillSongInfo on its own would have replaced them.
        if (TextUtils.isEmpty(musicUnit.getArtistName()) || TextUtils.isEmpty(musicUnit.getTrackName())) {
            fillSongInfo(musicUnit);
        }
        ContentValues values = new ContentValues();
        values.put("display_name", musicUnit.getDisplayName());
        values.put("trackName", musicUnit.getTrackName());
        values.put("albumName", musicUnit.getAlbumName());
        values.put("album_id", Long.valueOf(musicUnit.getAlbumId()));
        values.put("track_id", Long.valueOf(musicUnit.getTrackId()));
        values.put("artistName", musicUnit.getArtistName());
        values.put("genre", musicUnit.getGenre());
        values.put("artist_id", Long.valueOf(musicUnit.getArtistId()));
        values.put("add_date", Long.valueOf(System.currentTimeMillis()));
        values.put("modified_date", Long.valueOf(System.currentTimeMillis()));
        values.put("size", Long.valueOf(musicUnit.getSize()));
        values.put("hashValue", musicUnit.getHashValue());
        values.put("bitrate", Integer.valueOf(musicUnit.getBitrate()));
        values.put("duration", Long.valueOf(musicUnit.getDuration()));
        values.put("m4a_hash", musicUnit.getM4aHash());
        values.put("m4a_size", Long.valueOf(musicUnit.getM4aSize()));
        values.put("m4aUrl", musicUnit.getM4aUrl());
        values.put("hash_320", musicUnit.getHash320());
        values.put("size_320", Long.valueOf(musicUnit.getSize320()));
        values.put("mvHashvalue", musicUnit.getMvHashValue());
        values.put("mvtrack", Integer.valueOf(musicUnit.getMvTrack()));
        values.put("mvtype", Integer.valueOf(musicUnit.getMvType()));
        values.put("mv_match_time", Long.valueOf(musicUnit.getMvMatchTime()));
        values.put("is_server_hash", Integer.valueOf(musicUnit.getServerHashType()));
        values.put("accompaniment_hash", musicUnit.getAccompanimentHash());
        values.put("accompaniment_time", Long.valueOf(musicUnit.getAccompanimentTime()));
        values.put("charge", Integer.valueOf(musicUnit.getCharge()));
        values.put("mix_id", Long.valueOf(musicUnit.getMixId()));
        values.put("author_id", Long.valueOf(musicUnit.getAuthorId()));
        values.put("flag", 2);
        values.put("sq_hash", musicUnit.getSqHash());
        values.put("sq_size", Long.valueOf(musicUnit.getSqSize()));
        values.put("SQ_DURATION", Long.valueOf(musicUnit.getSqDuration()));
        values.put("SQ_BITRATE", Integer.valueOf(musicUnit.getSqBitrate()));
        values.put("RES_HASH", musicUnit.getResHash());
        values.put("RES_SIZE", Long.valueOf(musicUnit.getResSize()));
        values.put("RES_DURATION", Long.valueOf(musicUnit.getResDuration()));
        values.put("RES_BITRATE", Integer.valueOf(musicUnit.getResBitrate()));
        values.put("SUPER_HASH", musicUnit.getSuperHash());
        values.put("SUPER_SIZE", Long.valueOf(musicUnit.getSuperSize()));
        values.put("SUPER_DURATION", Long.valueOf(musicUnit.getSuperDuration()));
        values.put("SUPER_BITRATE", Integer.valueOf(musicUnit.getSuperBitrate()));
        putQualityMap(values, musicUnit);
        putImgUrl(values, musicUnit);
        if (DebugLog.isLogEnabled()) {
            DebugLog.log("UrlRequestor", "inser music displayName=" + musicUnit.getDisplayName() + ", qualityMap=" + musicUnit.getQualityMap() + ", qualityType=" + musicUnit.getQualityType());
        }
        try {
            // ContentUris.parseId reads the trailing numeric segment of the returned URI as the
            // new row's id.
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(SongsDatabase.SONGS_PROVIDER_URI, values);
            if (uri != null) {
                return ContentUris.parseId(uri);
            }
            return -1L;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1L;
        }
    }

    /**
     * Builds the selection with KGSystemUtil.checkMixIdHash from the mix id and hash, and returns
     * the first match by _id, or null. A query exception is swallowed, and cursorToSongs then
     * receives null, gives an empty list, and this method returns null.
     */
    public static KGMusic findByMixIdAndHash(long mixId, String fileHash) {
        try {
            if (TextUtils.isEmpty(fileHash)) {
                return null;
            }
            String where = KGSystemUtil.checkMixIdHash("mix_id", mixId, "hashValue", fileHash);
            Cursor cursor = null;
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, where, null, "_id");
            } catch (Exception e2) {
            }
            List<KGMusic> songs = cursorToSongs(cursor);
            if (songs == null || songs.size() <= 0) {
                return null;
            }
            return songs.get(0);
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts a row built by buildSongValues. Only IllegalArgumentException is caught: it is
     * reported through ErrorReporter and turned into -1, while other exceptions reach the caller.
     */
    public static long insertSong(String displayName, String trackName, String albumName, String artistName, long duration, String path, long size, boolean localSong, String originalFileName, int Bitrate) {
        ContentValues values = buildSongValues(displayName, trackName, albumName, artistName, duration, path, size, localSong, originalFileName, Bitrate);
        try {
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(SongsDatabase.SONGS_PROVIDER_URI, values);
            if (uri != null) {
                return ContentUris.parseId(uri);
            }
            return -1L;
        } catch (IllegalArgumentException e2) {
            ErrorReporter.report();
            return -1L;
        }
    }

    /**
     * Like insertSong without an original file name and without any catch, so every provider
     * exception propagates to the caller. isCloud is passed in the localSong position of
     * buildSongValues, so true writes flag 2.
     */
    public static long insertSongSimple(String displayName, String trackName, String albumName, String artistName, long duration, String path, long size, int Bitrate, boolean isCloud) {
        ContentValues values = buildSongValues(displayName, trackName, albumName, artistName, duration, path, size, isCloud, "", Bitrate);
        Uri uri = KGCommonApplication.getContext().getContentResolver().insert(SongsDatabase.SONGS_PROVIDER_URI, values);
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -1L;
    }

    /**
     * Every element must be non-null: fillSongInfo ignores null, but the getters right after it do
     * not. Unlike insertMusic, nothing checks for an existing row first. Returns the resolver's
     * bulkInsert count, or -1 for null or empty input or when the bulkInsert call throws;
     * exceptions while building the values propagate.
     */
    public static int bulkInsertMusic(KGMusic[] musicUnitList) {
        if (musicUnitList == null || musicUnitList.length == 0) {
            return -1;
        }
        ContentValues[] cvs = new ContentValues[musicUnitList.length];
        for (int i2 = 0; i2 < musicUnitList.length; i2++) {
            fillSongInfo(musicUnitList[i2]);
            cvs[i2] = new ContentValues();
            cvs[i2].put("display_name", musicUnitList[i2].getDisplayName());
            cvs[i2].put("trackName", musicUnitList[i2].getTrackName());
            cvs[i2].put("albumName", musicUnitList[i2].getAlbumName());
            cvs[i2].put("album_id", Long.valueOf(musicUnitList[i2].getAlbumId()));
            cvs[i2].put("track_id", Long.valueOf(musicUnitList[i2].getTrackId()));
            cvs[i2].put("artistName", musicUnitList[i2].getArtistName());
            cvs[i2].put("genre", musicUnitList[i2].getGenre());
            cvs[i2].put("artist_id", Long.valueOf(musicUnitList[i2].getArtistId()));
            cvs[i2].put("add_date", Long.valueOf(System.currentTimeMillis()));
            cvs[i2].put("modified_date", Long.valueOf(System.currentTimeMillis()));
            cvs[i2].put("size", Long.valueOf(musicUnitList[i2].getSize()));
            cvs[i2].put("hashValue", musicUnitList[i2].getHashValue());
            cvs[i2].put("bitrate", Integer.valueOf(musicUnitList[i2].getBitrate()));
            cvs[i2].put("duration", Long.valueOf(musicUnitList[i2].getDuration()));
            cvs[i2].put("m4a_hash", musicUnitList[i2].getM4aHash());
            cvs[i2].put("m4a_size", Long.valueOf(musicUnitList[i2].getM4aSize()));
            cvs[i2].put("m4aUrl", musicUnitList[i2].getM4aUrl());
            cvs[i2].put("hash_320", musicUnitList[i2].getHash320());
            cvs[i2].put("size_320", Long.valueOf(musicUnitList[i2].getSize320()));
            cvs[i2].put("mvHashvalue", musicUnitList[i2].getMvHashValue());
            cvs[i2].put("mvtrack", Integer.valueOf(musicUnitList[i2].getMvTrack()));
            cvs[i2].put("mvtype", Integer.valueOf(musicUnitList[i2].getMvType()));
            cvs[i2].put("mv_match_time", Long.valueOf(musicUnitList[i2].getMvMatchTime()));
            cvs[i2].put("is_server_hash", Integer.valueOf(musicUnitList[i2].getServerHashType()));
            cvs[i2].put("genre_id", Integer.valueOf(musicUnitList[i2].getGenreId()));
            cvs[i2].put("accompaniment_hash", musicUnitList[i2].getAccompanimentHash());
            cvs[i2].put("accompaniment_time", Long.valueOf(musicUnitList[i2].getAccompanimentTime()));
            cvs[i2].put("charge", Integer.valueOf(musicUnitList[i2].getCharge()));
            cvs[i2].put("mix_id", Long.valueOf(musicUnitList[i2].getMixId()));
            cvs[i2].put("author_id", Long.valueOf(musicUnitList[i2].getAuthorId()));
            cvs[i2].put("flag", 2);
            cvs[i2].put("sq_hash", musicUnitList[i2].getSqHash());
            cvs[i2].put("sq_size", Long.valueOf(musicUnitList[i2].getSqSize()));
            cvs[i2].put("SQ_DURATION", Long.valueOf(musicUnitList[i2].getSqDuration()));
            cvs[i2].put("SQ_BITRATE", Integer.valueOf(musicUnitList[i2].getSqBitrate()));
            cvs[i2].put("RES_HASH", musicUnitList[i2].getResHash());
            cvs[i2].put("RES_SIZE", Long.valueOf(musicUnitList[i2].getResSize()));
            cvs[i2].put("RES_DURATION", Long.valueOf(musicUnitList[i2].getResDuration()));
            cvs[i2].put("RES_BITRATE", Integer.valueOf(musicUnitList[i2].getResBitrate()));
            cvs[i2].put("SUPER_HASH", musicUnitList[i2].getSuperHash());
            cvs[i2].put("SUPER_SIZE", Long.valueOf(musicUnitList[i2].getSuperSize()));
            cvs[i2].put("SUPER_DURATION", Long.valueOf(musicUnitList[i2].getSuperDuration()));
            cvs[i2].put("SUPER_BITRATE", Integer.valueOf(musicUnitList[i2].getSuperBitrate()));
            putQualityMap(cvs[i2], musicUnitList[i2]);
            putImgUrl(cvs[i2], musicUnitList[i2]);
        }
        try {
            int i3 = KGCommonApplication.getContext().getContentResolver().bulkInsert(SongsDatabase.SONGS_PROVIDER_URI, cvs);
            return i3;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Links each input song to a database id. A song equal to a stored row takes that row's id;
     * otherwise it keeps its own id if positive; if the id found is still not positive, a new row
     * is inserted and its id is set on the song when positive. The stored rows come from
     * loadAllMusic and carry only _id and hash, so matching depends on what KGMusic.equals
     * compares.
     */
    @Deprecated
    public static void insertMusicIfAbsent(ArrayList<KGMusic> musicUnitList) {
        long dbid;
        if (musicUnitList == null || musicUnitList.size() <= 0) {
            return;
        }
        // One ContentValues is reused for all inserts, and values.clear() below keeps one song's
        // keys out of the next song's insert.
        ContentValues values = new ContentValues();
        ArrayList<KGMusic> allTo = loadAllMusic();
        Iterator<KGMusic> it = musicUnitList.iterator();
        while (it.hasNext()) {
            KGMusic musicUnit = it.next();
            long dbid2 = musicUnit.getId();
            // The stored list is scanned linearly for each input song: 100 inputs against 10,000
            // stored rows can mean a million equals calls.
            if (allTo != null && allTo.size() > 0) {
                Iterator<KGMusic> it2 = allTo.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        KGMusic tryAdd = it2.next();
                        if (musicUnit.equals(tryAdd)) {
                            long dbid3 = tryAdd.getId();
                            dbid = dbid3;
                            break;
                        }
                    } else {
                        dbid = dbid2;
                        break;
                    }
                }
            } else {
                dbid = dbid2;
            }
            if (dbid > 0) {
                musicUnit.setId(dbid);
            } else {
                fillSongInfo(musicUnit);
                values.clear();
                values.put("display_name", musicUnit.getDisplayName());
                values.put("trackName", musicUnit.getTrackName());
                values.put("albumName", musicUnit.getAlbumName());
                values.put("album_id", Long.valueOf(musicUnit.getAlbumId()));
                values.put("track_id", Long.valueOf(musicUnit.getTrackId()));
                values.put("artistName", musicUnit.getArtistName());
                values.put("genre", musicUnit.getGenre());
                values.put("artist_id", Long.valueOf(musicUnit.getArtistId()));
                values.put("add_date", Long.valueOf(System.currentTimeMillis()));
                values.put("modified_date", Long.valueOf(System.currentTimeMillis()));
                values.put("size", Long.valueOf(musicUnit.getSize()));
                values.put("hashValue", musicUnit.getHashValue());
                values.put("bitrate", Integer.valueOf(musicUnit.getBitrate()));
                values.put("duration", Long.valueOf(musicUnit.getDuration()));
                values.put("m4a_hash", musicUnit.getM4aHash());
                values.put("m4a_size", Long.valueOf(musicUnit.getM4aSize()));
                values.put("m4aUrl", musicUnit.getM4aUrl());
                values.put("hash_320", musicUnit.getHash320());
                values.put("size_320", Long.valueOf(musicUnit.getSize320()));
                values.put("mvHashvalue", musicUnit.getMvHashValue());
                values.put("mvtrack", Integer.valueOf(musicUnit.getMvTrack()));
                values.put("mvtype", Integer.valueOf(musicUnit.getMvType()));
                values.put("mv_match_time", Long.valueOf(musicUnit.getMvMatchTime()));
                values.put("is_server_hash", Integer.valueOf(musicUnit.getServerHashType()));
                values.put("genre_id", Integer.valueOf(musicUnit.getGenreId()));
                values.put("accompaniment_hash", musicUnit.getAccompanimentHash());
                values.put("accompaniment_time", Long.valueOf(musicUnit.getAccompanimentTime()));
                values.put("charge", Integer.valueOf(musicUnit.getCharge()));
                values.put("mix_id", Long.valueOf(musicUnit.getMixId()));
                values.put("author_id", Long.valueOf(musicUnit.getAuthorId()));
                values.put("flag", 2);
                values.put("sq_hash", musicUnit.getSqHash());
                values.put("sq_size", Long.valueOf(musicUnit.getSqSize()));
                values.put("SQ_DURATION", Long.valueOf(musicUnit.getSqDuration()));
                values.put("SQ_BITRATE", Integer.valueOf(musicUnit.getSqBitrate()));
                values.put("RES_HASH", musicUnit.getResHash());
                values.put("RES_SIZE", Long.valueOf(musicUnit.getResSize()));
                values.put("RES_DURATION", Long.valueOf(musicUnit.getResDuration()));
                values.put("RES_BITRATE", Integer.valueOf(musicUnit.getResBitrate()));
                values.put("SUPER_HASH", musicUnit.getSuperHash());
                values.put("SUPER_SIZE", Long.valueOf(musicUnit.getSuperSize()));
                values.put("SUPER_DURATION", Long.valueOf(musicUnit.getSuperDuration()));
                values.put("SUPER_BITRATE", Integer.valueOf(musicUnit.getSuperBitrate()));
                Uri uri = KGCommonApplication.getContext().getContentResolver().insert(SongsDatabase.SONGS_PROVIDER_URI, values);
                long tempdbid = uri != null ? ContentUris.parseId(uri) : -1L;
                if (tempdbid > 0) {
                    musicUnit.setId(tempdbid);
                }
            }
        }
    }

    /**
     * Queues one update per non-null song that ORs 2 into its flag and writes back its current
     * track and artist names, choosing the row by getRowId(). All updates go through a single
     * BatchOperationUtil.applyBatch call. cursorToSongs calls this with the rows it has just
     * renamed, which keeps the split from repeating on the next read. A null list throws.
     */
    public static void updateFlagsInMusic(ArrayList<KGMusic> musicUnitList) {
        ContentValues value = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (int i2 = 0; i2 < musicUnitList.size(); i2++) {
            KGMusic musicUnit = musicUnitList.get(i2);
            if (musicUnit != null) {
                // OR-ing keeps the other bits: a stored flag of 5 becomes 7, and 7 stays 7. The
                // same three keys in the shared ContentValues are overwritten on each pass.
                value.put("flag", Integer.valueOf(musicUnit.getFlag() | 2));
                value.put("trackName", musicUnit.getTrackName());
                value.put("artistName", musicUnit.getArtistName());
                long rowId = musicUnit.getRowId();
                ContentProviderOperation op2 = ContentProviderOperation.newUpdate(SongsDatabase.SONGS_PROVIDER_URI).withValues(value).withSelection("_id=" + rowId, null).build();
                operationList.add(op2);
                DebugLog.logInfo("updateUpdateFalgInKGMusic", "displayname=" + musicUnit.getDisplayName() + ",songname=" + musicUnit.getTrackName() + ",artistname=" + musicUnit.getArtistName());
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operationList);
    }

    /**
     * Same as updateFlagsInMusic for playlist entries: the flag comes from the playlist entry, the
     * names from its music object, and the row is chosen by getSongId(). Entries without music are
     * skipped, while a null entry throws.
     */
    public static void updateFlagsInSongs(ArrayList<KGPlaylistMusic> list) {
        ContentValues value = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (int i2 = 0; i2 < list.size(); i2++) {
            KGPlaylistMusic plMusic = list.get(i2);
            if (plMusic.getMusic() != null) {
                value.put("flag", Integer.valueOf(plMusic.getFlag() | 2));
                value.put("trackName", plMusic.getMusic().getTrackName());
                value.put("artistName", plMusic.getMusic().getArtistName());
                long rowId = plMusic.getSongId();
                ContentProviderOperation op2 = ContentProviderOperation.newUpdate(SongsDatabase.SONGS_PROVIDER_URI).withValues(value).withSelection("_id=" + rowId, null).build();
                operationList.add(op2);
                DebugLog.logInfo("updateUpdateFalgInSongs", "displayname=" + plMusic.getMusic().getDisplayName() + ",songname=" + plMusic.getMusic().getTrackName() + ",artistname=" + plMusic.getMusic().getArtistName());
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operationList);
    }

    // true while bit 2 of the flag has not been set yet
    public static final boolean isFlagClear(int flag) {
        return (flag & 2) == 0;
    }

    /**
     * Loads only _id and hashValue for every row, ordered by the type column. A query exception or
     * a null cursor returns the shared emptyList.
     */
    public static ArrayList<KGMusic> loadAllMusic() {
        Cursor cursor = null;
        try {
            cursor = DatabaseQuery.query(KGCommonApplication.getContext(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"_id", "hashValue"}, null, null, "type asc");
        } catch (Exception e2) {
        }
        if (cursor != null) {
            return cursorToMusicList(cursor);
        }
        return emptyList;
    }

    /**
     * Turns a cursor that holds at least _id and hashValue into bare KGMusic objects and closes
     * it. On a read error the stack trace is printed and the shared emptyList is returned,
     * discarding rows already read.
     */
    public static ArrayList<KGMusic> cursorToMusicList(Cursor cursor) {
        if (cursor != null) {
            try {
                try {
                    ArrayList<KGMusic> musicUnitList = new ArrayList<>(cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        KGMusic musicUnit = new KGMusic();
                        musicUnit.setId((long) cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                        musicUnit.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                        musicUnitList.add(musicUnit);
                        cursor.moveToNext();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    return musicUnitList;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return emptyList;
    }

    /**
     * Overwrites every listed column of the row with this id; empty strings and zeros are written
     * as they are, unlike updateMusicSafe. add_date is reset to now along with modified_date.
     * Returns true only when exactly one row changed; a provider exception is printed and counts
     * as zero rows. An id of 0 is rejected before any write.
     */
    public static boolean updateMusic(KGMusic musicUnit) {
        if (musicUnit == null || musicUnit.getId() == 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("display_name", musicUnit.getDisplayName());
        values.put("trackName", musicUnit.getTrackName());
        values.put("albumName", musicUnit.getAlbumName());
        values.put("album_id", Long.valueOf(musicUnit.getAlbumId()));
        values.put("track_id", Long.valueOf(musicUnit.getTrackId()));
        values.put("artistName", musicUnit.getArtistName());
        values.put("genre", musicUnit.getGenre());
        values.put("artist_id", Long.valueOf(musicUnit.getArtistId()));
        values.put("add_date", Long.valueOf(System.currentTimeMillis()));
        values.put("modified_date", Long.valueOf(System.currentTimeMillis()));
        values.put("size", Long.valueOf(musicUnit.getSize()));
        values.put("hashValue", musicUnit.getHashValue());
        values.put("bitrate", Integer.valueOf(musicUnit.getBitrate()));
        values.put("duration", Long.valueOf(musicUnit.getDuration()));
        values.put("m4a_hash", musicUnit.getM4aHash());
        values.put("m4a_size", Long.valueOf(musicUnit.getM4aSize()));
        values.put("m4aUrl", musicUnit.getM4aUrl());
        values.put("hash_320", musicUnit.getHash320());
        values.put("size_320", Long.valueOf(musicUnit.getSize320()));
        values.put("mvHashvalue", musicUnit.getMvHashValue());
        values.put("mvtrack", Integer.valueOf(musicUnit.getMvTrack()));
        values.put("mvtype", Integer.valueOf(musicUnit.getMvType()));
        values.put("mv_match_time", Long.valueOf(musicUnit.getMvMatchTime()));
        values.put("genre_id", Integer.valueOf(musicUnit.getGenreId()));
        values.put("mix_id", Long.valueOf(musicUnit.getMixId()));
        values.put("is_server_hash", Integer.valueOf(musicUnit.getServerHashType()));
        values.put("accompaniment_hash", musicUnit.getAccompanimentHash());
        values.put("accompaniment_time", Long.valueOf(musicUnit.getAccompanimentTime()));
        values.put("author_id", Long.valueOf(musicUnit.getAuthorId()));
        values.put("sq_hash", musicUnit.getSqHash());
        values.put("sq_size", Long.valueOf(musicUnit.getSqSize()));
        values.put("SQ_DURATION", Long.valueOf(musicUnit.getSqDuration()));
        values.put("SQ_BITRATE", Integer.valueOf(musicUnit.getSqBitrate()));
        values.put("RES_HASH", musicUnit.getResHash());
        values.put("RES_SIZE", Long.valueOf(musicUnit.getResSize()));
        values.put("RES_DURATION", Long.valueOf(musicUnit.getResDuration()));
        values.put("RES_BITRATE", Integer.valueOf(musicUnit.getResBitrate()));
        values.put("SUPER_HASH", musicUnit.getSuperHash());
        values.put("SUPER_SIZE", Long.valueOf(musicUnit.getSuperSize()));
        values.put("SUPER_DURATION", Long.valueOf(musicUnit.getSuperDuration()));
        values.put("SUPER_BITRATE", Integer.valueOf(musicUnit.getSuperBitrate()));
        putQualityMap(values, musicUnit);
        putImgUrl(values, musicUnit);
        // The id is concatenated into the selection, which is safe for a long value.
        StringBuilder whereClause = new StringBuilder().append("_id = " + musicUnit.getId());
        int rowsUpdated = 0;
        try {
            rowsUpdated = KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, whereClause.toString(), null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (rowsUpdated == 1) {
            return true;
        }
        if (DebugLog.isDebug) {
            DebugLog.logError("BLUE", "update KGMusicDao error, " + rowsUpdated + " lines updated");
        }
        return false;
    }

    /**
     * A null song returns false; otherwise the song's id, accompaniment hash and time are passed
     * to updateAccompaniment.
     */
    public static boolean updateAccompanimentOf(KGMusic kgSong) {
        if (kgSong == null) {
            return false;
        }
        return updateAccompaniment(kgSong.getId(), kgSong.getAccompanimentHash(), kgSong.getAccompanimentTime());
    }

    /**
     * An id of 0 returns false without a write. There is no catch, so provider exceptions
     * propagate. Returns true only when exactly one row was updated; any other count is logged in
     * debug builds and returns false.
     */
    public static boolean updateAccompaniment(long dbId, String accompaniment, long accompaniment_time) {
        if (dbId == 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("accompaniment_hash", accompaniment);
        values.put("accompaniment_time", Long.valueOf(accompaniment_time));
        String whereClause = "_id = " + dbId;
        int rowsUpdated = KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "" + whereClause, null);
        boolean updated = true;
        if (rowsUpdated != 1) {
            if (DebugLog.isDebug) {
                DebugLog.logError("BLUE", "update KGMusicDao error, " + rowsUpdated + " lines updated");
            }
            updated = false;
        }
        return updated;
    }

    /**
     * Sets album_id on rows whose display name equals displayName and, when hash is non-empty,
     * whose hash equals it too; without a hash, every row with that display name changes. When
     * findAlbumIdByNames already reports itemId, the write is skipped and false is returned.
     * Otherwise it returns whether at least one row changed.
     */
    public static boolean updateAlbumId(String displayName, String hash, int itemId) {
        if (DebugLog.isLogEnabled()) {
            DebugLog.log("zlx_album", String.format(Locale.CHINA, "fileName %s hash: %s albumId: %s", displayName, hash, Integer.valueOf(itemId)));
        }
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }
        if (findAlbumIdByNames(hash, displayName) == itemId) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("album_id", Integer.valueOf(itemId));
        StringBuilder where = new StringBuilder();
        where.append("display_name");
        where.append(" =? ");
        String[] args = null;
        if (!TextUtils.isEmpty(hash)) {
            where.append(" AND ");
            where.append("hashValue");
            where.append("=?");
            // Argument order follows the placeholders: display name first, then hash.
            args = new String[]{displayName, hash};
        } else {
            args = new String[]{displayName};
        }
        return KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, where.toString(), args) > 0;
    }

    /** Sets the hash of the song row with this id. */
    public static void updateHashValue(long id, String hash) {
        ContentValues values = new ContentValues();
        values.put("hashValue", hash);
        // A null hash is stored as NULL. An id with no row changes nothing, and the row count is
        // not checked.
        KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Does nothing for mix id 0 or an empty URL. Otherwise every row with that mix_id receives the
     * URL, not just one.
     */
    public static void updateImgUrl(long mixId, String imgUrl) {
        if (mixId == 0 || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        String[] args = {"" + mixId};
        ContentValues values = new ContentValues();
        values.put("img_url", imgUrl);
        KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "mix_id =? ", args);
    }

    /**
     * Returns the mix id, through CursorUtil.getMixId, of the first row by _id that has both this
     * album id and this hash. Gives 0 for invalid input, a null cursor or any exception.
     * closeQuietly in the finally block closes the cursor on every path, including the early
     * returns.
     */
    public static long findMixIdByAlbumAndHash(int albumId, String hash) {
        if (albumId <= 0 || TextUtils.isEmpty(hash)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"mix_id"}, "album_id =? AND hashValue =? ", new String[]{String.valueOf(albumId), hash}, "_id");
                if (cursor == null) {
                    return 0;
                }
                cursor.moveToFirst();
                return CursorUtil.getMixId(cursor);
            } catch (Exception e2) {
                DebugLog.logException(e2);
                return 0;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Whether the songs table holds a row with this hash. A failed query counts as not found.
     */
    public static boolean containsHash(String hash) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"_id"}, "hashValue =? ", new String[]{hash}, null);
            // A null cursor also counts as absent. Only the row count is read, never row data.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Matches rows whose display name OR hash equals the arguments. With one row, its album_id is
     * returned. With several, the first row whose hash and name both match wins, even if its
     * album_id is 0; failing that, the first non-zero album_id in _id order wins. Rows (name
     * match, album 0), (hash match, album 7), (hash match, album 9) give 7. No rows, a null cursor
     * or an error give 0.
     */
    public static int findAlbumIdByNames(String hash, String displayName) {
        Cursor cursor = null;
        try {
            try {
                if (TextUtils.isEmpty(hash)) {
                    // An empty hash becomes the literal "null", so the second placeholder is still
                    // bound. Rows then match through display_name, unless a row stores that very
                    // text as its hash.
                    hash = "null";
                }
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"display_name", "hashValue", "album_id"}, "display_name =? OR hashValue =? ", new String[]{displayName, hash}, "_id");
                if (cursor == null) {
                    return 0;
                }
                int count = cursor.getCount();
                if (count == 0) {
                    return 0;
                }
                cursor.moveToFirst();
                if (count == 1) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                }
                int itemId = 0;
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                    if (TextUtils.equals(hash, cursor.getString(cursor.getColumnIndexOrThrow("hashValue"))) && TextUtils.equals(name, displayName)) {
                        itemId = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                        break;
                    }
                    if (itemId == 0) {
                        itemId = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                    }
                    cursor.moveToNext();
                }
                return itemId;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets author_id on every row with this hash. A non-positive author id returns false without a
     * write. Returns true when at least one row changed; exceptions print and return false.
     */
    public static boolean updateAuthorIdByHash(int authorId, String hash) {
        if (authorId > 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("author_id", Integer.valueOf(authorId));
                if (KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "hashValue =? ", new String[]{hash}) > 0) {
                    return true;
                }
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the author_id of the first row by _id whose mix_id equals mixId, or whose display
     * name and hash both equal the arguments. An empty argument is replaced by the literal "null"
     * so that all three placeholders are bound. With both display name and hash empty it returns 0
     * without a query; with only one empty, the mix_id branch can still match.
     */
    public static int findAuthorId(String displayName, String hash, long mixId) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(displayName)) {
                displayName = "null";
                if (TextUtils.isEmpty(hash)) {
                    return 0;
                }
            } else if (TextUtils.isEmpty(hash)) {
                hash = "null";
            }
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"author_id"}, "mix_id =? OR (display_name =? AND hashValue =?) ", new String[]{String.valueOf(mixId), displayName, hash}, "_id");
            // moveToFirst is false on an empty cursor, so no match returns 0.
            if (cursor == null || !cursor.moveToFirst() || cursor.isAfterLast()) {
                return 0;
            }
            return cursor.getInt(cursor.getColumnIndexOrThrow("author_id"));
        } catch (Exception e3) {
            e3.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th3) {
                    th3.printStackTrace();
                }
            }
        }
    }

    /**
     * Blanks the MV hash on every row whose MV hash equals mvhash; mv_match_time receives an empty
     * string, not 0. Returns true for any non-null argument, however many rows changed, and only
     * null returns false.
     */
    public static boolean clearMvHash(String mvhash) {
        if (mvhash == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("mvHashvalue", "");
        values.put("mv_match_time", "");
        StringBuilder where = new StringBuilder().append("mvHashvalue =? ");
        KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, where.toString(), new String[]{mvhash});
        return true;
    }

    /**
     * Assigns mvhash to every row with this hash and blanks mv_match_time in the same way. A null
     * argument makes it return without writing.
     */
    public static void updateMvHash(String hash, String mvhash) {
        if (hash == null || mvhash == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mvHashvalue", mvhash);
        values.put("mv_match_time", "");
        StringBuilder where = new StringBuilder().append("hashValue =? ");
        KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, where.toString(), new String[]{hash});
    }

    /**
     * Updates many songs in one batch. Empty input is ignored, and any exception from building or
     * applying the batch is printed and dropped, so callers get no failure signal.
     */
    public static void updateMusicList(List<KGMusic> songList, boolean remove_client, boolean replaceDisplayName) {
        if (songList == null || songList.size() == 0) {
            return;
        }
        try {
            batchUpdateMusic(songList, remove_client, replaceDisplayName);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * updateMusicSafe with replaceDisplayName false.
     */
    public static boolean updateMusicKeepFlag(KGMusic song, boolean remove_client) {
        return updateMusicSafe(song, remove_client, false);
    }

    /**
     * Updates one row through musicToValuesFull, so empty or zero fields leave stored values
     * alone. On SQLiteConstraintException, the row already holding this hash is looked up, the
     * song is moved to that row's id, and the update is retried there; on success replaceMusic
     * moves references from the old id and deletes the old row. Without such a row it returns
     * false. An exception from the retry propagates.
     */
    public static boolean updateMusicSafe(KGMusic song, boolean remove_client, boolean replaceDisplayName) {
        if (song == null || song.getId() == 0) {
            return false;
        }
        boolean updated = false;
        try {
            updated = updateMusicRow(song, remove_client, replaceDisplayName);
        } catch (SQLiteConstraintException e2) {
            KGMusic replacement = findByHash(song.getHashValue());
            if (replacement != null) {
                long oldID = song.getId();
                long newID = replacement.getId();
                // The caller's song keeps the new id even when the retry below fails.
                song.setId(newID);
                updated = updateMusicRow(song, remove_client, replaceDisplayName);
                if (updated) {
                    // References are moved and the old row deleted only after the retried update
                    // has succeeded.
                    replaceMusic(oldID, newID);
                }
            }
        }
        return updated;
    }

    /**
     * Returns true only when exactly one row changed. Provider exceptions are not caught here, so
     * updateMusicSafe sees them, and it handles only the constraint case.
     */
    private static boolean updateMusicRow(KGMusic musicUnit, boolean remove_client, boolean replaceDisplayName) {
        boolean result;
        ContentValues values = musicToValuesFull(musicUnit, remove_client, replaceDisplayName);
        String whereClause = "_id = " + musicUnit.getId();
        int rowsUpdated = KGCommonApplication.getContext().getContentResolver().update(SongsDatabase.SONGS_PROVIDER_URI, values, "" + whereClause, null);
        if (rowsUpdated != 1) {
            if (DebugLog.isDebug) {
                DebugLog.logError("BLUE", "update KGMusicDao error, " + rowsUpdated + " lines updated");
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds one update per song that has a hash, selected by the song's _id, and applies them all
     * together; songs without a hash are skipped. Because the values come from musicToValuesFull,
     * empty fields do not clear stored data.
     */
    private static void batchUpdateMusic(List<KGMusic> songList, boolean remove_client, boolean replaceDisplayName) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>(songList.size());
        for (KGMusic song : songList) {
            if (song != null && !TextUtils.isEmpty(song.getHashValue())) {
                ContentValues values = musicToValuesFull(song, remove_client, replaceDisplayName);
                long dbId = song.getId();
                ContentProviderOperation op2 = ContentProviderOperation.newUpdate(SongsDatabase.SONGS_PROVIDER_URI).withValues(values).withSelection("_id = " + dbId, null).build();
                operationList.add(op2);
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operationList);
    }

    /**
     * For each song with both a hash and an MV hash, writes the MV hash, type and track to every
     * row with that hash and stamps mv_match_time with the current time. All operations go in one
     * applyBatch call.
     */
    public static void batchUpdateMvInfo(KGMusic[] musicUnits) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>(musicUnits.length);
        for (KGMusic mu : musicUnits) {
            if (mu != null && !TextUtils.isEmpty(mu.getHashValue()) && !TextUtils.isEmpty(mu.getMvHashValue())) {
                ContentValues values = new ContentValues();
                values.put("mvHashvalue", mu.getMvHashValue());
                values.put("mv_match_time", Long.valueOf(System.currentTimeMillis()));
                values.put("mvtype", Integer.valueOf(mu.getMvType()));
                values.put("mvtrack", Integer.valueOf(mu.getMvTrack()));
                String hash = mu.getHashValue();
                operationList.add(ContentProviderOperation.newUpdate(SongsDatabase.SONGS_PROVIDER_URI).withValues(values).withSelection("hashValue = ?", new String[]{hash}).build());
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operationList);
    }

    /**
     * Writes the value only when it is non-empty, so musicToValuesFull never overwrites a stored
     * string with an empty one.
     */
    private static void putIfNotEmpty(ContentValues values, String key, String data) {
        if (!TextUtils.isEmpty(data)) {
            values.put(key, data);
        }
    }

    /**
     * Always writes the key, turning null into "", so the column is cleared when the song has no
     * value.
     */
    private static void putOrEmpty(ContentValues values, String key, String data) {
        values.put(key, TextUtils.isEmpty(data) ? "" : data);
    }

    /**
     * Omits zero and negative values: a song with size 0 leaves the stored size unchanged.
     */
    private static void putPositiveLong(ContentValues values, String key, long data) {
        if (data > 0) {
            values.put(key, Long.valueOf(data));
        }
    }

    /**
     * Same rule as putPositiveLong for int values: 0 or less is not written.
     */
    private static void putPositiveInt(ContentValues values, String key, int data) {
        if (data > 0) {
            values.put(key, Integer.valueOf(data));
        }
    }

    /**
     * Returns the row with this _id as read by cursorToSongs, or null.
     */
    public static KGMusic findById(long id) {
        return findByIdWithQuery(id, "");
    }

    /**
     * Looks up the row by _id only. A query exception leaves the cursor null, and cursorToSongs
     * then gives an empty list, so the method returns null, as it does when no row matches.
     */
    public static KGMusic findByIdWithQuery(long id, String extraWhere) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, "_id =?", new String[]{"" + id}, "_id");
        } catch (Exception e2) {
        }
        List<KGMusic> songs = cursorToSongs(cursor);
        if (songs == null || songs.size() <= 0) {
            return null;
        }
        return songs.get(0);
    }

    /**
     * The values of hashList are looked up, not its keys. The result maps each found hashValue to
     * its stored mvHashvalue, which may be null. Empty input, no non-empty values, a null cursor
     * or a query error all give an empty map, while rows read before an error are kept.
     */
    public static HashMap<String, String> findMvHashByHash(HashMap<String, String> hashList) {
        HashMap<String, String> result = new HashMap<>();
        if (hashList == null || hashList.size() == 0) {
            return result;
        }
        StringBuilder csv = new StringBuilder();
        for (Map.Entry<String, String> entry : hashList.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                // Escaping doubles each quote, so the value c'd enters the list as 'c''d'.
                csv.append("'" + escapeSql(entry.getValue()) + "'");
            }
        }
        String inArray = csv.toString();
        if (TextUtils.isEmpty(inArray)) {
            return result;
        }
        StringBuilder where = new StringBuilder();
        where.append("hashValue IN ( " + inArray + " ) ");
        Cursor cursor = null;
        try {
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"hashValue", "mvHashvalue"}, where.toString(), null, null);
                cursor.moveToFirst();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.put(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")), cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns the first row by _id whose hashValue equals hash, or null for an empty hash, no
     * match or a query error. Only hashValue is compared; findFirstByHash also checks m4a_hash,
     * hash_320 and sq_hash.
     */
    public static KGMusic findByHash(String hash) {
        try {
            if (TextUtils.isEmpty(hash)) {
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, "hashValue =?", new String[]{hash}, "_id");
            } catch (Exception e2) {
            }
            List<KGMusic> list = cursorToSongs(cursor);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
            return null;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * A hash counts as free when every row carrying it in any of the four hash columns has a
     * charge that FeeChecker.isFreeCharge accepts; the loop stops at the first row that fails. No
     * rows, an empty hash, a null cursor or a query error all answer true.
     */
    public static boolean isChargeFree(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return true;
        }
        boolean isChargeFree = true;
        Cursor cursor = null;
        try {
            try {
                String selection = "hashValue =?  OR " + "m4a_hash =?  OR " + "hash_320 =?  OR " + "sq_hash =? ";
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, new String[]{"charge"}, selection, new String[]{hash, hash, hash, hash}, "_id");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (true) {
                        if (!cursor.isAfterLast()) {
                            int chargetype = cursor.getInt(cursor.getColumnIndexOrThrow("charge"));
                            isChargeFree = FeeChecker.isFreeCharge(chargetype);
                            if (!isChargeFree) {
                                break;
                            }
                            cursor.moveToNext();
                        } else {
                            break;
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isChargeFree;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Deletes only the songs row. References in other tables are moved by replaceMusic and
     * replaceMusics, not here.
     */
    public static void deleteById(long id) {
        KGCommonApplication.getContext().getContentResolver().delete(SongsDatabase.SONGS_PROVIDER_URI, "_id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Moves every reference from oldID to newID in the playlist, local music, recent play, song
     * reference, download task and cloud tables, and only then deletes the old row, so the old row
     * still exists while references move. Equal ids are logged and ignored, which also keeps the
     * delete from removing the row being kept.
     */
    public static void replaceMusic(long oldID, long newID) {
        if (oldID == newID) {
            if (DebugLog.isDebug) {
                DebugLog.logError("BLUE", "replacing music with it self");
            }
            return;
        }
        PlaylistSongDao.updateSongId(oldID, newID);
        LocalMusicDao.updateSongId(oldID, newID);
        RecentPlayDao.replaceSongIdBySongId(oldID, newID);
        SongReferenceDao.replaceSongId(oldID, newID);
        DownloadTaskDao.updateSongId(oldID, newID);
        MusicCloudDao.replaceSongId(oldID, newID);
        deleteById(oldID);
    }

    /**
     * Batch form of replaceMusic: first deletes each old row whose id differs from its target,
     * then passes the whole mapping, self-mappings included, to each table's batch update. Unlike
     * replaceMusic, the deletes run before the references move.
     */
    public static void replaceMusics(HashMap<Long, Long> mapping) {
        for (Map.Entry<Long, Long> pair : mapping.entrySet()) {
            Long oldID = pair.getKey();
            // Self-mappings skip only the delete; the same entries still reach the batch updates
            // below.
            if (oldID.longValue() == pair.getValue().longValue()) {
                if (DebugLog.isDebug) {
                    DebugLog.logError("BLUE", "replacing music with it self");
                }
            } else {
                deleteById(oldID.longValue());
            }
        }
        PlaylistSongDao.batchUpdateSongIds(mapping);
        LocalMusicDao.updateSongIds(mapping);
        RecentPlayDao.batchUpdateSongIds(mapping);
        SongReferenceDao.replaceSongIds(mapping);
        DownloadTaskDao.updateSongIds(mapping);
        MusicCloudDao.batchReplaceSongIds(mapping);
    }

    /**
     * Builds an "_id in (3,8,15)" selection from the ids and returns the matching songs keyed by
     * id, so a duplicate id appears once. Null or empty input, a query error or no matches give an
     * empty map.
     */
    public static Map<Long, KGMusic> findByIds(long[] ids) {
        Cursor cursor = null;
        Map<Long, KGMusic> map = new HashMap<>();
        if (ids != null && ids.length > 0) {
            StringBuilder oPts = new StringBuilder();
            oPts.append("_id");
            oPts.append(" in (");
            for (int i2 = 0; i2 < ids.length; i2++) {
                oPts.append(ids[i2]);
                oPts.append(",");
            }
            // Drops the trailing comma added after the last id; the array is non-empty here, so
            // there is always one to drop.
            oPts.deleteCharAt(oPts.length() - 1);
            oPts.append(")");
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, oPts.toString(), null, "add_date");
            } catch (Exception e2) {
            }
            for (KGMusic musicUnit : cursorToSongs(cursor)) {
                map.put(Long.valueOf(musicUnit.getId()), musicUnit);
            }
        }
        return map;
    }

    /**
     * Same query as findByIds, but returns the songs as a list in add_date order. Returns null for
     * null or empty input, and an empty list when the query fails.
     */
    public static List<KGMusic> findByIdList(List<Long> songIdList) {
        Cursor cursor = null;
        if (songIdList != null && songIdList.size() > 0) {
            StringBuilder oPts = new StringBuilder();
            oPts.append("_id");
            oPts.append(" in (");
            for (int i2 = 0; i2 < songIdList.size(); i2++) {
                oPts.append(songIdList.get(i2));
                oPts.append(",");
            }
            oPts.deleteCharAt(oPts.length() - 1);
            oPts.append(")");
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, oPts.toString(), null, "add_date");
            } catch (Exception e2) {
            }
            return cursorToSongs(cursor);
        }
        return null;
    }

    /**
     * Doubles each single quote so that a value can sit inside '...' in SQL text: a'b becomes
     * a''b. A null argument throws NullPointerException, so callers test for empty first.
     */
    public static String escapeSql(String sql) {
        return sql.replace("'", "''");
    }

    /**
     * Matches the hash against hashValue, m4a_hash, hash_320 and sq_hash and returns every
     * matching row in _id order. Returns null for an empty hash or when the query gives no cursor;
     * an exception is printed and also ends in null.
     */
    public static List<KGMusic> findByHashAnyColumn(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        String selection = "hashValue =?  OR " + "m4a_hash =?  OR " + "hash_320 =?  OR " + "sq_hash =? ";
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, selection, new String[]{hash, hash, hash, hash}, "_id");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (cursor == null) {
            return null;
        }
        return cursorToSongs(cursor);
    }

    /**
     * Returns the first row by _id from findByHashAnyColumn. Several matches only produce a debug
     * log, and the first is still returned.
     */
    public static KGMusic findFirstByHash(String hash) {
        List<KGMusic> list = findByHashAnyColumn(hash);
        if (list == null || list.size() == 0) {
            return null;
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        if (DebugLog.isDebug) {
            DebugLog.logError("BLUE", "more than one record contains hash '" + hash + "' in music table");
        }
        return list.get(0);
    }

    /**
     * Requires the four-column hash match and, when KGSystemUtil.checkMixIdHash returns a
     * non-empty clause for the mix id, that clause too, joined with "and". An empty hash gives
     * null; otherwise the first match by _id, or null.
     */
    public static KGMusic findByMixIdOrHash(long mixId, String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        String mixquery = KGSystemUtil.checkMixIdHash("mix_id", mixId, null, null);
        String str = "";
        if (!TextUtils.isEmpty(mixquery)) {
            str = " and " + mixquery;
        }
        StringBuilder where = new StringBuilder();
        where.append("(" + "hashValue =?  OR " + "m4a_hash =?  OR " + "hash_320 =?  OR " + "sq_hash =? " + ")" + str);
        String whereString = where.toString();
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, whereString, new String[]{hash, hash, hash, hash}, "_id");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        List<KGMusic> songs = cursorToSongs(cursor);
        if (songs == null || songs.size() < 1) {
            return null;
        }
        return songs.get(0);
    }

    /**
     * Wraps the single hash in a list and uses findByHashes, so all four hash columns are
     * searched. An empty hash returns null.
     */
    public static List<KGMusic> findByHashSingle(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        List<String> hashes = new ArrayList<>();
        hashes.add(hash);
        return findByHashes(hashes);
    }

    /**
     * Looks up rows whose mix_id is in the list, each id quoted as in buildMixIdList. Returns null
     * for null or empty input, a null cursor or a query error, and otherwise the songs in _id
     * order.
     */
    public static List<KGMusic> findByMixIds(List<Long> mixIds) {
        List<KGMusic> mixIdSongs = null;
        if (mixIds == null || mixIds.size() < 1) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (Long num : mixIds) {
            if (csv.length() != 0) {
                csv.append(", ");
            }
            csv.append("'" + num + "'");
        }
        String inArray = csv.toString();
        StringBuilder where = new StringBuilder();
        where.append("mix_id IN ( " + inArray + " ) ");
        Cursor cursor = null;
        try {
            try {
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, where.toString(), null, "_id");
                if (cursor != null) {
                    mixIdSongs = cursorToSongs(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e2) {
            DebugLog.printException(e2);
        }
        return mixIdSongs;
    }

    /**
     * Skips empty entries and returns null when none remain. The same escaped list is tested
     * against all four hash columns: inputs ab and c'd put "'ab', 'c''d'" into each IN clause. A
     * query error reaches cursorToSongs as null and gives an empty list, not null.
     */
    public static List<KGMusic> findByHashes(List<String> hashes) {
        if (hashes == null || hashes.size() == 0) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (int i2 = 0; i2 < hashes.size(); i2++) {
            if (!TextUtils.isEmpty(hashes.get(i2))) {
                if (csv.length() != 0) {
                    csv.append(", ");
                }
                csv.append("'" + escapeSql(hashes.get(i2)) + "'");
            }
        }
        String inArray = csv.toString();
        if (TextUtils.isEmpty(inArray)) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        where.append("hashValue IN ( " + inArray + " )  OR ");
        where.append("m4a_hash IN ( " + inArray + " )  OR ");
        where.append("hash_320 IN ( " + inArray + " )  OR ");
        where.append("sq_hash IN ( " + inArray + " ) ");
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongsDatabase.SONGS_PROVIDER_URI, null, where.toString(), null, "_id");
        } catch (Exception e2) {
        }
        List<KGMusic> data = cursorToSongs(cursor);
        return data == null ? null : data;
    }

    /**
     * One shared instance, returned by loadAllMusic and cursorToMusicList when nothing could be
     * read; adding to it would change what every later caller receives.
     */
    public static ArrayList<KGMusic> emptyList = new ArrayList<>(0);

    /**
     * Reads every songs-table column, so the cursor needs a null projection; a narrower one throws
     * on the first missing column, which is caught, and the rows read so far are returned. The
     * cursor is closed on all paths. Rows whose flag isFlagClear accepts are renamed and written
     * back through updateFlagsInMusic, so this read also writes. With a null cursor it returns an
     * empty list and still calls updateFlagsInMusic with an empty list.
     */
    public static List<KGMusic> cursorToSongs(Cursor cursor) {
        ArrayList<KGMusic> unFilteredMusicList = new ArrayList<>();
        List<KGMusic> musicList = new ArrayList<>();
        if (cursor != null) {
            try {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        KGMusic song = new KGMusic();
                        song.setId((long) cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                        song.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                        song.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                        song.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
                        song.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
                        song.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("track_id")));
                        song.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
                        song.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
                        song.setArtistId(cursor.getLong(cursor.getColumnIndexOrThrow("artist_id")));
                        song.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                        song.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
                        song.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                        song.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                        song.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
                        song.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
                        song.setM4aUrl(cursor.getString(cursor.getColumnIndexOrThrow("m4aUrl")));
                        song.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                        song.setSize320(cursor.getLong(cursor.getColumnIndexOrThrow("size_320")));
                        song.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                        song.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                        song.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
                        song.setMvMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time")));
                        song.setServerHashType(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
                        song.setGenreId(cursor.getInt(cursor.getColumnIndexOrThrow("genre_id")));
                        song.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
                        song.setAccompanimentTime(cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time")));
                        song.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("charge")));
                        song.setMixId(CursorUtil.getMixId(cursor));
                        song.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow("flag")));
                        song.setAudioId((long) cursor.getInt(cursor.getColumnIndexOrThrow("audio_id")));
                        song.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                        song.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
                        song.setSqBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("SQ_BITRATE")));
                        song.setSqDuration(cursor.getLong(cursor.getColumnIndexOrThrow("SQ_DURATION")));
                        song.setResHash(cursor.getString(cursor.getColumnIndexOrThrow("RES_HASH")));
                        song.setResSize(cursor.getLong(cursor.getColumnIndexOrThrow("RES_SIZE")));
                        song.setResBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("RES_BITRATE")));
                        song.setResDuration(cursor.getLong(cursor.getColumnIndexOrThrow("RES_DURATION")));
                        song.setSuperHash(cursor.getString(cursor.getColumnIndexOrThrow("SUPER_HASH")));
                        song.setSuperSize(cursor.getLong(cursor.getColumnIndexOrThrow("SUPER_SIZE")));
                        song.setSuperBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("SUPER_BITRATE")));
                        song.setSuperDuration(cursor.getLong(cursor.getColumnIndexOrThrow("SUPER_DURATION")));
                        readQualityMap(cursor, song);
                        readImgUrl(cursor, song);
                        // Every row goes into musicList; unflagged ones are also collected, and
                        // because the same objects are renamed below, the returned list shows the
                        // split names.
                        if (isFlagClear(song.getFlag())) {
                            unFilteredMusicList.add(song);
                        }
                        musicList.add(song);
                        cursor.moveToNext();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        // rows not yet flagged get artist and track split from the display name, then are flagged
        for (KGMusic unFiltermusic : unFilteredMusicList) {
            // The code stores element 0 as the artist and element 1 as the track, the same order
            // fillSongInfo uses for ArtistMatcher.
            String[] strResult = BackgroundServiceUtil.getAllHosts(unFiltermusic.getDisplayName());
            unFiltermusic.setTrackName(strResult[1]);
            unFiltermusic.setArtistName(strResult[0]);
        }
        // This write-back starts only after the cursor has been closed above.
        updateFlagsInMusic(unFilteredMusicList);
        return musicList;
    }

    /**
     * Builds values for a file-based row. originalFileName is the trimmed given name or, failing
     * that, the trimmed name that FileUtils.getFileName derives from path, and it is omitted when
     * both are empty. Flag 2 is set only for localSong, is_server_hash is always -300, and no hash
     * column is written.
     */
    public static ContentValues buildSongValues(String displayName, String trackName, String albumName, String artistName, long duration, String path, long size, boolean localSong, String originalFileName, int Bitrate) {
        ContentValues localCV = new ContentValues();
        localCV.put("display_name", displayName);
        localCV.put("trackName", trackName);
        localCV.put("albumName", albumName);
        localCV.put("artistName", artistName);
        localCV.put("duration", Long.valueOf(duration));
        if (!TextUtils.isEmpty(originalFileName)) {
            localCV.put("originalFileName", originalFileName.trim());
        } else if (!TextUtils.isEmpty(path)) {
            String name = FileUtils.getFileName(path);
            if (!TextUtils.isEmpty(name)) {
                localCV.put("originalFileName", name.trim());
            }
        }
        localCV.put("size", Long.valueOf(size));
        if (localSong) {
            localCV.put("flag", 2);
        }
        localCV.put("is_server_hash", (Integer) (-300));
        localCV.put("bitrate", Integer.valueOf(Bitrate));
        return localCV;
    }

    /**
     * Converts a KGSong into values for the columns it carries. hashValue is left out when empty,
     * so an update with these values keeps the stored hash, while every other field is written as
     * it is, even when null or zero. No date, flag, charge or author columns are set.
     */
    public static ContentValues songToValues(KGSong plMusic) {
        ContentValues values = new ContentValues();
        values.put("display_name", plMusic.getDisplayName());
        values.put("trackName", plMusic.getTrackName());
        values.put("albumName", plMusic.getAlbumName());
        values.put("album_id", Integer.valueOf(plMusic.getAlbumId()));
        values.put("track_id", Long.valueOf(plMusic.getTrackId()));
        values.put("artistName", plMusic.getArtistName());
        values.put("genre", plMusic.getGenre());
        values.put("artist_id", Long.valueOf(plMusic.getArtistId()));
        values.put("size", Long.valueOf(plMusic.getSize()));
        if (!TextUtils.isEmpty(plMusic.getHashValue())) {
            values.put("hashValue", plMusic.getHashValue());
        }
        values.put("bitrate", Integer.valueOf(plMusic.getBitrate()));
        values.put("duration", Long.valueOf(plMusic.getDuration()));
        values.put("m4a_hash", plMusic.getM4aHash());
        values.put("m4a_size", Long.valueOf(plMusic.getM4aSize()));
        values.put("m4aUrl", plMusic.getM4aUrl());
        values.put("hash_320", plMusic.getHash320());
        values.put("size_320", Long.valueOf(plMusic.getSize320()));
        values.put("mvHashvalue", plMusic.getMvHashValue());
        values.put("mvtrack", Integer.valueOf(plMusic.getMvTrack()));
        values.put("mvtype", Integer.valueOf(plMusic.getMvType()));
        values.put("mv_match_time", Long.valueOf(plMusic.getMvMatchTime()));
        values.put("is_server_hash", Integer.valueOf(plMusic.getServerHashType()));
        values.put("mix_id", Long.valueOf(plMusic.getMixId()));
        values.put("accompaniment_hash", plMusic.getAccompanimentHash());
        values.put("accompaniment_time", Long.valueOf(plMusic.getAccompanimentTime()));
        values.put("sq_hash", plMusic.getSqHash());
        values.put("sq_size", Long.valueOf(plMusic.getSqSize()));
        values.put("SQ_DURATION", Long.valueOf(plMusic.getSqDuration()));
        values.put("SQ_BITRATE", Integer.valueOf(plMusic.getSqBitrate()));
        values.put("RES_HASH", plMusic.getResHash());
        values.put("RES_SIZE", Long.valueOf(plMusic.getResSize()));
        values.put("RES_DURATION", Long.valueOf(plMusic.getResDuration()));
        values.put("RES_BITRATE", Integer.valueOf(plMusic.getResBitrate()));
        values.put("SUPER_HASH", plMusic.getSuperHash());
        values.put("SUPER_SIZE", Long.valueOf(plMusic.getSuperSize()));
        values.put("SUPER_DURATION", Long.valueOf(plMusic.getSuperDuration()));
        values.put("SUPER_BITRATE", Integer.valueOf(plMusic.getSuperBitrate()));
        putSongQualityMap(values, plMusic);
        putSongImgUrl(values, plMusic);
        return values;
    }

    /**
     * musicToValuesFull without the display-name replacement.
     */
    public static ContentValues musicToValues(KGMusic musicUnit, boolean remove_client) {
        return musicToValuesFull(musicUnit, remove_client, false);
    }

    /**
     * Builds sparse values for updates: strings only when non-empty and numbers only when
     * positive, so missing data in the song does not blank stored columns. mvHashvalue is always
     * written. add_date and modified_date are set to now. With replaceDisplayName and a
     * LocalMusic, the display name comes from its local file. is_server_hash is written whatever
     * its value when remove_client is true, otherwise only when positive.
     */
    public static ContentValues musicToValuesFull(KGMusic musicUnit, boolean remove_client, boolean replaceDisplayName) {
        ContentValues values = new ContentValues();
        if (replaceDisplayName && (musicUnit instanceof LocalMusic)) {
            putIfNotEmpty(values, "display_name", ((LocalMusic) musicUnit).getLocalFile().getDisplayName());
        } else {
            putIfNotEmpty(values, "display_name", musicUnit.getDisplayName());
        }
        putIfNotEmpty(values, "trackName", musicUnit.getTrackName());
        putIfNotEmpty(values, "albumName", musicUnit.getAlbumName());
        // The album id goes through StringUtils.parseLong with default 0, and any result of 0 or
        // less leaves album_id out.
        putPositiveLong(values, "album_id", StringUtils.parseLong(musicUnit.getAlbumId(), 0));
        putPositiveLong(values, "track_id", musicUnit.getTrackId());
        putIfNotEmpty(values, "artistName", musicUnit.getArtistName());
        putIfNotEmpty(values, "genre", musicUnit.getGenre());
        putPositiveLong(values, "artist_id", musicUnit.getArtistId());
        putPositiveLong(values, "add_date", System.currentTimeMillis());
        putPositiveLong(values, "modified_date", System.currentTimeMillis());
        putPositiveLong(values, "size", musicUnit.getSize());
        putIfNotEmpty(values, "hashValue", musicUnit.getHashValue());
        putPositiveInt(values, "bitrate", musicUnit.getBitrate());
        putPositiveLong(values, "duration", musicUnit.getDuration());
        putIfNotEmpty(values, "m4a_hash", musicUnit.getM4aHash());
        putPositiveLong(values, "m4a_size", musicUnit.getM4aSize());
        putIfNotEmpty(values, "m4aUrl", musicUnit.getM4aUrl());
        putIfNotEmpty(values, "hash_320", musicUnit.getHash320());
        putPositiveLong(values, "size_320", musicUnit.getSize320());
        putOrEmpty(values, "mvHashvalue", musicUnit.getMvHashValue());
        putPositiveInt(values, "mvtrack", musicUnit.getMvTrack());
        putPositiveInt(values, "mvtype", musicUnit.getMvType());
        putPositiveLong(values, "mv_match_time", musicUnit.getMvMatchTime());
        putPositiveLong(values, "author_id", musicUnit.getAuthorId());
        putPositiveLong(values, "mix_id", musicUnit.getMixId());
        putIfNotEmpty(values, "accompaniment_hash", musicUnit.getAccompanimentHash());
        putPositiveLong(values, "accompaniment_time", musicUnit.getAccompanimentTime());
        putIfNotEmpty(values, "sq_hash", musicUnit.getSqHash());
        putPositiveLong(values, "sq_size", musicUnit.getSqSize());
        putPositiveLong(values, "SQ_DURATION", musicUnit.getSqDuration());
        putPositiveInt(values, "SQ_BITRATE", musicUnit.getSqBitrate());
        putIfNotEmpty(values, "RES_HASH", musicUnit.getResHash());
        putPositiveLong(values, "RES_SIZE", musicUnit.getResSize());
        putPositiveLong(values, "RES_DURATION", musicUnit.getResDuration());
        putPositiveInt(values, "RES_BITRATE", musicUnit.getResBitrate());
        putIfNotEmpty(values, "SUPER_HASH", musicUnit.getSuperHash());
        putPositiveLong(values, "SUPER_SIZE", musicUnit.getSuperSize());
        putPositiveLong(values, "SUPER_DURATION", musicUnit.getSuperDuration());
        putPositiveInt(values, "SUPER_BITRATE", musicUnit.getSuperBitrate());
        putQualityMap(values, musicUnit);
        putImgUrl(values, musicUnit);
        // With remove_client, an is_server_hash of 0 or below is still written, which lets an
        // update replace a positive stored value.
        if (remove_client) {
            values.put("is_server_hash", Integer.valueOf(musicUnit.getServerHashType()));
        } else {
            putPositiveInt(values, "is_server_hash", musicUnit.getServerHashType());
        }
        return values;
    }

    /**
     * For each cloud file with a positive id, writes its audio_id and mix_id to the row with that
     * _id, all in one batch; files with an id of 0 or less are skipped. Other columns, including
     * flag, are not touched.
     */
    public static void updatePlaylistFlags(ArrayList<MusicCloudFile> musicCloudFiles) {
        if (musicCloudFiles == null || musicCloudFiles.isEmpty()) {
            return;
        }
        ContentValues value = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (int i2 = 0; i2 < musicCloudFiles.size(); i2++) {
            MusicCloudFile musicCloudFile = musicCloudFiles.get(i2);
            if (musicCloudFile.getId() > 0) {
                value.put("audio_id", Long.valueOf(musicCloudFile.getAudioId()));
                value.put("mix_id", Long.valueOf(musicCloudFile.getMixId()));
                long rowId = musicCloudFile.getId();
                ContentProviderOperation op2 = ContentProviderOperation.newUpdate(SongsDatabase.SONGS_PROVIDER_URI).withValues(value).withSelection("_id=" + rowId, null).build();
                operationList.add(op2);
            }
        }
        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operationList);
    }

    /**
     * Adds img_url, even when the value is null, only when the probe found the column;
     * putSongImgUrl applies the same rule to KGSong.
     */
    private static void putImgUrl(ContentValues values, KGMusic musicUnit) {
        if (isImgUrlSupported()) {
            values.put("img_url", musicUnit.getImgUrl());
        }
    }

    private static void putSongImgUrl(ContentValues values, KGSong musicUnit) {
        if (isImgUrlSupported()) {
            values.put("img_url", musicUnit.getImgUrl());
        }
    }

    /**
     * Adds quality_map only when the probe found the column; putSongQualityMap applies the same
     * rule to KGSong.
     */
    private static void putQualityMap(ContentValues values, KGMusic musicUnit) {
        if (isQualityMapSupported()) {
            values.put("quality_map", Integer.valueOf(musicUnit.getQualityMap()));
        }
    }

    private static void putSongQualityMap(ContentValues values, KGSong musicUnit) {
        if (isQualityMapSupported()) {
            values.put("quality_map", Integer.valueOf(musicUnit.getQualityMap()));
        }
    }
}
