/*
 * Recent play items read through RecentPlayDao.queryRecentSongs and cached by the base class. Each
 * item extends PlayRecord with comma-separated histories of durations, moments and statuses as
 * stored in the table.
 */
package com.zaltatro.android.app.personalfm.model;

import android.text.TextUtils;

import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;

import java.util.ArrayList;
import java.util.List;

public class RecentPlayList extends CachedListModel<RecentPlayList.RecentPlayItem> {
	public static class RecentPlayItem extends PlayRecord {
		private long lastPlayTime;
		private long statusTime;
		private String playStatus;
		private String playDuration;
		private String playMoment;

		public long getStatusTime() {
			return this.statusTime;
		}

		public void setStatusTime(long statusTime) {
			this.statusTime = statusTime;
		}

		public String getPlayStatus() {
			// An empty status reads as "0", so the split in RecentPlayDao.updateRecord always gets
			// at least one entry.
			if (TextUtils.isEmpty(this.playStatus)) {
				return "0";
			}
			return this.playStatus;
		}

		public void setPlayStatus(String playStatus) {
			this.playStatus = playStatus;
		}

		public String getPlayDuration() {
			return this.playDuration;
		}

		public void setPlayDuration(String playDuration) {
			this.playDuration = playDuration;
		}

		public String getPlayMoment() {
			return this.playMoment;
		}

		public void setPlayMoment(String playMoment) {
			this.playMoment = playMoment;
		}

		public void setLastPlayTime(long lastPlayTime) {
			this.lastPlayTime = lastPlayTime;
		}

		/**
		 * Plays of the song (its comma-separated durations in ms) longer than the FM's refresh
		 * threshold, the plays FmHistoryUploadDataProvider counts as type 3.
		 */
		public int getRefreshCount() {
			// A null or empty history counts as zero plays.
			if (TextUtils.isEmpty(playDuration)) {
				return 0;
			}
			int count = 0;
			for (String duration : playDuration.split(",")) {
				try {
					// Durations in milliseconds are compared in seconds. Example: with a threshold
					// of 30, "20000,abc,95000" counts 1, because 20.0 is not above it, "abc" is
					// skipped and 95.0 is counted.
					if (Long.valueOf(duration.trim()) / 1000.0 > PersonalFmConstants.refreshIntervalSeconds) {
						count++;
					}
				} catch (NumberFormatException e) {
					// not a duration: not counted
				}
			}
			return count;
		}
	}

	/**
	 * Appends up to maxListSize items to the cached list and returns true even when none are
	 * found, so getItems does not query again. It returns false only on an exception, which makes
	 * the next getItems retry.
	 */
	@Override
	protected boolean loadItems() {
		try {
			List<RecentPlayItem> recentItems = RecentPlayDao.queryRecentSongs();
			if (recentItems != null && recentItems.size() > 0) {
				int count = recentItems.size() > PersonalFmConstants.maxListSize ? PersonalFmConstants.maxListSize
						: recentItems.size();
				for (int i = 0; i < count; i++) {
					((ArrayList<RecentPlayItem>) getCachedItems()).add(recentItems.get(i));
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
