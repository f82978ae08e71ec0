/*
 * Serves a SQLite database through content URIs and migrates older database files into it. A
 * static UriMatcher maps each path to a code, and insert, query, update, delete and getType switch
 * on that code to pick a table, narrow item URIs by _id and stamp missing times. onCreate repairs
 * the files, runs upgradeOldDatabaseToV6 and then upgradeV6ToV7, and opens the v7 helper; release
 * runs both again, forcing the second. That step attaches the v7 file to a v6 connection as newdb
 * and hashes unhashed playlist files on worker threads into a static cache. It then rebuilds
 * songs, files, downloads and playlists in one transaction, merging songs whose hash a static set
 * already holds.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.player.domain.ad.db.AdTableContract;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadHolderHelper;
import com.zaltatro.android.ugc.db.UgcTaskContract;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.database.BaseDatabaseProvider;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.album.AlbumAvatarTable;
import com.zaltatro.framework.database.author.AuthorIdContract;
import com.zaltatro.framework.database.author.AuthorInfoContract;
import com.zaltatro.framework.database.breakin.BreakInDeviceContract;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.musiccloud.MusicCloudContract;
import com.zaltatro.framework.database.musiccloud.NetDiskUserContract;
import com.zaltatro.framework.database.old.DatabaseHelperV4;
import com.zaltatro.framework.database.old.DatabaseHelperV5;
import com.zaltatro.framework.database.utils.DatabaseRepairHelper;
import com.zaltatro.framework.database.utils.MvInfoContract;
import com.zaltatro.framework.download.DownloadFile;
import com.zaltatro.framework.musicfees.listenpart.FeeListenPartColumns;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 歌曲的ContentProvider
 */
public class KugouSongsProvider extends BaseDatabaseProvider {
    /**
     * uriMather 匹配器 ID
     */
    private static final int SONGS_TABLE = 1;
    /**
     * Codes come in pairs: the table code and, one higher, the single-row code. A new table needs
     * an unused pair, two addURI entries in the static block and a case in each of getType,
     * insert, query, update and delete.
     */
    private static final int SONGS_TABLE_ITEM = 2;
    /**
     * From 1 to 16 each table code is odd and its item code even, but from 20 upward the parity
     * flips. Only the one-higher rule holds throughout, so number a new pair by that rule, not by
     * parity.
     */
    private static final int PLAYLIST_TABLE = 3;
    private static final int PLAYLIST_TABLE_ITEM = 4;
    private static final int RECENTPLAY_TABLE = 5;
    private static final int RECENTPLAY_TABLE_ITEM = 6;
    private static final int PLAYLISTSONG_TABLE = 7;
    private static final int PLAYLISTSONG_TABLE_ITEM = 8;
    private static final int LISTENCACHE_TABLE = 9;
    private static final int LISTENCACHE_TABLE_ITEM = 10;
    private static final int DOWNLOADTASK_TABLE = 11;
    private static final int DOWNLOADTASK_TABLE_ITEM = 12;
    private static final int LOCALMUSIC_TABLE = 13;
    private static final int LOCALMUSIC_TABLE_ITEM = 14;
    private static final int PLAYLIST_OPERATE_TABLE = 15;
    private static final int PLAYLIST_OPERATE_TABLE_ITEM = 16;

    /**
     * No addURI call registers codes 17, 18 or 19, so they are free. The block from 20 to 27
     * covers the four tables whose URI path is not the table name that the switches use.
     */
    private static final int CHANNELLIST_TABLE = 20;
    private static final int CHANNELLIST_TABLE_ITEM = 21;
    /**
     * For the four tables at codes 20 to 27, insert accepts only the table code and throws for the
     * item code. When the caller gives no sort order, query supplies one: _id, or add_date for
     * this avatar table.
     */
    private static final int FULLSCREEM_AVATAR_TABLE = 22;
    private static final int FULLSCREEM_AVATAR_TABLE_ITEM = 23;
    private static final int LYR_OFFSETS_TABLE = 24;
    private static final int LYR_OFFSETS_TABLE_ITEM = 25;
    private static final int MV_DOWNLOADS_TABLE = 26;
    private static final int MV_DOWNLOADS_TABLE_ITEM = 27;

    /**
     * Codes 28 and 29 are two single codes rather than a table and item pair, which is why the
     * table pairs resume at 30.
     */
    private static final int DATABASE_BEGIN_TRANSATION = 28;
    private static final int DATABASE_END_TRANSATION = 29;

    private static final int MUSIC_HUNTER_RECORD_TABLE = 30;
    private static final int MUSIC_HUNTER_RECORD_TABLE_ITEM = 31;

    private static final int LOCALALBUM_TABLE = 32;
    private static final int LOCALALBUM_TABLE_ITEM = 33;

    private static final int TOPTENTHOUSAND_TABLE = 34;
    private static final int TOPTENTHOUSAND_TABLE_ITEM = 35;

    private static final int LYRIC_LIST_TABLE = 36;
    private static final int LYRIC_LIST_TABLE_ITEM = 37;

    private static final int MV_INFO_TABLE = 38;
    private static final int MV_INFO_TABLE_ITEM = 39;

    private static final int ERRORMUSIC_TABLE = 40;
    private static final int ERRORMUSIC_TABLE_ITEM = 41;

    private static final int PLAYER_CD_AD_TABLE = 42;
    private static final int PLAYER_CD_AD_TABLE_ITEM = 43;

    private static final int RECENT_PLAYLIST_TABLE = 44;
    private static final int RECENT_PLAYLIST_TABLE_ITEM = 45;

    private static final int UGC_TASK_TABLE = 46;
    private static final int UGC_TASK_TABLE_ITEM = 47;

    private static final int AUDIOCLIMAX_TABLE = 48;
    private static final int AUDIOCLIMAX_TABLE_ITEM = 49;

    private static final int AUTHOR_ID_TABLE = 50;
    private static final int AUTHOR_ID_TABLE_ITEM = 51;

    private static final int AUTHOR_INFO_TABLE = 52;
    private static final int AUTHOR_INFO_TABLE_ITEM = 53;

    private static final int MV_RECENT_TABLE = 54;
    private static final int MV_RECENT_TABLE_ITEM = 55;

    private static final int ALBUM_AVATAR_TABLE = 56;
    private static final int ALBUM_AVATAR_TABLE_ITEM = 57;

    private static final int RECENT_PLAY_STATISTICS_TABLE = 58;
    private static final int RECENT_PLAY_STATISTICS_TABLE_ITEM = 59;

    private static final int LOCALMUSIC_FEE_STATUS_TABLE = 60;
    private static final int LOCALMUSIC_FEE_STATUS_TABLE_ITEM = 61;

    private static final int PERSONAL_FM_SETTING_SONG_TABLE = 62;
    private static final int PERSONAL_FM_SETTING_SONG_TABLE_ITEM = 63;

    private static final int MUSIC_ZONE_TABLE = 64;
    private static final int MUSIC_ZONE_TABLE_ITEM = 65;

    private static final int VALID_LOCAL_RECENTPLAY_TABLE = 66;
    private static final int VALID_LOCAL_RECENTPLAY_TABLE_ITEM = 67;

    private static final int LYRICSCANSTATUS_TABLE = 68;
    private static final int LYRICSCANSTATUS_TABLE_ITEM = 69;

    private static final int MUSIC_ZONE_RECOMMEND_TABLE = 70;
    private static final int MUSIC_ZONE_RECOMMEND_TABLE_ITEM = 71;

    private static final int SEARCH_H5_DAO_TABLE = 72;
    private static final int SEARCH_H5_DAO_TABLE_ITEM = 73;

    private static final int MUSIC_CLOUD_TABLE = 74;
    private static final int MUSIC_CLOUD_TABLE_ITEM = 75;

    private static final int BREAKIN_DEVICE_TABLE = 76;
    private static final int BREAKIN_DEVICE_TABLE_ITEM = 77;

    private static final int EXTERNAL_DISK_MUSIC_TABLE = 78;
    private static final int EXTERNAL_DISK_MUSIC_TABLE_ITEM = 79;

    private static final int EXTERNAL_DISK_USER_TABLE = 80;
    private static final int EXTERNAL_DISK_USER_TABLE_ITEM = 81;

    private static final int FEE_LISTEN_PART_TABLE = 82;
    private static final int FEE_LISTEN_PART_TABLE_ITEM = 83;

    /**
     * The codes jump from 83 to 124, and nothing here uses 84 to 123. UriMatcher needs only
     * distinct codes, not contiguous ones, so a new pair may take any unused consecutive pair in
     * that gap.
     */
    private static final int COLLECT_SPECIAL_PLAY_TABLE = 124;
    private static final int COLLECT_SPECIAL_PLAY_TABLE_ITEM = 125;

    private static final String AUTHORITY = "com.zaltatro.viper.provider";

    /**
     * The constructor's -1 is the code for the bare authority. Unregistered URIs also match as -1
     * (UriMatcher.NO_MATCH), and no case label uses -1, so each switch falls to its default and
     * throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        // Paths match as literal segments, and "#" matches one numeric segment.
        // ContentUris.parseId later reads that segment back as the row id, so localmusic/42
        // addresses the localmusic row whose _id is 42.
        uriMatcher.addURI(AUTHORITY, "kugou_songs", SONGS_TABLE);
        uriMatcher.addURI(AUTHORITY, "kugou_songs/#", SONGS_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "kugou_playlists", PLAYLIST_TABLE);
        uriMatcher.addURI(AUTHORITY, "kugou_playlists/#", PLAYLIST_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "recentplay", RECENTPLAY_TABLE);
        uriMatcher.addURI(AUTHORITY, "recentplay/#", RECENTPLAY_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "localmusic", LOCALMUSIC_TABLE);
        uriMatcher.addURI(AUTHORITY, "localmusic/#", LOCALMUSIC_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "playlistsong", PLAYLISTSONG_TABLE);
        uriMatcher.addURI(AUTHORITY, "playlistsong/#", PLAYLISTSONG_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "kugou_playlist_operate", PLAYLIST_OPERATE_TABLE);
        uriMatcher.addURI(AUTHORITY, "kugou_playlist_operate/#", PLAYLIST_OPERATE_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "listencache", LISTENCACHE_TABLE);
        uriMatcher.addURI(AUTHORITY, "listencache/#", LISTENCACHE_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "downloadtask", DOWNLOADTASK_TABLE);
        uriMatcher.addURI(AUTHORITY, "downloadtask/#", DOWNLOADTASK_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "mvinfo", MV_INFO_TABLE);
        uriMatcher.addURI(AUTHORITY, "mvinfo/#", MV_INFO_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "errormusic", ERRORMUSIC_TABLE);
        uriMatcher.addURI(AUTHORITY, "errormusic/#", ERRORMUSIC_TABLE_ITEM);

        // These four paths select tables whose names differ from the path; for example, the path
        // lyroffsets selects a table whose name ends in lyr_offsets. Look the table name up in the
        // switches rather than assuming it equals the path.
        uriMatcher.addURI(AUTHORITY, "channellists", CHANNELLIST_TABLE);
        uriMatcher.addURI(AUTHORITY, "channellists/#", CHANNELLIST_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "full_screen_avatar", FULLSCREEM_AVATAR_TABLE);
        uriMatcher.addURI(AUTHORITY, "full_screen_avatar/#", FULLSCREEM_AVATAR_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "lyroffsets", LYR_OFFSETS_TABLE);
        uriMatcher.addURI(AUTHORITY, "lyroffsets/#", LYR_OFFSETS_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "mv_downloads", MV_DOWNLOADS_TABLE);
        uriMatcher.addURI(AUTHORITY, "mv_downloads/#", MV_DOWNLOADS_TABLE_ITEM);

        // "open" and "end" mean something only to query, where they begin and end a transaction.
        // insert, delete, update and getType throw for them.
        uriMatcher.addURI(AUTHORITY, "open", DATABASE_BEGIN_TRANSATION);
        uriMatcher.addURI(AUTHORITY, "end", DATABASE_END_TRANSATION);

        uriMatcher.addURI(AUTHORITY, "music_hunter_record",
                MUSIC_HUNTER_RECORD_TABLE);
        uriMatcher.addURI(AUTHORITY,
                "music_hunter_record/#", MUSIC_HUNTER_RECORD_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "localalbum", LOCALALBUM_TABLE);
        uriMatcher.addURI(AUTHORITY, "localalbum/#", LOCALALBUM_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "toptenthousand", TOPTENTHOUSAND_TABLE);
        uriMatcher.addURI(AUTHORITY, "toptenthousand/#",
                TOPTENTHOUSAND_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "lyriclist", LYRIC_LIST_TABLE);
        uriMatcher.addURI(AUTHORITY, "lyriclist/#", LYRIC_LIST_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "player_cd_ad", PLAYER_CD_AD_TABLE);
        uriMatcher.addURI(AUTHORITY, "player_cd_ad/#", PLAYER_CD_AD_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "ugctask", UGC_TASK_TABLE);
        uriMatcher.addURI(AUTHORITY, "ugctask/#", UGC_TASK_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "recentplaylist", RECENT_PLAYLIST_TABLE);
        uriMatcher.addURI(AUTHORITY, "recentplaylist/#", RECENT_PLAYLIST_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "audioclimax", AUDIOCLIMAX_TABLE);
        uriMatcher.addURI(AUTHORITY, "audioclimax/#", AUDIOCLIMAX_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "authorid", AUTHOR_ID_TABLE);
        uriMatcher.addURI(AUTHORITY, "authorid/#", AUTHOR_ID_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "author_info", AUTHOR_INFO_TABLE);
        uriMatcher.addURI(AUTHORITY, "author_info/#", AUTHOR_INFO_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "album_avatar", ALBUM_AVATAR_TABLE);
        uriMatcher.addURI(AUTHORITY, "album_avatar/#", ALBUM_AVATAR_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "mv_recent", MV_RECENT_TABLE);
        uriMatcher.addURI(AUTHORITY, "mv_recent/#", MV_RECENT_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "recent_play_statistics", RECENT_PLAY_STATISTICS_TABLE);
        uriMatcher.addURI(AUTHORITY, "recent_play_statistics/#", RECENT_PLAY_STATISTICS_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "localmusic_fee_status", LOCALMUSIC_FEE_STATUS_TABLE);
        uriMatcher.addURI(AUTHORITY, "localmusic_fee_status/#", LOCALMUSIC_FEE_STATUS_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "personal_fm_setting_song", PERSONAL_FM_SETTING_SONG_TABLE);
        uriMatcher.addURI(AUTHORITY, "personal_fm_setting_song/#",
                PERSONAL_FM_SETTING_SONG_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "musiczone", MUSIC_ZONE_TABLE);
        uriMatcher.addURI(AUTHORITY, "musiczone/#", MUSIC_ZONE_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "valid_local_recentplay", VALID_LOCAL_RECENTPLAY_TABLE);
        uriMatcher.addURI(AUTHORITY, "valid_local_recentplay/#", VALID_LOCAL_RECENTPLAY_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "lyricscanstatus", LYRICSCANSTATUS_TABLE);
        uriMatcher.addURI(AUTHORITY, "lyricscanstatus/#", LYRICSCANSTATUS_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "musiczone_recommend", MUSIC_ZONE_RECOMMEND_TABLE);
        uriMatcher.addURI(AUTHORITY, "musiczone_recommend/#", MUSIC_ZONE_RECOMMEND_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "searchh5dao", SEARCH_H5_DAO_TABLE);
        uriMatcher.addURI(AUTHORITY, "searchh5dao/#", SEARCH_H5_DAO_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "music_cloud", MUSIC_CLOUD_TABLE);
        uriMatcher.addURI(AUTHORITY, "music_cloud/#", MUSIC_CLOUD_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "break_in_device", BREAKIN_DEVICE_TABLE);
        uriMatcher.addURI(AUTHORITY, "break_in_device/#", BREAKIN_DEVICE_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "external_disk_music", EXTERNAL_DISK_MUSIC_TABLE);
        uriMatcher.addURI(AUTHORITY, "external_disk_music/#", EXTERNAL_DISK_MUSIC_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "external_disk_user", EXTERNAL_DISK_USER_TABLE);
        uriMatcher.addURI(AUTHORITY, "external_disk_user/#", EXTERNAL_DISK_USER_TABLE_ITEM);

        uriMatcher.addURI(AUTHORITY, "fee_listen_part", FEE_LISTEN_PART_TABLE);
        uriMatcher.addURI(AUTHORITY, "fee_listen_part/#", FEE_LISTEN_PART_TABLE_ITEM);

        // Registering a path is only half the work. Its codes still need a case in each switch
        // below, or that method's default throws for it.
        uriMatcher.addURI(AUTHORITY, "collect_special_play", COLLECT_SPECIAL_PLAY_TABLE);
        uriMatcher.addURI(AUTHORITY, "collect_special_play/#", COLLECT_SPECIAL_PLAY_TABLE_ITEM);
    }

    /**
     * Set in onCreate. insert, query, update, delete, rawQuery and rawQueryAttach ask it for a
     * database on each call instead of keeping one; only the transaction codes in query use the
     * database field.
     */
    private DatabaseHelperV7 dbHelper;

    /**
     * Kept only for the repair helper in onCreate. The static upgrade methods cannot reach it and
     * call KGCommonApplication.getContext() instead.
     */
    private Context context;

    /**
     * Set once in onCreate. The open and end URIs begin and end transactions on this connection.
     */
    private SQLiteDatabase database = null;

    /**
     * Lower-cased hash values recorded as song rows are inserted, merged or given a hash during
     * the v6-to-v7 migration. tryInsertSong consults it to choose between merging into an existing
     * newdb row and inserting a new one, so any path that gives a song row a hash must also add it
     * here.
     */
    private static Set<String> hashValueSet = new HashSet<String>();
    /**
     * Maps a lower-cased file path to the hash computed for that file. PreCalcHashRunnable workers
     * fill it with dbUpdated false. tryInsertSong reads it and rewrites entries with dbUpdated
     * true once the file and song tables hold the hash. Workers hold PreCalcHashRunnable.lock when
     * writing, because HashMap is not thread-safe.
     */
    private static Map<String, HashCacheEntry> hashValueCache = new HashMap<String, HashCacheEntry>();

    /**
     * Milliseconds that tryInsertSong spends computing file hashes inline during one upgradeV6ToV7
     * run. It is reset at the start of the run and logged in its finally block; time spent in the
     * workers is summed in PreCalcHashRunnable.totalHashCalcTime instead.
     */
    private static long hashCalcTimeCost = 0;

    /**
     * Runs the repair check, then both upgrades in order, and only then opens the v7 helper, so
     * the database it serves already holds any migrated rows. The upgrades catch their own
     * exceptions and this block catches anything else. onCreate therefore still opens the v7
     * database after a failed migration.
     */
    @Override
    public boolean onCreate(Context context) {
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE-dbup", "KugouSongsProvider onCreate");
        }
        if (DebugLog.isDebug) {
            DebugLog.d("xxxxtag", "KugouSongsProvider");
        }
        this.context = context;
        DatabaseRepairHelper repairHelper = new DatabaseRepairHelper(
                this.context);
        repairHelper.checkAndRepair();
        // 数据库升级
        try {
            // upgradeOldDatabaseToV6 must come first: it produces the v6 file from an older one,
            // and upgradeV6ToV7 does nothing unless a v6 file exists. Passing false lets the v7
            // step skip when a v7 file is already present.
            upgradeOldDatabaseToV6();
            upgradeV6ToV7(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The migration also calls getHelper when it runs, so by this point the v7 file may
        // already have been created and filled.
        this.dbHelper = DatabaseHelperV7.getHelper(context);
        // This connection is kept in the database field for the open and end transaction URIs. The
        // CRUD calls obtain theirs from dbHelper again each time.
        database = dbHelper.getWritableDatabase();
        DatabaseInitializer.getInstance().initTables(database, false);

        // Reports success whenever getHelper returned a helper. A failure to open the database
        // throws from the line above instead of making this false.
        return (this.dbHelper != null);
    }

    /**
     * Tells whether a migration into v7 is pending. It returns true only when no v7 file exists
     * and at least one older file (v6, v5 or the v4-era file) does. Older files count because
     * upgradeOldDatabaseToV6 turns them into v6 first. With only the v5 file present the result is
     * true; once the v7 file exists it is false whatever else is there.
     */
    public static boolean needsV6ToV7Upgrade() {
        // Each path is built by hand under /data/data/<package>/databases and held as a File, so
        // exists() can be asked of it without opening anything.
        File newDBFile = new FileHelper2("/data/data/" + KGCommonApplication.getContext().getPackageName()
                + "/databases/kugou_music_phone_v7.db");

        File v6DBFile = new FileHelper2("/data/data/" + KGCommonApplication.getContext().getPackageName()
                + "/databases/kugou_music_phone_v6.db");

        File hevDBFile = new FileHelper2("/data/data/" + KGCommonApplication.getContext().getPackageName()
                + "/databases/ShoujiKugouMusic.db");

        File v5DBFile = new FileHelper2("/data/data/" + KGCommonApplication.getContext().getPackageName()
                + "/databases/kugou_music_phone.db");

        return !newDBFile.exists() && (v6DBFile.exists() || v5DBFile.exists() || hevDBFile.exists());
    }

    /**
     * Copies a v6 database into the v7 schema. It opens the v6 file and attaches the v7 file as
     * newdb. It then copies four simple tables column for column and rebuilds songs, files,
     * downloads and playlists through the restore methods, all in one transaction on the v6
     * connection. alwaysRun repeats the copy even when a v7 file exists. Exceptions are caught and
     * logged; endTransaction then rolls back what ran inside the transaction. The deletes made
     * earlier on the separate v7 connection are outside that transaction and stay.
     */
    public static void upgradeV6ToV7(boolean alwaysRun) {
        // timeBefore and hashCalcTimeCost only feed the logs. hashCalcTimeCost is reset here
        // because the field is static and would otherwise carry time over from an earlier call.
        long timeBefore = System.currentTimeMillis();
        hashCalcTimeCost = 0;
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE-dbup", "upgradeV6ToV7");
        }
        SQLiteDatabase db = null;
        try {
            File newDBFile = new FileHelper2("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone_v7.db");
            StringBuilder v6DBFilePath = new StringBuilder("/data/data/")
                    .append(KGCommonApplication.getContext().getPackageName())
                    .append("/databases/")
                    .append("kugou_music_phone_v6.db");
            File v6DBFile = new FileHelper2(v6DBFilePath.toString());
            // The upgrade runs only when the v6 file exists and either the v7 file is absent or
            // alwaysRun is set. onCreate passes false and release() passes true.
            if ((!newDBFile.exists() || alwaysRun) && v6DBFile.exists()) {
                DatabaseHelperV6 dbHelper2x = new DatabaseHelperV6(KGCommonApplication.getContext());
                // Opening and closing through the SQLiteOpenHelper lets DatabaseHelperV6 create or
                // upgrade the v6 schema. openOrCreateDatabase, used below, runs no helper
                // callbacks, so without this step the copy could read an outdated v6 layout.
                dbHelper2x.getWritableDatabase().close();
                if (DebugLog.isDebug) {
                    DebugLog.d("databaseV7", "KugouSongProvider onCreat");
                }
                DatabaseHelperV7 dbHelperNew = DatabaseHelperV7.getHelper(KGCommonApplication.getContext());
                // dbNew is the v7 helper's own connection and is left open. The deletes run on it
                // commit at once and are not part of the transaction started later on db.
                SQLiteDatabase dbNew = dbHelperNew.getWritableDatabase();

                // Empties the four v7 tables that copyTableColumns fills below. Those copies keep
                // each old _id, so the copied rows go into empty tables, including on a rerun with
                // alwaysRun.
                dbNew.delete("kugou_channellists", null, null);
                dbNew.delete("kugou_full_screen_avatar", null, null);
                dbNew.delete("kugou_lyr_offsets", null, null);
                dbNew.delete("kugou_mv_download", null, null);

                // From here db has the v6 file as its main schema. Unqualified table names read
                // the old v6 tables, and newdb-prefixed names write the v7 ones. SQLite looks up
                // an unqualified name that main lacks in the attached databases.
                db = KGCommonApplication.getContext().openOrCreateDatabase("kugou_music_phone_v6.db",
                        Context.MODE_PRIVATE, null);
                // getDatabasePath gives the absolute path of the v7 file, which is quoted into the
                // ATTACH statement. The alias newdb is the prefix every restore method uses for
                // its v7 writes.
                db.execSQL("attach database '" + KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v7.db") + "' as newdb");

                // Each projection lists columns copied under the same name from the v6 table into
                // the v7 table, so every listed column must exist in both. copyTableColumns joins
                // them with commas into one INSERT ... SELECT.
                String[] KUGOU_CHANNELLISTS_FULL_PROJECTION_NEW = new String[]{"_id", "fmid",
                        "fmname", "fmname", "classid", "classname", "history", "fmtype", "isnew", "imageurl",
                        "bannerurl", "offset", "fmorder", "hashvalue", "m4a_hash",
                        "size_320", "hash_320", "m4aurl", "displayname",
                        "trackname", "artistname", "extname", "duration", "bitrate", "value1",
                        "value2", "value3", "add_date", "modified_date"};
                String[] KUGOU_FULLSCREEN_AVATAR_FULLPROJECTION_NEW = new String[]{"_id",
                        "artist_name", "author_id", "show_mode", "small_avatar_lastDown", "small_avatar_url",
                        "avatar_down_num", "last_download_time", "add_date", "modified_date"};
                String[] KUGOU_LYR_OFFSETS_FULL_PROJECTION_NEW = new String[]{"_id", "path",
                        "offset", "ext1", "ext2", "add_date", "modified_date"};
                String[] KUGOU_MV_DOWNLOAD_FULL_PROJECTION_NEW = new String[]{"_id", "fileName",
                        "filePath", "mvHash", "singer", "mvBitrate", "add_date", "modified_date"};

                long time1 = System.currentTimeMillis();
                // Runs before beginTransaction and blocks until the workers have hashed every
                // playlist file whose row lacks a hash, or ten minutes pass. It leaves the results
                // in hashValueCache for tryInsertSong.
                preCalculateHashValue(db);
                DebugLog.d("BLUE-dbup", "preCalculateHashValue time cost " + (time1 - timeBefore));

                // Writes to the attached newdb tables belong to this same transaction. The restore
                // steps below therefore commit together or, if one throws, are all rolled back in
                // the finally block.
                db.beginTransaction();
                // These four tables need no reshaping, so they are copied straight; the tables
                // that follow need the row-by-row restores.
                copyTableColumns(db, "kugou_channellists", KUGOU_CHANNELLISTS_FULL_PROJECTION_NEW);
                copyTableColumns(db, "kugou_full_screen_avatar", KUGOU_FULLSCREEN_AVATAR_FULLPROJECTION_NEW);
                copyTableColumns(db, "kugou_lyr_offsets", KUGOU_LYR_OFFSETS_FULL_PROJECTION_NEW);
                copyTableColumns(db, "kugou_mv_download", KUGOU_MV_DOWNLOAD_FULL_PROJECTION_NEW);
                long time2 = System.currentTimeMillis();
                if (DebugLog.isDebug) {
                    DebugLog.d("BLUE-dbup", "init time cost " + (time2 - time1));
                }

                // Songs go first. restoreSongTable creates the file and localmusic rows that
                // restoreDownloadTable later looks up by hash or path, and through doInsertSong it
                // seeds hashValueSet so later steps merge into these rows.
                restoreSongTable(db);
                long time3 = System.currentTimeMillis();
                DebugLog.d("BLUE-dbup", "restoreSongTable time cost " + (time3 - time2));

                // Must stay after restoreSongTable. Its second pass finds file ids by hash or path
                // and song ids through localmusic, rows that only restoreSongTable has inserted by
                // then.
                restoreDownloadTable(db);
                long time5 = System.currentTimeMillis();
                DebugLog.d("BLUE-dbup", "restoreDownloadTable time cost " + (time5 - time3));

                // restorePlaySongs, like restoreDownloadTable, first looks for an existing newdb
                // song with the hash before inserting one, so songs restored above are reused
                // rather than duplicated.
                restorePlaySongs(db);
                // Copies playlists with their _id unchanged, so the playlist ids that
                // restorePlaylistSongTable writes into playlistsong point at the copied rows.
                restorePlaylistTable(db);
                long time6 = System.currentTimeMillis();
                DebugLog.d("BLUE-dbup", "restorePlaylistTable time cost " + (time6 - time5));

                // Must run before restorePlaylistOperateTable, which maps old song ids to new ones
                // by hash in newdb and so needs the playlist songs inserted first.
                restorePlaylistSongTable(db);
                long time7 = System.currentTimeMillis();
                DebugLog.d("BLUE-dbup", "restorePlaylistSongTable time cost " + (time7 - time6));

                // Runs last. It copies operate rows still carrying old song ids and then rewrites
                // them to the new ids found by hash among all songs inserted so far.
                restorePlaylistOperateTable(db);
                long time8 = System.currentTimeMillis();
                DebugLog.d("BLUE-dbup", "restorePlaylistOperateTable time cost " + (time8 - time7));

                // Only marks the transaction as successful; the commit itself happens in
                // endTransaction in the finally block.
                db.setTransactionSuccessful();

                // 通知数据库升级完成
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.zaltatro.viper.action.ACTION_UPGRADE_DB_FINISH");
                // The receiver is registered before the broadcast is sent, so this run's notice
                // reaches it. Each run that gets this far registers another instance.
                BroadcastUtils.registerLocal(new CheckFileReceiver(), intentFilter);

                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.ACTION_UPGRADE_DB_FINISH"));
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the method returns normally whether the
            // migration finished, failed or was skipped.
            if (DebugLog.isDebug) {
                DebugLog.e("BLUE-dbup", "upgrade exception " + e.getMessage());
            }
            if (DebugLog.isDebug) {
                DebugLog.e("数据库数据恢复异常----" + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // db is non-null only once the v6 file was opened. endTransaction commits if
            // setTransactionSuccessful ran and rolls back otherwise, and close also drops the
            // newdb attachment.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            // The total covers the whole call, including the wait for the hash workers.
            // hashCalcTimeCost covers only hashing done inline by tryInsertSong.
            DebugLog.d("BLUE-dbup", "upgrade v6ToV7 end total time cost "
                    + (System.currentTimeMillis() - timeBefore)
                    + ", hash calculation time cost is " + hashCalcTimeCost);
        }
    }

    /**
     * Records one hash in lower case and ignores null or empty values, so lookups through
     * containsHashValue match regardless of letter case. For example, "ABC12" is stored as
     * "abc12".
     */
    private static void addHashValue(String hashValue) {
        if (TextUtils.isEmpty(hashValue)) {
            return;
        }
        hashValueSet.add(hashValue.toLowerCase());
    }

    /**
     * Records the three hash kinds of a merged KGMusic (hashValue, hash320 and sqHash), each
     * lower-cased and skipped when empty. The m4a hash is not recorded, so tryInsertSong's set
     * check cannot match a song by its m4a hash.
     */
    private static void addMusicHashValues(KGMusic music) {
        if (music == null) {
            return;
        }
        if (!TextUtils.isEmpty(music.getHashValue())) {
            hashValueSet.add(music.getHashValue().toLowerCase());
        }
        if (!TextUtils.isEmpty(music.getHash320())) {
            hashValueSet.add(music.getHash320().toLowerCase());
        }
        if (!TextUtils.isEmpty(music.getSqHash())) {
            hashValueSet.add(music.getSqHash().toLowerCase());
        }
    }

    /**
     * Same as addMusicHashValues, but for a KGSong just inserted by doInsertSong. A song with
     * hashValue "A1", an empty hash320 and sqHash "B2" adds "a1" and "b2".
     */
    private static void addSongHashValues(KGSong song) {
        if (song == null) {
            return;
        }
        if (!TextUtils.isEmpty(song.getHashValue())) {
            hashValueSet.add(song.getHashValue().toLowerCase());
        }
        if (!TextUtils.isEmpty(song.getHash320())) {
            hashValueSet.add(song.getHash320().toLowerCase());
        }
        if (!TextUtils.isEmpty(song.getSqHash())) {
            hashValueSet.add(song.getSqHash().toLowerCase());
        }
    }

    /**
     * Case-insensitive membership test used by tryInsertSong. Null or empty input returns false,
     * so a song with no hash of a given kind never matches on that kind.
     */
    private static boolean containsHashValue(String hashValue) {
        if (TextUtils.isEmpty(hashValue)) {
            return false;
        }
        return hashValueSet.contains(hashValue.toLowerCase());
    }

    /**
     * Looks up a cached hash by the lower-cased path, so "/sdcard/Music/A.mp3" and
     * "/sdcard/music/a.mp3" share an entry. Returns null for an empty path, or for a path that no
     * worker or earlier insert has hashed.
     */
    private static HashCacheEntry getHashCache(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            return hashValueCache.get(filepath.toLowerCase());
        }
        return null;
    }

    /**
     * 移除本地音乐,已经不存在的记录
     */
    public static void removeMissingLocalMusic() {
        // Removes records of local music whose file is gone. getLocalMusicWithFile(-1) supplies
        // the entries, and an entry is kept when its path is non-empty and the file exists. The
        // rest are deleted by file id through three DAOs. Null entries are skipped, and nothing is
        // deleted when every file exists or the list is null or empty.
        ArrayList<LocalMusic> allList = LocalMusicDao.getLocalMusicWithFile(-1);
        if (allList != null && allList.size() > 0) {
            ArrayList<LocalMusic> cutList = new ArrayList<LocalMusic>();
            for (LocalMusic music : allList) {
                if (music == null) {
                    continue;
                }
                // An empty path counts as missing, so such an entry is removed along with those
                // whose file no longer exists.
                if (!TextUtils.isEmpty(music.getFilePath()) && new FileHelper2(music.getFilePath()).exists()) {
                    continue;
                }
                cutList.add(music);
            }
            if (cutList.size() > 0) {
                // One file-id array drives all three deletions, so file rows, localmusic rows and
                // download tasks for a vanished file go together. With five entries of which two
                // are missing, ids holds those two file ids.
                long[] ids = new long[cutList.size()];
                for (int i = 0; i < cutList.size(); i++) {
                    ids[i] = cutList.get(i).getFileId();
                }
                KGFileDao.deleteByIds(ids);
                LocalMusicDao.deleteByFileIds(ids);
                DownloadTaskDao.deleteByFileIds(ids);
            }
        }
    }

    /**
     * Stores a path-to-hash entry in lower case; an empty path or hash is ignored. A second call
     * for the same path replaces the first entry, which is how tryInsertSong turns a worker's
     * dbUpdated false into true.
     */
    private static void putHashCache(String filepath, String hashValue, boolean dbUpdated) {
        if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(hashValue)) {
            return;
        }
        HashCacheEntry entry = new HashCacheEntry();
        entry.hashValue = hashValue.toLowerCase();
        entry.dbUpdated = dbUpdated;
        hashValueCache.put(filepath.toLowerCase(), entry);
    }

    /**
     * Copies playlist-operate rows into v7 with renamed columns, then repairs their song
     * references. Each copied musicId still holds the v6 song _id. The method finds that old
     * song's hash and the v7 song with that hash, and rewrites musicId to the new id. Rows whose
     * old song cannot be found, or whose hash matches no v7 song, keep the old id.
     */
    private static void restorePlaylistOperateTable(SQLiteDatabase db) {
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE-dbup", "restorePlaylistOperateTable");
        }
        // The two arrays pair up by position. songId becomes musicId, add_date becomes addtime and
        // modified_date becomes updatetime; the other sixteen columns keep their names.
        String[] OLD_PLAYLIST_OPERATE_COLUMN_ARR = new String[]{
                "_id",
                "type",
                "songId",
                "localListId",
                "serverListId",
                "playlistName",
                "hashValue",
                "duration",
                "size",
                "weight",
                "bitrate",
                "displayName",
                "extname",
                "fileID",
                "listVersion",
                "add_date",
                "modified_date",
                "useraccount",
                "status",
        };
        String[] NEW_PLAYLIST_OPERATE_COLUMN_ARR = new String[]{
                "_id",
                "type",
                "musicId",
                "localListId",
                "serverListId",
                "playlistName",
                "hashValue",
                "duration",
                "size",
                "weight",
                "bitrate",
                "displayName",
                "extname",
                "fileID",
                "listVersion",
                "addtime",
                "updatetime",
                "useraccount",
                "status",
        };
        // copyTableColumnsMapped throws IllegalArgumentException when the arrays differ in length,
        // which aborts the whole v7 transaction. Add or remove columns in both arrays together.
        copyTableColumnsMapped(db, "kugou_playlist_operate", OLD_PLAYLIST_OPERATE_COLUMN_ARR, NEW_PLAYLIST_OPERATE_COLUMN_ARR);

        // Rows with a null or zero songId are not remapped. moveToFirst on an empty cursor leaves
        // isAfterLast true, so the loop then does nothing.
        Cursor cursor = db.rawQuery("select songId from "
                + "kugou_playlist_operate" + " where songId is not null and songId <> 0", null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The old id is used twice: to fetch the v6 song, and as the value the newdb
                // update matches in musicId.
                int musicId = cursor.getInt(0);
                final String sql = "select * from " + "kugou_songs" + " where _id = " + musicId;
                Cursor songsCursor = db.rawQuery(sql, null);
                // Only an exact single match is used; if the old _id finds no song, the operate
                // rows keep the old id.
                List<KGSong> songList = LocalSongDao.cursorToSongListBasic(songsCursor, "");
                if (songList != null && songList.size() == 1) {
                    String hash = songList.get(0).getHashValue();
                    String sqlPattern = "select * from newdb.kugou_songs where "
                            + "hashValue = ? OR "
                            + "m4a_hash = ? OR "
                            + "hash_320 = ? OR "
                            + "sq_hash = ?";
                    // Any of four hash columns may hold the old song's main hash, so a v7 song
                    // stored under its m4a, 320 or SQ hash is still found. When several rows
                    // match, the first one returned wins.
                    Cursor newCursor = db.rawQuery(sqlPattern, new String[]{hash, hash, hash, hash});
                    List<KGMusic> musicList = SongDao.cursorToSongs(newCursor);
                    if (musicList != null && musicList.size() > 0) {
                        long newMusicId = musicList.get(0).getId();
                        String whereClause = "musicId" + " =? ";
                        String args[] = { String.valueOf(musicId) };
                        ContentValues cv = new ContentValues(1);
                        cv.put("musicId", newMusicId);
                        // Rewrites every newdb operate row still carrying the old id. If old song
                        // 12's hash now belongs to v7 song 40, every row with musicId 12 becomes
                        // 40.
                        db.update("newdb." + "kugou_playlist_operate", cv, whereClause, args);
                    }
                    newCursor.close();
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Rebuilds playlist membership. For each v6 playlist it reads the playlist's songs, turns each
     * into a v7 song through tryInsertSong (which merges by hash) and links that song to the
     * playlist in playlistsong. In playlists with edit mode 1, songs that carry a file path also
     * get file, file_holder and file_downloading rows. Songs whose hash can neither be found nor
     * computed are skipped with an error log.
     */
    private static void restorePlaylistSongTable(SQLiteDatabase db) {
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE-dbup", "restorePlaylistSongTable");
        }

        final String sql = "select * from " + "kugou_playlists";
        Cursor cursor = db.rawQuery(sql, null);
        List<Playlist> playlists = KGPlayListDao.readPlaylistsWithOptions(cursor, false);
        cursor.close();
        // A null result from readPlaylistsWithOptions ends this step without an exception; an
        // empty list simply skips the loop.
        if (playlists == null) {
            Log.e("BLUE-dbup", "got empty playlists in v6 db");
            return;
        }
        for (Playlist playlist : playlists) {
            final int playListId = playlist.getPlaylistId();
            String wherePlaylistSongCause = "playlistid" + " = " + playListId;
            final String playlistSongsSql = "select * from " + "kugou_playlist_songs" + " where " + wherePlaylistSongCause;
            Cursor playlistSongsCursor = db.rawQuery(playlistSongsSql, null);
            long playlistId = playListId;
            // The songs are read before the playlist id check below, so even the skipped
            // playlist's cursor is opened and closed.
            List<KGSong> playlistSongs = PlaylistSongReader.readSongs(playlistSongsCursor, playlistId, "");
            playlistSongsCursor.close();
            // Playlist id 2 is skipped entirely; none of its songs get song, playlistsong, file or
            // holder rows here.
            if (playListId == 2) {
                continue;
            }
            // Tracks the new song ids already linked to this playlist, because several v6 entries
            // can merge into one v7 song. With three entries where the first and third share a
            // hash, only two playlistsong rows are inserted.
            Set<Long> addedMusicSet = new HashSet<Long>();
            for (KGSong song : playlistSongs) {
                // The file row goes in before tryInsertSong. For a song without a hash,
                // updateFileHashValue can then find this row by path and fill in its musichash and
                // filehash.
                if (playlist.getEditMode() == 1 && !TextUtils.isEmpty(song.getFilePath())
                        && song.getDownloadStatus() == 2) {
                    db.insert("file", null, buildFileValues(song));
                }
                // Every song read from a playlist gets song type 100 before tryInsertSong builds
                // values from it.
                song.setSongType(100);
                // The two-argument overload allows hashing the file. On success the song object
                // also gains that hash through setHashValue, and the file_downloading values below
                // rely on it.
                long songId = tryInsertSong(db, song);
                if (songId <= 0) {
                    DebugLog.e("BLUE-dbup", "insert music line failed, might because no hash value and no filepath, " + song.getDisplayName());
                    continue;
                }
                // Only the first occurrence of a song in this playlist gets a row, with that
                // occurrence's sort index and weight; a later duplicate's position is dropped.
                if (!addedMusicSet.contains(songId)) {
                    ContentValues playlistSongCV = PlaylistSongDao.buildSongValues(playlistId, songId,
                            (long) song.getPlaylistSortIndex(), (long) song.getPlaylistWeight());
                    // A failed insert is only logged and leaves the id out of addedMusicSet, so a
                    // later duplicate of the same song gets another attempt.
                    if (db.insert("newdb." + "playlistsong", null, playlistSongCV) <= 0) {
                        DebugLog.e("BLUE-dbup", "insertPlaylistSong failed: " + song.getDisplayName() + " " + song.getHashValue());
                    } else {
                        addedMusicSet.add(songId);
                    }
                }
                // This condition is wider than the first one. Songs with net type 0 that were not
                // downloaded also qualify, though no file row was inserted for them above. A file
                // is found for them only if restoreSongTable or an earlier playlist inserted one
                // with that path.
                if (playlist.getEditMode() == 1 && !TextUtils.isEmpty(song.getFilePath())
                        && (song.getDownloadStatus() == 2 || song.getNetType() == 0)) {
                    // Finds the file by exact path. When no file row has that path, fileId is -1
                    // and no holder or downloading row is written.
                    long fileId = findFileIdByPath(song.getFilePath(), db);
                    if (songId > 0 && fileId > 0) {
                        // The holder ties the file to this playlist with the offline holder type
                        // and the name from getPlaylistHolderName.
                        db.insert("file_holder", null, buildFileHolderValues(fileId, FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getType(),
                                DownloadHolderHelper.getPlaylistHolderName(playlistId)));

                        if (song.getDownloadStatus() == 2) {
                            String hashValue = song.getHashValue();
                            long fileSize = song.getSize();

                            // Picks the file hash and size for the downloaded quality. Quality 2
                            // uses hash320 and size320, 3 uses sqHash and sizeSq, and anything
                            // else keeps hashValue and size. For quality 3 with sqHash "s", the
                            // row gets musichash equal to hashValue, filehash "s" and filekey
                            // hashValue plus "-3".
                            switch (song.getQuality()) {
                                case 2:
                                    hashValue = song.getHash320();
                                    fileSize = song.getSize320();
                                    break;
                                case 3:
                                    hashValue = song.getSqHash();
                                    fileSize = song.getSizeSq();
                                    break;
                                default:
                                    break;
                            }
                            // Passing true writes the row with downloadstate 1 and with
                            // downloadsize equal to filesize.
                            db.insert("file_downloading", null, buildFileDownloadingValues(song.getHashValue(), hashValue, song.getQuality(), fileId,
                                    true, fileSize));
                        }
                    }
                }
            }
        }
    }

    /**
     * Hashes in parallel every distinct non-empty file path in the v6 playlist-songs table whose
     * row has no hash. Results go into hashValueCache with dbUpdated false; nothing is written to
     * the database here. Returns true when the workers finished within the ten-minute wait, and
     * false on timeout or interruption.
     */
    private static boolean preCalculateHashValue(SQLiteDatabase db) {
        List<String> pathList = new ArrayList<String>();
        Cursor cursorTemp = db
                .rawQuery(
                        "select DISTINCT filePath from kugou_playlist_songs where (hashValue is null or hashValue = '') and (filePath is not null and filePath <> '')",
                        null);
        // Reading stops at the first exception and keeps the paths gathered so far; the cursor is
        // closed either way.
        if (cursorTemp != null) {
            try {
                while (cursorTemp.moveToNext()) {
                    String filePath = cursorTemp.getString(0);
                    if (!TextUtils.isEmpty(filePath)) {
                        pathList.add(filePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursorTemp.close();
            }
        }
        // The list is handed over before any worker starts, because nextFilePath throws
        // IllegalStateException while no list is set.
        PreCalcHashRunnable.setPendingFilePaths(pathList);
        ExecutorService threadPool = Executors.newCachedThreadPool();
        // Uses processors plus two workers, with at least three: one core gives 3 workers and
        // eight cores give 10. Workers pull paths through one shared index, so the count changes
        // speed, not which files get hashed.
        int threadCount = Runtime.getRuntime().availableProcessors() + 2;
        if (threadCount < 3) {
            threadCount = 3;
        }
        if (DebugLog.isDebug) {
            DebugLog.e("BLUE-dbup", "doing preCalHashValue in " + threadCount + " runnable");
        }
        // Each worker is an independent Runnable reading the static queue. A cached pool starts a
        // new thread for a task when no thread is idle, so all of them run at once.
        for (int i = 0; i < threadCount; i++) {
            threadPool.execute(PreCalcHashRunnable.create());
        }
        // shutdown lets the submitted workers finish but accepts no new tasks, which
        // awaitTermination below needs before it can return true.
        threadPool.shutdown();
        if (DebugLog.isDebug) {
            DebugLog.e("BLUE-dbup", "preCalculateHashValue shutdown is called");
        }
        boolean terminateResult = false;
        try {
            // Blocks the upgrade for at most ten minutes. On timeout it returns false, and an
            // interrupt is caught and also leaves the result false.
            terminateResult = threadPool.awaitTermination(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            if (DebugLog.isDebug) {
                DebugLog.e("BLUE-dbup", "HashValue pre calculation got timeout which is 10 minutes");
            }
            e.printStackTrace();
        }
        return terminateResult;
    }

    /**
     * Convenience overload that allows tryInsertSong to compute a hash from the song's file when
     * the song has none.
     */
    private static long tryInsertSong(SQLiteDatabase db, KGSong song) {
        return tryInsertSong(db, song, true);
    }

    /**
     * Turns a v6 song into a v7 song id. When retrieveHashValueFromFile is true, a song without a
     * hash may get one from its file. If its hashValue, hash320 or sqHash is already in
     * hashValueSet, it is merged into the matching v7 row and that row's id is returned; otherwise
     * a new row is inserted. Returns -1 for a null song, a song with neither hash nor path, a hash
     * that could not be found, or a hash the set holds but no v7 row does.
     */
    private static long tryInsertSong(SQLiteDatabase db, KGSong song, boolean retrieveHashValueFromFile) {
        if (song == null) {
            return -1;
        }
        // A song with neither a hash nor a path has nothing to match or hash on, so it is rejected
        // before any database work.
        if (TextUtils.isEmpty(song.getHashValue()) && TextUtils.isEmpty(song.getFilePath())) {
            return -1;
        }

        // 外部添加的文件，这里进行计算hash值替换
        if (TextUtils.isEmpty(song.getHashValue()) && retrieveHashValueFromFile) {
            String hashValue = null;
            File file;
            // A hash is sought only for a file that exists. For a missing file, hashValue stays
            // null and the method returns -1 below.
            if (!TextUtils.isEmpty(song.getFilePath()) && (file = new FileHelper2(song.getFilePath())).exists()) {
                // get hashValue from cache
                HashCacheEntry hashCache = getHashCache(song.getFilePath());
                boolean isDbUpdated = false;
                // A cached entry comes either from a worker in preCalculateHashValue (dbUpdated
                // false) or from an earlier song with the same path (dbUpdated true).
                if (hashCache != null) {
                    hashValue = hashCache.hashValue;
                    isDbUpdated = hashCache.dbUpdated;
                }
                // On a cache miss an embedded hash is preferred. DownloadFacade.resolveFilePath on
                // the path is used when none is embedded or it is empty, and the elapsed time goes
                // into hashCalcTimeCost.
                if (TextUtils.isEmpty(hashValue)) {
                    long timeBefore = System.currentTimeMillis();
                    if (FileUtils.isHashEmbedded(song.getFilePath())) {
                        hashValue = FileUtils.getEmbeddedHash(song.getFilePath());
                    }
                    if (TextUtils.isEmpty(hashValue)) {
                        hashValue = DownloadFacade.resolveFilePath(file.getPath());
                    }
                    long timeAfter = System.currentTimeMillis();
                    hashCalcTimeCost += (timeAfter - timeBefore);
                    // A fresh hash is cached as already written and then pushed into the file and
                    // song tables. A second song with the same path reuses it without touching the
                    // database again.
                    if (!TextUtils.isEmpty(hashValue)) {
                        putHashCache(song.getFilePath(), hashValue, true);
                        updateFileHashValue(db, hashValue, song.getFilePath());
                    }
                } else {
                    DebugLog.d("BLUE-dbup", "tryInsert: hit filepath hashvalue cache: " + song.getFilePath() + " isDbUpdated? " + isDbUpdated);
                    // A worker's hash reaches the database only here, on the first song that uses
                    // it. The cache entry is then flipped to dbUpdated true, so
                    // updateFileHashValue runs once per path.
                    if (!isDbUpdated) {
                        putHashCache(song.getFilePath(), hashValue, true);
                        updateFileHashValue(db, hashValue, song.getFilePath());
                    }
                }

                // Fills a missing or zero size from the file length on disk; a 3,145,728-byte file
                // gives size 3145728.
                if (song.getSize() <= 0) {
                    long fileSize = file.length();
                    song.setSize(fileSize);
                }
            }
            // Reached with an empty hash when the file was missing or both hash sources returned
            // nothing.
            if (TextUtils.isEmpty(hashValue)) {
                return -1;
            }
            // Writing the hash back into the song lets callers such as restorePlaylistSongTable
            // use it after this method returns.
            song.setHashValue(hashValue);
        }

        // check hash cache
        String checkHashValue = null;
        // The first hash kind found in the set decides, checked in the order hashValue, hash320,
        // sqHash. A song with a new hashValue "z" and a known hash320 "y" is matched by "y".
        if (containsHashValue(song.getHashValue())) {
            checkHashValue = song.getHashValue();
        } else if (containsHashValue(song.getHash320())) {
            checkHashValue = song.getHash320();
        } else if (containsHashValue(song.getSqHash())) {
            checkHashValue = song.getSqHash();
        }
        if (!TextUtils.isEmpty(checkHashValue)) {
            // corresponding music data should be inserted when added new hash value, so there should be an match in the db
            String sqlPattern = "select * from newdb.kugou_songs where "
                    + "hashValue = ? OR "
                    + "hash_320 = ? OR "
                    + "sq_hash = ?";
            // Equality in this query is case-sensitive, unlike the set. When several rows match,
            // the first is merged into and a debug log notes the others.
            Cursor newCursor = db.rawQuery(sqlPattern, new String[]{checkHashValue, checkHashValue, checkHashValue});
            List<KGMusic> musicList = SongDao.cursorToSongs(newCursor);
            if (musicList != null && musicList.size() != 0) {
                if (musicList.size() > 1) {
                    if (DebugLog.isDebug) {
                        DebugLog.e("BLUE-dbup", "database containes more than one record with this hash " + checkHashValue);
                    }
                }
                KGMusic existedMusic = musicList.get(0);
                // Merges the incoming song into the existing row and returns that row's id, so v6
                // songs sharing a known hash resolve to the same v7 song.
                return doMergeAndUpdate(db, existedMusic, song.toKGMusic());
            }
            if (DebugLog.isDebug) {
                DebugLog.e("BLUE-dbup", "database does not contain a music with this hash " + checkHashValue + " wtf!");
            }
            // The set says the hash was written, but no v7 row holds it in the three columns
            // searched. The song is dropped rather than inserted a second time.
            return -1;
        }
        // hash value not exist, should insert data to db and put hash value to cache
        return doInsertSong(db, song);
    }

    /**
     * Writes a hash newly computed for a path into the file table and the v7 songs. File rows at
     * that path that have no hash get it as both music hash and file hash. Then, if a v7 song
     * already has this hashValue, the song linked to the path through localmusic is folded into
     * it; otherwise the linked song is given the hash.
     */
    private static void updateFileHashValue(SQLiteDatabase db, String hashValue, String filepath) {
        ContentValues cv = new ContentValues();
        cv.put("musichash", hashValue);
        cv.put("filehash", hashValue);
        // Only file rows lacking both hashes are filled, so a row that already has a hash of its
        // own keeps it.
        String whereClause = "filepath=? and (filehash is null or filehash = '') and (musichash is null or musichash = '')";
        String args[] = { filepath };
        int c = db.update("file", cv, whereClause, args);
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE-dbup", "update hashValue in file, update count " + c);
        }

        // Must follow the file update. Both branches below reach the path's song through file rows
        // whose filehash and musichash equal the new hash, which that update has just set.
        String sqlPattern = "select * from newdb.kugou_songs where hashValue = ?";
        Cursor newCursor = db.rawQuery(sqlPattern, new String[]{hashValue});
        List<KGMusic> musicList = SongDao.cursorToSongs(newCursor);
        if (musicList != null && musicList.size() != 0) {
            long songIdByHash = musicList.get(0).getId();

            // Reaches the path's song in three hops: path and hash in file give a fileid, fileid
            // in localmusic gives a songid, and songid gives the v7 song. LIMIT 1 keeps only the
            // first localmusic match.
            final String songByPathSql = "select * from newdb.kugou_songs where "
                    + "_id = (select songid from newdb.localmusic where fileid in (select fileid from file where filepath = ? and filehash = ? and musichash = ?) LIMIT 1 )";
            newCursor = db.rawQuery(songByPathSql, new String[]{filepath, hashValue, hashValue});
            musicList = SongDao.cursorToSongs(newCursor);
            if (musicList != null && musicList.size() > 0) {
                long songIdByPath = musicList.get(0).getId();
                ContentValues cvLocal = new ContentValues();
                cvLocal.put("songid", songIdByHash);
                // Repoints localmusic rows from the song found by path to the song already holding
                // this hash. The path's song row is deleted only when at least one localmusic row
                // moved.
                int itemCount = db.update("newdb.localmusic", cvLocal, "songid = " + songIdByPath, null);
                if (itemCount > 0) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("BLUE-dbup", itemCount + " locaMusics updated songid from " + songIdByPath + " to " + songIdByHash);
                    }
                    int affectedRow = db.delete("newdb.kugou_songs", "_id = " + songIdByPath, null);
                    if (affectedRow > 0) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("BLUE-dbup", "deleted music record " + songIdByPath);
                        }
                    }
                }
            }
        } else {
            // No v7 song has this hash yet, so the path's song receives it. When exactly one row
            // changes, the hash is added to hashValueSet so later songs merge into that row.
            ContentValues hashValues = new ContentValues();
            hashValues.put("hashValue", hashValue);
            try {
                int affectedRow = db.update("newdb.kugou_songs",
                        hashValues,
                        "_id = (select songid from newdb.localmusic where fileid in (select fileid from file where filepath = ? and filehash = ? and musichash = ?) LIMIT 1 )",
                        new String[]{filepath, hashValue, hashValue});
                if (affectedRow == 1) {
                    addHashValue(hashValue);
                    if (DebugLog.isDebug) {
                        DebugLog.d("BLUE-dbup", "update music hash value");
                    }
                }
            } catch (SQLiteConstraintException e) {
                if (DebugLog.isDebug) {
                    DebugLog.e("BLUE-dbup", e.getMessage() + " should not happen! " + hashValue);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the song as a new v7 row and returns its id, or -1 from SQLiteDatabase.insert on
     * failure. Only a successful insert adds the song's hashes to hashValueSet, so a failed one
     * cannot later be matched.
     */
    private static long doInsertSong(SQLiteDatabase db, KGSong song) {
        long rowId = db.insert("newdb." + "kugou_songs", null, SongDao.songToValues(song));
        if (rowId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("BLUE", "doInsert failed, name " + song.getDisplayName());
            }
        } else {
            addSongHashValues(song);
        }
        return rowId;
    }

    /**
     * Merges localMusic into the existing v7 row cloudMusic through CloudToolHelper.mergeMusic,
     * keeps the higher play count and writes the result over that row by _id. It returns that
     * row's id whether or not the update changed exactly one row. After a one-row update it
     * records the merged hashes and, if the main hash changed, moves file rows from the old music
     * hash to the new one.
     */
    private static long doMergeAndUpdate(SQLiteDatabase db, KGMusic cloudMusic, KGMusic localMusic) {
        // The old hash is captured before merging, so a changed main hash can be detected below.
        String oldHashValue = cloudMusic.getHashValue();
        KGMusic newMusic = CloudToolHelper.mergeMusic(cloudMusic, localMusic);
        // The larger play count wins: existing 3 and incoming 7 give 7, while existing 7 and
        // incoming 3 keep whatever mergeMusic produced.
        if (cloudMusic != null && localMusic != null && localMusic.getPlayCount() > cloudMusic.getPlayCount()) {
            newMusic.setPlayCount(localMusic.getPlayCount());
        }
        int row = db.update("newdb." + "kugou_songs", SongDao.musicToValues(newMusic, true), "_id = " + cloudMusic.getId(), null);
        if (row != 1) {
            if (DebugLog.isDebug) {
                DebugLog.e("BLUE", "doMergeAndUpdate error, updated " + row + " rows");
            }
        } else {
            addMusicHashValues(newMusic);
            if (!TextUtils.isEmpty(oldHashValue) && !oldHashValue.equals(newMusic.getHashValue())) {
                ContentValues musicHashValues = new ContentValues();
                musicHashValues.put("musichash", newMusic.getHashValue());
                // Re-tags every file row whose music hash was the old one, so files stay attached
                // to the merged song. With old hash "a" and merged hash "b", rows with musichash
                // "a" become "b".
                int c = db.update("file", musicHashValues, "musichash =?", new String[]{oldHashValue});
                if (DebugLog.isDebug) {
                    DebugLog.d("BLUE", "file table hashvalue updated, count " + c);
                }
            }
        }
        return cloudMusic.getId();
    }

    /**
     * 恢复播放列表
     *
     * @param db
     */
    private static void restorePlaylistTable(SQLiteDatabase db) {
        // Replaces the v7 playlists with a straight copy of the v6 ones, column for column and
        // keeping each _id. Playlist ids written into playlistsong and into holder names therefore
        // stay valid.
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE-dbup", "restorePlaylistTable");
        }
        // Emptying the newdb table first means the copied _id values go into an empty table.
        clearTable(db, "kugou_playlists", true);

        // All 23 names must exist under the same name in both versions of the table, because
        // copyTableColumns uses one list for both sides.
        String OLD_PLAYLIST_COLUMN_ARR[] = new String[]{
                "_id",
                "name",
                "type",
                "create_type",
                "list_id",
                "weight",
                "version",
                "add_date",
                "modified_date",
                "status",
                "userAccount",
                "list_type",
                "list_create_userid",
                "list_create_listid",
                "list_create_username",
                "list_ico",
                "list_tags",
                "list_intro",
                "list_create_version",
                "list_create_source",
                "list_create_time",
                "list_fav_version",
                "list_musiclib_id"
        };
        copyTableColumns(db, "kugou_playlists", OLD_PLAYLIST_COLUMN_ARR);
    }

    /**
     * 恢复歌曲表
     *
     * @param db
     */
    private static void restoreSongTable(SQLiteDatabase db) {
        // Moves v6 local songs into v7. For each song of type 0 not marked deleted it inserts a
        // file row, a v7 song (merged by hash, with no file hashing), a localmusic row joining the
        // two and a local file holder. An is_delete of NULL counts as not deleted.
        String sql = "SELECT * FROM " + "kugou_songs" + " WHERE " + "type"
                + "=" + 0
                + " AND (" + "is_delete" + "=" + "0" + " OR "
                + "is_delete" + " IS " + " NULL " + ")";
        Cursor cursor = db.rawQuery(sql, null);
        // toSongArray takes the cursor directly; the null check below covers an empty or
        // unreadable result.
        KGSong[] localSongs = LocalSongDao.toSongArray(cursor, "");
        if (DebugLog.isDebug) {
            DebugLog.d("databaseV7", "old song count:"
                            + (localSongs == null ? 0 : localSongs.length)
            );
        }
        if (localSongs != null && localSongs.length > 0) {
            for (KGSong song : localSongs) {
                // The file row is inserted even if the song is later rejected. Its id is -1 on
                // failure, and then no holder is written.
                long fileId = db.insert("file", null, buildFileValues(song));
                // Passing false means songs without a hash are not given one computed from their
                // file; they are inserted as they are unless hash320 or sqHash matches.
                long newId = tryInsertSong(db, song, false);
                if (newId > 0) {
                    // Despite the builder's name, these values (songid, fileid, addedtime) form a
                    // localmusic row. It is written even when fileId is -1.
                    ContentValues localMusic = buildPlaylistSongValues(newId, fileId, song.getAddTime());
                    db.insert("newdb" + "." + "localmusic", null, localMusic);
                    // Only a file row that was actually inserted gets a holder, marked with the
                    // local holder type.
                    if (fileId != -1) {
                        ContentValues fileHolderValues = buildFileHolderValues(fileId, FileHolderType.FILE_HOLDER_TYPE_LOCAL);
                        db.insert("file_holder", null, fileHolderValues);
                    }
                }
            }
        }
    }

    /**
     * 恢复播放队列表
     *
     * @param db
     */
    private static void restorePlaySongs(SQLiteDatabase db) {
        // Restores v6 download entries with ext2 1, state 5 and classid 1 as v7 listen files. For
        // each it works out the music hash and quality from the entry's key and inserts a file row
        // with the size and duration of the matching v6 song. It then finds or creates the v7 song
        // and adds a listen holder and a downloading row carrying the temp path.
        if (DebugLog.isDebug) {
            DebugLog.d("databaseV7", "restorePlaySongs");
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append("kugou_download").append(" WHERE ").append("ext2")
                .append("=").append(1)
                .append(" AND ").append("state").append("= 5 ").append(" AND ").append("classid").append("=")
                .append(1);
        Cursor cursor = db.rawQuery(sb.toString(), null);
        // readDownloadFiles returns an empty list rather than null and closes the cursor, so the
        // loop can run directly on its result.
        List<DownloadFile> downloadFiles = readDownloadFiles(cursor);
        for (DownloadFile temp : downloadFiles) {
            // A null songHashValue becomes an empty string, so the isEmpty checks below treat it
            // as missing.
            String hashValue = temp.getSongHashValue();
            if (hashValue == null)
                hashValue = "";
            // Keys are split on "-" into music hash, extension and, when there are three parts,
            // quality. "abc-mp3-1" gives musicHash "abc", preFix "mp3" and quality 1.
            String[] keys = temp.getKey().split("-");
            if (keys == null) {
                continue;
            }
            String musicHash = keys[0];
            String preFix = keys[1];
            int quality = 0;
            // With three parts the quality comes from the key, otherwise from the entry's quality
            // value. For quality 0 or 1 an entry lacking songHashValue borrows the key's music
            // hash, so "abc-m4a-0" with no songHashValue gives hashValue "abc". If parsing throws,
            // quality stays 0 and hashValue keeps its previous value.
            if (keys.length == 3) {
                try {
                    quality = Integer.valueOf(keys[2]);
                    if (TextUtils.isEmpty(hashValue) &&
                            (quality == 0 || quality == 1)) {
                        hashValue = musicHash;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.d("databaseV7", "get downloading file quality exception:" + keys[2]);
                    }
                }
            } else {
                try {
                    quality = Integer.valueOf(temp.getQualityValue());
                    if (TextUtils.isEmpty(hashValue) &&
                            (quality == 0 || quality == 1)) {
                        hashValue = musicHash;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.d("databaseV7", "get downloading file quality exception:" + temp.getQualityValue());
                    }
                }
            }
            // The display name is the file name without its extension, so "song.mp3" gives "song".
            String musicName = StringUtils.getFileNameWithoutExt(temp.getFileName());
            // Entries still without a hash, such as quality 2 with no songHashValue, are skipped
            // before any row is written.
            if (TextUtils.isEmpty(hashValue)) {
                continue;
            }
            // Reads the v6 song with this hash and quality only to borrow its duration and the
            // size field for that quality; with no match, both stay 0.
            String sql = "SELECT * FROM kugou_songs WHERE hashValue=? AND quality=?";
            KGSong[] kgSongs = LocalSongDao.toSongArray(db.rawQuery(sql, new String[]{hashValue, "" + quality}), "");
            long duration = 0;
            long fileSize = 0;
            if (kgSongs != null && kgSongs.length > 0 && kgSongs[0] != null) {
                duration = kgSongs[0].getDuration();
                // Each AudioQuality code picks its own size field. QUALITY_LOW takes the m4a size,
                // QUALITY_HIGH the plain size and QUALITY_HIGHEST the 320 size, followed by SQ,
                // hi-res and DSD. Any other code leaves fileSize at 0.
                if (quality == AudioQuality.QUALITY_LOW.getCode()) {
                    fileSize = kgSongs[0].getSizeM4a();
                } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
                    fileSize = kgSongs[0].getSize();
                } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
                    fileSize = kgSongs[0].getSize320();
                } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
                    fileSize = kgSongs[0].getSizeSq();
                } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
                    fileSize = kgSongs[0].getSizeHiRes();
                } else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
                    fileSize = kgSongs[0].getSizeDsd();
                }
            }
            // Here hashValue is stored as the music hash and the key's musicHash as the file hash,
            // and the entry's path is kept as filepath.
            long fileID = db.insert("file", null, buildLocalFileValues(hashValue, musicHash, quality, preFix, musicName, duration, fileSize, temp.getFilePath()));
            long musicID = -1;
            // An existing v7 song with this exact hashValue is reused. Only when there is none is
            // a song inserted: from the v6 row if one has the hash, or else built from the name,
            // hash and extension.
            Cursor cursorTemp = db.rawQuery("SELECT _id FROM newdb.kugou_songs WHERE hashValue=?", new String[]{hashValue});
            if (cursorTemp == null || cursorTemp.getCount() <= 0) {
                if (cursorTemp != null) {
                    cursorTemp.close();
                }
                KGSong[] localSongs = LocalSongDao.toSongArray(db.rawQuery("SELECT * FROM kugou_songs WHERE hashValue=?", new String[]{hashValue}), "");
                if (localSongs != null && localSongs.length > 0) {
                    musicID = tryInsertSong(db, localSongs[0]);
                } else {
                    // A minimal song with only display name, hash and extension set. Since it has
                    // a hash, tryInsertSong inserts or merges it without touching any file.
                    KGSong song = new KGSong("");
                    song.setDisplayName(musicName);
                    song.setHashValue(hashValue);
                    song.setExtName(preFix);
                    musicID = tryInsertSong(db, song);
                }
            } else {
                // Takes the first matching row's _id. The close is wrapped so that a failure there
                // cannot abort the migration.
                cursorTemp.moveToFirst();
                musicID = cursorTemp.getLong(0);
                try {
                    cursorTemp.close();
                } catch (Exception e) {
                }
            }
            // Both ids are needed for the holder and downloading rows. If either is missing, the
            // file row already inserted stays without them.
            if (fileID == -1 || musicID == -1) {
                continue;
            }
            // These entries get FILE_HOLDER_TYPE_LISTEN, whereas restoreDownloadTable uses
            // FILE_HOLDER_TYPE_DOWNLOAD.
            ContentValues fileHolderValue = buildFileHolderValues(fileID, FileHolderType.FILE_HOLDER_TYPE_LISTEN);
            db.insert("file_holder", null, fileHolderValue);

            // The downloading row gets downloadstate 1, the entry's temp path and its recorded
            // file size as both filesize and downloadsize.
            ContentValues downloadFileValue = buildDownloadingValues(hashValue, musicHash, quality, fileID, temp.getFileSize(), temp.getFilePath());
            db.insert("file_downloading", null, downloadFileValue);
        }
    }

    /**
     * Restores unfinished v6 downloads as v7 download tasks, in two passes. The first pass reads
     * download entries, other than state 5, that are classid 6 or classid 1 with ext2 2, 7 or 3
     * and a temp-suffixed path. It writes song, file, holder, downloading and task rows for them.
     * The second pass turns v6 local songs with netType 3 or 5 into started tasks over file and
     * song rows that restoreSongTable created.
     */
    private static void restoreDownloadTable(SQLiteDatabase db) {
        if (DebugLog.isDebug) {
            DebugLog.d("databaseV7", "restoreDownloadTable");
        }
        // The LIKE pattern puts DOWNLOAD_TEMP_SUFFIX after '%', so only paths ending in that
        // suffix qualify. State 5 rows are left to restorePlaySongs, which reads only those with
        // ext2 1 and classid 1.
        String MAIN_DOWNLOAD_SQL = "SELECT * FROM " + "kugou_download" + " WHERE "
                + "((ext2" + " in (2,7,3)" + " and "
                + "classid = 1" + " and "
                + "filePath like '%" + CommonConstants.DOWNLOAD_TEMP_SUFFIX + "' " + ") or "
                + "classid = 6"
                + ") and "
                + "state != 5";
        Cursor cursorTemp = db.rawQuery(MAIN_DOWNLOAD_SQL, null);
        List<DownloadFile> downloadFiles = readDownloadFiles(cursorTemp);
        for (DownloadFile temp : downloadFiles) {

            // Classid 6 entries are keyed by URL instead of hash. They get a v7 song holding only
            // a display name and a file row keyed by the URL, and the rest of the loop body is
            // skipped.
            if (temp.getClassId() == 6) {
                String url = temp.getKey();
                String path = temp.getFileName();
                String preFix = StringUtils.getFileExtension(path);
                String musicName = StringUtils.getFileNameWithoutExt(path);
                // The extension decides quality: an extension containing "m4a" gives 0 and
                // anything else gives 1. A file name "song.m4a" therefore yields preFix "m4a",
                // name "song" and quality 0.
                int quality = 1;
                if (preFix != null && preFix.contains("m4a")) {
                    quality = 0;
                }
                // Inserts a new song row for each such entry without consulting hashValueSet or
                // existing songs, since the entry has no hash to match on.
                long musicId = db.insert("newdb.kugou_songs", null, buildDisplayNameValues(musicName));
                long fileId = db.insert("file", null, buildDownloadValues(url, preFix, musicName));
                // Holder, downloading and task rows are written only if both the song row and the
                // file row were inserted.
                if (musicId != -1 && fileId != -1) {
                    ContentValues fileHolderValue = buildFileHolderValues(fileId, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD);
                    db.insert("file_holder", null, fileHolderValue);

                    // These entries are written as not started: downloadstate 0 in
                    // file_downloading and 5 in downloadtask, both keyed by the URL.
                    db.insert("file_downloading", null, buildFileKeyValues(url, quality, fileId, false));

                    db.insert("newdb.downloadtask", null, buildDownloadKeyValues(url, quality, fileId, musicId, false));
                }
                continue;
            }

            // From here, hash entries are parsed exactly as in restorePlaySongs: the hash comes
            // from songHashValue, or from the key for quality 0 or 1.
            String hashValue = temp.getSongHashValue();
            if (hashValue == null)
                hashValue = "";
            String[] keys = temp.getKey().split("-");
            if (keys == null) {
                continue;
            }
            String musicHash = keys[0];
            String preFix = keys[1];
            int quality = 0;
            if (keys.length == 3) {
                try {
                    quality = Integer.valueOf(keys[2]);
                    if (TextUtils.isEmpty(hashValue) &&
                            (quality == 0 || quality == 1)) {
                        hashValue = musicHash;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.d("databaseV7", "get downloading file quality exception:" + keys[2]);
                    }
                }
            } else {
                try {
                    quality = Integer.valueOf(temp.getQualityValue());
                    if (TextUtils.isEmpty(hashValue) &&
                            (quality == 0 || quality == 1)) {
                        hashValue = musicHash;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.d("databaseV7", "get downloading file quality exception:" + temp.getQualityValue());
                    }
                }
            }
            String musicName = StringUtils.getFileNameWithoutExt(temp.getFileName());
            if (TextUtils.isEmpty(hashValue)) {
                continue;
            }
            // Duration and the per-quality size come from the v6 song with this hash and quality,
            // and default to 0.
            String sql = "SELECT * FROM kugou_songs WHERE hashValue=? AND quality=?";
            KGSong[] kgSongs = LocalSongDao.toSongArray(db.rawQuery(sql, new String[]{hashValue, "" + quality}), "");
            long duration = 0;
            long fileSize = 0;
            if (kgSongs != null && kgSongs.length > 0 && kgSongs[0] != null) {
                duration = kgSongs[0].getDuration();
                if (quality == AudioQuality.QUALITY_LOW.getCode()) {
                    fileSize = kgSongs[0].getSizeM4a();
                } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
                    fileSize = kgSongs[0].getSize();
                } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
                    fileSize = kgSongs[0].getSize320();
                } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
                    fileSize = kgSongs[0].getSizeSq();
                } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
                    fileSize = kgSongs[0].getSizeSq();
                } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
                    fileSize = kgSongs[0].getSizeHiRes();
                } else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
                    fileSize = kgSongs[0].getSizeDsd();
                }
            }
            // An empty path is passed, so buildLocalFileValues leaves filepath unset for these
            // unfinished downloads.
            long fileID = db.insert("file", null, buildLocalFileValues(hashValue, musicHash, quality, preFix, musicName, duration, fileSize, ""));
            long musicID = -1;
            // As in restorePlaySongs, an existing v7 song with this hash is reused before any
            // insert is tried.
            Cursor songIdCursor = db.rawQuery("SELECT _id FROM newdb.kugou_songs WHERE hashValue=?", new String[]{hashValue});
            if (songIdCursor == null || songIdCursor.getCount() <= 0) {
                if (songIdCursor != null) {
                    songIdCursor.close();
                }
                KGSong[] localSongs = LocalSongDao.toSongArray(db.rawQuery("SELECT * FROM kugou_songs WHERE hashValue=?", new String[]{hashValue}), "");
                if (localSongs != null && localSongs.length > 0) {
                    musicID = tryInsertSong(db, localSongs[0]);
                } else {
                    KGSong song = new KGSong("");
                    song.setDisplayName(musicName);
                    song.setHashValue(hashValue);
                    song.setExtName(preFix);
                    musicID = tryInsertSong(db, song);
                }
            } else {
                songIdCursor.moveToFirst();
                musicID = songIdCursor.getLong(0);
                try {
                    songIdCursor.close();
                } catch (Exception e) {
                }
            }
            if (fileID == -1 || musicID == -1) {
                continue;
            }
            ContentValues fileHolderValue = buildFileHolderValues(fileID, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD);
            db.insert("file_holder", null, fileHolderValue);

            // Written as not started, with size 0 and downloadstate 0 in file_downloading.
            ContentValues downloadFileValue = buildFileDownloadingValues(hashValue, musicHash, quality, fileID, false, 0);
            db.insert("file_downloading", null, downloadFileValue);

            // insert downloadTask
            ContentValues downloadTaskValue = buildDownloadTaskValues(hashValue, musicHash, quality, fileID, musicID, false);
            // The task gets downloadstate 5, downloadmode 1 and a key made of hashValue, "-" and
            // the quality.
            db.insert("newdb.downloadtask", null, downloadTaskValue);
        }
        // 本地音乐正在下载恢复
        String search = "SELECT * FROM " + "kugou_songs" + " WHERE " + "type" + " = " + 0
                + " and (" + "netType" + " = " + 3 + " or " + "netType" + " = " + 5 + " ) "
                + " and " + "is_delete" + " = 0" + " ORDER BY " + "add_date";
        // The second pass reads v6 local songs of type 0 with netType 3 or 5 and is_delete 0,
        // oldest add_date first. Unlike restoreSongTable, it excludes rows whose is_delete is
        // NULL.
        cursorTemp = db.rawQuery(search, null);
        KGSong[] localMusic = LocalSongDao.toSongArray(cursorTemp, "");
        if (localMusic == null || localMusic.length == 0) {
            return;
        }
        for (KGSong localSong : localMusic) {
            long musicId = -1;
            long fileId = -1;
            // With a hash, the song is found by hashValue in v7 and the file by music hash and
            // quality. Without one, the file is found by path and the song through its localmusic
            // row.
            if (!TextUtils.isEmpty(localSong.getHashValue())) {
                musicId = findSongIdByHash(localSong.getHashValue(), db);
                // check file id
                fileId = findFileIdByHashAndQuality(localSong.getHashValue(), localSong.getQuality(), db);
            } else {
                fileId = findFileIdByPath(localSong.getFilePath(), db);
                musicId = findSongIdByFileId(fileId, db);
            }
            // Songs whose rows restoreSongTable did not create, or did not create under these
            // keys, are skipped.
            if (musicId == -1 || fileId == -1) {
                continue;
            }
            ContentValues fileHolderValue = buildFileHolderValues(fileId, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD);
            db.insert("file_holder", null, fileHolderValue);

            String hashValue = localSong.getHashValue();
            long fileSize = localSong.getSize();

            // Same per-quality choice as in restorePlaylistSongTable: 2 takes hash320 and size320,
            // 3 takes sqHash and sizeSq, and other values keep hashValue and size.
            switch (localSong.getQuality()) {
                case 2:
                    hashValue = localSong.getHash320();
                    fileSize = localSong.getSize320();
                    break;
                case 3:
                    hashValue = localSong.getSqHash();
                    fileSize = localSong.getSizeSq();
                    break;
                default:
                    break;
            }

            // These rows are written as started: downloadstate 1 in file_downloading and 3 in
            // downloadtask.
            ContentValues downloadFileValue = buildFileDownloadingValues(localSong.getHashValue(), hashValue, localSong.getQuality(), fileId, true, fileSize);
            db.insert("file_downloading", null, downloadFileValue);

            ContentValues downloadTaskValue = buildDownloadTaskValues(localSong.getHashValue(), hashValue, localSong.getQuality(), fileId, musicId, true);
            db.insert("newdb.downloadtask", null, downloadTaskValue);
        }
    }

    /**
     * Reads every row of a v6 download cursor into DownloadFile objects by column name and closes
     * the cursor. A missing column or any other exception discards the rows read so far and yields
     * an empty list. A null cursor also yields an empty list, so callers always get a list.
     */
    private static List<DownloadFile> readDownloadFiles(Cursor cursor) {
        List<DownloadFile> list = null;
        if (cursor != null) {
            try {
                // getCount sizes the list up front. moveToFirst on an empty cursor leaves
                // isAfterLast true, so no rows are read.
                list = new ArrayList<DownloadFile>(cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DownloadFile entry = new DownloadFile();
                    entry.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    entry.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                    entry.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                    entry.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                    entry.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                    entry.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                    entry.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                    entry.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                    entry.setSongHashValue(cursor.getString(cursor.getColumnIndexOrThrow("songHashValue")));
                    entry.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                    entry.setCountOff(cursor.getInt(cursor.getColumnIndexOrThrow("countOff")));
                    entry.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
                    entry.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
                    entry.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
                    entry.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
                    entry.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
                    list.add(entry);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (list == null)
            return new ArrayList<DownloadFile>(0);
        else
            return list;
    }

    /**
     * 清空表数据
     *
     * @param db
     * @param tableName
     * @param newDB
     */
    private static void clearTable(SQLiteDatabase db, String tableName, boolean newDB) {
        // Deletes every row of the table: in the attached v7 database when newDB is true, and
        // under the unqualified name otherwise.
        String sql = "delete from " + (newDB ? "newdb." : "") + tableName;
        db.execSQL(sql);
    }

    /**
     * 旧版本数据库升级到 v6<br>
     * <p/>
     * 说明<br>
     * 1、如果有 kugou_music_phone.db 则直接从 kugou_music_phone.db 恢复表<br>
     * 2、否则如果有 ShoujiKugouMusic.db 则从 ShoujiKugouMusic.db 恢复表<br>
     */
    public static void upgradeOldDatabaseToV6() {
        // Builds the v6 file from an older one, and does nothing when a v6 file already exists.
        // The v5 file is preferred, with the v4-era file as the fallback. Each branch prepares the
        // old schema through its helper, empties the v6 tables it will fill, attaches v6 to the
        // old connection as newdb and copies tables column for column in one transaction.
        // Exceptions are caught and logged, and endTransaction then rolls back the copy.
        SQLiteDatabase db = null;
        try {
            // Constructing the helper opens nothing. The getWritableDatabase call inside a branch
            // is what creates or upgrades the v6 file.
            DatabaseHelperV6 Six = new DatabaseHelperV6(KGCommonApplication.getContext());

            StringBuilder Shouji = new StringBuilder("/data/data/")
                    .append(KGCommonApplication.getContext().getPackageName())
                    .append("/databases/")
                    .append("ShoujiKugouMusic.db");

            StringBuilder Fifth = new StringBuilder("/data/data/")
                    .append(KGCommonApplication.getContext().getPackageName())
                    .append("/databases/")
                    .append("kugou_music_phone.db");
            File file6 = new FileHelper2("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone_v6.db");
            // With a v6 file present neither branch runs, so after the first migration this call
            // only checks whether files exist.
            if (!file6.exists()) {
                File file_shouji = new FileHelper2(Shouji.toString());
                File file_five = new FileHelper2(Fifth.toString());
                // The v5 file wins when both older files exist; the v4-era file is used only when
                // there is no v5 file.
                if (file_five.exists()) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("databaseV7", "5 to 6");
                    }
                    // Opening through DatabaseHelperV5 lets it create or upgrade the v5 schema
                    // before the raw connection below reads it.
                    DatabaseHelperV5 dbHelper2xTemp = new DatabaseHelperV5(KGCommonApplication.getContext());
                    dbHelper2xTemp.getWritableDatabase().close();
                    // The v6 connection empties eleven of the tables it will receive and is then
                    // closed, so the copies, which keep old _id values, land in empty tables. The
                    // application focus portion table is copied without being emptied first.
                    SQLiteDatabase dbFiveVie = Six.getWritableDatabase();
                    dbFiveVie.delete("kugou_songs", null, null);
                    dbFiveVie.delete("kugou_playlists", null, null);
                    dbFiveVie.delete("kugou_channellists", null, null);
                    dbFiveVie.delete("kugou_play_record", null, null);
                    dbFiveVie.delete("kugou_playlist_songs", null, null);
                    dbFiveVie.delete("kugou_lyr_offsets", null, null);
                    dbFiveVie.delete("kugou_download", null, null);
                    dbFiveVie.delete("kugou_mv_download", null, null);
                    dbFiveVie.delete("kugou_playlist_operate", null, null);
                    dbFiveVie.delete("kugou_alarms", null, null);
                    dbFiveVie.delete("kugou_artist_follow", null, null);
                    dbFiveVie.close();
                    // The old file becomes the main schema and v6 is attached as newdb, so
                    // copyTableColumns reads the unqualified old tables and writes the newdb ones.
                    db = KGCommonApplication.getContext().openOrCreateDatabase("kugou_music_phone.db", Context.MODE_PRIVATE, null);
                    db.execSQL("attach database '" + KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v6.db") + "' as newdb");
                    // Each array lists columns copied under the same name on both sides. The v5
                    // lists include quality in songs and playlist songs and mvBitrate in MV
                    // downloads, which the v4 branch's lists leave out.
                    String[] KUGOU_SONGS_FULL_PROJECTION_NEW = new String[]{
                            "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "mv_match_time", "bitrate", "extName",
                            "filePath", "parentPath", "error", "netType", "playCount", "mime_type",
                            "alphabet", "is_delete", "add_date", "modified_date", "sorted_index",
                            "file_pinyin_name", "file_pinyin_name_simple", "file_digit_name",
                            "file_digit_name_simple", "quality"
                    };
                    String[] KUGOU_PLAYLIST_FULL_PROJECTION_NEW = new String[]{
                            "_id", "name", "name", "type", "create_type", "list_id", "weight",
                            "version", "add_date", "modified_date", "status", "userAccount"
                    };
                    String[] KUGOU_CHANNELLISTS_FULL_PROJECTION_NEW = new String[]{
                            "_id", "fmid", "fmname", "fmname", "classid", "classname", "classname",
                            "history", "fmtype", "isnew", "isnew", "imageurl", "imageurl", "offset",
                            "offset", "fmorder", "hashvalue", "m4a_hash", "size_320", "hash_320", "m4aurl",
                            "displayname", "trackname", "artistname", "extname", "duration", "bitrate",
                            "value1", "value1", "value2", "value2", "value3", "value3", "add_date",
                            "modified_date"
                    };
                    String[] KUGOU_PLAY_RECORD_FULL_PROJECTION_NEW = new String[]{
                            "_id", "audioid", "type", "position", "duration", "ext1", "ext2",
                            "ext3", "add_date", "modified_date"
                    };
                    String[] KUGOU_PLAYLIST_SONGS_FULL_PROJECTION_NEW = new String[]{
                            "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "bitrate", "extName", "filePath",
                            "parentPath", "error", "netType", "playCount", "mime_type", "alphabet",
                            "is_delete", "playlistid", "songid", "fileid", "playorder", "add_date",
                            "modified_date", "file_pinyin_name", "file_pinyin_name_simple",
                            "file_digit_name", "file_digit_name_simple", "downloadStatus", "quality"
                    };
                    String[] KUGOU_LYR_OFFSETS_FULL_PROJECTION_NEW = new String[]{
                            "_id", "path", "offset", "ext1", "ext2", "add_date", "modified_date"
                    };
                    String[] KUGOU_DOWNLOAD_FULL_PROJECTION_NEW = new String[]{
                            "_id", "key", "filePath", "fileName", "fileSize", "haveRead",
                            "mimeType", "state", "classid", "ext1", "ext2", "ext3", "ext4", "ext5",
                            "add_date", "modified_date", "countOff"
                    };
                    String[] KUGOU_MV_DOWNLOAD_FULL_PROJECTION_NEW = new String[]{
                            "_id", "fileName", "filePath", "mvHash", "singer", "add_date",
                            "modified_date", "mvBitrate"
                    };
                    String[] KUGOU_PLAYLIST_OPERATE_FULL_PROJECTION_NEW = new String[]{
                            "_id", "type", "songId", "localListId", "serverListId", "playlistName",
                            "hashValue", "duration", "size", "weight", "bitrate", "displayName", "extname",
                            "fileID", "listVersion", "add_date", "modified_date", "useraccount", "status"
                    };
                    String[] KUGOU_ALARMS_FULL_PROJECTION_NEW = new String[]{
                            "_id", "hour", "minutes", "days_of_week", "alarm_time", "enabled",
                            "vibrate", "message", "alert", "times", "interval", "add_date", "modified_date"
                    };
                    String[] KUGOU_ARTIST_FOLLOW_FULL_PROJECTION_NEW = new String[]{
                            "_id", "artist_name", "artist_id", "artist_img_url",
                            "artist_song_count", "artist_mv_count", "artist_album_count", "add_date",
                            "modified_date"
                    };
                    String[] KUGOU_BLUETOOTH_DEVICE_FULL_PROJECTION_NEW = new String[]{
                            "_id", "_type", "visibility", "play_status", "_from", "is_next",
                            "elapse_time", "add_date", "modified_date"
                    };
                    // All twelve copies share one transaction, which the finally block commits
                    // only if setTransactionSuccessful was reached.
                    db.beginTransaction();
                    copyTableColumns(db, "kugou_songs", KUGOU_SONGS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_playlists", KUGOU_PLAYLIST_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_channellists", KUGOU_CHANNELLISTS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_play_record", KUGOU_PLAY_RECORD_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_playlist_songs", KUGOU_PLAYLIST_SONGS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_lyr_offsets", KUGOU_LYR_OFFSETS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_download", KUGOU_DOWNLOAD_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_mv_download", KUGOU_MV_DOWNLOAD_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_playlist_operate", KUGOU_PLAYLIST_OPERATE_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_alarms", KUGOU_ALARMS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_artist_follow", KUGOU_ARTIST_FOLLOW_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_application_focus_portion", KUGOU_BLUETOOTH_DEVICE_FULL_PROJECTION_NEW);
                    db.setTransactionSuccessful();

                } else if (file_shouji.exists()) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("databaseV7", "4 to 6");
                    }
                    // The v4 branch mirrors the v5 one, but it empties only eight tables and
                    // copies nine, with no playlist-operate, alarm or artist-follow tables.
                    DatabaseHelperV4 dbTemp = new DatabaseHelperV4(KGCommonApplication.getContext());
                    dbTemp.getWritableDatabase().close();
                    SQLiteDatabase dbFiveVie = Six.getWritableDatabase();
                    dbFiveVie.delete("kugou_songs", null, null);
                    dbFiveVie.delete("kugou_playlists", null, null);
                    dbFiveVie.delete("kugou_channellists", null, null);
                    dbFiveVie.delete("kugou_play_record", null, null);
                    dbFiveVie.delete("kugou_playlist_songs", null, null);
                    dbFiveVie.delete("kugou_lyr_offsets", null, null);
                    dbFiveVie.delete("kugou_download", null, null);
                    dbFiveVie.delete("kugou_mv_download", null, null);
                    dbFiveVie.close();
                    db = KGCommonApplication.getContext().openOrCreateDatabase("ShoujiKugouMusic.db", Context.MODE_PRIVATE, null);
                    // DatabaseHelperV6.upgradeSix runs on the raw v4 connection before the attach
                    // and before any copy reads the old tables.
                    Six.upgradeSix(db);
                    db.execSQL("attach database '" + KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v6.db") + "' as newdb");
                    String KUGOU_SONGS_FULL_PROJECTION_NEW[] = {
                            "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "mv_match_time", "bitrate", "extName",
                            "filePath", "parentPath", "error", "netType", "playCount", "mime_type",
                            "alphabet", "is_delete", "add_date", "modified_date", "sorted_index",
                            "file_pinyin_name", "file_pinyin_name_simple", "file_digit_name",
                            "file_digit_name_simple"
                    };
                    String KUGOU_PLAYLIST_FULL_PROJECTION_NEW[] = {
                            "_id", "name", "name", "type", "create_type", "list_id", "weight",
                            "version", "add_date", "modified_date", "status", "userAccount"
                    };
                    String KUGOU_CHANNELLISTS_FULL_PROJECTION_NEW[] = {
                            "_id", "fmid", "fmname", "fmname", "classid", "classname", "classname",
                            "history", "fmtype", "isnew", "isnew", "imageurl", "imageurl", "offset",
                            "offset", "fmorder", "hashvalue", "m4a_hash", "size_320", "hash_320", "m4aurl",
                            "displayname", "trackname", "artistname", "extname", "duration", "bitrate",
                            "value1", "value1", "value2", "value2", "value3", "value3", "add_date",
                            "modified_date"
                    };
                    String KUGOU_PLAY_RECORD_FULL_PROJECTION_NEW[] = {
                            "_id", "audioid", "type", "position", "duration", "ext1", "ext2",
                            "ext3", "add_date", "modified_date"
                    };
                    String KUGOU_PLAYLIST_SONGS_FULL_PROJECTION_NEW[] = {
                            "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "bitrate", "extName", "filePath",
                            "parentPath", "error", "netType", "playCount", "mime_type", "alphabet",
                            "is_delete", "playlistid", "songid", "fileid", "playorder", "add_date",
                            "modified_date", "file_pinyin_name", "file_pinyin_name_simple",
                            "file_digit_name", "file_digit_name_simple", "downloadStatus"
                    };
                    String KUGOU_LYR_OFFSETS_FULL_PROJECTION_NEW[] = {
                            "_id", "path", "offset", "ext1", "ext2", "add_date", "modified_date"
                    };
                    String KUGOU_DOWNLOAD_FULL_PROJECTION_NEW[] = {
                            "_id", "key", "filePath", "fileName", "fileSize", "haveRead",
                            "mimeType", "state", "classid", "ext1", "ext2", "ext3", "ext4", "ext5",
                            "add_date", "modified_date", "countOff"
                    };
                    String KUGOU_MV_DOWNLOAD_FULL_PROJECTION_NEW[] = {
                            "_id", "fileName", "filePath", "mvHash", "singer", "add_date",
                            "modified_date"
                    };
                    String KUGOU_BLUETOOTH_DEVICE_FULL_PROJECTION_NEW[] = {
                            "_id", "_type", "visibility", "play_status", "_from", "is_next",
                            "elapse_time", "add_date", "modified_date"
                    };
                    db.beginTransaction();
                    copyTableColumns(db, "kugou_songs", KUGOU_SONGS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_playlists", KUGOU_PLAYLIST_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_channellists", KUGOU_CHANNELLISTS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_play_record", KUGOU_PLAY_RECORD_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_playlist_songs", KUGOU_PLAYLIST_SONGS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_lyr_offsets", KUGOU_LYR_OFFSETS_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_download", KUGOU_DOWNLOAD_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_mv_download", KUGOU_MV_DOWNLOAD_FULL_PROJECTION_NEW);
                    copyTableColumns(db, "kugou_application_focus_portion", KUGOU_BLUETOOTH_DEVICE_FULL_PROJECTION_NEW);
                    db.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.e("数据库数据恢复异常----" + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // db is null when no branch opened an old file, so there is nothing to end. Otherwise
            // endTransaction commits or rolls back, and the old file is closed.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns the _id of the first v7 song whose hashValue equals the given hash exactly. Returns
     * -1 when there is none or the query throws, and closes the cursor in every case.
     */
    private static long findSongIdByHash(String hashValue, SQLiteDatabase db) {
        long songId = -1;
        Cursor c = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ")
                .append("_id")
                .append(" FROM ")
                .append("newdb.")
                .append("kugou_songs")
                .append(" WHERE ")
                .append("hashValue")
                .append("=?");
        try {
            c = db.rawQuery(sb.toString(), new String[]{hashValue});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                songId = c.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return songId;
    }

    /**
     * Returns the first file id whose filepath equals the given path exactly, or -1. Exceptions
     * are swallowed and also give -1.
     */
    private static long findFileIdByPath(String filePath, SQLiteDatabase db) {
        long id = -1;
        Cursor c = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ")
                .append("fileid")
                .append(" FROM ")
                .append("file")
                .append(" WHERE ")
                .append("filepath")
                .append("=? ");

        try {
            c = db.rawQuery(sb.toString(), new String[]{filePath});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                id = c.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }

        return id;
    }

    /**
     * Returns the song id of the first localmusic row for this file id, or -1 if there is none.
     * The id is bound as text.
     */
    private static long findSongIdByFileId(long fileId, SQLiteDatabase db) {
        long id = -1;
        Cursor c = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ")
                .append("songid")
                .append(" FROM ")
                .append("newdb.")
                .append("localmusic")
                .append(" WHERE ")
                .append("fileid")
                .append("=?");
        try {
            c = db.rawQuery(sb.toString(), new String[]{"" + fileId});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                id = c.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return id;
    }

    /**
     * Returns the first file id whose music hash and quality type both match, or -1. The quality
     * is bound as text, so quality 2 is bound as "2".
     */
    private static long findFileIdByHashAndQuality(String hashValue, int quality, SQLiteDatabase db) {
        long id = -1;
        Cursor c = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ")
                .append("fileid")
                .append(" FROM ")
                .append("file")
                .append(" WHERE ")
                .append("musichash")
                .append("=? AND ")
                .append("qualitytype")
                .append("=?");

        try {
            c = db.rawQuery(sb.toString(), new String[]{hashValue, "" + quality});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                id = c.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }

        return id;
    }

    /**
     * Values for a v7 song known only by its display name, used for URL-keyed downloads that carry
     * no hash.
     */
    private static ContentValues buildDisplayNameValues(String displayName) {
        ContentValues cv = new ContentValues();
        cv.put("display_name", displayName);
        return cv;
    }

    /**
     * Builds a file row from a v6 song. The user key is the hash plus "-" plus the quality when a
     * hash exists, otherwise the path, and musichash is set only with a hash. The parent path
     * falls back to one derived from the path, and filehash follows the quality. A song with hash
     * "h", quality 2 and hash320 "h2" gives fileuserkey "h-2", musichash "h" and filehash "h2".
     */
    private static ContentValues buildFileValues(KGSong song) {
        ContentValues cv = new ContentValues();
        if (TextUtils.isEmpty(song.getHashValue())) {
            cv.put("fileuserkey", song.getFilePath());
        } else {
            cv.put("fileuserkey", song.getHashValue() + "-" + song.getQuality());
            cv.put("musichash", song.getHashValue());
        }
        if (!TextUtils.isEmpty(song.getFilePath())) {
            // The stored size is the file's current size on disk from FileUtils.getFileSize, not
            // the size recorded in the song.
            cv.put("filesize", FileUtils.getFileSize(song.getFilePath()));
        }
        cv.put("extname", song.getExtName());
        cv.put("filepath", song.getFilePath());
        if (!TextUtils.isEmpty(song.getParentPath())) {
            cv.put("parentpath", song.getParentPath());
        } else {
            cv.put("parentpath", FileUtils.getParentPath(song.getFilePath()));
        }
        cv.put("musicname", song.getDisplayName());
        cv.put("qualitytype", song.getQuality());
        cv.put("bitrate", song.getBitrate());
        cv.put("duration", song.getDuration());
        cv.put("singer", song.getSinger());
        cv.put("songname", song.getTrackName());
        cv.put("albumname", song.getAlbumName());
        cv.put("file_pinying_name", song.getPinyinName());
        cv.put("file_pinying_name_simple", song.getPinyinNameSimple());
        cv.put("file_digit_name", song.getDigitName());
        cv.put("file_digit_name_simple", song.getDigitNameSimple());
        cv.put("mix_id", song.getMixId());

        // Quality 2 stores hash320 as the file hash, quality 3 stores sqHash, and any other value
        // keeps hashValue, so the stored file hash follows the song's quality.
        String hashValue = song.getHashValue();
        switch (song.getQuality()) {
            case 2:
                hashValue = song.getHash320();
                break;
            case 3:
                hashValue = song.getSqHash();
                break;
            default:
                break;
        }
        cv.put("filehash", hashValue);

        return cv;
    }

    /**
     * Builds a file row from parts of a download entry; callers pass their resolved hash as
     * musicHash and the key's hash as fileHash. The user key is musicHash plus "-" plus the
     * quality, so "abc" at quality 1 gives "abc-1". The name loses its extension, and filepath is
     * stored only when it is non-empty.
     */
    private static ContentValues buildLocalFileValues(String musicHash, String fileHash, int qualityType, String preFix, String name, long duration, long fileSize, String filePath) {
        ContentValues cv = new ContentValues();
        cv.put("musichash", musicHash);
        cv.put("filehash", fileHash);
        cv.put("fileuserkey", musicHash + "-" + qualityType);
        cv.put("qualitytype", qualityType);
        cv.put("extname", preFix);
        cv.put("musicname", StringUtils.getFileNameWithoutExt(name));
        cv.put("filesize", fileSize);
        cv.put("duration", duration);

        if (!TextUtils.isEmpty(filePath)) {
            cv.put("filepath", filePath);
        }

        return cv;
    }

    /**
     * Builds a file row for a URL-keyed download, using the URL as both the user key and the
     * download URL. An extension containing "m4a" selects the code of AudioQuality.QUALITY_LOW,
     * and any other extension the code of QUALITY_HIGH.
     */
    private static ContentValues buildDownloadValues(String url, String preFix, String name) {
        ContentValues cv = new ContentValues();
        cv.put("fileuserkey", url);
        cv.put("downloadurl", url);
        cv.put("musicname", name);
        cv.put("extname", preFix);
        if (preFix != null && preFix.contains("m4a")) {
            cv.put("qualitytype", AudioQuality.QUALITY_LOW.getCode());
        } else {
            cv.put("qualitytype", AudioQuality.QUALITY_HIGH.getCode());
        }
        return cv;
    }

    /**
     * Values for a file_downloading row in progress: downloadstate 1, the temp path, and the given
     * size as both filesize and downloadsize. The key is musicHash plus "-" plus the quality.
     */
    private static ContentValues buildDownloadingValues(String musicHash, String fileHash, int quality, long fileId, long fileSize, String tempPath) {
        ContentValues cv = new ContentValues();
        cv.put("musichash", musicHash);
        cv.put("filehash", fileHash);
        cv.put("filekey", musicHash + "-" + quality);
        cv.put("fileid", fileId);
        cv.put("downloadstate", 1);
        cv.put("temppath", tempPath);
        cv.put("filesize", fileSize);
        cv.put("downloadsize", fileSize);
        return cv;
    }


    /**
     * Values for a file_downloading row: downloadstate 1 when isStart is true and 0 otherwise, the
     * key musicHash plus "-" plus the quality, and fileSize written as both filesize and
     * downloadsize.
     */
    private static ContentValues buildFileDownloadingValues(String musicHash, String fileHash, int quality, long fileId,
                                                            boolean isStart, long fileSize) {
        ContentValues cv = new ContentValues();
        cv.put("musichash", musicHash);
        cv.put("filehash", fileHash);
        cv.put("filekey", musicHash + "-" + quality);
        cv.put("fileid", fileId);
        cv.put("downloadsize", fileSize);
        cv.put("filesize", fileSize);
        if (isStart) {
            cv.put("downloadstate", 1);
        } else {
            cv.put("downloadstate", 0);
        }
        return cv;
    }

    /**
     * Values for a downloadtask row: downloadstate 3 when started and 5 otherwise, downloadmode 1,
     * filetype 0 and the current time as addtime. The key is built from the first argument, so
     * "abc" at quality 0 gives "abc-0".
     */
    private static ContentValues buildDownloadTaskValues(String musicHash, String hashValue, int quality, long fileId, long songId,
                                                         boolean isStart) {
        ContentValues cv = new ContentValues();
        if (isStart) {
            cv.put("downloadstate", 3);
        } else {
            cv.put("downloadstate", 5);
        }
        cv.put("downloadkey", musicHash + "-" + quality);
        cv.put("downloadmode", 1);
        cv.put("quality", quality);
        cv.put("fileid", fileId);
        cv.put("songid", songId);
        cv.put("addtime", System.currentTimeMillis());
        cv.put("filetype", 0);
        return cv;
    }

    /**
     * URL-keyed counterpart of buildFileDownloadingValues. The key is stored as given,
     * downloadstate is 1 when started and 0 otherwise, and no sizes or hashes are set.
     */
    private static ContentValues buildFileKeyValues(String key, int quality, long fileId, boolean isStart) {
        ContentValues cv = new ContentValues();
        cv.put("filekey", key);
        cv.put("fileid", fileId);
        if (isStart) {
            cv.put("downloadstate", 1);
        } else {
            cv.put("downloadstate", 0);
        }
        return cv;
    }

    /**
     * URL-keyed counterpart of buildDownloadTaskValues with the same states, 3 when started and 5
     * otherwise, but without addtime or filetype.
     */
    private static ContentValues buildDownloadKeyValues(String key, int quality, long fileId, long songId, boolean isStart) {
        ContentValues cv = new ContentValues();
        if (isStart) {
            cv.put("downloadstate", 3);
        } else {
            cv.put("downloadstate", 5);
        }
        cv.put("downloadkey", key);
        cv.put("downloadmode", 1);
        cv.put("quality", quality);
        cv.put("fileid", fileId);
        cv.put("songid", songId);
        return cv;
    }

    /**
     * Despite the name, restoreSongTable inserts these values into localmusic, joining a v7 song
     * to its file with the song's original add time.
     */
    private static ContentValues buildPlaylistSongValues(long songId, long fileId, long addTime) {
        ContentValues cv = new ContentValues();
        cv.put("songid", songId);
        cv.put("fileid", fileId);
        cv.put("addedtime", addTime);
        return cv;
    }

    /**
     * Takes the type and name from the FileHolderType value. The overload below lets callers pass
     * a custom name, as restorePlaylistSongTable does with a playlist holder name.
     */
    private static ContentValues buildFileHolderValues(long fileId, FileHolderType holderType) {
        return buildFileHolderValues(fileId, holderType.getType(), holderType.getName());
    }

    private static ContentValues buildFileHolderValues(long fileId, int holderType, String holderName) {
        ContentValues cv = new ContentValues();
        cv.put("fileid", fileId);
        cv.put("holdername", holderName);
        cv.put("holdertype", holderType);
        return cv;
    }

    /**
     * Value type of hashValueCache. hashValue is the lower-cased hash, and dbUpdated says whether
     * tryInsertSong has already written it into the file and song tables; entries with false come
     * from PreCalcHashRunnable.
     */
    private static class HashCacheEntry {
        String hashValue;
        boolean dbUpdated;
    }

    /**
     * Worker for preCalculateHashValue. All instances share a static path list and a static next
     * index guarded by lock. Each run takes paths one at a time until the list is used up, hashes
     * the files that exist and stores results in hashValueCache with dbUpdated false.
     */
    private static class PreCalcHashRunnable implements Runnable {
        /**
         * Set by setPendingFilePaths before the workers start; workers only read it, taking items
         * by index.
         */
        private static List<String> pendingFilePaths;
        /**
         * Source of each worker's number for its log lines, incremented under lock.
         */
        private static int threadCounter;
        /**
         * Index of the next path to hand out. It is read and advanced only under lock, so two
         * concurrent workers never take the same index.
         */
        private static int nextJobIndex;
        /**
         * Guards nextJobIndex, threadCounter, totalHashCalcTime and the workers' writes to the
         * shared hashValueCache.
         */
        private static Object lock = new Object();
        /**
         * Sum of hashing time across all workers, added to under lock.
         */
        private static long totalHashCalcTime;

        /**
         * Assigned at the start of run from threadCounter and used only in log lines.
         */
        private int threadId;

        /**
         * Replaces the shared list; a null list is rejected with IllegalStateException.
         */
        public static void setPendingFilePaths(List<String> paths) {
            if (paths == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable got null filePathList");
            }
            pendingFilePaths = paths;
        }

        /**
         * Each call returns a fresh instance. The shared state lives in static fields, so
         * instances differ only in threadId.
         */
        public static PreCalcHashRunnable create() {
            PreCalcHashRunnable runnable = new PreCalcHashRunnable();
            return runnable;
        }

        /**
         * Get next file path of pending file paths.
         *
         * @return null if all the file paths got
         */
        private String nextFilePath() {
            // Hands out the next path under lock and advances the index, returning null once every
            // path has been taken. With five paths and three workers, indices 0 to 4 go out one
            // per call to whichever worker asks first, and every later call returns null. Throws
            // IllegalStateException if no list was set.
            if (pendingFilePaths == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable initialize not called");
            }
            String nextFilePath = null;
            synchronized (lock) {
                if (nextJobIndex < pendingFilePaths.size()) {
                    nextFilePath = pendingFilePaths.get(nextJobIndex);
                    if (DebugLog.isDebug) {
                        DebugLog.d("BLUE-dbup", "PreCalcHashValueRunnable got job " + nextFilePath + ", index is " + nextJobIndex);
                    }
                    nextJobIndex++;
                }
            }
            return nextFilePath;
        }

        /**
         * Adds one file's hashing time under lock, because several workers update the total at
         * once.
         */
        private void addHashCalcTime(long timeCost) {
            synchronized (lock) {
                totalHashCalcTime += timeCost;
            }
        }

        /**
         * Takes a worker number and then loops: fetch a path, stop on null or empty, hash the file
         * if it exists and cache a non-empty result. Missing files are logged and skipped.
         */
        @Override
        public void run() {
            synchronized (lock) {
                threadId = threadCounter;
                threadCounter++;
            }
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE-dbup", "PreCalcHashValueRunnable#" + threadId + " running");
            }
            String filePath = null;
            while (true) {
                filePath = nextFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    break;
                }

                // Same hash-source order as tryInsertSong: an embedded hash first, then
                // DownloadFacade.resolveFilePath on the path.
                File file = new FileHelper2(filePath);
                if (file.exists()) {
                    long timeBefore = System.currentTimeMillis();
                    String hashValue = null;
                    if (FileUtils.isHashEmbedded(filePath)) {
                        hashValue = FileUtils.getEmbeddedHash(filePath);
                    }
                    if (TextUtils.isEmpty(hashValue)) {
                        hashValue = DownloadFacade.resolveFilePath(file.getPath());
                    }
                    long timeAfter = System.currentTimeMillis();
                    addHashCalcTime(timeAfter - timeBefore);
                    if (!TextUtils.isEmpty(hashValue)) {
                        // The cache is a plain HashMap written by several workers, so each put
                        // happens under lock.
                        synchronized (lock) {
                            putHashCache(filePath, hashValue, false);
                        }
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("BLUE-dbup", "PreCalcHashValueRunnable done" + filePath);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.e("BLUE-dbup", "PreCalcHashValueRunnable file not exist");
                    }
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE-dbup", "PreCalcHashValueRunnable no more work");
            }
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE-dbup", "PreCalcHashValueRunnable end");
            }
        }
    }

    /**
     * Deletes rows from the table chosen by the URI and returns the number deleted. Every case
     * uses the helper's writable database, and selectionArgs are passed through unchanged.
     */
    @Override
    public int delete(Uri url, String where, String[] selectionArgs) {
        String tableName = null;
        int count = -1;
        // Item URIs put the id first: kugou_songs/5 with where "type=0" becomes "_id=5 AND
        // (type=0)". Unknown URIs throw IllegalArgumentException.
        switch (uriMatcher.match(url)) {
            case SONGS_TABLE:
                tableName = "kugou_songs";
                break;
            case SONGS_TABLE_ITEM:
                tableName = "kugou_songs";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYLIST_TABLE:
                tableName = "kugou_playlists";
                break;
            case PLAYLIST_TABLE_ITEM:
                tableName = "kugou_playlists";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case RECENTPLAY_TABLE:
                tableName = "recentplay";
                break;
            case RECENTPLAY_TABLE_ITEM:
                tableName = "recentplay";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYLISTSONG_TABLE:
                tableName = "playlistsong";
                break;
            case PLAYLISTSONG_TABLE_ITEM:
                tableName = "playlistsong";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYLIST_OPERATE_TABLE:
                tableName = "kugou_playlist_operate";
                break;
            case PLAYLIST_OPERATE_TABLE_ITEM:
                tableName = "kugou_playlist_operate";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LISTENCACHE_TABLE:
                tableName = "listencache";
                break;
            case LISTENCACHE_TABLE_ITEM:
                tableName = "listencache";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case DOWNLOADTASK_TABLE:
                tableName = "downloadtask";
                break;
            case DOWNLOADTASK_TABLE_ITEM:
                tableName = "downloadtask";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LOCALMUSIC_TABLE:
                tableName = "localmusic";
                break;
            case LOCALMUSIC_TABLE_ITEM:
                tableName = "localmusic";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case CHANNELLIST_TABLE:
                tableName = "kugou_channellists";
                break;
            case CHANNELLIST_TABLE_ITEM:
                tableName = "kugou_channellists";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case FULLSCREEM_AVATAR_TABLE:
                tableName = "kugou_full_screen_avatar";
                break;
            case FULLSCREEM_AVATAR_TABLE_ITEM:
                tableName = "kugou_full_screen_avatar";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LYR_OFFSETS_TABLE:
                tableName = "kugou_lyr_offsets";
                break;
            case LYR_OFFSETS_TABLE_ITEM:
                tableName = "kugou_lyr_offsets";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MV_DOWNLOADS_TABLE:
                tableName = "kugou_mv_download";
                break;
            case MV_DOWNLOADS_TABLE_ITEM:
                tableName = "kugou_mv_download";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_HUNTER_RECORD_TABLE:
                tableName = "music_hunter_record";
                break;
            case MUSIC_HUNTER_RECORD_TABLE_ITEM:
                tableName = "music_hunter_record";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LOCALALBUM_TABLE:
                tableName = "localalbum";
                break;
            case LOCALALBUM_TABLE_ITEM:
                tableName = "localalbum";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case TOPTENTHOUSAND_TABLE:
                tableName = "toptenthousand";
                break;
            case TOPTENTHOUSAND_TABLE_ITEM:
                tableName = "toptenthousand";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LYRIC_LIST_TABLE:
                tableName = "lyriclist";
                break;
            case LYRIC_LIST_TABLE_ITEM:
                tableName = "lyriclist";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MV_INFO_TABLE:
                tableName = "mvinfo";
                break;
            case MV_INFO_TABLE_ITEM:
                tableName = "mvinfo";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case ERRORMUSIC_TABLE:
                tableName = "errormusic";
                break;
            case ERRORMUSIC_TABLE_ITEM:
                tableName = "errormusic";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYER_CD_AD_TABLE:
                tableName = "player_cd_ad";
                break;
            case PLAYER_CD_AD_TABLE_ITEM:
                tableName = "player_cd_ad";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case RECENT_PLAYLIST_TABLE:
                tableName = "recentplaylist";
                break;
            case RECENT_PLAYLIST_TABLE_ITEM:
                tableName = "recentplaylist";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case UGC_TASK_TABLE:
                tableName = "ugctask";
                break;
            case UGC_TASK_TABLE_ITEM:
                tableName = "ugctask";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case AUDIOCLIMAX_TABLE:
                tableName = "audioclimax";
                break;
            case AUDIOCLIMAX_TABLE_ITEM:
                tableName = "audioclimax";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case AUTHOR_ID_TABLE:
                tableName = "authorid";
                break;
            case AUTHOR_ID_TABLE_ITEM:
                tableName = "authorid";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case AUTHOR_INFO_TABLE:
                tableName = "author_info";
                break;
            case AUTHOR_INFO_TABLE_ITEM:
                tableName = "author_info";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MV_RECENT_TABLE:
                tableName = "mv_recent";
                break;
            case MV_RECENT_TABLE_ITEM:
                tableName = "mv_recent";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case ALBUM_AVATAR_TABLE:
                tableName = "album_avatar";
                break;
            case ALBUM_AVATAR_TABLE_ITEM:
                tableName = "album_avatar";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case RECENT_PLAY_STATISTICS_TABLE:
                tableName = "recent_play_statistics";
                break;
            case RECENT_PLAY_STATISTICS_TABLE_ITEM:
                tableName = "recent_play_statistics";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LOCALMUSIC_FEE_STATUS_TABLE:
                tableName = "localmusic_fee_status";
                break;
            case LOCALMUSIC_FEE_STATUS_TABLE_ITEM:
                tableName = "localmusic_fee_status";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PERSONAL_FM_SETTING_SONG_TABLE:
                tableName = "personal_fm_setting_song";
                break;
            case PERSONAL_FM_SETTING_SONG_TABLE_ITEM:
                tableName = "personal_fm_setting_song";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_ZONE_TABLE:
                tableName = "musiczone";
                break;
            case MUSIC_ZONE_TABLE_ITEM:
                tableName = "musiczone";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case VALID_LOCAL_RECENTPLAY_TABLE:
                tableName = "valid_local_recentplay";
                break;
            case VALID_LOCAL_RECENTPLAY_TABLE_ITEM:
                tableName = "valid_local_recentplay";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LYRICSCANSTATUS_TABLE:
                tableName = "lyricscanstatus";
                break;
            case LYRICSCANSTATUS_TABLE_ITEM:
                tableName = "lyricscanstatus";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_ZONE_RECOMMEND_TABLE:
                tableName = "musiczone_recommend";
                break;
            case MUSIC_ZONE_RECOMMEND_TABLE_ITEM:
                tableName = "musiczone_recommend";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case SEARCH_H5_DAO_TABLE:
                tableName = "searchh5dao";
                break;
            case SEARCH_H5_DAO_TABLE_ITEM:
                tableName = "searchh5dao";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_CLOUD_TABLE:
                tableName = "music_cloud";
                break;
            case MUSIC_CLOUD_TABLE_ITEM:
                tableName = "music_cloud";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case BREAKIN_DEVICE_TABLE:
                tableName = "break_in_device";
                break;
            case BREAKIN_DEVICE_TABLE_ITEM:
                tableName = "break_in_device";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case EXTERNAL_DISK_MUSIC_TABLE:
                tableName = "external_disk_music";
                break;
            case EXTERNAL_DISK_MUSIC_TABLE_ITEM:
                tableName = "external_disk_music";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case EXTERNAL_DISK_USER_TABLE:
                tableName = "external_disk_user";
                break;
            case EXTERNAL_DISK_USER_TABLE_ITEM:
                tableName = "external_disk_user";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case FEE_LISTEN_PART_TABLE:
                tableName = "fee_listen_part";
                break;
            case FEE_LISTEN_PART_TABLE_ITEM:
                tableName = "fee_listen_part";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case COLLECT_SPECIAL_PLAY_TABLE:
                tableName = "collect_special_play";
                break;
            case COLLECT_SPECIAL_PLAY_TABLE_ITEM:
                tableName = "collect_special_play";
                where = "_id=" + ContentUris.parseId(url)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + url);
        }
        // The database comes from dbHelper on each call rather than from the database field.
        // SQLiteDatabase.delete with a null where clause removes every row of the chosen table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.delete(tableName, where, selectionArgs);
        return count;
    }

    /**
     * Returns the MIME type for a URI: vnd.android.cursor.dir/ plus a name for table codes, and
     * vnd.android.cursor.item/ plus the same name for item codes. Any code without a case below,
     * including open and end, throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri url) {
        switch (uriMatcher.match(url)) {
            case SONGS_TABLE:
                return "vnd.android.cursor.dir/kugou_songs";
            case SONGS_TABLE_ITEM:
                return "vnd.android.cursor.item/kugou_songs";
            case PLAYLIST_TABLE:
                return "vnd.android.cursor.dir/kugou_playlists";
            case PLAYLIST_TABLE_ITEM:
                return "vnd.android.cursor.item/kugou_playlists";
            case RECENTPLAY_TABLE:
                return "vnd.android.cursor.dir/recentplay";
            case RECENTPLAY_TABLE_ITEM:
                return "vnd.android.cursor.item/recentplay";
            case PLAYLISTSONG_TABLE:
                return "vnd.android.cursor.dir/playlistsong";
            case PLAYLISTSONG_TABLE_ITEM:
                return "vnd.android.cursor.item/playlistsong";
            case PLAYLIST_OPERATE_TABLE:
                return "vnd.android.cursor.dir/kugou_playlist_operate";
            case PLAYLIST_OPERATE_TABLE_ITEM:
                return "vnd.android.cursor.item/kugou_playlist_operate";
            case LISTENCACHE_TABLE:
                return "vnd.android.cursor.dir/listencache";
            case LISTENCACHE_TABLE_ITEM:
                return "vnd.android.cursor.item/listencache";
            case DOWNLOADTASK_TABLE:
                return "vnd.android.cursor.dir/downloadtask";
            case DOWNLOADTASK_TABLE_ITEM:
                return "vnd.android.cursor.item/downloadtask";
            case LOCALMUSIC_TABLE:
                return "vnd.android.cursor.dir/localmusic";
            case LOCALMUSIC_TABLE_ITEM:
                return "vnd.android.cursor.item/localmusic";

            // For these four tables the type name is neither the URI path nor the table name, so
            // match on these strings, not on either of those.
            case CHANNELLIST_TABLE:
                return "vnd.android.cursor.dir/kugoumedia.channellist";
            case CHANNELLIST_TABLE_ITEM:
                return "vnd.android.cursor.item/kugoumedia.channellist";
            case FULLSCREEM_AVATAR_TABLE:
                return "vnd.android.cursor.dir/kugoumedia.full_screen_avatar";
            case FULLSCREEM_AVATAR_TABLE_ITEM:
                return "vnd.android.cursor.item/kugoumedia.full_screen_avatar";
            case LYR_OFFSETS_TABLE:
                return "vnd.android.cursor.dir/kugoumedia.lyroffset";
            case LYR_OFFSETS_TABLE_ITEM:
                return "vnd.android.cursor.item/kugoumedia.lyroffset";
            case MV_DOWNLOADS_TABLE:
                return "vnd.android.cursor.dir/kugoumedia.mv_download";
            case MV_DOWNLOADS_TABLE_ITEM:
                return "vnd.android.cursor.item/kugoumedia.mv_download";

            case MV_INFO_TABLE:
                return "vnd.android.cursor.dir/mvinfo";
            case MV_INFO_TABLE_ITEM:
                return "vnd.android.cursor.item/mvinfo";

            case ERRORMUSIC_TABLE:
                return "vnd.android.cursor.dir/errormusic";
            case ERRORMUSIC_TABLE_ITEM:
                return "vnd.android.cursor.item/errormusic";

            case MV_RECENT_TABLE:
                return "vnd.android.cursor.dir/mv_recent";
            case MV_RECENT_TABLE_ITEM:
                return "vnd.android.cursor.item/mv_recent";

            case RECENT_PLAY_STATISTICS_TABLE:
                return "vnd.android.cursor.dir/recent_play_statistics";
            case RECENT_PLAY_STATISTICS_TABLE_ITEM:
                return "vnd.android.cursor.item/recent_play_statistics";

            case LOCALMUSIC_FEE_STATUS_TABLE:
                return "vnd.android.cursor.dir/localmusic_fee_status";
            case LOCALMUSIC_FEE_STATUS_TABLE_ITEM:
                return "vnd.android.cursor.item/localmusic_fee_status";

            case PERSONAL_FM_SETTING_SONG_TABLE:
                return "vnd.android.cursor.dir/personal_fm_setting_song";
            case PERSONAL_FM_SETTING_SONG_TABLE_ITEM:
                return "vnd.android.cursor.item/personal_fm_setting_song";

            case MUSIC_ZONE_TABLE:
                return "vnd.android.cursor.dir/musiczone";
            case MUSIC_ZONE_TABLE_ITEM:
                return "vnd.android.cursor.item/musiczone";

            case VALID_LOCAL_RECENTPLAY_TABLE:
                return "vnd.android.cursor.dir/valid_local_recentplay";
            case VALID_LOCAL_RECENTPLAY_TABLE_ITEM:
                return "vnd.android.cursor.item/valid_local_recentplay";

            case LYRICSCANSTATUS_TABLE:
                return "vnd.android.cursor.dir/lyricscanstatus";
            case LYRICSCANSTATUS_TABLE_ITEM:
                return "vnd.android.cursor.item/lyricscanstatus";

            case MUSIC_ZONE_RECOMMEND_TABLE:
                return "vnd.android.cursor.dir/musiczone_recommend";
            case MUSIC_ZONE_RECOMMEND_TABLE_ITEM:
                return "vnd.android.cursor.item/musiczone_recommend";

            case SEARCH_H5_DAO_TABLE:
                return "vnd.android.cursor.dir/searchh5dao";
            case SEARCH_H5_DAO_TABLE_ITEM:
                return "vnd.android.cursor.item/searchh5dao";

            case MUSIC_CLOUD_TABLE:
                return "vnd.android.cursor.dir/music_cloud";
            case MUSIC_CLOUD_TABLE_ITEM:
                return "vnd.android.cursor.item/music_cloud";

            case BREAKIN_DEVICE_TABLE:
                return "vnd.android.cursor.dir/break_in_device";
            case BREAKIN_DEVICE_TABLE_ITEM:
                return "vnd.android.cursor.item/break_in_device";

            case EXTERNAL_DISK_MUSIC_TABLE:
                return "vnd.android.cursor.dir/external_disk_music";
            case EXTERNAL_DISK_MUSIC_TABLE_ITEM:
                return "vnd.android.cursor.item/external_disk_music";

            case EXTERNAL_DISK_USER_TABLE:
                return "vnd.android.cursor.dir/external_disk_user";
            case EXTERNAL_DISK_USER_TABLE_ITEM:
                return "vnd.android.cursor.item/external_disk_user";

            case FEE_LISTEN_PART_TABLE:
                return "vnd.android.cursor.dir/fee_listen_part";
            case FEE_LISTEN_PART_TABLE_ITEM:
                return "vnd.android.cursor.item/fee_listen_part";

            case COLLECT_SPECIAL_PLAY_TABLE:
                return "vnd.android.cursor.dir/collect_special_play";
            case COLLECT_SPECIAL_PLAY_TABLE_ITEM:
                return "vnd.android.cursor.item/collect_special_play";

            default:
                throw new IllegalArgumentException("Unknown Uri: " + url);
        }
    }

    /**
     * Inserts values into the table chosen by the URI and returns contentUri with the new row id
     * appended; a failed insert appends -1. Item URIs insert into the same table as their table
     * URI and ignore the id. Missing time columns are added to the caller's own ContentValues
     * object, so the caller sees them afterwards.
     */
    @Override
    public Uri insert(Uri url, ContentValues values) {
        String tableName = null;
        long rowId = -1;
        Uri contentUri = null;
        Uri resultUri = null;
        // Captured once and used for the four tables at codes 20 to 27, so their default add_date
        // and modified_date are equal. The other cases call System.currentTimeMillis once per
        // column.
        long currentTimeMillis = System.currentTimeMillis();
        switch (uriMatcher.match(url)) {
            case SONGS_TABLE:
            case SONGS_TABLE_ITEM:
                // containsKey treats a key with a null value as present, so a caller-supplied
                // value, even null, is kept; only an absent key is stamped with the current time.
                if (!values.containsKey("add_date")) {
                    values.put("add_date", System.currentTimeMillis());
                }
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", System.currentTimeMillis());
                }
                tableName = "kugou_songs";
                contentUri = SongsDatabase.SONGS_PROVIDER_URI;
                break;
            case PLAYLIST_TABLE:
            case PLAYLIST_TABLE_ITEM:
                if (!values.containsKey("add_date")) {
                    values.put("add_date", System.currentTimeMillis());
                }
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", System.currentTimeMillis());
                }
                tableName = "kugou_playlists";
                contentUri = SongProviderUris.contentUri;
                break;
            // Only the table URI stamps lastplaytime; an insert through a recentplay item URI
            // writes the values as given.
            case RECENTPLAY_TABLE:
                if (!values.containsKey("lastplaytime")) {
                    values.put("lastplaytime", System.currentTimeMillis());
                }
                tableName = "recentplay";
                contentUri = RecentPlayContract.contentUri;
                break;
            case RECENTPLAY_TABLE_ITEM:
                tableName = "recentplay";
                contentUri = RecentPlayContract.contentUri;
                break;
            case PLAYLISTSONG_TABLE:
            case PLAYLISTSONG_TABLE_ITEM:
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                if (!values.containsKey("updatetime")) {
                    values.put("updatetime", System.currentTimeMillis());
                }
                tableName = "playlistsong";
                contentUri = PlaylistSongTable.playlistSongTagUri;
                break;
            case PLAYLIST_OPERATE_TABLE:
            case PLAYLIST_OPERATE_TABLE_ITEM:
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                if (!values.containsKey("updatetime")) {
                    values.put("updatetime", System.currentTimeMillis());
                }
                tableName = "kugou_playlist_operate";
                contentUri = PlaylistOperateUris.playlistOperateTagUri;
                break;
            case LISTENCACHE_TABLE:
            case LISTENCACHE_TABLE_ITEM:
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                tableName = "listencache";
                contentUri = ListenCacheContract.contentUri;
                break;
            case DOWNLOADTASK_TABLE:
            case DOWNLOADTASK_TABLE_ITEM:
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                tableName = "downloadtask";
                contentUri = DownloadTaskContract.contentUri;
                break;
            case LOCALMUSIC_TABLE:
            case LOCALMUSIC_TABLE_ITEM:
                if (!values.containsKey("addedtime")) {
                    values.put("addedtime", System.currentTimeMillis());
                }
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                tableName = "localmusic";
                contentUri = LocalMusicTable.contentUri;
                break;

            // These four tables accept only their table code; their item codes fall through to the
            // default case and throw.
            case CHANNELLIST_TABLE:
                if (!values.containsKey("add_date")) {
                    values.put("add_date", currentTimeMillis);
                }
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", currentTimeMillis);
                }
                tableName = "kugou_channellists";
                contentUri = ProviderContract.ChannelLists.tableUri;
                break;
            case FULLSCREEM_AVATAR_TABLE:
                if (!values.containsKey("add_date")) {
                    values.put("add_date", currentTimeMillis);
                }
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", currentTimeMillis);
                }
                tableName = "kugou_full_screen_avatar";
                contentUri = ProviderContract.FullScreenAvatar.tableUri;
                break;
            case LYR_OFFSETS_TABLE:
                if (!values.containsKey("add_date")) {
                    values.put("add_date", currentTimeMillis);
                }
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", currentTimeMillis);
                }
                tableName = "kugou_lyr_offsets";
                contentUri = ProviderContract.LyrOffsets.tableUri;
                break;
            case MV_DOWNLOADS_TABLE:
                if (!values.containsKey("add_date")) {
                    values.put("add_date", currentTimeMillis);
                }
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", currentTimeMillis);
                }
                tableName = "kugou_mv_download";
                contentUri = ProviderContract.MvDownloads.tableUri;
                break;

            // From here on insert stamps no times, except for mvinfo, which gets add_date and
            // modified_date.
            case MUSIC_HUNTER_RECORD_TABLE:
            case MUSIC_HUNTER_RECORD_TABLE_ITEM:
                tableName = "music_hunter_record";
                contentUri = MusicHunterRecordContract.recordPathUri;
                break;

            case LOCALALBUM_TABLE:
            case LOCALALBUM_TABLE_ITEM:
                tableName = "localalbum";
                contentUri = LocalAlbumTable.contentUri;
                break;

            case TOPTENTHOUSAND_TABLE:
            case TOPTENTHOUSAND_TABLE_ITEM:
                tableName = "toptenthousand";
                contentUri = TopTenThousandContract.contentUri;
                break;
            case LYRIC_LIST_TABLE:
            case LYRIC_LIST_TABLE_ITEM:
                tableName = "lyriclist";
                contentUri = LyricListTable.contentUri;
                break;

            case MV_INFO_TABLE:
            case MV_INFO_TABLE_ITEM:
                if (!values.containsKey("add_date")) {
                    values.put("add_date", System.currentTimeMillis());
                }
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", System.currentTimeMillis());
                }
                tableName = "mvinfo";
                contentUri = MvInfoContract.contentUri;
                break;

            case ERRORMUSIC_TABLE:
            case ERRORMUSIC_TABLE_ITEM:
                tableName = "errormusic";
                contentUri = ErrorMusicContract.contentUri;
                break;
            case PLAYER_CD_AD_TABLE:
            case PLAYER_CD_AD_TABLE_ITEM:
                tableName = "player_cd_ad";
                contentUri = AdTableContract.baseUri;
                break;
            case RECENT_PLAYLIST_TABLE:
            case RECENT_PLAYLIST_TABLE_ITEM:
                tableName = "recentplaylist";
                contentUri = RecentPlaylistContract.contentUri;
                break;
            case UGC_TASK_TABLE:
            case UGC_TASK_TABLE_ITEM:
                tableName = "ugctask";
                contentUri = UgcTaskContract.contentUri;
                break;
            case AUDIOCLIMAX_TABLE:
            case AUDIOCLIMAX_TABLE_ITEM:
                tableName = "audioclimax";
                contentUri = AudioClimaxContract.contentUri;
                break;
            case AUTHOR_ID_TABLE:
            case AUTHOR_ID_TABLE_ITEM:
                tableName = "authorid";
                contentUri = AuthorIdContract.baseUri;
                break;
            case AUTHOR_INFO_TABLE:
            case AUTHOR_INFO_TABLE_ITEM:
                tableName = "author_info";
                contentUri = AuthorInfoContract.baseUri;
                break;
            case MV_RECENT_TABLE:
            case MV_RECENT_TABLE_ITEM:
                tableName = "mv_recent";
                contentUri = MvRecentContract.tableUri;
                break;
            case ALBUM_AVATAR_TABLE:
            case ALBUM_AVATAR_TABLE_ITEM:
                tableName = "album_avatar";
                contentUri = AlbumAvatarTable.albumAvatarTableUri;
                break;
            case RECENT_PLAY_STATISTICS_TABLE:
            case RECENT_PLAY_STATISTICS_TABLE_ITEM:
                tableName = "recent_play_statistics";
                contentUri = RecentPlayStatisticsContract.contentUri;
                break;
            case LOCALMUSIC_FEE_STATUS_TABLE:
            case LOCALMUSIC_FEE_STATUS_TABLE_ITEM:
                tableName = "localmusic_fee_status";
                contentUri = LocalMusicFeeStatusTable.contentUri;
                break;
            case PERSONAL_FM_SETTING_SONG_TABLE:
            case PERSONAL_FM_SETTING_SONG_TABLE_ITEM:
                tableName = "personal_fm_setting_song";
                contentUri = PersonalFmSettingSongContract.contentUri;
                break;
            case MUSIC_ZONE_TABLE:
            case MUSIC_ZONE_TABLE_ITEM:
                tableName = "musiczone";
                contentUri = MusicZoneContract.tableUri;
                break;
            case VALID_LOCAL_RECENTPLAY_TABLE:
            case VALID_LOCAL_RECENTPLAY_TABLE_ITEM:
                tableName = "valid_local_recentplay";
                contentUri = ValidLocalRecentPlayContract.contentUri;
                break;
            case LYRICSCANSTATUS_TABLE:
            case LYRICSCANSTATUS_TABLE_ITEM:
                tableName = "lyricscanstatus";
                contentUri = LyricScanStatusTable.contentUri;
                break;
            case MUSIC_ZONE_RECOMMEND_TABLE:
            case MUSIC_ZONE_RECOMMEND_TABLE_ITEM:
                tableName = "musiczone_recommend";
                contentUri = MusicZoneRecommendContract.tableUri;
                break;
            case SEARCH_H5_DAO_TABLE:
            case SEARCH_H5_DAO_TABLE_ITEM:
                tableName = "searchh5dao";
                contentUri = SearchH5DaoContract.contentUri;
                break;
            case MUSIC_CLOUD_TABLE:
            case MUSIC_CLOUD_TABLE_ITEM:
                tableName = "music_cloud";
                contentUri = MusicCloudContract.MUSIC_CLOUD_CONTENT_URI;
                break;
            case BREAKIN_DEVICE_TABLE:
            case BREAKIN_DEVICE_TABLE_ITEM:
                tableName = "break_in_device";
                contentUri = BreakInDeviceContract.contentUri;
                break;
            case EXTERNAL_DISK_MUSIC_TABLE:
            case EXTERNAL_DISK_MUSIC_TABLE_ITEM:
                tableName = "external_disk_music";
                contentUri = MusicCloudContract.MUSIC_CLOUD_BASE_URI;
                break;
            case EXTERNAL_DISK_USER_TABLE:
            case EXTERNAL_DISK_USER_TABLE_ITEM:
                tableName = "external_disk_user";
                contentUri = NetDiskUserContract.NET_DISK_USER_CONTENT_URI;
                break;
            case FEE_LISTEN_PART_TABLE:
            case FEE_LISTEN_PART_TABLE_ITEM:
                tableName = "fee_listen_part";
                contentUri = FeeListenPartColumns.LISTEN_PART_URI;
                break;
            case COLLECT_SPECIAL_PLAY_TABLE:
            case COLLECT_SPECIAL_PLAY_TABLE_ITEM:
                tableName = "collect_special_play";
                contentUri = CollectSpecialPlayContract.contentUri;
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + url);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        rowId = db.insert(tableName, null, values);
        // The returned URI starts from the contract URI chosen in the switch, not from the URI
        // passed in.
        resultUri = ContentUris.withAppendedId(contentUri, rowId);
        return resultUri;
    }

    /**
     * Queries the table chosen by the URI and returns the cursor, with item URIs narrowed by
     * appendIdSelection. The open and end codes return null instead and only handle the
     * transaction. An unknown URI throws, with its match code of -1 in the message.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String where, String[] selectionArgs,
                         String sortOrder) {
        String tableName = null;
        // The caller's order is used as given. The exception is the four tables at codes 20 to 27,
        // where an empty order becomes _id, or add_date for the full-screen avatar table.
        String orderBy = sortOrder;
        switch (uriMatcher.match(url)) {
            case SONGS_TABLE:
                tableName = "kugou_songs";
                break;
            case SONGS_TABLE_ITEM:
                tableName = "kugou_songs";
                where = appendIdSelection(url, where);
                break;
            case PLAYLIST_TABLE:
                tableName = "kugou_playlists";
                break;
            case PLAYLIST_TABLE_ITEM:
                tableName = "kugou_playlists";
                where = appendIdSelection(url, where);
                break;
            case RECENTPLAY_TABLE:
                tableName = "recentplay";
                break;
            case RECENTPLAY_TABLE_ITEM:
                tableName = "recentplay";
                where = appendIdSelection(url, where);
                break;
            case PLAYLISTSONG_TABLE:
                tableName = "playlistsong";
                break;
            case PLAYLISTSONG_TABLE_ITEM:
                tableName = "playlistsong";
                where = appendIdSelection(url, where);
                break;
            case LISTENCACHE_TABLE:
                tableName = "listencache";
                break;
            case LISTENCACHE_TABLE_ITEM:
                tableName = "listencache";
                where = appendIdSelection(url, where);
                break;
            case DOWNLOADTASK_TABLE:
                tableName = "downloadtask";
                break;
            case DOWNLOADTASK_TABLE_ITEM:
                tableName = "downloadtask";
                where = appendIdSelection(url, where);
                break;
            case LOCALMUSIC_TABLE:
                tableName = "localmusic";
                break;
            case LOCALMUSIC_TABLE_ITEM:
                tableName = "localmusic";
                where = appendIdSelection(url, where);
                break;
            case PLAYLIST_OPERATE_TABLE:
                tableName = "kugou_playlist_operate";
                break;
            case PLAYLIST_OPERATE_TABLE_ITEM:
                tableName = "kugou_playlist_operate";
                where = appendIdSelection(url, where);
                break;

            case CHANNELLIST_TABLE:
                tableName = "kugou_channellists";
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            case CHANNELLIST_TABLE_ITEM:
                tableName = "kugou_channellists";
                where = appendIdSelection(url, where);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            case FULLSCREEM_AVATAR_TABLE:
                tableName = "kugou_full_screen_avatar";
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                break;
            case FULLSCREEM_AVATAR_TABLE_ITEM:
                tableName = "kugou_full_screen_avatar";
                where = appendIdSelection(url, where);
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                break;
            case LYR_OFFSETS_TABLE:
                tableName = "kugou_lyr_offsets";
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            case LYR_OFFSETS_TABLE_ITEM:
                tableName = "kugou_lyr_offsets";
                where = appendIdSelection(url, where);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            case MV_DOWNLOADS_TABLE:
                tableName = "kugou_mv_download";
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            case MV_DOWNLOADS_TABLE_ITEM:
                tableName = "kugou_mv_download";
                where = appendIdSelection(url, where);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                break;
            // Begins a transaction on the connection kept from onCreate and returns null instead
            // of a cursor. Each "open" query must be matched by an "end" query on the same thread.
            case DATABASE_BEGIN_TRANSATION:
                database.beginTransaction();
                return null;
            case DATABASE_END_TRANSATION:
                // Marks the transaction successful before ending it, so ending through this URI
                // commits whatever was done since open; these URIs give no way to roll back.
                database.setTransactionSuccessful();
                database.endTransaction();
                return null;

            case MUSIC_HUNTER_RECORD_TABLE:
                tableName = "music_hunter_record";
                break;
            case MUSIC_HUNTER_RECORD_TABLE_ITEM:
                tableName = "music_hunter_record";
                where = appendIdSelection(url, where);
                break;
            case LOCALALBUM_TABLE:
                tableName = "localalbum";
                break;
            case LOCALALBUM_TABLE_ITEM:
                tableName = "localalbum";
                where = appendIdSelection(url, where);
                break;
            case TOPTENTHOUSAND_TABLE:
                tableName = "toptenthousand";
                break;
            case TOPTENTHOUSAND_TABLE_ITEM:
                tableName = "toptenthousand";
                where = appendIdSelection(url, where);
                break;
            case LYRIC_LIST_TABLE:
                tableName = "lyriclist";
                break;
            case LYRIC_LIST_TABLE_ITEM:
                tableName = "lyriclist";
                where = appendIdSelection(url, where);
                break;
            case MV_INFO_TABLE:
                tableName = "mvinfo";
                break;
            case MV_INFO_TABLE_ITEM:
                tableName = "mvinfo";
                where = appendIdSelection(url, where);
                break;
            case ERRORMUSIC_TABLE:
                tableName = "errormusic";
                break;
            case ERRORMUSIC_TABLE_ITEM:
                tableName = "errormusic";
                where = appendIdSelection(url, where);
                break;
            case PLAYER_CD_AD_TABLE:
                tableName = "player_cd_ad";
                break;
            case PLAYER_CD_AD_TABLE_ITEM:
                tableName = "player_cd_ad";
                where = appendIdSelection(url, where);
                break;
            case RECENT_PLAYLIST_TABLE:
                tableName = "recentplaylist";
                break;
            case RECENT_PLAYLIST_TABLE_ITEM:
                tableName = "recentplaylist";
                where = appendIdSelection(url, where);
                break;
            case UGC_TASK_TABLE:
                tableName = "ugctask";
                break;
            case UGC_TASK_TABLE_ITEM:
                tableName = "ugctask";
                where = appendIdSelection(url, where);
                break;
            case AUDIOCLIMAX_TABLE:
                tableName = "audioclimax";
                break;
            case AUDIOCLIMAX_TABLE_ITEM:
                tableName = "audioclimax";
                where = appendIdSelection(url, where);
                break;
            case AUTHOR_ID_TABLE:
                tableName = "authorid";
                break;
            case AUTHOR_ID_TABLE_ITEM:
                tableName = "authorid";
                where = appendIdSelection(url, where);
                break;
            case AUTHOR_INFO_TABLE:
                tableName = "author_info";
                break;
            case AUTHOR_INFO_TABLE_ITEM:
                tableName = "author_info";
                where = appendIdSelection(url, where);
                break;
            case MV_RECENT_TABLE:
                tableName = "mv_recent";
                break;
            case MV_RECENT_TABLE_ITEM:
                tableName = "mv_recent";
                where = appendIdSelection(url, where);
                break;
            case ALBUM_AVATAR_TABLE:
                tableName = "album_avatar";
                break;
            case ALBUM_AVATAR_TABLE_ITEM:
                tableName = "album_avatar";
                where = appendIdSelection(url, where);
                break;
            case RECENT_PLAY_STATISTICS_TABLE:
                tableName = "recent_play_statistics";
                break;
            case RECENT_PLAY_STATISTICS_TABLE_ITEM:
                tableName = "recent_play_statistics";
                where = appendIdSelection(url, where);
                break;
            case LOCALMUSIC_FEE_STATUS_TABLE:
                tableName = "localmusic_fee_status";
                break;
            case LOCALMUSIC_FEE_STATUS_TABLE_ITEM:
                tableName = "localmusic_fee_status";
                where = appendIdSelection(url, where);
                break;
            case PERSONAL_FM_SETTING_SONG_TABLE:
                tableName = "personal_fm_setting_song";
                break;
            case PERSONAL_FM_SETTING_SONG_TABLE_ITEM:
                tableName = "personal_fm_setting_song";
                where = appendIdSelection(url, where);
                break;
            case MUSIC_ZONE_TABLE:
                tableName = "musiczone";
                break;
            case MUSIC_ZONE_TABLE_ITEM:
                tableName = "musiczone";
                where = appendIdSelection(url, where);
                break;
            case VALID_LOCAL_RECENTPLAY_TABLE:
                tableName = "valid_local_recentplay";
                break;
            case VALID_LOCAL_RECENTPLAY_TABLE_ITEM:
                tableName = "valid_local_recentplay";
                where = appendIdSelection(url, where);
                break;
            case LYRICSCANSTATUS_TABLE:
                tableName = "lyricscanstatus";
                break;
            case LYRICSCANSTATUS_TABLE_ITEM:
                tableName = "lyricscanstatus";
                where = appendIdSelection(url, where);
                break;
            case MUSIC_ZONE_RECOMMEND_TABLE:
                tableName = "musiczone_recommend";
                break;
            case MUSIC_ZONE_RECOMMEND_TABLE_ITEM:
                tableName = "musiczone_recommend";
                where = appendIdSelection(url, where);
                break;
            case SEARCH_H5_DAO_TABLE:
                tableName = "searchh5dao";
                break;
            case SEARCH_H5_DAO_TABLE_ITEM:
                tableName = "searchh5dao";
                where = appendIdSelection(url, where);
                break;
            case MUSIC_CLOUD_TABLE:
                tableName = "music_cloud";
                break;
            case MUSIC_CLOUD_TABLE_ITEM:
                tableName = "music_cloud";
                where = appendIdSelection(url, where);
                break;
            case BREAKIN_DEVICE_TABLE:
                tableName = "break_in_device";
                break;
            case BREAKIN_DEVICE_TABLE_ITEM:
                tableName = "break_in_device";
                where = appendIdSelection(url, where);
                break;
            case EXTERNAL_DISK_MUSIC_TABLE:
                tableName = "external_disk_music";
                break;
            case EXTERNAL_DISK_MUSIC_TABLE_ITEM:
                tableName = "external_disk_music";
                where = appendIdSelection(url, where);
                break;
            case EXTERNAL_DISK_USER_TABLE:
                tableName = "external_disk_user";
                break;
            case EXTERNAL_DISK_USER_TABLE_ITEM:
                tableName = "external_disk_user";
                where = appendIdSelection(url, where);
                break;
            case FEE_LISTEN_PART_TABLE:
                tableName = "fee_listen_part";
                break;
            case FEE_LISTEN_PART_TABLE_ITEM:
                tableName = "fee_listen_part";
                where = appendIdSelection(url, where);
                break;
            case COLLECT_SPECIAL_PLAY_TABLE:
                tableName = "collect_special_play";
                break;
            case COLLECT_SPECIAL_PLAY_TABLE_ITEM:
                tableName = "collect_special_play";
                where = appendIdSelection(url, where);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + url + " matcher"
                        + uriMatcher.match(url));
        }

        // The writable database is used even for reads, and groupBy and having are always null.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(tableName, projection, where, selectionArgs,
                null, null, orderBy);
        return cursor;
    }

    /**
     * 查询单项时把 uri 中的 id 拼接到查询条件
     */
    private static String appendIdSelection(Uri url, String where) {
        // Unlike delete and update, the id is appended after the caller's clause: where "a=1" on
        // item 7 gives "(a=1) AND _id=7".
        return TextUtils.isEmpty(where) ? "_id=" + ContentUris.parseId(url)
                : "(" + where + ") AND _id=" + ContentUris.parseId(url);
    }

    /**
     * 通过指定项恢复数据表
     *
     * @param db
     * @param tableName
     * @param fullProject
     */
    private static void copyTableColumns(SQLiteDatabase db, String tableName, String[] fullProject) {
        // Builds "insert into newdb.T(cols) select cols from T" with one column list for both
        // sides, so each listed column must exist under that name in both the old and the new
        // table. For the columns _id and name it runs insert into newdb.T(_id,name) select
        // _id,name from T.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fullProject.length; i++) {
            if (i == fullProject.length - 1) {
                sb.append(fullProject[i]);
            } else {
                sb.append(fullProject[i]).append(",");
            }
        }
        // The source table is unqualified and is read from the main, older schema, while the
        // target is explicitly in newdb. An SQL error propagates to the caller's try block.
        String sql = "insert into newdb." + tableName + "(" + sb.toString() + ") " +
                " select " + sb.toString() + " from " + tableName;
        db.execSQL(sql);
    }

    /**
     * 通过指定项恢复数据表
     *
     * @param db
     * @param tableName
     * @param oldTableFull_Projection   老表列名
     * @param newTableFull_Projection_6 新表列名
     */
    private static void copyTableColumnsMapped(SQLiteDatabase db, String tableName, String[] oldTableFull_Projection, String[] newTableFull_Projection_6) {
        // check
        if (oldTableFull_Projection == null || newTableFull_Projection_6 == null || oldTableFull_Projection.length != newTableFull_Projection_6.length) {
            // The arrays are checked before any SQL is built. A null array or unequal lengths
            // throw, because the columns pair up by position.
            throw new IllegalArgumentException("initNewDBDate arr incorrect");
        }
        // Both lists are built in one loop, so position i of the old list feeds position i of the
        // new one; old songId at index 2 goes into new musicId at index 2.
        StringBuffer sbOld = new StringBuffer();
        StringBuffer sbNew = new StringBuffer();
        for (int i = 0; i < oldTableFull_Projection.length; i++) {
            if (i == oldTableFull_Projection.length - 1) {
                sbOld.append(oldTableFull_Projection[i]);
                sbNew.append(newTableFull_Projection_6[i]);
            } else {
                sbOld.append(oldTableFull_Projection[i]).append(",");
                sbNew.append(newTableFull_Projection_6[i]).append(",");
            }
        }
        String sql = "insert into newdb." + tableName + "(" + sbNew.toString() + ") " +
                " select " + sbOld.toString() + " from " + tableName;
        db.execSQL(sql);
    }

    /**
     * Updates rows in the table chosen by the URI and returns the count from
     * SQLiteDatabase.update. As in insert, any stamp is written into the caller's ContentValues
     * object.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                       String[] selectionArgs) {
        String tableName = null;
        int count = -1;
        // modified_date, updatetime or lastmotifytime is stamped only for the tables that carry
        // it, and only when the caller left it out. Item URIs put "_id=<n> AND " first, as in
        // delete.
        switch (uriMatcher.match(uri)) {
            case SONGS_TABLE:
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", System.currentTimeMillis());
                }
                tableName = "kugou_songs";
                break;
            case SONGS_TABLE_ITEM:
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", System.currentTimeMillis());
                }
                tableName = "kugou_songs";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYLIST_TABLE:
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", System.currentTimeMillis());
                }
                tableName = "kugou_playlists";
                break;
            case PLAYLIST_TABLE_ITEM:
                if (!values.containsKey("modified_date")) {
                    values.put("modified_date", System.currentTimeMillis());
                }
                tableName = "kugou_playlists";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case RECENTPLAY_TABLE:
                tableName = "recentplay";
                break;
            case RECENTPLAY_TABLE_ITEM:
                tableName = "recentplay";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYLISTSONG_TABLE:
                if (!values.containsKey("updatetime")) {
                    values.put("updatetime", System.currentTimeMillis());
                }
                tableName = "playlistsong";
                break;
            case PLAYLISTSONG_TABLE_ITEM:
                if (!values.containsKey("updatetime")) {
                    values.put("updatetime", System.currentTimeMillis());
                }
                tableName = "playlistsong";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYLIST_OPERATE_TABLE:
                if (!values.containsKey("updatetime")) {
                    values.put("updatetime", System.currentTimeMillis());
                }
                tableName = "kugou_playlist_operate";
                break;
            case PLAYLIST_OPERATE_TABLE_ITEM:
                if (!values.containsKey("updatetime")) {
                    values.put("updatetime", System.currentTimeMillis());
                }
                tableName = "kugou_playlist_operate";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LISTENCACHE_TABLE:
                tableName = "listencache";
                break;
            case LISTENCACHE_TABLE_ITEM:
                tableName = "listencache";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case DOWNLOADTASK_TABLE:
                tableName = "downloadtask";
                break;
            case DOWNLOADTASK_TABLE_ITEM:
                tableName = "downloadtask";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LOCALMUSIC_TABLE:
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                tableName = "localmusic";
                break;
            case LOCALMUSIC_TABLE_ITEM:
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                tableName = "localmusic";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;

            // The four tables at codes 20 to 27 get no modified_date stamp on update, although
            // insert stamps one.
            case CHANNELLIST_TABLE:
                tableName = "kugou_channellists";
                break;
            case CHANNELLIST_TABLE_ITEM:
                tableName = "kugou_channellists";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case FULLSCREEM_AVATAR_TABLE:
                tableName = "kugou_full_screen_avatar";
                break;
            case FULLSCREEM_AVATAR_TABLE_ITEM:
                tableName = "kugou_full_screen_avatar";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LYR_OFFSETS_TABLE:
                tableName = "kugou_lyr_offsets";
                break;
            case LYR_OFFSETS_TABLE_ITEM:
                tableName = "kugou_lyr_offsets";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MV_DOWNLOADS_TABLE:
                tableName = "kugou_mv_download";
                break;
            case MV_DOWNLOADS_TABLE_ITEM:
                tableName = "kugou_mv_download";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_HUNTER_RECORD_TABLE:
                tableName = "music_hunter_record";
                break;
            case MUSIC_HUNTER_RECORD_TABLE_ITEM:
                tableName = "music_hunter_record";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LOCALALBUM_TABLE:
                tableName = "localalbum";
                break;
            case LOCALALBUM_TABLE_ITEM:
                tableName = "localalbum";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case TOPTENTHOUSAND_TABLE:
                tableName = "toptenthousand";
                break;
            case TOPTENTHOUSAND_TABLE_ITEM:
                tableName = "toptenthousand";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LYRIC_LIST_TABLE:
                tableName = "lyriclist";
                break;
            case LYRIC_LIST_TABLE_ITEM:
                tableName = "lyriclist";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MV_INFO_TABLE:
                tableName = "mvinfo";
                break;
            case MV_INFO_TABLE_ITEM:
                tableName = "mvinfo";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case ERRORMUSIC_TABLE:
                tableName = "errormusic";
                break;
            case ERRORMUSIC_TABLE_ITEM:
                tableName = "errormusic";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PLAYER_CD_AD_TABLE:
                tableName = "player_cd_ad";
                break;
            case PLAYER_CD_AD_TABLE_ITEM:
                tableName = "player_cd_ad";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case RECENT_PLAYLIST_TABLE:
                tableName = "recentplaylist";
                break;
            case RECENT_PLAYLIST_TABLE_ITEM:
                tableName = "recentplaylist";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case UGC_TASK_TABLE:
                tableName = "ugctask";
                break;
            case UGC_TASK_TABLE_ITEM:
                tableName = "ugctask";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case AUDIOCLIMAX_TABLE:
                tableName = "audioclimax";
                break;
            case AUDIOCLIMAX_TABLE_ITEM:
                tableName = "audioclimax";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case AUTHOR_ID_TABLE:
                tableName = "authorid";
                break;
            case AUTHOR_ID_TABLE_ITEM:
                tableName = "authorid";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case AUTHOR_INFO_TABLE:
                tableName = "author_info";
                break;
            case AUTHOR_INFO_TABLE_ITEM:
                tableName = "author_info";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MV_RECENT_TABLE:
                tableName = "mv_recent";
                break;
            case MV_RECENT_TABLE_ITEM:
                tableName = "mv_recent";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case ALBUM_AVATAR_TABLE:
                tableName = "album_avatar";
                break;
            case ALBUM_AVATAR_TABLE_ITEM:
                tableName = "album_avatar";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case RECENT_PLAY_STATISTICS_TABLE:
                tableName = "recent_play_statistics";
                break;
            case RECENT_PLAY_STATISTICS_TABLE_ITEM:
                tableName = "recent_play_statistics";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LOCALMUSIC_FEE_STATUS_TABLE:
                tableName = "localmusic_fee_status";
                break;
            case LOCALMUSIC_FEE_STATUS_TABLE_ITEM:
                tableName = "localmusic_fee_status";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case PERSONAL_FM_SETTING_SONG_TABLE:
                tableName = "personal_fm_setting_song";
                break;
            case PERSONAL_FM_SETTING_SONG_TABLE_ITEM:
                tableName = "personal_fm_setting_song";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_ZONE_TABLE:
                tableName = "musiczone";
                break;
            case MUSIC_ZONE_TABLE_ITEM:
                tableName = "musiczone";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case VALID_LOCAL_RECENTPLAY_TABLE:
                tableName = "valid_local_recentplay";
                break;
            case VALID_LOCAL_RECENTPLAY_TABLE_ITEM:
                tableName = "valid_local_recentplay";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case LYRICSCANSTATUS_TABLE:
                tableName = "lyricscanstatus";
                break;
            case LYRICSCANSTATUS_TABLE_ITEM:
                tableName = "lyricscanstatus";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_ZONE_RECOMMEND_TABLE:
                tableName = "musiczone_recommend";
                break;
            case MUSIC_ZONE_RECOMMEND_TABLE_ITEM:
                tableName = "musiczone_recommend";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case SEARCH_H5_DAO_TABLE:
                tableName = "searchh5dao";
                break;
            case SEARCH_H5_DAO_TABLE_ITEM:
                tableName = "searchh5dao";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case MUSIC_CLOUD_TABLE:
                tableName = "music_cloud";
                break;
            case MUSIC_CLOUD_TABLE_ITEM:
                tableName = "music_cloud";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case BREAKIN_DEVICE_TABLE:
                tableName = "break_in_device";
                break;
            case BREAKIN_DEVICE_TABLE_ITEM:
                tableName = "break_in_device";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case EXTERNAL_DISK_MUSIC_TABLE:
                tableName = "external_disk_music";
                break;
            case EXTERNAL_DISK_MUSIC_TABLE_ITEM:
                tableName = "external_disk_music";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case EXTERNAL_DISK_USER_TABLE:
                tableName = "external_disk_user";
                break;
            case EXTERNAL_DISK_USER_TABLE_ITEM:
                tableName = "external_disk_user";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case FEE_LISTEN_PART_TABLE:
                tableName = "fee_listen_part";
                break;
            case FEE_LISTEN_PART_TABLE_ITEM:
                tableName = "fee_listen_part";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            case COLLECT_SPECIAL_PLAY_TABLE:
                tableName = "collect_special_play";
                break;
            case COLLECT_SPECIAL_PLAY_TABLE_ITEM:
                tableName = "collect_special_play";
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // As in delete, a null where clause makes SQLiteDatabase.update change every row of the
        // chosen table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.update(tableName, values, where, selectionArgs);
        return count;
    }

    /**
     * Runs raw SQL on the helper's writable database; unlike rawQueryAttach, exceptions from bad
     * SQL reach the caller.
     */
    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Runs raw SQL through the helper's readable database and returns null instead of throwing
     * when the query fails, so callers must check for null.
     */
    @Override
    public Cursor rawQueryAttach(String sql, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Gives callers the v7 helper, which is null until onCreate has run.
     */
    @Override
    public SQLiteOpenHelper getHelper() {
        return dbHelper;
    }

    /**
     * Releases through the base class first and then runs both upgrades again. This time the
     * v6-to-v7 copy is forced whenever a v6 file exists, even if a v7 file is already there.
     */
    @Override
    public void release() {
        super.release();
        upgradeOldDatabaseToV6();
        upgradeV6ToV7(true);
    }
}
