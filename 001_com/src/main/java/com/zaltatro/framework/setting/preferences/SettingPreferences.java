/*
 * Keeps the app's settings, counters, one-time flags and timestamps in one key-value store named
 * "setting", reached through a single lazily built shared instance. Most methods get or put one
 * fixed key, and each getter returns its default when the key is absent. Some keys are scoped to
 * the logged-in user by joining the user id from UserVipHelper into the key text, so the same call
 * reads a different value once that id changes. The playback quality part stores a chosen quality
 * code per network type plus per-user ordered lists of audio qualities as comma-joined codes.
 * Setting a quality moves it to the front of its list, and reading an empty list builds it from
 * defaults and the current quality, then saves it. Small lists of accounts and song ids are packed
 * into one string with separators and split again on read.
 */
package com.zaltatro.framework.setting.preferences;

import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.lyric.parser.LyricVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage is done by the typed get, put, contains and remove calls inherited from BasePreferences;
 * the members here mostly pick a key and a default and pass them on.
 */
public class SettingPreferences extends BasePreferences {
	/**
	 * Holds the single instance; it is null until the first getInstance call and then reused for
	 * the life of the process.
	 */
	private static volatile SettingPreferences instance;

	/**
	 * Private, so getInstance is the only place an instance is built; the key passed up names the
	 * backing store.
	 */
	private SettingPreferences(String prefKey) {
		super(prefKey);
	}

	/**
	 * Synchronized, so two threads making the first call at once still build only one object;
	 * every later call returns that same object.
	 */
	public static synchronized SettingPreferences getInstance() {
		if (instance == null) {
			instance = new SettingPreferences("setting");
		}
		return instance;
	}

	public void setHighQualityDialogShow(boolean flag) {
		putBoolean("high_quality_dialog_show", flag);
	}

	public boolean isHighQualityDialogShow() {
		return getBoolean("high_quality_dialog_show", false);
	}

	public void setHighQualityEvent(boolean flag) {
		putBoolean("high_quality_event", flag);
	}

	public long getCurrentPlayList() {
		return getLong("current_play_list", 0L);
	}

	public boolean setCurrentPlayList(long paramLong) {
		return putLong("current_play_list", paramLong);
	}

	/**
	 * Writes the list id and its owner's user id under two separate keys; the two getters below
	 * read them back and each gives 0 when nothing was stored.
	 */
	public void setCurrentDiscoveryPlayList(int listId, long ownerUserId) {
		putInt("current_discovery_play_list_id", listId);
		putLong("current_discovery_play_list_user_id", ownerUserId);
	}

	public int getCurrentDiscoveryPlayListId() {
		return getInt("current_discovery_play_list_id", 0);
	}

	public long getCurrentDiscoveryPlayListUserId() {
		return getLong("current_discovery_play_list_user_id", 0L);
	}

	public int getDownloadNum() {
		int i = getInt("download_num", 0);
		return i;
	}

	public int getPlayNum() {
		int i = getInt("play_num", 0);
		return i;
	}

	public boolean setPlayNum(int paramInt) {
		return putInt("play_num", paramInt);
	}

	/**
	 * Stores an ordinal, not a name: the setter writes version.ordinal() and this reads
	 * values()[type], so reordering the LyricVersion constants changes what existing stored
	 * numbers mean. The default 1 selects the second declared constant.
	 */
	public LyricVersion getPlayerLyricMultiType() {
		int type = getInt("player_lyric_multi_type", 1);
		return LyricVersion.values()[type];
	}

	public void setPlayerLyricMultiType(LyricVersion version) {
		putInt("player_lyric_multi_type", version.ordinal());
	}

	public String getAppPerformanceApm() {
		return getString("app_performance_apm", null);
	}

	public void setAppPerformanceApm(String apms) {
		putString("app_performance_apm", apms);
	}

	/** The logged-in user's portrait, as the user info brief gives it after login. */
	public void setUserPortrait(String portrait) {
		putString("user_portrait", portrait);
	}

	public boolean isPlayerLyricTransliterationTypeNew() {
		return getBoolean("player_lyric_transliteration_type_new", false);
	}

	public void setPlayerLyricTransliterationTypeNew(boolean flag) {
		putBoolean("player_lyric_transliteration_type_new", flag);
	}

	public boolean isPlayerLyricTranslateType() {
		return getBoolean("player_lyric_translate_type", true);
	}

	public void setPlayerLyricTranslateType(boolean flag) {
		putBoolean("player_lyric_translate_type", flag);
	}

	/**
	 * Counts plays only while the deep-active record is unsent. Example: count 4 with
	 * isSendDeepActiveRecord false becomes 5; with it true the count stays 4.
	 */
	public void incrementPlayNum() {
		if (!isSendDeepActiveRecord())
			setPlayNum(1 + getPlayNum());
	}

	public int getSearchNum() {
		int i = getInt("search_num", 0);
		return i;
	}

	public boolean setSearchNum(int paramInt) {
		return putInt("search_num", paramInt);
	}

	public boolean isPlayerGuideLyricGuide() {
		// Keys are matched as exact text, so editing this string, spelling included, would make
		// the stored value unreachable and every read would fall back to true.
		return getBoolean("PLYAER_GUIDE_LYRIC_GUIDE_9", true);
	}

	public boolean setPlayerGuideLyricGuide(boolean flag) {
		return putBoolean("PLYAER_GUIDE_LYRIC_GUIDE_9", flag);
	}

	/**
	 * Splits the stored string on the '\007' character and keeps the non-empty pieces in stored
	 * order. An absent or empty value gives an empty list. Example: "a\007b\007" gives [a, b]. Any
	 * exception is caught, logged only when DebugLog.DEBUG is set, and the pieces collected so far
	 * are returned.
	 */
	public ArrayList<String> getUsedUpdatePlaylistCoverPicAccounts() {
		String stored = getString("used_update_playlist_cover_pic_accounts", "");
		String[] accounts;
		ArrayList<String> accountList = new ArrayList<String>();
		try {
			if (!TextUtils.isEmpty(stored)) {
				accounts = stored.split(String.valueOf('\007'));
				int count = accounts.length;
				int index = 0;
				while (true) {
					if (index >= count)
						break;
					String account = accounts[index];
					// Empty pieces come from the trailing separator or from doubled separators and
					// are skipped.
					if (TextUtils.isEmpty(account)) {
						index += 1;
						continue;
					}
					accountList.add(account);
					index += 1;
				}
			}
		} catch (Exception e) {
			if(DebugLog.DEBUG) DebugLog.d("zzm", "getUsedUpdateAccounts:" + e.toString());
		}
		return accountList;
	}

	/**
	 * Appends the account followed by '\007' unless an equal entry is already stored, so each
	 * account appears once and the string keeps ending with the separator. Example: stored
	 * "a\007", adding b writes "a\007b\007"; adding a again writes nothing.
	 */
	public void addUsedUpdatePlaylistCoverPicAccount(String account) {
		String stored = getString("used_update_playlist_cover_pic_accounts", "");
		String[] storedAccounts;
		// true once the account is already stored
		boolean alreadyStored = false;
		try {
			if (!TextUtils.isEmpty(stored)) {
				storedAccounts = stored.split(String.valueOf('\007'));
				int count = storedAccounts.length;
				int index = 0;
				while (true) {
					if (index >= count)
						break;
					String storedAccount = storedAccounts[index];
					// The same variable first holds the emptiness test and then the equality test;
					// only a non-empty piece equal to the account stops the loop.
					boolean bool2 = TextUtils.isEmpty(storedAccount);
					if (!bool2) {
						bool2 = storedAccount.equals(account);
						if (bool2) {
							alreadyStored = true;
							break;
						}
					}
					index += 1;
				}
			}
		} catch (Exception e) {
			if (DebugLog.DEBUG)
				DebugLog.d("zzm",
						"getUsedUpdateAccounts:" + e.toString());
		}
		// Runs after the scan, also when the scan threw. The new entry goes straight after the
		// existing text, which already ends with a separator, so no extra separator is needed.
		if (!alreadyStored) {
			StringBuilder updated = new StringBuilder(stored);
			updated.append(account);
			updated.append(String.valueOf('\007'));
			putString("used_update_playlist_cover_pic_accounts",
					updated.toString());
			DebugLog.d("zzm", "保存在本地的账号值：" + updated.toString());
		}
	}

	/**
	 * Same rule as incrementPlayNum: the search count grows by one per call only while the
	 * deep-active record is unsent.
	 */
	public void incrementSearchNum() {
		if (!isSendDeepActiveRecord())
			setSearchNum(1 + getSearchNum());
	}

	/**
	 * Dates and times in this class are stored as raw longs and default to 0 when never set; the
	 * stored values are only compared and passed on here.
	 */
	public long getActiveDate() {
		return getLong("activeDate", 0L);
	}

	public boolean setActiveDate(long paramLong) {
		return putLong("activeDate", paramLong);
	}

	public long getCoverNewInstallDate() {
		return getLong("coverNewInstallDate", 0L);
	}

	public boolean setCoverNewInstallDate(long paramLong) {
		return putLong("coverNewInstallDate", paramLong);
	}

	public long getCoverInstallDateTemp() {
		return getLong("coverInstallDateTemp", 0L);
	}

	public boolean setCoverInstallDateTemp(long paramLong) {
		return putLong("coverInstallDateTemp", paramLong);
	}

	public boolean isSmallAvatarMode() {
		return getBoolean("smallAvatarMode", true);
	}

	public long getDialogUpdatePopDate() {
		return getLong("dialog_update_pop_date", 0L);
	}

	public boolean setDialogUpdatePopDate(long paramLong) {
		return putLong("dialog_update_pop_date", paramLong);
	}

	public boolean setShowMyAssets(String paramString) {
		return putString("show_myassets", paramString);
	}

	public String getShowMyAssets() {
		return getString("show_myassets", "");
	}

	public boolean isFilterTime() {
		return getBoolean("filter_time", true);
	}

	public boolean setFilterTime(boolean paramBoolean) {
		return putBoolean("filter_time", paramBoolean);
	}

	public boolean isFlowMomentFollowTipsShown() {
		return getBoolean("flow_moment_follow_tips_shown", false);
	}

	public boolean setFlowMomentFollowTipsShown(boolean paramBoolean) {
		return putBoolean("flow_moment_follow_tips_shown", paramBoolean);
	}

	public int getInstallType() {
		return getInt("installType", 0);
	}

	public boolean setInstallType(int paramInt) {
		return putInt("installType", paramInt);
	}

	public int getLocalSearchMode() {
		// The local search mode defaults to 2 when unset.
		return getInt("local_search_mode", 2);
	}

	public boolean setLocalSearchMode(int mode) {
		return putInt("local_search_mode", mode);
	}

	public long getNewInstallDate() {
		return getLong("newInstallDate", 0L);
	}

	public boolean setNewInstallDate(long paramLong) {
		return putLong("newInstallDate", paramLong);
	}

	public long getInstallDate() {
		return getLong("installDate", 0L);
	}

	public boolean setInstallDate(long paramLong) {
		return putLong("installDate", paramLong);
	}

	public int getAppPlayLyricType() {
		// Default 2 applies until a type is stored under this key.
		int value = getInt("app_play_lyric_type_new3", 2);
		return value;
	}

	public boolean setAppPlayLyricType(int paramInt) {
		return putInt("app_play_lyric_type_new3", paramInt);
	}

	public int getVersionCode() {
		// -1 means no version code has been stored yet.
		return getInt("version_code", -1);
	}

	public boolean setVersionCode(int paramInt) {
		return putInt("version_code", paramInt);
	}

	public int getHideItemForMarket() {
		return getInt("hide_item_for_market", 0);
	}

	public boolean setHideItemForMarket(int paramInt) {
		return putInt("hide_item_for_market", paramInt);
	}

	public int getHideItemForGame() {
		return getInt("hide_item_for_game", 0);
	}

	public boolean setHideItemForGame(int paramInt) {
		return putInt("hide_item_for_game", paramInt);
	}

	public boolean setSkinLastUsed(boolean paramBoolean) {
		return putBoolean("skin_last_used", paramBoolean);
	}

	public boolean setAppShowingWhichView(int paramInt) {
		return putInt("app_showing_which_view", paramInt);
	}

	public int getFileformatSortType() {
		return getInt("fileformat_sort_type_key", 1);
	}

	public boolean setLocalAudioSortType(int paramInt) {
		return putInt("local_audio_sort_type_key", paramInt);
	}

	public int getLocalAudioSortType() {
		// The three local sort keys have different defaults (3, 8 and 11), so an unset song,
		// singer or album sort each starts from its own value.
		return getInt("local_audio_sort_type_key", 3);
	}

	public boolean setLocalAudioSingerSortType(int paramInt) {
		return putInt("local_audio_singer_sort_type_key", paramInt);
	}

	public int getLocalAudioSingerSortType() {
		return getInt("local_audio_singer_sort_type_key", 8);
	}

	public boolean setLocalAudioAlbumSortType(int paramInt) {
		return putInt("local_audio_album_sort_type_key", paramInt);
	}

	public int getLocalAudioAlbumSortType() {
		return getInt("local_audio_album_sort_type_key", 11);
	}

	public void setLocalSortStatisticStateSend(long paramLong) {
		// Statistic send markers default to 0 when nothing was sent.
		putLong("local_sort_statistic_state_send", paramLong);
	}

	public long getLocalSortStatisticStateSend() {
		return getLong("local_sort_statistic_state_send", 0L);
	}

	public boolean setLocalAudioSortIsFirstCustomSort(boolean paramBoolean) {
		return putBoolean("local_audio_sort_is_first_custom_sort", paramBoolean);
	}

	public boolean isLocalAudioSortIsFirstCustomSort() {
		return getBoolean("local_audio_sort_is_first_custom_sort", true);
	}

	public boolean setLocalAudioSortIsFirstPlayCountSort(boolean paramBoolean) {
		return putBoolean("local_audio_sort_is_first_play_count_sort", paramBoolean);
	}

	public void setDownloadingNumStatisticsStateSend(long paramLong) {
		putLong("downloading_num_statistics_state_send", paramLong);
	}

	public long getDownloadingNumStatisticsStateSend() {
		return getLong("downloading_num_statistics_state_send", 0L);
	}

	public void setLocalmusicNumStatisticsStateSend(long paramLong) {
		putLong("localmusic_num_statistics_state_send", paramLong);
	}

	public long getLocalmusicNumStatisticsStateSend() {
		return getLong("localmusic_num_statistics_state_send", 0L);
	}

	public long getLastMsgPushSwitchStatusTime() {
		return getLong("last_msg_push_switch_status_time", 0L);
	}

	public void setLastMsgPushSwitchStatusTime(long paramLong) {
		putLong("last_msg_push_switch_status_time", paramLong);
	}

	public boolean setLocalNetPlaylistMerged(boolean paramBoolean) {
		return putBoolean("local_net_playlist_merged", paramBoolean);
	}

	public boolean isLocalNetPlaylistMerged() {
		return getBoolean("local_net_playlist_merged", false);
	}

	public boolean setCloudlistIsLoginTips(boolean paramBoolean) {
		return putBoolean("cloudlist.is.login.tips", paramBoolean);
	}

	public boolean isCloudlistIsLoginTips() {
		return getBoolean("cloudlist.is.login.tips", true);
	}

	public void setCloudGroupArrowStatus(int status) {
		putInt("cloud_group_arrow_status", status);
	}

	public int getCloudGroupArrowStatus() {
		return getInt("cloud_group_arrow_status", 3);
	}

	/**
	 * The alive, active, new-install and upload records are one-time flags: each reads false until
	 * its setter stores true.
	 */
	public boolean isSend30DaysAliveRecord() {
		return getBoolean("isSend30DaysAliveRecord", false);
	}

	public boolean setSend30DaysAliveRecord(boolean paramBoolean) {
		return putBoolean("isSend30DaysAliveRecord", paramBoolean);
	}

	public boolean isSend7DaysAliveRecord() {
		return getBoolean("isSend7DaysAliveRecord", false);
	}

	public boolean setSend7DaysAliveRecord(boolean paramBoolean) {
		return putBoolean("isSend7DaysAliveRecord", paramBoolean);
	}

	public boolean isSend90DaysAliveRecord() {
		return getBoolean("isSend90DaysAliveRecord", false);
	}

	public boolean setSend90DaysAliveRecord(boolean paramBoolean) {
		return putBoolean("isSend90DaysAliveRecord", paramBoolean);
	}

	public boolean isSendActiveRecord() {
		return getBoolean("isSendActiveRecord", false);
	}

	public boolean setSendActiveRecord(boolean paramBoolean) {
		return putBoolean("isSendActiveRecord", paramBoolean);
	}

	/**
	 * Besides its own use, this flag gates incrementPlayNum and incrementSearchNum: once it is
	 * true both counters stop changing.
	 */
	public boolean isSendDeepActiveRecord() {
		boolean bool = getBoolean("isSendDeepActiveRecord", false);
		return bool;
	}

	public boolean setSendDeepActiveRecord(boolean paramBoolean) {
		return putBoolean("isSendDeepActiveRecord", paramBoolean);
	}

	public boolean isSendNewInstallRecord() {
		return getBoolean("isSendNewInstallRecord", false);
	}

	public boolean setSendNewInstallRecord(boolean paramBoolean) {
		return putBoolean("isSendNewInstallRecord", paramBoolean);
	}

	public boolean isUploadAppInstallRecord() {
		return getBoolean("isUploadAppInstallRecord", false);
	}

	public boolean setUploadAppInstallRecord(boolean paramBoolean) {
		return putBoolean("isUploadAppInstallRecord", paramBoolean);
	}

	/**
	 * Always returns false and reads no stored value.
	 */
	public boolean isUnsupported() {
		return false;
	}

	public boolean isViperPushPopDialogShowed() {
		return getBoolean("isViperPushPopDialogShowed", false);
	}

	public boolean setViperPushPopDialogShowed(boolean paramBoolean) {
		return putBoolean("isViperPushPopDialogShowed", paramBoolean);
	}

	public boolean setShowGuidePlay(boolean b) {
		return putBoolean("is_show_guide_play", b);
	}

	/**
	 * Copy of the last value passed to setShowGuidePlayLater on this object; it starts false in
	 * each process, whatever is stored.
	 */
	private boolean showGuidePlayLater;

	/**
	 * Updates the field before storing, so the field changes even when the write returns false.
	 */
	public boolean setShowGuidePlayLater(boolean b) {
		showGuidePlayLater = b;
		return putBoolean("is_show_guide_play_later", showGuidePlayLater);
	}

	public boolean setResultCancelPaths(String s) {
		return putString("result_cancel_paths", s);
	}

	public String getResultCancelPaths() {
		return getString("result_cancel_paths", "");
	}

	public boolean setFilterPaths(String s) {
		return putString("filter_paths", s);
	}

	public String getFilterPaths() {
		return getString("filter_paths", "");
	}

	/**
	 * Starts true on a fresh store and stays true until setFirstStart(false) is stored.
	 */
	public boolean isFirstStart() {
		return getBoolean("isFirstStart", true);
	}

	public boolean setFirstStart(boolean s) {
		return putBoolean("isFirstStart", s);
	}

	public boolean hasConfirmGuideVersion33() {
		return getBoolean("hasConfirmGuideVersion33", false);
	}

	public boolean setConfirmGuideVersion33(boolean b) {
		return putBoolean("hasConfirmGuideVersion33", b);
	}

	public boolean isFixDownloadName() {
		return getBoolean("is_fix_download_name", false);
	}

	public boolean setFixDownloadName(boolean b) {
		return putBoolean("is_fix_download_name", b);
	}

	public boolean isNewUserGuideDialog() {
		return getBoolean("isNewUserGuideDialog", true);
	}

	public void setNewUserGuideDialog(boolean b) {
		putBoolean("isNewUserGuideDialog", b);
	}

	public boolean isNewInstall() {
		// Defaults to true until something stores false under isNewInstall.
		boolean isNew = getBoolean("isNewInstall", true);
		return isNew;
	}

	public boolean setNewInstall(boolean b) {
		return putBoolean("isNewInstall", b);
	}

	public long getTodayUseDate() {
		return getLong("todayUseDate", 0);
	}

	public boolean setTodayUseDate(long value) {
		return putLong("todayUseDate", value);
	}

	public long getNewTodayUseDate() {
		return getLong("newTodayUseDate", 0);
	}

	public boolean setNewTodayUseDate(long value) {
		return putLong("newTodayUseDate", value);
	}

	public long getNewDAUDate() {
		return getLong("newDAUDate", 0);
	}

	/**
	 * LoginManager.updateDauDate receives the value before it is written, and it is called whether
	 * or not the write succeeds.
	 */
	public boolean setNewDAUDate(long value) {
		LoginManager.updateDauDate(value);
		return putLong("newDAUDate", value);
	}

	public int getLastMessagePushContentId() {
		return getInt("last_message_push_content_id", 0);
	}

	public boolean setPlayerRunning(boolean b) {
		return putBoolean("player_running", b);
	}

	/**
	 * True only when the stored time lies in the past and at most 30 whole days have passed since
	 * it. Unset gives 0, so the elapsed time is the whole current epoch time and the result is
	 * false.
	 */
	public boolean isRingtoneUserValidTime() {
		long regulatingTime = getLong("ringtone_user_vailtime", 0);
		long now = System.currentTimeMillis();
		// Integer division truncates to whole days. Example: 30 days and 23 hours after the stored
		// time gives 30, so the result is still true; 31 days gives false.
		if (now > regulatingTime
				&& (now - regulatingTime) / (24 * 60 * 60 * 1000) <= 30)
			return true;
		return false;
	}

	/**
	 * Joins every id followed by a comma, then adds one more comma. Example: {5, 7} stores
	 * "5,7,,". An empty array writes nothing and the previous value is kept.
	 */
	public void setNewAddKgsongs(long[] ids) {
		if (ids.length > 0) {
			String joined = "";
			for (int i = 0; i < ids.length; i++) {
				joined += ids[i] + ",";
			}
			joined += ",";
			putString("new_add_kgsong", joined);
		}
	}

	/**
	 * Returns null when the stored value is absent, empty or has no comma. clearNewAddKgsongs
	 * stores a single space, which has no comma, so reads after a clear also give null.
	 * String.split drops trailing empty pieces, so "5,7,," splits to "5" and "7" and the result is
	 * {5, 7}.
	 */
	public long[] getNewAddKgsongs() {
		long ids[] = null;
		String idStr = getString("new_add_kgsong", "");
		if (idStr != null && !idStr.equals("") && idStr.contains(",")) {
			String[] strs = idStr.split(",");
			long array[] = new long[strs.length];
			int count = 0;
			for (int i = 0; i < strs.length; i++) {
				if (strs[i] != "") {
					try {
						array[i] = Long.parseLong(strs[i]);
						count++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Copies the first count slots of the parse array into an array of exactly that
			// length.
			ids = new long[count];
			for (int i = 0; i < count; i++) {
				ids[i] = array[i];
			}
		}
		return ids;
	}

	public void clearNewAddKgsongs() {
		// A single space rather than removal, so getNewAddKgsongs sees no comma and returns null.
		putString("new_add_kgsong", " ");
	}

	public void setPlayingBarBgClicked(boolean clicked) {
		putBoolean("is_playing_bar_bg_clicked", clicked);
	}

	public void setFirstPlaybarGuideLrc(boolean switched) {
		putBoolean("is_first_playbar_guide_lrc", switched);
	}

	public boolean isViperBreakInGuideShowed() {
		return getBoolean("isViperBreakInGuideShowed", false);
	}

	public boolean setViperBreakInGuideShowed(boolean paramBoolean) {
		return putBoolean("isViperBreakInGuideShowed", paramBoolean);
	}

	// 默认为第一次开启
	public void setFirstShowMutiLinesLyric(boolean firstShow) {
		putBoolean("is_first_show_muti_lines_lyric", firstShow);
	}

	public boolean isFirstShowMutiLinesLyric() {
		return getBoolean("is_first_show_muti_lines_lyric", true);
	}

	/**
	 * Reads a stored ordinal, with the Album ordinal as the default, and converts it with
	 * CoverTypeHelper.fromIndex.
	 */
	public CoverTypeHelper.CoverType getShowAlbumScreenAvatarDft() {
		int type = getInt("show_album_screen_avatar_dft",
				CoverTypeHelper.CoverType.Album.ordinal());
		return CoverTypeHelper.fromIndex(type);
	}

	/**
	 * Copies the value under show_album_screen_avatar_n into the default key only when timePassed
	 * is strictly between 0 and 8600. With 0, a negative value or 8600 or more nothing is written.
	 * When the source key is absent, Album's ordinal is written.
	 */
	public void refreshAlbumScreenAvatarDft(long timePassed) {
		if (timePassed > 0 && timePassed < 8600) {
			int type = getInt("show_album_screen_avatar_n",
					CoverTypeHelper.CoverType.Album.ordinal());
			putInt("show_album_screen_avatar_dft",type);
		}
	}

	public void setHifiRcTag(String tag) {
		putString("hifi_rc_tag", tag);
	}

	public String getHifiRcTag() {
		return getString("hifi_rc_tag", "");
	}

	public void setHifiAlbumTag(String tag) {
		putString("hifi_album_tag",tag);
	}

	public String getHifiAlbumTag() {
		return getString("hifi_album_tag", "");
	}

	public void setAlbumTagIndexes(String indexes) {
		putString("hifi_album_tag_indexes", indexes);
	}

	public String getAlbumTagIndexes() {
		return getString("hifi_album_tag_indexes", "");
	}

	// True until the album list has put its tag rows on their first-run selection once.
	public boolean isTagIndexesResetPending() {
		return getBoolean("hifi_album_tag_indexes_reset_pending", true);
	}

	public void setTagIndexesResetPending(boolean pending) {
		putBoolean("hifi_album_tag_indexes_reset_pending", pending);
	}

	public void setHifiBillTag(String tag) {
		putString("hifi_bill_tag", tag);
	}

	public String getHifiBillTag() {
		return getString("hifi_bill_tag", "");
	}

	public void setAppStartDefault(int value) {
		putInt("app_start_default", value);
	}

	public int getAppStartDefault() {
		return getInt("app_start_default", 0);
	}

	/**
	 * The login user id and a hyphen are prepended, so each user has a separate 2g quality; the id
	 * is read again on every call, so results follow the current login.
	 */
	public String getPlay2gQualityKey() {
		return UserVipHelper.getLoginUserId() + "-play_2g_quality";
	}

    public String getPlayWifiQualityKey() {
        return UserVipHelper.getLoginUserId() + "-play_wifi_quality";
    }

    /**
     * Gives any key the same user prefix as the quality keys; both per-user sort lists are stored
     * under keys built here.
     */
    public String getUserScopedKey(String key) {
        return UserVipHelper.getLoginUserId() + "-" + key;
    }

    public void setHasManualSwitchWifiPlayQualityFlag(int value) {
        // The flag is per user, with its key built as user id, hyphen, then the fixed name.
        putInt(UserVipHelper.getLoginUserId() + "-" + "has_manual_switch_wifi_play_quality_flag_with_user_id", value);
    }

    public boolean setHasManualSwitch2gPlayQuality(boolean value) {
        return putBoolean(UserVipHelper.getLoginUserId() + "-has_manual_switch_2g_play_quality", value);
    }

    /**
     * The five codes the two quality setters accept. QUALITY_HIGHEST and QUALITY_HIGH appear in
     * the default sort list but are not among them.
     */
    private boolean isLosslessQuality(int code) {
        return code == AudioQuality.QUALITY_DSD.getCode()
                || code == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                || code == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                || code == AudioQuality.QUALITY_HI_RES.getCode()
                || code == AudioQuality.QUALITY_SUPER.getCode();
    }

    /**
     * Any code outside the five accepted ones returns false and stores nothing. An accepted code
     * is first moved to the front of the per-user 4g sort list, then stored under the 2g quality
     * key.
     */
    public boolean setPlay2gQuality(int value) {
        if (!isLosslessQuality(value)) {
            return false;
        }
        promote4gQualitySort(value);
        return putInt(getPlay2gQualityKey(), value);
    }

    /**
     * Loads the list under sortKey, or the default order if nothing is stored there, moves the
     * quality for code to index 0 and saves it. Example: default order with the code of HI_RES
     * saves HI_RES, DSD, VIPER_MASTERTAPE, VIPER_CLEAR, SUPER, HIGHEST, HIGH.
     */
    public void moveQualityToFront(String sortKey, int code) {
        List<AudioQuality> qualityList = parseQualityList(getString(sortKey, ""));
        AudioQuality quality = AudioQuality.fromCode(code);
        // A code whose quality is not in the list leaves the stored value untouched.
        if (!qualityList.contains(quality)) {
            return;
        }
        // Already first means no write, so a key that held nothing stays empty when the code is
        // DSD's, the head of the default order.
        if (qualityList.get(0) == quality) {
            return;
        }
        // remove takes out the first equal element, then the quality is inserted at index 0 and
        // the others shift right.
        qualityList.remove(quality);
        qualityList.add(0, quality);
        saveQualityList(sortKey, qualityList);
    }

    public void promoteWifiQualitySort(int code) {
        moveQualityToFront(getUserScopedKey("play_song_quality_sort_wifi"), code);
    }

    public void promote4gQualitySort(int code) {
        moveQualityToFront(getUserScopedKey("play_song_quality_sort_4g"), code);
    }

    /**
     * Returns QUALITY_SUPER's code when no 2g quality is stored for the current user.
     */
    public int getPlay2gQuality() {
        boolean vipValid = UserVipHelper.isVipValid();
        int defCode = AudioQuality.QUALITY_SUPER.getCode();
        return getInt(getPlay2gQualityKey(), defCode);
    }

    /**
     * Same value as getPlay2gQuality.
     */
    public int getPlay2gQualityValue() {
        return getPlay2gQuality();
    }

    /**
     * Same rules as setPlay2gQuality, but the code is promoted in the per-user wifi sort list and
     * stored under the wifi quality key.
     */
    public boolean setPlayWifiQuality(int value) {
        if (!isLosslessQuality(value)) {
            return false;
        }
        promoteWifiQualitySort(value);
        return putInt(getPlayWifiQualityKey(), value);
    }

    /**
     * Turns a comma-joined string of codes into qualities. An empty string gives the seven
     * defaults in the order below.
     */
    public List<AudioQuality> parseQualityList(String qualityString) {
        List<AudioQuality> result = new ArrayList<>();
        List<AudioQuality> defaultList = new ArrayList<>();
        defaultList.add(AudioQuality.QUALITY_DSD);
        defaultList.add(AudioQuality.QUALITY_VIPER_MASTERTAPE);
        defaultList.add(AudioQuality.QUALITY_VIPER_CLEAR);
        defaultList.add(AudioQuality.QUALITY_HI_RES);
        defaultList.add(AudioQuality.QUALITY_SUPER);
        defaultList.add(AudioQuality.QUALITY_HIGHEST);
        defaultList.add(AudioQuality.QUALITY_HIGH);
        if (TextUtils.isEmpty(qualityString)) {
            result.addAll(defaultList);
        } else {
            // Each token is parsed on its own, so one bad token drops only that entry.
            String[] tokens = qualityString.split(",");
            for (String token : tokens) {
                // StringUtils.parseInt gives -1 for a token it cannot parse; whatever fromCode
                // returns is kept only when it is neither null nor QUALITY_NONE.
                AudioQuality q = AudioQuality.fromCode(StringUtils.parseInt(token, -1));
                if (q != null && q != AudioQuality.QUALITY_NONE) {
                    result.add(q);
                }
            }
            // The fill runs only when fewer than seven entries came from the string. It appends
            // each default not yet present, in default order. Example: HI_RES's code then DSD's
            // code gives HI_RES, DSD, VIPER_MASTERTAPE, VIPER_CLEAR, SUPER, HIGHEST, HIGH.
            if (result.size() < defaultList.size()) {
                for (AudioQuality q : defaultList) {
                    if (!result.contains(q)) {
                        result.add(q);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes the codes joined by commas in list order, the format parseQualityList reads back.
     */
    public void saveQualityList(String sortKey, List<AudioQuality> list) {
        StringBuilder sb = new StringBuilder();
        for (AudioQuality q : list) {
            sb.append(q.getCode());
            sb.append(",");
        }
        // Drops the trailing comma. An empty list stores "", which parseQualityList reads as the
        // default order.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        putString(sortKey, sb.toString());
    }

    public void saveWifiQualityList(List<AudioQuality> list) {
        saveQualityList(getUserScopedKey("play_song_quality_sort_wifi"), list);
    }

    /**
     * Returns the per-user wifi order. When nothing is stored yet, the list is seeded once and
     * saved, so later calls read the stored string.
     */
    public List<AudioQuality> getWifiQualityList() {
        String rawQuality = getString(getUserScopedKey("play_song_quality_sort_wifi"), "");
        List<AudioQuality> list = parseQualityList(rawQuality);
        // Seeding puts the current wifi quality first. Example: nothing stored and
        // getPlayWifiQuality giving SUPER's code yields SUPER, DSD, VIPER_MASTERTAPE, VIPER_CLEAR,
        // HI_RES, HIGHEST, HIGH, which is then saved.
        if (TextUtils.isEmpty(rawQuality)) {
            int originCode = getPlayWifiQuality();
            AudioQuality originQuality = AudioQuality.fromCode(originCode);
            if (list.contains(originQuality)) {
                list.remove(originQuality);
                list.add(0, originQuality);
            }
            saveWifiQualityList(list);
        }
        return list;
    }

    public void save4gQualityList(List<AudioQuality> list) {
        saveQualityList(getUserScopedKey("play_song_quality_sort_4g"), list);
    }

    /**
     * Works like getWifiQualityList, but the seed comes from getPlay2gQuality, the value
     * setPlay2gQuality writes, since that setter also promotes in this 4g list.
     */
    public List<AudioQuality> get4gQualityList() {
        String rawQuality = getString(getUserScopedKey("play_song_quality_sort_4g"), "");
        List<AudioQuality> list = parseQualityList(rawQuality);
        if (TextUtils.isEmpty(rawQuality)) {
            int originCode = getPlay2gQuality();
            AudioQuality originQuality = AudioQuality.fromCode(originCode);
            if (list.contains(originQuality)) {
                list.remove(originQuality);
                list.add(0, originQuality);
            }
            save4gQualityList(list);
        }
        return list;
    }

    /**
     * The default depends on VIP state at the time of the call, so an unset value can read
     * differently before and after the VIP status changes.
     */
    public int getPlayWifiQuality() {
        int defCode = getDefaultQuality();
        return getInt(getPlayWifiQualityKey(), defCode);
    }

    /**
     * HI_RES for a valid VIP, SUPER otherwise.
     */
    private int getDefaultQuality() {
        return UserVipHelper.isVipValid()
                ? AudioQuality.QUALITY_HI_RES.getCode()
                : AudioQuality.QUALITY_SUPER.getCode();
    }

	/**
	 * These two options are stored under fixed keys, not per user, unlike the quality codes above.
	 */
	public boolean setPlaySongQualityOption(int option) {
		return putInt("play_song_quality_option", option);
	}

	public int getPlaySongQualityOption() {
		// Defaults to PlayQuality.PLAY_LOW_QUALITY's code.
		int option = getInt("play_song_quality_option",
				PlayQuality.PLAY_LOW_QUALITY.getCode());
		return option;
	}

	public boolean setPlaySongQualityOption4g(int option) {
		return putInt("play_song_quality_option_4g", option);
	}

	public int getPlaySongQualityOption4g() {
		int option = getInt("play_song_quality_option_4g",
				PlayQuality.PLAY_LOW_QUALITY.getCode());
		return option;
	}

	/**
	 * Mode 2 maps to the two-lines key, mode 1 to the multi-lines key, and every other value to
	 * the fullscreen key; the setters and adders below use the same mapping.
	 */
	public long getPlayModeTime(int playerMode) {
		if (playerMode == 2)
			return getLong("play_mode_twolines_time", 0L);
		if (playerMode == 1)
			return getLong("play_mode_multilines_time", 0L);
		return getLong("play_mode_fullscreen_time", 0L);
	}

	public boolean setPlayModeTime(int playerMode, long playTime) {
		if (playerMode == 2)
			return putLong("play_mode_twolines_time", playTime);
		if (playerMode == 1)
			return putLong("play_mode_multilines_time", playTime);
		return putLong("play_mode_fullscreen_time", playTime);
	}

	/**
	 * Read, add, write: adds playTime to the stored total for the mode. Example: mode 2 with 1000
	 * stored and playTime 500 stores 1500.
	 */
	public boolean addPlayModeTime(int playerMode, long playTime) {
		if (playerMode == 2) {
			playTime = getLong("play_mode_twolines_time", 0L) + playTime;
			return putLong("play_mode_twolines_time", playTime);
		}

		if (playerMode == 1) {
			playTime = getLong("play_mode_multilines_time", 0L) + playTime;
			return putLong("play_mode_multilines_time", playTime);
		}

		playTime = getLong("play_mode_fullscreen_time", 0L) + playTime;
		return putLong("play_mode_fullscreen_time", playTime);
	}

	public int getPlayModeFrequency(int playerMode) {
		if (playerMode == 2)
			return getInt("play_mode_twolines_frequency", 0);
		if (playerMode == 1)
			return getInt("play_mode_multilines_frequency", 0);
		return getInt("play_mode_fullscreen_frequency", 0);
	}

	public boolean setPlayModeFrequency(int playerMode, int frequency) {
		if (playerMode == 2)
			return putInt("play_mode_twolines_frequency", frequency);
		if (playerMode == 1)
			return putInt("play_mode_multilines_frequency", frequency);
		return putInt("play_mode_fullscreen_frequency", frequency);
	}

	/**
	 * Adds one to the mode's count, starting from 0 when unset. Example: mode 7 has no own key, so
	 * it counts under fullscreen.
	 */
	public boolean incrementPlayModeFrequency(int playerMode) {

		if (playerMode == 2) {
			int frequency = getInt("play_mode_twolines_frequency", 0) + 1;
			return putInt("play_mode_twolines_frequency", frequency);
		}
		if (playerMode == 1) {
			int frequency = getInt("play_mode_multilines_frequency", 0) + 1;
			return putInt("play_mode_multilines_frequency", frequency);
		}

		int frequency = getInt("play_mode_fullscreen_frequency", 0) + 1;
		return putInt("play_mode_fullscreen_frequency", frequency);
	}

	public boolean setOneKeyMatchCloseClicked(boolean bClicked) {
		return putBoolean("is_one_key_match_close_clicked", bClicked);
	}

	public boolean isOpenOnekeyIncreaseVolumn() {
		// Off by default.
		boolean bOpenOnekeyIncreaseVolumn = getBoolean("is_open_onekeyincrease_volumn",
				false);
		return bOpenOnekeyIncreaseVolumn;
	}

	public boolean setOpenOnekeyIncreaseVolumn(boolean on) {
		return putBoolean("is_open_onekeyincrease_volumn", on);
	}

	public void setOpenOnekeyIncreaseVolumnTimestamp(long timestamp) {
		putLong("open_onekeyincrease_volumn_timestamp",
				timestamp);
	}

	public long getOpenOnekeyIncreaseVolumnTimestamp() {
		// Long.MIN_VALUE is returned when no timestamp was ever stored, which no setter call with
		// a real time produces.
		return getLong("open_onekeyincrease_volumn_timestamp",
				Long.MIN_VALUE);
	}

	public boolean isShowOnekeyIncreaseVolumnDialog() {
		boolean bShow = getBoolean(
				"is_show_onekeyincrease_volumn_dialog", true);
		return bShow;
	}

	public boolean isFixedSongsArtistName() {
		return getBoolean("fixed_songs_artist_name", false);
	}

	public boolean setFixedSongsArtistName(boolean fixed) {
		return putBoolean("fixed_songs_artist_name", fixed);
	}

	public boolean isAutoScanInterrupted() {
		return getBoolean("is_auto_scan_interrputed", false);
	}

	public boolean setAutoScanInterrupted(boolean interrupted) {
		return putBoolean("is_auto_scan_interrputed", interrupted);
	}

	public boolean setShowOnekeyIncreaseVolumnDialog(boolean on) {
		return putBoolean("is_show_onekeyincrease_volumn_dialog", on);
	}

	public boolean setFirstCloudSyncMusiclibId(boolean is) {
		return putBoolean("is_first_cloud_sync_musiclib_id", is);
	}

	public boolean isFirstCloudSyncMusiclibId() {
		return getBoolean("is_first_cloud_sync_musiclib_id", true);
	}

	public void setShowGoolePlayComment(boolean is) {
		putBoolean("show_goole_play_comment", is);
	}

	public boolean isShowGoolePlayComment() {
		return getBoolean("show_goole_play_comment", false);
	}

	public boolean isSingerPhotoGuide() {
		return getBoolean("singer_photo_guide", true);
	}

	public boolean isShowFmbar() {
		// getInstance returns this same object, since the private constructor is only called
		// there, so this matches calling getBoolean directly.
		return getInstance().getBoolean("showfmbar", false);
	}

	public void setShowFmbar(boolean is) {
		getInstance().putBoolean("showfmbar", is);
	}

	public void setShowVipSpeedDownloadOffDialog(boolean is) {
		putBoolean("show_vip_speed_download_off_dialog", is);
	}

	public int getVolumeSavedSize() {
		return getInt("VOLUME_SAVED_SIZE", 0);
	}

	public void setVolumeSavedSize(int size) {
		putInt("VOLUME_SAVED_SIZE", size);
	}

	public void setLastUpdateMvQuality(int quality) {
		putInt("last_update_mv_quality", quality);
	}

	public int getLastUpdateMvQuality() {
		// -1 means no MV quality has been stored.
		return getInt("last_update_mv_quality", -1);
	}

	public long getLastUpdatePrivilegeTime() {
		// The user id is appended with no separator, so the key differs per logged-in user; an id
		// change gives a fresh key reading 0.
		String key = "last_update_privilege_time" + UserVipHelper.getLoginUserId();

		return getLong(key, 0);
	}

	public void setLastUpdatePrivilegeTime(long time) {
		String key = "last_update_privilege_time" + UserVipHelper.getLoginUserId();
		putLong(key, time);
	}

	public void setWhichValue(String value) {
		// Plain key "which_"; the flag keys below add from, what or a song id after the same
		// prefix.
		getInstance().putString("which_", value);
	}

	public String getWhichValue() {
		return getInstance().getString("which_", "");
	}

	public boolean isPlaylistSongHasUpdate() {
		return getInstance().getBoolean("playlist_song_has_update", false);
	}

	public void setPlaylistSongHasUpdate(boolean haveUpdate) {
		getInstance().putBoolean("playlist_song_has_update", haveUpdate);
	}

	public boolean hasPlaylistSongUpdateFlag() {
		// contains tells a never-written key apart from one holding false, which
		// isPlaylistSongHasUpdate cannot do.
		return getInstance().contains("playlist_song_has_update");
	}

	public boolean hasWhichFlag(String from, String what) {
		// Presence is the flag: setWhichFlag stores true under the built key and clearWhichFlag
		// removes it. Example: from "home", what "x" uses "which_home_x".
		return getInstance().contains("which_" + from + "_" + what);
	}

	public void setWhichFlag(String from, String what) {
		getInstance().putBoolean("which_" + from + "_" + what, true);
	}

	public void clearWhichFlag(String from, String what) {
		getInstance().remove("which_" + from + "_" + what);
	}

	public boolean hasWhichSongFlag(long songId) {
		// Same presence rule, one key per song id. Example: song 12 uses "which_song_12".
		return getInstance().contains("which_song_" + songId);
	}

	public void setWhichSongFlag(long songId) {
		getInstance().putBoolean("which_song_" + songId, true);
	}

	public void setDownloadHistroyShowFirstStartDialog(boolean showDialog) {
		putBoolean("download_histroy_show_first_start_dialog", showDialog);
	}

	public boolean isDownloadHistroyShowFirstStartDialog() {
		return getBoolean("download_histroy_show_first_start_dialog", true);
	}

	/**
	 * @return 底部广告关闭时间
	 */
	public long getDiscoveryBottomAdCloseTime() {
		return getLong("discovery_bottom_ad_close_time", 0);
	}

	public void setDiscoveryBottomAdCloseTime(long closeTimestamp) {
		putLong("discovery_bottom_ad_close_time", closeTimestamp);
	}

	public int getDiscoveryBottomAdClosedTimes() {
		return getInt("discovery_bottom_ad_closed_times", 0);
	}

	public void setDiscoveryBottomAdClosedTimes(int times) {
		putInt("discovery_bottom_ad_closed_times", times);
	}

	public void setDownloadHistroyFirstUpload(boolean firstUpload) {
		putBoolean("download_histroy_first_upload", firstUpload);
	}

	public boolean isDownloadHistroyFirstUpload() {
		return getBoolean("download_histroy_first_upload", true);
	}

	public void setAudioIdentifyShowPlayerFragment(boolean show) {
		getInstance().putBoolean("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT", show);
	}

	public boolean isAudioIdentifyShowPlayerFragment() {
		// Read and written through getInstance, the same object as this.
		return getInstance().getBoolean("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT",
				false);
	}

	public void setSendMusicAlarmStatisticsDate(String date) {
		putString("send_music_alarm_statistics_date", date);
	}

	public String getSendMusicAlarmStatisticsDate() {
		// A fixed string is returned until a date is stored.
		return getString("send_music_alarm_statistics_date", "2015-06-09");
	}

	public long getShowVipBarTime() {
		return getLong("show_vip_bar_time", 0);
	}

	public void setKgRunHasReadGuidance(boolean read) {
		putBoolean("kg_run_has_read_guidance", read);
	}

	public void setKgRunRunnerInRoom(boolean runnerInRoom) {
		putBoolean("kg_run_runner_in_room", runnerInRoom);
	}

	public boolean isKgRunRunnerInRoom() {
		return getBoolean("kg_run_runner_in_room", false);
	}

	public boolean isKgRunHasReadGuidance() {
		return getBoolean("kg_run_has_read_guidance", false);
	}

	/** Whether the radio list still marks the running radio as new; cleared once it is opened. */
	public boolean isTipsRunningRadioNew() {
		return getBoolean("tips_running_radio_new", true);
	}

	public void setTipsRunningRadioNew(boolean tips) {
		putBoolean("tips_running_radio_new", tips);
	}

	public void setIsCover(boolean isCover) {
		putBoolean("is_cover", isCover);
	}

	public boolean isCover() {
		return getBoolean("is_cover", false);
	}

	public void setUserIsStar(int value) {
		putInt("user_is_star", value);
	}

	public boolean isUserStar() {
		// Only a stored 1 counts as a star user; 0, the default, and every other value give false.
		return getInt("user_is_star", 0) == 1;
	}

	public void setAlbumFeeBannerShow(boolean show) {
		putBoolean("is_album_fee_banner_show", show);
	}

	public boolean isAlbumFeeBannerShow() {
		return getBoolean("is_album_fee_banner_show", true);
	}

	public void setUgcFristUpload(boolean firstUpload) {
		putBoolean("ugc_frist_upload", firstUpload);
	}

	public boolean isUgcFristUpload() {
		return getBoolean("ugc_frist_upload", true);
	}

	public void setEnableUgcUploadCopyright(boolean enable) {
		putBoolean("is_enable_ugc_upload_copyright", enable);
	}

	public boolean isEnableUgcUploadCopyright() {
		return getBoolean("is_enable_ugc_upload_copyright", false);
	}

	public void setLastLocalmusicNum(int num) {
		putInt("last_localmusic_num", num);
	}

	public int getLastLocalmusicNum() {
		// -1 marks these local music counts as never recorded.
		return getInt("last_localmusic_num", -1);
	}

	public void setCurrentLocalaudioSize(int size) {
		putInt("current_localaudio_size", size);
	}

	public int getCurrentLocalaudioSize() {
		return getInt("current_localaudio_size", -1);
	}

	public void setLastFileIsnotexitSongNum(int num) {
		putInt("last_file_isnotexit_song_num", num);
	}

	public int getLastFileIsnotexitSongNum() {
		return getInt("last_file_isnotexit_song_num", -1);
	}

	public void setUserIdentityUploadedUid(long userId, long uid) {
		// Builds the per-user key from the prefix and the decimal user id. Example: user 42 uses
		// "user_identity_uploaded_uid_42"; the getter returns -1 when nothing is stored for that
		// user.
		String key = String.format("%s%d", "user_identity_uploaded_uid_", userId);
		putLong(key, uid);
	}

	public long getUserIdentityUploadedUid(long userId) {
		String key = String.format("%s%d", "user_identity_uploaded_uid_", userId);
		return getLong(key, -1L);
	}

	public boolean isShowViperEqFirst() {
		boolean bFirst = getBoolean("is_show_viper_eq_first",
				true);
		return bFirst;
	}

	public void setEqRedHot(int value) {
		putInt("eq_red_hot", value);
	}

	public int getEqRedHot(int i) {
		// The caller chooses the default returned when nothing is stored; the newbie variant below
		// works the same way.
		return getInt("eq_red_hot", i);
	}

	public void setEqNewbieRedHot(int value) {
		putInt("eq_newbie_red_hot", value);
	}

	public int getEqNewbieRedHot(int i) {
		return getInt("eq_newbie_red_hot", i);
	}

	public void setOprateViperEq(boolean oprate) {
		putBoolean("is_oprate_viper_eq", oprate);
	}

	public boolean isOprateViperEq() {
		return getBoolean("is_oprate_viper_eq", false);
	}

	public void setViperEqRefreshFrequence(long updateTime) {
		putLong("viper_eq_refresh_frequence", updateTime);
	}

	public long getViperEqRefreshFrequence() {
		long value = getLong("viper_eq_refresh_frequence", 0L);
		return value;
	}

	public void setViperEqRefreshTime(long timeValue) {
		putLong("viper_eq_refresh_time", timeValue);
	}

	public long getViperEqRefreshTime() {

		long value = getLong("viper_eq_refresh_time", 0L);
		return value;
	}

	public void setViperEqVersion(String version) {
		putString("viper_eq_version", version);
	}

	public String getViperEqVersion() {
		return getString("viper_eq_version", "");
	}

	public long getSearchRecommendDataCacheTime() {
		long value = getLong("search_recommend_data_cache_time", 0);
		return value;
	}

	public void setSearchRecommendDataCacheTime(long cacheTime) {
		putLong("search_recommend_data_cache_time", cacheTime);
	}

	public void setLastPlayableGuideShowed(boolean show) {
		putBoolean("last_playable_guide_showed", show);
	}

	public boolean isLastPlayableGuideShowed() {
		return getBoolean("last_playable_guide_showed", false);
	}

	public void setHasClickGuideILike(boolean click) {
		putBoolean("has_click_guide_i_like", click);
	}

	public boolean hasClickGuideILike() {
		return getBoolean("has_click_guide_i_like", false);
	}

	public void setHasClickGuideEFm(boolean click) {
		putBoolean("has_click_guide_e_fm", click);
	}

	public long getLastClearFeeDataTime() {
		long value = getLong("last_clear_fee_data_time", 0);
		return value;
	}

	public void setLastClearFeeDataTime(long time) {
		putLong("last_clear_fee_data_time", time);
	}

	public boolean hasClickGuideEFm() {
		return getBoolean("has_click_guide_e_fm", false);
	}

	public void setHasClickGuidePersonalFm(boolean click) {
		putBoolean("has_click_guide_personal_fm", click);
	}

	public boolean hasClickGuidePersonalFm() {
		return getBoolean("has_click_guide_personal_fm", false);
	}

	public void setHasClickGuideTool(boolean click) {
		putBoolean("has_click_guide_tool", click);
	}

	public boolean hasClickGuideTool() {
		return getBoolean("has_click_guide_tool", false);
	}
	
	public void markUpdateOldCommentsMsgInDb(){
		putBoolean("has_update_old_comments_msg_in_db", true);
	}
	
	public boolean hasUpdateOldCommentsMsgInDb(){
		return getBoolean("has_update_old_comments_msg_in_db", false);
	}

	public void setHifiAlbumSortTime(long longValue) {
		putLong("HIFI_ALBUM_SORT_TIME_KEY", longValue);
	}

	public long getHifiAlbumSortTime() {
		long value = getLong("HIFI_ALBUM_SORT_TIME_KEY", 0L);
		return value;
	}
	public void setHifiAlbumSortType(int type) {
		putInt("HIFI_ALBUM_SORT_TYPE_KEY", type);
	}

	public int getHifiAlbumSortType() {
		int value = getInt("HIFI_ALBUM_SORT_TYPE_KEY", 0);
		return value;
	}

	public void setBillSortTime(long longValue) {
		putLong("BILL_SORT_TIME_KEY", longValue);
	}

	public long getBillSortTime() {
		long value = getLong("BILL_SORT_TIME_KEY", 0L);
		return value;
	}

	public void setBillSortType(int type) {
		putInt("BILL_SORT_TYPE_KEY", type);
	}

	public int getBillSortType() {
		int value = getInt("BILL_SORT_TYPE_KEY", 0);
		return value;
	}

	public void setDataCollectSaveLivePoint(long time) {
		putLong("DATA_COLLECT_SAVE_LIVE_POINT",time);
	}

	public Long getDataCollectSaveLivePoint() {
		// getLong yields a primitive that is boxed on return, so the result is never null and is 0
		// when unset.
		long value = getLong("DATA_COLLECT_SAVE_LIVE_POINT", 0L);
		return value;
	}

	public void setMusicZoneUnreadCount(int count) {
		putInt("music_zone_unread_count",count);
	}

	public int getMusicZoneUnreadCount() {
		int value = getInt("music_zone_unread_count", 0);
		return value;
	}

	public boolean isPlayqueueCover() {
		return getBoolean("playqueue_cover", false);
	}

	public void setPlayqueueCover(boolean cover) {
		putBoolean("playqueue_cover", cover);
	}

	public boolean isMsgDbCover() {
		return getBoolean("msg_db_cover", false);
	}

	public void setMsgDbCover(boolean cover) {
		putBoolean("msg_db_cover", cover);
	}

	public void setMsgDbCoverRetryTime(int value) {
		putInt("msg_db_cover_retry_time", value);
	}

	public int getMsgDbCoverRetryTime() {
		int value = getInt("msg_db_cover_retry_time", 0);
		return value;
	}

	public boolean isHasShowLocalMusicGuideV894() {
		return getBoolean("HAS_SHOW_LOCAL_MUSIC_GUIDE_V894", false);
	}

	public void setHasShowLocalEditModeGuide(boolean b) {
		putBoolean("HAS_SHOW_LOCAL_EDIT_MODE_GUIDE", b);
	}

	public boolean isHasShowLocalEditModeGuide() {
		return getBoolean("HAS_SHOW_LOCAL_EDIT_MODE_GUIDE", false);
	}

	/**
	 * Prepends the account and a comma to the stored list unless it is already present. Example:
	 * "" becomes "u1,", and adding u2 then gives "u2,u1,".
	 */
	public void addClickCompleteUserinfoAccount(String account) {
		if (hasClickCompleteUserinfoAccount(account)) {
			return;
		}
		String accounts = getString("has_click_complete_userinfo_account", "");
		putString("has_click_complete_userinfo_account",
				String.valueOf(account).concat(",").concat(accounts));
	}

	/**
	 * Splits on commas and compares each piece exactly; split drops the trailing empty piece, and
	 * an empty store gives false without splitting.
	 */
	public boolean hasClickCompleteUserinfoAccount(String account) {
		String accounts = getString("has_click_complete_userinfo_account", "");
		if (TextUtils.isEmpty(accounts))
			return false;
		String[] storedAccounts = accounts.split(",");
		for (String storedAccount : storedAccounts) {
			if (storedAccount != null && storedAccount.equals(account)) {
				return true;
			}
		}
		return false;
	}

	public void setCanShowBigFollowAllView(boolean showBigFollowAllView) {
		putBoolean("can_show_big_follow_all_view", showBigFollowAllView);
	}

	public boolean canShowBigFollowAllView() {
		return getBoolean("can_show_big_follow_all_view", true);
	}

	public boolean hasTotalMatchAlbumInfo() {
		return getBoolean("has_total_match_album_info", false);
	}

	public void setHasTotalMatchAlbumInfo(boolean dontShowPbar) {
		putBoolean("has_total_match_album_info", dontShowPbar);
	}

	public long getMusicZoneGetRecommendLastTime() {
		long value = getLong("music_zone_get_recommend_last_time", 0L);
		return value;
	}

	public void updateMusicZoneGetRecommendLastTime() {
		// Stamps the current wall-clock time in milliseconds.
		putLong("music_zone_get_recommend_last_time", System.currentTimeMillis());
	}

	public long getMusicZoneReportSongInfoLastTime() {
		long value = getLong("music_zone_report_song_info_last_time", 0L);
		return value;
	}

	public void updateMusicZoneReportSongInfoLastTime() {
		putLong("music_zone_report_song_info_last_time", System.currentTimeMillis());
	}

	public void resetMusicZoneReportSongInfoLastTime() {
		// Writing 0 makes the stored time read as never reported.
		putLong("music_zone_report_song_info_last_time", 0L);
	}

	public boolean isMusicZoneRecommendShowAnqBanner() {
		return getBoolean("music_zone_recommend_show_anq_banner", false);
	}

	public void setMusicZoneRecommendShowAnqBanner(boolean dontShowPbar) {
		putBoolean("music_zone_recommend_show_anq_banner", dontShowPbar);
	}

	public boolean isMusicZoneRecommendShowLoginBar() {
		return getBoolean("music_zone_recommend_show_login_bar", true);
	}

	public void hideMusicZoneRecommendLoginBar() {
		putBoolean("music_zone_recommend_show_login_bar", false);
	}

	public void setFirstCheckHasUploadContact(boolean isFirstCheckHasUploadContact) {
		// The user id is appended to the key, so each user starts from the default true.
		putBoolean("is_first_check_has_upload_contact" + UserVipHelper.getLoginUserId(), isFirstCheckHasUploadContact);
	}

	public boolean isFirstCheckHasUploadContact() {
		return getBoolean("is_first_check_has_upload_contact" + UserVipHelper.getLoginUserId(),
				true);
	}

	public int getHifiLocalSaveBreakInModelId() {
		return getInt("hifi_local_save_break_in_model_id", 0);
	}

	public void setHifiLocalSaveBreakInModelId(int i) {
		putInt("hifi_local_save_break_in_model_id", i);
	}

	public String getOaid() {
		return getString("OAID", "");
	}

	public String getTencentOaid() {
		return getString("TENCENT_OAID", "");
	}

	public void setTencentOaid(String oaid) {
		putString("TENCENT_OAID",oaid);
	}

	public String getTaid() {
		return getString("TAID", "");
	}

	public String getAid() {
		return getString("AID", "");
	}

	public boolean hasReportHuaweiTrackInfo() {
		return getBoolean("key_has_report_huawei_track_info", false);
	}

	public void setHasReportHuaweiTrackInfo(boolean reportHuaweiTrackInfo) {
		putBoolean("key_has_report_huawei_track_info",
				reportHuaweiTrackInfo);
	}

	public boolean isPushDebugEnable() {
		return getBoolean("key_push_debug_enable", false);
	}

	public void setPushDebugEnable(boolean enable) {
		putBoolean("key_push_debug_enable", enable);
	}

	public void setTrackErrorMixid(String mixid) {
		putString("KEY_TRACK_ERROR_MIXID", mixid);
	}

	public String getTrackErrorMixid() {
		return getString("KEY_TRACK_ERROR_MIXID", "");
	}

    public boolean isLyricSingleLine() {
        return getBoolean("key_is_lyric_single_line", false);
    }

    public void setLyricSingleLine(boolean singleLine) {
        putBoolean("key_is_lyric_single_line", singleLine);
    }

    public int getDeskLyricAlphaValue(int dft) {
        // The caller supplies the default for an unset alpha value.
        return getInt("key_desk_lyric_alpha_value", dft);
    }

    public void setDeskLyricAlphaValue(int value) {
        putInt("key_desk_lyric_alpha_value", value);
    }

	public void setHasCoupon(boolean hasIt) {
		// Coupon state and its show time are kept per logged-in user, each keyed by appending the
		// user id.
		putBoolean("key_has_coupon" + UserVipHelper.getLoginUserId(), hasIt);
	}

	public boolean hasCoupon() {
		return getBoolean("key_has_coupon" + UserVipHelper.getLoginUserId(), false);
	}

	public void setMyCouponShow(long timesmap) {
		putLong("key_my_coupon_show" + UserVipHelper.getLoginUserId(), timesmap);
	}

	public long getMyCouponShow() {
		return getLong("key_my_coupon_show" + UserVipHelper.getLoginUserId(), 0L);
	}

	public void setMusiccloudUploadingTips(boolean b) {
		putBoolean("keys_musiccloud_uploading_tips", b);
	}

	public boolean isMusiccloudUploadingTips() {
		return getBoolean("keys_musiccloud_uploading_tips", false);
	}

    public boolean setUseNewStorage(boolean use) {
        return putBoolean("is_use_new_storage", use);
    }

	public boolean isFirstEnterAudioIdentify(){
		return getBoolean("is_first_enter_audio_identify", true);
	}

	public boolean setFirstEnterAudioIdentify(boolean b){
		return putBoolean("is_first_enter_audio_identify", b);
	}

	public int getPlayAniInViperPlayer(){
		return getInt("KEY_PLAY_ANI_IN_VIPER_PLAYER",1);
	}

	public void setPlayAniInViperPlayer(int ani){
		putInt("KEY_PLAY_ANI_IN_VIPER_PLAYER",ani);
	}

	public static int STYLE_ONE = 1;
	public static int STYLE_TWO = 2;

	/**
	 * Has no initializer, so it is 0 unless assigned elsewhere. getPlayerStyle reads it on each
	 * call, so an unset style follows its current value.
	 */
	public static int DEFAULT_STYLE;

	public int getPlayerStyle(){
		return getInt("KEY_PLAYER_STYLE",DEFAULT_STYLE);
	}

	public void setPlayerStyle(int style){
		putInt("KEY_PLAYER_STYLE",style);
	}

	/** Whether a song was ever uploaded to the cloud with a playlist. */
	public boolean hasCloudUploadedSong() {
		return getBoolean("cloud_uploaded_song", false);
	}

	public void setCloudUploadedSong(boolean uploaded) {
		putBoolean("cloud_uploaded_song", uploaded);
	}

	/** The playlist the first cloud upload went with. */
	public void setCloudUploadPlaylistName(String name) {
		putString("cloud_upload_playlist_name", name);
	}

	/** The last playlist found holding songs that cannot be uploaded: its name and introduction. */
	public void setNotUploadablePlaylist(String name, String introduction) {
		// Two separate writes under two keys; the name is stored before the introduction.
		putString("not_uploadable_playlist_name", name);
		putString("not_uploadable_playlist_intro", introduction);
	}
}
