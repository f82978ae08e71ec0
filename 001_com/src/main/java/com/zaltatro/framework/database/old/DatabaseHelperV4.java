/*
 * Builds and migrates the app's local SQLite music database at schema version 5. onCreate lays
 * down eight tables: songs, playlists, channel lists, play records, playlist songs, lyric offsets,
 * and song and MV downloads. It then adds two delete triggers and four indexes, and seeds three
 * playlists. onUpgrade instead adds, step by step from the stored version, the columns an older
 * file lacks. Each column add checks columnIsExist first, so a column already present is left
 * alone. The helper holds the Context only to read the seeded playlist names from string
 * resources.
 */
package com.zaltatro.framework.database.old;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.SongTableUpgrader;

public class DatabaseHelperV4 extends SQLiteOpenHelper {
	/**
	 * Kept so onCreate can resolve the localized names of the seeded playlists through getString.
	 */
	private Context context;

	public DatabaseHelperV4(Context context) {
		// Version 5 is the target: SQLiteOpenHelper calls onCreate for a new file and onUpgrade
		// when the stored version is lower. For example, a stored version 3 runs the below-4 and
		// below-5 branches.
		super(context, "ShoujiKugouMusic.db", null, 5);
		this.context = context;
	}

	/**
	 * The fresh schema already contains every column the upgrade steps add, such as
	 * file_digit_name, m4a_hash and mv_match_time, so a new install needs no onUpgrade pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        
        //创建歌曲表
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs ("
                + "_id INTEGER PRIMARY KEY,"
                + "sid INTEGER,"
                + "type INTEGER,"/*类型*/
                + "display_name TEXT,"
                + "trackName TEXT,"
                + "albumName TEXT,"
                + "album_id INTEGER,"
                + "track_id INTEGER,"
                + "artistName TEXT,"
                + "genre TEXT,"
                + "artist_id INTEGER,"
                + "size INTEGER,"
                + "m4a_size INTEGER,"
                + "m4a_hash TEXT,"
                + "size_320 INTEGER,"/*320码率的尺寸*/
                + "hash_320 TEXT,"/*320码率的hash*/
                + "duration INTEGER,"
                + "hashValue TEXT,"
                + "m4aUrl TEXT,"/*m4a路径*/
                + "mvHashvalue TEXT,"
                + "mvtrack INTEGER,"
                + "mvtype INTEGER,"
                + "mv_match_time INTEGER,"
                + "bitrate INTEGER,"
                + "extName TEXT,"/*扩展名*/
                + "filePath TEXT,"
                + "parentPath TEXT,"
                + "error INTEGER,"
                + "netType INTEGER,"
                + "playCount INTEGER,"
                + "mime_type TEXT,"/*mimetype*/
                + "alphabet CHAR(1),"
                + "is_delete BOOLEAN,"
                + "add_date INTEGER,"
                + "mix_id INTEGER DEFAULT 0,"
                + "modified_date INTEGER,"
                + "sorted_index FLOAT,"
                + "file_pinyin_name TEXT,"
                + "file_pinyin_name_simple TEXT,"
                + "file_digit_name TEXT,"
                + "file_digit_name_simple TEXT,"
                + "quality INTEGER DEFAULT -1,"
                + "sq_hash TEXT,"/*SQ HASH*/
                + "sq_size INTEGER,"/*SQ SIZE*/
                + "SQ_DURATION INTEGER,"
                + "SQ_BITRATE INTEGER,"
                + "RES_HASH TEXT,"/*RES HASH*/
                + "RES_SIZE INTEGER,"/*RES SIZE*/
                + "RES_DURATION INTEGER,"
                + "RES_BITRATE INTEGER,"
                + "SUPER_HASH TEXT,"/*SUPER_HASH*/
                + "SUPER_SIZE INTEGER,"/*SUPER_SIZE*/
                + "SUPER_DURATION INTEGER,"
                + "SUPER_BITRATE INTEGER,"
                + "accompaniment_hash TEXT,"/*灌唱hash*/
                + "accompaniment_time INTEGER,"/*灌唱演唱时间*/
                + "author_id INTEGER,"
                + "flag INTEGER );");/*特殊标识,*/
        
		//创建歌单表
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "global_id TEXT, "
				+ "name TEXT CHECK( name != '' ),"
				+ "type INTEGER,"
				+ "create_type INTEGER,"
				+ "list_id INTEGER DEFAULT 0,"
				+ "weight INTEGER,"
				+ "version INTEGER,"
				+ "add_date INTEGER,"
				+ "modified_date INTEGER,"
				+ "status INTEGER DEFAULT 0, "
				+ "userAccount TEXT,"
				+ "list_type INTEGER DEFAULT 0,"
				+ "list_create_userid TEXT,"
				+ "list_create_listid TEXT,"
				+ "list_create_username TEXT,"//歌单创建者的昵称
				+ "list_ico TEXT,"//歌单封面图片
				+ "list_tags TEXT,"//歌单标签
				+ "list_intro TEXT,"
				+ "list_create_version INTEGER,"
				+ "list_create_source INTEGER DEFAULT 1,"
				+ "list_album_id INTEGER DEFAULT 0,"
				+ "list_create_time INTEGER,"
				+ "list_fav_version INTEGER DEFAULT 0"
				+ ");");

		//创建电台歌曲表
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_channellists ("
				+ "_id INTEGER PRIMARY KEY," 
				+ "fmid INTEGER,"
				+ "fmname TEXT CHECK( fmname != '' ),"
				+ "classid INTEGER,"
				+ "classname TEXT CHECK( classname != '' ),"
				+ "history INTEGER,"
				+ "fmtype INTEGER,"
				+ "isnew TEXT CHECK( isnew != '' ),"
				+ "imageurl TEXT CHECK( imageurl != '' )," 
				+ "bannerurl TEXT ,"
				+ "offset TEXT CHECK( offset != '' )," 
				+ "fmorder INTEGER," 
				+ "hashvalue CHAR(32)," 
				+ "m4a_hash TEXT,"
				+ "size_320 INTEGER," /*320码率的尺寸*/
				+ "hash_320 TEXT," /*320码率的hash*/
				+ "m4aurl TEXT,"
				+ "displayname CHAR(256)," 
				+ "trackname CHAR(256)," 
				+ "artistname CHAR(100)," 
				+ "extname CHAR(10)," 
				+ "duration INTEGER," 
				+ "bitrate INTEGER," 
				+ "value1 TEXT CHECK( value1 != '' )," 
				+ "value2 TEXT CHECK( value2 != '' )," 
				+ "value3 TEXT CHECK( value3 != '' )," 
				+ "add_date INTEGER," 
				+ "modified_date INTEGER," 
				+ "parentId TEXT"
				+ ");");
				
		//创建播放记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_play_record ("
				+ "_id INTEGER PRIMARY KEY," 
				+ "audioid INTEGER," 
				+ "type INTEGER,"
				+ "position INTEGER," + "duration INTEGER," 
				+ "ext1 TEXT," /*作为备用字段用于拓展*/
				+ "ext2 TEXT," 
				+ "ext3 TEXT," 
				+ "add_date INTEGER," 
				+ "modified_date INTEGER" + ");");

		//创建歌单歌曲表
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_songs (" 
				+ "_id INTEGER PRIMARY KEY," 
				+ "sid INTEGER,"
				+ "type INTEGER," /*类型*/
				+ "display_name TEXT," 
				+ "trackName TEXT," 
				+ "albumName TEXT," 
				+ "album_id INTEGER," 
				+ "track_id INTEGER," 
				+ "artistName TEXT," 
				+ "genre TEXT," 
				+ "artist_id INTEGER," 
				+ "size INTEGER,"
				+ "m4a_size INTEGER,"
				+ "m4a_hash TEXT,"
				+ "size_320 INTEGER," /*320码率的尺寸*/
				+ "hash_320 TEXT," /*320码率的hash*/
				+ "duration INTEGER," 
				+ "hashValue TEXT," 
				+ "m4aUrl TEXT," /*m4a路径*/
				+ "mvHashvalue TEXT," 
				+ "mvtrack INTEGER,"
				+ "mvtype INTEGER," 
				+ "bitrate INTEGER," 
				+ "extName TEXT," /*扩展名*/
				+ "filePath TEXT," 
				+ "parentPath TEXT," 
				+ "error INTEGER,"
				+ "netType INTEGER," 
				+ "playCount INTEGER," 
				+ "mime_type TEXT," /*mimetype*/
				+ "alphabet CHAR(1)," 
				+ "is_delete BOOLEAN," 
				+ "playlistid INTEGER," 
				+ "songid INTEGER," 
				+ "fileid INTEGER," 
				+ "playorder INTEGER,"
				+ "add_date INTEGER,"
				+ "modified_date INTEGER,"
				+ "file_pinyin_name TEXT,"
				+ "file_pinyin_name_simple TEXT,"
				+ "file_digit_name TEXT,"
				+ "file_digit_name_simple TEXT,"
				+ "downloadStatus INTEGER DEFAULT -1,"
				+ "quality INTEGER DEFAULT -1,"
				+ "sq_hash TEXT,"/*SQ HASH*/
				+ "sq_size INTEGER,"/*SQ SIZE*/
				+ "SQ_DURATION INTEGER,"
				+ "SQ_BITRATE INTEGER,"
				+ "RES_HASH TEXT,"/*RES HASH*/
				+ "RES_SIZE INTEGER,"/*RES SIZE*/
				+ "RES_DURATION INTEGER,"
				+ "RES_BITRATE INTEGER,"
				+ "SUPER_HASH TEXT,"/*SUPER_HASH*/
				+ "SUPER_SIZE INTEGER,"/*SUPER_SIZE*/
				+ "SUPER_DURATION INTEGER,"
				+ "SUPER_BITRATE INTEGER"
				+ ");");

		 //创建歌词偏移量表
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets ("
                + "_id INTEGER PRIMARY KEY,"
                + "path TEXT,"
                + "offset INTEGER,"
                + "ext1 TEXT," /*作为备用字段用于拓展*/
                + "ext2 TEXT,"
                + "add_date INTEGER,"
                + "modified_date INTEGER" + ");");
				
		//create download
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_download ("
				+ "_id INTEGER PRIMARY KEY," + "key TEXT,"
				+ "filePath TEXT," + "songHashValue TEXT," + "fileName TEXT," 
				+ "fileSize INTEGER," + "haveRead INTEGER," + "mimeType TEXT,"
				+ "state INTEGER," + "classid INTEGER," 
				+ "ext1 TEXT," /*作为备用字段用于拓展其他的类型*/
				+ "ext2 TEXT," 
				
				+ "ext3 TEXT," 
				+ "ext4 TEXT," 
				+ "ext5 TEXT,"
				+ "add_date INTEGER," 
				+ "modified_date INTEGER," 
				+ "countOff INTEGER DEFAULT 0 " + ");");
		
		//create mv download
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download ("
                + "_id INTEGER PRIMARY KEY," + "fileName TEXT,"
                + "filePath TEXT," 
                + "mvHash TEXT,"
                + "singer TEXT,"
                + "mvIntro TEXT,"
                + "mvBitrate INTEGER,"
                + "add_date INTEGER,"
                + "modified_date INTEGER" + ");");
		
		//创建触发器
		db.execSQL("CREATE TRIGGER kgsong_delete DELETE ON kugou_songs"
				+ " BEGIN DELETE from kugou_playlist_songs where songid"
				+ "=old._id;END;");
		
		// Like the song trigger just above, this trigger cascades deletes in SQL. Deleting a
		// playlist row removes every playlist-songs row whose playlistid equals that row's _id,
		// while the song trigger does the same by songid.
		db.execSQL("CREATE TRIGGER kgplaylist_delete DELETE ON kugou_playlists"
				+ " BEGIN DELETE from kugou_playlist_songs where playlistid"
				+ "=old._id;END;");
		
        //创建索引，
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kugou_songs_filepath_hashvalue ON "
				+ "kugou_songs ( filePath, "
				+ "hashValue, sorted_index );");
		// Lookups of playlist songs by file path and hash can use this index; the songs index
		// above also carries sorted_index as a third key.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_playlist_songs_filepath_hashvalue ON "
				+ "kugou_playlist_songs ( filePath, "
				+ "hashValue );");
        // Covers the songid filter used by the song delete trigger, with playlistid as the second
        // key.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_playlist_songs_songid_playlistid ON "
                + "kugou_playlist_songs ( songid, "
                + "playlistid );");
        // Lookups of a lyric offset by its path can use this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_lyroffset_path ON " 
                + "kugou_lyr_offsets ( " 
                + "path );");

		// Seeds three default playlists. On the empty table the INTEGER PRIMARY KEY gives them _id
		// 1, 2 and 3 in the insert order below.
		ContentValues[] cvs = new ContentValues[3];
		// Capacity 5 matches the five keys put next. All three seed rows share type 1 and
		// create_type 1 and differ only in name.
		cvs[0] = new ContentValues(5);
		// The name column has CHECK(name != ''), so an empty resource string makes this row's
		// insert fail, and db.insert then returns -1 instead of throwing.
		cvs[0].put("name", this.context
				.getString(ResourceIds.StringRes2.navigation_my_fav));
		cvs[0].put("type",
				Integer.valueOf(1));
		cvs[0].put(
				"create_type",
				Integer.valueOf(1));
		// add_date and modified_date come from two separate currentTimeMillis calls, so they can
		// differ by a millisecond or so.
		cvs[0].put("add_date",
				Long.valueOf(System.currentTimeMillis()));
		cvs[0].put("modified_date",
				Long.valueOf(System.currentTimeMillis()));

		cvs[1] = new ContentValues(5);
		cvs[1].put("name", this.context
				.getString(ResourceIds.StringRes2.menu_recent));
		cvs[1].put("type",
				Integer.valueOf(1));
		cvs[1].put(
				"create_type",
				Integer.valueOf(1));
		cvs[1].put("add_date",
				Long.valueOf(System.currentTimeMillis()));
		cvs[1].put("modified_date",
				Long.valueOf(System.currentTimeMillis()));
		
		cvs[2] = new ContentValues(5);
		cvs[2].put("name", this.context
				.getString(ResourceIds.StringRes2.netlisten_playlist_name));
		cvs[2].put("type",
				Integer.valueOf(1));
		cvs[2].put(
				"create_type",
				Integer.valueOf(1));
		cvs[2].put("add_date",
				Long.valueOf(System.currentTimeMillis()));
		cvs[2].put("modified_date",
				Long.valueOf(System.currentTimeMillis()));

		// The nullColumnHack "name" only matters for an empty ContentValues. Each seed row here
		// has five keys, so it has no effect.
		db.insert("kugou_playlists",
				"name", cvs[0]);
		db.insert("kugou_playlists",
				"name", cvs[1]);
		db.insert("kugou_playlists", "name", cvs[2]);
	}
	
	/**
	 * Left empty so that opening a file whose stored version is above 5 keeps the schema as it is;
	 * SQLiteOpenHelper's default downgrade throws.
	 */
	@Override
	@SuppressLint({ "Override" })
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
	}

	/**
	 * Steps are cumulative and keyed on the old version. A version 1 or 2 file runs all three
	 * blocks, a version 3 file the last two, a version 4 file only the last. Any exception skips
	 * the remaining steps and is printed, and onUpgrade still returns normally, so
	 * SQLiteOpenHelper records version 5 anyway.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Versions 1 and 2 share one path: the pinyin columns and m4a_size are added before
			// SongTableUpgrader.upgradeFromV2 is called.
			if ((oldVersion == 1) || (oldVersion == 2)){
                
                upgradeSql(db);
				
				addColumnM4asizeToKugouPlaylistSongs(db);
				
				SongTableUpgrader.upgradeFromV2(db);
			}
			// The digit-name columns are added first, in the same branch, so they exist by the
			// time fillDigitNames is given the database.
			if (oldVersion < 4){
				addColumnSongsDigit(db);
				LocalSongDao.fillDigitNames(db);
			}
			// Adds the MV match time plus the m4a and 320 hash and size columns across the song,
			// playlist-song and channel tables.
			if (oldVersion < 5){
				addColumnToKugouSongs(db);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds file_digit_name and file_digit_name_simple as TEXT to the songs and playlist-songs
	 * tables, each only when missing, so a second call changes nothing.
	 */
	private void addColumnSongsDigit(SQLiteDatabase db){
		String tableName = "kugou_songs";
		String columnName = "file_digit_name";
		if(!columnIsExist(db, tableName, columnName)){
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
			db.execSQL(sql);
		}
		
		columnName = "file_digit_name_simple";
		if(!columnIsExist(db, tableName, columnName)){
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
			db.execSQL(sql);
		}
		
		// The same two variables are reused for the second table, and each check runs per table,
		// so one table can gain a column the other already has.
		tableName = "kugou_playlist_songs";
		columnName = "file_digit_name";
		if(!columnIsExist(db, tableName, columnName)){
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
			db.execSQL(sql);
		}
		
		columnName = "file_digit_name_simple";
		if(!columnIsExist(db, tableName, columnName)){
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
			db.execSQL(sql);
		}
	}
    
    /**
     * Same pattern as addColumnSongsDigit for the pinyin name columns. Rows that already exist get
     * NULL in a column added by ALTER TABLE ADD without a default.
     */
    private void upgradeSql(SQLiteDatabase db) {
        String tableName = "kugou_songs";
        String columnName = "file_pinyin_name";
        if (!columnIsExist(db, tableName, columnName)) {
            String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
            db.execSQL(sql);
        }
        
        columnName = "file_pinyin_name_simple";
        if (!columnIsExist(db, tableName, columnName)) {
            String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
            db.execSQL(sql);
        }
        
        tableName = "kugou_playlist_songs";
        columnName = "file_pinyin_name";
        if (!columnIsExist(db, tableName, columnName)) {
            String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
            db.execSQL(sql);
        }
        
        columnName = "file_pinyin_name_simple";
        if (!columnIsExist(db, tableName, columnName)) {
            String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
            db.execSQL(sql);
        }
    }
	
	/**
	 * If the table itself is absent, columnIsExist reports false and the ALTER throws, which ends
	 * up in onUpgrade's catch.
	 */
	private void addColumnM4asizeToKugouPlaylistSongs(SQLiteDatabase db) {
		String tableName = "kugou_playlist_songs";
		String columnName = "m4a_size";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " INTEGER";
			db.execSQL(sql);
		}
	}
	
	/**
	 * Adds mv_match_time and size_320 as INTEGER and m4a_hash and hash_320 as TEXT to the songs
	 * table. The playlist-songs and channel tables then get only the three hash and size columns,
	 * so mv_match_time goes to songs alone.
	 */
	private void addColumnToKugouSongs(SQLiteDatabase db) {
		String tableName = "kugou_songs";
		String columnName = "mv_match_time";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " INTEGER";
			db.execSQL(sql);
		}
		
		columnName = "m4a_hash";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " TEXT";
			db.execSQL(sql);
		}
		
		columnName = "hash_320";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " TEXT";
			db.execSQL(sql);
		}
		columnName = "size_320";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " INTEGER";
			db.execSQL(sql);
		}
		
		tableName = "kugou_playlist_songs";
		columnName = "m4a_hash";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " TEXT";
			db.execSQL(sql);
		}
		
		columnName = "hash_320";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " TEXT";
			db.execSQL(sql);
		}
		columnName = "size_320";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " INTEGER";
			db.execSQL(sql);
		}
		
		tableName = "kugou_channellists";
		columnName = "m4a_hash";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " TEXT";
			db.execSQL(sql);
		}
		
		columnName = "hash_320";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " TEXT";
			db.execSQL(sql);
		}
		columnName = "size_320";
		if (!columnIsExist(db, tableName, columnName)) {
			String sql = "ALTER TABLE " + tableName + " ADD " + columnName
					+ " INTEGER";
			db.execSQL(sql);
		}
	}

	/**
	 * Detects the column from the cursor's column names, which SELECT * reports even for a table
	 * with no rows; getColumnIndex gives -1 for an absent name. If the query throws, for example
	 * because the table does not exist, the error is printed and false is returned.
	 */
	private static boolean columnIsExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean isExist = false;
        final String sql = "SELECT * from " + tableName;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(columnName);
                isExist = columnIndex >= 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return isExist;
    }
}
