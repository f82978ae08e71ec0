/*
 * Reads and writes playlist rows through the application ContentResolver, mapping cursor rows to
 * Playlist objects and Playlist fields to ContentValues or ContentProviderOperation batches.
 * Queries on type 2 rows narrow them to the logged-in user with an AccountFilter. Its ? markers
 * are spliced into the selection text, and ArgsMerger appends its account values to the selection
 * args, so the args must follow the marker order. The list loaders attach song counts and a
 * conflict state, then reorder through sortWithFavoritesFirst; loadPlaylistsWithFavorite can also
 * delete duplicate rows while reading. The column projections are static arrays shared by every
 * caller, and getBaseColumns may rewrite one slot depending on GlobalIdMigration.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.AlbumCoverInfo;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.migration2.GlobalIdMigration;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.zaltatro.framework.mymusic.cloud.PlaylistListResult;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 歌单dao
 */
public class KGPlayListDao
{

	/**
	 * Shared mutable value: getBaseColumns writes it back into slot 1 of playlistColumns, and
	 * getGlobalIdColumn qualifies it with the table name when no global-id column exists. It is
	 * static, so a change is seen by every later query in the process.
	 */
	private static String columnPrefix = "";
	/**
	 * Default whole-row projection for the loaders, which look up most of these names with
	 * getColumnIndexOrThrow, so each entry must exist in the provider's table. getBaseColumns may
	 * overwrite slot 1 in place, and getSyncColumns copies the array once to build its cache.
	 */
	private static final String[] playlistColumns = {
		"",
		columnPrefix,
		"name",
		"list_id",
		"version",
		"weight",
		"create_type",
		"type",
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
		"list_album_id",
		"list_create_time",
		"list_fav_version",
		"download_song_num",
		"list_musiclib_id",
	};
	/**
	 * Lazily built cache holding the base columns plus list_sync_user_ids; it is null until
	 * getSyncColumns first runs and is then reused for the life of the process.
	 */
	private static String[] playlistColumnsWithSync = null;
	private static final String[] LEGACY_PLAYLIST_COLUMNS = {
		"",
		"name",
		"list_id",
		"version",
		"weight",
		"create_type",
		"type",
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
		"list_album_id",
		"list_create_time",
		"list_fav_version",
		"userAccount",
		"download_song_num",
	};
	/**
	 * Returns the shared playlistColumns array itself, not a copy, after asking
	 * GlobalIdMigration.hasGlobalIdColumn(); when that answers false, slot 1 is reset from
	 * columnPrefix. Callers must not modify the returned array, because every base-column query in
	 * this class reads from it.
	 */
	private static String[] getBaseColumns() {
		if (!GlobalIdMigration.hasGlobalIdColumn()) {
			columnPrefix = "";
			playlistColumns[1] = columnPrefix;
		}
		return playlistColumns;
	}
	/**
	 * Builds the sync projection on the first call. It runs getBaseColumns so slot 1 is settled,
	 * copies the 24 base entries and appends list_sync_user_ids as entry 25. The copy is made only
	 * once, so a later rewrite of playlistColumns does not reach the cached array.
	 */
	private static String[] getSyncColumns() {
		if (playlistColumnsWithSync == null) {
			getBaseColumns();
			playlistColumnsWithSync = new String[playlistColumns.length + 1];
			System.arraycopy(playlistColumns, 0, playlistColumnsWithSync, 0, playlistColumns.length);
			playlistColumnsWithSync[playlistColumns.length] = "list_sync_user_ids";
		}
		return playlistColumnsWithSync;
	}
	/**
	 * Reduced projection read by getPlaylistsExcluding: name, list id, list type, icon and album
	 * id. A loader given this projection can read only these columns, since getColumnIndexOrThrow
	 * fails for any other name.
	 */
	private static final String[] playlistColumnsWithLogo = {
		"",
		"name",
		"list_id",
		"list_type",
		"list_ico",
		"list_album_id",
	};
	/**
	 * Single-column projection read by getListSort.
	 */
	private static final String[] SORT_NUM_COLUMNS = { "list_sort", };
	private static final String[] PLAYLIST_NAME_COLUMNS = { "name", };
	/**
	 * Largest number of operations that applyBatchInChunks sends in one applyBatch call; -1 turns
	 * the splitting off.
	 */
	private static int batchSize = 500;

	/**
	 * Inserts a new row built from the playlist's descriptive fields and returns the provider's
	 * Uri for it, or null if the insert throws. create_type is always 2, and a null or empty name
	 * is replaced by a fixed constant so the column is never null. Unlike insertPlaylistRow, it
	 * writes neither list_id, version nor global_id and does not copy the new id back into the
	 * playlist.
	 */
	public static Uri insertPlaylist(Playlist playlist) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TextUtils.isEmpty(playlist.getName()) ? "" : playlist.getName());
		contentValues.put("type", playlist.getTypeCode());
		contentValues.put("status", playlist.getStatus());
		contentValues.put("list_type", playlist.getListType());
		contentValues.put("list_ico", playlist.getIconUrl(-1));
		contentValues.put("list_tags", playlist.getTagStr());
		contentValues.put("list_intro", playlist.getIntroduction());
		contentValues.put("list_create_time", playlist.getCreateTime());
		contentValues.put("list_create_version", playlist.getCreateVersion());
		contentValues.put("list_create_listid", playlist.getCreateListId());
		contentValues.put("list_create_userid", playlist.getCreateUserId());
		contentValues.put("list_create_username", playlist.getCreateUserName());
		contentValues.put("list_create_source", playlist.getCreateSource());
		contentValues.put("list_album_id", playlist.getAlbumId());
		contentValues.put("create_type", 2);
		contentValues.put("weight", playlist.getWeight());
		contentValues.put("list_musiclib_id", playlist.getMusicLibId());
		// userAccount is set only for rows whose type code is not 1. getLocalPlaylistByName finds
		// type 1 rows by requiring userAccount IS NULL, so writing an account here would hide such
		// a row from it.
		if (1 != playlist.getTypeCode()) { 
			contentValues.put("userAccount", UserVipHelper.getLoginUserId()); 
		}
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			Uri resultURI = contentResolver.insert(SongProviderUris.PLAYLIST_URI, contentValues);
			return resultURI;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads list_sort from the first row matching the selection built from playlistID. It returns
	 * 0 both when no row matches and when the query throws, so a stored sort value of 0 cannot be
	 * told apart from a miss.
	 */
	public static int getListSort(long playlistID)
	{
		Cursor cursor = null;
		try {
			String idStr = "" + playlistID;
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, SORT_NUM_COLUMNS, idStr, null, null);
			if (cursor != null && cursor.moveToNext())
			{
				final int index = cursor.getColumnIndexOrThrow(SORT_NUM_COLUMNS[0]);
				final int num = cursor.getInt(index);
				return num;
			}
		} catch (Exception e) {  
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Same lookup pattern as getListSort, but it reads list_id. A result of 0 means no row, a
	 * failed query or a stored 0.
	 */
	public static int getListId(long playlistID){
		Cursor cursor = null;
		try {
			String idStr = "" + playlistID;
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] {"list_id"}, idStr, null, null);
			if (cursor != null && cursor.moveToNext())
			{
				final int index = cursor.getColumnIndexOrThrow("list_id");
				final int num = cursor.getInt(index);
				return num;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * 更新本地sort值
	 */
	public static int updateListSort(long playlistID, int sortID) {
		// Writes list_sort for one row and returns the number of updated rows, or -1 when the
		// update throws. SQLiteFullException is caught separately only to log it when debug
		// logging is on; both catch paths end at -1.
		StringBuilder where = new StringBuilder();
		where.append("") .append(" =? ");
		String whereArgs[] = new String[]{String.valueOf(playlistID)};
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("list_sort", sortID);
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			int num = contentResolver.update(SongProviderUris.PLAYLIST_URI, contentValues, where.toString(), whereArgs);
			return num;
		} catch (SQLiteFullException e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.log("android.database.sqlite.SQLiteFullException");
			}
			e.printStackTrace();
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * 获取type类型列表
	 */
	public static ArrayList<Playlist> getPlaylistsExcluding(int listId, int[] listInfo) {
		// Loads type 2 rows of one list_type for the current accounts, optionally limited by
		// listInfo, using the reduced logo projection. The result list is never null; a failure
		// leaves it empty or holding the rows read so far.
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();

		StringBuilder where = new StringBuilder();
		where.append("type").append("=").append(2)
				.append(" AND ").append("list_type").append("=").append(listId)
				.append(" AND ").append("name").append("!=? ");
		// Only a non-empty listInfo adds the list_id clause. Each value is followed by a comma,
		// and the last comma is removed before the closing parenthesis, so {3, 7} contributes
		// 3,7).
		if(null != listInfo && listInfo.length >0){
			StringBuilder sb = new StringBuilder();
			sb.append("AND ").append("list_id");
			sb.append("");
			for(int info : listInfo){
				sb.append(info).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			where.append(sb);
		}
		// The filter's ? markers are spliced into the text here, and its account values are
		// appended to whereArgs in the same order, because positional markers bind from left to
		// right.
		AccountFilter accountFilter = getAccountFilter();
		where.append(" AND ").append("userAccount").append("" + accountFilter.placeholders + ")");
		String[] whereArgs = new String[]{};
		whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);
		
		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			// Rows come back in provider order, since the sort order is null. Each row becomes a
			// Playlist holding only the logo-projection fields, and the list_id column is stored
			// as the playlist's position.
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, playlistColumnsWithLogo, where.toString(), whereArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Playlist playlist = new Playlist();
					playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
					playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				 
					playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
					playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
					playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
					playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
					 
					playlists.add(playlist);
				}
			}
		} catch (Exception e) {
			// Errors are only printed here; unlike the full loaders, nothing is sent to
			// reportQueryError.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return playlists;
	}

	/**
	 * Loads one playlist with its song count, which costs one extra PlaylistSongDao query.
	 */
	public static Playlist getPlaylistById(long id) {
		return loadPlaylistById(id, true);
	}

	/**
	 * Returns a new Playlist in every case: it is filled from the first matching row, or left as
	 * constructed when nothing matches or the query throws. Callers therefore test a field such as
	 * the playlist id instead of checking for null. With needMusicCount false, no song query runs
	 * and the song count stays as constructed.
	 */
	public static Playlist loadPlaylistById(long id, boolean needMusicCount) {
		Playlist playlist = new Playlist();
		Cursor cursor = null;

		try {
			String idStr = "" + id;
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			// getBaseColumns is called for each query, so slot 1 reflects the migration state at
			// the time of this call.
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getBaseColumns(), idStr, null, null);
			if (cursor != null && cursor.moveToNext()) {
				playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
				playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
				playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
				playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
				playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
				playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
				playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
				playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
				playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
				playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
				playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
				playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
				playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
				playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
				playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
				playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
				playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
				playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
				// copyFavVersion runs after createSource and musicLibId have been set, because it
				// reads both to decide what to copy.
				copyFavVersion(playlist, cursor);
				if (needMusicCount) {
					playlist.setSongCount(PlaylistSongDao.countSongs(playlist.getPlaylistId()));
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			// Besides being printed, a query failure is sent as a statistics event through
			// reportQueryError.
			reportQueryError(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return playlist;
	}
	/**
	 * Sends one StatisticsEvent that carries the exception message through StatisticsDispatcher.
	 * The anonymous request returns true from checkCondition for this report.
	 */
	private static void reportQueryError(Exception e) {
		final StatisticsEvent info = new StatisticsEvent(0, 1202003);
		info.setContent(e.getMessage());
		StatisticsDispatcher.dispatch(new BaseStatRequest(KGCommonApplication.getContext(), info) {
			@Override
			protected boolean checkCondition() {
				return true;
			}
		});
	}

	/**
	 * Returns null when no user is logged in or no row matches. Otherwise it returns the first row
	 * that has the given creator id and one of the filter's accounts, always with its song count
	 * loaded.
	 */
	public static Playlist getUserPlaylistById(long playlistId,long userId) {
		if(!UserVipHelper.hasLoginUser()){
			return null;
		}
		Playlist playlist = null;
		Cursor cursor = null;
		try {
			AccountFilter accountFilter = getAccountFilter();
			// Both ids are written into the text as numbers. Only the account values are bound,
			// which is why ArgsMerger gets null as its first input.
			String where = "" + playlistId + " and list_create_userid=" + userId +" and userAccount in (" + accountFilter.placeholders + ")";  
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getBaseColumns(), where, ArgsMerger.mergeArgs(null, accountFilter.accounts), null);
			if (cursor != null && cursor.moveToNext()) {
				playlist = new Playlist();
				playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
				playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
				playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
				playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
				playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
				playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
				playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
				playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
				playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
				playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
				playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
				playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
				playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
				playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
				playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
				playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
				playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
				playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
				playlist.setSongCount(PlaylistSongDao.countSongs(playlist.getPlaylistId()));
				copyFavVersion(playlist, cursor);	
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return playlist;
	}

	/**
	 * Works like getUserPlaylistById but with no login check and no account filter, so it can
	 * match a row of any account. Returns null on a miss or an error, and always loads the song
	 * count of a found row.
	 */
	public static Playlist getPlaylistByCreator(long playlistId, long creatorId){
		Playlist playlist = null;
		Cursor cursor = null;
		try {
			String where = "" + playlistId + " and list_create_userid=" + creatorId;  
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getBaseColumns(), where, null, null);
			if (cursor != null && cursor.moveToNext()) {
				playlist = new Playlist();
				playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
				playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
				playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
				playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
				playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
				playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
				playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
				playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
				playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
				playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
				playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
				playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
				playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
				playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
				playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
				playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
				playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
				playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
				playlist.setSongCount(PlaylistSongDao.countSongs(playlist.getPlaylistId()));
				copyFavVersion(playlist, cursor);	
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return playlist;
	}
	/**
	 * Deletes the playlist row, passing the id as the single selection argument. Its song rows are
	 * removed through PlaylistSongDao.deleteByPlaylist only when exactly one row was deleted, so a
	 * miss leaves song rows alone. There is no try block, so provider exceptions reach the caller.
	 */
	public static int deletePlaylist(long id) {
		final Context applicationContext = KGCommonApplication.getContext();
		final ContentResolver contentResolver = applicationContext.getContentResolver();
		final int rows = contentResolver.delete(SongProviderUris.PLAYLIST_URI, "", new String[] { String.valueOf(id) });
		if(rows == 1){
			PlaylistSongDao.deleteByPlaylist(id);
		}
		return rows;
	}

	/**
	 * 批量删除歌单
	 */
	public static int deletePlaylists(String[] ids) {
		// Passes every id as a selection argument of one delete call. The returned count can be
		// below ids.length when some rows are already gone. Song rows are not touched here, unlike
		// in deletePlaylist.
		final Context applicationContext = KGCommonApplication.getContext();
		final ContentResolver contentResolver = applicationContext.getContentResolver();
		final int rows = contentResolver.delete(SongProviderUris.PLAYLIST_URI, "", ids);
		return rows;
	}

	/**
	 * Looks a playlist up by name with its song count included.
	 */
	public static Playlist getPlaylistByName(String name, int createType) {
		return queryPlaylistByName(name, createType, true);
	}

	/**
	 * Returns null on a miss or an error, unlike loadPlaylistById, which always returns an object.
	 * The song count is loaded only when needMusicCount is true.
	 */
	public static Playlist queryPlaylistByName(String name, int createType, boolean needMusicCount) {
		Playlist playlist = null;
		Cursor cursor = null;

		AccountFilter accountFilter = getAccountFilter();
		StringBuilder where = new StringBuilder();
		// With no logged-in user the filter has no accounts, so the clause becomes userAccount IS
		// NULL instead of an IN list without markers.
		if (TextUtils.isEmpty(accountFilter.placeholders)) {
			where.append("name=? AND type =? AND ").append("userAccount").append(" IS NULL");
		} else {
			where.append("name=? AND type =? AND ").append("userAccount").append(" in ("  + accountFilter.placeholders + ") ");
		}
		try {
			String[] whereArgs = new String[] { }; 
			whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);

			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getBaseColumns(), where.toString(), whereArgs, null);
			if (cursor != null && cursor.moveToNext()) {
				playlist = new Playlist();
				playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
				playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
				playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
				playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
				playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
				playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
				playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
				playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
				playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
				playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
				playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
				playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
				playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
				playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
				playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
				playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
				playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
				playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
				if (needMusicCount) {
					playlist.setSongCount(PlaylistSongDao.countSongs(playlist.getPlaylistId()));
				}
				copyFavVersion(playlist, cursor);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return playlist;
	}

	/**
	 * 获取所有歌单
	 * */
	public static ArrayList<Playlist> getPlaylistsByType(int type) {
		// Delegates with withoutfavprefix false, which keeps the favorites-name test in the
		// selection.
		return getPlaylistsWithFavorite(type, false);
	}

	/**
	 * Builds the select list for the joined query: the count of joined playlistsong ids as
	 * song_num, the playlist columns qualified by table name, and last the column from
	 * getGlobalIdColumn. Because the query uses a left join, a playlist with no songs still yields
	 * one row, and counting the null song id gives it a song_num of 0.
	 */
	private static String getSongCountProjection()
    {
        return "count(playlistsong._id)" + " as song_num, kugou_playlists._id,kugou_playlists.name,kugou_playlists.list_id,kugou_playlists.version,kugou_playlists.weight,kugou_playlists.create_type,kugou_playlists.type,kugou_playlists.status,kugou_playlists.userAccount,kugou_playlists.list_type,kugou_playlists.list_create_userid,kugou_playlists.list_create_listid,kugou_playlists.list_create_username,kugou_playlists.list_ico,kugou_playlists.list_tags,kugou_playlists.list_intro,kugou_playlists.list_create_version,kugou_playlists.list_create_source,kugou_playlists.list_album_id,kugou_playlists.list_create_time,kugou_playlists.list_fav_version,kugou_playlists.userAccount,kugou_playlists.download_song_num,kugou_playlists.list_musiclib_id, " + getGlobalIdColumn();
    }
    
    /**
     * Chooses the table-qualified global_id column when the migration reports that it exists.
     * Otherwise it falls back to the table-qualified columnPrefix, so the projection never names a
     * global_id column that the schema lacks.
     */
    private static String getGlobalIdColumn() {
        if (GlobalIdMigration.hasGlobalIdColumn()) {
            return "kugou_playlists" + "." +"global_id";
        } else {
            return "kugou_playlists" + "." + columnPrefix;
        }
    }

	/**
	 * 获取所有歌单
	 * */
	public static ArrayList<Playlist> getPlaylistsWithFavorite(int type, boolean withoutfavprefix) {
		return loadPlaylistsWithFavorite(type, withoutfavprefix, -1);
	}

	/**
	 * Loads playlists of one type with song counts from a single joined query and gives each one a
	 * conflict state. For type 2 it deletes from the database any rows that duplicate another
	 * row's account, list_id and name. For type 1 it drops from the result any my-favorites rows
	 * with a nonzero weight. sortWithFavoritesFirst then orders the list. A failure is reported
	 * through reportQueryError, and the rows collected before it are kept.
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<Playlist> loadPlaylistsWithFavorite(int type, boolean withoutfavprefix, int flag) {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		String[] whereArgs = null;
		// whereArgs must follow the order of the ? markers: the type comes first, then the
		// favorites name when withoutfavprefix is false, and the account values are appended after
		// them for type 2.
		if (!withoutfavprefix) {
			final Context applicationContext = KGCommonApplication.getContext();
			final String favplaylistname = applicationContext .getString(ResourceIds.StringRes2.kg_navigation_my_fav);
			whereArgs = new String[] { String.valueOf(type), favplaylistname };
		} else {
			whereArgs = new String[] { String.valueOf(type) };
		}
		StringBuilder where = new StringBuilder();
		where.append("type").append("=?");
		// With withoutfavprefix false, a parenthesised clause is added that tests name against the
		// bound favorites name and tests list_type = 1.
		if (!withoutfavprefix) {
			where.append(" AND (")
					.append("name").append("!=? ")
					.append("")
					.append("list_type").append(" = ")
					.append(1)
					.append(")");
		}

		// Type 2 rows are narrowed to the logged-in accounts, and other types are narrowed to
		// create_type = 2. When withoutfavprefix is true, the favorites name for non-type-2 rows
		// is written into the text as a quoted literal rather than bound.
		if (type == 2) {
			final AccountFilter accountFilter = getAccountFilter();
			where.append(" AND ").append("userAccount").append("" + accountFilter.placeholders + ")");
			whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);
		} else {
			if (!withoutfavprefix) {
				where.append(" AND ").append("create_type").append("=").append(2);
			} else { 
				final Context applicationContext = KGCommonApplication.getContext();
				final String favplaylistname = applicationContext.getString(ResourceIds.StringRes2.kg_navigation_my_fav);
				where.append(" AND (").append("create_type").append("=").append(2).append("")
						.append("name").append(" = '" + favplaylistname + "'")
						.append(" )");
			}
		}

        // The complete SQL statement goes in as the selection of a PLAYLIST_JOIN_URI query with a
        // null projection. It joins playlistsong on plistid, groups per playlist row so song_num
        // counts only that playlist's songs, and orders by weight and then further playlist
        // columns.
        StringBuilder query = new StringBuilder().append("select ").append(getSongCountProjection())
                .append(" from ").append("kugou_playlists").append(" left join ").append("playlistsong").append("").append("kugou_playlists")
                .append(".").append("").append("=").append("playlistsong").append(".")
                .append("plistid").append(" where ").append(where.toString()).append(" group by ")
                .append("kugou_playlists").append(".").append("").append(" order by ")
                .append("kugou_playlists").append(".").append("weight").append("")
                .append("kugou_playlists").append(".").append("type").append(",").append("kugou_playlists")
                .append(".").append("");

        Cursor cursor = null;
        try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_JOIN_URI, null, query.toString(), whereArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// PlaylistWithUserAccount keeps the raw userAccount text, which the duplicate
					// pass below uses as part of its key.
					PlaylistWithUserAccount playlist = new PlaylistWithUserAccount();
					playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
					playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
					playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
					playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
					playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
					playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
					playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
					playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
					playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
					playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
					playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
					playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
					playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
					playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
					playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
					playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
					playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
					// The song count comes from the song_num aggregate of the join, so no
					// PlaylistSongDao query per row is needed here, unlike in
					// queryPlaylistsByListType.
					playlist.setSongCount(cursor.getInt(cursor.getColumnIndexOrThrow("song_num")));
					playlist.setDownloadSongNum(cursor.getInt(cursor.getColumnIndexOrThrow("download_song_num")));
					playlist.userAccount = cursor.getString(cursor.getColumnIndexOrThrow("userAccount"));
					playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
					copyFavVersion(playlist, cursor);
                    // global_id is read only when getColumnIndex finds it at an index above 0;
                    // when the column is absent the index is -1 and the global id stays unset.
                    int dataIndex = cursor.getColumnIndex("global_id");
                    if (dataIndex > 0) {
                        String global_listid = cursor.getString(dataIndex);
                        playlist.setGlobalId(global_listid);
                    }
					// Conflict state is 0 for any status other than 1. For status 1 it is 1 when
					// deprecatedCount(id, 2) equals the song count, 2 when deprecatedCount(id, 1)
					// is positive, and 3 otherwise.
					if (playlist.getStatus() == 1) { 
						int svrCount = deprecatedCount(playlist.getPlaylistId(), 2);
						int writeCount = deprecatedCount(playlist.getPlaylistId(), 1);
						if (svrCount == playlist.getSongCount()) { 
							playlist.setConflictState(1);
						} else if (writeCount > 0) { 
							playlist.setConflictState(2);
						} else {
							playlist.setConflictState(3);
						}
					} else {
						playlist.setConflictState(0);
					}
					// With withoutfavprefix false, a list-type-0 row whose name equals this
					// constant is inserted at index 0, so a later such row goes ahead of an
					// earlier one; every other row is appended in query order.
					if (!withoutfavprefix && playlist.getListType() == 0 && ("".equals(playlist.getName()))) { 
						playlists.add(0, playlist); 
					} else {
						playlists.add(playlist);
					}
				}
				// Duplicate check for type 2: the SparseIntArray keyed by list_id (the position)
				// holds one entry per distinct value, so a size smaller than the list means that
				// at least two rows share a list_id. For example, positions 5, 5 and 9 give 2 keys
				// for 3 rows and start the merge.
				if (type == 2 && playlists.size() > 0) {
					// 去除重复的歌单
					SparseIntArray juidList = new SparseIntArray();
					for (int i = 0; i < playlists.size(); i++) {					
						int juid = playlists.get(i).getPosition();
						juidList.put(juid, juid);
					}
					if (juidList.size() != playlists.size()) { 
						final int playlistSize = playlists.size();
						HashMap<String, PlaylistWithUserAccount> tmpMap = new HashMap<String, PlaylistWithUserAccount>(playlistSize);
						for (int i = 0; i < playlistSize; i++) {
							PlaylistWithUserAccount playlist = (PlaylistWithUserAccount) playlists.get(i);
							// Rows are grouped by userAccount, position and name joined into one
							// string: account 1001, position 5 and name Rock give 10015Rock. In a
							// group the row with the higher version wins. At equal versions the
							// row with more songs wins, and when the song counts are also equal
							// the first row seen stays.
							String key = playlist.userAccount + playlist.getPosition() + playlist.getName();

							if (tmpMap.containsKey(key)) {
								int currentStatus = playlist.getVersion();
								int existedStatus = tmpMap.get(key).getVersion();
								if (currentStatus == existedStatus) {
									int existedSongCount = tmpMap.get(key).getSongCount();
									if (playlist.getSongCount() > existedSongCount) { 
										tmpMap.put(key, playlist);
									}

								} else if (currentStatus > existedStatus) { 
									tmpMap.put(key, playlist);
								}

							} else { 
								tmpMap.put(key, playlist);
							}
						}

						// Second pass: the id of every row that is not the winner of its group is
						// collected for deletion. A winner is kept because its playlist id matches
						// the map entry for its key.
						List<String> deletedList = new ArrayList<String>();
						for (int i = 0; i < playlistSize; i++) {
							PlaylistWithUserAccount playlist = (PlaylistWithUserAccount) playlists.get(i);
							if (DebugLog.DEBUG) {
								DebugLog.logDebug("", playlist.getPlaylistId() + "  sname  " + playlist.getName());
							}
							if (playlist == null) {
								continue;
							}
							String key = playlist.userAccount + playlist.getPosition() + playlist.getName();
							if (tmpMap.containsKey(key) && tmpMap.get(key).getPlaylistId() != playlist.getPlaylistId()) {
								if  (DebugLog.DEBUG) {
									DebugLog.logDebug("", playlist.getPlaylistId() + "  name  " + playlist.getName());
								}
								deletedList.add(String.valueOf(playlist.getPlaylistId()));
							}
						}
						if (DebugLog.DEBUG) {
							DebugLog.logDebug("", "del size " + deletedList.size());
						}
						// All collected ids are deleted in one deletePlaylists call, which does
						// not remove their song rows.
						if (deletedList.size() > 0) { 
							String[] deleteIds = deletedList.toArray(new String[0]);
							int delNum = deletePlaylists(deleteIds);
							if (DebugLog.DEBUG) {
								DebugLog.logDebug("", "ids " + deleteIds.length + " del count " + delNum);
							}
						}

						// Whenever a shared list_id was found, the stored love-playlist version in
						// CommonSettingPrefs is reset to 0, even when the name check left nothing
						// to delete.
						CommonSettingPrefs.getInstance().setLovePlaylistVer(0);
					} else if (DebugLog.DEBUG) {
						DebugLog.logDebug("BLUE", "no duplicate playlists");
					}
				}

				// 移除权重不为0的“我的收藏”歌单
				if (type == 1 && playlists.size() > 0) {
					// Iterator.remove is used because entries are dropped during the walk; the
					// favorites resource is looked up again for each row.
					Iterator<Playlist> it = playlists.iterator();
					while (it.hasNext()) {
						PlaylistWithUserAccount playlist = (PlaylistWithUserAccount) it.next();
						if (playlist.getName().equals(KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_navigation_my_fav))) {
							if (playlist.getWeight() != 0) {
								it.remove();
							}
						}
					}
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			reportQueryError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        // sortWithFavoritesFirst then moves the highest-version favorites and default lists ahead
        // of everything, including any row placed at the front above.
        return sortWithFavoritesFirst(playlists);
	}

    /**
     * Returns a new list. Among list-type-0 rows, the highest-version one named like the favorites
     * resource goes first and the highest-version one named like the default-list resource goes
     * second; all other rows follow in their input order. Other rows with those two names are left
     * out: given favorites at versions 3 and 5, only version 5 survives, and at equal versions the
     * earlier row is kept.
     */
    @NonNull
    public static ArrayList<Playlist> sortWithFavoritesFirst(ArrayList<Playlist> playlists) {
        ArrayList<Playlist> tempPlaylists = new ArrayList<Playlist>(playlists.size());
        Playlist allListPlaylist = null;
        Playlist loveListPlaylist = null;
        for (int i = 0; i < playlists.size(); i++) {
            Playlist playlist = playlists.get(i);
            String favPlaylistName = "";
            // If the favorites resource cannot be found, the exception is ignored and the name
            // keeps its initial value for the comparison below.
            try {
                favPlaylistName = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_navigation_my_fav);
            } catch (Resources.NotFoundException ignored) {}

            if (playlist.getListType() == 0 && favPlaylistName.equals(playlist.getName())) {
                if (loveListPlaylist != null) {
                    if (loveListPlaylist.getVersion() < playlist.getVersion()) {
                        loveListPlaylist = playlist;
                    }
                } else {
                    loveListPlaylist = playlist;
                }
                continue;
            } else if (playlist.getListType() == 0 && KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_my_cloud_playlist_default_list).equals(playlist.getName())) {
                if (allListPlaylist != null) {
                    if (allListPlaylist.getVersion() < playlist.getVersion()) {
                        allListPlaylist = playlist;
                    }
                } else {
                    allListPlaylist = playlist;
                }
                continue;
            }
            tempPlaylists.add(playlists.get(i));
        }// 版本最高的收藏歌单和默认歌单放到列表头部
        // The default list is inserted at 0 before the favorites list is inserted at 0, which
        // leaves favorites at index 0 and the default list at index 1.
        if (allListPlaylist != null) {
            tempPlaylists.add(0, allListPlaylist);
        }
        if (loveListPlaylist != null) {
            tempPlaylists.add(0, loveListPlaylist);
        }
        return tempPlaylists;
    }

	/**
	 * 获取所有歌单并累加所有歌单中的歌曲数量
	 */
	public static ArrayList<Playlist> getPlaylistsByListType(int listId, int flag) {
		// Delegates with needMusicCount true, so each row costs one extra song-count query.
		return getPlaylistsByListTypeWithOptions(listId, flag, true);
	}
	/**
	 * 获取所有歌单并累加所有歌单中的歌曲数量
	 * @param needMusicCount 是否需要从歌单歌曲表中获取歌曲数量
	 */
	public static ArrayList<Playlist> getPlaylistsByListTypeWithOptions(int listId, int flag, boolean needMusicCount) {
		// Delegates with needEmptyUserList true, which keeps the list-type-0 rows with the
		// constant name.
		return getVisiblePlaylistsByListType(listId, flag, needMusicCount, true);
	}

	/**
	 * Delegates with needCloudLists false, so no row is filtered out by its create source.
	 */
	public static ArrayList<Playlist> getVisiblePlaylistsByListType(int listId,
			int flag, boolean needMusicCount, boolean needEmptyUserList) {
		return queryPlaylistsByListType(listId, flag, needMusicCount, needEmptyUserList, false);
	}

	/**
	 * Loads rows of one type code (flag) and one list_type, ordered by weight and then _id, and
	 * returns them through sortWithFavoritesFirst. needEmptyUserList decides whether list-type-0
	 * rows whose name equals the constant are kept at the front or dropped. needCloudLists drops
	 * rows whose create source is 2.
	 */
	public static ArrayList<Playlist> queryPlaylistsByListType(int listId, int flag, boolean needMusicCount, boolean needEmptyUserList, boolean needCloudLists) {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		StringBuilder where = new StringBuilder();
		final String favplaylistname = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_navigation_my_fav);
		String[] whereArgs = new String[] { favplaylistname };

		where.append("type").append("=").append(flag).append(" AND ").append("list_type").append("=").append(listId).append(" AND ").append("name").append("!=? ");
		// A flag of 2 selects rows of the current accounts; any other flag requires create_type =
		// 2 instead.
		if (flag == 2) { 
			AccountFilter accountFilter = getAccountFilter();
			where.append(" AND ").append("userAccount").append("" + accountFilter.placeholders + ")");
			whereArgs = ArgsMerger.mergeArgs(new String[] {}, accountFilter.accounts);

		} else { 
			where.append(" AND ").append("create_type").append("=").append(2);
		}

		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			// The sort string weight ASC,_id puts rows with equal weight in ascending row-id
			// order.
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getBaseColumns(), where.toString(), whereArgs, "weight ASC,_id");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Playlist playlist = new Playlist();
					playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
					playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
					playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
					playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
					playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
					playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
					playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
					playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
					playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
					playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
					playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
					playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
					playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
					playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
					playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
					playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
					playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
					playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
					copyFavVersion(playlist, cursor);
					// Without needMusicCount the song count stays as constructed, and that value
					// also feeds the conflict-state comparison below.
					if (needMusicCount) {
						playlist.setSongCount(PlaylistSongDao.countSongs(playlist.getPlaylistId()));
					}
					playlist.setDownloadSongNum(cursor.getInt(cursor.getColumnIndexOrThrow("download_song_num")));
					if (playlist.getStatus() == 1) { 
						int svrCount = deprecatedCount(playlist.getPlaylistId(), 2);
						int writeCount = deprecatedCount(playlist.getPlaylistId(), 1);
						if (svrCount == playlist.getSongCount()) { 
							playlist.setConflictState(1);
						} else if (writeCount > 0) { 
							playlist.setConflictState(2);
						} else {
							playlist.setConflictState(3);
						}
					} else {
						playlist.setConflictState(0);
					}
					// A name-constant row goes to index 0 only when needEmptyUserList is true, so
					// a later such row ends up ahead of an earlier one.
					if (playlist.getListType() == 0 && ("".equals(playlist.getName()))) { 
						if (needEmptyUserList) {
							playlists.add(0, playlist);
						}
					} else if (needCloudLists) {
						if (playlist.getCreateSource() != 2) playlists.add(playlist);
					} else {
						playlists.add(playlist);
					}
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			reportQueryError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        return sortWithFavoritesFirst(playlists);
	}

	/**
	 * 统计不同list_id的歌单数
	 */
	public static int countPlaylistsWithFavorite(int type, boolean withoutfavprefix) {
		// Builds the same filter as loadPlaylistsWithFavorite but runs a grouped count over the
		// playlists table alone, without the song join.
		String[] whereArgs = null;
		if (!withoutfavprefix) {
			final String favplaylistname = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_navigation_my_fav);
			whereArgs = new String[] { String.valueOf(type), favplaylistname };
		} else {
			whereArgs = new String[] { String.valueOf(type) };
		}
		StringBuilder where = new StringBuilder();
		where.append("type").append("=?");
		if (!withoutfavprefix) {
			where.append(" AND (")
					.append("name").append("!=? ")
					.append("")
					.append("list_type").append(" = ")
					.append(1)
					.append(")");
		}
		if (type == 2) {
			final AccountFilter accountFilter = getAccountFilter();
			where.append(" AND ").append("userAccount").append("" + accountFilter.placeholders + ")");
			whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);
		} else if (!withoutfavprefix) {
			where.append(" AND ").append("create_type").append("=").append(2);
		} else {
			final String favplaylistname = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_navigation_my_fav);
			where.append(" AND (").append("create_type").append("=").append(2).append("")
					.append("name").append(" = '" + favplaylistname + "'")
					.append(" )");
		}
		// Because of group by list_id, the cursor has one row per distinct list_id, so the result
		// is the cursor's row count and not the value inside a row: list_ids 5, 5 and 9 give two
		// rows and a result of 2.
		StringBuilder query = new StringBuilder().append("select count(distinct list_id) from ")
				.append("kugou_playlists").append(" where ").append(where.toString()).append(" group by list_id");
		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_JOIN_URI, null, query.toString(), whereArgs, null);
			// An empty result, a null cursor and an exception all give 0.
			if (cursor == null || !cursor.moveToFirst()) {
				return 0;
			}
			return cursor.getCount();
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
	 * 按名称查询未关联账号的本地歌单
	 */
	public static Playlist getLocalPlaylistByName(String name) {
		// Returns a Playlist in every case; on a miss its fields stay as constructed. The row must
		// be type 1 with userAccount NULL. The sync projection is used so that list_sync_user_ids
		// can be read as well.
		Playlist playlist = new Playlist();
		String where = new StringBuilder().append("name=? AND type =? AND ").append("userAccount IS NULL").toString();
		String[] whereArgs = new String[] { name, String.valueOf(1) };
		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getSyncColumns(), where, whereArgs, null);
			if (cursor != null && cursor.moveToNext()) {
				playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
				playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
				playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
				playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
				playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
				playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
				playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
				playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
				playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
				playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
				playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
				playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
				playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
				playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
				playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
				playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
				playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
				playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
				copyFavVersion(playlist, cursor);
				// getColumnIndex returns -1 when the cursor has no sync column, which leaves
				// syncUserIds unset instead of throwing.
				int syncIndex = cursor.getColumnIndex("list_sync_user_ids");
				if (syncIndex != -1) {
					playlist.setSyncUserIds(cursor.getString(syncIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportQueryError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return playlist;
	}

	/**
	 * Loads type 1 rows and also reads list_sync_user_ids.
	 */
	public static ArrayList<Playlist> getLocalPlaylists() {
		return queryPlaylistsWithSyncInfo(1, true);
	}

	/**
	 * Loads rows of the given type without the sync column.
	 */
	public static ArrayList<Playlist> getAllPlaylists(int type) {
		return queryPlaylistsWithSyncInfo(type, false);
	}

	/**
	 * @param withSyncUserIds 是否同时读取list_sync_user_ids
	 */
	public static ArrayList<Playlist> queryPlaylistsWithSyncInfo(int type, boolean withSyncUserIds) {
		// Loads every row of one type, ordered by type and then _id. Each row gets a song count
		// from PlaylistSongDao and the same conflict-state rules as the other list loaders. Unlike
		// those loaders, it returns rows in query order without sortWithFavoritesFirst.
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		String[] whereArgs = new String[] { String.valueOf(type) };
		StringBuilder where = new StringBuilder();
		where.append("type").append("=?");
		// Type 2 adds the account filter; any other type requires create_type = 2.
		if (type == 2) {
			AccountFilter accountFilter = getAccountFilter();
			where.append(" AND ").append("userAccount").append("" + accountFilter.placeholders + ")");
			whereArgs = ArgsMerger.mergeArgs(new String[] {}, accountFilter.accounts);
		} else {
			where.append(" AND ").append("create_type").append("=").append(2);
		}
		// getBaseColumns runs even when the sync projection is chosen, so the migration check
		// happens on every call.
		String[] baseColumns = getBaseColumns();
		String[] columns = withSyncUserIds ? getSyncColumns() : baseColumns;
		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, columns, where.toString(), whereArgs, "type,_id");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Playlist playlist = new Playlist();
					playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
					playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
					playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
					playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
					playlist.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
					playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
					playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
					playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
					playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
					playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
					playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
					playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
					playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
					playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
					playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
					playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
					playlist.setFavVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_fav_version")));
					playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
					copyFavVersion(playlist, cursor);
					if (withSyncUserIds) {
						int syncIndex = cursor.getColumnIndex("list_sync_user_ids");
						if (syncIndex != -1) {
							playlist.setSyncUserIds(cursor.getString(syncIndex));
						}
					}
					playlist.setSongCount(PlaylistSongDao.countSongs(playlist.getPlaylistId()));
					if (playlist.getStatus() == 1) {
						int svrCount = deprecatedCount(playlist.getPlaylistId(), 2);
						int writeCount = deprecatedCount(playlist.getPlaylistId(), 1);
						if (svrCount == playlist.getSongCount()) {
							playlist.setConflictState(1);
						} else if (writeCount > 0) {
							playlist.setConflictState(2);
						} else {
							playlist.setConflictState(3);
						}
					} else {
						playlist.setConflictState(0);
					}
					playlists.add(playlist);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportQueryError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return playlists;
	}

	/**
	 * Returns a two-slot array from the first row whose list_id equals the argument within the
	 * current accounts: slot 0 holds column 0 and slot 1 holds version. Both slots stay 0 on a
	 * miss. There is only a finally block around the query, so exceptions reach the caller.
	 */
	public static int[] getListIdAndVersion(int type) {
		int[] listIdAndVersion = new int[2];		
		StringBuilder where = new StringBuilder();
		where.append("list_id").append("=")
				.append(type).append(" AND ");
		AccountFilter accountFilter = getAccountFilter();
		where.append("userAccount").append("" + accountFilter.placeholders + ") ");
		String[] whereArgs = ArgsMerger.mergeArgs(null, accountFilter.accounts);
		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[]{"", "version"}, where.toString(), whereArgs, null);
			if (cursor != null && cursor.moveToNext()) {
				listIdAndVersion[0] = cursor.getInt(0);
				listIdAndVersion[1] = cursor.getInt(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listIdAndVersion;
	}

	/**
	 * The songs of the account's playlist whose cloud list id (list_id) is listId, found as
	 * getListIdAndVersion finds it; 0 when there is no such playlist.
	 */
	public static int getSongCountByListId(int listId) {
		int playlistId = getListIdAndVersion(listId)[0];
		// A slot-0 value of 0 or below, including the all-zero miss result, returns 0 without
		// running a song query.
		if (playlistId <= 0) {
			return 0;
		}
		return PlaylistSongDao.countSongs(playlistId);
	}

	/**
	 * 查看同类创建方式的歌单是否有该名称存在
	 */
	public static boolean hasPlaylistName(String name, int createType) {
		// True when countPlaylistByName reads a positive value for this name and type.
		int count = countPlaylistByName(name, createType);
		return (count > 0);
	}

	/**
	 * 查看相同创建条件下，名字相同的歌单
	 */
	public static int countPlaylistByName(String name, int createType) {
		// Reads the integer in column 0 of the first row, sorted by name, and returns 0 when no
		// row matches. The type is written into the text as a number. Exceptions are not caught;
		// the finally block only closes the cursor.
		Cursor cursor = null;
		int count = 0;
		String where = "type = " + createType + " and name =  ? ";
		String[] whereArgs = new String[] { name };

		try {
			// For type 2 the selection also requires one of the logged-in accounts.
			if (createType == 2) {
				AccountFilter accountFilter = getAccountFilter();

				where += " and userAccount in (" + accountFilter.placeholders + ") ";
				whereArgs = ArgsMerger.mergeArgs(new String[] {}, accountFilter.accounts);
			}

			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "" }, where, whereArgs, "name");
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * True when column 0 of the first matching row holds a positive value. The selection combines
	 * ver, list_create_listid = ico and, for listType 2, the account filter; ver and ico are
	 * written into the text as numbers. Exceptions propagate after the cursor is closed.
	 */
	public static boolean hasPlaylistInSource(long ver, int ico, int listType) {
		Cursor cursor = null;
		int count = 0;
		StringBuilder where = new StringBuilder();
		where.append("" + ver + " AND ")
				.append("list_create_listid")
				.append(" = ").append(ico);
		String[] whereArgs = null;
		try {
			if (listType == 2) {
				AccountFilter accountFilter = getAccountFilter();
				where.append(" AND ")
						.append("userAccount").append(" in (" + accountFilter.placeholders + ") ");
				whereArgs = ArgsMerger.mergeArgs(null, accountFilter.accounts);
			}
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "" }, where.toString(), whereArgs, ""); 
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (count > 0);
	}

	/**
	 * @param createSource 同步来源
	 */
	public static int countPlaylistsInSource(long ver, int ico, int listType, int createSource) {
		// Uses the same selection as hasPlaylistInSource plus list_create_source = createSource,
		// and returns the column-0 value of the first row, or 0 when nothing matches.
		Cursor cursor = null;
		int count = 0;
		StringBuilder where = new StringBuilder();
		where.append("" + ver + " AND ")
				.append("list_create_listid")
				.append(" = ").append(ico)			 
				.append(" and ").append("list_create_source").append(" = ").append(createSource);
		String[] whereArgs = null;
		try {
			if (listType == 2) {
				AccountFilter accountFilter = getAccountFilter();
				where.append(" AND ")
						.append("userAccount").append(" in (" + accountFilter.placeholders + ") ");
				whereArgs = ArgsMerger.mergeArgs(null, accountFilter.accounts);
			}
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "" }, where.toString(), whereArgs, "");
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 是否有对应的音乐馆歌单存在
	 */
	public static boolean hasMusiclibPlaylist(int musiclibId, int listType){
		// True when countMusiclibPlaylists gives a positive value.
		return countMusiclibPlaylists(musiclibId, listType) > 0;
	}

	/**
	 * 查询对应的音乐馆歌单
	 */
	public static int countMusiclibPlaylists(int musiclibId, int listType) {
		// Matches on musiclibId, or on rows with create source 2 whose list_musiclib_id equals it.
		// For listType 2 the account clause is appended at the end of the text, and the accounts
		// are the only bound args.
		String where = "" + musiclibId + " OR (list_create_source = 2 AND list_musiclib_id = " + musiclibId + "))";
		String[] whereArgs = null;
		Cursor cursor = null;
		int count = 0;

		try {
			if (listType == 2) {
				AccountFilter accountFilter = getAccountFilter();
				whereArgs = ArgsMerger.mergeArgs(null, accountFilter.accounts);
				where += " AND " + "userAccount" + " in (" + accountFilter.placeholders + ") ";
			}
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "" }, where, whereArgs, "");
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Builds the account list used in userAccount IN clauses. With no logged-in user (id 0 or
	 * below) it returns an empty filter. Otherwise the first value is the user id as text,
	 * followed by at most one name: the current user name, or else the name saved in
	 * CommonSettingPrefs, or else the login account from LoginHelper. User id 1001 with name n
	 * gives accounts [1001, n] and placeholders ?, ?.
	 */
	public static AccountFilter getAccountFilter() {
		if (UserVipHelper.getLoginUserId() <=0) {
			return new AccountFilter(null);
		}
		List<String> accountList = new ArrayList<String>();
		accountList.add(String.valueOf(UserVipHelper.getLoginUserId()));
		final String userName = UserVipHelper.getUserName();
		if (!TextUtils.isEmpty(userName)) {
			accountList.add(userName);
		} else {
			final CommonSettingPrefs setting = CommonSettingPrefs.getInstance();
			final String lastUsername = setting.getLoveUsername();
			if (!TextUtils.isEmpty(lastUsername)) {
				accountList.add(lastUsername);
			} else {
				final String loginAccount = LoginHelper.getInstance().getLoginAccount();
				if (!TextUtils.isEmpty(loginAccount)) {
					accountList.add(loginAccount);
				}
			}
		}
		return new AccountFilter(accountList);
	}

	/**
	 * Returns 0 without querying when userId or listId is 0. Otherwise it reads column 0 of the
	 * first row matching userId and list_create_listid. The account filter is added only while a
	 * user is logged in, so without a login the row can belong to any account.
	 */
	public static int countPlaylistsByListId(long userId, int listId) {
		if (userId == 0 || listId == 0) {
			return 0;
		}
		String where = "" + userId + " AND " + "list_create_listid" + " = " + listId;
		String[] whereArgs = null;
		Cursor cursor = null;
		int count = 0;
		try {
			if (UserVipHelper.getLoginUserId() > 0) {
				AccountFilter accountFilter = getAccountFilter();
				whereArgs = ArgsMerger.mergeArgs(null, accountFilter.accounts);
				where += " AND " + "userAccount" + " in (" + accountFilter.placeholders + ")";
			}
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "" }, where.toString(), whereArgs, "");
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * The selection is built from createType alone, plus the account filter while a user is logged
	 * in. The result is column 0 of the first row, or 0 when no row matches.
	 */
	public static int countPlaylistsById(int createType) {
		String where = "" + createType;
		String[] whereArgs = null;
		Cursor cursor = null;
		int count = 0;

		try {
			if (UserVipHelper.getLoginUserId() > 0) {
				AccountFilter accountFilter = getAccountFilter();
				whereArgs = ArgsMerger.mergeArgs(null, accountFilter.accounts);
				where += " AND " + "userAccount" + " in (" + accountFilter.placeholders + ")";
			}
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "" }, where.toString(), whereArgs, "");
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 统计type为2、名称不是“我的收藏”的歌单数
	 */
	public static int countFavoritePlaylists() {
		// Counts type 2 rows of the current accounts whose name differs from the favorites
		// resource, using count(*) through countRows.
		final Context applicationContext = KGCommonApplication.getContext();
		final String favplaylistname = applicationContext.getString(ResourceIds.StringRes2.kg_navigation_my_fav);
		String whereArgs[] = new String[]{ favplaylistname };
		AccountFilter accountFilter = getAccountFilter();
		whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);
		String typeStr = String.valueOf(2);
		String userAccountStr = "" + accountFilter.placeholders + ") ";
		final int num = countRows(SongProviderUris.PLAYLIST_URI, "type=" + typeStr + " AND " + "userAccount" + userAccountStr + " AND " + "name" + " !=? ",  whereArgs);
		return num;
	}

	/**
	 * 统计create_type为2、type为1的歌单数
	 */
	public static int countCloudPlaylists() {
		// Counts rows with create_type 2 and type 1 across all accounts, with no bound args.
		String typeStr = String.valueOf(1);
		String where = "create_type=2 AND type=" + typeStr;
		final int num = countRows(SongProviderUris.PLAYLIST_URI, where, null);
		return num;
	}

	/**
	 * Runs count(*) through DatabaseQuery and returns the single aggregate value, or 0 when the
	 * cursor is null. count(*) always yields exactly one row, so moveToFirst has a row to land on.
	 * There is no try block, so a failure propagates.
	 */
	private static int countRows(final Uri uri, String where, String[] whereArgs) {
		int num = 0;
		String[] columns = new String[] { "count(*)" };
		final Context applicationContext = KGCommonApplication.getContext();
		final Cursor cursor = DatabaseQuery.query(applicationContext, uri, columns, where, whereArgs, null);
		if (cursor != null) {
			cursor.moveToFirst();
			num = cursor.getInt(0);
			cursor.close();
		}
		return num;
	}

	/**
	 * 获取所有用户歌单中的歌曲数量总和
	 */
	public static int sumSongNum() {
		// Adds up the song counts from getUserPlaylists, which reads each count with a separate
		// PlaylistSongDao query; an empty list gives 0.
		int songNum = 0;
		ArrayList<Playlist> playlists = getUserPlaylists();
		if (null != playlists) {
			for (Playlist pl : playlists) {
				songNum += pl.getSongCount();
			}
		}
		return songNum;
	}

	/**
	 * 获取所有用户歌单
	 */
	public static ArrayList<Playlist> getUserPlaylists() {
		// whereArgs start with the type value 2, followed by the account values. An empty cursor
		// skips readPlaylists and returns the empty list.
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		Cursor cursor = null;
		try {
			String[] whereArgs = new String[] { String.valueOf(2) };
			AccountFilter accountFilter = getAccountFilter();
			whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);
			String where = "" + accountFilter.placeholders + ") ";
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getBaseColumns(), where, whereArgs, null);			
			if (cursor != null && cursor.getCount() > 0) {
				playlists = readPlaylists(cursor);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return playlists;
	}

	/**
	 * Reads every remaining row, including song counts.
	 */
	public static ArrayList<Playlist> readPlaylists(Cursor c) {
		return readPlaylistsWithOptions(c, true);
	}

	/**
	 * Consumes the cursor from its current position to the end and always closes it, so the caller
	 * hands over ownership and must not read the cursor afterwards. The base columns are copied
	 * except list_fav_version. On error, the rows read so far are returned and the error is
	 * reported.
	 */
	public static ArrayList<Playlist> readPlaylistsWithOptions(Cursor c, boolean needMusicCount) {
		ArrayList<Playlist> tracks = new ArrayList<Playlist>();
		if (c != null) {
			try {
				while (c.moveToNext()) {
					Playlist playlist = new Playlist();
					playlist.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("")));
					playlist.setName(c.getString(c.getColumnIndexOrThrow("name")));
					playlist.setPosition(c.getInt(c.getColumnIndexOrThrow("list_id")));
					playlist.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
					playlist.setWeight(c.getInt(c.getColumnIndexOrThrow("weight")));
					playlist.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
					playlist.setTypeCode(c.getInt(c.getColumnIndexOrThrow("type")));
					playlist.setListType(c.getInt(c.getColumnIndexOrThrow("list_type")));
					playlist.setCreateUserId(c.getLong(c.getColumnIndexOrThrow("list_create_userid")));
					playlist.setCreateListId(c.getInt(c.getColumnIndexOrThrow("list_create_listid")));
					playlist.setCreateUserName(c.getString(c.getColumnIndexOrThrow("list_create_username")));
					playlist.setIconUrlTemplate(c.getString(c.getColumnIndexOrThrow("list_ico")));
					playlist.setTagStr(c.getString(c.getColumnIndexOrThrow("list_tags")));
					playlist.setIntroduction(c.getString(c.getColumnIndexOrThrow("list_intro")));
					playlist.setCreateVersion(c.getInt(c.getColumnIndexOrThrow("list_create_version")));
					playlist.setCreateTime(c.getLong(c.getColumnIndexOrThrow("list_create_time")));
					playlist.setCreateSource(c.getInt(c.getColumnIndexOrThrow("list_create_source")));
					playlist.setAlbumId(c.getInt(c.getColumnIndexOrThrow("list_album_id")));					
					playlist.setMusicLibId(c.getInt(c.getColumnIndexOrThrow("list_musiclib_id")));
					copyFavVersion(playlist, c);	
					if (needMusicCount) {
						playlist.setSongCount(PlaylistSongDao.countSongs(playlist.getPlaylistId()));
					}
					tracks.add(playlist);
				}
			} catch (Exception e) { 
				e.printStackTrace();
				reportQueryError(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return tracks;
	}

	/**
	 * 更新同步状态
	 */
	public static int updateStatus(long playlistID, int status) {
		// Writes the status column for one row and returns the number of rows changed, or -1 when
		// the update throws.
		StringBuilder where = new StringBuilder();
		where.append("") .append(" =? ");
		String whereArgs[] = new String[]{String.valueOf(playlistID)};
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("status", status);
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			int num = contentResolver.update(SongProviderUris.PLAYLIST_URI, contentValues, where.toString(), whereArgs);
			return num;
		} catch (SQLiteFullException e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.log("android.database.sqlite.SQLiteFullException");
			}
			e.printStackTrace();
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns -1 whatever the arguments; the conflict-state code compares its result with the song
	 * count and with 0.
	 */
	@Deprecated
	public static int deprecatedCount(int playlistAssetFlag, int queryWhereArg) {
		return -1;
	}

	/**
	 * 统计status为1的歌单数
	 */
	public static int countPlaylistsWithStatus() {
		// Counts status 1 rows across all accounts by fetching one column per row and taking the
		// cursor's row count; returns 0 for a null cursor or an error.
		StringBuilder where = new StringBuilder();
		where.append("status").append("=1");
		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[]{""}, where.toString(), null, null);
			if (cursor != null){ 
				int totalCount = cursor.getCount();
				return totalCount;
			}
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
	 * 查询status为1的歌单列表
	 */
	public static List<Playlist> getVisiblePlaylists() {
		// Loads status 1 rows that either belong to the current accounts or are type 1; the
		// account values are the only bound args. The status is not copied into the Playlist
		// objects, and no song count is read.
		List<Playlist> playlists = new ArrayList<Playlist>();
		AccountFilter accountFilter = getAccountFilter();
		String[] whereArgs = ArgsMerger.mergeArgs(null, accountFilter.accounts);
		StringBuilder where = new StringBuilder();
		where.append("status").append("=1")
				.append(" and (")
				.append("userAccount").append("" + accountFilter.placeholders + ") ")
				.append("")
				.append("type").append(" = ").append(1)
				.append(")");
		Cursor cursor = null;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext .getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, getBaseColumns(), where.toString(), whereArgs, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Playlist playlist = new Playlist();
					playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("")));
					playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					playlist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("list_id")));
					playlist.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
					playlist.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));	
					playlist.setTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					playlist.setListType(cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
					playlist.setCreateUserId(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_userid")));
					playlist.setCreateListId(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_listid")));
					playlist.setCreateUserName(cursor.getString(cursor.getColumnIndexOrThrow("list_create_username")));
					playlist.setIconUrlTemplate(cursor.getString(cursor.getColumnIndexOrThrow("list_ico")));
					playlist.setTagStr(cursor.getString(cursor.getColumnIndexOrThrow("list_tags")));
					playlist.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("list_intro")));
					playlist.setCreateVersion(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_version")));
					playlist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("list_create_time")));
					playlist.setCreateSource(cursor.getInt(cursor.getColumnIndexOrThrow("list_create_source")));
					playlist.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("list_album_id")));
					playlist.setMusicLibId(cursor.getInt(cursor.getColumnIndexOrThrow("list_musiclib_id")));
					copyFavVersion(playlist, cursor);
					playlists.add(playlist);
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			reportQueryError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return playlists;
	}

	/**
	 * Inserts the values from buildValues. On success it stores the new row id in the playlist,
	 * narrowed to int, and returns it. It returns -1 for a null playlist, a null insert result or
	 * any exception.
	 */
	public static long insertPlaylistRow(Playlist playlist, boolean sync) {
		if (playlist == null) {
			return -1;
		}
		Uri result = null;
		try { 
			ContentValues values = buildValues(playlist);
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			result = contentResolver.insert(SongProviderUris.PLAYLIST_URI, values);
			if (result != null) {
				long geneId = ContentUris.parseId(result);
				playlist.setPlaylistId((int) geneId);
				return geneId;
			}
		} catch (Exception e) {   
			e.printStackTrace();
		}   
		return  -1;
	}

	/**
	 * Full insert values: list_id from the position, weight, name (null or empty replaced by a
	 * constant), list_type, version, type, create_type 2, the login user id as userAccount for
	 * every type, create source, music-lib id and album id. global_id is added only when the
	 * migration allows it.
	 */
	private static ContentValues buildValues(final Playlist playlist) { 
		ContentValues cv = new ContentValues();
		cv.put("list_id", playlist.getPosition());
		cv.put("weight", playlist.getWeight());
		cv.put("name", TextUtils.isEmpty(playlist.getName()) ? "" : playlist.getName());
		cv.put("list_type", playlist.getListType());
		cv.put("version", playlist.getVersion());
		cv.put("type", playlist.getTypeCode());
		cv.put("create_type", 2);
		cv.put("userAccount", UserVipHelper.getLoginUserId());
		cv.put("list_create_source", playlist.getCreateSource());
		cv.put("list_musiclib_id", playlist.getMusicLibId());
		putGlobalId(cv, playlist);
		cv.put("list_album_id", playlist.getAlbumId());
		return cv;
	}


	/**
	 * Adds global_id only when the column exists and the playlist has a non-empty global id, so an
	 * older schema never receives a column it lacks.
	 */
	private static void putGlobalId(ContentValues cv, Playlist playlist) {
		if (GlobalIdMigration.hasGlobalIdColumn() && !TextUtils.isEmpty(playlist.getGlobalId())) {
			cv.put("global_id", playlist.getGlobalId());
		}
	}
	/**
	 * 插入数据库
	 */
	public static void batchInsert(List<Playlist> playlists) {
		// Builds one insert per non-null playlist and applies them all in a single
		// BatchOperationUtil.applyBatch call, without chunking. The values match buildValues
		// except that global_id is never written. The generated ids are not copied back into the
		// playlists.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (Playlist playlist : playlists) {
			if (playlist == null) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("list_id", playlist.getPosition());
			values.put("weight", playlist.getWeight());
			values.put("name", TextUtils.isEmpty(playlist.getName()) ? "" : playlist.getName());
			values.put("list_type", playlist.getListType());
			values.put("version", playlist.getVersion());
			values.put("type", playlist.getTypeCode());
			values.put("create_type", 2);
			values.put("userAccount", UserVipHelper.getLoginUserId());
			values.put("list_create_source", playlist.getCreateSource());
			values.put("list_album_id", playlist.getAlbumId());
			values.put("list_musiclib_id", playlist.getMusicLibId());
			operations.add(ContentProviderOperation.newInsert(SongProviderUris.PLAYLIST_URI).withValues(values).build());
		}
		final Context applicationContext = KGCommonApplication.getContext();
		BatchOperationUtil.applyBatch(applicationContext, operations);
	}

    /**
     * 按_id更新一个歌单
     */
    public static int updatePlaylist(Playlist playlist) {
        // Updates the row addressed by appending the playlist id to PLAYLIST_BASE_URI, so no
        // selection is passed. Returns the provider's row count, or -1 for a null playlist;
        // provider exceptions propagate.
        if (playlist != null) {
            ContentValues values = new ContentValues();
            // A position of 0 or below leaves list_id unchanged instead of overwriting it.
            if (playlist.getPosition() > 0) {
                values.put("list_id", playlist.getPosition());
            }
            values.put("weight", playlist.getWeight());
            String name = playlist.getName();
			values.put("name", name == null || "".equals(name.trim()) ? "" : name);
            values.put("version", playlist.getVersion());
            // Any type code other than 2 is stored as 1, so this method writes only 1 or 2 to the
            // column.
            values.put("type", playlist.getTypeCode() == 2 ? 2 : 1);
            values.put("create_type", 2);
            values.put("list_ico", playlist.getIconUrl(-1));
            values.put("list_tags", playlist.getTagStr());
            values.put("list_intro", playlist.getIntroduction());
            values.put("list_create_time", playlist.getCreateTime());
            // list_create_version is written only when it is positive, and list_album_id only for
            // create source 2 with a positive album id; otherwise the stored values stay as they
            // are.
            if(playlist.getCreateVersion() > 0){
            	values.put("list_create_version", playlist.getCreateVersion());
            }
            values.put("list_create_listid", playlist.getCreateListId());
            values.put("list_create_userid", playlist.getCreateUserId());
            values.put("list_create_username", playlist.getCreateUserName());
            values.put("list_create_source", playlist.getCreateSource());
            values.put("list_fav_version", playlist.getFavVersion());
            if(playlist.getCreateSource() == 2 && playlist.getAlbumId() > 0){
            	values.put("list_album_id", playlist.getAlbumId());
            }
			values.put("list_musiclib_id", playlist.getMusicLibId());

            return KGCommonApplication.getContext().getContentResolver().update(ProviderContract.appendStatisticsId(SongProviderUris.PLAYLIST_BASE_URI,playlist.getPlaylistId()), values, null, null);
        }
        return -1;
    }

	/**
	 * 批量更新权重
	 */
	public static void batchUpdateWeights(List<Playlist> playlists) {
		// Builds one weight update per playlist, keyed by playlist id, and sends them through
		// applyBatchInChunks, which prints failures instead of throwing them.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (Playlist playlist : playlists) {
			operations.add(buildWeightOperation(playlist.getPlaylistId(), playlist.getWeight()));
		}
		final Context applicationConext = KGCommonApplication.getContext();
		applyBatchInChunks(applicationConext, operations);
	}
	
	/**
	 * 更新歌单参数
	 */
	public static int updatePlaylistParams(Playlist playlist) {
		// Writes list_id, weight, name, version, type, create_type 2, list_type and, when allowed,
		// global_id to the row selected by the id text. A null or blank name is stored as a
		// constant, and the type is limited to 1 or 2. Returns the updated row count, or -1 for
		// null input or a failed update.
		if (playlist != null) {
			ContentValues values = new ContentValues();
			values.put("list_id", playlist.getPosition());
			values.put("weight", playlist.getWeight());
			String name = playlist.getName();
			values.put("name", name == null || "".equals(name.trim()) ? "" : name);
			values.put("version", playlist.getVersion());
			values.put("type", playlist.getTypeCode() == 2 ? 2 : 1);
			values.put("create_type", 2);
			values.put("list_type", playlist.getListType());
			putGlobalId(values, playlist);
			String where = "" + playlist.getPlaylistId();
 
			try {
				final Context applicationContext = KGCommonApplication.getContext();
				final ContentResolver contentResolver = applicationContext.getContentResolver();
				int num = contentResolver.update(SongProviderUris.PLAYLIST_URI, values, where, null);
 
				return num;
			} catch (SQLiteFullException e) {
				if (DebugLog.isDebugEnabled()) {
					DebugLog.log("android.database.sqlite.SQLiteFullException");
				}
				e.printStackTrace();
			} catch (Exception e) {  
				e.printStackTrace();
			}
			return -1;
		}
		return -1;

	}

	/**
	 * 批量更新权重
	 */
	public static void batchUpdateVersions(List<Playlist> svrUpdates) {
		// Builds the same weight operations as batchUpdateWeights from svrUpdates and applies them
		// in chunks.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (Playlist playlist : svrUpdates) {
			operations.add(buildWeightOperation(playlist.getPlaylistId(), playlist.getWeight()));
		}
		final Context applicationConext = KGCommonApplication.getContext();
		applyBatchInChunks(applicationConext, operations);
	}

	/**
	 * Writes download_song_num for one row. Only SQLiteFullException is caught and turned into -1;
	 * other exceptions reach the caller.
	 */
	public static int updateDownloadSongNum(Playlist playlist) {
		if (playlist == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("download_song_num", playlist.getDownloadSongNum());
		String where = "" + playlist.getPlaylistId();

		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			int num = contentResolver.update(SongProviderUris.PLAYLIST_URI, values, where, null);

			return num;
		} catch (SQLiteFullException e) {
			e.printStackTrace();
		}
		return -1;		
	}

	/**
	 * Builds, without running it, an update of list_ico for rows whose list_id equals the
	 * playlistId argument; callers collect these into a batch.
	 */
	public static ContentProviderOperation buildIconUpdate(long playlistId, String iconUrl) {
		StringBuilder where = new StringBuilder();
		where.append("list_id").append(" =? ");
		String[] whereArgs = new String[]{String.valueOf(playlistId)};
		ContentValues values = new ContentValues(1);
		values.put("list_ico", iconUrl);
		return ContentProviderOperation.newUpdate(SongProviderUris.PLAYLIST_URI).withValues(values).withSelection(where.toString(), whereArgs).build();
	}

	/**
	 * Builds the same icon update, but matched on the row id through the selection constant, as
	 * updateIcons uses it.
	 */
	public static ContentProviderOperation buildIconUpdateById(long playlistId, String iconUrl) {
		StringBuilder where = new StringBuilder();
		where.append("") .append(" =? ");
		String[] whereArgs = new String[]{String.valueOf(playlistId)};
		ContentValues values = new ContentValues(1);
		values.put("list_ico", iconUrl);
		return ContentProviderOperation.newUpdate(SongProviderUris.PLAYLIST_URI).withValues(values).withSelection(where.toString(), whereArgs).build();
	}

	/**
	 * @param force true 不检查,直接更新
	 *              false 跳过icon为空的项
	 */
	public static void updateIcons(ArrayList<AlbumCoverInfo> playlistIcons, boolean force) {
		// Null or empty input does nothing. With force false, entries with an empty cover URL are
		// skipped so a stored icon is not blanked; with force true an empty URL is written. Only
		// entries with a positive playlist id become operations.
		if (playlistIcons == null || playlistIcons.size() == 0)
			return;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(playlistIcons.size());
		for (AlbumCoverInfo icon : playlistIcons) {
			if (!force && TextUtils.isEmpty(icon.getCoverUrl()))
				continue;
			if(DebugLog.DEBUG){
				DebugLog.logVerbose("","要更新数据库的icon"+icon.getPlaylistId()+ "icon:"+ icon.getCoverUrl());
			}
			if (icon != null && icon.getPlaylistId() > 0)
				operations.add(buildIconUpdateById(icon.getPlaylistId(), icon.getCoverUrl()));//根据_id更新icon
		}
		final Context applicationConext = KGCommonApplication.getContext();
		applyBatchInChunks(applicationConext, operations);
	}

	/**
	 * 按list_id批量更新歌单icon
	 */
	public static void applyCloudPlaylistUpdates(PlaylistListResult result) {
		// Creates one icon update per server entry, matched by list_id; a null or empty list
		// returns before any work.
		List<PlaylistListResult.ListEntry> itemList = result.getList();
		if (itemList == null || itemList.size() == 0) return;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(itemList.size());
		for (PlaylistListResult.ListEntry item : itemList) {
			operations.add(buildIconUpdate(item.listId, item.pic));
		}
		final Context applicationContext = KGCommonApplication.getContext();
		applyBatchInChunks(applicationContext, operations);
	}
	/**
	 * Writes each playlist's download song number by row id. Null entries and ids of 0 or below
	 * are skipped, and the operations go through applyBatchInChunks.
	 */
	public static void batchUpdateSongNum(ArrayList<Playlist> playlistArrayList){
		if (playlistArrayList == null || playlistArrayList.size() == 0) return;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(playlistArrayList.size());
		for (Playlist playlist : playlistArrayList) {
			if (playlist == null || playlist.getPlaylistId() <= 0) {
				continue;
			}
			operations.add(buildSongNumOperation(playlist.getPlaylistId(), playlist.getDownloadSongNum()));//更新download_song_num
		}
		final Context applicationContext = KGCommonApplication.getContext();
		applyBatchInChunks(applicationContext, operations);
	}

	/**
	 * Renames the row at PLAYLIST_BASE_URI plus rowId and also sets create_type to 2; a rowId of 0
	 * or below is ignored.
	 */
	public static void updatePlaylistName(int rowId, String name) {
		if (rowId <= 0) return;
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("create_type", 2);
		final Context applicationContext = KGCommonApplication.getContext();
		applicationContext.getContentResolver().update(ProviderContract.appendStatisticsId(SongProviderUris.PLAYLIST_BASE_URI, rowId), values, null, null);
	}

	/**
	 * Stores the list_sync_user_ids text that getLocalPlaylistByName and
	 * queryPlaylistsWithSyncInfo later read; a rowId of 0 or below is ignored.
	 */
	public static void updateSyncUserIds(int rowId, String ids) {
		if (rowId <= 0) return;
		final ContentValues values = new ContentValues();
		values.put("list_sync_user_ids", ids);
		final Context applicationContext = KGCommonApplication.getContext();
		applicationContext.getContentResolver().update(ProviderContract.appendStatisticsId(SongProviderUris.PLAYLIST_BASE_URI, rowId), values, null, null);
	}
	
	/** The row id of the user's playlist that holds the album (list_album_id), or -1. */
	public static int getPlaylistIdByUserAlbum(long userId, int albumId) {
		// userAccount is compared only with the numeric user id, not with the name forms that
		// AccountFilter adds.
		String where = "list_album_id = ? AND userAccount = ?";
		String[] whereArgs = new String[]{String.valueOf(albumId), String.valueOf(userId)};
		Cursor cursor = null;
		int id = -1;
		try {
			final ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "_id" }, where, whereArgs, null);
			if (cursor != null && cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Returns column 0 of the first row with this name in the current accounts, or -1 on a miss or
	 * an error. The name is bound first and the accounts after it, which is the order of their
	 * markers.
	 */
	public static int getPlaylistIdByName(String name) {
		String[] whereArgs = new String[]{name};
		AccountFilter accountFilter = getAccountFilter();
		whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);
		StringBuilder where = new StringBuilder();
		where.append("name")
				.append(" =? ")
				.append(" AND ")
				.append("userAccount")
				.append("" + accountFilter.placeholders + ") ");
		Cursor cursor = null;
		int id = -1;
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, new String[] { "" }, where.toString(), whereArgs, null);
			if (cursor != null && cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

    /**
     * Updates version at PLAYLIST_BASE_URI plus rowId and returns the updated count, or 0 rather
     * than -1 when the call throws.
     */
    public static int updateVersion(final int rowId, int version) {
        try {
            ContentValues values = new ContentValues(1);
            values.put("version", version);
            return KGCommonApplication.getContext().getContentResolver().update(ProviderContract.appendStatisticsId(SongProviderUris.PLAYLIST_BASE_URI, rowId), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    
	/**
	 * 更新本地歌单的创建的user名称
	 * @param userId 歌单创建者用户id
	 */
	public static int updateCreateUserName(long userId, String newName) {
		// Sets the creator name on every row created by userId, across all accounts; returns -1
		// when the update throws.
		String where = new StringBuilder().append("list_create_userid").append(" = ?").toString();
		String[] whereArgs = new String[] { String.valueOf(userId) };
		ContentValues values = new ContentValues();
		values.put("list_create_username", newName);
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			int count = contentResolver.update(SongProviderUris.PLAYLIST_URI, values, where, whereArgs);
			return count;
		} catch (SQLiteFullException e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.log("android.database.sqlite.SQLiteFullException");
			}
			e.printStackTrace();
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获取新建歌单名称
	 */
	public static String getUniqueName(String prefix) {
		// Loads the names starting with prefix, bound to LIKE as prefix%, among create_type 2 rows
		// of type 1 or 2, limited to the current accounts while logged in. It then tries numbered
		// candidates until one is free. Returns null for a null cursor and a constant on an error.
		Cursor cursor = null;
		try {
			final ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
			List<String> playlistNames = new ArrayList<String>();
			final String[] columns = new String[]{""};
			final String format = prefix + "";
			// 名称前缀作为参数绑定，避免拼接进SQL
			String where = "name like ? and type in (1, 2) "+ " and create_type=2";
			String[] selectionArgs = new String[] { prefix + "%" };
			if (UserVipHelper.getLoginUserId() != 0) {
				AccountFilter accountFilter = getAccountFilter();
				selectionArgs = ArgsMerger.mergeArgs(selectionArgs, accountFilter.accounts);
				where += " and userAccount in (" + accountFilter.placeholders + ") ";
			}
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, columns, where, selectionArgs, "name");
			if (cursor == null) {
				return null;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				playlistNames.add(cursor.getString(0));
				cursor.moveToNext();
			}
			int i = 1;
			// The loop returns prefix unchanged when that name is free; otherwise it formats with
			// 1, 2 and so on and returns the first result not in the list.
			while (playlistNames.contains(prefix)) {
				prefix = String.format(format, i++);
			}
			return prefix;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * 获取新建歌单名称
	 */
	public static String getUniqueNameWithFallback(String prefix, final String format, final String defaultName) {
		// Runs the same search as getUniqueName, but the candidates come from prefix + format and
		// any exception returns defaultName. With prefix List, format " (%d)" and existing names
		// List and List (1), the candidates are List, List (1) and List (2), so List (2) is
		// returned.
		final String nameFormat = prefix + format;
		Cursor cursor = null;
		try {
			final ContentResolver contentResolver = KGCommonApplication.getContext().getContentResolver();
			List<String> playlistNames = new ArrayList<String>();
			final String[] columns = new String[] { "" };
			// 名称前缀作为参数绑定，避免拼接进SQL
			String where = "name like ? and type in (1, 2) "+ " and create_type=2";
			String[] selectionArgs = new String[] { prefix + "%" };
			if (UserVipHelper.getLoginUserId() != 0) {
				AccountFilter accountFilter = getAccountFilter();
				selectionArgs = ArgsMerger.mergeArgs(selectionArgs, accountFilter.accounts);
				where += " and userAccount in (" + accountFilter.placeholders + ") ";
			}
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, columns, where, selectionArgs, "name"); 
			if (cursor == null) {
				return null;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				playlistNames.add(cursor.getString(0));
				cursor.moveToNext();
			}
			int i = 1;
			while (playlistNames.contains(prefix)) {
				prefix = String.format(nameFormat, i++);
			}
			return prefix;
		} catch (Exception e) {
			DebugLog.logException(e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return defaultName;
	}
	/**
	 * 获取推荐名称
	 * @param type 歌单类型
	 */
	public static String getNewPlaylistName(int type) {
		// Type 1 uses the local template and searches type 1 rows; any other type uses the cloud
		// template and searches type 2 rows. All names other than '' of that type with create_type
		// 2 are loaded, within the current accounts while logged in. The template is formatted
		// with 1, 2 and so on until the result is not among them: if the names for 1 and 2 are
		// taken, the template formatted with 3 is returned.
		String template = "";
		int playlistType = 1; 
		if(type == 1){
			playlistType = 1;
			template = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_new_playlist_name_template);
		}else{
			playlistType = 2;
			template = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_new_cloud_playlist_name_template);
		}

		Cursor cursor = null;
		try {
			List<String> playlistNames = new ArrayList<String>();
			final String[] columns = new String[]{""};
			String where = "name != '' and " + "type = " + playlistType + " and " + "create_type" + "=" + 2;
			String[] selectionArgs = null;
			if (UserVipHelper.getLoginUserId() != 0) {
				AccountFilter accountFilter = getAccountFilter();
				selectionArgs = ArgsMerger.mergeArgs(selectionArgs, accountFilter.accounts);
				where += " and userAccount in (" + accountFilter.placeholders + ") ";
			}
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, columns, where, selectionArgs, "name");
			if (cursor == null) {
				return null;
			}
			int i = 1;
			String name = String.format(template, i++);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				playlistNames.add(cursor.getString(0));
				cursor.moveToNext();
			}
			// The first candidate was formatted with 1 before the loop, so i already stands at 2
			// when the loop needs the next number.
			while (playlistNames.contains(name)) {
				name = String.format(template, i++);
			}
			return name;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * 获取云端歌单的推荐名称，防止和已有的重复
	 */
	public static String getNewPcPlaylistName() {
		// Runs the same numbering search as getNewPlaylistName, fixed to type 2 rows and the
		// kg_new_pc_cloud_playlist_name_template resource.
		String template = "";
		int playlistType = 2;
		template = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_new_pc_cloud_playlist_name_template);

		Cursor cursor = null;
		try {
			List<String> playlistNames = new ArrayList<String>();
			final String[] columns = new String[]{""};
			String where = "name != '' and " + "type = " + playlistType + " and " + "create_type" + "=" + 2;
			String[] selectionArgs = null;
			if (UserVipHelper.getLoginUserId() != 0) {
				AccountFilter accountFilter = getAccountFilter();
				selectionArgs = ArgsMerger.mergeArgs(selectionArgs, accountFilter.accounts);
				where += " and userAccount in (" + accountFilter.placeholders + ") ";
			}
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			cursor = ContactsMonitor.query(contentResolver, SongProviderUris.PLAYLIST_URI, columns, where, selectionArgs, "name"); 
			if (cursor == null) {
				return null;
			}
			int i = 1;
			String name = String.format(template, i++);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				playlistNames.add(cursor.getString(0));
				cursor.moveToNext();
			}
			while (playlistNames.contains(name)) {
				name = String.format(template, i++);
			}
			return name;
		} catch (Exception e) {  
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Writes list_ico for rows of the current accounts whose list_id equals the argument, and
	 * returns the row count or -1 on failure. The list id is bound first and the accounts after
	 * it, in marker order.
	 */
	public static int updateIconByListId(long playlistId, String iconUrl) {
		String[] whereArgs = new String[]{String.valueOf(playlistId)};
		AccountFilter accountFilter = getAccountFilter();
		whereArgs = ArgsMerger.mergeArgs(whereArgs, accountFilter.accounts);
		StringBuilder where = new StringBuilder();
		where.append("list_id")
				.append(" =? ")
				.append(" AND ")
				.append("userAccount").append("" + accountFilter.placeholders + ") ");
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("list_ico", iconUrl);
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			int num = contentResolver.update(SongProviderUris.PLAYLIST_URI, contentValues, where.toString(), whereArgs);
			return num;
		} catch (SQLiteFullException e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.log("android.database.sqlite.SQLiteFullException");
			}
			e.printStackTrace();
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 根据_id更新图片
	 */
	public static int updateIconByRowId(long id, String iconUrl) {
		// Writes list_ico for one row selected by its id through the selection constant; returns
		// -1 when the update throws.
		StringBuilder where = new StringBuilder();
		where.append("").append(" =? ");
		String[] whereArgs = new String[]{String.valueOf(id)};
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("list_ico", iconUrl);
		try {
			final Context applicationContext = KGCommonApplication.getContext();
			final ContentResolver contentResolver = applicationContext.getContentResolver();
			int num = contentResolver.update(SongProviderUris.PLAYLIST_URI, contentValues, where.toString(), whereArgs);
			return num;
		} catch (SQLiteFullException e) {
			if (DebugLog.isDebugEnabled()) {
				DebugLog.log("android.database.sqlite.SQLiteFullException");
			}
			e.printStackTrace();
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Builds, without running it, a weight update for the row with this id; applyBatchInChunks
	 * runs the lists built from it.
	 */
	public static ContentProviderOperation buildWeightOperation(long playlistID, int weight) {
		StringBuilder where = new StringBuilder();
		where.append("") .append(" =? ");
		String[] whereArgs = new String[]{String.valueOf(playlistID)};
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("weight", weight);
		return ContentProviderOperation.newUpdate(SongProviderUris.PLAYLIST_URI).withValues(contentValues).withSelection(where.toString(), whereArgs).build();
	}

	/**
	 * Builds, without running it, an update of download_song_num for the row with this id, as
	 * batchUpdateSongNum uses it.
	 */
	public static ContentProviderOperation buildSongNumOperation(long playlistID, int songNum) {
		StringBuilder where = new StringBuilder();
		where.append("") .append(" =? ");
		String[] whereArgs = new String[]{String.valueOf(playlistID)};
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("download_song_num", songNum);
		return ContentProviderOperation.newUpdate(SongProviderUris.PLAYLIST_URI).withValues(contentValues).withSelection(where.toString(), whereArgs).build();
	}

    /**
     * 按batchSize分段执行批量操作，batchSize为-1时不分段
     */
    public static void applyBatchInChunks(Context context, ArrayList<ContentProviderOperation> operations) {
        // Null or empty lists do nothing. A list of at most batchSize operations, or any list when
        // batchSize is -1, goes in one applyBatch call. Longer lists are cut into runs of
        // batchSize with the remainder last: 1203 operations give pieces = 3, with runs of 500,
        // 500 and 203. Each run is a separate call, so when one throws, the earlier runs stay
        // applied, the rest are skipped and the exception is only printed.
        try {
            if (operations != null && operations.size() > 0) {
                if (operations.size() > batchSize && batchSize != -1) {
                    final int count = operations.size();
				    int pieces = count / batchSize + 1;
                    for (int i = 0; i < pieces; i++) {
                    	ArrayList<ContentProviderOperation> operation_pieces = new ArrayList<ContentProviderOperation>();
                     	int pieces_limit = batchSize;
                        if (pieces == i+1) {
                            pieces_limit = count - batchSize*(pieces - 1);
                        }

                        for (int j = i*batchSize; j < i * batchSize + pieces_limit; j++) {
                            operation_pieces.add(operations.get(j));
                        }

                        // The authority of PLAYLIST_URI names the provider that receives each
                        // batch.
                        final String name = SongProviderUris.PLAYLIST_URI.getAuthority();
                        context.getContentResolver().applyBatch(name, operation_pieces);
                    }
                } else {
				    final String name = SongProviderUris.PLAYLIST_URI.getAuthority();
                    context.getContentResolver().applyBatch(name, operations);
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    /**
     * For any create source other than 2, copies the music-lib id into the source music-lib id;
     * create source 2 rows keep the source id they already had.
     */
    private static void copyFavVersion(Playlist playlist, Cursor cursor) {
        if (playlist.getCreateSource() != 2) { 
            playlist.setSourceMusicLibId(playlist.getMusicLibId());
        }
    }

	/**
	 * Pairs the account values with a matching run of ? markers for an IN clause. A null list
	 * gives an empty account list and empty placeholders, and a list of three gives ?, ?, ?. The
	 * list passed in is stored as given, not copied.
	 */
	public static class AccountFilter {

		public List<String> accounts;
		public String placeholders;

		public AccountFilter(List<String> accounts) {
			if (accounts != null) {
				this.accounts = accounts;
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < accounts.size(); i++) {
					if (stringBuilder.length() != 0) {
						stringBuilder.append(", ");
					}
					stringBuilder.append("?");
				}
				placeholders = stringBuilder.toString();
			} else {
				this.accounts = new ArrayList<String>();
				this.placeholders = "";
			}
		}

		@Override
		public String toString() {
			return accounts.toString();
		}
	}

	/**
	 * Concatenates the base args and then the extra args into a new array, treating a null for
	 * either as empty: [2] and [1001, n] give [2, 1001, n]. The order matters because positional ?
	 * markers bind in sequence.
	 */
	public static class ArgsMerger {
		public static String[] mergeArgs(String[] args, List<String> extraArgs) {
			List<String> merged = new ArrayList<String>();
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					merged.add(args[i]);
				}
			}
			if (extraArgs != null) {
				for (int i = 0; i < extraArgs.size(); i++) {
					merged.add(extraArgs.get(i));
				}
			}
			return merged.toArray(new String[merged.size()]);
		}
	}

	/**
	 * Playlist subclass that also carries the raw userAccount text; only loadPlaylistsWithFavorite
	 * fills it, for its duplicate check.
	 */
	private static class PlaylistWithUserAccount extends Playlist {
		String userAccount;
	}
}
