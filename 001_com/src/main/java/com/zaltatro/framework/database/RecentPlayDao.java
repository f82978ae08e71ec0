/*
 * Reads and writes the recent-play table: one row per play record, holding song id, file id,
 * paid-album id, last play time and played duration. Plain reads query the table URI ordered by
 * lastplaytime DESC. Lookups by file or song id send a whole SELECT statement as the selection
 * against the authority URI. Every list read ends in parseRecentPlays, which builds PlaylistEntry
 * objects and closes the cursor. Insert, every delete and replaceFileIdByFileId call
 * notifyHistoryChanged, which counts the rows and broadcasts the new total.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.PlaylistEntry;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentPlayDao {
	/** 上报最近播放
	 * 
	 * @param songId
	 * @param fileId
	 * @return 大于0表示插入成功，-1失败
	 */
	public static long insertRecentPlay(long songId, long fileId, String feeAlbumId) {
		// Only song id, file id and paid-album id are put here; lastplaytime and playedduration
		// are not set by this insert.
		ContentValues values = new ContentValues();
		values.put("songid", Long.valueOf(songId));
		values.put("fileid", Long.valueOf(fileId));
        values.put("fee_album_id",feeAlbumId);
        Uri insertUri=null;
        try {
            insertUri=KGCommonApplication.getContext().getContentResolver()
                    .insert(RecentPlayContract.contentUri, values);
        }catch (IllegalArgumentException  e){
            ErrorReporter.report();
        }
		// The history broadcast goes out whether or not the insert succeeded.
		notifyHistoryChanged();
		// A null URI, such as after a caught exception, gives -1.
		if (insertUri != null) {
			return ContentUris.parseId(insertUri);
		} else
			return -1;
	}

	/** Sets the played duration of the recent-play row with that id. */
	public static boolean updateById(long id, long playedDuration) {
		ContentValues values = new ContentValues();
		values.put("playedduration", playedDuration);
		int update = 0;
		try {
			update = KGCommonApplication.getContext().getContentResolver()
					.update(RecentPlayContract.contentUri, values,
							"_id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True when at least one row changed; a caught exception leaves update at 0 and so gives
		// false.
		return update > 0;
	}

	/**
	 * Updates every row carrying this file id, which can be more than one row.
	 */
	public static boolean updatePlayedDuration(long fileId, long newDuration) {
		ContentValues values = new ContentValues();
		values.put("playedduration", newDuration);
		int update = 0;
		try {
			update = KGCommonApplication.getContext().getContentResolver()
					.update(RecentPlayContract.contentUri, values,
							"fileid = ?", new String[] { fileId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return update > 0;
	}

    public static boolean updateFeeAlbumIdByFileId(long fileId, String feeAlbumId) {
        ContentValues values = new ContentValues();
        values.put("fee_album_id", feeAlbumId);
        // lastplaytime is moved to now as well, so the updated rows come first in the lastplaytime
        // DESC reads.
        values.put("lastplaytime",System.currentTimeMillis());
        int update = 0;
        try {
            update = KGCommonApplication.getContext().getContentResolver()
                    .update(RecentPlayContract.contentUri, values,
                            "fileid = ?", new String[] { fileId + "" });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return update > 0;
    }

	/**
	 * Rewrites songid on matching rows, with no exception handling and no history broadcast.
	 */
	public static void replaceSongIdBySongId(long oldSongInt,
			long newSongId) {
		ContentValues values = new ContentValues();
		values.put("songid", Long.valueOf(newSongId));
		KGCommonApplication.getContext().getContentResolver().update(RecentPlayContract.contentUri, values, "songid = ?", new String[] { String.valueOf(oldSongInt) });
	}	
	
	/**
	 * Collects one update per changed mapping and applies them together through
	 * BatchOperationUtil. Entries whose old and new ids are equal are skipped. HashMap order is
	 * unspecified, so when one entry's new id is another entry's old id, the outcome depends on
	 * which update runs first.
	 */
	public static void batchUpdateSongIds(HashMap<Long, Long> oldIdAndNewIdMap) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (Map.Entry<Long, Long> entry : oldIdAndNewIdMap.entrySet()) {
            long oldSongId = entry.getKey().longValue();
            long newSongId = entry.getValue().longValue();

            if (oldSongId == newSongId) {
                continue;
            }

            ContentValues values = new ContentValues();
            values.put("songid", Long.valueOf(newSongId));

            operations.add(ContentProviderOperation.newUpdate(RecentPlayContract.contentUri).withValues(values).withSelection("songid = ?", new String[] { String.valueOf(oldSongId) }).build());
        }

        BatchOperationUtil.applyBatch(KGCommonApplication.getContext(), operations);
	}
	
	public static void clearRecentPlays() {
		// A null selection deletes every row in the table.
		KGCommonApplication.getContext().getContentResolver().delete(RecentPlayContract.contentUri, null, null);
		notifyHistoryChanged();
	}

	public static void deleteBySongId(long songId) {
		KGCommonApplication.getContext().getContentResolver().delete(RecentPlayContract.contentUri, "songid = ?", new String[]{songId + ""});
        notifyHistoryChanged();
	}

	
	/**
	 * Joins the ids with ", " into an in clause; the isEmpty check puts the separator only between
	 * items. Example: {7, 12} gives "fileid in (7, 12)".
	 */
	public static int deleteByFileIds(long[] fileIds) {

		String fileIdStr = "";
		for (int i = 0; i < fileIds.length; i++) {
			if (!TextUtils.isEmpty(fileIdStr)) {
				fileIdStr += ", ";
			}
			fileIdStr += String.valueOf(fileIds[i]);
		}
		String where = "fileid in (" + fileIdStr + ")";
		int result = 0;
		try {
			result = KGCommonApplication.getContext().getContentResolver()
					.delete(RecentPlayContract.contentUri, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
        notifyHistoryChanged();
		return result;
	}

	public static int deleteByIds(long[] ids) {
		// Same joining as deleteByFileIds, but against the _id column.
		String idStr = "";
		for (int i = 0; i < ids.length; i++) {
			if (!TextUtils.isEmpty(idStr)) {
				idStr += ", ";
			}
			idStr += String.valueOf(ids[i]);
		}
		String where = "_id in (" + idStr + ")";
		int result = 0;
		try {
			result = KGCommonApplication.getContext().getContentResolver()
					.delete(RecentPlayContract.contentUri, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
        notifyHistoryChanged();
		return result;
	}

	/**
	 * At most 100 rows, newest first; a failed query gives an empty list.
	 */
	public static List<PlaylistEntry> getRecentPlaysLimited() {
		String order = "lastplaytime DESC" + " LIMIT 100";
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), RecentPlayContract.contentUri,
					null, null, null, order);
		} catch (Exception e) {
		}
		return parseRecentPlays(cursor);
	}
	
	public static List<PlaylistEntry> getAllRecentPlays() {
		String order = "lastplaytime DESC";
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), RecentPlayContract.contentUri,
					null, null, null, order);
		} catch (Exception e) {
		}
		return parseRecentPlays(cursor);
	}

	public static List<PlaylistEntry> getRecentPlaysByFileId(long fileId) {
		// The whole statement, with fileid written into the SQL, is passed as the selection, and
		// the query goes to authorityUri instead of contentUri.
		String where = "SELECT * FROM recentplay" + " WHERE "
				+ "fileid" + " = " + fileId;
		Cursor cursor = null;

		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), RecentPlayContract.authorityUri,
					null, where, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parseRecentPlays(cursor);
	}
	
	/**
	 * Reports whether the statement returned at least one row. The cursor is closed in finally,
	 * with its own catch around close.
	 */
	public static boolean hasRecentPlay(long fileId){
		String where = "SELECT * FROM recentplay" + " WHERE "
				+ "fileid" + " = " + fileId;
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), RecentPlayContract.authorityUri,
					null, where, null, null);
			if(cursor != null && cursor.moveToFirst()){
				 result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static List<PlaylistEntry> getRecentPlaysBySongId(long songId) {
		String where = "SELECT * FROM recentplay" + " WHERE "
				+ "songid" + " = " + songId;
		Cursor cursor = null;

		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), RecentPlayContract.authorityUri,
					null, where, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parseRecentPlays(cursor);
	}
	
	public static KGMusic getRecentPlayMusicByFileId(long fileId) {
		// Left-joins recent-play rows to the songs table by song id and maps them through
		// SongDao.cursorToSongs. Only the first song is returned, with origin set to 1005; with no
		// row the method returns null.
		String where = "SELECT " + SongDao.songColumns + " ,recentplay.fileid,kugou_songs.display_name "
				+ " FROM recentplay "
				+ "LEFT JOIN kugou_songs ON kugou_songs._id = recentplay.songid "
				+ " WHERE "
				+ "recentplay.fileid" + " = "
				+ fileId;
		Cursor cursor = null;

		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), RecentPlayContract.authorityUri,
					null, where, null, null);
		} catch (Exception e) {
		}
		final List<KGMusic> songs = SongDao.cursorToSongs(cursor);
		if (songs != null && songs.size() > 0) {
			KGMusic song = songs.get(0);
			song.setOrigin(1005);
			return song;
		}
		
		return null;
	}

	/**
	 * Unlike replaceSongIdBySongId, this sends a history broadcast after the update.
	 */
	public static void replaceFileIdByFileId(
			long oldFileInt, long newFileId) {
		ContentValues values = new ContentValues();
		values.put("fileid", Long.valueOf(newFileId));
		KGCommonApplication.getContext().getContentResolver().update(RecentPlayContract.contentUri, values, "fileid = ?", new String[] { String.valueOf(oldFileInt) });
		notifyHistoryChanged();
	}

	
	/**
	 * Builds one PlaylistEntry per row from first to last. A missing column stops the loop, and
	 * the rows read so far are returned. A non-null cursor is closed here, and a null one gives an
	 * empty list.
	 */
	private static List<PlaylistEntry> parseRecentPlays(Cursor cursor) {
		List<PlaylistEntry> list = new ArrayList<PlaylistEntry>();

		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PlaylistEntry song = new PlaylistEntry();
					song.setId(cursor.getLong(cursor
							.getColumnIndexOrThrow("_id")));
					song.setFileId(cursor.getLong(cursor
							.getColumnIndexOrThrow("fileid")));
					song.setSongId(cursor.getLong(cursor
							.getColumnIndexOrThrow("songid")));
					song.setLastPlayTime(cursor.getLong(cursor
							.getColumnIndexOrThrow("lastplaytime")));
					song.setPlayedDuration(cursor.getLong(cursor
							.getColumnIndexOrThrow("playedduration")));
                    song.setFeeAlbumId(cursor.getString(cursor
                            .getColumnIndexOrThrow("fee_album_id")));
					list.add(song);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return list;
	}

    /**
     * Requests a single count(*) column and reads it from the first row. A failure or an empty
     * cursor yields 0; finally closes the cursor even after the early return.
     */
    public static int getRecentPlayCount() {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext()
                    .getContentResolver(), RecentPlayContract.contentUri,
                    new String[] { "count(*) as count" }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            CursorUtils.close(cursor);
        }
        return 0;
    }

    /**
     * The count is queried after the change it reports, then sent as recent_play_count with the
     * listen-history action, so receivers get the new total.
     */
    private static void notifyHistoryChanged() {
        int recentPlayCount = getRecentPlayCount();

        Intent intent = new Intent("com.zaltatro.viper.action.listen_history_manipulation");
        intent.putExtra("recent_play_count", recentPlayCount);
        BroadcastUtils.send(intent);
    }
}
