/*
 * Reads and writes rows of the download task table through the app's ContentResolver. Writes go to
 * DownloadTaskContract.contentUri, either one row at a time or as ContentProviderOperation batches
 * run by BatchOperationUtil. Most reads use the same URI; the joined reads put a whole SELECT
 * statement in the selection argument and send it to SongsDatabase.SONGS_OPEN_PATH_URI,
 * DownloadTaskContract.authorityUri or LocalMusicTable.fullUri. Every cursor is turned into
 * DownloadTask or LocalMusic objects by readTasks, readMusicList or readMusicWithFiles, or by a
 * loop in the caller, and the cursor is closed there. The class keeps no state: rows are picked by
 * _id, downloadkey, fileid, or the songid, quality and filetype triple. updateDownloadState maps
 * download states to the downloadstate codes 6, 2, 3, 5 and 1 that the queries filter on.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.utils.CursorUtil;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTaskDao {
	/**
	 * Column list for the downloadtask join with kugou_songs. The SongDao quality-map and
	 * image-URL fragments sit between mix_id and charge, so readMusicList and readMusicWithFiles
	 * can pass the same cursor to SongDao.readQualityMap and SongDao.readImgUrl. The _id, fileid
	 * and songid columns come from downloadtask, not kugou_songs.
	 */
	private static final String DOWNLOAD_TASK_COLUMNS = "downloadtask._id,downloadtask.fileid,downloadtask.songid,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.mix_id,"+SongDao.qualityMapColumn()+SongDao.imgUrlColumn()+"kugou_songs.charge";
	/**
	 * The same columns plus the file table's columns, used by queryMusicByHash when it also joins
	 * file. readMusicWithFiles reads the file columns by their bare names, such as filepath and
	 * musichash.
	 */
	private static final String DOWNLOAD_TASK_FILE_COLUMNS = DOWNLOAD_TASK_COLUMNS  + ",file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.file_pinying_name_simple,file.file_digit_name,file.file_digit_name_simple,file.addedtime,file.mix_id,file.lastmotifytime";

	/**
	 * Inserts one task row and returns the new row id, parsed from the URI the provider returns.
	 * It returns -1 for a null task or when insert yields no URI. The addtime, is_pause and
	 * download_error_code columns do not come from the task; they are set here.
	 */
	public static long insertTask(DownloadTask task) {
		if (task == null) {
			return -1;
		}
		final ContentValues contentValues = new ContentValues();
		contentValues.put("downloadsize", task.getDownloadSize());
		contentValues.put("filesize", task.getFileSize());
		contentValues.put("downloadstate", task.getDownloadState());
		contentValues.put("downloadkey", task.getDownloadKey());
		contentValues.put("quality", task.getQuality());
		contentValues.put("downloadmode", task.getDownloadMode());
		// addtime is the insert moment, not a value from the task. updateDownloadState overwrites
		// it on success, and queryActiveTasksByType and queryFinishedTasksWithDetails sort by it.
		contentValues.put("addtime", System.currentTimeMillis());
		contentValues.put("songid", task.getSongId());
		contentValues.put("fileid", task.getFileId());
		contentValues.put("iscover", task.isCover() ? 1 : 0);
		contentValues.put("module", task.getModule());
		contentValues.put("statuscode", task.getStatusCode());
		contentValues.put("filetype", task.getFileType());
		contentValues.put("downloadtype", task.getDownloadType());
		contentValues.put("fee_album_id", task.getFeeAlbumId());
		contentValues.put("source_hash", task.getSourceHash());
		// A new row starts with is_pause 0 and no error code, which makes it eligible for
		// queryPendingTasks as long as its state, mode and file type also match.
		contentValues.put("is_pause", 0);
		contentValues.put("download_error_code", 0);
		contentValues.put("mix_id", task.getMixId());
		final Uri result = KGCommonApplication.getContext().getContentResolver()
				.insert(DownloadTaskContract.contentUri, contentValues);

		if (result != null) {
			return ContentUris.parseId(result);
		} else {
			return -1;
		}
	}


	/**
	 * Bulk version of insertTask that also writes downloadsongtype. It returns -1 for a null or
	 * empty array, and 0 when every element is null, without calling the provider. Otherwise it
	 * returns the count that bulkInsert reports.
	 */
	public static int insertTasks(DownloadTask[] tasks) {

		if (tasks == null || tasks.length == 0) {
			return -1;
		}

		List<ContentValues> list = new ArrayList<ContentValues>();
		for (int i = 0; i < tasks.length; i++) {
			// Null entries are skipped, so with {t1, null, t2} only two ContentValues are sent.
			if (tasks[i] != null) {
				final ContentValues contentValues = new ContentValues();
				contentValues.put("downloadsize",
						tasks[i].getDownloadSize());
				contentValues.put("filesize",
						tasks[i].getFileSize());
				contentValues.put("downloadstate",
						tasks[i].getDownloadState());
				contentValues.put("downloadkey",
						tasks[i].getDownloadKey());
				contentValues.put("quality", tasks[i].getQuality());
				contentValues.put("downloadmode",
						tasks[i].getDownloadMode());
				// Each row reads the clock separately, so rows in one batch can differ by a few
				// milliseconds in addtime.
				contentValues.put("addtime", System.currentTimeMillis());
				contentValues.put("songid", tasks[i].getSongId());
				contentValues.put("fileid", tasks[i].getFileId());
				contentValues.put("iscover", tasks[i].isCover()? 1 : 0);
				contentValues.put("module", tasks[i].getModule());
				contentValues.put("statuscode",
						tasks[i].getStatusCode());
				contentValues.put("filetype",
						tasks[i].getFileType());
				contentValues.put("downloadtype", tasks[i].getDownloadType());
				contentValues.put("fee_album_id", tasks[i].getFeeAlbumId());
				contentValues.put("source_hash", tasks[i].getSourceHash());
				contentValues.put("is_pause", 0);
				contentValues.put("download_error_code", 0);
				contentValues.put("mix_id", tasks[i].getMixId());
				contentValues.put("downloadsongtype", tasks[i]
						.getDownloadSongType());
				list.add(contentValues);
			}
		}
		if (list.size() > 0) {
			final ContentValues[] values = new ContentValues[list.size()];
			list.toArray(values);
			return KGCommonApplication.getContext().getContentResolver()
					.bulkInsert(DownloadTaskContract.contentUri, values);
		}
		return 0;
	}
	
	/**
	 * Deletes rows whose downloadkey matches exactly, with the key bound as an argument. An empty
	 * or null key deletes nothing.
	 */
	public static void deleteByKey(final String key) {
		if (TextUtils.isEmpty(key))
			return;
		KGCommonApplication.getContext().getContentResolver().delete(DownloadTaskContract.contentUri, "downloadkey =? ", new String[]{key});
	}
	
	/**
	 * Deletes every row whose downloadkey is in the list. The keys are inlined as quoted SQL
	 * literals, not bound. For example, keys [ab, c'd] give "downloadkey in ('ab','c''d')". A null
	 * or empty list returns without a query.
	 */
	public static void deleteByKeys(final ArrayList<String> keys) {
		if (keys == null || keys.size() <= 0)
			return;

		StringBuilder builder = new StringBuilder();
		builder.append("downloadkey").append(" in (");

		String keyString = "";
		for (String key : keys) {
			// keyString is empty only before the first key is appended, so a comma goes before
			// every key except the first.
			if (!TextUtils.isEmpty(keyString)) {
				keyString += ",";
			}
			// single quotes are doubled so a key cannot break out of the SQL literal
			keyString += "'" + String.valueOf(key).replace("'", "''") + "'";
		}
		builder.append(keyString).append(")");
		KGCommonApplication.getContext().getContentResolver().delete(DownloadTaskContract.contentUri, builder.toString(), null);

	}
	
	/**
	 * Deletes rows by file id and returns the provider's delete count, or -1 for a null or empty
	 * array. The ids are longs, so they go into the IN list as plain numbers: {4, 7} becomes
	 * "fileid in (4,7)".
	 */
	public static int deleteByFileIds(final long[] ids){
		
		if (ids == null || ids.length == 0) {
			return -1;
		}
		StringBuffer selection = new StringBuffer();
		selection.append("fileid");
		selection.append(" in (");
		
		for (int i = 0; i < ids.length; i++) {
			selection.append(ids[i]);
			selection.append(",");
		}
		// Each id is followed by a comma, so the last comma is dropped before the closing
		// parenthesis.
		selection.deleteCharAt(selection.length() - 1);
		selection.append(")");
		final ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();
		return contentResolver.delete(DownloadTaskContract.contentUri,
				selection.toString(), null);
	}

	/**
	 * 根据key 来更新该url的暂停状态
	 */
	public static int updatePauseByKey(boolean isPause, String key) {
		// isPause true stores 0 and false stores 1. queryPendingTasks picks rows with is_pause =
		// 0, and updateResumed and updateAllPause use the same mapping. An empty key returns 0
		// with no update.
		if (TextUtils.isEmpty(key)) return 0;
		ContentValues values = new ContentValues();
		values.put("is_pause", isPause ? 0 : 1);
		return KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "downloadkey =? ", new String[]{key});
	}

	/**
	 * Marks one task (by _id) resumed or not, with the same is_pause encoding as updatePauseByKey
	 * (resumed is "not paused"): a resumed task gets 1, so queryPendingTasks no longer picks it.
	 */
	public static int updateResumed(boolean resumed, int id) {
		ContentValues values = new ContentValues();
		values.put("is_pause", resumed ? 1 : 0);
		// The int id is bound as its decimal string against the _id column, and the provider's
		// updated-row count is returned.
		return KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "_id =? ", new String[]{String.valueOf(id)});
	}

	/**
	 * 全部更新该url的暂停状态
	 */
	public static int updateAllPause(boolean isPause) {
		// No selection is given, so every row in the table gets the same is_pause value, mapped as
		// in updatePauseByKey.
		ContentValues values = new ContentValues();
		values.put("is_pause", isPause ? 0 : 1);
		return KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, null, null);
	}


	/**
	 * Deletes the rows of the given local musics by file id and returns the delete count, or -1
	 * for a null or empty list.
	 */
	public static int deleteLocalMusics(List<LocalMusic> list) {

		if (list == null || list.size() == 0) {
			return -1;
		}
		StringBuffer selection = new StringBuffer();
		selection.append("fileid");
		selection.append(" in (");
		for (int i = 0; i < list.size(); i++) {
			// Null entries and entries with file id -1 add nothing to the IN list.
			if(list.get(i)!=null && list.get(i).getFileId()!=-1){
				selection.append(list.get(i).getFileId());
				selection.append(",");
			}
		}
		// The trailing comma is removed only if some id was appended. When none was, the text
		// stays "fileid in (" up to the closing parenthesis.
		if(selection.charAt(selection.length()-1)==','){
			selection.deleteCharAt(selection.length() - 1);
		}
		selection.append(")");
		final ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();
		return contentResolver.delete(DownloadTaskContract.contentUri,
				selection.toString(), null);
	}

	/**
	 * Removes the download task rows of that file and file type; the file id is the row of the
	 * file table that holds the hash. Values are bound as string arguments.
	 */
	public static int removeTask(String hash, long fileId, int fileType) {
		final ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();
		return contentResolver.delete(DownloadTaskContract.contentUri,
				"fileid=? AND filetype =?",
				new String[] { "" + fileId, "" + fileType });
	}

	/**
	 * Deletes the row matching song id, file id and file type together. All three are bound as
	 * strings, and the delete count is returned.
	 */
	public static int deleteByIdentity(long id, long fileId, int fileType) {
		final ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();
		return contentResolver.delete(DownloadTaskContract.contentUri,
				"songid =? AND fileid=? AND filetype =?",
				new String[] { "" + id, "" + fileId, "" + fileType });
	}

	/**
	 * Queues one delete per non-null LocalMusic, matched on its song id and file id plus the
	 * shared fileType, and runs them as one batch through BatchOperationUtil. A null or empty list
	 * does nothing.
	 */
	public static void deleteMusicBatch(final List<LocalMusic> musics,
			int fileType) {

		if (musics == null || musics.isEmpty())
			return;
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The selection text is the same for every operation; only the three bound arguments
		// change per music.
		StringBuilder selection = new StringBuilder();
		selection.append("songid");
		selection.append(" = ? and ");
		selection.append("fileid");
		selection.append(" = ? and ");
		selection.append("filetype");
		selection.append(" = ?");
		for (LocalMusic localMusic : musics) {
			if (localMusic != null) {
				ops.add(ContentProviderOperation
						.newDelete(DownloadTaskContract.contentUri)
						.withSelection(
								selection.toString(),
								new String[] {
										String.valueOf(localMusic.getSongId()),
										String.valueOf(localMusic.getFileId()),
										String.valueOf(fileType) }).build());
			}
		}
		BatchOperationUtil.apply(KGCommonApplication.getContext(), ops);
	}

	/**
	 * Returns the task rows whose file's musichash equals the hash of any given song, leaving out
	 * rows with downloadstate 3, the state updateDownloadState writes on success. Each result
	 * holds only fileid, quality, downloadkey and musichash. It returns null for null or empty
	 * input, when no song has a non-empty hash, or when the query or reading fails.
	 */
	public static ArrayList<DownloadTask> queryTasksBySongs(
			ArrayList<KGSong> songs) {
		ArrayList<DownloadTask> downloadTasks = null;
		if (songs != null && songs.size() != 0) {

			StringBuilder builder = new StringBuilder();
			// Non-empty hashes are joined as quoted literals with doubled inner quotes. For songs
			// with hashes "ab", "" and "c'd", the list is "'ab', 'c''d'".
			for (int i = 0; i < songs.size(); i++) {
				if(!TextUtils.isEmpty(songs.get(i).getHash())){
					if (builder.length() != 0) {
						builder.append(", ");
					}
					builder.append("'");
					builder.append(songs.get(i).getHash().replace("'", "''"));
					builder.append("'");
				}
			}
			String hasString = builder.toString();			
			if(TextUtils.isEmpty(hasString)){
				return null;
			}
			
			StringBuilder selectioBuilder = new StringBuilder();
			// Joins downloadtask to file on fileid and filters on file.musichash. The complete
			// statement goes in the selection argument, and the provider is expected to run it as
			// given.
			selectioBuilder
					.append("select ")
					.append("downloadtask.fileid,")
					.append("downloadtask.quality,")
					.append("downloadtask.downloadkey,")
					.append("file.musichash")
					.append(" from ")
					.append("downloadtask")
					.append(" left join ")
					.append("file")
					.append(" on ")
					.append("downloadtask.fileid == file.fileid")
					.append(" where ")
					.append("downloadtask.downloadstate != 3")
					.append(" and ")
					.append("file.musichash in (").append( hasString).append(")");

			Cursor cursor = null;
			try {
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				cursor = ContactsMonitor.query(contentResolver,
						SongsDatabase.SONGS_OPEN_PATH_URI, null,
						selectioBuilder.toString(), null, null);
				if (cursor != null) {
					downloadTasks = new ArrayList<DownloadTask>();
					// For an empty cursor, moveToFirst fails and isAfterLast is true, so the loop
					// is skipped and an empty list is returned, not null.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						final DownloadTask task = new DownloadTask();
						// getColumnIndex gives -1 for a missing column and the read then throws.
						// The catch below turns that into a null result.
						task.setFileId(cursor.getInt(cursor
								.getColumnIndex("fileid")));
						task.setQuality(cursor.getInt(cursor
								.getColumnIndex("quality")));
						task.setDownloadKey(cursor.getString(cursor
								.getColumnIndex("downloadkey")));
						task.setMusicHash(cursor.getString(cursor
								.getColumnIndex("musichash")));
						downloadTasks.add(task);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				downloadTasks = null;
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e2) {
					// A failure while closing the cursor also discards the list already read.
					downloadTasks = null;
				}
			}
		}
		return downloadTasks;
	}

	/**
	 * Same query and result rules as queryTasksBySongs, except the hashes come from each KGFile's
	 * musicHash.
	 */
	public static ArrayList<DownloadTask> queryTasksByFiles(
			ArrayList<KGFile> files) {
		ArrayList<DownloadTask> downloadTasks = null;
		if (files != null && files.size() != 0) {
			
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < files.size(); i++) {
				if(!TextUtils.isEmpty(files.get(i).getMusicHash())){
					if (builder.length() != 0) {
						builder.append(", ");
					}
					builder.append("'");
					// Quotes are doubled so a hash cannot end the SQL literal early. Files with
					// empty hashes are left out of the list.
					builder.append(files.get(i).getMusicHash().replace("'", "''"));
					builder.append("'");
				}
			}
			String hasString = builder.toString();			
			if(TextUtils.isEmpty(hasString)){
				return null;
			}
			
			StringBuilder selectioBuilder = new StringBuilder();
			selectioBuilder
					.append("select ")
					.append("downloadtask.fileid,")
					.append("downloadtask.quality,")
					.append("downloadtask.downloadkey,")
					.append("file.musichash")
					.append(" from ")
					.append("downloadtask")
					.append(" left join ")
					.append("file")
					.append(" on ")
					.append("downloadtask.fileid == file.fileid")
					.append(" where ")
					.append("downloadtask.downloadstate != 3")
					.append(" and ")
					.append("file.musichash").append(" in (").append(hasString).append(")");

			Cursor cursor = null;
			try {
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				cursor = ContactsMonitor.query(contentResolver,
						SongsDatabase.SONGS_OPEN_PATH_URI, null,
						selectioBuilder.toString(), null, null);
				if (cursor != null) {
					downloadTasks = new ArrayList<DownloadTask>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						final DownloadTask task = new DownloadTask();
						task.setFileId(cursor.getInt(cursor
								.getColumnIndex("fileid")));
						task.setQuality(cursor.getInt(cursor
								.getColumnIndex("quality")));
						task.setDownloadKey(cursor.getString(cursor
								.getColumnIndex("downloadkey")));
						task.setMusicHash(cursor.getString(cursor
								.getColumnIndex("musichash")));
						downloadTasks.add(task);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				downloadTasks = null;
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e2) {
					downloadTasks = null;
				}
			}
		}
		return downloadTasks;
	}

	/**
	 * Returns the first non-finished task (downloadstate not 3) whose file has this musichash,
	 * with fileid, quality, downloadkey and downloadsongtype filled in. It returns null for an
	 * empty hash, when no row matches, or on any failure.
	 */
	public static DownloadTask queryTaskByHash(final String hash) {
		DownloadTask downloadTask = null;
		Cursor cursor = null;
		if (!TextUtils.isEmpty(hash)) {

			StringBuilder selectioBuilder = new StringBuilder();
			// Unlike the list queries, the hash is put in double quotes, and any double quote
			// inside it is doubled to keep the literal closed.
			selectioBuilder.append("select ").append("downloadtask.fileid,")
					.append("downloadtask.quality,")
					.append("downloadtask.downloadkey,")
					.append("downloadtask.downloadsongtype").append(" from ")
					.append("downloadtask").append(" left join ")
					.append("file").append(" on ")
					.append("downloadtask.fileid == file.fileid")
					.append(" where ").append("downloadtask.downloadstate != 3")
					.append(" and ").append("file.musichash=\"").append(hash.replace("\"", "\"\""))
					.append("\"");

			try {
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				cursor = ContactsMonitor.query(contentResolver,
						SongsDatabase.SONGS_OPEN_PATH_URI, null,
						selectioBuilder.toString(), null, null);
				// Only the first row is read; no sort order is given, so the choice among several
				// matches rests on the database.
				if (cursor != null && cursor.moveToFirst()) {
					downloadTask = new DownloadTask();
					downloadTask.setFileId(cursor.getInt(cursor
							.getColumnIndex("fileid")));
					downloadTask.setQuality(cursor.getInt(cursor
							.getColumnIndex("quality")));
					downloadTask
							.setDownloadKey(cursor
									.getString(cursor
											.getColumnIndex("downloadkey")));
					downloadTask
					.setDownloadSongType(cursor
							.getString(cursor
									.getColumnIndex("downloadsongtype")));
				}
			} catch (Exception e) {
				downloadTask = null;
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e2) {
					downloadTask = null;
				}
			}
		}
		return downloadTask;
	}

	/**
	 * Returns the tasks ready to run, ordered by _id. These are active rows (downloadstate 2, 1, 5
	 * or 6, downloadmode 1) of file type 0 with is_pause 0 and a download_error_code other than
	 * 13. On any exception it returns an empty list.
	 */
	public static List<DownloadTask> queryPendingTasks() {
		Cursor cursor = null;
			try {
				// The built selection reads "(downloadstate in ( 2 , 1 , 5 , 6) and
				// downloadmode=1) and filetype = 0 and is_pause = 0 and download_error_code !=
				// 13".
				StringBuilder builder = new StringBuilder();
				builder.append("(");
				builder.append("downloadstate");
				builder.append(" in ( ");
				builder.append(2);
				builder.append(" , ");
				builder.append(1);
				builder.append(" , ");
				builder.append(5);
				builder.append(" , ");
				builder.append(6);
				builder.append(")");
				builder.append(" and ");
				builder.append("downloadmode");
				builder.append("=");
				builder.append(1);
				builder.append(")");
				builder.append(" and ").append("filetype").append(" = ").append(0);
				builder.append(" and "+ "is_pause" +" = 0");
				builder.append(" and "+ "download_error_code" +" != "+ 13);
				
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri,
						null, builder.toString(), null,
						"_id");
				// toTaskList closes the cursor itself, so the catch below closes it only if the
				// failure happened before that.
				return toTaskList(cursor);	
			}catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				return new ArrayList<DownloadTask>();
			}
	}

	/**
	 * Returns the tasks whose downloadkey is in the list, ordered by _id, using the same quoted
	 * and escaped IN-list scheme as queryTasksBySongs. It returns null for null or empty input, or
	 * when every key is empty. A failed query leaves the cursor null, and toTaskList then returns
	 * an empty list.
	 */
	public static List<DownloadTask> queryTasksByKeys(ArrayList<String> taskKeys) {
		Cursor cursor = null;

		if (taskKeys != null && taskKeys.size() != 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < taskKeys.size(); i++) {
				if(!TextUtils.isEmpty(taskKeys.get(i))){
					if (builder.length() != 0) {
						builder.append(", ");
					}
					builder.append("'");
					builder.append(taskKeys.get(i).replace("'", "''"));
					builder.append("'");
				}
			}
			String taskKeysString = builder.toString();
			
			if(TextUtils.isEmpty(taskKeysString)){
				return null;
			}
			
			String keyInString = "downloadkey"
					+ " in ( " + taskKeysString.toString() + ")";
			
			try {
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri,
						null, keyInString, null, "_id");			
			} catch (Exception e) {
			}
			return toTaskList(cursor);	
		}
		
		return null;

	}

	public static DownloadTask queryTaskByKey(final String key) {
		// Exact, case-sensitive match on downloadkey.
		return queryTaskByKeyCase(key, false);
	}

	/**
	 * Returns the lowest-_id task with this download key, or null for an empty key or when nothing
	 * matches. With ignoreCase set, COLLATE NOCASE makes the comparison case-insensitive for ASCII
	 * letters, so "ABC" finds a row stored as "abc". updateDownloadKey stores keys in lower case.
	 */
	public static DownloadTask queryTaskByKeyCase(final String key, final boolean ignoreCase) {
		if (TextUtils.isEmpty(key))
			return null;
			Cursor cursor = null;
			String keyFindArg;
			if (ignoreCase) {
				keyFindArg = "downloadkey =? "+" COLLATE NOCASE";
			} else {
				keyFindArg = "downloadkey =? ";
			}
			try {
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri,
						null, keyFindArg, new String[] {key},
						"_id");
			} catch (Exception e) {
			}
			// A query failure is swallowed above; cursor then stays null and toTaskList gives an
			// empty list, so this method returns null.
			final List<DownloadTask> taskList = toTaskList(cursor);
			
			if (taskList != null && taskList.size() > 0)
				return taskList.get(0);
		return null;
	}

	/**
	 * Returns the lowest-_id task for the file id, or null when there is none or the query fails.
	 */
	public static DownloadTask queryTaskByFileId(final long fileId) {
		Cursor cursor = null;
		try {
			final ContentResolver contentResolver = KGCommonApplication
					.getContext().getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri,
					null, "fileid =? ",
					new String[] {"" + fileId}, "_id");
		} catch (Exception e) {
		}
			List<DownloadTask> taskList = toTaskList(cursor);
		if (taskList != null && taskList.size() > 0)
			return taskList.get(0);
		return null;
	}

	/** The first download task of the file at this path; null when it has none. */
	public static DownloadTask queryTask(String path) {
		// Wraps the single path in a one-element list and takes the first result of queryTasks.
		List<DownloadTask> tasks = queryTasks(java.util.Collections.singletonList(path));
		return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
	}

	/**
	 * The download tasks of the files at these paths, in _id order; null when no path has a file
	 * record.
	 */
	public static List<DownloadTask> queryTasks(List<String> paths) {
		// The paths are first turned into file records of the file table, because task rows hold
		// only the file id.
		List<KGFile> files = com.zaltatro.common.filemanager.dao.KGFileDao.queryByPaths(paths);
		if (files == null || files.isEmpty()) {
			return null;
		}
		// One placeholder per file, with the ids bound as strings. Three files give "fileid in
		// (?,?,?)". If files exist but none has a task, the result is an empty list, not null.
		StringBuilder selection = new StringBuilder("fileid in (");
		String[] args = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			selection.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(files.get(i).getFileId());
		}
		selection.append(")");
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					DownloadTaskContract.contentUri, null, selection.toString(), args, "_id");
		} catch (Exception e) {
		}
		return toTaskList(cursor);
	}

	/**
	 * Filters on the uploadstate column, which updateUploadState and updateSyncState write, even
	 * though the parameter is named statusCode. Results are in _id order, and the list is empty
	 * when the query fails.
	 */
	public static List<DownloadTask> queryTasksByUploadState(int statusCode) {
		Cursor cursor = null;
			try {
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri,
						null, "uploadstate =? ",
						new String[] {"" + statusCode},
						"_id");
			} catch (Exception e) {
			}
			return toTaskList(cursor);
	}

	public static int countActiveTasks() {
		// Passing -1 skips the file-type filter in countActiveTasksByType, so tasks of every file
		// type are counted.
		return countActiveTasksByType(-1);
	}

	/**
	 * Counts active tasks (downloadstate 2, 1, 5 or 6 with downloadmode 1) whose statuscode is in
	 * a set that widens with the user's right levels from settings. The status codes 0 to 3 are
	 * always counted. 7 is added when the other-right level is 1 to 4, 8 when the ddp level is 1
	 * to 4, and 9 when either is.
	 */
	public static int countTasksForQuota() {
		boolean joinDDP = false;
		boolean joinOther = false;
		boolean joinUltraMusic = false;
		
		int otherLevel = Integer.valueOf(CommonSettingPrefs.getInstance().getOtherRightLevel());
		int ddpLevel = CommonSettingPrefs.getInstance().getDdpLevel();

		// Only levels strictly between 0 and 5 count as joined; 0, 5 and above, and negative
		// values all leave the code out.
		joinOther = otherLevel > 0 && otherLevel < 5;

		joinDDP = ddpLevel > 0 && ddpLevel < 5;
		
		// Example: otherLevel 2 and ddpLevel 0 give joinOther true, joinDDP false and
		// joinUltraMusic true, so the status list is "1 , 3 , 2 , 0 , 7 , 9".
		joinUltraMusic = joinOther || joinDDP;
		
		// unfinished tasks whose status code counts against the quota
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("downloadstate");
		builder.append(" in ( ");
		builder.append(2);
		builder.append(" , ");
		builder.append(1);
		builder.append(" , ");
		builder.append(5);
		builder.append(" , ");
		builder.append(6);
		builder.append(")");
		builder.append(" and ");
		builder.append("statuscode");
		builder.append(" in ( ");
		builder.append(1);
		builder.append(" , ");
		builder.append(3);
		builder.append(" , ");
		builder.append(2);
		builder.append(" , ");
		builder.append(0);
		if (joinOther) {
			builder.append(" , ");
			builder.append(7);
		}
		if (joinDDP) {
			builder.append(" , ");
			builder.append(8);
		}
		if (joinUltraMusic) {
			builder.append(" , ");
			builder.append(9);
		}
		
		builder.append(")");
		builder.append(" and ");
		builder.append("downloadmode");
		builder.append("=");
		builder.append(1);
		builder.append(")");

		// countRows returns 0 on any query failure, which callers cannot tell apart from no
		// matching rows.
		return countRows(builder.toString(), null);
	}
	
	/**
	 * Counts active tasks (downloadstate 2, 1, 5 or 6 with downloadmode 1). A negative fileType
	 * counts all file types; 0 or more adds "and filetype = n".
	 */
	public static int countActiveTasksByType(final int fileType) {
		final StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("downloadstate");
		builder.append(" in ( ");
		builder.append(2);
		builder.append(" , ");
		builder.append(1);
		builder.append(" , ");
		builder.append(5);
		builder.append(" , ");
		builder.append(6);
		builder.append(")");
		builder.append(" and ");
		builder.append("downloadmode");
		builder.append("=");
		builder.append(1);
		builder.append(")");

		if (fileType >= 0) {
			builder.append(" and ");
			builder.append("filetype");
			builder.append(" = ");
			builder.append(fileType);
		}

		return countRows(builder.toString(), null);
	}
	
	/**
	 * Counts rows with downloadstate 3 and downloadmode 1, optionally limited to one file type as
	 * in countActiveTasksByType.
	 */
	public static int countFinishedTasks(final int fileType) {
		final StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("downloadstate");
		builder.append(" = ");
		builder.append(3);
		builder.append(" and ");
		builder.append("downloadmode");
		builder.append("=");
		builder.append(1);
		builder.append(")");

		if (fileType >= 0) {
			builder.append(" and ");
			builder.append("filetype");
			builder.append(" = ");
			builder.append(fileType);
		}

		return countRows(builder.toString(), null);
	}
	
	/**
	 * Deletes every active task of file type 0 (downloadstate 2, 1, 5 or 6 with downloadmode 1)
	 * and returns the delete count. Finished rows with state 3 are kept.
	 */
	public static int deleteActiveTasks() {
		final StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("downloadstate");
		builder.append(" in ( ");
		builder.append(2);
		builder.append(" , ");
		builder.append(1);
		builder.append(" , ");
		builder.append(5);
		builder.append(" , ");
		builder.append(6);
		builder.append(")");
		builder.append(" and ");
		builder.append("downloadmode");
		builder.append("=");
		builder.append(1);
		builder.append(")");

		builder.append(" and ");
		builder.append("filetype");
		builder.append(" = ");
		builder.append(0);

		final ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();
		return contentResolver.delete(DownloadTaskContract.contentUri,
				builder.toString(), null);
	}

	/**
	 * Returns active tasks of one file type ordered by addtime ascending, so the oldest insert or
	 * completion comes first. The list is empty on query failure.
	 */
	public static List<DownloadTask> queryActiveTasksByType(int fileType) {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("downloadstate");
		builder.append(" in ( ");
		builder.append(2);
		builder.append(" , ");
		builder.append(1);
		builder.append(" , ");
		builder.append(5);
		builder.append(" , ");
		builder.append(6);
		builder.append(")");
		builder.append(" and ");
		builder.append("downloadmode");
		builder.append("=");
		builder.append(1);
		builder.append(")");

		builder.append(" and ");
		builder.append("filetype");
		builder.append(" = ");
		builder.append(fileType);

		Cursor cursor = null;
		try {
			final ContentResolver contentResolver = KGCommonApplication
					.getContext().getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri,
					null, builder.toString(), null,
					"addtime" + " ");
		} catch (Exception e) {
		}
			return toTaskList(cursor);
	}

	/**
	 * Counts every row using a count(*) projection. Any failure, including a null cursor from the
	 * query, is logged in debug builds and gives 0. The cursor is closed in the finally block
	 * either way.
	 */
	public static int countAllTasks() {
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = KGCommonApplication.getContext()
					.getContentResolver();
			String[] projection = { "count(*) AS count" };
			cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri,
					projection, null, null, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			return count;
		} catch (Exception e) {
			if (DebugLog.DEBUG)
				DebugLog.printError("DownloadTaskDao", e);
			return 0;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns finished tasks (downloadstate 3, downloadmode 1) of one file type, newest addtime
	 * first, with the title, artist, display name and MV hash from a left join to kugou_songs.
	 * readTasks prefers names from the file record when one exists. The list is empty if the query
	 * throws.
	 */
	public static List<DownloadTask> queryFinishedTasksWithDetails(int fileType) {
		StringBuilder builder = new StringBuilder();
		// downloadtask.* supplies every column readTasks needs; the four kugou_songs columns feed
		// its withDetails branch.
		builder.append("select ")
				.append("downloadtask" + ".*," + "kugou_songs.mvHashvalue,kugou_songs.trackName,kugou_songs.artistName,kugou_songs.display_name")
				.append(" from ").append("downloadtask")
				.append(" left join ").append("kugou_songs")
				.append(" on ")
				.append("downloadtask").append(".")
				.append("songid").append("=")
				.append("kugou_songs").append(".")
				.append("_id").append(" where (")
				.append("downloadstate")
				.append(" in ( ")
				.append(3)
				.append(" )").append(" and ")
				.append("downloadmode").append("=")
				.append(1).append(")");

		builder.append(" and ").append("filetype")
				.append(" = ").append(fileType);
		builder.append(" ORDER BY ").append("addtime")
				.append(" DESC");

		List<DownloadTask> localDownloadTasks = new ArrayList<DownloadTask>();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = KGCommonApplication.getContext()
					.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver,
					SongsDatabase.SONGS_OPEN_PATH_URI, null,
					builder.toString(), null, null);
			// readTasks catches its own errors and closes the cursor, so the catch here only
			// handles failures raised by the query call itself.
			localDownloadTasks = readTasks(cursor, true);
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return localDownloadTasks;
	}

	/**
	 * Moves every task row from one song id to another and returns the number of rows updated.
	 * When the two ids are equal it returns 0 without touching the provider.
	 */
	public static int updateSongId(long oldSongId, long newSongId) {
		if (oldSongId == newSongId) {
			return 0;
		}
		ContentValues values = new ContentValues(1);
		values.put("songid", newSongId);
		String selection = "songid" + " = ?";
		String[] selectionArgs = { String.valueOf(oldSongId) };
		return KGCommonApplication.getContext().getContentResolver()
				.update(DownloadTaskContract.contentUri, values, selection,
						selectionArgs);
	}

	/**
	 * Batch form of updateSongId. Each map entry becomes one update from key to value, and entries
	 * mapping an id to itself are skipped. Operations follow the map's iteration order, so chained
	 * entries such as 1→2 and 2→3 can give different results depending on that order.
	 */
	public static void updateSongIds(HashMap<Long, Long> songIdsMap) {
		ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
		String selection = "songid" + " = ?";
		for (Map.Entry<Long, Long> entry : songIdsMap.entrySet()) {
			long oldSongId = entry.getKey();
			long newSongId = entry.getValue();
			if (oldSongId == newSongId) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("songid", newSongId);
			String[] selectionArgs = { String.valueOf(oldSongId) };
			list.add(ContentProviderOperation
					.newUpdate(DownloadTaskContract.contentUri)
					.withValues(values)
					.withSelection(selection, selectionArgs).build());
		}
		BatchOperationUtil
				.apply(KGCommonApplication.getContext(), list);
	}

	/**
	 * Returns the song ids of finished tasks (downloadstate 3, downloadmode 1, filetype 0), read
	 * from the first result column. Query failures are printed and give the ids collected so far,
	 * possibly none.
	 */
	public static List<Long> querySongIdsFinished() throws Throwable {

		StringBuilder builder = new StringBuilder();
		builder.append("select ")
				.append("songid").append(" from ")
				.append("downloadtask").append(" where ")
				.append("downloadstate").append(" = ")
				.append(3).append(" and ")
				.append("downloadmode").append("=").append(1)
				.append(" and ").append("filetype").append(" = ").append(0);
	
		List<Long> songIds = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = KGCommonApplication.getContext()
					.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver,
					SongsDatabase.SONGS_OPEN_PATH_URI, null,
					builder.toString(), null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					songIds.add(cursor.getLong(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return songIds;
	}
	
	/**
	 * Writes filesize and downloadsize for rows matching song id, quality and file type. The
	 * switch has only a default branch, so every state of info takes the same path. A null info
	 * does nothing.
	 */
	public static void updateProgress(KGDownloadingInfo info, long songId, int quality, int fileType) {
		if (null == info)
			return;
		ContentValues values = new ContentValues();
		
		values.put("filesize", info.getFileSize());
		
		switch (info.getState()) {
		default:{
			values.put("filesize", info.getFileSize());
			values.put("downloadsize", info.getDownloadSize());
			KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "songid =?  AND "
							+ "quality" + "=? AND "
							+ "filetype" + " =? ",
					new String[] { "" + songId,
							"" + quality, "" + fileType });
			break;
		}
		}
	}

	/**
	 * Sets the status code of the file's download task rows (0 once the local file is deleted).
	 * Values are bound as string arguments; the hash is not a column of the task table.
	 */
	public static int updateFileState(String hash, long fileId, int state) {
		final ContentValues values = new ContentValues();
		values.put("statuscode", state);
		return KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "fileid =? ", new String[]{"" + fileId});
	}

	/** Stores the fee type a fee query gave for the file's download task rows. */
	public static int updateFeeType(long fileId, int feeType) {
		final ContentValues values = new ContentValues();
		values.put("fee_type", feeType);
		return KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "fileid =? ", new String[]{"" + fileId});
	}

	/**
	 * Sets statuscode on every row of the file. A file id of -1 is treated as "no file" and
	 * skipped.
	 */
	public static void updateStatusCode(final long fileId, int statusCode) {
		if (fileId == -1) {
			return;
		}
		final ContentValues values = new ContentValues();
		values.put("statuscode", statusCode);
		KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "fileid =? ", new String[]{""+fileId});
	}
	
	/**
	 * Batch version of updateStatusCode. Each task's status code is written to the rows with its
	 * file id, in list order, as one BatchOperationUtil call. Unlike the single form, a file id of
	 * -1 is not filtered out here.
	 */
	public static void updateStatusCodes(final ArrayList<DownloadTask> tasks){
		if (tasks == null || tasks.isEmpty()) {
			return;
		}
		
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (DownloadTask downloadTask : tasks) {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("statuscode", downloadTask.getStatusCode());
			operations.add(ContentProviderOperation
					.newUpdate(DownloadTaskContract.contentUri)
					.withValues(contentValues)
					.withSelection("fileid =? ", new String[]{String.valueOf(downloadTask.getFileId())})
					.build());
		}
		BatchOperationUtil.apply(KGCommonApplication.getContext(), operations);
	}

	/**
	 * Sets download_error_code on every row of the file, skipping file id -1. queryPendingTasks
	 * leaves out rows whose code is 13.
	 */
	public static void updateErrorCode(final long fileId, int errorCode) {
		if (fileId == -1) {
			return;
		}
		final ContentValues values = new ContentValues();
		values.put("download_error_code", errorCode);
		KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "fileid =? ", new String[]{""+fileId});
	}
	
	/**
	 * Batch version of updateErrorCode, taking each task's error code and file id. A null or empty
	 * list does nothing.
	 */
	public static void updateErrorCodes(final ArrayList<DownloadTask> tasks){
		if (tasks == null || tasks.isEmpty()) {
			return;
		}
		
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (DownloadTask downloadTask : tasks) {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("download_error_code", downloadTask.getErrorCode());
			operations.add(ContentProviderOperation
					.newUpdate(DownloadTaskContract.contentUri)
					.withValues(contentValues)
					.withSelection("fileid =? ", new String[]{String.valueOf(downloadTask.getFileId())})
					.build());
		}
		BatchOperationUtil.apply(KGCommonApplication.getContext(), operations);
	}
	
	/**
	 * Sets downloadtype on the file's rows, skipping file id -1.
	 */
	public static void updateDownloadType(final long fileId, int downloadType) {
		if (fileId == -1) {
			return;
		}
		final ContentValues values = new ContentValues();
		values.put("downloadtype", downloadType);
		KGCommonApplication.getContext().getContentResolver().update(DownloadTaskContract.contentUri, values, "fileid =? ", new String[]{""+fileId});
	}
	
	/**
	 * Stores the hash in lower case as downloadkey on the file's rows. A file id of 0 or below, or
	 * an empty hash, does nothing. queryTaskByKeyCase with ignoreCase can still find such a row
	 * from a mixed-case key.
	 */
	public static void updateDownloadKey(long fileId, String hash) {
		if (fileId <= 0 || TextUtils.isEmpty(hash))
			return;
		ContentValues values = new ContentValues();
		values.put("downloadkey", hash.toLowerCase());
		KGCommonApplication.getContext().getContentResolver()
				.update(DownloadTaskContract.contentUri, values,
						"fileid =? ",
						new String[] { "" + fileId });
	}

	/**
	 * Turns a download state into the stored row values for the rows matching song id, quality and
	 * file type. The mapping is waiting 6, downloading 2, succeeded 3, stopped 5, and failed 5 or
	 * 1. It also records the error code, an optional status code, and the completion time on
	 * success. A null info does nothing.
	 */
	public static void updateDownloadState(KGDownloadingInfo info,
			long songId, int quality, int fileType, int erroCode) {
		if (null == info)
			return;
		ContentValues values = new ContentValues();
		
		values.put("filesize", info.getFileSize());
		// States outside the listed cases keep these defaults: downloadstate 1, no statuscode
		// change and no addtime change.
		int stateValue = 1;
		long addTime = 0;

		int statusCode = -1;
		switch (info.getState()) {
		case FILE_DOWNLOAD_STATE_WAITING:  // 等待中
			stateValue = 6;
			break;
		case FILE_DOWNLOAD_STATE_DOWNLOADING: // 下载中
			stateValue = 2;
			break;
		case FILE_DOWNLOAD_STATE_SUCCEEDED: // 下载完成
			stateValue = 3;
			// Completion time replaces the insert time in addtime, so later addtime sorts follow
			// completion order.
			addTime = System.currentTimeMillis();
			break;
		case FILE_DOWNLOAD_STATE_STOP: // 停止
			stateValue = 5;
			break;
		case FILE_DOWNLOAD_STATE_FAILED: // 失败
			// A failure that DownloadManager.isErrorCode accepts is stored as 5, the same value as
			// stopped; any other failure becomes 1.
			if(DownloadManager.isErrorCode(erroCode)) stateValue = 5;
			else stateValue = 1;
			
			// Only these four error codes change statuscode: 18 and 120 write 4, 19 and 121 write
			// 6. Example: a failure with code 18 that isErrorCode rejects stores downloadstate 1,
			// statuscode 4, is_pause 0 and download_error_code 18.
			if(erroCode == 18 || erroCode == 120){
				statusCode = 4;
				
			}else if(erroCode == 19 || erroCode == 121){
				statusCode = 6;
			}
			break;
		default:
			break;
		}
		
		// Every state except 5 clears is_pause to 0. A row stored as 5 keeps its existing pause
		// flag.
		if(stateValue != 5)
			values.put("is_pause", 0);
		
		values.put("downloadstate", stateValue);
		// The error code is written for every state, including success, so callers pass the code
		// that goes with the state.
		values.put("download_error_code", erroCode);
		if (statusCode >= 0)values.put("statuscode", statusCode);
		if (addTime > 0) values.put("addtime", addTime);

		ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();
		int countInt = contentResolver
				.update(DownloadTaskContract.contentUri, values,
						"songid"
								+ " =?  AND "
								+ "quality"
								+ "=? AND "
								+ "filetype" + " = ? ",
						new String[] { "" + songId, "" + quality, "" + fileType });
		// The logged ispause value is derived from the state value (true for 5), not read back
		// from the row.
		if(DebugLog.DEBUG){
			DebugLog.printInfo("dldebug", "update downtask:count:" + countInt + ":id="+ songId + ":quality=" + quality + ":state=" + stateValue + ":ispause="+ (stateValue == 5));
		}

	}
	/**
	 * Marks each task finished (downloadstate 3), matched by its song id, quality and file type,
	 * in one batch. Only downloadstate changes; addtime and the error code are left as they were.
	 */
	public static void markFinishedBatch(final List<DownloadTask> tasks) {
		if (tasks == null || tasks.size() == 0) {
			return;
		}

		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
				tasks.size());
		for (DownloadTask downloadTask : tasks) {
			operations.add(buildMarkFinishedOperation(downloadTask.getSongId(),
					downloadTask.getQuality(), downloadTask.getFileType()));
		}
		BatchOperationUtil
				.apply(KGCommonApplication.getContext(), operations);
	}

	/**
	 * Builds, without running it, the update that sets downloadstate 3 on rows matching the
	 * triple. Callers can add it to their own batch.
	 */
	public static ContentProviderOperation buildMarkFinishedOperation(
			long songId, int quality, int fileType) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("downloadstate",
				3);
		return ContentProviderOperation
				.newUpdate(DownloadTaskContract.contentUri)
				.withSelection(
						"songid" + " =?  AND "
								+ "quality"
								+ "=? AND "
								+ "filetype"
								+ " = ?",
						new String[] { "" + songId, "" + quality, "" + fileType })
				.withValues(contentValues).build();
	}
	
	/**
	 * Runs the same update as buildMarkFinishedOperation right away, for one song, quality and
	 * file type.
	 */
	public static void markFinished(long songId, int quality, int fileType) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("downloadstate",
				3);

		ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();

		contentResolver.update(DownloadTaskContract.contentUri, contentValues,
				"songid" + " =?  AND "
						+ "quality"
						+ "=? AND "
						+ "filetype" + " = ?",
				new String[] { "" + songId, "" + quality, "" + fileType });
	}

	/**
	 * Marks finished every row of this file id and file type, whatever their song id or quality.
	 */
	public static void markFinishedByFileId(long fileId, int fileType) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("downloadstate",
				3);

		ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();

		contentResolver.update(
				DownloadTaskContract.contentUri,
				contentValues,
				"fileid" + " =?  AND "
						+ "filetype" + " = ?",
				new String[] { "" + fileId, "" + fileType });

	}

	/**
	 * Sets uploadstate on rows matching song id, quality and file type; queryTasksByUploadState
	 * reads it back.
	 */
	public static void updateUploadState(int uploadState, long songId,
			int quality, int fileType) {

		final ContentValues contentValues = new ContentValues();
		contentValues.put("uploadstate", uploadState);

		ContentResolver contentResolver = KGCommonApplication.getContext()
				.getContentResolver();

		contentResolver.update(DownloadTaskContract.contentUri, contentValues,
				"songid" + " =?  AND "
						+ "quality"
						+ "=? AND " + "filetype"
						+ " = ?", new String[] { "" + songId, "" + quality,
						"" + fileType });
	}

	/**
	 * Sets uploadstate on the rows sharing the songid, downloadkey and filetype.
	 */
	public static void updateSyncState(int uploadState, long songId,
			String downloadKey, int fileType) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("uploadstate", uploadState);
		// downloadKey is bound as given. A null key would leave a null in the argument array.
		KGCommonApplication.getContext().getContentResolver().update(
				DownloadTaskContract.contentUri, contentValues,
				"songid =? AND downloadkey =? AND filetype =?",
				new String[] { "" + songId, downloadKey, "" + fileType });
	}

	/**
	 * Reads plain task rows with no joined song details, and closes the cursor.
	 */
	private static List<DownloadTask> toTaskList(Cursor cursor) {		
		return readTasks(cursor, false);
	}
	
	/**
	 * Reads every row of the cursor into DownloadTask objects and always closes a non-null cursor.
	 * A null cursor gives an empty list. A required column that is missing throws in
	 * getColumnIndexOrThrow; the error is printed and the tasks read before that row are returned.
	 */
	private static List<DownloadTask> readTasks(Cursor cursor, boolean withDetails){
		final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		if (cursor == null) {
			return tasks;
		}
		try {
			// Starting from the first row with a moveToFirst and isAfterLast loop means an empty
			// cursor gives an empty list.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final DownloadTask task = new DownloadTask();

				task.setDownloadSize(cursor.getLong(cursor
						.getColumnIndexOrThrow("downloadsize")));
				task.setFileSize(cursor.getLong(cursor
						.getColumnIndexOrThrow("filesize")));
				task.setDownloadState(cursor.getInt(cursor
						.getColumnIndexOrThrow("downloadstate")));
				task.setDownloadKey(cursor.getString(cursor
						.getColumnIndexOrThrow("downloadkey")));
				task.setQuality(cursor.getInt(cursor
						.getColumnIndexOrThrow("quality")));
				task.setDownloadMode(cursor.getInt(cursor
						.getColumnIndexOrThrow("downloadmode")));
				task.setAddTime(cursor.getLong(cursor
						.getColumnIndexOrThrow("addtime")));
				task.setSongId(cursor.getLong(cursor
						.getColumnIndexOrThrow("songid")));
				task.setFileId(cursor.getLong(cursor
						.getColumnIndexOrThrow("fileid")));
				// iscover is stored as 1 or 0 by the inserts, and only 1 reads back as true.
				task.setCover(cursor
						.getInt(cursor
								.getColumnIndexOrThrow("iscover")) == 1);
				task.setModule(cursor.getString(cursor
						.getColumnIndexOrThrow("module")));
				task.setStatusCode(cursor.getInt(cursor
						.getColumnIndexOrThrow("statuscode")));
				task.setFileType(cursor.getInt(cursor
						.getColumnIndexOrThrow("filetype")));
				task.setDownloadType(cursor.getInt(cursor
						.getColumnIndexOrThrow("downloadtype")));
				task.setFeeAlbumId(cursor.getString(cursor
						.getColumnIndexOrThrow("fee_album_id")));
				task.setMixId(CursorUtil.getMixId(cursor));
				task.setSourceHash(cursor.getString(cursor
						.getColumnIndexOrThrow("source_hash")));
				task.setErrorCode(cursor.getInt(cursor
						.getColumnIndexOrThrow("download_error_code")));
				task.setDownloadSongType(cursor
						.getString(cursor
								.getColumnIndexOrThrow("downloadsongtype")));
				// fee_type is optional here: cursors without the column, such as the count-free
				// joins, leave the task's default fee type in place.
				int feeTypeIndex = cursor.getColumnIndex("fee_type");
				if (feeTypeIndex >= 0) {
					task.setFeeType(cursor.getInt(feeTypeIndex));
				}
				
				// The details branch asks DownloadFacade for the file record once per row. Names
				// come from that record when it exists and from the joined kugou_songs columns
				// otherwise.
				if (withDetails) {
					final KGFile kgFile = DownloadFacade.getFileById(task
							.getFileId());
					if (kgFile != null) {
						task.setTrackName(kgFile.getTrackName());
						task.setArtistName(kgFile.getSinger());
						task.setDisplayName(kgFile.getDisplayName());
						
					}else{
						task.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
						task.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
						task.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
					}
					
					// mvHashvalue is required whenever details are read, so a details cursor
					// without it ends reading at the first row.
					task.setMvHash(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
				}
				tasks.add(task);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return tasks;
	}
	
	/**
	 * Runs a count(*) query over the task table with the given selection and returns the first
	 * column of the first row. It returns 0 when the cursor is null or empty, or on any exception,
	 * and closes the cursor in every case.
	 */
	private static int countRows(String where, String[] selectionArg) {
		int count = 0;
		String[] projection = new String[] {  " count(*) " };
		Cursor cursor = null;
		try {
			final ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, DownloadTaskContract.contentUri, projection, where,
					selectionArg, "_id");
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Returns the first task row for this file id joined with its kugou_songs data, ordered by
	 * display name, or null if there is none. The file id is a long, so it is inlined as a number
	 * in the SQL.
	 */
	public static LocalMusic queryMusicByFileId(final long fileId) {
		// The subquery keeps only songs that have some task row with a matching song, and the
		// outer LEFT JOIN plus this filter leaves out tasks with no song row.
		final String sql = "SELECT " + DOWNLOAD_TASK_COLUMNS
				+ " FROM downloadtask left join kugou_songs on downloadtask.songid = kugou_songs._id"
				+ " WHERE kugou_songs._id in ( SELECT DISTINCT kugou_songs._id FROM downloadtask"
				+ " LEFT JOIN kugou_songs where downloadtask.songid = kugou_songs._id )"
				+ " and downloadtask.fileid = " + fileId
				+ " order by kugou_songs.display_name";
		Cursor cursor = null;
		try {
			final ContentResolver contentResolver = KGCommonApplication.getContext()
					.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongsDatabase.SONGS_OPEN_PATH_URI, null, sql, null, null);
		} catch (Exception e) {
		}
		// A failed query leaves cursor null, and readMusicList then returns an empty list, so the
		// method returns null.
		final List<LocalMusic> musics = readMusicList(cursor,true);
		if (musics != null && musics.size() > 0)
			return musics.get(0);
		
		return null;
	}

	/**
	 * Returns the task row for this song and file with full song details, or null. Unlike
	 * queryMusicByFileId it binds both ids as arguments and sends the statement to
	 * DownloadTaskContract.authorityUri.
	 */
	public static LocalMusic queryMusicBySongAndFile(long songId, long fileId) {
		LocalMusic localMusic = null;
		try {

			final String columns[] = null;
			final String sql = "SELECT "
					+ DOWNLOAD_TASK_COLUMNS
					+ " FROM "
					+ "downloadtask"
					+ " LEFT JOIN "
					+ "kugou_songs"
					+ " ON "
					+ "kugou_songs"
					+ "."
					+ "_id"
					+ " = "
					+ "downloadtask"
					+ "."
					+ "songid"
					+ " WHERE "
					+ "downloadtask"
					+ "."
					+ "songid"
					+ "=? AND "
					+ "downloadtask"
					+ "."
					+ "fileid"
					+ "=?";
			Cursor cursor = null;
			try {
				final ContentResolver contentResolver = KGCommonApplication
						.getContext().getContentResolver();
				// The whole SELECT goes in the selection argument with a null projection, and the
				// two "?" placeholders take songId and fileId in that order.
				cursor = ContactsMonitor.query(contentResolver,
						DownloadTaskContract.authorityUri, columns, sql,
						new String[] { "" + songId, "" + fileId }, null);

			} catch (Exception e) {
			}
			final List<LocalMusic> musics = readMusicList(cursor,true);
			if (musics != null && musics.size() > 0) {
				localMusic = musics.get(0);
			}

		} catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return localMusic;
	}
	
	/**
	 * Reads LocalMusic objects from a task join. With withDetails set, it also reads the song
	 * columns of DOWNLOAD_TASK_COLUMNS and hands the cursor to SongDao for the quality map and
	 * image URL. Errors are swallowed and the rows read so far are returned. A null cursor gives
	 * an empty list; a non-null one is closed in finally.
	 */
	private static ArrayList<LocalMusic> readMusicList(Cursor cursor,boolean withDetails) {
		ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
		if (cursor == null) {
			return musics;
		}

		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Each LocalMusic is built with the local music path plus a fixed sub-path
				// segment.
				final LocalMusic localMusic = new LocalMusic(MediaPathConstants.localMusicPath + "/单曲");
				localMusic.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				localMusic.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
				localMusic.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
				if (withDetails) {
					localMusic.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));	
					localMusic.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));	
					localMusic.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
					localMusic.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
					localMusic.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("track_id")));
					localMusic.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
					localMusic.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
					localMusic.setArtistId(cursor.getLong(cursor.getColumnIndexOrThrow("artist_id")));
					localMusic.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
					localMusic.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
					localMusic.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
					localMusic.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
					localMusic.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
					localMusic.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
					localMusic.setM4aUrl(cursor.getString(cursor.getColumnIndexOrThrow("m4aUrl")));
					localMusic.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
					localMusic.setSize320(cursor.getLong(cursor.getColumnIndexOrThrow("size_320")));
					localMusic.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
					localMusic.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
					localMusic.setMvHash(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
					localMusic.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
					localMusic.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
					localMusic.setMvMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time")));
					localMusic.setServerHash(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
					localMusic.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
					localMusic.setAccompanimentTime(cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time")));
					SongDao.readQualityMap(cursor, localMusic);
					SongDao.readImgUrl(cursor, localMusic);
					localMusic.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("charge")));
					localMusic.setMixId(CursorUtil.getMixId(cursor));
				}
				musics.add(localMusic);
				cursor.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return musics;
	}
	
	/**
	 * Returns the task rows whose song has this hashValue, each with its file record attached,
	 * ordered by file.qualitytype ascending. The hash is bound as an argument. An empty hash gives
	 * an empty list, not null, and so does a failed query.
	 */
	public static ArrayList<LocalMusic> queryMusicByHash(String hashString) {
		
		if (TextUtils.isEmpty(hashString)) {
			return new ArrayList<LocalMusic>(0);
		} else {
			if (DebugLog.DEBUG) {
				DebugLog.printDebug("HashTrace", "hash == " + hashString);
			}
		}
		final String columns[] = null;
		StringBuilder builder = new StringBuilder();
		// Two left joins, song on songid and file on fileid. The WHERE clause on
		// kugou_songs.hashValue drops tasks without a song row.
		builder.append("SELECT " + DOWNLOAD_TASK_FILE_COLUMNS + " FROM ")
				.append("downloadtask").append(" LEFT JOIN ")
				.append("kugou_songs").append(" ON ")
				.append("kugou_songs").append(".")
				.append("_id").append(" = ")
				.append("downloadtask").append(".")
				.append("songid").append(" LEFT JOIN ") 
				.append("file").append(" ON ").append("file").append(".")
				.append("fileid").append("=").append("downloadtask").append(".")
				.append("fileid")
				.append(" WHERE ").append("kugou_songs")
				.append(".").append("hashValue").append("=?");
		Cursor cursor = null;
		try {
			final ContentResolver contentResolver = KGCommonApplication.getContext()
					.getContentResolver();
			// The sort order is passed separately from the SELECT in the selection argument; the
			// provider is expected to add it to the statement.
			cursor = ContactsMonitor.query(contentResolver, LocalMusicTable.fullUri, columns,
					builder.toString(), new String[] { hashString },
					"file.qualitytype ASC");
		} catch (Exception e) {
		}
		final ArrayList<LocalMusic> musics = readMusicWithFiles(cursor);
		return musics;
	}
	
	/**
	 * Reads LocalMusic rows with full song details plus a KGFile built from the file columns.
	 * Unlike readMusicList it also reads album_match_time. Errors are printed, the rows read so
	 * far are returned, and a non-null cursor is closed.
	 */
	private static ArrayList<LocalMusic> readMusicWithFiles(Cursor cursor){
		ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
		if (cursor == null) {
			return musics;
		}
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final LocalMusic localMusic = new LocalMusic(MediaPathConstants.localMusicPath + "/单曲");
					localMusic.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
					localMusic.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
					localMusic.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
					localMusic.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));	
					localMusic.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));	
					localMusic.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
					localMusic.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
					localMusic.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("track_id")));
					localMusic.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
					localMusic.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
					localMusic.setArtistId(cursor.getLong(cursor.getColumnIndexOrThrow("artist_id")));
					localMusic.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
					localMusic.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
					localMusic.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
					localMusic.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
					localMusic.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
					localMusic.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
					localMusic.setM4aUrl(cursor.getString(cursor.getColumnIndexOrThrow("m4aUrl")));
					localMusic.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
					localMusic.setSize320(cursor.getLong(cursor.getColumnIndexOrThrow("size_320")));
					localMusic.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
					localMusic.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
					localMusic.setMvHash(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
					localMusic.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
					localMusic.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
					localMusic.setMvMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time")));
					localMusic.setServerHash(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
					localMusic.setAlbumMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("album_match_time")));
					localMusic.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
					localMusic.setAccompanimentTime(cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time")));
					SongDao.readQualityMap(cursor, localMusic);
					SongDao.readImgUrl(cursor, localMusic);
					localMusic.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("charge")));
					localMusic.setMixId(CursorUtil.getMixId(cursor));
					// The KGFile is built from the same cursor row. fileid, bitrate, duration and
					// mix id are read by the same names used for the LocalMusic fields above.
					KGFile kgFile = new KGFile();
					
					kgFile.setFileId(cursor.getLong(cursor
							.getColumnIndexOrThrow("fileid")));
					kgFile.setFileUserKey(cursor.getString(cursor
							.getColumnIndexOrThrow("fileuserkey")));
					kgFile.setFileHash(cursor.getString(cursor
							.getColumnIndexOrThrow("filehash")));
					kgFile.setFileSize(cursor.getLong(cursor
							.getColumnIndexOrThrow("filesize")));
					kgFile.setExtName(cursor.getString(cursor
							.getColumnIndexOrThrow("extname")));
					kgFile.setFilePath(cursor.getString(cursor
							.getColumnIndexOrThrow("filepath")));
					kgFile.setParentPath(cursor.getString(cursor
							.getColumnIndexOrThrow("parentpath")));
					kgFile.setSource(cursor.getString(cursor
							.getColumnIndexOrThrow("source")));					
					kgFile.setMusicName(cursor.getString(cursor
							.getColumnIndexOrThrow("musicname")));				
					kgFile.setMusicHash(cursor.getString(cursor
							.getColumnIndexOrThrow("musichash")));
					kgFile.setQualityType(cursor.getInt(cursor
							.getColumnIndexOrThrow("qualitytype")));
					kgFile.setBitrate(cursor.getInt(cursor
							.getColumnIndexOrThrow("bitrate")));
					kgFile.setDuration(cursor.getLong(cursor
							.getColumnIndexOrThrow("duration")));
					kgFile.setSinger(cursor.getString(cursor
							.getColumnIndexOrThrow("singer")));
					kgFile.setSongName(cursor.getString(cursor
							.getColumnIndexOrThrow("songname")));					
					kgFile.setAlbumName(cursor.getString(cursor
							.getColumnIndexOrThrow("albumname")));
				
					
					kgFile.setDownloadUrl(cursor.getString(cursor
							.getColumnIndexOrThrow("downloadurl")));
					kgFile.setPinyinName(cursor.getString(cursor
							.getColumnIndexOrThrow("file_pinying_name")));
					kgFile.setPinyinNameSimple(cursor.getString(cursor
							.getColumnIndexOrThrow("file_pinying_name_simple")));
					kgFile.setDigitName(cursor.getString(cursor
							.getColumnIndexOrThrow("file_digit_name")));
					kgFile.setDigitNameSimple(cursor.getString(cursor
							.getColumnIndexOrThrow("file_digit_name_simple")));
					kgFile.setClassId(cursor.getInt(cursor
							.getColumnIndexOrThrow("classid")));
					kgFile.setAddedTime(cursor.getString(cursor
							.getColumnIndexOrThrow("addedtime")));
					kgFile.setMixId(CursorUtil.getMixId(cursor));
					// Each LocalMusic gets its own KGFile; for a song with files in several
					// qualities there is one LocalMusic per task row, ordered by qualitytype.
					localMusic.setFile(kgFile);
					musics.add(localMusic);
					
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
		return musics;
	}
	
	
}
