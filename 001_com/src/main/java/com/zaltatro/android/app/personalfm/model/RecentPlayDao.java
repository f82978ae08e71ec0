/*
 * Static helpers over the recent-play statistics table, reached through the app's content
 * resolver. recordPlay works off the main thread: it checks the song, then either appends to that
 * song's row or inserts a new one. Each row keeps comma-separated histories of durations, play
 * moments and statuses, capped at 30 entries each. insertPlay also trims the table by dropping the
 * song with the oldest last play. The query methods read one row, or rows joined with the songs
 * table by hash, into list items.
 */
package com.zaltatro.android.app.personalfm.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSongSources.RecentSongRecord;
import com.zaltatro.android.app.personalfm.model.RecentPlayList.RecentPlayItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.RecentPlayStatisticsContract;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecentPlayDao {
	/**
	 * Returns at once; the lookup and write happen later on the io scheduler. Errors are only
	 * printed.
	 */
	public static void recordPlay(final String songHash, final long duration,
			final int mediaPlayerError) {
		// Error code 1282 stores the duration as a negative value
		Observable.just((mediaPlayerError == 1282) ? (-duration)
				: duration).subscribeOn(Schedulers.io())
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long playDuration) {
						// Songs not found, or whose play record flag is not 1, are not recorded.
						// Otherwise the existing row is updated, or a first one is inserted.
						KGMusic kgSong = SongDao.findByHash(songHash);
						if (kgSong != null && kgSong.getPlayRecordFlag() == 1) {
							RecentPlayItem item = queryRecord(songHash);
							if (item != null) {
								updateRecord(item, songHash, playDuration);
							} else {
								insertPlay(songHash, playDuration);
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	public static long insertPlay(String songHash, long duration) {
		// An empty or null hash writes nothing and returns -1.
		if (TextUtils.isEmpty(songHash)) {
			return -1;
		}
		ContentValues values = new ContentValues();
		long playMoment = System.currentTimeMillis();
		values.put("song_hash", songHash);
		values.put("play_duration", String.valueOf(duration));
		values.put("play_moment", String.valueOf(playMoment));
		values.put("last_play_moment", String.valueOf(playMoment));
		long songPos = PlaybackServiceUtil.getSongPos(songHash, true);
		values.put("play_status", Long.valueOf(songPos));
		// The status moment is written only when the song position is 1. Otherwise the column is
		// left unset in the new row.
		if (songPos == 1) {
			values.put("last_play_status_moment", String.valueOf(playMoment));
		}
		Uri uri = KGCommonApplication.getContext().getContentResolver()
				.insert(RecentPlayStatisticsContract.contentUri, values);
		int length = 0;
		String hashValue = "";
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					RecentPlayStatisticsContract.authorityUri, null,
					"select song_hash from recent_play_statistics order by last_play_moment ASC",
					null, null);
			// Sorted oldest first, so the first row's hash is the song played longest ago, and the
			// count is the table size.
			if (cursor != null && cursor.moveToFirst()) {
				length = cursor.getCount();
				hashValue = cursor.getString(cursor.getColumnIndexOrThrow("song_hash"));
			}
			// Keep the table bounded by dropping the oldest played song
			if (length > 1000) {
				KGCommonApplication.getContext().getContentResolver().delete(RecentPlayStatisticsContract.contentUri,
						"song_hash = ?", new String[] { hashValue });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The new row id is parsed from the Uri returned by insert.
		return ContentUris.parseId(uri);
	}

	public static int updateRecord(RecentPlayItem logItem, String songHash,
			long newDuration) {
		ContentValues contentValues = new ContentValues();
		long time = System.currentTimeMillis();
		long status = PlaybackServiceUtil.getSongPos(songHash, true);
		// Each column holds a comma-separated history; the lists are copied into ArrayLists so
		// entries can be added and removed.
		List<String> durationArry = new ArrayList<>(Arrays.asList(logItem.getPlayDuration().split(",")));
		List<String> momentList = new ArrayList<>(Arrays.asList(logItem.getPlayMoment().split(",")));
		List<String> statusList = new ArrayList<>(Arrays.asList(logItem.getPlayStatus().split(
				",")));

		// Status is padded before the moment is appended, so both lists end at the same length.
		// Example: moments "a,b,c" and status "1" give status "1,0,0,s", and moments then become
		// "a,b,c,t".
		appendPadded(statusList, status, momentList.size());
		appendCapped(durationArry, newDuration);
		appendCapped(momentList, time);

		// Joining back with commas gives the same format that split reads on the next update.
		StringBuilder duration = new StringBuilder();
		duration.append(durationArry.get(0));
		for (int i = 1; i < durationArry.size(); i++) {
			duration.append(",");
			duration.append(durationArry.get(i));
		}

		StringBuilder moment = new StringBuilder();
		moment.append(momentList.get(0));
		for (int i2 = 1; i2 < momentList.size(); i2++) {
			moment.append(",");
			moment.append(momentList.get(i2));
		}

		StringBuilder statusText = new StringBuilder();
		statusText.append(statusList.get(0));
		for (int i3 = 1; i3 < statusList.size(); i3++) {
			statusText.append(",");
			statusText.append(statusList.get(i3));
		}
		contentValues
				.put("play_duration", duration.toString());
		contentValues.put("play_moment",
				moment.toString());
		contentValues.put("last_play_moment",
				String.valueOf(time));
		// As in insertPlay, the status moment only moves when the status is 1.
		if (status == 1) {
			contentValues.put("last_play_status_moment",
					String.valueOf(time));
		}
		contentValues.put("play_status",
				String.valueOf(statusText));
		// Matches on song_hash and returns the number of rows changed.
		return KGCommonApplication.getContext().getContentResolver()
				.update(RecentPlayStatisticsContract.contentUri, contentValues,
						"song_hash = ?", new String[] { songHash });
	}

	/**
	 * Appends the value after dropping entries from the front while there are 30 or more, so the
	 * list ends with at most 30. Example: 30 entries lose the first and gain the value, keeping
	 * 30. A null or empty list is left untouched.
	 */
	private static void appendCapped(List<String> source, long value) {
		if (source == null || source.size() == 0) {
			return;
		}
		while (source.size() >= 30) {
			source.remove(0);
		}
		source.add(String.valueOf(value));
	}

	/**
	 * Like appendCapped, but first pads with "0" up to size so older positions line up with the
	 * other history. A null or empty list gets neither padding nor value.
	 */
	private static void appendPadded(List<String> source, long value,
			int size) {
		if (source == null || source.size() == 0) {
			return;
		}
		if (source.size() < size) {
			int tmp = size - source.size();
			for (int i = 0; i < tmp; i++) {
				source.add(String.valueOf(0));
			}
		}
		while (source.size() >= 30) {
			source.remove(0);
		}
		source.add(String.valueOf(value));
	}

	/**
	 * Returns the first row for the hash, or null when there is none or the query throws.
	 */
	public static RecentPlayItem queryRecord(final String songHash) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append("recent_play_statistics");
		sb.append(" where ");
		sb.append("song_hash");
		sb.append(" = ? ");
		Cursor cursor = null;
		RecentPlayItem recentPlayItem = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					RecentPlayStatisticsContract.authorityUri, null,
					sb.toString(), new String[] { songHash }, null);
			if (cursor != null && cursor.moveToFirst()) {
				RecentPlayItem item = new RecentPlayItem();
				item.setSongHash(cursor.getString(cursor
						.getColumnIndexOrThrow("song_hash")));
				item
						.setPlayDuration(cursor.getString(cursor
								.getColumnIndexOrThrow("play_duration")));
				item
						.setPlayStatus(cursor.getString(cursor
								.getColumnIndexOrThrow("play_status")));
				item.setPlayMoment(cursor.getString(cursor
						.getColumnIndexOrThrow("play_moment")));
				item.setLastPlayTime(cursor.getLong(cursor
						.getColumnIndexOrThrow("last_play_moment")));
				recentPlayItem = item;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recentPlayItem;
	}

	/**
	 * Rows are joined with the songs table on hash, ordered newest last play first. They are
	 * limited to maxListSize both in the SQL and by the loop's own break.
	 */
	public static ArrayList<RecentPlayItem> queryRecentSongs() {
		ArrayList<RecentPlayItem> resultItemList = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append("recent_play_statistics");
		sb.append(" join ");
		sb.append("kugou_songs");
		sb.append(" on ");
		sb.append("recent_play_statistics.song_hash = " + "kugou_songs.hashValue");
		sb.append(" ORDER BY " + "recent_play_statistics.last_play_moment DESC");
		sb.append(" LIMIT ");
		sb.append(PersonalFmConstants.maxListSize);
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					RecentPlayStatisticsContract.authorityUri, null,
					sb.toString(), null, null);
			if (cursor != null) {
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop does
				// not run.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RecentPlayItem resultItem = new RecentPlayItem();
					resultItem.setSongHash(cursor.getString(cursor
							.getColumnIndexOrThrow("song_hash")));
					resultItem.setLastPlayMoment(cursor.getLong(cursor
							.getColumnIndexOrThrow("mix_id")));
					resultItem
							.setPlayDuration(cursor.getString(cursor
									.getColumnIndexOrThrow("play_duration")));
					resultItem
							.setPlayStatus(cursor.getString(cursor
									.getColumnIndexOrThrow("play_status")));
					resultItem.setPlayMoment(cursor.getString(cursor
							.getColumnIndexOrThrow("play_moment")));
					resultItem
							.setLastPlayTime(cursor.getLong(cursor
									.getColumnIndexOrThrow("last_play_moment")));
					resultItem
							.setLastPlayStatusMoment(cursor.getLong(cursor
									.getColumnIndexOrThrow("last_play_moment")));
					resultItem
							.setStatusTime(cursor.getLong(cursor
									.getColumnIndexOrThrow("last_play_status_moment")));
					resultItemList.add(resultItem);
					if (resultItemList.size() >= PersonalFmConstants.maxListSize) {
						break;
					}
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
		return resultItemList;
	}

	/**
	 * Returns up to limit joined rows, and never more than maxListSize. With enableFlag on, rows
	 * lacking a status moment are filtered in SQL, and rows whose moment is zero or less are
	 * skipped in the loop. Skipped rows still count toward the SQL limit, so fewer than limit may
	 * come back.
	 */
	public static ArrayList<RecentSongRecord> queryRecentPlays(int limit) {
		ArrayList<RecentSongRecord> recentPlays = new ArrayList<>();
		boolean enableFlag = PersonalFmConstants.enableFlag;
		StringBuilder sb = new StringBuilder();
		if (enableFlag) {
			sb.append("select * from ");
			sb.append("recent_play_statistics");
			sb.append(" join ");
			sb.append("kugou_songs");
			sb.append(" on ");
			sb.append("recent_play_statistics.song_hash = "
					+ "kugou_songs.hashValue");
			sb.append(" where ");
			sb.append("recent_play_statistics.last_play_status_moment");
			sb.append(" is not null ");
			sb.append(" ORDER BY "
					+ "recent_play_statistics.last_play_moment DESC");
			sb.append(" LIMIT ");
			sb.append(limit);
		} else {
			sb.append("select * from ");
			sb.append("recent_play_statistics");
			sb.append(" join ");
			sb.append("kugou_songs");
			sb.append(" on ");
			sb.append("recent_play_statistics.song_hash = "
					+ "kugou_songs.hashValue");
			sb.append(" ORDER BY " + "recent_play_statistics"
					+ ".last_play_status_moment DESC");
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					RecentPlayStatisticsContract.authorityUri, null,
					sb.toString(), null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					boolean cursorGood = true;
					long statusMoment;
					// The status moment is checked only with enableFlag on; with it off, every row
					// is kept.
					if (enableFlag) {
						statusMoment = cursor.getLong(cursor
								.getColumnIndexOrThrow("last_play_status_moment"));
						if (statusMoment <= 0) {
							cursorGood = false;
						}
					}
					if (cursorGood) {
						RecentSongRecord songRecord = new RecentSongRecord();
						String songHash = cursor.getString(cursor
								.getColumnIndexOrThrow("song_hash"));
						songRecord.setSongHash(songHash);
						long lastPlayMoment = cursor.getLong(cursor
								.getColumnIndexOrThrow("last_play_moment"));
						songRecord.setLastPlayTime(lastPlayMoment);
						long lastPlayStatusMoment = cursor.getLong(cursor
								.getColumnIndexOrThrow("last_play_moment"));
						songRecord.setLastPlayStatusMoment(lastPlayStatusMoment);
						String displayName = cursor.getString(cursor
								.getColumnIndexOrThrow("display_name"));
						songRecord.setDisplayName(displayName);
						songRecord.setPlayDuration(cursor.getString(cursor
								.getColumnIndexOrThrow("play_duration")));
						songRecord.setPlayStatus(cursor.getString(cursor
								.getColumnIndexOrThrow("play_status")));
						recentPlays.add(songRecord);
						if (recentPlays.size() >= PersonalFmConstants.maxListSize) {
							break;
						}
					}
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
		return recentPlays;
	}
}
