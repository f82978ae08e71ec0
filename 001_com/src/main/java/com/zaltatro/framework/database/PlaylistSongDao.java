/*
 * Reads and writes rows of the playlistsong table through the app's content resolver. Each row
 * links a playlist id to a song id and carries a cloud file id, an order weight, a local flag, a
 * mix id and sync and pinyin metadata. Most reads add a where clause and an order to
 * baseSelectQuery, or to feeSelectQuery, which also joins fee status, and run the raw SQL against
 * playlistSongAltUri. parseMusicCursorFull then turns each row into a KGPlaylistMusic with its
 * KGMusic filled in. Writes target playlistSongTagUri, either directly or as
 * ContentProviderOperation lists handed to BatchOperationUtil or applyInBatches. Parsing also
 * writes back: missing pinyin is computed and saved on a TaskExecutor thread, and rows that
 * SongDao.isFlagClear accepts get their names rebuilt and passed to SongDao.updateFlagsInSongs.
 * Hash lookups retry through ThirdSongHashDao's old-to-new hash mapping when the first try misses.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.ThirdSongHashDao;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.utils.CursorUtil;
import com.zaltatro.framework.database.utils.MusicInfo;
import com.zaltatro.framework.mymusic.cloudtool.PlaylistMerger;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistSongDao {

    /** The number of the user's playlists in the database (KGPlayListDao.getUserPlaylists). */
    public static int getPlaylistCount() {
        return KGPlayListDao.getUserPlaylists().size();
    }

    /**
     * Stays null until getHashQuery first runs and then caches the hash and mix id query. Because
     * the field is public, any assignment elsewhere changes what getMusicInfos and hasMixSongs
     * run.
     */
    public static String hashQuery;

    /**
     * Column list shared by every full-row query; parseMusicCursorFull reads each of these by bare
     * name with getColumnIndexOrThrow, so dropping one makes parsing throw and stop at the first
     * row. The two SongDao fragments sit between flag and audio_id, so each must be empty or end
     * in a comma for the select list to stay valid SQL.
     */
    private static final String songColumns = "playlistsong._id,playlistsong.plistid,playlistsong.songid,playlistsong.cloudfid,"
            + "playlistsong.fee_album_id,playlistsong.mix_id,playlistsong.is_music_cloud,"
            + "playlistsong.cloudfileorderweight,playlistsong.addtime,playlistsong.islocalmusic,"
            + "playlistsong.singer_pinyin_name,playlistsong.singer_pinyin_name_simple,"
            + "playlistsong.singer_digit_name,playlistsong.singer_digit_name_simple,"
            + "playlistsong.song_pinyin_name,playlistsong.song_pinyin_name_simple,"
            + "playlistsong.song_digit_name,playlistsong.song_digit_name_simple,"
            + "playlistsong.song_sync_user_ids,playlistsong.last_user_manual_operate_time,"
            + "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,"
            + "kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,"
            + "kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,"
            + "kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,"
            + "kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.SQ_BITRATE,"
            + "kugou_songs.RES_HASH,kugou_songs.RES_SIZE,kugou_songs.RES_BITRATE,"
            + "kugou_songs.SUPER_HASH,kugou_songs.SUPER_SIZE,kugou_songs.SUPER_BITRATE,"
            + "kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,"
            + "kugou_songs.is_server_hash,kugou_songs.accompaniment_hash,kugou_songs.flag,"
            + SongDao.qualityMapColumn() + SongDao.imgUrlColumn()
            + "kugou_songs.audio_id,kugou_songs.accompaniment_time";

    /**
     * Adds the fee status columns that parseMusicCursorFull reads only when payMessage is true; a
     * cursor built from songColumns alone must never be parsed with payMessage set.
     */
    private static final String songColumnsWithFee = songColumns
            + ",localmusic_fee_status._id,localmusic_fee_status.fail_process,localmusic_fee_status.pay_type,"
            + "localmusic_fee_status.update_time,localmusic_fee_status.type,localmusic_fee_status.hash_albumid,"
            + "localmusic_fee_status.privilege,localmusic_fee_status.old_cpy,localmusic_fee_status.mix_id,"
            + "localmusic_fee_status.area_code";

    /**
     * A left join keeps every playlist row even when its songid has no song row; the song columns
     * then come back null. Callers append a clause that starts with " where" and then an order
     * clause.
     */
    public static final String baseSelectQuery = "select " + songColumns
            + " from playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id ";

    /**
     * The fee row is matched on the upper-cased hashValue, an underscore and the positive
     * fee_album_id, or "-1" when that id is 0 or less. For example, hash ab12 with album 77 gives
     * AB12_77, and with album 0 gives AB12_-1. The area code is read once, when this static final
     * is initialized, so it stays fixed for the rest of the process.
     */
    public static final String feeSelectQuery = "select " + songColumnsWithFee
            + " from (playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id ) left join localmusic_fee_status on localmusic_fee_status.hash_albumid = upper(kugou_songs.hashValue)|| (case when playlistsong.fee_album_id > 0 then '_' || playlistsong.fee_album_id else '_-1' END) and localmusic_fee_status.area_code = "
            + UserVipHelper.getAreaCode();

    /**
     * Builds the four core columns for a new playlist row; the result is the same as
     * buildSongValuesForUpdate for the same arguments.
     */
    public static ContentValues buildSongValues(long playlistID, long songid, long cloudFileId, long cloudFileOrderWeight) {
        ContentValues values = new ContentValues();
        values.put("plistid", playlistID);
        values.put("songid", songid);
        values.put("cloudfid", cloudFileId);
        values.put("cloudfileorderweight", cloudFileOrderWeight);
        return values;
    }

    /**
     * Repoints every row in every playlist that references the old song id, not only the rows of
     * one playlist; returns true when at least one row changed.
     */
    public static boolean updateSongId(long oldSongId, long newSongId) {
        ContentValues values = new ContentValues();
        values.put("songid", newSongId);
        int affect = KGCommonApplication.getContext().getContentResolver().update(PlaylistSongTable.playlistSongTagUri, values,
                "songid = ?", new String[]{String.valueOf(oldSongId)});
        return affect > 0;
    }

    /**
     * Keys are old song ids and values are new ones; an entry that maps an id to itself is
     * skipped. All updates go out in a single BatchOperationUtil call, and none is applied if the
     * map is empty or holds only self-mappings.
     */
    public static void batchUpdateSongIds(HashMap<Long, Long> changeMap) {
        ArrayList<ContentProviderOperation> opertions = new ArrayList<ContentProviderOperation>();
        for (Map.Entry<Long, Long> entry : changeMap.entrySet()) {
            long oldSongId = entry.getKey();
            long newSongId = entry.getValue();
            // An id that appears both as a key and as a value makes the result depend on HashMap
            // iteration order, because each update sees the rows that earlier updates already
            // rewrote.
            if (oldSongId == newSongId) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("songid", newSongId);
            opertions.add(
                    ContentProviderOperation.newUpdate(PlaylistSongTable.playlistSongTagUri)
                            .withValues(values)
                            .withSelection("songid = ?",
                                    new String[]{String.valueOf(oldSongId)})
                            .build()
            );
        }
        BatchOperationUtil.applyOperations(KGCommonApplication.getContext(), opertions);
    }

    /**
     * 更新播放列表中歌曲的islocalmusic字段和在列表中的位置
     *
     * @param plistId               播放列表id
     * @param musicId               歌曲id
     * @param islocalMusic          islocal标志，如果是1，表示先存储在本地
     * @param cloudFileorderWeight  排序权重，如果是Integer.MAX_VALUE，表示不修改权重
     */
    public static boolean updateLocalFlagAndOrder(long plistId, long musicId, int islocalMusic, int cloudFileorderWeight) {
        StringBuilder selection = new StringBuilder();
        selection.append("plistid").append("=").append(plistId).append(" AND ")
                .append("songid").append("=").append(musicId);
        ContentValues value = new ContentValues(1);
        value.put("islocalmusic", islocalMusic);
        // Sending Integer.MAX_VALUE leaves the stored weight alone, so only islocalmusic is
        // written.
        if (cloudFileorderWeight != Integer.MAX_VALUE) {
            value.put("cloudfileorderweight", cloudFileorderWeight);
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        // Only the rows that match both ids are touched, and the method returns true when at least
        // one row was updated.
        int row = resolver.update(PlaylistSongTable.playlistSongTagUri, value, selection.toString(), null);
        return row > 0;
    }

    /**
     * 更新播放列表中歌曲的islocalmusic字段和在列表中的位置（批量操作时调用）
     */
    public static ContentProviderOperation buildUpdateLocalFlagOp(long plistId, long musicId, int islocalMusic, int cloudFileorderWeight) {
        // Unlike updateLocalFlagAndOrder, this always writes the weight and does not treat
        // Integer.MAX_VALUE as "keep". The operation is only built here, and the caller must
        // collect it and apply it, for instance with applyInBatches.
        ContentValues value = new ContentValues(1);
        value.put("islocalmusic", islocalMusic);
        value.put("cloudfileorderweight", cloudFileorderWeight);
        ContentProviderOperation op = ContentProviderOperation.newUpdate(PlaylistSongTable.playlistSongTagUri)
                .withValues(value)
                .withSelection("plistid=" + plistId + " AND songid=" + musicId, null).build();
        return op;

    }

    /**
     * Largest number of operations sent in one applyBatch call by applyInBatches; a value of -1
     * turns splitting off and sends everything in one batch.
     */
    private static int batchSize = 500;

    /**
     * 批量更新插入数据库
     *
     * @param context    操作内容提供者的Context
     * @param operations 要操作的内容的ArrayList（批量操作时需要）可为空
     */
    public static void applyInBatches(Context context, ArrayList<ContentProviderOperation> operations) {
        // Does nothing for a null or empty list. Any exception, including one from a failing
        // batch, is printed and swallowed, so the caller is never told of a failure. Chunks that
        // were applied before the failure are not undone by this code.
        try {
            if (operations != null && operations.size() > 0) {
                if (operations.size() > batchSize && batchSize != -1) {
                    int size = operations.size();
                    // For 1200 operations, count = 1200 / 500 + 1 = 3. The last chunk gets 1200 -
                    // 500 * 2 = 200 operations, so the chunks hold 500, 500 and 200. When the size
                    // is an exact multiple, such as 1000, count is 3 and the final pass builds and
                    // applies an empty list.
                    int count = size / batchSize + 1;

                    for (int i = 0; i < count; i++) {
                        ArrayList<ContentProviderOperation> subOps = new ArrayList<ContentProviderOperation>();
                        int countNow = batchSize;
                        if (count == (i + 1)) {
                            countNow = size - batchSize * (count - 1);
                        }
                        for (int j = 0; j < countNow; j++) {
                            subOps.add(operations.get(batchSize * i + j));
                        }
                        ContentResolver resolver = context.getContentResolver();
                        // The authority comes from playlistSongTagUri, so every operation in the
                        // list must belong to that same provider.
                        resolver.applyBatch(PlaylistSongTable.playlistSongTagUri.getAuthority(), subOps);
                    }

                } else {
                    ContentResolver resolver = context.getContentResolver();
                    resolver.applyBatch(PlaylistSongTable.playlistSongTagUri.getAuthority(), operations);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same four columns as buildSongValues. syncPlaylistSongs uses it both as the base
     * of each insert and as the full value set of each update.
     */
    public static ContentValues buildSongValuesForUpdate(long playlistID, long songid, long cloudFileId, long cloudFileOrderWeight) {
        ContentValues values = new ContentValues();
        values.put("plistid", playlistID);
        values.put("songid", songid);
        values.put("cloudfid", cloudFileId);
        values.put("cloudfileorderweight", cloudFileOrderWeight);
        return values;
    }

    /**
     * Removes every row of the playlist, local and non-local alike.
     */
    public static void deleteByPlaylist(long playlistId) {
        KGCommonApplication.getContext().getContentResolver().delete(PlaylistSongTable.playlistSongTagUri,
                "plistid=?", new String[]{playlistId + ""});
    }

    /**
     * Returns the number of rows deleted, which is 0 when the song is not in the playlist.
     */
    public static int deleteSong(long playlistId, long songid) {
        int rows = KGCommonApplication.getContext().getContentResolver().delete(PlaylistSongTable.playlistSongTagUri,
                "plistid=? AND songid=?", new String[]{playlistId + "", songid + ""});
        return rows;
    }

    /**
     * 判断歌曲是否存在
     *
     * @param playlistID 播放列表id
     * @param id         歌曲id
     * @return 存在返回true, 否则false
     */
    public static boolean existsSong(long playlistID, long id) {
        // Any query exception leaves this false, so a failure looks the same as a missing song.
        // hasSong makes the same check but takes the two ids in the opposite order.
        boolean exists = false;
        String[] projection = new String[]{"_id"};
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        selection.append("plistid").append("=").append(playlistID).append(" AND ")
                .append("songid").append("=").append(id);
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor = ContactsMonitor.query(resolver, PlaylistSongTable.playlistSongTagUri, projection, selection.toString(), null, null);
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return exists;
    }

    /**
     * @param mixId 大于0时按mix查询，否则按hash查询
     */
    public static int findPlaylistIdBySong(long playlistId,long mixId, String hash) {
        KGPlaylistMusic playlistMusic = findPlaylistMusic(playlistId,mixId, hash);
        if (playlistMusic != null) {
            return playlistMusic.getPlaylistId();
        } else {
            // The retry maps the hash to a newer hash and searches by hash only, so mixId plays no
            // part in the second try.
            String newHash = ThirdSongHashDao.findNewHashByOldHash(hash);
            if (!TextUtils.isEmpty(newHash)) {
                playlistMusic = findByHash(playlistId, newHash);
            }
            if (playlistMusic != null) {
                return playlistMusic.getPlaylistId();
            }
        }
        return -1;
    }

    /**
     * Same two-step search as findPlaylistIdBySong, but without the mix id path: first the given
     * hash, then its mapped new hash.
     */
    public static int findPlaylistIdByHash(long playlistId,  String hash) {
        KGPlaylistMusic playlistMusic = findByHash(playlistId, hash);
        if (playlistMusic != null) {
            return playlistMusic.getPlaylistId();
        } else {
            String newHash = ThirdSongHashDao.findNewHashByOldHash(hash);
            if (!TextUtils.isEmpty(newHash)) {
                playlistMusic = findByHash(playlistId, newHash);
            }
            if (playlistMusic != null) {
                return playlistMusic.getPlaylistId();
            }
        }
        return -1;
    }

    /**
     * 普通的查询
     */
    public static String getBaseQuery() {
        return baseSelectQuery;
    }


    /**
     * A positive mixId searches by mix id alone and never falls back to the hash, even when the
     * mix search finds nothing.
     */
    public static KGPlaylistMusic findPlaylistMusic(long plistId, long mixId, String hash) {
        if (mixId > 0) {
            return findByMixId(plistId, mixId);
        } else {
            return findByHash(plistId, hash);
        }
    }


    /**
     * Both ids must be positive, or null is returned without a query. Rows are sorted by
     * cloudfileorderweight, so the first row is the lowest weight. parseMusicCursor closes the
     * cursor.
     */
    public static KGPlaylistMusic findByMixId(long plistId, long mix_id) {
        KGPlaylistMusic playListMusic = null;
        if (mix_id > 0 && plistId > 0) {
            String str = " where playlistsong.plistid = " + plistId + " and playlistsong.mix_id = " + mix_id;
            String query = getBaseQuery() + str + " order by cloudfileorderweight";
            Cursor c = null;
            try {
                // A SQLiteException or IllegalStateException becomes a null result; any other
                // exception propagates to the caller.
                c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
                c = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                c = null;
            }
            if (c == null) {
                return null;
            }
            List<KGPlaylistMusic> listMusics = parseMusicCursor(c, null, false);
            if (listMusics != null && listMusics.size() > 0) {
                playListMusic = listMusics.get(0);
            }
        }
        return playListMusic;
    }


    /**
     * 按hash查询一个KGPlayListMusic
     */
    public static KGPlaylistMusic findByHash(long plistId, String hashValue) {
        KGPlaylistMusic playListMusic = null;
        // An empty hash or a playlist id of 0 or less returns null without a query.
        if (TextUtils.isEmpty(hashValue) || plistId <= 0) return playListMusic;
        KGMusic music = SongDao.findByHash(hashValue);
        if (music != null) {
            // The old hash is preferred and the original hash is the fallback. The playlist row
            // may point at the song row stored under that older hash, so both song ids are
            // searched.
            String old_hash = null;
            if (!TextUtils.isEmpty(music.getOldHash())) {
                old_hash = music.getOldHash();
            }
            if (TextUtils.isEmpty(old_hash) && !TextUtils.isEmpty(music.getOriginalHash())) {
                old_hash = music.getOriginalHash();
            }
            //这块逻辑只为兼容以前为了写同步服务端的playlistsong的表里面hash值是老hash值的逻辑
            KGMusic old_music = null;
            if (!TextUtils.isEmpty(old_hash)) {
                List<KGMusic> old_musics = SongDao.findByHashAnyColumn(old_hash);
                if (old_musics != null) {
                    for (KGMusic music2 : old_musics) {
                        // Only a song whose hashValue differs from the requested hash is taken,
                        // and only the first such song; a null hashValue is skipped.
                        if (music2.getHashValue() != null && !music2.getHashValue().equals(hashValue)) {
                            old_music = music2;
                            break;
                        }
                    }
                }
            }
            long[] ids = null;
            // For example, hash H resolves to song 10 with old hash O, and O finds song 7, so the
            // rows of song 10 and song 7 are both searched. If the old hash leads back to song 10,
            // only that one id is searched.
            if (old_music != null && old_music.getSongId() != music.getSongId()) {
                ids = new long[]{music.getSongId(), old_music.getSongId()};
            } else {
                ids = new long[]{music.getSongId()};
            }
            // The playlist id is narrowed to int here. The first result has the lowest order
            // weight among the matching rows.
            List<KGPlaylistMusic> listMusics = getSongsByIds((int) plistId, ids);
            if (listMusics != null && listMusics.size() > 0) {
                playListMusic = listMusics.get(0);
            }
        }
        return playListMusic;
    }

    /**
     * 删除指定的id歌曲
     */
    public static int deleteSongsByIds(long plistId,long[] srcId) {
        // The ids are joined as "4 ,9 ,12" and placed straight into the IN list. A null or empty
        // array returns 0 without touching the database.
        int rows = 0;
        String ids = "";
        if (srcId != null) {
            for (int i = 0; i < srcId.length; i++) {
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids + " ,";
                }
                ids = ids + String.valueOf(srcId[i]);
            }
        }
        if (TextUtils.isEmpty(ids)) {
            return rows;
        }
        String selection = "plistid=? AND songid in (" + ids + ")";
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        rows = resolver.delete(PlaylistSongTable.playlistSongTagUri,
                selection,
                new String[]{String.valueOf(plistId)});
        return rows;
    }

    public static void deleteNonLocalSongs(long srcId) {
        try {
            // Local rows carry islocalmusic 1 or more, so "< 1" keeps them. A row whose
            // islocalmusic is NULL fails both this test and the ">= 1" test in deleteLocalSongs,
            // so neither method removes it.
            KGCommonApplication.getContext().getContentResolver().delete(PlaylistSongTable.playlistSongTagUri,
                    "plistid=? AND islocalmusic < 1", new String[]{srcId + ""});
        } catch (Exception e) {
            // Errors are swallowed, and the stack trace is printed only in debug builds.
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }


    public static void deleteLocalSongs(long srcId) {

        // Unlike deleteNonLocalSongs, this has no try, so provider exceptions reach the caller.
        KGCommonApplication.getContext().getContentResolver().delete(PlaylistSongTable.playlistSongTagUri,
                "plistid=? AND islocalmusic >= 1",
                new String[]{srcId + ""});
    }

    /**
     * 删除指定的hash歌曲
     */
    public static int deleteByHashes(long plistId, String[] hashValues) {
        // hashValues must not be null because its length is read at once; an empty array yields no
        // placeholders and returns 0.
        int rows = 0;
        String hash_in = buildPlaceholders(hashValues.length);
        if (TextUtils.isEmpty(hash_in)) {
            return rows;
        }
        // Each song column is checked against the same placeholder list. Any song whose hashValue,
        // hash_320, sq_hash, RES_HASH or SUPER_HASH matches removes its rows from this playlist.
        String where = "playlistsong.plistid = ? and playlistsong.songid in ( select kugou_songs._id from kugou_songs where kugou_songs.hashValue in (" + hash_in + ") or kugou_songs.hash_320 in (" + hash_in + ") or kugou_songs.sq_hash in (" + hash_in + ") or kugou_songs.RES_HASH in (" + hash_in + ") or kugou_songs.SUPER_HASH in (" + hash_in + "))";
        int hashCount = hashValues.length;
        // For 2 hashes the list is "?, ?" and appears five times, so there are 1 + 2 * 5 = 11
        // arguments. The playlist id comes first, then the full hash list once per column, in the
        // same left-to-right order as the placeholders.
        String[] args = new String[1 + hashCount * 5];
        args[0] = String.valueOf(plistId);
        for (int k = 0; k < 5; k++) {
            for (int i = 0; i < hashCount; i++) {
                args[1 + k * hashCount + i] = String.valueOf(hashValues[i]);
            }
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        rows = resolver.delete(PlaylistSongTable.playlistSongTagUri,
                where,
                args);
        return rows;
    }

    /**
     * Returns "?, ?, ?" for 3 and an empty string for 0 or less; callers treat the empty result as
     * "nothing to match".
     */
    private static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("?");
        }
        return sb.toString();
    }


    /**
     * 查询指定的歌曲的fileid
     */
    public static int getCloudFid(long songid, int playedPlaylistId) {
        // Note the order of the parameters: song id first, then playlist id.
        StringBuilder selection = new StringBuilder();
        selection.append("plistid").append("=").append(playedPlaylistId).append(" AND ")
                .append("songid").append("=").append(songid);
        Cursor c = null;
        // Returns -1 when no row matches or the query throws; only the first matching row is read.
        int fileId = -1;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongTagUri,
                    new String[]{"_id", "cloudfid"}, selection.toString(), null, null);
            if (c != null && c.moveToNext()) {
                fileId = c.getInt(c.getColumnIndexOrThrow("cloudfid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fileId;
    }


    /**
     * 分页查询非本地歌曲
     */
    public static List<KGPlaylistMusic> getPagedSongs(long plistId, int start, int offset) {
        List<KGPlaylistMusic> list = null;
        // A negative id returns null. Id 0 is still queried.
        if (plistId < 0) {
            return list;
        }
        StringBuilder selectionSb = new StringBuilder();
        selectionSb.append(" where ")
                .append("playlistsong.plistid").append(" = ").append(plistId)
                .append(" AND ").append("playlistsong.islocalmusic").append(" != ").append(1).append(" ");
        final String selection = selectionSb.toString();

        // This reduced column set lacks most of the song columns, so these rows must be read by
        // readCursor, since parseMusicCursorFull would throw on the missing columns.
        String subQuery = "select playlistsong._id,playlistsong.plistid,playlistsong.cloudfid,playlistsong.fee_album_id,playlistsong.mix_id,kugou_songs.display_name,kugou_songs.hashValue from playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id ";
        subQuery = subQuery + selection;
        // SQLite reads "limit a,b" as skip a rows, then return up to b rows, so offset acts as the
        // page size. For example, start 20 and offset 10 return the 21st to 30th rows by
        // descending cloudfid.
        String limit = start + "," + offset;
        String query = subQuery + " order by cloudfid desc limit " + limit;
        Cursor c = null;
        try {
            // A failed query leaves the cursor null, and readCursor then returns an empty list
            // rather than null.
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
        } catch (Exception e) {
        }
        list = readCursor(plistId, c);
        return list;
    }

    /**
     * Never returns null. A missing column stops the loop with an IllegalArgumentException, which
     * is logged, and the rows read so far are still returned. The cursor is always closed here.
     */
    private static List<KGPlaylistMusic> readCursor(long plistId, Cursor c) {
        List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    KGPlaylistMusic playlistMusic = new KGPlaylistMusic();
                    playlistMusic.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                    playlistMusic.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("plistid")));
                    playlistMusic.setCloudFid(c.getInt(c.getColumnIndexOrThrow("cloudfid")));
                    playlistMusic.setFeeAlbumId(c.getString(c.getColumnIndexOrThrow("fee_album_id")));
                    // The same timestamp is set on both the playlist entry and its song.
                    long addTime = CursorUtil.readTimestamp(c);
                    playlistMusic.setTimestamp(addTime);
                    KGMusic music = playlistMusic.getKGMusic();
                    music.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                    music.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                    music.setTimestamp(addTime);
                    list.add(playlistMusic);
                }
            }
        } catch (IllegalArgumentException e) {
            if (DebugLog.enabled) {
                DebugLog.logWarn("BLUE", "column not exist, see the following stackTrack warning");
            }
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }


    /**
     * 查询指定列表中的本地歌曲
     */
    public static List<KGPlaylistMusic> getLocalSongs(long playlistId) {
        // Returns null for a negative id. A failed query returns an empty list, because
        // parseMusicCursor handles a null cursor.
        if (playlistId < 0) {
            return null;
        }
        StringBuilder selectionSb = new StringBuilder();
        selectionSb.append(" where ")
                .append("playlistsong.plistid").append(" = ").append(playlistId)
                .append(" AND ").append("islocalmusic").append(" >= ").append(1).append(" ");

        final String selection = selectionSb.toString();

        String query = baseSelectQuery + selection;
        // Sorting on _id after the weight gives a stable order when weights tie.
        String order_by = " order by playlistsong.cloudfileorderweight asc,  playlistsong._id asc";
        query = query + order_by;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
        } catch (Exception e) {
        }
        return parseMusicCursor(c, null, false);
    }

    /**
     * Returns every row of the playlist, with source_path stamped on each song; see
     * loadPlaylistSongs.
     */
    public static List<KGPlaylistMusic> getPlaylistSongs(int playlistId, String source_path) {
        return loadPlaylistSongs(playlistId, true, source_path);
    }

    public static void updatePinyinNamesForList(List<KGPlaylistMusic> listMusics) {
        // Changes the given objects in place and writes nothing to the database. Only songs
        // without an mv hash contribute their hash to the lookup.
        if (listMusics != null && listMusics.size() > 0) {
            ArrayList<String> hashs = new ArrayList<String>(listMusics.size());
            int listSize = listMusics.size();
            for (int i = 0; i < listSize; i++) {
                KGPlaylistMusic listMusic = listMusics.get(i);
                KGMusic music = listMusic.getKGMusic();
                if (music != null) {
                    String hashValue = music.getHashValue();
                    if (TextUtils.isEmpty(music.getMvHash()) && !TextUtils.isEmpty(hashValue)) {
                        hashs.add(hashValue);
                    }
                }
            }
            // Old hashes are mapped to newer ones first, and the mv hashes are then looked up by
            // the new values.
            HashMap<String, String> copyOfOldNewHashMap = ThirdSongHashDao.queryNewHashesByOldHashes(hashs);
            HashMap<String, String> mvHashMap = SongDao.findMvHashByHash(copyOfOldNewHashMap);
            for (int i = 0; i < listSize; i++) {
                KGPlaylistMusic listMusic = listMusics.get(i);
                KGMusic music = listMusic.getKGMusic();
                if (music != null) {
                    // A song whose hash has no newer mapping is left as it was. A song that is
                    // remapped gets the new hash and, when one exists, its mv hash.
                    String newHashValue = copyOfOldNewHashMap.get(music.getHashValue());
                    if (!TextUtils.isEmpty(newHashValue)) {
                        music.setHashValue(newHashValue);
                        String mv_hash = mvHashMap.get(newHashValue);
                        if (!TextUtils.isEmpty(mv_hash)) {
                            music.setMvHash(mv_hash);
                        }
                    }
                }
            }
        }
    }

    /**
     * 查询指定播放列表里没有同步到指定用户的歌曲
     */
    public static List<KGPlaylistMusic> getSongsNotSyncedTo(int playlistId, long user_id, String source_path) {
        // A negative playlist id returns null, while a user id of 0 or less returns an empty list,
        // so callers can tell the two cases apart.
        if (playlistId < 0) {
            return null;
        }
        if (user_id <= 0) {
            return new ArrayList<KGPlaylistMusic>();
        }

        StringBuilder selectionSb = new StringBuilder();
        // The formatted user id is matched anywhere inside song_sync_user_ids, so the format from
        // PlaylistMerger decides what counts as a match. The "is null" branch is needed because
        // NOT LIKE on NULL is not true in SQL, and those never-synced rows would otherwise drop
        // out.
        selectionSb.append(" where ")
                .append("playlistsong.plistid").append(" = ").append(playlistId)
                .append(" and (").append("playlistsong.song_sync_user_ids").append(" NOT LIKE ").append("'%").append(PlaylistMerger.formatUserId(user_id)).append("%'")
                .append(" or ").append("playlistsong.song_sync_user_ids").append(" is null)");

        final String selection = selectionSb.toString();

        String query = baseSelectQuery + selection;
        String order_by = " order by playlistsong.cloudfileorderweight asc,  playlistsong._id asc";
        query = query + order_by;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
        } catch (Exception e) {
        }
        return parseMusicCursor(c, source_path, false);
    }

    /**
     * 查询指定播放列表里的所有歌曲
     */
    public static List<KGPlaylistMusic> loadPlaylistSongs(int playlistId, boolean isQueryPinyin, String source_path) {
        // Returns null for a negative id and an empty list when the query fails. Rows are ordered
        // by weight and then _id, and pinyin columns are not read.
        if (playlistId < 0) {
            return null;
        }

        StringBuilder selectionSb = new StringBuilder();
        selectionSb.append(" where ")
                .append("playlistsong.plistid").append(" = ").append(playlistId);

        final String selection = selectionSb.toString();

        String query = baseSelectQuery + selection;
        String order_by = " order by playlistsong.cloudfileorderweight asc,  playlistsong._id asc";
        query = query + order_by;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
        } catch (Exception e) {
        }
        return parseMusicCursor(c, source_path, false);
    }

    /**
     * 查询指定播放列表里的所有歌曲，并记录解析耗时
     */
    public static List<KGPlaylistMusic> queryPlaylistSongsTimed(int playlistId, boolean isQueryPinyin, String source_path, boolean payMessage) {
        // Unlike loadPlaylistSongs, this passes isQueryPinyin on to parsing, so empty pinyin can
        // be computed and written back. payMessage switches to the fee join and the reading of fee
        // columns together.
        if (playlistId < 0) {
            return null;
        }

        StringBuilder selectionSb = new StringBuilder();
        selectionSb.append(" where ")
                .append("playlistsong.plistid").append(" = ").append(playlistId);

        final String selection = selectionSb.toString();

        String query = (payMessage ? feeSelectQuery : baseSelectQuery) + selection;
        String order_by = " order by playlistsong.cloudfileorderweight asc,  playlistsong._id asc";
        query = query + order_by;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
        } catch (Exception e) {
        }
        // Timing is measured around parsing only and logged only when DebugLog is enabled.
        if (DebugLog.enabled)
            DebugLog.logWarn("asmithLog", "1111111111111111111111111");
        long newT = System.currentTimeMillis();
        List<KGPlaylistMusic> songs = parseMusicCursorFull(c, source_path, isQueryPinyin, payMessage);
        if (DebugLog.enabled) {
            DebugLog.logWarn("asmithLog", "2222222222222222222222222  coast time :" + (System.currentTimeMillis() - newT));
        }
        return songs;
    }

    /**
     * 查询包含指定id的歌曲
     */
    public static List<KGPlaylistMusic> getSongsByIds(int playlistId, long[] songid) {
        // Returns null for a negative id. The ids are joined as "3, 5" and inlined into the IN
        // list; songid must not be null.
        if (playlistId < 0) return null;
        String ids = "";
        for (int i = 0; i < songid.length; i++) {
            if (!TextUtils.isEmpty(ids)) {
                ids = ids + ", ";
            }
            ids = ids + String.valueOf(songid[i]);
        }
        StringBuilder selectionSb = new StringBuilder();
        selectionSb.append(" where ").append("playlistsong.plistid").append(" = ").append(playlistId)
                .append(" and ").append("playlistsong.songid").append(" in (").append(ids).append(") ");
        final String selection = selectionSb.toString();
        String query = baseSelectQuery + selection;
        String order = " order by cloudfileorderweight";
        query = query + order;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null,
                    query, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            c = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            c = null;
        }
        if (c == null) return null;
        List<KGPlaylistMusic> songs = parseMusicCursor(c, null, false);
        return songs;
    }

    /**
     * Parses without the fee columns; the cursor must carry every column of songColumns.
     */
    protected static List<KGPlaylistMusic> parseMusicCursor(Cursor c, String source_path, boolean isQueryPinyin) {
        return parseMusicCursorFull(c, source_path, isQueryPinyin, false);
    }

    protected static List<KGPlaylistMusic> parseMusicCursorFull(Cursor c, String source_path, boolean isQueryPinyin, boolean payMessage) {
        // Always returns a non-null list and always closes the cursor. With a null cursor it
        // returns an empty list, though the flag update below still runs with an empty list.
        List<KGPlaylistMusic> songs = new ArrayList<KGPlaylistMusic>();
        // Final so the background Runnable can capture it; entries are only added while the cursor
        // is read, before the task is started.
        final ArrayList<KGPlaylistMusic> pinyinMusics = new ArrayList<KGPlaylistMusic>();
        final ArrayList<KGPlaylistMusic> flagClearMusics = new ArrayList<KGPlaylistMusic>();
        try {
            KGPlaylistMusic playlistMusic;
            if (c != null) {
                // Every column is looked up by name. A missing one throws IllegalArgumentException
                // on the first row, which ends the loop, and the rows parsed before it are
                // returned.
                while (c.moveToNext()) {
                    playlistMusic = new KGPlaylistMusic();
                    playlistMusic.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                    playlistMusic.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("plistid")));
                    playlistMusic.setSongId(c.getInt(c.getColumnIndexOrThrow("songid")));
                    playlistMusic.setCloudFid(c.getInt(c.getColumnIndexOrThrow("cloudfid")));
                    playlistMusic.setOrderWeight(c.getInt(c.getColumnIndexOrThrow("cloudfileorderweight")));
                    playlistMusic.setAddTime(c.getLong(c.getColumnIndexOrThrow("addtime")));
                    playlistMusic.setIsLocalMusic(c.getInt(c.getColumnIndexOrThrow("islocalmusic")));
                    // Only the stored value 1 counts as a music cloud song; 0, NULL and any other
                    // value map to false.
                    playlistMusic.setMusicCloud(c.getInt(c.getColumnIndexOrThrow("is_music_cloud")) == 1);
                    playlistMusic.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));

                    KGMusic music = playlistMusic.getKGMusic();
                    // A null source_path leaves the song's existing source path as it was.
                    if (source_path != null) music.setSourcePath(source_path);

                    music.setFeeAlbumId(c.getString(c.getColumnIndexOrThrow("fee_album_id")));

                    music.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                    music.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
                    music.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
                    music.setAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
                    music.setTrackId(c.getLong(c.getColumnIndexOrThrow("track_id")));
                    music.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                    music.setGenre(c.getString(c.getColumnIndexOrThrow("genre")));
                    music.setArtistId(c.getLong(c.getColumnIndexOrThrow("artist_id")));
                    music.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                    music.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                    music.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                    music.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                    music.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
                    music.setM4aSize(c.getLong(c.getColumnIndexOrThrow("m4a_size")));
                    music.setM4aUrl(c.getString(c.getColumnIndexOrThrow("m4aUrl")));
                    music.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
                    music.setSize320(c.getLong(c.getColumnIndexOrThrow("size_320")));
                    music.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
                    music.setSqSize(c.getLong(c.getColumnIndexOrThrow("sq_size")));
                    music.setSqBitrate(c.getInt(c.getColumnIndexOrThrow("SQ_BITRATE")));
                    music.setResHash(c.getString(c.getColumnIndexOrThrow("RES_HASH")));
                    music.setResSize(c.getLong(c.getColumnIndexOrThrow("RES_SIZE")));
                    music.setResBitrate(c.getInt(c.getColumnIndexOrThrow("RES_BITRATE")));
                    music.setSuperHash(c.getString(c.getColumnIndexOrThrow("SUPER_HASH")));
                    music.setSuperSize(c.getLong(c.getColumnIndexOrThrow("SUPER_SIZE")));
                    music.setSuperBitrate(c.getInt(c.getColumnIndexOrThrow("SUPER_BITRATE")));
                    SongDao.readQualityMap(c, music);
                    SongDao.readImgUrl(c, music);
                    music.setMvHash(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                    music.setMvTrack(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
                    music.setMvType(c.getInt(c.getColumnIndexOrThrow("mvtype")));
                    music.setMvMatchTime(c.getLong(c.getColumnIndexOrThrow("mv_match_time")));
                    music.setIsServerHash(c.getInt(c.getColumnIndexOrThrow("is_server_hash")));
                    music.setAccompanimentHash(c.getString(c.getColumnIndexOrThrow("accompaniment_hash")));
                    music.setAccompanimentTime(c.getLong(c.getColumnIndexOrThrow("accompaniment_time")));

                    long addTimeInTable = CursorUtil.readTimestamp(c);

                    music.setTimestamp(addTimeInTable);
                    playlistMusic.setAudioId(c.getInt(c.getColumnIndexOrThrow("audio_id")));
                    playlistMusic.setFlag(c.getInt(c.getColumnIndexOrThrow("flag")));
                    playlistMusic.setSongSyncUserIds(c.getString(c.getColumnIndexOrThrow("song_sync_user_ids")));
                    playlistMusic.setTimestamp(addTimeInTable);
                    playlistMusic.setLastUserManualOperateTime(c.getLong(c.getColumnIndexOrThrow("last_user_manual_operate_time")));
                    if (isQueryPinyin) {
                        String[] names = {music.getArtistName(), music.getTrackName()};
                        String singerPinyin, singerPinyinSimple, singerDigit, singerDigitSimple, songPinyin, songPinyinSimple, songDigit, songDigitSimple;
                        singerPinyin = c.getString(c.getColumnIndexOrThrow("singer_pinyin_name"));
                        singerPinyinSimple = c.getString(c.getColumnIndexOrThrow("singer_pinyin_name_simple"));
                        singerDigit = c.getString(c.getColumnIndexOrThrow("singer_digit_name"));
                        singerDigitSimple = c.getString(c.getColumnIndexOrThrow("singer_digit_name_simple"));
                        songPinyin = c.getString(c.getColumnIndexOrThrow("song_pinyin_name"));
                        songPinyinSimple = c.getString(c.getColumnIndexOrThrow("song_pinyin_name_simple"));
                        songDigit = c.getString(c.getColumnIndexOrThrow("song_digit_name"));
                        songDigitSimple = c.getString(c.getColumnIndexOrThrow("song_digit_name_simple"));

                        // 数据库中没有拼音时现算，并在后台写回
                        if (TextUtils.isEmpty(singerPinyin)) {
                            // Index 0 of the split result is treated as the full form and index 1
                            // as the short form. Each form is turned into keypad digits, giving
                            // two spellings and two digit strings for the artist and the same for
                            // the track.
                            String[] namesPinyin = TextConvertUtils.splitPinyin(names[0]);
                            String namesDigit = TextConvertUtils.toKeypadDigits(namesPinyin[0].toCharArray());
                            String namesDigitSimple = TextConvertUtils.toKeypadDigits(namesPinyin[1].toCharArray());

                            String[] namesPinyinSong = TextConvertUtils.splitPinyin(names[1]);
                            String namesDigitSong = TextConvertUtils.toKeypadDigits(namesPinyinSong[0].toCharArray());
                            String namesDigitSimpleSong = TextConvertUtils.toKeypadDigits(namesPinyinSong[1].toCharArray());

                            playlistMusic.setSingerPinyinName(namesPinyin[0]);
                            playlistMusic.setSingerPinyinNameSimple(namesPinyin[1]);
                            playlistMusic.setSingerDigitName(namesDigit);
                            playlistMusic.setSingerDigitNameSimple(namesDigitSimple);
                            playlistMusic.setSongPinyinName(namesPinyinSong[0]);
                            playlistMusic.setSongPinyinNameSimple(namesPinyinSong[1]);
                            playlistMusic.setSongDigitName(namesDigitSong);
                            playlistMusic.setSongDigitNameSimple(namesDigitSimpleSong);

                            // Queued so that the computed values get saved later and later reads
                            // find them in the database.
                            pinyinMusics.add(playlistMusic);
                        } else {
                            playlistMusic.setSingerPinyinName(singerPinyin);
                            playlistMusic.setSingerPinyinNameSimple(singerPinyinSimple);
                            playlistMusic.setSingerDigitName(singerDigit);
                            playlistMusic.setSingerDigitNameSimple(singerDigitSimple);
                            playlistMusic.setSongPinyinName(songPinyin);
                            playlistMusic.setSongPinyinNameSimple(songPinyinSimple);
                            playlistMusic.setSongDigitName(songDigit);
                            playlistMusic.setSongDigitNameSimple(songDigitSimple);
                        }
                    }
                    // Valid only for cursors built from feeSelectQuery. On a base query these
                    // columns are missing, and the first row throws and ends parsing.
                    if (payMessage) {
                        music.setPayType(c.getInt(c.getColumnIndexOrThrow("pay_type")));
                        music.setFeeType(c.getString(c.getColumnIndexOrThrow("type")));
                        music.setFeeUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
                        music.setFailProcess(c.getInt(c.getColumnIndexOrThrow("fail_process")));
                        music.setPrivilege(c.getInt(c.getColumnIndexOrThrow("privilege")));
                        music.setOldCpy(c.getInt(c.getColumnIndexOrThrow("old_cpy")));
                    }

                    // The test runs on every row, whether or not pinyin was requested.
                    if (SongDao.isFlagClear(playlistMusic.getFlag())) {
                        flagClearMusics.add(playlistMusic);
                    }

                    songs.add(playlistMusic);

                }
            }
            // Closed and nulled here so that the finally block does not close the cursor a second
            // time on the normal path.
            if (c != null) {
                c.close();
                c = null;
            }
        } catch (IllegalArgumentException e) {
            if (DebugLog.enabled) {
                DebugLog.logWarn("BLUE", "column not exist, see the following stackTrack warning");
            }
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        // The write-back runs asynchronously, after this method may already have returned, so an
        // immediate second read can still find empty pinyin columns.
        if (pinyinMusics.size() > 0 && isQueryPinyin) {
            if (DebugLog.enabled) {
                DebugLog.logDebug("jdoe_pinyin", "updatePlaylistSongPinyin");
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fillSongHashesFromPinyin(pinyinMusics);
                }
            });
        }
        long c2 = System.currentTimeMillis();
        // This runs on the calling thread before returning. Index 1 of the split display name
        // becomes the track name and index 0 the artist, overwriting the values read from the
        // database.
        for (KGPlaylistMusic music : flagClearMusics) {
            String[] allHosts = BackgroundServiceUtil.getAllHosts(music.getKGMusic().getDisplayName());
            music.getKGMusic().setTrackName(allHosts[1]);
            music.getKGMusic().setArtistName(allHosts[0]);
        }
        // Called even when no row was flagged, in which case it receives an empty list.
        SongDao.updateFlagsInSongs(flagClearMusics);
        return songs;
    }


    public static void updateSyncUserIds(
            List<KGPlaylistMusic> syncedPlaylistMusics,
            long userId
    ) {
        // A null or empty list returns without any database work.
        if (syncedPlaylistMusics == null || syncedPlaylistMusics.size() <= 0) {
            return;
        }

        KGPlaylistMusic music;
        ContentValues values = new ContentValues();
        ContentProviderOperation op;

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < syncedPlaylistMusics.size(); i++) {
            music = syncedPlaylistMusics.get(i);
            if (music != null) {
                String user_ids = music.getSongSyncUserIds();
                // The appended string is written only to the database; the in-memory
                // getSongSyncUserIds value is not updated, so a second call with the same objects
                // appends to the old value again.
                user_ids = PlaylistMerger.appendUserId(user_ids, userId);
                values.put("song_sync_user_ids", user_ids);

                int playlistId = music.getPlaylistId();
                long songId = music.getSongId();
                // Rows are matched by playlist and song id, so every row of that song in the
                // playlist gets the same string.
                final String selection = "plistid=" + playlistId + " AND songid=" + songId;
                op = ContentProviderOperation.newUpdate(PlaylistSongTable.playlistSongTagUri)
                        .withValues(values)
                        .withSelection(selection, null)
                        .build();
                operations.add(op);
            }
        }
        if (!operations.isEmpty()) {
            BatchOperationUtil.applyOperations(KGCommonApplication.getContext(), operations);
        }
    }


    /**
     * 更新表playlistsong的SINGER_PINYIN_NAME, SINGER_PINYIN_NAME_SIMPLE, SINGER_DIGIT_NAME, SINGER_DIGIT_NAME_SIMPLE,
     * SONG_PINYIN_NAME, SONG_PINYIN_NAME_SIMPLE, SONG_DIGIT_NAME, SONG_DIGIT_NAME_SIMPLE字段
     */
    public static void fillSongHashesFromPinyin(ArrayList<KGPlaylistMusic> playlistMusics) {
        // Writes the eight pinyin and keypad digit columns for each non-null entry, matched by
        // playlist and song id, in one batch. parseMusicCursorFull calls it from a TaskExecutor
        // thread with the entries whose pinyin it computed.
        if (playlistMusics != null && playlistMusics.size() > 0) {
            KGPlaylistMusic playlistMusic;
            ContentValues values = new ContentValues();
            ContentProviderOperation op;
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            for (int i = 0; i < playlistMusics.size(); i++) {
                playlistMusic = playlistMusics.get(i);
                if (playlistMusic != null) {
                    values.put("singer_pinyin_name", playlistMusic.getSingerPinyinName());
                    values.put("singer_pinyin_name_simple", playlistMusic.getSingerPinyinNameSimple());
                    values.put("singer_digit_name", playlistMusic.getSingerDigitName());
                    values.put("singer_digit_name_simple", playlistMusic.getSingerDigitNameSimple());
                    values.put("song_pinyin_name", playlistMusic.getSongPinyinName());
                    values.put("song_pinyin_name_simple", playlistMusic.getSongPinyinNameSimple());
                    values.put("song_digit_name", playlistMusic.getSongDigitName());
                    values.put("song_digit_name_simple", playlistMusic.getSongDigitNameSimple());
                    int playlistId = playlistMusic.getPlaylistId();
                    long songId = playlistMusic.getSongId();

                    final String selection = "plistid=" + playlistId + " AND songid=" + songId;
                    op = ContentProviderOperation.newUpdate(PlaylistSongTable.playlistSongTagUri)
                            .withValues(values)
                            .withSelection(selection, null)
                            .build();
                    operations.add(op);
                }
            }
            BatchOperationUtil.applyOperations(KGCommonApplication.getContext(), operations);
        }
    }


    /**
     * 查询指定播放列表中的歌曲数
     */
    public static int countSongs(int playlistId) {
        // A query failure or a missing row returns 0. The cursor is read to its last row, and a
        // count query yields exactly one.
        String query = "";
        String[] selectionArgs = null;
        // With a positive id, the method counts that playlist's rows directly. The join to
        // kugou_playlists is there but plays no part in the filter.
        if (playlistId > 0) {
            query = "select count(*) from playlistsong left join kugou_playlists  on playlistsong.plistid = kugou_playlists._id where playlistsong.plistid = " + playlistId;
        } else {
            // With no positive id and a logged-in user name, it counts non-local rows in type 2
            // playlists whose account is in KGPlayListDao's filter. The filter's placeholders are
            // bound to its account list through selectionArgs.
            if (!TextUtils.isEmpty(UserVipHelper.getUserName())) {
                final KGPlayListDao.AccountFilter _ACCOUNT_FILTER = KGPlayListDao.getAccountFilter();
                selectionArgs = KGPlayListDao.ArgsMerger.mergeArgs(null, _ACCOUNT_FILTER.accounts);

                query = "select count(*) from playlistsong left join kugou_playlists  on playlistsong.plistid = kugou_playlists._id where kugou_playlists.type = 2 and islocalmusic = 0 and kugou_playlists.userAccount in ("
                        + _ACCOUNT_FILTER.placeholders + ")";
            } else {
                // With no user name, it counts every row in type 1 playlists, local or not.
                query = "select count(*) from playlistsong left join kugou_playlists  on playlistsong.plistid = kugou_playlists._id"
                        + " where kugou_playlists.type = 1";
            }
        }
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, selectionArgs, null);
        } catch (Exception e) {
        }
        int count = 0;
        if (c != null) {
            while (c.moveToNext()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /** How many of the playlist's songs carry the hash. */
    public static int countByHash(long playlistId, String hash) {
        // Only hashValue is compared here, unlike deleteByHashes, which also checks the 320, sq,
        // RES and SUPER hash columns. An empty hash returns 0 at once.
        if (TextUtils.isEmpty(hash)) {
            return 0;
        }
        String query = "select count(*) from playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id"
                + " where playlistsong.plistid = ? and kugou_songs.hashValue = ?";
        Cursor c = null;
        try {
            // Both values are bound as arguments, so the hash is never spliced into the SQL text.
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri,
                    null, query, new String[]{String.valueOf(playlistId), hash}, null);
        } catch (Exception e) {
        }
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /**
     * Uses the same account or type 1 filters as countSongs without a playlist id. There is no
     * DISTINCT, so a song in several matching playlists appears once for each row. Returns an
     * empty list when the query fails.
     */
    public static List<Long> getAllSongIds() {
        String query = "";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(UserVipHelper.getUserName())) {
            final KGPlayListDao.AccountFilter _ACCOUNT_FILTER = KGPlayListDao.getAccountFilter();
            selectionArgs = KGPlayListDao.ArgsMerger.mergeArgs(null, _ACCOUNT_FILTER.accounts);

            query = "select songid from playlistsong left join kugou_playlists  on playlistsong.plistid = kugou_playlists._id where kugou_playlists.type = 2 and islocalmusic = 0 and kugou_playlists.userAccount in ("
                    + _ACCOUNT_FILTER.placeholders + ")";
        } else {
            query = "select songid from playlistsong left join kugou_playlists  on playlistsong.plistid = kugou_playlists._id"
                    + " where kugou_playlists.type = 1";
        }
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, selectionArgs, null);
        } catch (Exception e) {
        }
        List<Long> ids = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.close();
        }
        return ids;
    }

    /**
     * Passing -1 forces countSongs into its account-based branch.
     */
    public static int countAllSongs() {
        return countSongs(-1);
    }

    /**
     * 查询所有类型为1的播放列表中的歌曲总数
     */
    public static int countAllPlaylistSongs() {
        int countSongs = 0;
        ArrayList<Playlist> playlists = KGPlayListDao.getPlaylistsByType(1);
        if (playlists != null) {
            for (int i = 0; i < playlists.size(); i++) {
                countSongs += countSongs(playlists.get(i).getPlaylistId());
            }
        }
        return countSongs;
    }

    /**
     * 获取指定播放列表中的指定歌曲ID的顺序权重
     */
    public static int getOrderWeight(int playlistId, long songId) {
        // Returns 0 when the row is missing or the query fails, which the caller cannot tell apart
        // from a stored weight of 0.
        int orderWeight = 0;
        StringBuilder where = new StringBuilder();
        Cursor cursor = null;
        try {
            where.append("songid").append(" =  ")
                    .append(songId)
                    .append(" and ")
                    .append("plistid").append(" = ").append(playlistId);
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor = ContactsMonitor.query(resolver,
                    PlaylistSongTable.playlistSongTagUri,
                    new String[]{"cloudfileorderweight"},
                    where.toString(),
                    null,
                    null);
            if (cursor != null && cursor.moveToNext()) {
                orderWeight = cursor.getInt(cursor.getColumnIndexOrThrow("cloudfileorderweight"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderWeight;
    }


    /**
     * 获得指定播放列表中最大CloudFid
     */
    public static int getMaxCloudFid(int playlistId) {
        // Returns 0 when the query fails or yields no row. Only this playlist's rows are
        // considered.
        String query = "select max(cloudfid) from playlistsong where plistid = " + playlistId;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
        } catch (Exception e) {
        }
        int fileId = 0;
        if (c != null) {
            while (c.moveToNext()) {
                fileId = c.getInt(0);
            }
            c.close();
        }
        return fileId;
    }

    /**
     * 获得指定播放列表中最小的OrderWeight
     */
    public static int getMinOrderWeight(int playlistId) {
        // Returns 0 when the query fails or yields no row; callers working out a new lowest weight
        // start from this value.
        String query = "select min(cloudfileorderweight) from playlistsong where plistid = " + playlistId;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
        } catch (Exception e) {
        }
        int weight = 0;
        if (c != null) {
            while (c.moveToNext()) {
                weight = c.getInt(0);
            }
            c.close();
        }
        return weight;
    }

    /**
     * 获得指定播放列表中最大的OrderWeight
     */
    public static int getMaxOrderWeight(int playlistId) {
        // Same query shape as getMinOrderWeight, with the cursor closed in finally. Errors are
        // printed only in debug builds and leave the result at 0.
        String query = "select max(cloudfileorderweight) from playlistsong where plistid = " + playlistId;
        Cursor c = null;
        int weight = 0;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    weight = c.getInt(0);
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return weight;
    }


    /**
     * 判断该歌曲是否在指定的播放列表中
     */
    public static boolean hasSong(long songid, int playlistId) {
        // Takes the song id first, the reverse of existsSong. It fetches all columns but only uses
        // the row count, and any error returns false.
        Cursor cursor = null;
        boolean has = false;
        try {
            StringBuilder where = new StringBuilder();
            where.append("songid").append(" =  ")
                    .append(songid)
                    .append(" and ")
                    .append("plistid").append(" = ").append(playlistId);
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor = ContactsMonitor.query(resolver,
                    PlaylistSongTable.playlistSongTagUri,
                    null,
                    where.toString(),
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                has = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return has;
    }

    /**
     * 返回给定歌曲id中已在指定播放列表里的那些
     */
    public static List<Long> filterSongIds(List<Long> ids, int playlistId) {
        // Walks every song id stored in the playlist and compares it with each input id, so the
        // cost is the number of rows times the number of ids. The output follows cursor order, and
        // duplicates in either list are repeated in the output.
        Cursor cursor = null;
        List<Long> list = new ArrayList<Long>();
        try {
            StringBuilder where = new StringBuilder();
            where.append("plistid").append(" = ").append(playlistId);
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            cursor = ContactsMonitor.query(resolver,
                    PlaylistSongTable.playlistSongTagUri,
                    new String[]{"songid"},
                    where.toString(),
                    null,
                    null);
            int songid;
            // A null ids list throws inside the loop; the catch swallows it, and the result stays
            // empty.
            while (cursor != null && cursor.moveToNext()) {
                // The stored id is read as an int and then compared with each long input id.
                songid = cursor.getInt(cursor.getColumnIndexOrThrow("songid"));
                for (long id : ids) {
                    if (id == songid) {
                        list.add(Long.valueOf(songid));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 更新指定歌曲的排序权重为start加上歌曲原有权重
     */
    public static int updateOrderWeights(int start, List<KGPlaylistMusic> musics) {
        int rows = -1;
        // Does nothing and returns -1 unless the list is non-empty and start is positive.
        // Otherwise it returns the number of batch results, one per operation, not the number of
        // changed rows.
        if (musics != null && musics.size() > 0 && start > 0) {
            ContentValues values = new ContentValues();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(musics.size());
            KGPlaylistMusic music;
            for (int i = 0, N = musics.size(); i < N; i++) {
                music = musics.get(i);
                if (music != null) {
                    // Each weight is shifted by the same amount, so the relative order is kept.
                    // For example, start 100 moves weights 3 and 7 to 103 and 107.
                    values.put("cloudfileorderweight", (music.getOrderWeight() + start));
                    StringBuilder selection = new StringBuilder();
                    selection.append("plistid").append("=").append(music.getPlaylistId())
                            .append(" AND ");
                    // A row with a mix id is matched by that id alone. Otherwise the row is
                    // matched by song id, limited to rows whose mix_id is 0 or less, so a song id
                    // never hits mixed rows.
                    if (music.getMixId() > 0) {
                        selection.append("mix_id").append("=").append(music.getMixId());
                    } else {
                        selection.append("(").append("songid").append("=").append(music.getSongId())
                                .append(" and ").append("mix_id").append(" <= 0 )");
                    }

                    ContentProviderOperation op = ContentProviderOperation.newUpdate(PlaylistSongTable.playlistSongTagUri)
                            .withValues(values)
                            .withSelection(selection.toString(), null).build();
                    operations.add(op);
                }
            }
            if (!operations.isEmpty()) {
                rows = BatchOperationUtil.applyOperations(KGCommonApplication.getContext(), operations).size();
            }
        }
        return rows;
    }

    /**
     * Builds the query on first use and reuses it afterwards.
     */
    public static String getHashQuery() {
        if (hashQuery == null) {
            hashQuery = "select kugou_songs.hashValue,playlistsong.mix_id from playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id ";
        }
        return hashQuery;
    }

    public static List<MusicInfo> getMusicInfos(int playlistId) {
        // Returns null for a negative id and an empty list when the query fails. Rows without a
        // hash are skipped, including rows whose song is missing from the left join.
        if (playlistId < 0) return null;
        List<MusicInfo> hashes = new ArrayList<MusicInfo>();
        String str = " where playlistsong.plistid = " + playlistId;
        String query = getHashQuery() + str;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri,
                    null, query, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String hash = c.getString(c.getColumnIndexOrThrow("hashValue"));
                    long mixId = c.getLong(c.getColumnIndexOrThrow("mix_id"));
                    if (!TextUtils.isEmpty(hash)) {
                        MusicInfo info = new MusicInfo();
                        info.setMixId(mixId);
                        info.setHashValue(hash);
                        hashes.add(info);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hashes;
    }

    public static boolean hasMixSongs(int playlistId) {
        // True as soon as any row of the playlist has a positive mix_id. A negative id or a query
        // error gives false.
        if (playlistId < 0) return false;
        String str = " where playlistsong.plistid = " + playlistId + " and playlistsong.mix_id > 0";
        String query = getHashQuery() + str;
        Cursor c = null;
        try {
            c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri,
                    null, query, null, null);
            if (c != null) {
                if (DebugLog.enabled) {
                    DebugLog.logInfo("bkim_airec", "count " + c.getCount());
                }
                if (c.getCount() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    private static String joinQuoted(List<String> hashes) {
        StringBuilder hash_in = new StringBuilder();
        if (hashes == null || hashes.size() == 0) return hash_in.toString();
        for (String hash : hashes) {
            if (!TextUtils.isEmpty(hash_in)) {
                hash_in.append(" ,");
            }
            hash_in.append("'");
            hash_in.append(hash);
            hash_in.append("'");
        }
        return hash_in.toString();
    }

    /**
     * [4, 9] becomes "4 ,9". A null or empty list gives an empty string, which callers read as "no
     * mix ids".
     */
    public static String joinIds(List<Long> mix_ids) {
        StringBuilder hash_in = new StringBuilder();
        if (mix_ids == null || mix_ids.size() == 0) return hash_in.toString();
        for (long mixId : mix_ids) {
            if (!TextUtils.isEmpty(hash_in)) {
                hash_in.append(" ,");
            }
            hash_in.append(mixId);
        }
        return hash_in.toString();
    }

    /**
     * 删除playlist中的几首歌曲
     */
    public static int removeSongsByHashOrMix(long _id, ArrayList<Long> mix_ids, ArrayList<String> ss) {
        int rows = 0;
        MyFavUtils.getInstance().log("removePlaylistSongs()");

        // A null hash list counts as zero hashes, so only mix ids are used.
        int hashCount = ss == null ? 0 : ss.size();
        String hash_in = buildPlaceholders(hashCount);
        String mixIdString = joinIds(mix_ids);
        // The method returns 0 before building a query only when there are neither hashes nor mix
        // ids.
        if (TextUtils.isEmpty(hash_in) && TextUtils.isEmpty(mixIdString)) {
            return rows;
        }
        // Hash matching checks three song columns only: hashValue, hash_320 and sq_hash. It
        // applies only to rows with mix_id <= 0, so rows with a mix id are removed through their
        // mix id alone.
        String where = "playlistsong.plistid = ? and ((playlistsong.songid in ( select kugou_songs._id from kugou_songs where kugou_songs.hashValue in (" + hash_in + ") or kugou_songs.hash_320 in (" + hash_in + ") or kugou_songs.sq_hash in (" + hash_in + ") ) and mix_id <= 0 ) or mix_id in ( " + mixIdString + "))";
        // For 2 hashes there are 1 + 2 * 3 = 7 arguments: the playlist id, then the hash list once
        // for each of the three columns, in placeholder order.
        String[] args = new String[1 + hashCount * 3];
        args[0] = String.valueOf(_id);
        for (int k = 0; k < 3; k++) {
            for (int i = 0; i < hashCount; i++) {
                args[1 + k * hashCount + i] = String.valueOf(ss.get(i));
            }
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        rows = resolver.delete(PlaylistSongTable.playlistSongTagUri,
                where,
                args);
        return rows;
    }

    /**
     * 按mix_id或songid删除播放列表中的歌曲，始终返回0
     *
     * @param listId  播放列表id
     * @param songIds 按songid删除的歌曲（仅mix_id <= 0的记录）
     * @param mixIds  按mix_id删除的歌曲
     */
    public static int removeByMixIdOrSongId(long listId, ArrayList<Long> songIds, ArrayList<Long> mixIds) {
        int rows = 0;
        MyFavUtils.getInstance().log("removePlaylistSongsByMixidAndSid()");

        String mixIdString = "";

        // Both lists are joined as "a ,b" and inlined into the SQL; null lists are treated as
        // empty, and when both are empty the method returns before deleting.
        for (int i = 0; mixIds != null && i < mixIds.size(); i++) {
            if (!TextUtils.isEmpty(mixIdString)) {
                mixIdString = mixIdString + " ,";
            }
            mixIdString = mixIdString + String.valueOf(mixIds.get(i));
        }

        String sidStr = "";

        for (int i = 0; songIds != null && i < songIds.size(); i++) {
            if (!TextUtils.isEmpty(sidStr)) {
                sidStr = sidStr + " ,";
            }
            sidStr = sidStr + String.valueOf(songIds.get(i));
        }

        if (TextUtils.isEmpty(sidStr) && TextUtils.isEmpty(mixIdString)) {
            return rows;
        }

        // Rows are removed either by mix id or, for rows without a positive mix id, by song id.
        String selection = "plistid=? AND (mix_id in (" + mixIdString + ") or (mix_id <= 0 AND songid in (" + sidStr + ")))";
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        try {
            resolver.delete(PlaylistSongTable.playlistSongTagUri,
                    selection,
                    new String[]{String.valueOf(listId)});
        } catch (SQLiteFullException e) {
            DebugLog.logException(e);
        }

        if (songIds != null)
            songIds.size();
        if (mixIds != null)
            mixIds.size();
        return rows;
    }

    public static int syncPlaylistSongs(
            long plistId,
            List<KGPlaylistMusic> insertSongs,
            List<KGPlaylistMusic> syncModifySongs,
            List<KGPlaylistMusic> deleteSongs
    ) {
        // All three lists must be non-null, since their sizes are read at the start.
        int insertCount = insertSongs.size();
        ArrayList<ContentProviderOperation> insertOperations = new ArrayList<ContentProviderOperation>();
        KGPlaylistMusic playListMusic;
        long now = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("plistId:").append(plistId).append(", ");
        builder.append("insertCount:").append(insertCount).append(",");
        builder.append("updateCount:").append(syncModifySongs.size()).append(",");
        builder.append("deleteCount:").append(deleteSongs.size());
        for (int i = 0; i < insertCount; i++) {
            playListMusic = insertSongs.get(i);
            ContentValues values = buildSongValuesForUpdate(plistId, playListMusic.getSongId(), playListMusic.getCloudFid(), playListMusic.getOrderWeight());
            // islocalmusic is set only for local songs; non-local inserts leave the column to its
            // default.
            if (playListMusic.getIsLocalMusic() >= 1) {
                values.put("islocalmusic", 1);
            }
            values.put("fee_album_id", playListMusic.getFeeAlbumId());
            values.put("mix_id", playListMusic.getMixId());
            // Every inserted row gets the same current time as its last manual operation time.
            values.put("last_user_manual_operate_time", now);
            // An add time of 0 or less is left out so the column keeps its default.
            if (playListMusic.getAddTime() > 0) {
                values.put("addtime", playListMusic.getAddTime());
            }
            ContentProviderOperation op = ContentProviderOperation.newInsert(PlaylistSongTable.playlistSongTagUri)
                    .withValues(values).build();
            insertOperations.add(op);
        }

        ArrayList<ContentProviderOperation> updateOperations = new ArrayList<ContentProviderOperation>();
        for (KGPlaylistMusic music : syncModifySongs) {
            if (music != null) {
                // Updates and deletes find rows by cloud file id within this playlist. An update
                // rewrites the playlist id, song id, cloud file id and weight of each row matched
                // that way.
                ContentValues values = buildSongValuesForUpdate(plistId, music.getSongId(), music.getCloudFid(), music.getOrderWeight());
                ContentProviderOperation update = ContentProviderOperation.newUpdate(PlaylistSongTable.playlistSongTagUri)
                        .withValues(values)
                        .withSelection("cloudfid = ? and plistid = ? ",
                                new String[]{String.valueOf(music.getCloudFid()), String.valueOf(plistId)})
                        .build();
                updateOperations.add(update);
            }
        }

        ArrayList<ContentProviderOperation> deleteOperations = new ArrayList<ContentProviderOperation>();
        for (KGPlaylistMusic music : deleteSongs) {
            if (music != null) {
                ContentProviderOperation delete = ContentProviderOperation.newDelete(PlaylistSongTable.playlistSongTagUri)
                        .withSelection("cloudfid = ? and plistid = ? ",
                                new String[]{String.valueOf(music.getCloudFid()), String.valueOf(plistId)})
                        .build();
                deleteOperations.add(delete);
            }
        }


        // Used only to log the playlist name when debug logging is on.
        final Playlist playlist = KGPlayListDao.getPlaylistById(plistId);

        ArrayList<ContentProviderOperation> all = new ArrayList<ContentProviderOperation>();
        // Deletes run first, so a row removed and then re-added under the same cloud file id in
        // one sync is deleted before the new row is inserted, not after.
        all.addAll(deleteOperations);
        all.addAll(insertOperations);
        all.addAll(updateOperations);

        // Subtracting the deletes leaves one count per insert and update result. For example, 3
        // deletes, 5 inserts and 2 updates return 10 - 3 = 7, however many rows the updates
        // actually changed.
        int infectedRowCount = BatchOperationUtil.applyOperations(KGCommonApplication.getContext(), all).size() - deleteOperations.size();
        if (DebugLog.enabled) {
            DebugLog.logInfo("bkim_sync_new", "id:" + plistId
                    + ",name:" + playlist.getName()
                    + ",insert: " + insertOperations.size()
                    + ", update:" + updateOperations.size()
                    + ", delete:" + deleteOperations.size()
                    + ",total:" + infectedRowCount);
        }

        return infectedRowCount;
    }

    /**
     * 通过一组歌单id和mix_id查询播放列表歌曲
     */
    public static KGPlaylistMusic findByPlaylistsAndMix(List<Integer> listID, long mix_id) {
        // Searches all the listed playlists at once and returns the lowest-weight row with that
        // mix id. It returns null when mix_id is 0 or less, the list is empty, or the query fails.
        KGPlaylistMusic playListMusic = null;
        final String listIDString = joinIntegers(listID);
        if (mix_id > 0 && !TextUtils.isEmpty(listIDString)) {
            String str = " where playlistsong.plistid in (" + listIDString + ") and playlistsong.mix_id = " + mix_id;
            String query = getBaseQuery() + str + " order by cloudfileorderweight";
            Cursor c = null;
            try {
                c = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), PlaylistSongTable.playlistSongAltUri, null, query, null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
                c = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                c = null;
            }
            if (c == null) {
                return null;
            }
            List<KGPlaylistMusic> listMusics = parseMusicCursor(c, null, false);
            if (listMusics != null && listMusics.size() > 0) {
                playListMusic = listMusics.get(0);
            }
        }
        return playListMusic;
    }

    /**
     * [3, 8] becomes "3 ,8", each Integer being widened to long. A null or empty list gives an
     * empty string, which makes findByPlaylistsAndMix skip its query.
     */
    private static String joinIntegers(List<Integer> listID) {
        StringBuilder hash_in = new StringBuilder();
        if (listID == null || listID.size() == 0) return hash_in.toString();
        for (long mixId : listID) {
            if (!TextUtils.isEmpty(hash_in)) {
                hash_in.append(" ,");
            }
            hash_in.append(mixId);
        }
        return hash_in.toString();
    }
}
