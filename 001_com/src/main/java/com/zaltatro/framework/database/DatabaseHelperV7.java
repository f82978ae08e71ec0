/*
 * Manages one process-wide helper for the app's main SQLite database. getHelper builds a single
 * instance bound to the application context the first time it is called and returns that same
 * instance afterwards. Both open methods first defer to the base class. Only if the base open
 * throws do they open the database file directly by path, and they keep that handle for reuse
 * while it stays open. onDbCreate lays down the full table set, a few indexes and three starter
 * playlist rows, and onRegisterOperation returns an ordered list of numbered Migration objects.
 * The only state kept across calls is the singleton, the stored context and the two fallback
 * handles.
 */
package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.player.domain.ad.db.AdTableContract;
import com.zaltatro.android.userCenter.invite.FriendNotificationStore;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.auto.ApmTable;
import com.zaltatro.common.filemanager.FileColumns;
import com.zaltatro.common.filemanager.FileManagerDBHelper;
import com.zaltatro.common.filemanager.FileManagerSql;
import com.zaltatro.common.msgcenter.store.KgFriendTable;
import com.zaltatro.common.msgcenter.store.KuqunMemberTable;
import com.zaltatro.common.msgcenter.store.MsgSettingTable;
import com.zaltatro.common.msgcenter.store.MsgTable;
import com.zaltatro.common.userinfo.database.UserFollowSingerContract;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.album.AlbumAvatarTable;
import com.zaltatro.framework.database.breakin.BreakInDeviceContract;
import com.zaltatro.framework.database.dao.DaoTableContract;
import com.zaltatro.framework.database.migration2.AccompanimentColumnMigration;
import com.zaltatro.framework.database.migration2.AlbumColumnsMigration;
import com.zaltatro.framework.database.migration2.AuthorIdColumnMigration;
import com.zaltatro.framework.database.migration2.AuthorIdMigration;
import com.zaltatro.framework.database.migration2.BreakInDeviceMigration;
import com.zaltatro.framework.database.migration2.ChannelParentIdMigration;
import com.zaltatro.framework.database.migration2.ContactTablesMigration;
import com.zaltatro.framework.database.migration2.CorrectSongColumns;
import com.zaltatro.framework.database.migration2.CreateMessageTables;
import com.zaltatro.framework.database.migration2.DownloadAndPlayStatsMigration;
import com.zaltatro.framework.database.migration2.DownloadModuleMigration;
import com.zaltatro.framework.database.migration2.DownloadStateColumns;
import com.zaltatro.framework.database.migration2.ExternalDiskMusicMigration;
import com.zaltatro.framework.database.migration2.ExternalDiskUserMigration;
import com.zaltatro.framework.database.migration2.FeeAlbumIdColumns;
import com.zaltatro.framework.database.migration2.FileManagerDbMigration;
import com.zaltatro.framework.database.migration2.GlobalIdMigration;
import com.zaltatro.framework.database.migration2.GroupMsgNotifyFlag;
import com.zaltatro.framework.database.migration2.HunterRecordFinishTimeMigration;
import com.zaltatro.framework.database.migration2.LocalAlbumMigration;
import com.zaltatro.framework.database.migration2.LyricAuditStatus;
import com.zaltatro.framework.database.migration2.LyricUploadColumns;
import com.zaltatro.framework.database.migration2.LyricUserColumns;
import com.zaltatro.framework.database.migration2.LyricUserDateColumns;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.MixIdColumnMigration;
import com.zaltatro.framework.database.migration2.MusicCloudMigration;
import com.zaltatro.framework.database.migration2.MusicHunterMixId;
import com.zaltatro.framework.database.migration2.MusicHunterRecordMigration;
import com.zaltatro.framework.database.migration2.MusicZoneColumns;
import com.zaltatro.framework.database.migration2.MusicZoneMigration;
import com.zaltatro.framework.database.migration2.MusicZoneRecommendMigration;
import com.zaltatro.framework.database.migration2.MusicZoneRecommendSid;
import com.zaltatro.framework.database.migration2.MvCareListMigration;
import com.zaltatro.framework.database.migration2.MvInfoMigration;
import com.zaltatro.framework.database.migration2.PersonalFmSettingSongMigration;
import com.zaltatro.framework.database.migration2.PinyinColumnDropMigration;
import com.zaltatro.framework.database.migration2.PinyinNameColumnsMigration;
import com.zaltatro.framework.database.migration2.PlayCountMigration;
import com.zaltatro.framework.database.migration2.PlaylistHashColumns;
import com.zaltatro.framework.database.migration2.ShareLibraryTable;
import com.zaltatro.framework.database.migration2.SingerFansNumMigration;
import com.zaltatro.framework.database.migration2.SingerUserTableMigration;
import com.zaltatro.framework.database.migration2.SongFlagMigration;
import com.zaltatro.framework.database.migration2.SyncUserIdColumns;
import com.zaltatro.framework.database.migration2.ThirdSongsMigration;
import com.zaltatro.framework.database.migration2.TopTenThousandMigration;
import com.zaltatro.framework.database.migration2.UgcTaskMigration;
import com.zaltatro.framework.database.migration2.UserFollowSingerMigration;
import com.zaltatro.framework.database.migration2.UserInfoTmeStarVip;
import com.zaltatro.framework.database.migration2.ValidLocalRecentPlayMigration;
import com.zaltatro.framework.database.musiccloud.MusicCloudMigrations;
import com.zaltatro.framework.musicfees.db.FeeListenPartMigration;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite数据助手
 */
public class DatabaseHelperV7 extends KGSQLiteOpenHelper {

    /**
     * This name is handed to the base constructor and is also resolved to a full path in both
     * fallback opens. Because both read this one constant, the fallback and the base helper stay
     * pointed at the same name; renaming the file means changing only this line.
     */
    private static final String DATABASE_NAME = "kugou_music_phone_v7.db";

    /**
     * getHelper is the only caller of the private constructor and always passes this value, so
     * every instance is built with the same version argument. Nothing else in this class reads it.
     */
    private static final int DATABASE_VERSION = 2039484700;

    /**
     * The lint warning is suppressed because the constructor keeps only the application context,
     * never the caller's own Context. The field is volatile so the double-checked locking in
     * getHelper publishes a fully built helper: a thread reading a non-null value never sees
     * fields that were still being set.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DatabaseHelperV7 sInstance;

    /**
     * Set only inside the catch block of getWritableDatabase, so it stays null until the base open
     * throws for the first time. It is then reused for as long as isOpen() returns true, and
     * replaced once it has been closed.
     */
    private SQLiteDatabase mCacheWritable = null;
    /**
     * Kept apart from the writable handle because it is opened with OPEN_READONLY. Keeping the two
     * separate means neither fallback can hand out a handle in the other's mode.
     */
    private SQLiteDatabase mCacheReadable = null;
    /**
     * Always the application context, since the constructor stores the result of
     * getApplicationContext. onDbCreate reads it for string resources, and both fallback opens
     * read it to resolve the database path.
     */
    private Context mContext;

    /**
     * Private, so getHelper is the only way to create an instance. A null context throws
     * NullPointerException while the argument to super is evaluated, before the base constructor
     * runs.
     */
    private DatabaseHelperV7(@NonNull Context context, int version) {
        super(context.getApplicationContext(), DATABASE_NAME, null, version);
        // Stored here as well as being passed to the base, because the fallback opens and
        // onDbCreate read it directly from this field.
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking. The first null test, taken without the lock, keeps the common path
     * cheap once the helper exists. The second test, inside the class lock, stops two threads that
     * both saw null from each building a helper. Only the first caller's context is used; contexts
     * passed on later calls are ignored.
     */
    public static DatabaseHelperV7 getHelper(Context context) {
        if (sInstance == null) {
            synchronized (DatabaseHelperV7.class) {
                if (sInstance == null) {
                    // The version is fixed here, so every instance this method creates carries the
                    // same version constant.
                    sInstance = new DatabaseHelperV7(context, DATABASE_VERSION);
                }
            }
        }
        return sInstance;
    }

    /**
     * If the base open throws, the file is opened directly instead. That path runs none of the
     * helper's create or upgrade steps, so the caller gets whatever schema the file already holds.
     * Synchronized, as the base open is, so that threads share one cached handle.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Any Exception from the base open sends control to the fallback, not only
        // SQLiteException. The caught exception is neither logged nor rethrown, so the caller
        // cannot tell which path produced the handle it receives.
        try {
            return super.getWritableDatabase();
        } catch (Exception e) {
            // A new handle is opened only when none is cached or the cached one has been closed.
            // When the base open keeps failing, repeated calls therefore share one handle instead
            // of opening a fresh one each time.
            if (mCacheWritable == null || !mCacheWritable.isOpen()) {
                // Resolves the name inside the app's private database directory. This step does
                // not create the file or its parent folder.
                String dbPath = mContext.getDatabasePath(DATABASE_NAME).getPath();
                // Without the CREATE_IF_NECESSARY flag, openDatabase throws if the file does not
                // exist yet, and that exception escapes this method uncaught.
                // NO_LOCALIZED_COLLATORS tells SQLite not to create the LOCALIZED collator on this
                // handle.
                mCacheWritable = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
            // Every call in the failure case returns the same object. If a caller closes it, the
            // next failing call reopens the file and replaces the cached handle.
            return mCacheWritable;
        }
    }

    /**
     * Works the same way as getWritableDatabase and locks on the same helper instance. Its
     * fallback, however, opens the file read-only, so any insert, update or schema change through
     * the returned handle throws. Its cached handle lives in its own field so the two fallbacks
     * never hand out each other's handle.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (Exception e) {
            // The same reuse rule applies as in the writable fallback: reopen only when nothing is
            // cached or the cached handle has been closed.
            if (mCacheReadable == null || !mCacheReadable.isOpen()) {
                String dbPath = mContext.getDatabasePath(DATABASE_NAME).getPath();
                // A missing file makes this throw as well, since no create flag is passed. The
                // thrown exception leaves getReadableDatabase to its caller.
                mCacheReadable = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
            return mCacheReadable;
        }
    }

    public synchronized static void release() {
    }

    /**
     * Builds the whole current schema in one call. Every table and index statement written out
     * here uses IF NOT EXISTS, so running it against a file that already holds some of them skips
     * those without error. The three playlist inserts, in contrast, add rows every time this
     * method runs. The only ordering this method depends on is that the playlists table exists
     * before those inserts.
     */
    @Override
    protected void onDbCreate(SQLiteDatabase db) {
        // hashValue is UNIQUE under NOCASE, so two rows whose hashes differ only in letter case
        // count as the same hash. The second insert then fails under SQLite's default ABORT rule.
        // The other hash columns use NOCASE only for comparison and are not unique. genre_id
        // defaults to -1, while album_id, flag, mix_id, audio_id, author_id and the match-time
        // columns default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "sid INTEGER," + "display_name TEXT," + "trackName TEXT,"
                + "albumName TEXT," + "album_id INTEGER DEFAULT 0,"
                + "track_id INTEGER," + "artistName TEXT," + "genre TEXT,"
                + "artist_id INTEGER," + "add_date INTEGER,"
                + "modified_date INTEGER," + "sorted_index FLOAT," + "size INTEGER,"
                + "hashValue TEXT COLLATE NOCASE UNIQUE," + "bitrate INTEGER,"
                + "duration INTEGER,"
                + "m4a_size INTEGER,"
                + "m4a_hash TEXT COLLATE NOCASE,"
                + "m4aUrl TEXT,"
                + "size_320 INTEGER,"
                + "hash_320 TEXT COLLATE NOCASE,"
                + "sq_hash TEXT COLLATE NOCASE,"
                + "sq_size INTEGER,"
                + "SQ_DURATION INTEGER,"
                + "SQ_BITRATE INTEGER,"
                + "RES_HASH TEXT COLLATE NOCASE,"
                + "RES_SIZE INTEGER,"
                + "RES_DURATION INTEGER,"
                + "RES_BITRATE INTEGER,"
                + "SUPER_HASH TEXT COLLATE NOCASE,"
                + "SUPER_SIZE INTEGER,"
                + "SUPER_DURATION INTEGER,"
                + "SUPER_BITRATE INTEGER,"
                + "quality_map INTEGER DEFAULT 0, " //音质码率位图
                + "mvHashvalue TEXT COLLATE NOCASE,"
                + "mvtrack INTEGER,"
                + "mvtype INTEGER,"
                + "mv_match_time INTEGER, "
                + "genre_id INTEGER default -1, "
                + "album_match_time INTEGER, "
                + "is_server_hash BOOLEAN, "
                + "accompaniment_hash TEXT, "
                + "originalFileName TEXT, "
                + "accompaniment_time INTEGER,"
                + "charge INTEGER,"
                + "flag INTEGER default 0,"
                + "mix_id INTEGER default 0,"
                + "audio_id INTEGER DEFAULT 0, " + "author_id INTEGER default 0," + "publish_year TEXT," + "publish_year_match_time INTEGER DEFAULT 0, "
                + "is_user_set_publish_year INTEGER DEFAULT 0, " + "language TEXT," + "img_url TEXT," + "language_match_time INTEGER DEFAULT 0, "
                + "is_user_set_language INTEGER DEFAULT 0" + ");");

        // The name CHECK rejects the empty string but lets NULL through, because a CHECK whose
        // expression is NULL passes. The unique_code constraint compares case-insensitively and
        // uses ON CONFLICT IGNORE. For example, inserting 'AB1' when 'ab1' already exists is
        // skipped without raising an error. Rows whose unique_code is NULL never conflict with one
        // another. list_create_source defaults to 1, whereas the other counters here default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,global_id TEXT, " + "name TEXT CHECK( name != '' ),"
                + "type INTEGER," + "create_type INTEGER," + "list_id INTEGER DEFAULT 0," + "weight INTEGER," + "version INTEGER," + "add_date INTEGER,"
                + "modified_date INTEGER," +
                "status INTEGER DEFAULT 0, userAccount TEXT," +
                "list_type INTEGER DEFAULT 0," + "list_create_userid TEXT," + "list_create_listid TEXT," + "list_create_username TEXT,"
                + "list_ico TEXT," + "list_tags TEXT," + "list_intro TEXT," + "list_create_version INTEGER,"
                + "list_create_source INTEGER DEFAULT 1," + "list_album_id INTEGER DEFAULT 0,"
                + "list_create_time INTEGER," + "list_fav_version INTEGER DEFAULT 0,"
                + "download_song_num INTEGER DEFAULT 0,"
                + "list_sort INTEGER DEFAULT 0,"
                + "list_sync_user_ids TEXT," + "list_musiclib_id  INTEGER DEFAULT 0, " + "unique_code TEXT, CONSTRAINT unique_code" + " UNIQUE (unique_code" +
                " COLLATE NOCASE ASC) ON CONFLICT IGNORE);");

        // Songs and files are referenced only by plain INTEGER ids with no foreign-key clause.
        // SQLite therefore neither checks that those ids exist nor removes these rows when the
        // songs or files are deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS recentplay (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "songid INTEGER," + "fileid INTEGER,"
                + "lastplaytime INTEGER," +
                "playedduration INTEGER," + "fee_album_id TEXT" + ");");

        // A bare insert stores is_user_add as 1 and is_delete as 0. The two correction flags and
        // weight start at 0 unless they are supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS localmusic (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "songid INTEGER," + "fileid INTEGER,"
                + "musictype INTEGER," + "addedtime INTEGER," + "is_delete INTEGER DEFAULT 0," + "is_user_add INTEGER DEFAULT 1," + "weight INTEGER DEFAULT 0,"
                + "mix_id INTEGER DEFAULT 0," + "fee_album_id TEXT," + "lastmotifytime INTEGER," + "is_finish_correct_song INTEGER DEFAULT 0,"
                + "is_need_correct_song INTEGER DEFAULT 0" + ");");

        // Unlike the playlists table, unique_code here has no UNIQUE constraint, so repeated codes
        // are all stored. The pinyin and digit name columns are plain TEXT with no index on them.
        db.execSQL("CREATE TABLE IF NOT EXISTS playlistsong (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "plistid INTEGER," + "songid INTEGER,"
                + "cloudfid INTEGER," + "cloudfileorderweight INTEGER," + "addtime INTEGER," + "updatetime INTEGER," + "fee_album_id TEXT,"
                + "mix_id INTEGER DEFAULT 0," + "is_music_cloud INTEGER DEFAULT 0," + "islocalmusic INTEGER DEFAULT 0," + "singer_pinyin_name TEXT,"
                + "singer_pinyin_name_simple TEXT," + "singer_digit_name TEXT," + "singer_digit_name_simple TEXT," + "song_pinyin_name TEXT,"
                + "song_pinyin_name_simple TEXT," + "song_digit_name TEXT," + "song_digit_name_simple TEXT," + "song_sync_user_ids TEXT,"
                + "unique_code TEXT,"
                + "last_user_manual_operate_time INTEGER"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS listencache (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "songid INTEGER," + "fileid INTEGER,"
                + "addtime INTEGER" + ");");

        // downloadkey is UNIQUE with the default binary collation, so keys are compared
        // case-sensitively, and a second task with an existing key fails to insert. filetype and
        // downloadtype are NOT NULL DEFAULT 0: leaving them out stores 0, but putting an explicit
        // null into either one fails the insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadtask (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "downloadsize INTEGER," + "filesize INTEGER,"
                + "downloadstate INTEGER," + "download_error_code INTEGER," + "downloadkey TEXT  UNIQUE," + "quality INTEGER," + "downloadmode INTEGER,"
                + "addtime INTEGER," + "songid INTEGER," + "fileid INTEGER," + "iscover INTEGER," + "module TEXT," + "fee_album_id TEXT,"
                + "statuscode INTEGER," + "uploadstate INTEGER DEFAULT 0,"
                + "mix_id INTEGER DEFAULT 0,"
                + "filetype INTEGER NOT NULL DEFAULT 0,"
                + "downloadtype INTEGER NOT NULL DEFAULT 0,"
                + "source_hash TEXT,"
                // 下载歌曲的类型
                + "downloadsongtype TEXT,"
                + "fee_type INTEGER DEFAULT 0,"
                // 暂停
                + "is_pause INTEGER DEFAULT 0" + ");");

        // _id here is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is an alias for the rowid.
        // After the row with the highest id is deleted, SQLite may hand that id out again, which
        // the AUTOINCREMENT tables in this method never do.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_operate (" +
                "_id INTEGER PRIMARY KEY," +
                "type INTEGER," +
                //歌曲musicId（音乐库的主键）
                "musicId INTEGER," +
                //歌单ID：本地创建的歌单和收藏的歌单标识
                "localListId INTEGER," +
                //服务器上歌单ID标识
                "serverListId INTEGER," +
                "global_id TEXT," +
                "playlistName TEXT," + "hashValue TEXT," + "sqHashValue TEXT," + "h320HashValue TEXT," + "duration INTEGER," +
                "size INTEGER," + "weight INTEGER," + "bitrate INTEGER," + "displayName TEXT," +
                "extname TEXT," + "fileID INTEGER," + "listVersion INTEGER," + "addtime INTEGER," + "updatetime INTEGER," + "useraccount TEXT," +
                "fee_album_id TEXT,"
                + "mix_id INTEGER DEFAULT 0,"
                + "status INTEGER DEFAULT 0);");
        // Shares most of its columns with the songs table, but hashValue here is NOCASE without
        // UNIQUE, so the same hash can appear in many rows. record_type defaults to 0, while
        // mix_id has no default and is NULL when not supplied.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS music_hunter_record (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "sid INTEGER," +
                        "display_name TEXT," +
                        "trackName TEXT," +
                        "topic TEXT," +
                        "albumName TEXT," +
                        "album_id INTEGER," +
                        "track_id INTEGER," +
                        "artistName TEXT," +
                        "genre TEXT," +
                        "artist_id INTEGER," +
                        "add_date INTEGER," +
                        "modified_date INTEGER," +
                        "sorted_index FLOAT," +
                        "size INTEGER," +
                        "hashValue TEXT COLLATE NOCASE ," +
                        "bitrate INTEGER," +
                        "duration INTEGER," +
                        "m4a_size INTEGER," +
                        "m4a_hash TEXT COLLATE NOCASE," +
                        "m4aUrl TEXT," +
                        "size_320 INTEGER," +
                        "hash_320 TEXT COLLATE NOCASE," +
                        "sq_hash TEXT COLLATE NOCASE," +
                        "sq_size INTEGER, " +
                        "RES_HASH TEXT COLLATE NOCASE," +
                        "RES_SIZE INTEGER, " +
                        "SUPER_HASH TEXT COLLATE NOCASE," +
                        "SUPER_SIZE INTEGER, " +
                        "mvHashvalue TEXT COLLATE NOCASE," +
                        "mvtrack INTEGER," +
                        "mvtype INTEGER," +
                        "mv_match_time INTEGER, " +
                        "save_date_time TEXT, " +
                        "result_type INTEGER, " +
                        "save_path TEXT, " +
                        "result_type_count INTEGER, " +
                        "record_type INTEGER default 0, " +
                        "finish_time REAL," +
                        "songType TEXT," +
                        "mix_id INTEGER," +
                        "is_server_hash BOOLEAN" +
                        ");");

        // hash is UNIQUE under NOCASE, which allows one row per hash regardless of letter case.
        // Inserting a hash that already exists fails; it does not replace the existing row.
        db.execSQL("CREATE TABLE IF NOT EXISTS mvinfo (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "videoid INTEGER,"
                + "hash TEXT COLLATE NOCASE UNIQUE," + "lehash TEXT COLLATE NOCASE," + "lesize INTEGER," + "sdhash TEXT COLLATE NOCASE," + "sdsize INTEGER,"
                + "hdhash TEXT COLLATE NOCASE," + "hdsize INTEGER," + "sqhash TEXT COLLATE NOCASE," + "sqsize INTEGER," + "rqhash TEXT COLLATE NOCASE,"
                + "rqsize INTEGER," + "filename TEXT,"
                + "singer TEXT,"
                + "mvinfo TEXT," + "user_id TEXT," + "img_url TEXT COLLATE NOCASE," + "video_type INTEGER," + "add_date INTEGER," + "modified_date INTEGER" + ");");

        // UNIQUE(msgid, myuid, tag) stops the same message id from being stored twice for one user
        // and tag. Every column except _id is NOT NULL with no default, so an insert that leaves
        // out any of them fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER NOT NULL ," +
                "tag TEXT NOT NULL ," +
                "msgid INTEGER NOT NULL ," +
                "message TEXT NOT NULL," +
                "addtime INTEGER NOT NULL," +
                "myuid INTEGER NOT NULL, " +
                "islast INTEGER NOT NULL, " +
                "type INTEGER NOT NULL, " +
                "sendstate INTEGER NOT NULL, " +
                "isdelete INTEGER NOT NULL, " +
                "isMsgDone INTEGER NOT NULL, " +
                "showType INTERGER NOT NULL, " +
                "msgtype INTERGER NOT NULL, " +
                "UNIQUE(msgid, myuid, tag));");

        // The UNIQUE clause allows one row per (myuid, tag) pair. Unlike msg, its columns accept
        // NULL, and a row can hold only some of the counters.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_extra (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "myuid INTEGER ," +
                "tag TEXT ," +
                "ser_rd_msgid INTEGER ," +
                "loc_rd_msgid INTEGER ," +
                "ser_max_msgid INTEGER ," +
                "ser_unread_count INTEGER ," +
                "UNIQUE(myuid, tag));");

        // Has no uniqueness rule, so the same pair of ids can be recorded more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_con (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "myuid INTEGER ," +
                "tag TEXT ," +
                "oldid INTEGER ," +
                "newid INTEGER );");
        // The index leads with tag, so lookups by tag alone, or by tag and msgid together, can use
        // it. A query that filters on msgid alone cannot.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_tag_msgid ON msg ( tag,msgid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_extra_tag_msgid ON msg_extra ( tag);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_con_tag_msgid ON msg_con ( tag);");
        // ON CONFLICT REPLACE on groupid means that inserting a group that already exists deletes
        // the old row and writes the new one. Because of AUTOINCREMENT, the replacement row gets a
        // new, higher _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS kuqun_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "groupid INTEGER ," +
                "name TEXT ," +
                "url TEXT ," +
                "UNIQUE (groupid) ON CONFLICT REPLACE );");
        // UNIQUE(groupid, memberid) uses the default ABORT rule. Re-inserting an existing member
        // therefore fails instead of overwriting, unlike groupid in kuqun_info.
        db.execSQL("CREATE TABLE IF NOT EXISTS kuqun_member (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "groupid INTEGER NOT NULL ," +
                "memberid INTEGER NOT NULL ," +
                "name TEXT ," +
                "nickname TEXT ," +
                "imgurl TEXT ," +
                "role INTEGER ," +
                "status INTEGER ," +
                "UNIQUE(groupid, memberid));");
        // The index leads with groupid, so it also serves queries that filter by group alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kuqun_mermber_groupid_memberid ON kuqun_member ( groupid,memberid);");

        // Each CHECK(col != '') rejects an empty string but lets NULL through. SQLite does not
        // enforce the lengths in CHAR(n), so a longer value is stored whole. _id is a rowid alias
        // without AUTOINCREMENT, and parentId is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_channellists (" +
                "_id INTEGER PRIMARY KEY," +
                "fmid INTEGER," +
                "fmname TEXT CHECK( fmname != '' ),"
                + "classid INTEGER,"
                + "classname TEXT CHECK( classname != '' )," +
                "history INTEGER," +
                "fmtype INTEGER," +
                "isnew TEXT CHECK( isnew != '' )," +
                "imageurl TEXT CHECK( imageurl != '' ),"
                + "bannerurl TEXT ,"
                + "offset TEXT CHECK( offset != '' )," +
                "fmorder INTEGER," +
                "hashvalue CHAR(32)," +
                "m4a_hash TEXT," +
                "size_320 INTEGER," +
                "hash_320 TEXT," +
                "m4aurl TEXT," +
                "displayname CHAR(256)," +
                "trackname CHAR(256)," +
                "artistname CHAR(100)," +
                "extname CHAR(10)," +
                "duration INTEGER," +
                "bitrate INTEGER," +
                "value1 TEXT CHECK( value1 != '' )," +
                "value2 TEXT CHECK( value2 != '' ),"
                + "value3 TEXT CHECK( value3 != '' ),"
                + "add_date INTEGER," + "modified_date INTEGER," + "parentId TEXT);");

        // author_id defaults to 0. The download-time and flag columns have no default and are NULL
        // until they are set.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_full_screen_avatar (" + "_id INTEGER PRIMARY KEY," + "artist_name TEXT,"
                + "author_id INTEGER DEFAULT 0,"
                + "show_mode INTEGER," + "last_download_time INTEGER," + "set_photo_from_user INTEGER," + "small_avatar_lastDown INTEGER, "
                + "small_avatar_url TEXT, " + "avatar_down_num INTEGER, " + "set_photo_update_to_720 INTEGER," + "add_date INTEGER," + "modified_date INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets (" + "_id INTEGER PRIMARY KEY," + "path " + "TEXT," + "offset INTEGER," + "ext1 TEXT,"
                + "ext2 TEXT," + "add_date INTEGER," + "modified_date " + "INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (" + "_id INTEGER PRIMARY KEY," + "fileName " + "TEXT,"
                + "filePath TEXT,mvHash TEXT,singer TEXT,mvIntro TEXT,mvBitrate INTEGER," + "add_date " + "INTEGER," + "modified_date INTEGER);");


        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kugou_music_hashvalue ON kugou_songs ( hashValue,display_name);");
        // The index leads with fileid, so lookups by fileid, or by fileid with songid, can use it.
        // Lookups by songid alone cannot.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_localmusic_id ON localmusic ( fileid,songid,addedtime);");

        // 初始化插入默认歌单
        ContentValues val1 = new ContentValues(5);
        // The names are read from string resources through the application context. The stored
        // text is therefore in whatever locale is active when this runs, and it stays that way
        // after later locale changes.
        val1.put("name", mContext.getString(R.string.navigation_my_fav));
        // All three starter rows use the same type and create_type values, so only their names and
        // their insertion order tell them apart.
        val1.put("type", 1);
        val1.put("create_type", 1);
        // Each timestamp comes from its own currentTimeMillis call, so add_date and modified_date
        // can differ by a millisecond or more.
        val1.put("add_date", System.currentTimeMillis());
        val1.put("modified_date", System.currentTimeMillis());

        ContentValues val2 = new ContentValues(5);
        val2.put("name", mContext.getString(R.string.menu_recent));
        val2.put("type", 1);
        val2.put("create_type", 1);
        val2.put("add_date", System.currentTimeMillis());
        val2.put("modified_date", System.currentTimeMillis());

        ContentValues val3 = new ContentValues(5);
        val3.put("name", mContext.getString(R.string.netlisten_playlist_name));
        val3.put("type", 1);
        val3.put("create_type", 1);
        val3.put("add_date", System.currentTimeMillis());
        val3.put("modified_date", System.currentTimeMillis());

        // The rows are inserted in this order, so in a table created empty just above they get _id
        // 1, 2 and 3. The "name" argument is used only when the values are empty, which never
        // happens here. If a resource string were empty, the name CHECK would fail and insert
        // would return -1 instead of throwing, and the remaining inserts would still run.
        db.insert("kugou_playlists", "name", val1);
        db.insert("kugou_playlists", "name", val2);
        db.insert("kugou_playlists", "name", val3);

        FileManagerDBHelper.createFileDBTable(db);

        // fileid is UNIQUE, which gives one counter row per file. A second insert for the same
        // fileid fails, so an existing count has to be changed with an update. playcount starts at
        // 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS playcount (" + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "fileid integer UNIQUE," + "playcount integer DEFAULT 0);");

        db.execSQL(FileManagerSql.createTableSql);

        db.execSQL("CREATE TABLE IF NOT EXISTS localalbum (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "albumid INTEGER," +
                "albumname TEXT," +
                "album_pinying TEXT," +
                "album_pinying_simple TEXT," +
                "album_digit TEXT," +
                "album_digit_simple TEXT," +
                "albumartist TEXT," +
                "albumicon TEXT," +
                "tracknumber INTEGER," +
                "type INTEGER," +
                "oid INTEGER," +
                "orid INTEGER," +
                "addedtime INTEGER," +
                "lastmotifytime INTEGER," +
                "publishtime text);");

        // The UNIQUE rule on name stops a name from being stored twice, so a repeated insert fails
        // instead of adding a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS toptenthousand (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT UNIQUE);");


        db.execSQL("CREATE INDEX IF NOT EXISTS idx_name ON toptenthousand ( name );");

        // Columns declared LONG get NUMERIC affinity under SQLite's type rules, because the type
        // name contains no "INT". Whole numbers written to them are still stored as integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS lyriclist (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "lyric_id INTEGER,"
                + "default_offset INTEGER," + "is_user_set INTEGER," + "lyric_audit_status INTEGER," + "lyric_upload_status INTEGER," + "is_user_closed INTEGER,"
                + "lyric_file_name TEXT," + "last_download_time TEXT," +
                "recommend_heat TEXT," +
                "lyric_user_id LONG," +
                "lyric_user_nick_name TEXT," +
                "lyric_user_date INTEGER," +
                "lyric_user_nick_avatar TEXT," +
                "lyric_song_hash TEXT," +
                "lyric_song_name TEXT," +
                "lyric_song_duration LONG," +
                "lyric_song_display_name TEXT," +
                "lyric_artist_name TEXT" +
                ");");


        // is_third starts at -1, so a row that has never been set can be told apart from one
        // explicitly set to 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS third_songs (" + "_id integer PRIMARY KEY AUTOINCREMENT," + "old_hash TEXT," + "new_hash TEXT,"
                + "is_third integer DEFAULT -1" + ");");

        // UNIQUE(friend_id) allows one row per friend id, and a duplicate insert fails under
        // ABORT.
        db.execSQL("CREATE TABLE IF NOT EXISTS friends (" + "_id integer PRIMARY KEY AUTOINCREMENT," + "friend_id TEXT," + "name_ting TEXT," + "name_kan TEXT,"
                + "name_chang TEXT," + "name_wan TEXT," + "headurl_ting TEXT," + "headurl_kan TEXT," + "headurl_chang TEXT," + "headurl_wan TEXT,"
                + "pingyin_name TEXT," + "pingyin_name_simple TEXT," + "UNIQUE(friend_id));");

        // Allows one row per (user_id, tag). ser_state defaults to 0 and group_msg_notify_flag to
        // -1, while tag and status have no default and must be supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_setting (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER NOT NULL ," +
                "ser_state INTEGER DEFAULT 0," +
                "tag TEXT NOT NULL ," +
                "status INTEGER NOT NULL ," +
                "group_msg_notify_flag INTEGER DEFAULT -1," +
                "UNIQUE(user_id, tag));");

        // There is no uniqueness rule on user_id or self_user_id, so several rows can describe the
        // same pair of users.
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo_relation (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "gender INTEGER," +
                "source INTEGER," +
                "grade INTEGER," +
                "relation INTEGER," +
                "is_star INTEGER," +
                "live_status INTEGER," +
                "live_notice INTEGER," +
                "star_vip INTEGER," +
                "tme_star_vip INTEGER," +
                "biz_vip INTEGER," +
                "auth_info TEXT," +
                "is_friend INTEGER," +
                "live_addr TEXT," +
                "friend_letter TEXT," +
                "add_time LONG," +
                "remark TEXT," +
                "self_user_id INTEGER" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS player_cd_ad (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ad_id TEXT," +
                "hash TEXT," +
                "authorName TEXT," +
                "albumId INTEGER," +
                "authorId INTEGER," +
                "dead_line LONG," +
                "modified_time LONG" +
                ")");

        // UNIQUE(user_id, singer_id) allows one follow row per user and singer. The name, picture
        // and add-time columns are NOT NULL with no default, so an insert without them fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_follow_singer (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER NOT NULL ," +
                "singer_id LONG NOT NULL ," +
                "singer_name TEXT NOT NULL ," +
                "singer_pic TEXT NOT NULL," +
                "pingyin_name TEXT ," +
                "pingyin_name_simple TEXT ," +
                "singer_addtime LONG NOT NULL," +
                "singer_fans_num LONG," +
                "singer_user_id INTEGER," +
                "UNIQUE(user_id, singer_id));");

        // UNIQUE(mobile) applies across all users: a mobile number can appear in only one row,
        // whatever its user_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts_kg_friend (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER NOT NULL ," +
                "user_name TEXT NOT NULL ," +
                "mobile TEXT NOT NULL ," +
                "nick_name TEXT NOT NULL," +
                "pic TEXT NOT NULL," +
                "UNIQUE(mobile));");

        db.execSQL("CREATE TABLE IF NOT EXISTS errormusic (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "error_hash TEXT,"
                + "correct_hash TEXT" + ");");

        // type, state, progress and error_code start at 0, while old_server_id and create_time
        // start at -1.
        db.execSQL("CREATE TABLE  IF NOT EXISTS ugctask ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER DEFAULT 0," +
                "state INTEGER DEFAULT 0," +
                "progress INTEGER DEFAULT 0," +
                "message TEXT," +
                "content TEXT," +
                "user TEXT," +
                "error_code INTEGER DEFAULT 0," +
                "old_server_id INTEGER DEFAULT -1," +
                "create_time INTEGER DEFAULT -1)");

        //最近歌单
        db.execSQL("CREATE TABLE IF NOT EXISTS recentplaylist" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "global_id TEXT," +
                "list_id INTEGER," +
                "list_count INTEGER," +
                "lastplaytime INTEGER," +
                "special_id INTEGER," +
                "list_type INTEGER," +
                "list_source INTEGER," +
                "source_type INTEGER," +
                "user_id INTEGER," +
                "list_user_id INTEGER," +
                "is_album INTEGER," +
                "singer_name TEXT," +
                "list_img TEXT," +
                "list_name TEXT," +
                "musiclib_id INTEGER" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS audioclimax (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "hash TEXT,"
                + "audio_id INTEGER," + "start_time LONG," + "end_time LONG," + "add_time LONG" + ");");

        // mixsongid defaults to -1. The other id and time columns have no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS authorid (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "fileName TEXT," +
                "hash TEXT," +
                "authorId INTEGER," +
                "modified_time LONG," +
                "mixsongid LONG DEFAULT -1" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS author_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "authorId INTEGER," +
                "author_name TEXT" +
                ")");

        //专辑写真
        db.execSQL("CREATE TABLE IF NOT EXISTS album_avatar (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "album_id INTEGER," +                       //专辑id
                "avatar_num INTEGER," +                     //写真数量
                "album_down_time INTEGER" +                 //专辑写真拉取时间
                ")");

        //插桩APM 数据
        db.execSQL("CREATE TABLE IF NOT EXISTS apm_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "identify TEXT ," +
                "bussiness TEXT ," +
                "time BIGINT ," +
                "type TEXT ," +
                "UNIQUE (_id) ON CONFLICT REPLACE );");


        //我关注的视频收藏列表
        db.execSQL("CREATE TABLE IF NOT EXISTS mv_care_list (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "loginuser_id INTEGER NOT NULL ," +
                "video_id INTEGER , " +
                "mv_tag INTEGER , " +
                "mv_addtime LONG , " +
                "UNIQUE(loginuser_id,video_id));");

        //视频最近播放
        db.execSQL("CREATE TABLE IF NOT EXISTS mv_recent (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "video_id INTEGER,hash TEXT COLLATE NOCASE,"
                + "recent_time INTEGER" + ");");

        //播放统计
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_play_statistics (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "song_hash TEXT," +
                "play_duration TEXT COLLATE NOCASE," +
                "play_moment TEXT COLLATE NOCASE," +
                "last_play_moment INTEGER," +
                "last_play_status_moment INTEGER," +
                "play_status TEXT COLLATE NOCASE" +
                ");");


        // The uniqueness rule covers the pair, so the same singer_id with a different singer_name
        // is stored as a second row. singer_name is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_singer_user (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "singer_id INTEGER ," +
                "singer_avatar TEXT ," +
                "singer_settled INTEGER  ," +
                "singer_name TEXT NOT NULL ,"
                + "UNIQUE(singer_id, singer_name));");

        // UNIQUE(contact_id) allows one row per contact, and a repeated insert fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_local_contact (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "contact_id TEXT ," +
                "mobile_number TEXT ," +
                "contact_name TEXT  ,"
                + "UNIQUE(contact_id));");

        // Allows one row per (user_id, contact_id), so the same contact can appear once under each
        // user.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_contact_register_user (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER ," +
                "contact_id TEXT ," +
                "contact_name TEXT ," +
                "kg_name TEXT ," +
                "kg_id INTEGER ," +
                "kg_pic TEXT ," +
                "is_new INTEGER  ," +
                "follow_status INTEGER  ,"
                + "UNIQUE(user_id, contact_id));");

        // UNIQUE(user_id) allows at most one row per user under the default ABORT rule. A second
        // insert for that user fails, so new data has to be written with an update.
        db.execSQL("CREATE TABLE IF NOT EXISTS contact_friend_notification_message (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER ," +
                "type INTEGER ," +
                "add_time INTEGER ," +
                "flags INTEGER ," +
                "new_friend_name TEXT ," +
                "new_friend_mobile TEXT ,"
                + "UNIQUE(user_id));");

        db.execSQL(LocalMusicFeeStatusTable.createTableSql);

        // filepath is UNIQUE and NOT NULL. The filesize CHECK rejects 0 and negative sizes, while
        // a NULL size still passes because a NULL check result counts as a pass. filehash and
        // parentpath are NOT NULL as well.
        db.execSQL("CREATE TABLE IF NOT EXISTS sharelibrary (" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "filepath text UNIQUE not null, " +
                "filesize integer check(filesize>0), " +
                "fileid integer default 0, " +
                "filehash text not null, " +
                "parentpath text not null, " +
                "lastmodified integer default 0, " +
                "count integer default 0, " +
                "updatetime integer default 0, " +
                "updatestate boolean default false, " +
                "hashattr text)");

        // song_hash is NOT NULL. display_name compares case-insensitively through NOCASE.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS personal_fm_setting_song (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                        "weight INTEGER ," +
                        "song_hash TEXT NOT NULL ," +
                        "display_name TEXT COLLATE NOCASE ," +
                        "add_time INTEGER ," +
                        "from_type INTEGER ," +
                        "user_id INTEGER " +
                        ");");

        // There is no uniqueness rule, so the same commentid or fileid can be stored many times.
        db.execSQL("CREATE TABLE IF NOT EXISTS musiczone (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "commentid INTEGER," +
                "fileid INTEGER," +
                "userid INTEGER," +
                "listid INTEGER," +
                "dynamic_userid INTEGER," +
                "dynamic_type INTEGER," +
                "sex INTEGER," +
                "username TEXT," +
                "userpic TEXT," +
                "collect_time TEXT," +
                "comment TEXT," +
                "music TEXT," +
                "stat TEXT," +
                "user_extra_info TEXT" +
                ");");

        // A row can hold both song_id and song_hash. Neither column is unique or indexed.
        db.execSQL("CREATE TABLE IF NOT EXISTS valid_local_recentplay " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid INTEGER," +
                "song_id INTEGER," +
                "song_hash TEXT," +
                "lastplaytime INTEGER," +
                "mix_id INTEGER," +
                "local_type INTEGER" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS lyricscanstatus (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "hash TEXT," + "status INTEGER" + ");");

        // recommend_offset, follow_type and sid default to 0. The other columns are NULL when not
        // supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS musiczone_recommend (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "fileid INTEGER," +
                "userid INTEGER," +
                "dynamic_userid INTEGER," +
                "dynamic_type INTEGER," +
                "sex INTEGER," +
                "username TEXT," +
                "userpic TEXT," +
                "collect_time TEXT," +
                "music TEXT," +
                "recommend_offset INTEGER DEFAULT 0," +
                "stat TEXT," +
                "follow_type INTEGER DEFAULT 0," +
                "similar TEXT," +
                "user_extra_info TEXT," +
                "origin_music_Hash TEXT," +
                "sid INTEGER DEFAULT 0" +
                ");");

        // The upload status, error, pause, progress, upload_id, album_id and new_mix_id columns
        // all default to 0. The TEXT columns have no default and are NULL when not supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS music_cloud " +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userid INTEGER," +
                        "song_id INTEGER," +
                        "cloud_file_id INTEGER," +
                        "file_name TEXT ," +
                        "track_name TEXT," +
                        "file_hash TEXT," +
                        "ext TEXT," +
                        "singer_name TEXT," +
                        "hash_value TEXT," +
                        "mix_id INTEGER," +
                        "audio_id INTEGER," +
                        "file_path TEXT," +
                        "file_size INTEGER," +
                        "time_Len INTEGER," +
                        "song_digit_name TEXT, " +
                        "song_digit_name_simple TEXT, " +
                        "song_pinyin_name TEXT, " +
                        "song_pinyin_name_simple TEXT, " +
                        "singer_digit_name TEXT, " +
                        "singer_digit_name_simple TEXT, " +
                        "singer_pinyin_name TEXT, " +
                        "singer_pinyin_name_simple TEXT, " +
                        "upload_status INTEGER DEFAULT 0," +
                        "upload_error INTEGER DEFAULT 0," +
                        "upload_net_error_code INTEGER DEFAULT 0," +//返回及网络错误码
                        "is_pause INTEGER DEFAULT 0," +
                        "quality_type INTEGER, " +
                        "uploaded_length INTEGER DEFAULT 0, " +
                        "upload_host TEXT, " +
                        "upload_id INTEGER DEFAULT 0, " +
                        "local_file_hash TEXT, " +
                        "album_id INTEGER DEFAULT 0, " +
                        "album_name TEXT, " +
                        "album_cover TEXT, " +
                        "new_mix_id INTEGER DEFAULT 0, " +
                        "ext_params TEXT, " +
                        "disk_fsid TEXT, " +
                        "file_dlink TEXT," +
                        "local_file_id TEXT " +
                        ")");

        //网盘歌曲表
        db.execSQL("CREATE TABLE IF NOT EXISTS external_disk_music (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid INTEGER," +
                "file_name TEXT," +
                "disk_fs_id TEXT," +
                "file_category INTEGER," +
                "file_size INTEGER," +
                "file_dlink TEXT " +
                ")");

        // expiredtime is stored as TEXT. SQLite compares TEXT values as strings, so the format
        // decides how ordering by this column behaves.
        db.execSQL("CREATE TABLE IF NOT EXISTS searchh5dao (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "h5id TEXT,expiredtime TEXT,h5url TEXT);");

        // model_user_select_break_in_stage defaults to -1, while the progress and stage columns
        // default to 0. The time columns have no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS break_in_device (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "user_id INTEGER," + "device_using INTEGER," + "brand_id INTEGER," + "brand_name TEXT," +
                "brand_logo TEXT," + "model_count TEXT," + "model_id INTEGER," + "model_name TEXT," + "model_icon TEXT," + "model_break_in_time LONG," +
                "model_stage_remain_time LONG," + "model_break_in_progress INTEGER DEFAULT 0," + "model_break_in_stage INTEGER DEFAULT 0," +
                "model_user_select_break_in_stage INTEGER DEFAULT -1," + "model_user_select_break_in_time LONG" + ");");

        //试听部分下载
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS fee_listen_part (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "file_hash TEXT COLLATE NOCASE," +
                        "music_hash TEXT COLLATE NOCASE," +
                        "file_id INTEGER," +
                        "start_ms LONG," +
                        "ed_ms LONG," +
                        "start_byte LONG," +
                        "end_byte LONG," +
                        "create_time LONG " +
                        ");");

        //网盘用户
        db.execSQL("CREATE TABLE IF NOT EXISTS external_disk_user (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "baidu_code TEXT," +
                "user_id INTEGER," +
                "user_name TEXT," +
                "net_disk_name TEXT," +
                "avatat_url TEXT," +
                "vip_type INTEGER," +
                "expires_in LONG," +
                "access_token TEXT," +
                "refresh_access_token TEXT," +
                "status INTEGER " +
                ")");

        //合辑循环播放记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS collect_special_play (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "play_time TEXT COLLATE NOCASE," +
                "global_id TEXT ," +
                "special_id TEXT ," +
                "time_cycle INTEGER," +
                "special_count INTEGER," +
                "full_count INTEGER" +
                ");");
    }

    /**
     * Builds a new list on every call, in ascending order of the number each entry is constructed
     * with. Some numbers are skipped, for example 6, 12 and 25, and 76 and 77 are each given to
     * two entries, which keep the order in which they are added. Entries come either from
     * Migration subclass constructors or from static factory methods on table and contract
     * classes.
     */
    @Override
    protected List<Migration> onRegisterOperation() {
        // Guarded by the enabled flag, so nothing is logged unless debug logging is switched on.
        if (DebugLog.enabled) {
            DebugLog.log("DatabaseHelperV7_DB_CHECK","onRegisterOperation");
        }
        List<Migration> migrations = new ArrayList<>();
        // List order is insertion order. A new entry goes at the end with a number above the last
        // one, so the ascending order is kept.
        migrations.add(new FileManagerDbMigration(1));
        migrations.add(new PlayCountMigration(2));
        migrations.add(new LocalAlbumMigration(3));
        migrations.add(new MusicHunterRecordMigration(4));
        migrations.add(new AccompanimentColumnMigration(5));
        migrations.add(new TopTenThousandMigration(7));
        migrations.add(new DownloadModuleMigration(8));
        migrations.add(new DownloadStateColumns(9));
        migrations.add(LyricListTable.createUpgrade(10));
        migrations.add(new ThirdSongsMigration(11));
        migrations.add(new MvInfoMigration(13));
        migrations.add(ErrorMusicContract.createTable(14));
        migrations.add(new FeeAlbumIdColumns(15));
        migrations.add(new AuthorIdColumnMigration(16));
        migrations.add(new CreateMessageTables(17));
        migrations.add(new PinyinColumnDropMigration(18));
        migrations.add(new SongFlagMigration(19));
        migrations.add(MsgTable.createSchema(20));
        migrations.add(KuqunMemberTable.createSchema(21));
        migrations.add(UserInfoRelationContract.friendLetterColumnUpgrade(22));
        migrations.add(FileColumns.addSongNameColumn(23));
        migrations.add(UserInfoRelationContract.genderColumnUpgrade(24));
        migrations.add(new UserFollowSingerMigration(26));
        migrations.add(MsgSettingTable.createSchema(27));
        migrations.add(new PinyinNameColumnsMigration(28));
        migrations.add(PlaylistOperateTable.createMigration(29));
        migrations.add(new CorrectSongColumns(30));
        migrations.add(AdTableContract.createMigration(31));
        migrations.add(AdTableContract.createUpgradeMigration(32));
        migrations.add(RecentPlaylistContract.createTable(34));
        migrations.add(KgFriendTable.createSchema(35));
        migrations.add(new HunterRecordFinishTimeMigration(36));
        migrations.add(FileColumns.addThumbnailColumn(37));
        migrations.add(new SingerFansNumMigration(38));
        migrations.add(MusicHunterRecordContract.topicColumnMigration(39));
        migrations.add(DownloadTaskContract.addSourceHashColumn(40));
        migrations.add(new UgcTaskMigration(41));
        migrations.add(AudioClimaxContract.createTable(42));
        migrations.add(new AuthorIdMigration(45));
        // This is the only entry obtained through a singleton provider's instance method rather
        // than a constructor or a static factory.
        migrations.add(MigrationProvider.getInstance().createMigration(46));
        migrations.add(UserInfoRelationContract.starVipColumnUpgrade(47));
        migrations.add(new PlaylistHashColumns(48));
        migrations.add(new SyncUserIdColumns(49));
        migrations.add(ApmTable.createTable(50));
        migrations.add(new ChannelParentIdMigration(51));
        migrations.add(new MvCareListMigration(53));
        migrations.add(AlbumAvatarTable.createAlbumAvatarTable(54));

        migrations.add(LocalAlbumTable.createUpgrade(55));
        migrations.add(UserFollowSingerContract.singerUserColumnUpgrade(57));

        migrations.add(new SingerUserTableMigration(58));

        migrations.add(UserInfoRelationContract.authInfoColumnUpgrade(59));
        migrations.add(new ContactTablesMigration(60));
        migrations.add(RecentPlaylistContract.addMusiclibIdColumn(61));
        migrations.add(FriendNotificationStore.createMigration(62));
        migrations.add(SongProviderUris.createResHashMigration(63));
        migrations.add(MusicHunterRecordContract.recordTypeColumnMigration(65));
        migrations.add(new LyricUserColumns(66));
        migrations.add(new DownloadAndPlayStatsMigration(75));
        migrations.add(new UserInfoTmeStarVip(76));
        // Shares the number 76 with the UserInfoTmeStarVip entry just above. In the list this one
        // comes second.
        migrations.add(SongsDatabase.createPublishYearMigration(76));
        migrations.add(new GroupMsgNotifyFlag(77));

        // Shares the number 77 with the GroupMsgNotifyFlag entry just above. In the list this one
        // comes second.
        migrations.add(new MusicZoneMigration(77));
        migrations.add(new PersonalFmSettingSongMigration(78));


        migrations.add(new LyricUserDateColumns(79));
        migrations.add(new MixIdColumnMigration(80));
        migrations.add(UserInfoRelationContract.bizVipColumnUpgrade(81));
        migrations.add(new ShareLibraryTable(82));
        migrations.add(RecentPlayStatisticsContract.createMigration(83));
        migrations.add(new LyricAuditStatus(84));
        migrations.add(new ValidLocalRecentPlayMigration(86));
        migrations.add(LyricScanStatusTable.createUpgrade(87));
        migrations.add(SongsDatabase.createLanguageMigration(88));
        migrations.add(new LyricUploadColumns(89));

        migrations.add(new MusicZoneRecommendMigration(91));
        migrations.add(SongsDatabase.createUserSetLanguageMigration(92));

        migrations.add(new MusicZoneColumns(93));
        migrations.add(new MusicZoneRecommendSid(94));
        migrations.add(new MusicCloudMigration(95));
        migrations.add(SongsDatabase.createAudioIdMigration(96));
        migrations.add(PlaylistSongTable.buildCloudColumnUpgrade(97));
        migrations.add(SearchH5DaoContract.createTable(98));
        migrations.add(DaoTableContract.createTable(99));
        migrations.add(LocalMusicFeeStatusTable.createUpgrade(100));
        migrations.add(new BreakInDeviceMigration(101));
        migrations.add(BreakInDeviceContract.createMigration(102));
        migrations.add(new FeeListenPartMigration(103));
        migrations.add(DownloadTaskContract.addDownloadSongTypeColumn(104));
        // Six consecutive factory calls on the same class, numbered 105 to 110, each added as its
        // own entry.
        migrations.add(MusicCloudMigrations.upgradeUploadColumns(105));
        migrations.add(MusicCloudMigrations.upgradePauseColumn(106));
        migrations.add(MusicCloudMigrations.upgradeLocalFileHash(107));
        migrations.add(MusicCloudMigrations.upgradeFileName(108));
        migrations.add(MusicCloudMigrations.upgradeNewMixId(109));
        migrations.add(MusicCloudMigrations.upgradeExtParams(110));
        migrations.add(new AlbumColumnsMigration(111));
        migrations.add(new ExternalDiskMusicMigration(112));

        migrations.add(MusicCloudMigrations.upgradeDiskFsid(113));
        migrations.add(MusicHunterRecordContract.resHashColumnMigration(114));
        migrations.add(new MusicHunterMixId(115));

        migrations.add(new ExternalDiskUserMigration(116));
        migrations.add(SongsDatabase.createQualityMapMigration(117));
        migrations.add(SongsDatabase.createImgUrlMigration(118));
        migrations.add(CollectSpecialPlayContract.createTable(119));
        migrations.add(new GlobalIdMigration(120));
        migrations.add(FileColumns.addRawBitsPerSampleColumn(121));
        // The highest number in the list, 122.
        migrations.add(DownloadTaskContract.addFeeTypeColumn(122));
        // Each call returns a new mutable ArrayList, so changes a caller makes to it do not carry
        // over to the next call.
        return migrations;
    }
}
