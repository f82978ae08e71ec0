/*
 * Serves the app's music, playlist, download and related tables to other components through
 * content URIs. A static UriMatcher turns each path, and its "/#" row form, into an integer code.
 * getType, query, insert, update and delete each switch on that code to pick a table, build a
 * where clause and notify observers. onCreate must run first: it stores the Context that
 * getContext returns and builds the v6 helper that the data methods open on each call. When the v6
 * database file is missing, onCreate also copies rows from a v5 file or, failing that, a v4 file
 * into it through an attached schema, and it logs and swallows any failure.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.database.BaseDatabaseProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.old.DatabaseHelperV4;
import com.zaltatro.framework.database.old.DatabaseHelperV5;

import java.io.File;

/**
 * Each data method follows the same two steps: it maps the code to a table and a where clause,
 * then makes one SQLiteDatabase call. Adding a table therefore means a matcher entry plus a case
 * in getType and in each data method that should accept it. A code with no case reaches that
 * method's throwing default, or in getType the throw after its switch.
 */
public class KugouMusicProvider extends BaseDatabaseProvider {

	/**
	 * Set in onCreate, so getContext returns null before that.
	 */
	private Context mContext;

	/**
	 * Every resolver notification and database path lookup below reads the Context through this
	 * accessor, so they all depend on onCreate having stored it first.
	 */
	private Context getContext() {
		return mContext;
	}

	/**
	 * Owned by this provider and created once in onCreate. On each call, query opens a readable
	 * database from it and insert, update and delete open a writable one, and getHelper returns
	 * the same instance.
	 */
	protected DatabaseHelperV6 dbHelper;
	/**
	 * Static and filled once when the class loads, so every instance shares one table of
	 * path-to-code rules, and being public lets other code match URIs to the same codes. The codes
	 * are not contiguous: 3, 4, 11 to 14, 27, 40 and 41 are never registered.
	 */
	public static final UriMatcher uriMatcher;

	static {
		// Built with NO_MATCH (-1) as the root code, so a URI with an unregistered path matches
		// -1. That value lands in each data method's default branch or, in getType, in the throw
		// after the switch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Each table gets a collection path and a "/#" path whose numeric last segment is a row
		// id: "songs" matches 15 and "songs/7" matches 16, and the row handlers recover 7 with
		// ContentUris.parseId. Because "#" only matches digits, "songs/abc" matches nothing.
		uriMatcher.addURI("com.zaltatro.viper.provider", "songs",
				15);
		uriMatcher.addURI("com.zaltatro.viper.provider", "songs/#",
				16);
		// The batch paths, 23 for songs and 24 for playlist songs, are accepted only by insert. It
		// writes them to the same tables as 15 and 7 but sends no change notification, and
		// getType, query, update and delete all throw for them.
		uriMatcher.addURI("com.zaltatro.viper.provider", "batchsongs",
				23);

		uriMatcher.addURI("com.zaltatro.viper.provider", "playlists",
				1);
		uriMatcher.addURI("com.zaltatro.viper.provider", "playlists/#",
				2);

		// The localsongs codes 5 and 6 have no case in query, update or delete, so those methods
		// throw for them; getType still answers both.
		uriMatcher.addURI("com.zaltatro.viper.provider", "localsongs",
				5);
		uriMatcher.addURI("com.zaltatro.viper.provider", "localsongs/#",
				6);

		uriMatcher.addURI("com.zaltatro.viper.provider", "playlistsongs",
				7);
		uriMatcher.addURI("com.zaltatro.viper.provider", "batchplaylistsongs",
				24);
		uriMatcher.addURI("com.zaltatro.viper.provider", "playlistsongs/#",
				8);

		uriMatcher.addURI("com.zaltatro.viper.provider", "playrecords",
				17);
		uriMatcher.addURI("com.zaltatro.viper.provider", "playrecords/#",
				18);

		uriMatcher.addURI("com.zaltatro.viper.provider", "channellists",
				19);
		uriMatcher.addURI("com.zaltatro.viper.provider", "channellists/#",
				20);

		uriMatcher.addURI("com.zaltatro.viper.provider", "lyroffsets",
				9);
		uriMatcher.addURI("com.zaltatro.viper.provider", "lyroffsets/#",
				10);

		uriMatcher.addURI("com.zaltatro.viper.provider", "downloads",
				21);
		uriMatcher.addURI("com.zaltatro.viper.provider", "downloads/#",
				22);

		uriMatcher.addURI("com.zaltatro.viper.provider", "mv_downloads",
				25);
		uriMatcher.addURI("com.zaltatro.viper.provider", "mv_downloads/#",
				26);

		uriMatcher.addURI("com.zaltatro.viper.provider", "playlist_operate",
				28);
		uriMatcher.addURI("com.zaltatro.viper.provider", "playlist_operate/#",
				29);

		uriMatcher.addURI("com.zaltatro.viper.provider", "alarms",
				30);
		uriMatcher.addURI("com.zaltatro.viper.provider", "alarms/#",
				31);
		
		uriMatcher.addURI("com.zaltatro.viper.provider", "artist_follow",
				32);
		uriMatcher.addURI("com.zaltatro.viper.provider", "artist_follow/#",
				33);
		
		uriMatcher.addURI("com.zaltatro.viper.provider", "subscribe",
				34);
		uriMatcher.addURI("com.zaltatro.viper.provider", "subscribe/#",35);
		
		uriMatcher.addURI("com.zaltatro.viper.provider", "full_screen_avatar",
				36);
		uriMatcher.addURI("com.zaltatro.viper.provider", "full_screen_avatar/#",37);
		
		
		uriMatcher.addURI("com.zaltatro.viper.provider", "thirddownloadsongs",38);
		uriMatcher.addURI("com.zaltatro.viper.provider", "thirddownloadsongs/#",39);
		
		uriMatcher.addURI("com.zaltatro.viper.provider", "applicationfocus",42);
		uriMatcher.addURI("com.zaltatro.viper.provider", "applicationfocus/#",43);
	}

	@Override
	public boolean onCreate(Context context) {
		// Stored before anything else because getContext returns this field and the very next
		// lines dereference it to build the helper and the database paths.
		this.mContext = context;

		// Built before the migration check so the v5 and v4 branches can open the v6 database
		// through it and clear its tables, and so the v4 path can call its upgradeSix.
		dbHelper = new DatabaseHelperV6(getContext());
		// Declared outside the try so the finally block can close it whichever branch opened it,
		// including after an exception; it stays null when no migration runs.
		SQLiteDatabase oldDb = null;
		try {
			StringBuilder oldDbPathV4 = new StringBuilder();
			oldDbPathV4.append("/data/data/").append(getContext().getPackageName()).append("/databases/").append("ShoujiKugouMusic.db");

			StringBuilder oldDbPathV5 = new StringBuilder();
			oldDbPathV5.append("/data/data/").append(getContext().getPackageName()).append("/databases/").append("kugou_music_phone.db");

			String packgeName = getContext().getPackageName();
			// Migration is gated only on this file being absent, so any start that finds the v6
			// file skips the whole block. When the file is absent and neither old file exists, the
			// block does nothing.
			File file=new FileHelper2("/data/data/"+packgeName+"/databases/"+"kugou_music_phone_v6.db");
			// Migrate data from an older database into the v6 database once
			if(!file.exists()){
				FileHelper2 fileHelper4=new FileHelper2(oldDbPathV4.toString());				
				FileHelper2 fileHelper5=new FileHelper2(oldDbPathV5.toString());				
				
				// The v5 file is checked first and the v4 branch sits in its else, so when both
				// old files exist only v5 data is copied.
				if(fileHelper5.exists()){//v5
					
					// Opening a writable database through DatabaseHelperV5 and closing it at once
					// lets that helper finish its open-time work before the raw connection below
					// reads the old tables.
					DatabaseHelperV5 v5=new DatabaseHelperV5(getContext());
					v5.getWritableDatabase().close();
					
					
					// Empties eleven v6 tables before the copy, so that afterwards those tables
					// hold only the copied rows, which keep their old _id values. The v4 branch
					// clears a shorter list.
					SQLiteDatabase wdb=dbHelper.getWritableDatabase();
					wdb.delete("kugou_songs", null, null);
					wdb.delete("kugou_playlists", null, null);
					wdb.delete("kugou_channellists", null, null);
					wdb.delete("kugou_play_record", null, null);
					wdb.delete("kugou_playlist_songs", null, null);
					wdb.delete("kugou_lyr_offsets", null, null);
					wdb.delete("kugou_download", null, null);
					wdb.delete("kugou_mv_download", null, null);
					wdb.delete("kugou_playlist_operate", null, null);
					wdb.delete("kugou_alarms", null, null);
					wdb.delete("kugou_artist_follow", null, null);
					// Closes the v6 connection; from here the v6 file is reached only as the
					// attached schema of the old connection.
					wdb.close();
					
					// openOrCreateDatabase resolves the bare name inside the app's databases
					// directory, so this is the same v5 file whose existence was just tested.
					oldDb = getContext().openOrCreateDatabase(
							"kugou_music_phone.db", Context.MODE_PRIVATE, null);
					// The absolute v6 path is spliced into the ATTACH statement as a string
					// literal, and the v6 tables then become reachable under the schema name
					// newdb, which copyTable writes into.
					File databaseFile = getContext().getDatabasePath("kugou_music_phone_v6.db");
					// After ATTACH, an unqualified table name still resolves to the old file,
					// because SQLite searches the main schema before attached ones, while
					// newdb.<table> names the v6 table.
					oldDb.execSQL("attach database '"+databaseFile+"' as newdb");
					
					// Columns copied from the old songs table into the v6 one. copyTable uses this
					// one list for both the INSERT target and the SELECT, so every name must exist
					// in both schemas. This v5 list ends with quality, which the v4 branch's songs
					// list leaves out.
					String tableSongs[] = new String[] { 
							"_id", 
							"sid", 
							"type", 
							"display_name",
							"trackName", 
							"albumName", 
							"album_id", 
							"track_id", 
							"artistName", 
							"genre", 
							"artist_id", 
							"size",
							"m4a_size",
							"m4a_hash",
							"size_320",
							"hash_320",
							"duration", 
							"hashValue", 
							"m4aUrl", 
							"mvHashvalue", 
							"mvtrack", 
							"mvtype", 
							"mv_match_time", 
							"bitrate", 
							"extName", 
							"filePath", 
							"parentPath", 
							"error", 
							"netType", 
							"playCount", 
							"mime_type", 
							"alphabet", 
							"is_delete", 
							"add_date", 
							"modified_date", 
							"sorted_index", 
							"file_pinyin_name", 
							"file_pinyin_name_simple", 
							"file_digit_name", 
							"file_digit_name_simple",
							"quality"
							};
					
					// Like every list here, this names columns read from the old table and written
					// to the same names in the new one, in the order given.
					String tablePlaylists[] = new String[]{
					        "_id",
					        "name",
					        "name",
					        "type",
					        "create_type",
					        "list_id",
					        "weight",
					        "version",
					        "add_date",
					        "modified_date",
					        "status",
					        "userAccount"
					};
					
					String tableChannellists[] = new String[]{
					        "_id",
					        "fmid",
					        "fmname",
					        "fmname",
					        "classid",
					        "classname",					        
					        "classname",
					        "history",
					        "fmtype",
					        "isnew",
					        "isnew",
					        "imageurl",
					        "imageurl",
					        "offset",
					        "offset",
					        "fmorder",
					        "hashvalue",
					        "m4a_hash",
					        "size_320",
					        "hash_320",
					        "m4aurl",
					        "displayname",
					        "trackname",
					        "artistname",
					        "extname",
					        "duration",
					        "bitrate",
					        "value1",
					        "value1",
					        "value2",
					        "value2",
					        "value3",
					        "value3",
					        "add_date",
					        "modified_date"
					};
					
					
					// The trailing comma is legal in a Java array initializer and adds no element,
					// so this list has ten names.
					String tablePlayrecord[] = new String[] { 
							"_id",
							"audioid",
							"type",
							"position",
							"duration",
							"ext1",
							"ext2",
							"ext3",
							"add_date",
							"modified_date",

					};

					// Playlist song rows carry the song columns plus playlistid, songid, fileid
					// and playorder. The v5 list also copies downloadStatus and quality, while the
					// v4 one copies only downloadStatus.
					String tablePlaylistsong[] = new String[] {
					        "_id",
					        "sid",
					        "type",
					        "display_name",
					        "trackName",
					        "albumName",
					        "album_id",
					        "track_id",
					        "artistName",					        
					        "genre",
					        "artist_id",
					        "size",
					        "m4a_size",
					        "m4a_hash",
					        "size_320",
					        "hash_320",
					        "duration",					        
					        "hashValue",
					        "m4aUrl",
					        "mvHashvalue",
					        "mvtrack",
					        "mvtype",
					        "bitrate",
					        "extName",
					        "filePath",
					        "parentPath",
					        "error",
					        "netType",
					        "playCount",
					        "mime_type",
					        "alphabet",
					        "is_delete",
					        "playlistid",
					        "songid",
					        "fileid",
					        "playorder",
					        "add_date",
					        "modified_date",
					        "file_pinyin_name",
					        "file_pinyin_name_simple",
					        "file_digit_name",
					        "file_digit_name_simple",
					        "downloadStatus",
					        "quality"
					    };

					String tableLyroffset[] = new String[] { 
							"_id",
							"path",
							"offset",
							"ext1",
							"ext2",
							"add_date",
							"modified_date" };

					// The download lists are identical in both branches and end with countOff.
					String tableDownload[] = new String[] { 
							"_id",
							"key",
							"filePath", 
							"fileName",
							"fileSize",
							"haveRead",
							"mimeType",
							"state",
							"classid",
							"ext1",
							"ext2",
							"ext3",
							"ext4",
							"ext5",
							"add_date",
							"modified_date",
							"countOff" };

					// The v5 MV download list adds mvBitrate after modified_date, which the v4
					// list omits; the trailing comma adds no element.
					String tableMvDownload[] = new String[] { 
							"_id",
							"fileName",
							"filePath",
							"mvHash",
							"singer",
							"add_date",
							"modified_date",
							"mvBitrate",
							};
					
					// Playlist operations, alarms and artist follows are copied only on this v5
					// path; the v4 branch neither clears nor copies those three tables.
					String tablePlaylistOperate[] = {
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
			                "status"
			            };
					
					String tnAlarms[] = new String[]{
			                "_id",
			                "hour",
			                "minutes",
			                "days_of_week",
			                "alarm_time",
			                "enabled",
			                "vibrate",
			                "message",
			                "alert",
			                "times",
			                "interval",
			                "add_date",
			                "modified_date"
			        };
					
					String tnArtistFollow[] = new String[]{
			                "_id",
			                "artist_name",
			                "artist_id",
			                "artist_img_url",
			                "artist_song_count",
			                "artist_mv_count",			               
			                "artist_album_count",
			                "add_date",
			                "modified_date"
			        };
					
					// The application focus table is copied in both branches with the same nine
					// columns.
					String tnAPPlication[] = new String[]{
			        		"_id",
			        		"_type",
			        		"visibility",
			        		"play_status",
			        		"_from",
			        		"is_next",
			        		"elapse_time",
			        		"add_date",
			        		"modified_date"
			        };
					// Each call runs as its own transaction, in this order. If one throws, the
					// catch below skips the remaining tables, while tables copied earlier keep
					// their rows.
					copyTable(oldDb, "kugou_songs", tableSongs);
					copyTable(oldDb, "kugou_playlists", tablePlaylists);
					copyTable(oldDb, "kugou_channellists", tableChannellists);
					copyTable(oldDb, "kugou_play_record", tablePlayrecord);
					copyTable(oldDb, "kugou_playlist_songs", tablePlaylistsong);
					copyTable(oldDb, "kugou_lyr_offsets", tableLyroffset);
					copyTable(oldDb, "kugou_download", tableDownload);
					copyTable(oldDb, "kugou_mv_download", tableMvDownload);
					copyTable(oldDb, "kugou_playlist_operate", tablePlaylistOperate);
					copyTable(oldDb, "kugou_alarms", tnAlarms);
					copyTable(oldDb, "kugou_artist_follow", tnArtistFollow);
					copyTable(oldDb, "kugou_application_focus_portion", tnAPPlication);
					
				}else{
					// Reached only when the v5 file is absent; if there is no v4 file either,
					// nothing is migrated.
					if(fileHelper4.exists()){//v4
						
						DatabaseHelperV4 v4=new DatabaseHelperV4(getContext());
						v4.getWritableDatabase().close();						

						// The v4 branch clears eight v6 tables before copying.
						SQLiteDatabase wdb=dbHelper.getWritableDatabase();
						wdb.delete("kugou_songs", null, null);
						wdb.delete("kugou_playlists", null, null);
						wdb.delete("kugou_channellists", null, null);
						wdb.delete("kugou_play_record", null, null);
						wdb.delete("kugou_playlist_songs", null, null);
						wdb.delete("kugou_lyr_offsets", null, null);
						wdb.delete("kugou_download", null, null);
						wdb.delete("kugou_mv_download", null, null);
						wdb.close();						

						oldDb = getContext().openOrCreateDatabase(
								"ShoujiKugouMusic.db", Context.MODE_PRIVATE, null);
						// upgradeSix on the v6 helper runs against the raw v4 connection before
						// the attach, so whatever it changes in the v4 file is in place before the
						// listed columns are selected.
						dbHelper.upgradeSix(oldDb);
						File databaseFile = getContext().getDatabasePath("kugou_music_phone_v6.db");
						oldDb.execSQL("attach database '"+databaseFile+"' as newdb");	
						// Same songs columns as the v5 branch, without quality.
						String tableSongs[] = new String[] { 
								"_id", 
								"sid", 
								"type", 
								"display_name",
								"trackName", 
								"albumName", 
								"album_id", 
								"track_id", 
								"artistName", 
								"genre", 
								"artist_id", 
								"size",
								"m4a_size",
								"m4a_hash",
								"size_320",
								"hash_320",
								"duration", 
								"hashValue", 
								"m4aUrl", 
								"mvHashvalue", 
								"mvtrack", 
								"mvtype", 
								"mv_match_time", 
								"bitrate", 
								"extName", 
								"filePath", 
								"parentPath", 
								"error", 
								"netType", 
								"playCount", 
								"mime_type", 
								"alphabet", 
								"is_delete", 
								"add_date", 
								"modified_date", 
								"sorted_index", 
								"file_pinyin_name", 
								"file_pinyin_name_simple", 
								"file_digit_name", 
								"file_digit_name_simple"
								};
						
						String tablePlaylists[] = new String[]{
						        "_id",
						        "name",
						        "name",
						        "type",
						        "create_type",
						        "list_id",
						        "weight",
						        "version",
						        "add_date",
						        "modified_date",
						        "status",
						        "userAccount"
						};
						
						String tableChannellists[] = new String[]{
						        "_id",
						        "fmid",
						        "fmname",
						        "fmname",
						        "classid",
						        "classname",					        
						        "classname",
						        "history",
						        "fmtype",
						        "isnew",
						        "isnew",
						        "imageurl",
						        "imageurl",
						        "offset",
						        "offset",
						        "fmorder",
						        "hashvalue",
						        "m4a_hash",
						        "size_320",
						        "hash_320",
						        "m4aurl",
						        "displayname",
						        "trackname",
						        "artistname",
						        "extname",
						        "duration",
						        "bitrate",
						        "value1",
						        "value1",
						        "value2",
						        "value2",
						        "value3",
						        "value3",
						        "add_date",
						        "modified_date"
						};
						
						String tablePlayrecord[] = new String[] {
								"_id",
								"audioid",
								"type",
								"position",
								"duration",
								"ext1",
								"ext2",
								"ext3",
								"add_date",
								"modified_date",

						};

						// Same as the v5 playlist song list but without quality.
						String tablePlaylistsong[] = new String[] {
						        "_id",
						        "sid",
						        "type",
						        "display_name",
						        "trackName",
						        "albumName",
						        "album_id",
						        "track_id",
						        "artistName",					        
						        "genre",
						        "artist_id",
						        "size",
						        "m4a_size",
						        "m4a_hash",
						        "size_320",
						        "hash_320",
						        "duration",					        
						        "hashValue",
						        "m4aUrl",
						        "mvHashvalue",
						        "mvtrack",
						        "mvtype",
						        "bitrate",
						        "extName",
						        "filePath",
						        "parentPath",
						        "error",
						        "netType",
						        "playCount",
						        "mime_type",
						        "alphabet",
						        "is_delete",
						        "playlistid",
						        "songid",
						        "fileid",
						        "playorder",
						        "add_date",
						        "modified_date",
						        "file_pinyin_name",
						        "file_pinyin_name_simple",
						        "file_digit_name",
						        "file_digit_name_simple",
						        "downloadStatus"
						    };

						String tableLyroffset[] = new String[] { 
								"_id",
								"path",
								"offset",
								"ext1",
								"ext2",
								"add_date",
								"modified_date" };

						String tableDownload[] = new String[] { 
								"_id",
								"key",
								"filePath", 
								"fileName",
								"fileSize",
								"haveRead",
								"mimeType",
								"state",
								"classid",
								"ext1",
								"ext2",
								"ext3",
								"ext4",
								"ext5",
								"add_date",
								"modified_date",
								"countOff" };

						// Ends at modified_date, so the v4 path does not copy mvBitrate.
						String tableMvDownload[] = new String[] { 
								"_id",
								"fileName",
								"filePath",
								"mvHash",
								"singer",
								"add_date",
								"modified_date" };
						
						String tnAPPlication[] = new String[]{
				        		"_id",
				        		"_type",
				        		"visibility",
				        		"play_status",
				        		"_from",
				        		"is_next",
				        		"elapse_time",
				        		"add_date",
				        		"modified_date"
				        };

					
						// Nine copies run here, in the same order as the matching v5 calls, each
						// in its own transaction.
						copyTable(oldDb, "kugou_songs", tableSongs);
						copyTable(oldDb, "kugou_playlists", tablePlaylists);
						copyTable(oldDb, "kugou_channellists", tableChannellists);
						copyTable(oldDb, "kugou_play_record", tablePlayrecord);
						copyTable(oldDb, "kugou_playlist_songs", tablePlaylistsong);
						copyTable(oldDb, "kugou_lyr_offsets", tableLyroffset);
						copyTable(oldDb, "kugou_download", tableDownload);
						copyTable(oldDb, "kugou_mv_download", tableMvDownload);					
						copyTable(oldDb, "kugou_application_focus_portion", tnAPPlication);
						
						
					}
				}
				
			}
		} catch (Exception e) {	
			// Any exception from the migration, such as an SQLException when a listed column is
			// missing from the old table, is logged when DebugLog is enabled and printed to the
			// stack trace. onCreate still goes on to return.
			if(DebugLog.enabled)
				DebugLog.log("数据库数据恢复异常----"+e.getMessage());
			e.printStackTrace();
		}finally{
			// Closing the old connection also drops the newdb attachment, since an ATTACH lasts
			// only for the connection that made it.
			if(oldDb != null){
				oldDb.close();
			}
		}
		// dbHelper is assigned before the try and a constructor never yields null, so this returns
		// true whenever onCreate gets this far, whether or not migration failed.
		return (dbHelper != null);
	}
	
	/**
	 * Joins the names with commas and runs an INSERT ... SELECT on the old connection:
	 * {"_id","path","offset"} gives "_id,path,offset" and "insert into newdb.T(_id,path,offset)
	 * select _id,path,offset from T". It needs newdb attached and T present in both schemas; the
	 * unqualified T is the old table and newdb.T the v6 one. Names are spliced in unquoted, so
	 * each must be a plain identifier. An empty array yields an empty column list that SQLite
	 * rejects.
	 */
	private static void copyTable(SQLiteDatabase oldDb,String tableName,String columns[]){
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			// The last name gets no trailing comma, so a one-name list gives just that name.
			if(i==(columns.length-1)){
				sb.append(columns[i]);
			}else{
				sb.append(columns[i]);
				sb.append(",");
			}
		}
		// BEGIN and COMMIT bracket one table's INSERT ... SELECT, so each table's rows are
		// committed together before the next table starts.
		oldDb.execSQL("begin transaction");
		oldDb.execSQL("insert into newdb."+ tableName +"("+ sb.toString() +")  select "+ sb.toString() +" from "+ tableName);
		oldDb.execSQL("commit transaction");
	}

	/**
	 * Maps each code to a MIME type: a vnd.android.cursor.dir type for collection codes and a
	 * vnd.android.cursor.item type for the "/#" row codes, with both sharing one subtype. Codes
	 * with no case, including the batch codes 23 and 24 and NO_MATCH, fall out of the switch to
	 * the throw.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 15:
			return "vnd.android.cursor.dir/kugoumedia.song";

		case 16:
			return "vnd.android.cursor.item/kugoumedia.song";

		case 1:
			return "vnd.android.cursor.dir/kugoumedia.playlist";
		case 2:
			return "vnd.android.cursor.item/kugoumedia.playlist";

		case 5:
			return "vnd.android.cursor.dir/kugoumedia.localsong";

		case 6:
			return "vnd.android.cursor.item/kugoumedia.localsong";

		case 7:
			return "vnd.android.cursor.dir/kugoumedia.playlistsong";
		case 8:
			return "vnd.android.cursor.item/kugoumedia.playlistsong";

		case 17:
			return "vnd.android.cursor.dir/kugoustatistical.playrecord";
		case 18:
			return "vnd.android.cursor.item/kugoustatistical.playrecord";

		case 19:
			return "vnd.android.cursor.dir/kugoumedia.channellist";
		case 20:
			return "vnd.android.cursor.item/kugoumedia.channellist";
		case 9:
			return "vnd.android.cursor.dir/kugoumedia.lyroffset";
		case 10:
			return "vnd.android.cursor.item/kugoumedia.lyroffset";
		case 21:
			return "vnd.android.cursor.dir/kugoumedia.download";
		case 22:
			return "vnd.android.cursor.item/kugoumedia.download";
			
		case 25:
            return "vnd.android.cursor.dir/kugoumedia.mv_download";
        case 26:
            return "vnd.android.cursor.item/kugoumedia.mv_download";
            
        case 28:
            return "vnd.android.cursor.dir/kugoumedia.playlist_operate";
        case 29:
            return "vnd.android.cursor.item/kugoumedia.playlist_operate";
            
        case 30:
        	return "vnd.android.cursor.dir/kugoumedia.alarms";
        case 31:
        	return "vnd.android.cursor.item/kugoumedia.alarms";
        case 32:
        	return "vnd.android.cursor.dir/kugoumedia.artist_follow";
        case 33:
        	return "vnd.android.cursor.item/kugoumedia.artist_follow";
        
        case 34:
        	return "vnd.android.cursor.dir/kugoumedia.subscribe";
        case 35:
        	return "vnd.android.cursor.item/kugoumedia.subscribe";
        	
        case 36:
        	return "vnd.android.cursor.dir/kugoumedia.full_screen_avatar";
        case 37:
        	return "vnd.android.cursor.item/kugoumedia.full_screen_avatar";
        	
        case 38:
        	return "vnd.android.cursor.dir/kugoumedia.thirddownloadsongs";
        case 39:
        	return "vnd.android.cursor.item/kugoumedia.thirddownloadsongs";
        	
        case 42:
        	return "vnd.android.cursor.dir/kugoustatistical.applicationfocus";
        case 43:
        	return "vnd.android.cursor.item/kugoustatistical.applicationfocus";
		}
		throw new IllegalArgumentException("Unknown Uri: " + uri);
	}

	/**
	 * Resolves the code to a table, a default order and, for row codes, an id filter, then runs
	 * one query on a readable database and returns the cursor. A caller's non-empty sortOrder
	 * replaces the default. The defaults are sorted_index for songs, add_date for codes 32 to 43
	 * and _id for the rest. Playlist songs (7 and 8) never set an order, so sortOrder is not read
	 * for them and rows come back in SQLite's own order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// groupBy stays null on every path and having is passed as null, so results are never
		// grouped.
		String groupBy = null;
		String orderBy = null;
		String tableName = null;
		int matcher = uriMatcher.match(uri);
		switch (matcher) {

		case 15:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "sorted_index";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_songs";
			break;

		// The caller's selection is wrapped in parentheses before the id test so an OR inside it
		// cannot widen the match. "a OR b" becomes "(a OR b) AND _id=7", whereas without the
		// parentheses AND would bind to b alone. The same pattern repeats in every row code below.
		case 16:
			if (TextUtils.isEmpty(selection)) {
				// For songs/7 with selection "type=1" the clause becomes "(type=1) AND _id=7". An
				// empty selection gives "_id=7".
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "sorted_index";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_songs";
			break;

		case 1:

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_playlists";
			break;

		case 2:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_playlists";
			break;

		case 7:
			tableName = "kugou_playlist_songs";
			break;
		case 8:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			tableName = "kugou_playlist_songs";
			break;
		case 17:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_play_record";
			break;
		case 18:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_play_record";
			break;
		case 19:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_channellists";
			break;
		case 20:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_channellists";
			break;
		case 9:

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_lyr_offsets";
			break;
		case 10:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_lyr_offsets";
			break;
		case 21:

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_download";
			break;

		case 22:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "="
						+ ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_download";
			break;
		case 25:
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "_id";
            } else {
                orderBy = sortOrder;
            }
            tableName = "kugou_mv_download";
            break;
        case 26:
            if (TextUtils.isEmpty(selection)) {
                selection = "_id" + "=" + ContentUris.parseId(uri);
            } else {
                selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
            }
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "_id";
            } else {
                orderBy = sortOrder;
            }
            tableName = "kugou_mv_download";
            break;
            
        case 28:
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "_id";
            } else {
                orderBy = sortOrder;
            }
            tableName = "kugou_playlist_operate";
            break;
        case 29:
            if (TextUtils.isEmpty(selection)) {
                selection = "_id" + "=" + ContentUris.parseId(uri);
            } else {
                selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
            }
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "_id";
            } else {
                orderBy = sortOrder;
            }
            tableName = "kugou_playlist_operate";
            break;
            
        case 30:
        	 if (TextUtils.isEmpty(sortOrder)) {
                 orderBy = "_id";
             } else {
                 orderBy = sortOrder;
             }
             tableName = "kugou_alarms";
             break;
        case 31:
            if (TextUtils.isEmpty(selection)) {
                selection = "_id" + "=" + ContentUris.parseId(uri);
            } else {
                selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
            }
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "_id";
            } else {
                orderBy = sortOrder;
            }
            tableName = "kugou_alarms";
            break;
            
        // From artist follows onward the default order is add_date, which insert fills with the
        // current time when the caller leaves it out, so rows come back oldest first unless the
        // caller sorts.
        case 32:
       	 if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "add_date";
            } else {
                orderBy = sortOrder;
            }
       	tableName = "kugou_artist_follow";
            break;
       case 33:
           if (TextUtils.isEmpty(selection)) {
               selection = "_id" + "=" + ContentUris.parseId(uri);
           } else {
               selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
           }
           if (TextUtils.isEmpty(sortOrder)) {
               orderBy = "add_date";
           } else {
               orderBy = sortOrder;
           }
           tableName = "kugou_artist_follow";
           break;
       
		case 34:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			}else{
				orderBy = sortOrder;
			}
			tableName = "kguou_subscribe";
			break;
		case 35:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kguou_subscribe";
			break;
		case 36:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			}else{
				orderBy = sortOrder;
			}
			tableName = "kugou_full_screen_avatar";
			break;
		case 37:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_full_screen_avatar";
			break;
		case 38:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			}else{
				orderBy = sortOrder;
			}
			tableName = "kugou_third_download_song";
			break;
		case 39:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_third_download_song";
			break;
		case 42:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			}else{
				orderBy = sortOrder;
			}
			tableName = "kugou_application_focus_portion";
			break;
		case 43:
			if (TextUtils.isEmpty(selection)) {
				selection = "_id" + "=" + ContentUris.parseId(uri);
			} else {
				selection = "(" + selection + ") AND " + "_id" + "=" + ContentUris.parseId(uri);
			}
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "add_date";
			} else {
				orderBy = sortOrder;
			}
			tableName = "kugou_application_focus_portion";
			break;

		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri
					+ " matcher" + matcher);
		}
		// A readable database is opened on each call. selectionArgs bind only the placeholders in
		// the caller's selection, since the id is spliced in as a literal.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor ret = null;
		ret = db.query(tableName, projection, selection, selectionArgs,
				groupBy, null, orderBy);
		// The cursor watches the request URI, and cursor notification URIs also observe
		// descendants. A cursor on a collection URI therefore refreshes when a change is notified
		// for a row URI beneath it.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	/**
	 * Checks the code against an allow-list, copies the values, stamps any missing add_date and
	 * modified_date with one timestamp, then inserts into the table chosen by the second switch.
	 * The returned URI is built from a ProviderContract table URI and the new row id, not from the
	 * request URI, and observers are notified of that same row URI. When nothing is inserted, the
	 * result is an exception in debug mode and Uri.EMPTY otherwise.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri ret = null;
		long rowID = -1;

		int matcher = uriMatcher.match(uri);
		// Every listed code just breaks and continues; anything else, NO_MATCH included, throws
		// before the values are copied or the database is opened.
		switch (matcher) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 15:
		case 17:
		case 19:
		case 9:
		case 21:
		case 23:
		case 24:
		case 25:
		case 28:
		case 29:
		case 30:
		case 31:
		case 34:
		case 35:
		case 32:
		case 33:
		case 36:
		case 37:
		case 38:
		case 39:
		case 42:
		case 43:
			
			break;

		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri
					+ " Matcher : " + matcher);
		}

		ContentValues values;

		if (initialValues != null) {
			// Working on a copy keeps the caller's ContentValues free of the dates and defaults
			// added below; a null argument becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Make sure that the fields are all set
		long now = System.currentTimeMillis();
		// Both stamps share one reading of the clock, so a row inserted at time 1000 without
		// either key gets add_date 1000 and modified_date 1000. A value the caller supplied is
		// kept as it is.
		if (values.containsKey("add_date") == false) {
			Long ts = Long.valueOf(now);
			values.put("add_date", ts);
		}
		if (values.containsKey("modified_date") == false) {
			Long ts = now;
			values.put("modified_date", ts);
		}

		switch (matcher) {

		case 15:

			rowID = db.insert("kugou_songs",
					null, values);

			// SQLiteDatabase.insert returns -1 on failure, and only a positive row id yields a URI
			// and a notification. Otherwise ret stays null and the failure branch after the switch
			// decides the result.
			if (rowID > 0) {
				ret = ContentUris
						.withAppendedId(
								ProviderContract.Songs.contentTableUri,
								rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
            break;

		case 1:

			// New playlists get create_type 2 unless the caller set it. The second argument, name,
			// is the null-column hack that SQLiteDatabase uses only for an empty row, which cannot
			// occur here because add_date is always present.
			if (values.containsKey("create_type") == false) {
				values.put("create_type", 2);
			}
			rowID = db.insert("kugou_playlists",
					"name", values);
			if (rowID > 0) {
				ret = ContentUris.withAppendedId(
						ProviderContract.Playlists.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;

		case 17:

			rowID = db.insert("kugou_play_record", null,
					values);
			if (rowID > 0) {
				ret = ContentUris
						.withAppendedId(
								ProviderContract.PlayRecords.tableUri,
								rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;

		case 19:

			rowID = db.insert("kugou_channellists", null,
					values);
			if (rowID > 0) {
				ret = ContentUris
						.withAppendedId(
								ProviderContract.ChannelLists.tableUri,
								rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}

			break;
		case 7:

			rowID = db.insert("kugou_playlist_songs", null,
					values);
			if (rowID > 0) {
				ret = ContentUris.withAppendedId(
						ProviderContract.PlaylistSongs.contentTableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;
		case 9:

			rowID = db.insert("kugou_lyr_offsets", null,
					values);
			if (rowID > 0) {
				ret = ContentUris
						.withAppendedId(
								ProviderContract.LyrOffsets.tableUri,
								rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;
		case 21:
			rowID = db.insert("kugou_download", null,
					values);
			if (rowID > 0) {
				ret = ContentUris
						.withAppendedId(
								ProviderContract.Downloads.tableUri,
								rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;

		// The batch code writes to the same songs table as 15 but sends no notifyChange, so
		// observers hear nothing from these inserts while the caller still gets a row URI back.
		case 23:

			rowID = db.insert("kugou_songs",
					null, values);
			if (rowID > 0) {
				ret = ContentUris
						.withAppendedId(
								ProviderContract.Songs.contentTableUri,
								rowID);
			}
			break;

		// Batch counterpart of code 7: same table and row URI, but no notification.
		case 24:

			rowID = db.insert("kugou_playlist_songs", null,
					values);
			if (rowID > 0) {
				ret = ContentUris.withAppendedId(
						ProviderContract.PlaylistSongs.contentTableUri,
						rowID);
			}
			break;
		case 25:
			rowID = db.insert("kugou_mv_download", null,
					values);
			if (rowID > 0) {
				ret = ContentUris.withAppendedId(
						ProviderContract.MvDownloads.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;
		case 28:
            rowID = db.insert("kugou_playlist_operate", null, values);
            if (rowID > 0) {
                ret = ContentUris.withAppendedId(ProviderContract.PlaylistOperate.tableUri, rowID);
                getContext().getContentResolver().notifyChange(ret, null);
            }
            break;
            
		case 30:
        	rowID = db.insert("kugou_alarms", null, values);
        	if (rowID > 0) {
				ret = ContentUris.withAppendedId(ProviderContract.Alarms.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
            break;
            
		case 34:
			rowID=db.insert("kguou_subscribe", null, values);
			if(rowID > 0){
				ret = ContentUris.withAppendedId(ProviderContract.Subscribe.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;
			
        case 32:
        	rowID = db.insert("kugou_artist_follow", null, values);
        	if (rowID > 0) {
				ret = ContentUris.withAppendedId(ProviderContract.ArtistFollow.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
            break;
		case 36:
			rowID=db.insert("kugou_full_screen_avatar", null, values);
			if(rowID > 0){
				ret = ContentUris.withAppendedId(ProviderContract.FullScreenAvatar.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;
		case 38:
			rowID=db.insert("kugou_third_download_song", null, values);
			if(rowID > 0){
				ret = ContentUris.withAppendedId(ProviderContract.ThirdDownloadSongs.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;
		case 42:
			rowID=db.insert("kugou_application_focus_portion", null, values);
			if(rowID > 0){
				ret = ContentUris.withAppendedId(ProviderContract.ApplicationFocus.tableUri, rowID);
				getContext().getContentResolver().notifyChange(ret, null);
			}
			break;
		}
		// If we did not have a valid row id, then we must have
		// encountered some error.
		if (ret == null) {
			// A failed insert, or a code with no branch above, throws in debug mode. In other
			// builds the caller gets Uri.EMPTY, so insert never returns null.
			if (DebugLog.isDebugMode()) {
				throw new IllegalArgumentException(
						"Failed to insert row into " + uri);
			} else
				ret = Uri.EMPTY;
		}

		return ret;
	}

	/**
	 * Builds the where clause in one switch and picks the table in a second, then deletes and
	 * notifies. Collection codes use the caller's selection unchanged, so a null selection deletes
	 * every row of that table, and SQLiteDatabase.delete returns the number of rows removed. Row
	 * codes put the id test first: songs/7 with an empty selection gives "_id=7".
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = selection;
		int count = 0;

		int matcher = uriMatcher.match(uri);
		// The writable database is opened before the code is checked, so an unknown URI still
		// opens it before the default branch throws.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matcher) {
		case 15:
			break;
		// The id is written into the where clause as a literal, so selectionArgs fill placeholders
		// in selection only. For songs/7 with selection "type=?" and args {"1"}, the clause is
		// "_id=7 AND (type=?)".
		case 16:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			break;
		case 1:
			break;
		case 2:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			break;
		case 17:
			break;
		case 18:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			break;
		case 9:
			break;
		case 10:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			break;
		case 19:
			break;
		case 20:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			break;
		case 7:
			break;
		case 8:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			break;
		case 21:
			break;
		case 22:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			break;
		case 25:
            break;
        case 26:
            where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            break;
            
        case 28:
            break;
        case 29:
            where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            break;
            
        case 30:
        	break;
        case 31:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            break;
        case 32:
        	break;
        	
        case 33:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            break;
        case 34:
        	break;
        case 35:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            break;
        case 36:
        	break;
        case 37:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            break;
        case 38:
        	break;
        case 39:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
        	break;
        case 42:
        	break;
        case 43:
        	where = "_id=" + ContentUris.parseId(uri);
        	if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
        	break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri
					+ " Matcher : " + matcher);
		}
		// Each collection code and its row code share a table and exactly one delete runs, so
		// count is that call's result.
		switch (matcher) {
		case 15:
		case 16:
			count += db.delete("kugou_songs", where,
					selectionArgs);
			break;
		case 1:
		case 2:
			count += db.delete("kugou_playlists", where,
					selectionArgs);
			break;
		case 17:
		case 18:
			count += db.delete("kugou_play_record", where,
					selectionArgs);
			break;
		case 19:
		case 20:
			count += db.delete("kugou_channellists", where,
					selectionArgs);
			break;
		case 7:
		case 8:
			count += db.delete("kugou_playlist_songs", where,
					selectionArgs);
			break;
		case 9:
		case 10:
			count += db.delete("kugou_lyr_offsets", where,
					selectionArgs);
			break;
		case 21:
		case 22:
			count += db.delete("kugou_download", where,
					selectionArgs);
			break;
		case 25:
        case 26:
            count += db.delete("kugou_mv_download", where, selectionArgs);
            break;
        case 28:
        case 29:
            count += db.delete("kugou_playlist_operate", where, selectionArgs);
            break;
		case 30:
        case 31:
            count += db.delete("kugou_alarms", where, selectionArgs);
            break;
		case 32:
		case 33:
            count += db.delete("kugou_artist_follow", where, selectionArgs);
            break;
		case 34:
		case 35:
			count+=db.delete("kguou_subscribe", where, selectionArgs);
			break;
		case 36:
		case 37:
			count+=db.delete("kugou_full_screen_avatar", where, selectionArgs);
			break;
		case 38:
		case 39:
			count+=db.delete("kugou_third_download_song", where, selectionArgs);
			break;
		case 42:
		case 43:
			count+=db.delete("kugou_application_focus_portion", where, selectionArgs);
			break;
		}

		// The request URI itself is notified, even when count is 0, rather than each deleted row's
		// URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Updates rows by URI with the same where rules as delete. modified_date is always present
	 * after the stamp below. The values passed to update are therefore never empty, even when the
	 * caller passes null or empty values.
	 */
	@Override
	public int update(Uri uri, ContentValues initialValues, String selection,
			String[] selectionArgs) {
		// where starts as the caller's selection. Collection codes keep it, so a null selection
		// updates every row of the table, while row codes replace it with the id test.
		String where = selection;
		String tableName = null;
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values;
		if (initialValues == null) {
			values = new ContentValues();
		} else {
			values = new ContentValues(initialValues);
		}

		// Always update the modified time when any field changes
		if (values.containsKey("modified_date") == false) {
			values.put("modified_date",
					System.currentTimeMillis());
		}

		// The code is matched after the values are prepared and the writable database is open, so
		// an unknown URI throws only after that work.
		int matcher = uriMatcher.match(uri);
		switch (matcher) {
		case 15:
			tableName = "kugou_songs";
			break;
		// For songs/7 with selection "type=?" the clause is "_id=7 AND (type=?)". The id is a
		// literal, and selectionArgs fill the caller's placeholders only.
		case 16:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			tableName = "kugou_songs";
			break;
		case 1:
			tableName = "kugou_playlists";
			break;
		case 2:
			long _id = ContentUris.parseId(uri);
			where = "_id=" + _id;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			tableName = "kugou_playlists";
			break;
		case 17:
			tableName = "kugou_play_record";
			break;
		case 18:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			tableName = "kugou_play_record";
			break;
		case 19:
			tableName = "kugou_channellists";
			break;
		case 20:
			long _Id = ContentUris.parseId(uri);
			where = "_id=" + _Id;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			tableName = "kugou_channellists";
			break;
		case 7:
			tableName = "kugou_playlist_songs";
			break;
		case 8:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			tableName = "kugou_playlist_songs";
			break;
		case 9:
			tableName = "kugou_lyr_offsets";
			break;
		case 10:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			tableName = "kugou_lyr_offsets";
			break;
		case 21:
			tableName = "kugou_download";
			break;
		case 22:
			where = "_id=" + ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			tableName = "kugou_download";
			break;
		case 25:
            tableName = "kugou_mv_download";
            break;
        case 26:
            where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            tableName = "kugou_mv_download";
            break;
            
        case 28:
            tableName = "kugou_playlist_operate";
            break;
        case 29:
            where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            tableName = "kugou_playlist_operate";
            break;
            
        case 30:
        	tableName = "kugou_alarms";
        	break;
        case 31:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            tableName = "kugou_alarms";
            break;
            
        case 32:
        	tableName = "kugou_artist_follow";
        	break;
        case 33:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            tableName = "kugou_artist_follow";
            break;
        case 34:
        	tableName="kguou_subscribe";
        	break;
        case 35:
        	where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            tableName = "kguou_subscribe";
            break;
		case 36:
			tableName="kugou_full_screen_avatar";
			break;
		case 37:
			where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            tableName = "kugou_full_screen_avatar";
            break;
		case 38:
			tableName="kugou_third_download_song";
			break;
		case 39:
			where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
			tableName="kugou_third_download_song";
			break;
		case 42:
			tableName="kugou_application_focus_portion";
			break;
		case 43:
			where = "_id=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            tableName = "kugou_application_focus_portion";
            break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// tableName is set on every path that reaches here, since the default throws.
		// SQLiteDatabase.update returns the number of rows matched, and each of them also gets the
		// new modified_date. For example, updating playlists/3 with a name sets name and
		// modified_date on row 3 and returns 1 if that row exists.
		count += db.update(tableName, values, where, selectionArgs);
		// As in delete, the request URI is notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Exposes the v6 helper to the base provider; it is null before onCreate.
	 */
	@Override
	public SQLiteOpenHelper getHelper() {
		return this.dbHelper;
	}

}
