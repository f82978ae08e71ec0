/*
 * Defines the SQLite schema for the file manager database: the file, file_downloading and
 * file_holder tables plus one index on file. The column arrays give query projections for those
 * tables. Tables are made only when the static createFileDBTable is run on a database, because
 * onCreate and onUpgrade are empty, so opening through this helper alone creates nothing.
 */
package com.zaltatro.common.filemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileManagerDBHelper extends SQLiteOpenHelper {
	/**
	 * Projection of 25 of the file table's columns; columns such as sample_rate, songname and
	 * thumbnail exist in the table but are not listed here.
	 */
	public static String FILECOLUMN[] = { 
				"fileid",
				"fileuserkey", 
				"filehash",
				"filesize", 
				"extname", 
				"filepath",
				"parentpath",
				"source",
				"musicname", 
				"musichash",
				"qualitytype",
				"bitrate",
				"duration",
				"singer",
				"albumname", 
				"mimetype", 
				"classid",
				"downloadurl", 
				"file_pinying_name", //歌名全拼
				"file_pinying_name_simple", //歌名首拼
				"file_digit_name", 
				"file_digit_name_simple", //歌名数字首拼
				"alphabet", //歌名拼音首字母
				"addedtime",
				"lastmotifytime", 
			};

	/**
	 * Lists all 11 file_downloading columns in the order the table declares them.
	 */
	public static String FILEDOWNLODINGCOLUMN[] = { 
			"_id", 
			"fileid", 
			"downloadsize", 
			"downloadstate", 
			"downloadurl", 
			"temppath", 
			"filehash", 
			"musichash", 
			"filekey", 
			"filesize", 
			"addtime"
		};

	/**
	 * Lists all four file_holder columns in table order.
	 */
	public static String FILEHOLDERCOLUMN[] = { 
			"_id", 
			"fileid", 
			"holdertype", 
			"holdername" 
		}; 


	public static final String DATABASE_NAME = "filemgrdatabase.db";

	private static final int DATABASE_VERSION = 1;

	/**
	 * IF NOT EXISTS lets this run again on a database that already has the index without failing.
	 */
	private static final String CREATE_KUGOU_FILE_INDEX = "CREATE INDEX" + " IF NOT EXISTS idx_kugou_file_hashvalue_filepath" + " ON file" + " ( musichash,musichash,file_pinying_name);";

	/**
	 * Every statement uses IF NOT EXISTS, so calling this on an existing database leaves tables as
	 * they are and adds no new columns to them. The index is created last because it needs the
	 * file table.
	 */
	public static void createFileDBTable(SQLiteDatabase sqLiteDatabase) {		// 增加索引
		//添加一个 是否来自悦酷歌单的字段
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS file(fileid integer PRIMARY KEY AUTOINCREMENT,fileuserkey text,filehash text COLLATE NOCASE,filesize integer DEFAULT 0,extname text,filepath text,parentpath text,source text,musicname text COLLATE NOCASE,musichash text COLLATE NOCASE,qualitytype integer DEFAULT 0,bitrate integer DEFAULT 0,duration integer DEFAULT 0,"
				+ "singer TEXT, sample_rate integer DEFAULT 0,channels integer DEFAULT 0,sample_fmt integer DEFAULT 0,"
				+ "raw_bits_per_sample integer DEFAULT 0,songname TEXT, mix_id INTEGER DEFAULT 0, "
				+ "albumname TEXT,mimetype TEXT,classid integer,downloadurl text,file_pinying_name "
				+ "text,singer_pinying_name text,song_pinying_name text,file_pinying_name_simple text,singer_pinying_name_simple text,"
				+ "song_pinying_name_simple text,file_digit_name text,singer_digit_name text,song_digit_name text,file_digit_name_simple "
				+ "text,singer_digit_name_simple text,song_digit_name_simple text,alphabet text,addedtime integer,"
				+ "lastmotifytime integer,author_id integer,thumbnail text,is_form_yueku INTEGER DEFAULT 0)");
		// downloadsize, downloadstate and addtime default to 0, while filesize has no default and
		// stays NULL unless set.
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS file_downloading (_id integer PRIMARY KEY AUTOINCREMENT,fileid integer NOT NULL,downloadsize integer DEFAULT 0,downloadstate integer DEFAULT 0,downloadurl text,temppath text,filehash text,musichash text,filekey text,filesize integer,addtime integer  DEFAULT 0)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS file_holder (_id integer PRIMARY KEY AUTOINCREMENT,fileid integer NOT NULL,holdertype integer NOT NULL,holdername text NOT NULL)"); 


		//create index
		sqLiteDatabase.execSQL(CREATE_KUGOU_FILE_INDEX);		
	}
	/**
	 * The factory argument is not used, since null is passed to the superclass, and the version
	 * comes from the caller rather than DATABASE_VERSION.
	 */
	public FileManagerDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version );
	}

	/**
	 * Empty, so a newly created database gets no tables until createFileDBTable runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {}

	/**
	 * Empty, so a version increase does not change the schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {}
}
