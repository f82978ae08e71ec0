/*
 * Keeps the app's persistent settings in one preference file named "setting", reached through a
 * single lazily created instance. Most methods are typed get/put pairs over a fixed string key,
 * and each returns its own default when nothing is stored. Keys for cloud storage, playlists and
 * tasks are built by joining the current user id, the stored login name or a passed uid onto a
 * base key, so the same call reads a different entry when the user changes. A few methods derive
 * values instead of passing them through: the device id is generated once and then persisted,
 * Baidu tokens are DES-encrypted at rest, pipe-joined pairs are parsed with a zero fallback, and
 * stored timestamps become recency bit flags.
 */
package com.zaltatro.common.settings;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import cn.com.pridevel.mobile.tracking.util.CommonUtil;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.useraccount.utils.DesUtils;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecretAccess;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 应用基础数据设置相关
 */

public class CommonSettingPrefs extends BasePreferences {

	/**
	 * Declared volatile so the unlocked null check in getInstance sees either null or a fully
	 * constructed object.
	 */
	private static volatile CommonSettingPrefs sInstance;
	/**
	 * A zero-length array used only as a monitor. Only isExitApp and setExitApp lock on it, so a
	 * read of the exit flag cannot run in the middle of a write.
	 */
	private byte[] mLock = new byte[0];
	/**
	 * Null means the config switch has not been read yet. getUuid fills it once and reuses it for
	 * the life of this instance, so later config changes are not picked up.
	 */
	private Boolean mSafeUuidEnabled = null;

	private CommonSettingPrefs(String prefFileName) {
		super(prefFileName);
	}

	/**
	 * The static synchronized method and the inner block both lock the class object, and the lock
	 * is re-entrant, so the instance is created at most once. Every caller shares that one
	 * instance on the "setting" file.
	 */
	public static synchronized CommonSettingPrefs getInstance() {
		if (sInstance == null) {
			synchronized (CommonSettingPrefs.class) {
				if (sInstance == null) {
					sInstance = new CommonSettingPrefs("setting");
				}
			}
		}

		return sInstance;
	}

	public void setHiresAreaSelectedTag(int tag) {
		putInt("hifi_repo_hires_area_selected_tag", tag);
	}

	public int getHiresAreaSelectedTag() {
		return getInt("hifi_repo_hires_area_selected_tag", 0);
	}


	public void setDailyRcSelectedTag(int tag) {
		putInt("hifi_repo_daily_rc_selected_tag", tag);
	}

	public int getDailyRcSelectedTag() {
		return getInt("hifi_repo_daily_rc_selected_tag", 0);
	}

	/** The user's other-rights download level (1..4 counts in the download quota); 0 when none is stored. */
	public int getOtherRightLevel() {
		return getInt("other_right_level", 0);
	}

	/** The user's DDP download level (1..4 counts in the download quota); 0 when none is stored. */
	public int getDdpLevel() {
		return getInt("ddp_level", 0);
	}



	public String getAlbumTagsTimestamp(){
		return getString("album_tags_timestamp", "0");
	}

	public void setAlbumTagsTimestamp(String timestamp){
		putString("album_tags_timestamp",timestamp );
	}

	public String getAlbumTags(){
		return getString("album_tags", "");
	}

	public void setAlbumTags(String tags){
		putString("album_tags",tags );
	}

	/** The value the playback service hands on at start (VariableStore 10041). */
	public int getStoredValue() {
		return getInt("stored_value", 0);
	}

	public int getVersionCode() {
		// -1 means no version code has been saved yet, which keeps it apart from any real code.
		return getInt("version_code", -1);
	}

	/**
	 * Returns whatever putInt reports, so the caller can check the write.
	 */
	public boolean setVersionCode(int val) {
		return putInt("version_code", val);
	}

	public float getRunStepLength() {
		// The step length defaults to 90 and getRunUsedBpm defaults to 160 when nothing is stored.
		return getFloat("key_kg_run_step_length", 90);
	}

	public int getRunUsedBpm() {
		return getInt("key_kg_run_used_bpm", 160);
	}

	public void setRunUsedBpm(int _bpm) {
        putInt("key_kg_run_used_bpm", _bpm);
	}

	public int getBackProcessPid() {
		// -1 until a pid has been stored, both here and in getPid.
		return getInt("kugou_pid_backprocess", -1);
	}

	public boolean setBackProcessPid(int pid) {
		return putInt("kugou_pid_backprocess", pid);
	}

	public int getPid() {
		return getInt("kugou_pid", -1);
	}

	public boolean setPid(int pid) {
		return putInt("kugou_pid", pid);
	}

	public boolean isExitApp(){
		boolean isExit = false;
		// Reads under mLock so the read cannot interleave with setExitApp.
		synchronized (mLock) {
			isExit = getBoolean("is_exit_app_key", false);
		}
		return isExit;
	}

	public boolean setExitApp(boolean isExit){
		if(DebugLog.DEBUG){
			DebugLog.e("exit::CommonSettingPrefs", "setExitApp value = " + isExit);
		}

		synchronized (mLock) {
			// The put runs inside the same lock, and its result is returned from within the lock.
			return putBoolean("is_exit_app_key", isExit);
		}
	}

	/**
	 * 视频播放类型
	 */
	public boolean setVideoPlayType(int videoType) {
		return putInt("video_play_type", videoType);
	}

	/** 皮肤选项 */
	public String getUsedSkinName() {
		// With skin caching off, the preference entry is the source. With it on, CacheManager's
		// "skin_path" entry is read and the preference is ignored.
		if (!DisplayUtils.isSkinCacheEnabled())
			return getString("used_skin_name", "defalut_skin");
		String path = CacheManager.get(KGCommonApplication.getContext()).getAsString(
				"skin_path");
		// A missing or empty cache entry falls back to the same literal "defalut_skin" that the
		// preference path uses as its default.
		return TextUtils.isEmpty(path) ? "defalut_skin" : path;
	}

	public boolean setUsedSkinName(String path) {
		// The cache is written only while caching is enabled, but the preference is always
		// written, so it stays current if caching is later switched off.
		if (DisplayUtils.isSkinCacheEnabled()) {
			CacheManager.get(KGCommonApplication.getContext()).put("skin_path", path);
		}
		return putString("used_skin_name", path);
	}

	public String getUsedVipSkinName(){
		return getString("used_vip_skin_name", "");
	}

	public boolean setUsedVipSkinName(String skinName){
		return putString("used_vip_skin_name", skinName);
	}

	public String getSkinCustomVersion(){
		return getString("skin_custom_version_key_acache","");
	}

	public boolean setSkinCustomVersion(String version){
		return putString("skin_custom_version_key_acache",version);
	}

	public boolean isShowSkinUpdateDialog(){
		return getBoolean("show_skin_update_dialog",false);
	}

	public boolean setShowSkinUpdateDialog(boolean showUpdateDialog){
		return putBoolean("show_skin_update_dialog",showUpdateDialog);
	}

	/** Whether the FM start record (APM 41014) has been sent; it is sent once. */
	public boolean isFmStartApmSent(){
		return getBoolean("fm_start_apm_sent",false);
	}

	public boolean setFmStartApmSent(boolean sent){
		return putBoolean("fm_start_apm_sent",sent);
	}

	public void setUserId(long userId){
		putLong("userid", userId);
	}

	public long getUserId(){
		return getLong("userid", 0L);
	}

	public String getLoveUsername() {
		return getString("loveusername", "");
	}

	/** The stored privilege count (read while the count switch is on); 0 when none is stored. */
	public int getPrivilegeCount() {
		return getInt("privilege_count", 0);
	}

	/** The music package's remaining level as last saved; 0 when none is stored. */
	public int getPackageRemainLevel() {
		return getInt("package_remain_level", 0);
	}

	/**
	 * The login's inner user name, kept under "loveusername_inner"; "" while none was stored (the
	 * user data built from the account then carries its "网络错误" placeholder).
	 */
	public String getLoveUserNameInner() {
		return getString("loveusername_inner", "");
	}

	public void setLoveLoginNickName(String username){
		putString("love_login_nick_name", username);
	}

	public String getLoveLoginNickName(){
		return getString("love_login_nick_name", "");
	}

	public void setUserBirthdayMmdd(String birthday){
		putString("user_birthday_mmdd", birthday);
	}
	public String getUserBirthdayMmdd(){
		String str = getString("user_birthday_mmdd", "");
		// Guards against getString returning null, so callers always get a non-null string.
		if (str == null) {
			str = "";
		}
		return str;
	}

	public int getUserSex() {
		// Defaults to 2 when no sex has been stored.
		return getInt("user_sex", 2);
	}

	public void setUserSex(int usex){
		putInt("user_sex", usex);
	}


	public int getUserSource() {
		return getInt("user_source", 0);
	}

	public void setUserSource(int userSource){
		putInt("user_source", userSource);
	}

	public void setNewEntryPlaylistData(String data){
		putString("new_entry_playlist_data", data);
	}

	public String getNewEntryPlaylistData(){
		return getString("new_entry_playlist_data", "");
	}

	public int getViperLoginType() {
		return getInt("viper_login_type", 0);
	}


	public void setViperLoginType(int loginType){
		putInt("viper_login_type", loginType);
	}


	public String getLoveSign() {
		return getString("lovesign", "");
	}

	/**
	 * 标识用户类型
	 */
	public String getLocalVipTypeString() {
		// Reads the same stored int as getLocalVipType, as decimal text. It is "0" when unset.
		return String.valueOf(getInt("localviptype",0));
	}

	public int getLocalVipType() {
		return getInt("localviptype", 0);
	}

	public void setLocalVipType(int vipType) {
		putInt("localviptype", vipType);
	}

	public void setUserMusicType(int vipType){
		putInt("user_music_type", vipType);
	}

	public int getUserMusicType() {
		return getInt("user_music_type", 0);
	}

	public int getUserMIsOld() {
		return getInt("user_m_is_old", 0);
	}

	public String getUserMusicEndTime() {
		String a = getString("user_music_end_time", "");
		// A stored literal "null" is treated as no value and returned as "".
		if ("null".equals(a)) {
			return "";
		} else {
			return a;
		}
	}

	/** The VIP end time that getUserVipEndTime reads; sign-out stores -1. */
	public void setVipEndTime(long endTime) {
		// The value is stored as decimal text, for example 12345 becomes "12345", so
		// getUserVipEndTime returns text and never a long.
		putString("user_vip_end_time", String.valueOf(endTime));
	}

	/** The music package end time that getUserMusicEndTime reads; sign-out stores -1. */
	public void setMusicPackEndTime(long endTime) {
		putString("user_music_end_time", String.valueOf(endTime));
	}

	/** The last login time that UserDataUtil.saveUserData stores. */
	public void setLoginTime(long loginTime) {
		putLong("user_last_login_time", loginTime);
	}

	public String getUserVipEndTime() {
		String a = getString("user_vip_end_time", "");
		// As with the music end time, the text "null" is mapped to "".
		if ("null".equals(a)) {
			return "";
		} else {
			return a;
		}
	}

	public String getUserBindMail() {
		return getString("user_bind_mail", "");
	}

	public String getUserBindPhone(){
		return getString("user_bind_phone", "");
	}

	public boolean isLoveAutoLogin() {
		return getBoolean("isLoveAutoLogin", false);
	}

	public boolean setLoveAutoLogin(boolean bl) {
		return putBoolean("isLoveAutoLogin", bl);
	}

	public boolean isLoveRememberPwd() {
		return getBoolean("isLoveRememberPwd", false);
	}

	public boolean setLoveRememberPwd(boolean bl) {
		return putBoolean("isLoveRememberPwd", bl);
	}

	public String getLovePassword() {
		return getString("lovepassword", "");
	}

	public boolean hasLovePassword() {
		// Tests only whether the key is present, so it is true even when the stored password is
		// "".
		return contains("lovepassword");
	}

	/** Drops the stored password, so hasLovePassword is false afterwards. */
	public boolean clearLovePassword() {
		return remove("lovepassword");
	}

	public int[] getUnreadMsgCount() {
		// The result is {fan count, like count}, in the order setUnreadMsgCount writes them.
		int[] unreadCount = { 0, 0 };
		String unreadMsg = getString("unread_msg_count", "");
		if (!TextUtils.isEmpty(unreadMsg)) {
			try {
				// The pipe is escaped because split takes a regex. For example, "3|7" gives {3,
				// 7}.
				final String[] infos = unreadMsg.split("\\|");
				unreadCount[0] = Integer.valueOf(infos[0]);
				unreadCount[1] = Integer.valueOf(infos[1]);
			} catch (Throwable t) {
				t.printStackTrace();
				unreadCount = new int[]{ 0, 0 };
			}
		}
		return unreadCount;
	}

	public void setUnreadMsgCount(int fanCount, int likeCount) {
		// Stored as "fan|like", so 3 and 7 become "3|7". getUnreadMsgCount depends on this order.
		putString("unread_msg_count", fanCount + "|" + likeCount);
	}

	/** The login's extra flags (UserData.getLoginExtra) of the last login. */
	public void setLoginExtra(int loginExtra) {
		putInt("login_extra", loginExtra);
	}

	/** The user's grade as last stored; 0 when signed out. */
	public void setUserGrade(int grade) {
		putInt("user_grade", grade);
	}

	/** The user's member type as last stored; 0 when signed out. */
	public void setMemberType(int memberType) {
		putInt("member_type", memberType);
	}

	/** The fuxi id of this install, 0 until one is stored. */
	public long getFuxiId() {
		return getLong("fuxi_id", 0L);
	}

	/**
	 * The account the push alias is bound to: the logged-in user id, as MiPushManager.updateAlias
	 * sets it ("0" when nobody is logged in).
	 */
	public String getPushAccount() {
		return String.valueOf(getUserId());
	}

	public long[] getCacheGradeInfo() {
		// Uses the same "a|b" scheme as the unread counts and gives {last cached id, music library
		// size}. It returns {0, 0} when the entry is empty or malformed.
		long[] ret = { 0, 0 };
		String info = getString("cache_grade_info", "");
		if (!TextUtils.isEmpty(info)) {
			try {
				final String[] infos = info.split("\\|");
				ret[0] = Long.valueOf(infos[0]);
				ret[1] = Long.valueOf(infos[1]);
			} catch (Throwable t) {
				t.printStackTrace();
				ret = new long[]{ 0, 0 };
			}
		}
		return ret;
	}

	public void setCacheGradeInfo(int lastCachedId, long musicLibSize) {
		// The int id and the long size are joined as "id|size" and both are read back as longs.
		putString("cache_grade_info", lastCachedId + "|" + musicLibSize);
	}

	public String getUserImageUrl() {
		return getString("user_image_url", "");
	}

	public boolean cacheUserImage(String url) {
		// Both entries go into one putValues call so the saved path always matches the saved url.
		PreferenceValues values = new PreferenceValues();
		values.put("user_image_url", url);
		values.put("user_image_save_path", buildImageSavePath(url));
		return putValues(values);
	}

	/** The avatar url kept for one user id, beside the current user's cached image. */
	public boolean setUserAvatarUrl(String userId, String url) {
		return putString("user_avatar_url_" + userId, url);
	}

	public String getUserImageSavePath() {
		String url = getUserImageUrl();
		// A stored path wins. Otherwise the path is rebuilt from the current url, which gives null
		// when no url is stored.
		String path = getString("user_image_save_path", buildImageSavePath(url));
		return path;
	}

	public String buildImageSavePath(String url) {
		// A null or empty url gives null instead of a path.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String[] array = url.split("/");
		// split drops trailing empty strings, so a url made only of slashes gives a zero-length
		// array.
		if (array.length < 1) {
			return null;
		}
		String path = null;
		if (url.contains("sina") || url.contains("qlogo")
				|| url.contains("tencent")) {
			path = CameraUtils.IMAGE_DIR + array[array.length - 2]
					+ array[array.length - 1] + ".jpg";
		} else {
			path = CameraUtils.IMAGE_DIR + array[array.length - 1];
		}
		return path;
	}

	public void setDefaultUserImgVersion(int version) {
		putInt("default_user_img_version", version);
	}

	public int getDefaultUserImgVersion() {
		return getInt("default_user_img_version", 0);
	}

	public void setUserThirdPlatform(int platform) {
		putInt("user_third_platform", platform);
	}

	public int getUserThirdPlatform() {
		return getInt("user_third_platform", 0);
	}

	public boolean setLovePlaylistVer(int ver) {
		// The key is prefixed with the stored login name, so each name keeps its own version. When
		// no name is stored, the bare suffix is the key.
		return putInt(getLoveUsername() + "loveplaylistver0", ver);
	}

	public int getLovePlaylistVer() {
		return getInt(getLoveUsername() + "loveplaylistver0", 0);
	}

	public boolean setBreakinVer(long ver) {
		// Uses the same login-name prefix, so getBreakinVer reads the value of whichever name is
		// stored at call time.
		return putLong(getLoveUsername() + "breakinver", ver);
	}

	public long getBreakinVer() {
		return getLong(getLoveUsername() + "breakinver", 0L);
	}

	public int getCloudPlaylistMaxCount() {
		// The key ends with UserVipHelper's current user id, so these cloud limits are kept per
		// account and read for whoever is current at call time. The defaults are 1001 lists, 1000
		// songs per list, 10000 songs in favourites and 300 per page.
		return getInt("cloud_playlist_max_count" + UserVipHelper.getUserId(), 1001);
	}

	public boolean setCloudPlaylistMaxCount(int num) {
		return putInt("cloud_playlist_max_count" + UserVipHelper.getUserId(), num);
	}

	public int getCloudPlaylistMaxMusicCount() {
		return getInt("cloud_playlist_max_music_count" + UserVipHelper.getUserId(), 1000);
	}

	public boolean setCloudPlaylistMaxMusicCount(int num) {
		return putInt("cloud_playlist_max_music_count" + UserVipHelper.getUserId(), num);
	}

	public int getCloudFavPlaylistMaxMusicCount() {
		return getInt("cloud_fav_playlist_max_music_count" + UserVipHelper.getUserId(), 10000);
	}

	public boolean setCloudFavPlaylistMaxMusicCount(int num) {
		return putInt("cloud_fav_playlist_max_music_count" + UserVipHelper.getUserId(), num);
	}

	public int getCloudProtocolPerListPageSize() {
		return getInt("cloud_protocol_per_list_page_size" + UserVipHelper.getUserId(), 300);
	}

	public boolean setCloudProtocolPerListPageSize(int num) {
		return putInt("cloud_protocol_per_list_page_size" + UserVipHelper.getUserId(), num);
	}

	public boolean setMusicCloudVer(int ver) {
		// Here the user id is a prefix rather than a suffix. The getter and setter must build the
		// key the same way, or they address different entries.
		return putInt(UserVipHelper.getUserId() + "music_cloud_ver", ver);
	}

	public int getMusicCloudVer() {
		return getInt(UserVipHelper.getUserId() + "music_cloud_ver", 0);
	}

	/**
	 * 云盘的最大容量
	 */
	public long getMusicCloudMaxSize() {
		return getLong(UserVipHelper.getUserId() + "music_cloud_max_size", 0L);
	}

	public boolean setMusicCloudMaxSize(long max_size) {
		return putLong(UserVipHelper.getUserId() + "music_cloud_max_size", max_size);
	}

    /**
     * 获取单首歌曲的最大容量
     */
    public long getMusicCloudUploadMaxSize() {
        // Defaults to 1073741824, which is 1024 × 1024 × 1024.
        return getLong("music_cloud_upload_max_size", 1073741824L);
    }

	/** The per-song upload limit's level: 1 for the 1 GB limit (getMusicCloudUploadMaxSize), 0 for a smaller one. */
	public int getUploadLimitLevel() {
		// The default 1073741824 gives 1, while a stored 524288000 gives 0.
		return getMusicCloudUploadMaxSize() >= 1073741824L ? 1 : 0;
	}

	public boolean setMusicCloudUploadMaxSize(long max_upload_size) {
		return putLong("music_cloud_upload_max_size", max_upload_size);
	}

	/**
	 * 云盘的最大可用空间
	 */
	public long getMusicCloudAvailableSize() {
		// Defaults to 10737418240, which is 10 × 1024³, for an account with no stored value.
		return getLong(UserVipHelper.getUserId() + "music_cloud_availble_size", 10737418240L);
	}

	public boolean setMusicCloudAvailableSize(long availble_size) {
		return putLong(UserVipHelper.getUserId() + "music_cloud_availble_size", availble_size);
	}

	public int getMusicCloudListCount() {
		return getInt(UserVipHelper.getUserId() + "music_cloud_list_count", 0);
	}

	public boolean setMusicCloudListCount(int max_list_count) {
		return putInt(UserVipHelper.getUserId() + "music_cloud_list_count", max_list_count);
	}

	/**
	 * 云盘已用空间
	 */
	public long getUsedSpace() {
		// Shares its key with getMusicCloudUsedSize and setMusicCloudUsedSize. That getter
		// defaults to -1 instead of 0, so the two getters differ only when nothing is stored.
		return getLong(UserVipHelper.getUserId() + "music_cloud_used_size", 0L);
	}

	public boolean setUsedSpace(long used_size) {
		return putLong(UserVipHelper.getUserId() + "music_cloud_used_size", used_size);
	}

	public long getLastSyncTime() {
		return getLong(UserVipHelper.getUserId() + "music_cloud_last_sync_time", 0L);
	}

	public boolean setLastSyncTime(long time) {
		return putLong(UserVipHelper.getUserId() + "music_cloud_last_sync_time", time);
	}

	public int getCloudSyncFlag() {
		return getInt(UserVipHelper.getUserId() + "music_cloud_sync_flag", 0);
	}

	public boolean setCloudSyncFlag(int flag) {
		return putInt(UserVipHelper.getUserId() + "music_cloud_sync_flag", flag);
	}

	public long getLastCheckTime() {
		return getLong(UserVipHelper.getUserId() + "music_cloud_last_check_time", 0L);
	}

	public boolean setLastCheckTime(long time) {
		return putLong(UserVipHelper.getUserId() + "music_cloud_last_check_time", time);
	}

	public String getInstallUuid(){
		return getString("install_uuid", "");
	}

	public boolean isRingtoneUserValid(){
	    // 0 when no time is stored. That is always more than 30 days ago, so the result is then
	    // false.
	    long vailTime = getLong("ringtone_user_vailtime", 0L);
	    long currentTime = System.currentTimeMillis();
	    // Counts whole days by integer division, and 1000*60*60*24 = 86400000 fits in an int. A
	    // time 30 days and 23 hours ago gives 30, so true; 31 days gives false; a future time
	    // gives false.
	    return currentTime > vailTime && ((currentTime - vailTime) / (1000 * 60 * 60 * 24)) <= 30;
    }

	public boolean setInstallUuid(String uuid){
		return putString("install_uuid", uuid);
	}

	public boolean isDownloadX86Code() {
		return getBoolean("is_download_x86code", false);
	}

	public boolean setDownloadX86Code(boolean boo) {
		return putBoolean("is_download_x86code", boo);
	}

	public boolean setX86Version(int version) {
		return putInt("x86_version", version);
	}

	public int getX86Version() {
		return getInt("x86_version", 0);
	}

	public boolean setX86Downloading(boolean downloading) {
        return putBoolean("x86_downloading", downloading);
	}

	public boolean setX86InstallVersion(int version) {
		return putInt("x86_install_version", version);
	}

	public int getX86InstallVersion() {
		// -1 until an install version is stored.
		return getInt("x86_install_version", -1);
	}

	public boolean setEnabledDownloadShortname(boolean ifDownload){
		return putBoolean("enabled_download_shortname", ifDownload);
	}

	public boolean isEnabledDownloadShortname(){
		return getBoolean("enabled_download_shortname",false);
	}



	public String getTempCacheId(){
		return getString("temp_cache_id", "");
	}

	public boolean setTransferPeerId(long peerId){
		return putLong("transfer_peer_id", peerId);
	}

	public long getTransferPeerId(){
		return getLong("transfer_peer_id", 0L);
	}

	public void setMediaStoreLastVipRemainNum(int num){
		// Negative counts are clamped to 0 before storing.
		putInt("media_store_last_vip_remain_num", num <= 0 ? 0 : num);
	}

	public int getMediaStoreLastVipRemainNum(){
		return getInt("media_store_last_vip_remain_num", 0);
	}

	public void setWalletUserLastBalanceNum(String num){
		putString("wallet_user_last_balance_num", num);
	}

	public String getWalletUserLastBalanceNum(){
		return getString("wallet_user_last_balance_num", "0");
	}


	/**
	 * 是否是流量保护模式
	 */
	public boolean isTrafficProtected() {
		// Defaults to true, so protection is on until something stores false.
		boolean open = getBoolean("is_traffic_proected", true);
		return open;
	}

	public void setTrafficProtected(boolean protect) {
		putBoolean("is_traffic_proected", protect);
		if (DebugLog.DEBUG) {
			DebugLog.log("setting", "setTrafficProtected:" + protect);
		}
	}

	/**
	 * @return userClosed:如果用户在小部件操作了关闭
	 */
	public boolean isCloseTrafficProtedByWidget() {
		return getBoolean("is_close_traffice_procted_by_widget", false);
	}

	public void setCloseTrafficProtedByWidget(boolean userClosed) {
		putBoolean("is_close_traffice_procted_by_widget", userClosed);
		if (DebugLog.DEBUG) {
			DebugLog.log("setting", "setCloseTrafficProtedByWidget:" + userClosed);
		}
	}



	public void setStopAfterPlayed(boolean isStop){
		putBoolean("is_stop_after_played", isStop);
	}

	public boolean isStopAfterPlayed(){
		return getBoolean("is_stop_after_played", false);
	}
	/**
	 * 定时关闭后要执行的操作
	 */
	public int getToDoAfterTiming(){
		return getInt("to_do_after_timing", 0);
	}

	public void setToDoAfterTiming(int key){
		putInt("to_do_after_timing", key);
	}
	public void setGameCenterShortcutOnceCreate(boolean once) {
		putBoolean("game_center_shortcut_once_create", once);

	}
	public void setLoadingFanxingTimeStamp(long time) {
		putLong("loading_fanxing_time_stamp", time);
	}

	public long getLoadingFanxingTimeStamp() {
		return getLong("loading_fanxing_time_stamp", 0L);

	}

	public void setLoadingKtvTimeStamp(long time) {
		putLong("loading_ktv_time_stamp", time);
	}

	public long getLoadingKtvTimeStamp() {
		return getLong("loading_ktv_time_stamp", 0L);

	}

	public long getLoadingGameTimeStamp(){
		return getLong("loading_game_time_stamp", 0L);
	}

	public long getLoadingKuqunTimeStamp(){
		return getLong("loading_kuqun_time_stamp", 0L);
	}

	public void setPlayPersonalTimeStamp(long time) {
		putLong("play_personal_time_stamp", time);
	}

	public long getPlayPersonalTimeStamp(){
		return getLong("play_personal_time_stamp", 0L);
	}

	public int getLoadingFlags() {
		// Bit 0 is always set, and bit 4 is never set by this method.
		int flag = 1;
		long now = System.currentTimeMillis();

		long fanxing = getLoadingFanxingTimeStamp();
		// 3 days is 259200000 ms, which fits in an int. Every timestamp defaults to 0, so a
		// feature with no record fails its check.
		if (now - fanxing < 3 * 24 * 60 * 60 * 1000) {
			flag |= (1 << 1);
		} // 最近3天打开过繁星

		long ktv = getLoadingKtvTimeStamp();
		if (now - ktv < 3 * 24 * 60 * 60 * 1000) {
			flag |= (1 << 2);
		} // 最近3天打开过k房

		long game = getLoadingGameTimeStamp();
		if (now - game < 3 * 24 * 60 * 60 * 1000) {
			flag |= (1 << 3);
		} // 最近3天打开过游戏中心

		long kuqun = getLoadingKuqunTimeStamp();
		// 7 days is 604800000 ms, which still fits in an int.
		if (now - kuqun < 7 * 24 * 60 * 60 * 1000) {
			flag |= 1 << 5;
		} //最近7天打开过酷群

		long personal = getPlayPersonalTimeStamp();
		// 30 days is 2592000000 ms, which exceeds the int maximum of 2147483647. The L suffix
		// makes the product a long so it does not overflow.
		if (now - personal < 30 * 24 * 60 * 60 * 1000L) {
			flag |= 1 << 6;
		} //最近30天内有记录

		// For example, fanxing opened yesterday and a personal play 10 days ago give 1 | 2 | 64 =
		// 67.
		return flag;
	}


	public void setKugou3rdLoginHeadPhoto(String source, String photo){
		// source is appended to the key, giving one entry per third-party source. A null source
		// appends the text "null".
		putString("kugou_3rd_login_head_photo"+source, photo);
	}

	public String getKugou3rdLoginHeadPhoto(String source){
		return getString("kugou_3rd_login_head_photo"+source, "");
	}

	public void setKugou3rdLoginNickname(String source, String nickname){
		putString("kugou_3rd_login_nickname"+source, nickname);
	}

	public String getKugou3rdLoginNickname(String source){
		return getString("kugou_3rd_login_nickname"+source, "");
	}

	public long getFriendListVer() {
		// -1 until a version is stored. The refresh times below default to 0.
		return getLong("friend_list_ver", -1l);
	}

	public void setFriendListVer(long ver){
		putLong("friend_list_ver", ver);
	}

	public long getFollowListVer() {
		return getLong("follow_list_ver", -1l);
	}

	public void setFollowListVer(long ver){
		putLong("follow_list_ver", ver);
	}

	public long getFriendListRefreshTime() {
		return getLong("friend_list_refresh_time", 0l);
	}

	public void setFriendListRefreshTime(long time){
		putLong("friend_list_refresh_time", time);
	}

	public long getFollowListRefreshTime() {
		return getLong("follow_list_refresh_time", 0l);
	}

	public void setFollowListRefreshTime(long time){
		putLong("follow_list_refresh_time", time);
	}

	public void setFocusSingerListVer(int ver) {
		// Kept per current user id, with "-" as the separator.
		putInt("focus_singer_list_ver-" + UserVipHelper.getUserId(), ver);
	}

	public int getFocusSingerListVer() {
		return getInt("focus_singer_list_ver-" + UserVipHelper.getUserId(), 0);
	}


	public void setAppFirstLogin(boolean firstLogin) {
		putBoolean("if_app_first_login", firstLogin);
	}

	public boolean isAppFirstLogin() {
		// Defaults to true on a fresh install until false is stored.
		return getBoolean("if_app_first_login", true);
	}

	public void setPullMessageFeedback(String feedback){
		putString("pull_message_feedback", feedback);
	}


	public String getPullMessageFeedback(){
		return getString("pull_message_feedback", "");
	}

	public void setPullMessageFeedbackCanShowDot(boolean canShowDot){
		putBoolean("pull_message_feedback_can_show_dot", canShowDot);
	}

	public boolean isPullMessageFeedbackCanShowDot(){
		return getBoolean("pull_message_feedback_can_show_dot",false);
	}

	public int getCurrentLoginType(){
		// Defaults to 1 when no login type has been stored.
		return getInt("current_login_type", 1);
	}

	public void setKanHomeDefTab(String tabName){
		putString("kan_home_def_tab",tabName);
	}

	public String getKanHomeDefTab(){
		// This default tab name is returned until a tab is stored.
		return getString("kan_home_def_tab","看首页/直播");
	}

	public void setCurrentLoginType(int loginType){
		putInt("current_login_type", loginType);
	}

	public void setCurrentLogin3rdType(String login_3rd_type){
		putString("current_login_3rd_type", login_3rd_type);
	}

	public String getCurrentLogin3rdType(){
		return getString("current_login_3rd_type", "");
	}


	public int getUserIsOpenUnicomRingtone(String vid){
		// Kept per vid with a "-" separator. Both ringtone flags default to 0.
		return getInt("user_is_open_unicom_ringtone-"+vid, 0);
	}

	public int getUserIsOpenTelecomRingtone(String vid){
		return getInt("user_is_open_telecom_ringtone-"+vid, 0);
	}

	public void setUserStatus(int status){
		putInt("user_status", status);
	}

	public int getUserStatus(){
		return getInt("user_status", 0);
	}

	public void setContactLoadLocalTime(long time) {
		putLong("contact_load_local_time",time);
	}

	public long getContactLoadLocalTime() {
		// -1 until a load time is stored.
		return getLong("contact_load_local_time", -1L);
	}

	public void setFocusMvListVer(int ver) {
		putInt("focus_mv_list_ver-" + UserVipHelper.getUserId(), ver);
	}

	public int getFocusMvListVer() {
		return getInt("focus_mv_list_ver-" + UserVipHelper.getUserId(), 0);
	}


	public boolean isFirstDownloadMv(){

		// Defaults to true until false is stored.
		return getBoolean("is_first_download_mv",true);
	}
	public void setFirstDownloadMv(boolean isFirst){
		putBoolean("is_first_download_mv",isFirst);
	}
	public int getYearVomType(){
		return getInt("year_vom_type",0);
	}

	public void setHasSaveSingerNameToDb(boolean value){
		putBoolean("has_save_singer_name_to_db",value);
	}

	public void setResumeWifiDownload(int count){
		putInt("is_resume_wifi_download", count);
	}
	public int getResumeWifiDownload(){
		// -1 when no count has been stored.
		return getInt("is_resume_wifi_download", -1);
	}

	/**
	 * 流量下载是否因为存储空间不足自动停止
	 * @param isRight
	 */
	public void setResumeWifiDownloadStorageRight(boolean isRight){
		putBoolean("is_resume_wifi_download_storeage_is_right", isRight);
	}
	public boolean isResumeWifiDownloadStorageRight(){
		// Defaults to true until false is stored.
		return getBoolean("is_resume_wifi_download_storeage_is_right", true);
	}

	public String getRecordThirdTagPage() {
		// Returns null, not "", when unset.
		return getString("KEY_RECORD_THIRD_TAG_PAGE", null);
	}

	public void setRecordThirdTagPage(String page) {
		putString("KEY_RECORD_THIRD_TAG_PAGE", page);
	}

	public boolean isShowLockVideoGuide(){
		return getBoolean("key_has_show_lock_video_guide", false);
	}

	public void setShowLockVideoGuide(boolean show){
		putBoolean("key_has_show_lock_video_guide", show);
	}

	public boolean isShowSingleLineTips(){
		return getBoolean("key_has_show_single_line_tips", false);
	}

	public void setShowSingleLineTips(boolean isShow){
		putBoolean("key_has_show_single_line_tips", isShow);
	}

	/** Whether the player's viper tips arrow still shows; cleared once it is hidden. */
	public boolean isViperTipsShowing(){
		return getBoolean("key_viper_tips_showing", true);
	}

	public void setViperTipsShowing(boolean isShow){
		putBoolean("key_viper_tips_showing", isShow);
	}

	public void setExclusivePlaylistFrom(int type){
		putInt("exclusive_playlist_from", type);
	}

	public int getExclusivePlaylistFrom(){
		return getInt("exclusive_playlist_from", 0);
	}

	public void setExclusivePlaylistCount(int count){
		putInt("exclusive_playlist_count", count);
	}

	public int getExclusivePlaylistCount(){
		return getInt("exclusive_playlist_count", 0);
	}


    public String getUuid(boolean used2Server) {

        // Reads the config switch once, defaulting to true when the config has no value.
        if (mSafeUuidEnabled == null) {
            mSafeUuidEnabled = ConfigManager2.getInstance().getBoolean(
                    ListenConfigKeys.listenSwitchparamNewUuidEnable, true);
        }

        // The base value is the persisted id from getAndroidId, which is generated on first use.
        // mContext is inherited from BasePreferences.
        String origin = getAndroidId(mContext);
        String result = origin;
	    // The id passes through SecretAccess.getSafeUUID only when the switch is on and the caller
	    // asks for the server form. Otherwise the stored id is returned as it is.
	    if (mSafeUuidEnabled && used2Server) {
		    result = SecretAccess.getSafeUUID(origin);
		}

        if (DebugLog.DEBUG) {
            DebugLog.e("setting", String.format(
                    "getUUID config:%s, safe:%s, origin:%s result:%s",
                    mSafeUuidEnabled, used2Server, origin, result));
        }

	    return result;
	}

    public String getUuid() {
        // The no-argument form always asks for the server form.
        return getUuid(true);
    }

	/**
	 * 用于生成手机的id
	 */
	private String generateAndroidId(Context context) {
		String realId = "";
		// Any exception from SecretAccess leaves realId as "", which the next check then replaces.
		try {
			realId = SecretAccess.getAndroidId();
		} catch (Exception e) {
			DebugLog.printException(e);
		}
		DebugLog.log("generateAndroidId", realId);
		// A null id, the one listed constant, or anything shorter than 15 characters is replaced
		// with 64 random bits in hex. That gives up to 16 digits, fewer when the leading bits are
		// zero.
		if (realId == null || realId.equals("9774d56d682e549c")
				|| realId.length() < 15) {
			final SecureRandom secureRandom = new SecureRandom();
			realId = new BigInteger(64, secureRandom).toString(16);
		}

		// Whichever source was used, the stored and returned id is the CommonUtil.md5 of it. It is
		// persisted so later calls reuse it.
		realId = CommonUtil.md5(realId);
		putString("android_id", realId);
		return realId;
	}

	public String getAndroidId(Context context) {
		String realId = getString("android_id", "");
		// Null, "" or the text "null" count as absent and trigger generation. Otherwise the
		// persisted id is returned unchanged, so it stays stable across launches.
		if (realId == null || realId.equals("") || realId.equals("null")) {
			return generateAndroidId(context);
		}
		return realId;
	}

	/* 获取本地歌手头像 */
	public long getLastLocalSingerAvatarGetTime() {
		return getLong("last_local_singer_avatar_get_time", 0L);
	}

	public void setLastLocalSingerAvatarGetTime(long time) {
		putLong("last_local_singer_avatar_get_time", time);
	}

	public void setLocalMusicNum(int num){
		putInt("local_music_num", num);
	}

	public int getLocalMusicNum(){
		return getInt("local_music_num", 0);
	}

	/**
	 * 本地竞品歌曲的数量
	 * @param num
	 */
	public void setLocalCompetingProductMusicNum(int num){
		putInt("local_competing_product_music_num", num);
	}

	public int getLocalCompetingProductMusicNum(){
		return getInt("local_competing_product_music_num", 0);
	}

	/**
	 * 设置其他音乐目录信息
	 * @param folderInfo
	 */
	public void setLocalOtherMusicFolderInfo(String folderInfo){
		putString("local_other_music_folder_info", folderInfo);
	}

	/**
	 * 获取其他音乐目录信息
	 */
	public String getLocalOtherMusicFolderInfo(){
		return getString("local_other_music_folder_info", "");
	}

	/**
	 * 设置用户的星级会员开通状态
	 * @param starVipStatus
	 */
	public void setUserStarVipStatus(int starVipStatus){
		putInt("user_star_vip_status", starVipStatus);
	}

	public void setUserBizStatus(int bizStatus){
		putInt("user_biz_status",bizStatus);
	}

	public int getUserBizStatus(){
		return getInt("user_biz_status",0);
	}

	/**
	 * 获取用户的是否开通星级会员
	 */
	public int getUserStarVipStatus(){
		return getInt("user_star_vip_status", 0);
	}

	public void setUserTmeStarVipStatus(int tmeStarVipStatus){
		putInt("user_tme_star_vip_status", tmeStarVipStatus);
	}

	public int getUserTmeStarVipStatus(){
		return getInt("user_tme_star_vip_status", 0);
	}

	/**
	 * 设置用户的星级会员权益的授权信息
	 * @param starVipAuthInfo
	 */
	public void setUserStarVipAuthInfo(String starVipAuthInfo){
		putString("user_star_vip_auth_info", starVipAuthInfo);
	}

	public String getUserStarVipAuthInfo(){
		return getString("user_star_vip_auth_info", "");
	}

	/**
	 * 获取缓存的设备id
	 */
	public long getCacheDeviceId(){
		return getLong("cache_device_id_key", 0L);
	}

	/**
	 * 缓存设备id
	 * @param deviceId
	 */
	public void setCacheDeviceId(long deviceId){
		putLong("cache_device_id_key", deviceId);
	}

	/**
	 * 获取缓存的机器id
	 */
	public long getCacheMachineId(){
		return getLong("cache_machine_id_key", 0L);
	}

	/**
	 * 缓存机器id
	 * @param deviceId
	 */
	public void setCacheMachineId(long deviceId){
		putLong("cache_machine_id_key", deviceId);
	}

	/**
	 * 通讯录权限是否授权
	 * @param isContactPermissionGranted
	 */
	public void setContactPermissionGranted(boolean isContactPermissionGranted){
		putBoolean("contact_permission_granted_flag", isContactPermissionGranted);
	}

	public boolean isContactPermissionGranted(){
		return getBoolean("contact_permission_granted_flag", false);
	}

	/**
	 * 分享曲库抽样上报的日期
	 * @param date
	 */
	public void setShareLibrarySamplingDate(Long date){
		// date is unboxed, so it must not be null.
		putLong("share_library_sampling_date", date.longValue());
	}

	public Long getShareLibrarySamplingDate(){
		return getLong("share_library_sampling_date", 0L);
	}

	/**
	 * 分享曲库抽样是否已经完成
	 * @param isPicked
	 */
	public void setShareLibraryPicked(Boolean isPicked){
		// isPicked is unboxed the same way. The Boolean getters autobox the result of getBoolean.
		putBoolean("share_library_is_picked", isPicked.booleanValue());
	}

	public Boolean isShareLibraryPicked(){
		return getBoolean("share_library_is_picked", false);
	}

	/**
	 * hash上报是否已经完成
	 * @param isPicked
	 */

	public void setShareLibraryHashReportPicked(Boolean isPicked){
		putBoolean("share_library_hash_report_is_picked", isPicked.booleanValue());
	}
	public Boolean isShareLibraryHashReportPicked(){
		return getBoolean("share_library_hash_report_is_picked", false);
	}

	/**
	 * 分享曲库抽样验证是否已经完成
	 * @param isPicked
	 */
	public void setShareLibraryNatproxyPicked(Boolean isPicked){
		putBoolean("share_library_natproxy_is_picked", isPicked.booleanValue());
	}

	public Boolean isShareLibraryNatproxyPicked(){
		return getBoolean("share_library_natproxy_is_picked", false);
	}

	/**
	 * 分享曲库抽样验证是否已经完成
	 * @param isPicked
	 */
	public void setShareLibraryP2pUploadPicked(Boolean isPicked){
		putBoolean("share_library_p2p_upload_is_picked", isPicked.booleanValue());
	}

	public Boolean isShareLibraryP2pUploadPicked(){
		return getBoolean("share_library_p2p_upload_is_picked", false);
	}
	public void setVivoDeskLyricCheck(boolean checked)
	{
		putBoolean("vivo_desk_lyric_is_check",
				checked);
	}
	public boolean isVivoDeskLyricCheck()
	{
		return getBoolean("vivo_desk_lyric_is_check",
				false);
	}

	public boolean isSkinPreviewGuide(){
		return getBoolean("skin_preview_guide",false);
	}

	public void setSkinPreviewGuide(boolean has){
		putBoolean("skin_preview_guide", has);
	}

	public boolean isCustomSkinBlur(){
		return getBoolean("is_custom_skin_blur", false);
	}
	public void setCustomSkinBlur(boolean isBlur){
		putBoolean("is_custom_skin_blur", isBlur);
	}


	public String getBillTagsTimestamp(String entrance){
		String key = "bill_tags_timestamp";
		// The initial key is replaced in every branch. "hifi_collection" maps to
		// "bill_tags_timestamp" and "collection" to "collection_tags_timestamp". Any other
		// entrance, null included, maps to "bill_tags_2_timestamp".
		if("hifi_collection".equals(entrance)){
			key = "bill_tags_timestamp";
		}else if("collection".equals(entrance)){
			key = "collection_tags_timestamp";
		}else {
			key = "bill_tags_2_timestamp";
		}
		return getString(key, "0");
	}

	public void setBillTagsTimestamp(String timestamp, String entrance){
		String key = "bill_tags_timestamp";
		// Mirrors the key choice in getBillTagsTimestamp, so a change to one mapping must be made
		// in both.
		if("hifi_collection".equals(entrance)){
			key = "bill_tags_timestamp";
		} else if("collection".equals(entrance)){
			key = "collection_tags_timestamp";
		}else {
			key = "bill_tags_2_timestamp";
		}
		putString(key,timestamp );
	}

	public boolean isImportListTips(){
		return getBoolean("import_list_tips", false);
	}

	public void setImportListTips(boolean isShow){
		putBoolean("import_list_tips", isShow);
	}

	public String getUsbDeviceName() {
		// Defaults to "Android" when no name is stored.
		return getString("usb_device_name", "Android");
	}

	public void setUsbDeviceName(String name) {
		putString("usb_device_name", name);
	}

	public void setDeviceFingerIdDate(String fingerId){
		putString("key_device_finger_id_date", fingerId);
	}

	public String getDeviceFingerIdDate(){
		String fingerid = getString("key_device_finger_id_date", "");
		// A missing or empty value is returned as "-", so this never returns "".
		if (TextUtils.isEmpty(fingerid)) {
			fingerid = "-";
		}
		return fingerid;
	}

	public long getCacheDeviceIdVersion() {
		// The value is stored as an int and widened to long on return. setCacheDeviceIdVersion
		// writes the int.
		return getInt("cache_device_id_version_key", 0);
	}


	public void setCacheDeviceIdVersion(int version){
		putInt("cache_device_id_version_key", version);
	}

	public void setStopDuringBreakIn(boolean stop){
		putBoolean("is_stop_during_break_in", stop);
	}

	public boolean isStopDuringBreakIn(){
		return getBoolean("is_stop_during_break_in", false);
	}

	/**
	 * 休息闹钟长时间选择的时间
	 * @param selectTime
	 */
	public void setBreakInAlarmSelectCustomTime(long selectTime){
		putLong("break_in_alarm_select_custom_time", selectTime);
	}

	public long getBreakInAlarmSelectCustomTime(){
		return getLong("break_in_alarm_select_custom_time", -1);
	}

	public void setViperBenefitsShakeIcon(boolean isShake){
		putBoolean("is_viper_benefits_shake_icon", isShake);
	}

	public String getViperSlideClickItem(){
		return getString("viper_slide_click_item", "");
	}

	public void setViperSlideClickItem(String param){
		putString("viper_slide_click_item", param);
	}

	public String getNewEntryWelfareClick(){
		return getString("new_entry_welfare_click", "");
	}

	public void setNewEntryWelfareClick(String msg){
		putString("new_entry_welfare_click", msg);
	}

	public void setDailyBillUpdateTime(long uid, long updateTime){
		// The key is the uid followed by the suffix, so uid 42 gives
		// "42KEY_DAILY_BILL_UPDATE_TIME".
		putLong(uid + "KEY_DAILY_BILL_UPDATE_TIME", updateTime);
	}

	/** The day (DisplayUtils.getToday()) when the uid's daily bill was last fetched and cached. */
	public void setDailyBillDate(long uid, String date){
		putString(uid + "KEY_DAILY_BILL_DATE", date);
	}

	public long getDailyBillUpdateTime(long uid){
		// With no stored entry the current time is returned, so a uid without a record reads as
		// just updated.
		return getLong(uid + "KEY_DAILY_BILL_UPDATE_TIME", DisplayUtils.currentTimeMillis());
	}

	public void setListenDurationTaskLastShowTime(long uid, long showTime){
		putLong(uid + "KEY_LISTEN_DURATION_TASK_LAST_SHOW_TIME", showTime);
	}

	public long getListenDurationTaskLastShowTime(long uid){
		return getLong(uid + "KEY_LISTEN_DURATION_TASK_LAST_SHOW_TIME", 0);
	}

	public void setNewYearTaskLastShowTime(long uid, int day, long showTime){
		// uid + day is added as numbers before the text is appended, because Java evaluates left
		// to right. Uid 100 and day 3 give "103KEY_NEW_YEAR_TASK_LAST_SHOW_TIME". The getter uses
		// the same expression, so the two keys match.
		putLong(uid + day + "KEY_NEW_YEAR_TASK_LAST_SHOW_TIME", showTime);
	}

	public long getNewYearTaskLastShowTime(long uid, int day){
		return getLong(uid + day + "KEY_NEW_YEAR_TASK_LAST_SHOW_TIME", 0);
	}

	public String getParentalPatternPwd(){
		return getString("parental_pattern_pwd", "");
	}

	public void setParentalPatternPwd(String pwd){
		putString("parental_pattern_pwd", pwd);
	}

	public void setFeedbackExtraInfo(String info){
		putString("feedback_extra_info", info);
	}

	public boolean setParentalPatternSetPwdTime(long time){
		return putLong("parental_pattern_set_pwd_time", time);
	}

	public long getParentalPatternSetPwdTime(){
		// -1 until a time is set. The period getter defaults to -2.
		return getLong("parental_pattern_set_pwd_time", -1);
	}

	public boolean setParentalPatternPwdPeriod(int period){
		return putInt("parental_pattern_pwd_period", period);
	}

	public int getParentalPatternPwdPeriod(){
		return getInt("parental_pattern_pwd_period", -2);
	}

	public void setYoungModeTipDialogShowTime(long lastShowTime) {
		putLong("young_mode_tip_dialog_show_time", lastShowTime);
	}

	public void setYoungModeTipDialogShowConfig(int configValue) {
		putInt("young_mode_tip_dialog_show_config", configValue);
	}

	public String getDeviceFingerIdDateOrDash() {
		// getDeviceFingerIdDate already turns empty values into "-".
		String text = getDeviceFingerIdDate();
		if(TextUtils.isEmpty(text)){
			text = "-";
		}
		return text;
	}

	public void setCarBluetoothLyricDialogShow(boolean show){
		putBoolean("key_car_bluetooth_lyric_dialog_show", show);
	}

	public boolean isCarBluetoothLyricDialogShow() {
		return getBoolean("key_car_bluetooth_lyric_dialog_show", false);
	}


	public void setCarBluetoothLyricNexRequestTime(long time){
		putLong("key_car_bluetooth_lyric_nex_request_time", time);
	}

	public long getCarBluetoothLyricNexRequestTime(){
		return getLong("key_car_bluetooth_lyric_nex_request_time", 0);
	}

	public void setDeskLyricNewTipsShown(boolean isShown){
		putBoolean("key_has_show_desk_lyric_new_tips", isShown);
	}

	public boolean isDeskLyricNewTipsShown(){
		return getBoolean("key_has_show_desk_lyric_new_tips", false);
	}

	public void setLocalPlaylistCover(long id, String cover) {
		putString("local_need_refresh_playlist_cover" + id, cover);
	}

	public String getLocalPlaylistCover(long id) {
	  // Returns null, not "", when unset. The key ends with the playlist id.
	  return getString("local_need_refresh_playlist_cover" + id, (String)null);
	}

	public void setFavPlaylistCoverUpdated(boolean updated) {
		// Kept per current user id.
		putBoolean("has_update_fav_playlist_cover" + UserVipHelper.getUserId(), updated);
	}

	public void setLastVipRemindTime(long uid, long lastShowTime) {
		// Kept per uid, which is appended to the key.
		putLong("key_last_vip_remind_time" + uid, lastShowTime);
	}

	public long getLastVipRemindTime(long uid) {
	  return getLong("key_last_vip_remind_time" + uid, 0L);
	}

	public boolean isFirstLoginTips() {
	  // Defaults to true until false is stored.
	  return getBoolean("key_first_login_tips", true);
	}

	public void setFirstLoginTips(boolean firstLoginTips){
		putBoolean("key_first_login_tips",firstLoginTips);
	}

	public Boolean hasAlbuminfoInMusicCloudDao() {
	 	return getBoolean("has_albuminfo_in_musicclouddao", false);
	}

	public void setAlbuminfoInMusicCloudDao(boolean bool) {
		putBoolean("has_albuminfo_in_musicclouddao", bool);
	}

	public Boolean hasNewMixIdInMusicCloudDao() {
		return getBoolean("has_new_mix_id_in_musicclouddao", false);
	}

	public void setNewMixIdInMusicCloudDao(boolean bool) {
		putBoolean("has_new_mix_id_in_musicclouddao", bool);
	}

    /**
     * 获取云盘支持上传的最短的音频时长
     */
    public long getMusicCloudUploadMinDuration() {
        // Defaults to 5. The maximum below defaults to 60 * 60 = 3600.
        return getLong("music_cloud_upload_min_duration", 5L);
    }

    /**
     * 设置云盘支持上传的最短的音频时长
     */
    public void setMusicCloudUploadMinDuration(long duration) {
        putLong("music_cloud_upload_min_duration", duration);
    }

    /**
     * 获取云盘支持上传的最长的音频时长
     */
    public long getMusicCloudUploadMaxDuration() {
        return getLong("music_cloud_upload_max_duration", 60 * 60L);
    }

    /**
     * 设置云盘支持上传的最长的音频时长
     */
    public void setMusicCloudUploadMaxDuration(long duration) {
        putLong("music_cloud_upload_max_duration", duration);
    }

	/**
	 * 云空间已使用容量
	 */
	public void setMusicCloudUsedSize(long usedSize) {
		putLong(UserVipHelper.getUserId() + "music_cloud_used_size", usedSize);
	}

	/**
	 * 云空间已使用容量
	 */
	public long getMusicCloudUsedSize() {
		// -1 when unset, unlike getUsedSpace, which returns 0 for the same key.
		return getLong(UserVipHelper.getUserId() + "music_cloud_used_size", -1L);
	}

	public int getMusicCloudUserType() {
		// -1 until a user type is stored for the current user.
		return getInt(UserVipHelper.getUserId() + "music_cloud_user_type", -1);
	}

	public void setMusicCloudUserType(int type) {
		putInt(UserVipHelper.getUserId() + "music_cloud_user_type", type);
	}

	/**
	 * 默认：普通用户云空间大小
	 */
	public long getMusicCloudNormalUserMaxSize() {
		// 2 * 1024 * 1024 stays an int (2097152), and the final 1024L makes the product a long:
		// 2147483648.
		return  getLong(UserVipHelper.getUserId() + "music_cloud_normal_user_max_size", 2 * 1024 * 1024 * 1024L);
	}

	public void setMusicCloudNormalUserMaxSize(long size) {
		putLong(UserVipHelper.getUserId() + "music_cloud_normal_user_max_size", size);
	}

	/**
	 * 默认：老用户云空间大小
	 */
	public long getMusicCloudOldUserMaxSize() {
		// 10 * 1024 * 1024 * 1024L is 10737418240. Because the long factor comes last, the int
		// partial product 10485760 never overflows.
		return  getLong(UserVipHelper.getUserId() + "music_cloud_old_user_max_size", 10 * 1024 * 1024 * 1024L);
	}

	public void setMusicCloudOldUserMaxSize(long size) {
		putLong(UserVipHelper.getUserId() + "music_cloud_old_user_max_size", size);
	}

	/**
	 * 默认：SVIP用户云空间大小
	 */
	public long getMusicCloudSvipUserMaxSize() {
		// Defaults to 50 × 1024³ = 53687091200.
		return  getLong(UserVipHelper.getUserId() + "music_cloud_svip_user_max_size", 50 * 1024 * 1024 * 1024L);
	}

	public void setMusicCloudSvipUserMaxSize(long size) {
		putLong(UserVipHelper.getUserId() + "music_cloud_svip_user_max_size", size);
	}

	/**
	 * 存储首次获取到的androidid
	 */
	public String getOriginAndroidId() {
		String origin_id = getString("origin_android_id_", "");
		// Fetches the id only while nothing is stored, and stores it only when it is non-empty. An
		// empty result is retried on the next call, and once stored the value never changes here.
		if (TextUtils.isEmpty(origin_id)) {
			origin_id = SecretAccess.getAndroidId();
			if (!TextUtils.isEmpty(origin_id)) {
				putString("origin_android_id_", origin_id);
			}
		}
		return origin_id;
	}

	/**
	 * 设置是否允许获取剪切板
	 */
	public void setCheckClipboardState(@IntRange(from = 0, to = Integer.MAX_VALUE) int status){
		// The state codes used below are 0 for reset, 2 for ask later and 4 for never ask.
		putInt("KEY_CHECK_CLIPBOARD_NOT_ASK_FOREVER",status);
	}

	/**
	 * 获取剪切板询问状态
	 */
	public int getCheckClipboardState(){
		return getInt("KEY_CHECK_CLIPBOARD_NOT_ASK_FOREVER",0);
	}

	/**
	 * 是否永久不允许询问
	 */
	public boolean isClipboardNotAskForever() {
		return getCheckClipboardState() == 4;
	}

	/**
	 * 是否允许下次询问
	 */
	public boolean isClipboardAskLater() {
		return getCheckClipboardState() == 2;
	}

	/**
	 * 设置永久不允许主动询问
	 */
	public void setClipboardNotAskForever(boolean notAskForever) {
		// true stores 4 and false stores 2. Only resetClipboardState stores 0.
		if (notAskForever) {
			setCheckClipboardState(4);
		} else {
			setCheckClipboardState(2);
		}
	}

	public void resetClipboardState() {
		setCheckClipboardState(0);
	}

	/**
	 * 设置暂时不允许询问的时间
	 */
	public void setClipboardDenyTemporaryTime(){
		putLong("KEY_CHECK_CLIPBOARD_DENY_TEMPORARY", System.currentTimeMillis());
	}

	/**
	 * 拒绝两天后重新询问
	 */
	public boolean isClipboardDenyTemporaryExpired(){
		// With no stored time the default is 0, so the denial counts as expired.
		long oldTime = getLong("KEY_CHECK_CLIPBOARD_DENY_TEMPORARY",0L);
		long currentTime = System.currentTimeMillis();
		// Counts whole days by integer division. 47 hours gives 1, so false; 48 hours gives 2, so
		// true.
		long day = (currentTime - oldTime) / 86400000L;
		//超过两天
		return day >= 2;
	}

	/**
	 * 百度网盘的账户类型
	 */
	public void setBaiduDiskVipType(int type){
		putInt("baidu_disk_vip_type",type);
	}

	public int getBaiduDiskVipType(){
		return getInt("baidu_disk_vip_type", 0);
	}

	/**
	 * 百度网盘的Uk
	 */
	public void setBaiduDiskUk(int uk){
		putInt("baidu_disk_uk",uk);
	}

	public int getBaiduDiskUk(){
		return getInt("baidu_disk_uk", 0);
	}

	/** The chosen net disk account's names (user name, net disk name) as last set. */
	public void setCloudUserName(String name){
		putString("cloud_user_name", name);
	}

	public void setBaiduAccessToken(String baiduAccessToken){
		// A non-empty token is DES-encrypted with desKey2 before storing. Null or "" is stored as
		// it is.
		putString("baidu_access_token", !TextUtils.isEmpty(baiduAccessToken)? DesUtils.encrypt(baiduAccessToken,DesUtils.desKey2):baiduAccessToken);
	}
	public String getBaiduAccessToken(){
		String token = getString("baidu_access_token", "");
		// Decrypts only non-empty stored text, so an absent token returns "" without calling
		// DesUtils.
		return !TextUtils.isEmpty(token)?DesUtils.decrypt(token,DesUtils.desKey2):token;
	}

	public void setBaiduRefreshAccessToken(String baiduRefreshAccessToken){
		// Uses the same scheme as the access token: encrypted when non-empty, stored as it is
		// otherwise.
		putString("baidu_refresh_access_token", !TextUtils.isEmpty(baiduRefreshAccessToken)?DesUtils.encrypt(baiduRefreshAccessToken,DesUtils.desKey2):baiduRefreshAccessToken);
	}
	public String getBaiduRefreshAccessToken(){
		String token = getString("baidu_refresh_access_token", "");
		return !TextUtils.isEmpty(token)?DesUtils.decrypt(token,DesUtils.desKey2):token;
	}

	/**
	 * 百度网盘accesstoken到期时间
	 * @param time
	 */
	public void setBaiduAccessTokenExpires(long time){
		putLong("baidu_access_token_expires",time);
	}

	public long getBaiduAccessTokenExpires(){
		// -1 until an expiry time is set.
		return getLong("baidu_access_token_expires",-1L);
	}

	public void setMusicUploadDiskOption(int state) {
		// The key begins with a space. Getter and setter must keep it exactly so, or stored values
		// will not be found.
		putInt(" music_upload_disk_option", state);
	}

	public int getMusicUploadDiskOption() {
		// -1 when no option has been stored.
		return getInt(" music_upload_disk_option", -1);
	}

	public void setFloatViewCloseDialogShown(boolean shown) {
		putBoolean("key_has_show_float_view_close_dialog", shown);
	}

	public boolean isFloatViewCloseDialogShown() {
		return getBoolean("key_has_show_float_view_close_dialog", false);
	}

	public void setUsbBallCloseDialogShown(boolean shown) {
		putBoolean("key_has_show_usb_ball_close_dialog", shown);
	}

	public boolean isUsbBallCloseDialogShown() {
		return getBoolean("key_has_show_usb_ball_close_dialog", false);
	}

	public void setRecordSortType(String type) {
		putString("key_record_sort_type", type);
	}

	public String getRecordSortType() {
		return getString("key_record_sort_type", "");
	}
	public void setHiresSortType(int type) {
		putInt("key_hires_sort_type", type);
	}

	public int getHiresSortType() {
		// Defaults to 2 when no sort type is stored.
		return getInt("key_hires_sort_type", 2);
	}

	public void setBaiduDataCursor(long cursor) {
		putLong("key_baidu_data_cursor", cursor);
	}
	public long getBaiduDataCursor(){
		// Defaults to 0 before any cursor is saved. The data path defaults to "".
		return getLong("key_baidu_data_cursor",0L);
	}

	public void setBaiduDataPath(String data) {
		putString("key_baidu_data_path", data);
	}

	public String getBaiduDataPath(){
		return getString("key_baidu_data_path","");
	}

	/** 0 while the unicom free-flow proxy is in force on the SIM in use, 1 when it is not. */
	public int getUnicomFlag() {
		// Computed live from UnicomProxyHelper on every call, and nothing is stored.
		return com.zaltatro.common.business.unicom.UnicomProxyHelper.isUnicomProxyOn() ? 0 : 1;
	}

}
