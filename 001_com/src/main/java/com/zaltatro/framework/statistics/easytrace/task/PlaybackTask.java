/*
 * Collects per-song playback data and turns it into one playback trace event. The static
 * recordPlayback creates or updates a PlaybackRecord held in a static map under a caller-given
 * key. A task built later with that key looks the record up, and assembleKeyValueList turns it
 * into key-value fields before removing the map entry. While assembling, it also reads play counts
 * from the DAOs, the audio output device, the EQ preset and VIP state. It then adds listening time
 * to the cached user-grade info, broadcasts the play duration and records playlist plays.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.useraccount.UserGradeInfoNew;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.personalfm.FmCacheHolder;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.filemanager.dao.FilePlayDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.dao.VideoPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.SpecialPlayRecorder;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.entity.PlaybackRecord;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PlaybackTask extends ItemTask {

	/**
	 * Records waiting to be reported, keyed by the caller's playback key; filled by recordPlayback
	 * and emptied entry by entry during assembly. This is a plain HashMap shared by all instances.
	 */
	private static Map<String, PlaybackRecord> playbackRecords = new HashMap<String, PlaybackRecord>(0);
	private static Map<String, Object> pendingKeys = new HashMap<String, Object>();

	/**
	 * Null when a key-based constructor found no entry; assembly then adds nothing at all, not
	 * even the base fields.
	 */
	protected final PlaybackRecord record;
	/**
	 * Global switch copied into records by recordPlayback and withEnabledFlag, changed through
	 * setEnabled.
	 */
	private static boolean enabled = true;
	/**
	 * Set only by the key-based constructors and used to drop the map entry after assembly; stays
	 * null for the record-based constructor, which leaves the map untouched.
	 */
	private String key;

	
	public PlaybackTask(Context context, PlaybackRecord r) {
		super(context, EasyTraceIds.PLAYBACK);
		
		this.record = r;
		
	}
	
	/**
	 * Clears the skipped flag on the looked-up record, so assembly adds no exclusive-USB fields
	 * for it.
	 */
	public PlaybackTask(Context context, String key) {
		super(context, EasyTraceIds.PLAYBACK);
		
		this.record = playbackRecords.get(key);
		
		if (null!=this.record) {
			this.record.setSkipped(false);
		}
		
		this.key = key;
	}
	
	/**
	 * When skipped is true, assembly adds svar4 and reports pointUrl, stored here as the original
	 * URL, under ivar3.
	 */
	public PlaybackTask(Context context, String key, boolean skipped, String pointUrl) {
		super(context, EasyTraceIds.PLAYBACK);
		
		this.record = playbackRecords.get(key);
		
		if (null!=this.record) {
			this.record.setSkipped(skipped);
			record.setOriginalUrl(pointUrl);
		}
		
		this.key = key;
	}
	
	/**
	 * One day in milliseconds, 86,400,000, which still fits in an int; caps a single reported play
	 * duration.
	 */
	private final int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
	
	/**
	 * When isPrepared is true, the record is reported as video: it gets the plugin-decode vr
	 * field, a SoundQuality label in ivar1 and pause and seek times. It skips the play mode,
	 * lyrics, sap and duration reporting.
	 */
	@Override
	protected void assembleKeyValueList() {

		if (null != record) {
			super.assembleKeyValueList();

			mKeyValueList.add("sn", record.getSongName());
			mKeyValueList.add("st", record.getEndTime());
			mKeyValueList.add("spt", record.getFileSize());
			mKeyValueList.add("ss", record.getDuration());
			mKeyValueList.add("sbr", record.getErrorCode());
			mKeyValueList.add("sh", record.getCoverUrl());
			// The mix id that fillRecordId stored through setStartTime is sent under this key.
			mKeyValueList.add("scid_albumid", record.getStartTime());
			if (DebugLog.DEBUG) {
				DebugLog.d("trace_mix", "播放流水 mix: " + record.getStartTime());
			}
			// Uses the play URL when present, else the load time as text; an empty URL with load
			// time 0 gives "0", which later clears the last special id instead of recording a
			// playlist play.
			String specialId = TextUtils.isEmpty(record.getPlayUrl()) ? String.valueOf(record.getLoadTime()) : record.getPlayUrl();
			mKeyValueList.add("special_id", specialId);

			mKeyValueList.add("sty", record.isPrepared() ? "视频" : "音频");
			if (record.isPrepared()) {
				mKeyValueList.add("vr", "插件解码");
			}

			mKeyValueList.add("isc", record.getRepeatMode());
			mKeyValueList.add("pbt", record.getPlayCount());
			mKeyValueList.add("pbr", record.getSampleRate());

			if (!record.isPrepared()) {
				mKeyValueList.add("pt", record.getPlayMode().getLabel());
			}

			// 去掉来源中的主态/客态标记
			String source = record.getSource();
			if (!TextUtils.isEmpty(source)) {
				// The owner marker is stripped only when it ends the source, the guest marker
				// wherever it occurs; setSource changes the stored value, so the checks below and
				// reportPlayDuration see the stripped source.
				if (source.endsWith("$%&主态")) {
					mKeyValueList.add("ft", "主态");
					record.setSource(source.replace("$%&主态", ""));
				}

				if (source.contains("$%&客态")) {
					mKeyValueList.add("ft", "客态");
					record.setSource(source.replace("$%&客态", ""));
				}
			}

			// Non-null only for the three personal-center playlist sources; the ';' split lets
			// element 1 serve as a cache key for ivar9 further down.
			String[] my_source = null;
			if (!TextUtils.isEmpty(record.getSource()) && (record.getSource().contains("/个人中心/自建歌单") || 
					record.getSource().contains("/个人中心/收藏歌单") || 
					record.getSource().contains("/个人中心/发布歌单"))) {
				my_source = record.getSource().split(";");

			}

			if (my_source == null) {
				// For "X##Y##Z", fo becomes "XZ/<song>" and sct "Y"; for "X##Y", fo is "X/<song>"
				// and sct "Y"; "X##" splits to one part and adds no sct.
				if (!TextUtils.isEmpty(record.getSource()) && record.getSource().contains("##")) {
					String[] arrs = record.getSource().split("##");
					if (arrs.length == 3) {
						mKeyValueList.add("fo", arrs[0] + arrs[2] + "/" + record.getSongName());
					} else {
						mKeyValueList.add("fo", arrs[0] + "/" + record.getSongName());
					}
					if (arrs.length > 1) {
						mKeyValueList.add("sct", arrs[1]);
					}
				} else {
					mKeyValueList.add("fo", record.getSource() + "/" + record.getSongName());
				}
			} else {
				mKeyValueList.add("fo", my_source[0] + "/" + record.getSongName());
			}

			// A queue index other than -1 marks a failed play and is itself sent as ehc; hasError
			// uses the same test.
			if (record.getQueueIndex() != -1) {
				mKeyValueList.add("fs", "播放错误");
				mKeyValueList.add("ehc", record.getQueueIndex());
			} else {
				// Counted as complete when both values are positive and the end time is within
				// 1000 of the stored file size, e.g. 240500 against 240000.
				if ((record.getEndTime() > 0) && (record.getUpdatedAt() > 0) && (Math.abs(record.getEndTime() - record.getFileSize()) <= 1000)) {
					mKeyValueList.add("fs", "完整播放");
					mKeyValueList.add("ehc", 0);
				} else {
					if (record.isAutoPlay()) {
						mKeyValueList.add("fs", "换码率中止");
					} else {
						mKeyValueList.add("fs", "被终止");
					}
					
					// An interrupted play reports ehc 4 when the downloaded flag is set, otherwise
					// the shared retry counter's current value.
					if (record.isDownloaded()) {
						mKeyValueList.add("ehc", 4);
					} else {
						mKeyValueList.add("ehc", KGPlayerManager.maxRetries);
					}
					
				}

				// The shared retry counter goes back to 6 after each report that is not a
				// queue-index error.
				KGPlayerManager.maxRetries = 6;
			}

			if (!record.isPrepared()) {
				mKeyValueList.add("ly", AudioSettingsPreferences.getInstance().isDesktopLyr() ? "开" : "关");
				mKeyValueList.add("ivar1", record.getSourceId());
				mKeyValueList.add("sap", (record.isDownloaded() ? "自动" : "手动"));
			} else {
				mKeyValueList.add("ivar1", SoundQuality.fromValue(record.getIndex()).getLabel());
			}
			
			mKeyValueList.add("svar1", record.getBufferTime());
			
			mKeyValueList.add("ivar2", record.getUpdatedAt());
			mKeyValueList.add("ivar12", record.getQuality());

			// Extra timing fields are sent only while extra tracing is on.
			if (DisplayUtils.isExtraTraceEnabled()) {
				mKeyValueList.add("ivar6", record.getLastPlayed());
				mKeyValueList.add("ivar8", record.getCreatedAt());
			}
			// Because of short-circuit evaluation, consumeCachedSong is called only when
			// isFromCache is false.
			if (record.isFromCache() || FmCacheHolder.getInstance().consumeCachedSong(record.getCoverUrl(), false) == 1) {
				mKeyValueList.add("ivar10", "主动播放");
			}
			// Only audio plays feed the listening-time accounting and broadcast.
			if (!record.isPrepared()) {
				reportPlayDuration(record.getUpdatedAt());
			}
			mKeyValueList.add("svar2", AudioSettingsPreferences.getInstance().isOfflineMode() ? "开" : "关");
			
			if (record.isPrepared()) {
				mKeyValueList.add("var1", record.getPauseTime());
				mKeyValueList.add("var2", record.getSeekTime());
			}

			if (DebugLog.DEBUG) {
				DebugLog.d("trace_bg", "用mPlaybackRecord isBackground :" + record.isLocal());
			}

			if (record.isLocal()) {
				mKeyValueList.add("wm", "后台");
			} else {
				mKeyValueList.add("wm", "前台");
			}

			mKeyValueList.add("PCNT", getPlayCount());

			// Runs after every getter above has been read; a task built with the same key after
			// this point finds no record and reports nothing.
			if (null!=key) {
				playbackRecords.remove(key);
			}
			
			// cus is added only when this task's event code is the playback event's code.
			if(!TextUtils.isEmpty(record.getExtension()) && EasyTraceIds.PLAYBACK.getEventCode() == mItem.getEventCode()){
				mKeyValueList.add("cus", record.getExtension());
			}
			
			// ivar3 is added by up to three branches, in this order: the retry-state label for
			// states 0 to 2, the file hash, then the original URL when skipped.
			if (record.getRetryState() == 0 || record.getRetryState() == 1
					|| record.getRetryState() == 2) {
				mKeyValueList.add("ivar3", "DJ打碟");
			}
			
			if(!TextUtils.isEmpty(record.getFileHash())){
				mKeyValueList.add("ivar3", record.getFileHash());
			}

			// Positive media types are sent as the number, -1 and -2 as the library and local
			// labels; 0 and other negatives add nothing.
			if (record.getMediaType() > 0) {
				mKeyValueList.add("ivar5", record.getMediaType());
			} else if (record.getMediaType() == -1) {
				mKeyValueList.add("ivar5", "乐库");
			} else if (record.getMediaType() == -2) {
				mKeyValueList.add("ivar5", "本地");
			}

			// A personal-center source with exactly two ';' parts loads a cached playlist entity
			// whose cloud list id and list type form ivar9, e.g. "123-1"; other sources use the
			// album tag when set.
			if (my_source != null && my_source.length == 2 && !TextUtils.isEmpty(my_source[1])) {
				CacheManager cacheManager = CacheManager.get(KGCommonApplication.getContext(), "personal_center_playing_list_data");
				GuestSpecialListEntity guestSpecialListEntity = (GuestSpecialListEntity) cacheManager.getAsObject("personal_center_list_data_" + my_source[1]);
				if (guestSpecialListEntity != null) {
					mKeyValueList.add("ivar9", guestSpecialListEntity.getCloudListId() + "-" + guestSpecialListEntity.getListType());
				}
			} else {
				if (!TextUtils.isEmpty(record.getAlbumTag())) {
					mKeyValueList.add("ivar9", record.getAlbumTag());
				}
				}
			String matches = EqManager.getCurrentPresetName();
			if (!TextUtils.isEmpty(matches)) {
				mKeyValueList.add("ivar4", matches);
			}
			mKeyValueList.add("svar3", UserVipHelper.getInt76());

			mKeyValueList.add("cs", (record.isRepeat() ? "调节音量" : "未调节音量"));
			putAudioDevice();
			if (record.isSkipped()) {
				mKeyValueList.add("svar4", "独占USB输出");
				mKeyValueList.add("ivar3", record.getOriginalUrl());
			}
			// Playlist plays are recorded with the load time cast to int, the current time and
			// day, and whether updated-at exceeds the FM threshold seconds times 1000.
			if (!TextUtils.isEmpty(specialId) && !"0".equals(specialId)) {
				final long curr = System.currentTimeMillis();
				SpecialPlayRecorder.record((int) record.getLoadTime(), specialId, curr, FavPlaylistLoader.formatDay(curr), (record.getUpdatedAt()) > PersonalFmConstants.thresholdSecondsLong * 1000);
			} else {
				SpecialPlayRecorder.lastSpecialId = "";
			}
		}
	}

	/**
	 * Speakerphone takes priority; otherwise the wired headset and Bluetooth A2DP states choose
	 * the label, and with neither on, the default speaker label stays.
	 */
	private void putAudioDevice() {
		AudioManager localAudioManager = (AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
		String value = "扬声器";

		if (localAudioManager.isSpeakerphoneOn()) {
			value = "扬声器";
		} else {
			boolean headset = localAudioManager.isWiredHeadsetOn();
			boolean bluetooth = localAudioManager.isBluetoothA2dpOn();

			if (headset && bluetooth) {
				value = "耳机,蓝牙";
			} else if (headset && !bluetooth) {
				value = "耳机";
			} else if (!headset && bluetooth) {
				value = "蓝牙";
			}
		}

		mKeyValueList.add("ds", value);
	}

	/**
	 * Video plays are counted by hash through the video DAO; audio sums the counts of every file
	 * row sharing the hash, e.g. rows with 3 and 5 give 8. An exception returns whatever sum was
	 * reached.
	 */
	private int getPlayCount() {
		int playCount = 0;

		try {
			if (record.isPrepared()) {
				playCount = VideoPlayDao.getPlayCount(record
						.getCoverUrl());
			} else {
				for(KGFile file : KGFileDao.queryByFileHash(record.getCoverUrl())){
					playCount = playCount + FilePlayDao.getPlayCount(file.getFileId());
				}
			}
		} catch (Exception e) {
			if (DebugLog.DEBUG) {
				DebugLog.e("PlaybackTask", "PlaybackTask get playcount failed!");
			}
			e.printStackTrace();
		}

		return playCount;
	}

	/**
	 * Returns 8 × filesize ÷ duration, floored, computed in float; bytes over milliseconds give
	 * kbit/s, e.g. 4,000,000 over 200,000 gives 160. A zero duration returns 0 before the
	 * division.
	 */
	public static int calcBitrate(long filesize, long duration) {
		long roundedDuration = (long)(((float)duration / 1000) + 0.5f) * 1000;

		if (DebugLog.DEBUG) {
			DebugLog.d("test", "播放统计测试 : fileSize=" + filesize + ",duration:"
					+ roundedDuration);
		}
		if (duration == 0) {
			return 0;
		}
		return (int) Math.floor(8L * filesize / (1f * duration));
	}

	/**
	 * True only for a non-empty path that lacks the temp-file suffix and exists on disk.
	 */
	public static boolean isPlayableFile(String pathKey) {
		if (TextUtils.isEmpty(pathKey)) {
			return false;
		}
		if (pathKey.endsWith(CommonConstants.TEMP_FILE_SUFFIX)) {
			return false;
		}
		File localFile = new File(pathKey);
		if (!localFile.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Creates the record for key on the first call and overwrites its fields on later calls, so
	 * all calls for one key update a single record.
	 */
	public static void recordPlayback(String key, KGMusicWrapper data,
			PlayMode playMode, long now, long bufferTime, int queueIndex,
			int repeatMode, long loadTime, boolean isDownLoaded,
			long updatedAt, long created_time, boolean isrepeat, long secs,
			boolean isAutoPlay, int retryCount, int mediaType) {

		if (DebugLog.DEBUG) {
			DebugLog.d("test", "record key : " + key);
		}

		PlaybackRecord record = playbackRecords.get(key);

		if (null == record) {
			record = new PlaybackRecord();

			playbackRecords.put(key, record);
		}

		int bitrate = data.getBitrate();
		String ivar1 = "LQ";

		KGFile file = data.getKGFile();
		if (file != null) {
			int songQualityType = file.getQualityType();

			// Falls back to the computed bitrate when none is known or the local file is missing
			// or still a temp file.
			if (bitrate == 0 || !isPlayableFile(file.getFilePath())) {
				bitrate = calcBitrate(data.getFileSize(), data.getDuration());
			}

			// 码率换算
			if (bitrate > 10000) {
				// Values above 10000 are divided by 1000, e.g. 320000 becomes 320.
				bitrate = bitrate / 1000;
			}

			// The quality label stored as source id is reported as ivar1 for audio; unlisted
			// types, and wrappers with no KGFile, keep "LQ".
			if (songQualityType == AudioQuality.QUALITY_DSD.getCode()) {
				ivar1 = "DSD";
			} else if (songQualityType == AudioQuality.QUALITY_HI_RES.getCode()) {
				ivar1 = "Hi-Res";
			} else if (songQualityType == AudioQuality.QUALITY_SUPER.getCode()) {
				ivar1 = "CD";
			} else if (songQualityType == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
				ivar1 = "蝰蛇超清";
			} else if (songQualityType == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
				ivar1 = "蝰蛇原声";
			} else {
				ivar1 = "LQ";
			}

			if (DebugLog.DEBUG) {
				DebugLog.d("test", "播放统计测试 : songName=" + file.getMusicName()
						+ ",songQualityType=" + songQualityType + ",bitrate="
						+ bitrate + ",ivar1=" + ivar1);
			}
		}

		// The flag moves from the wrapper to the record and is cleared on the wrapper, so a later
		// call with the same wrapper reads false.
		record.setActivePlay(data.isActivePlay());
		data.setActivePlay(false);
		record.setSongName(data.getBaseName() + "." + data.getExtName());
		record.setBufferTime(bufferTime);
		record.setSampleRate(bitrate);
		record.setSourceId(ivar1);

		record.setPlayMode(playMode);
		fillRecordId(data, record);

		record.setFileSize(data.getFileSize());
		record.setEnabled(enabled);
		record.setSource(String.valueOf(data.getSource()));
		record.setDisplayName(data.getDisplayName());
		if (data.hasMusic()) {
			record.setOriginType(data.getMusic().getOriginType());
		}
		record.setQueueIndex(queueIndex);
		record.setUpdatedAt(updatedAt);
		record.setTimestamp(now);
		record.setHashKey(key);
		record.setRepeatMode(repeatMode);
		record.setLoadTime(loadTime);
		record.setCreatedAt(created_time);
		// Negative seconds are clamped to 0.
		if (secs < 0) {
			record.setSeconds(0L);
		} else {
			record.setSeconds(secs);
		}

		// Quality codes map to levels 1 to 6, later sent as ivar12; unknown codes give 0.
		int quality = data.getQuality();
		if (quality == AudioQuality.QUALITY_LOW.getCode()){
			record.setQuality(1);
		} else if (quality == AudioQuality.QUALITY_HIGH.getCode()){
			record.setQuality(2);
		} else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()){
			record.setQuality(3);
		} else if (quality == AudioQuality.QUALITY_SUPER.getCode()){
			record.setQuality(4);
		} else if (quality == AudioQuality.QUALITY_HI_RES.getCode()){
			record.setQuality(5);
		} else if (quality == AudioQuality.QUALITY_DSD.getCode()){
			record.setQuality(6);
		} else {
			record.setQuality(0);
		}
		record.setDownloaded(isDownLoaded);
		record.setStartPosition(data.getStartPosition());
		record.setSourceTag(data.getSourceTag());

		// Source type 8 replaces the origin type with the playback service's current EQ preset.
		if (data.getMusic() != null) {
			record.setExtraInfo(data.getMusic().getExtraInfo());
			if(data.getMusic().getSourceType() == 8) {
				record.setOriginType(PlaybackServiceUtil.getEqPreset());
			}
		}
		// -1 为乐库，-2 为本地
		if (data.isLocalFile()
				&& FileUtils.isEncrypted(data.getFilePath())) {
			// For encrypted local files, this branch overrides any origin type set above.
			if (FileUtils.isInPublicDir(data.getFilePath())) {
				record.setOriginType(-1);
			} else {
				record.setOriginType(-2);
			}
		}
		
		// The song hash is kept in the cover-url field; getPlayCount, consumeCachedSong and the sh
		// field read it back from there.
		record.setCoverUrl(data.getHash());
		
		record.setRepeat(isrepeat);
		record.setAutoPlay(isAutoPlay);

		record.setRetryCount(retryCount);
		
		record.setMediaType(mediaType);
	}
	
	/**
	 * Uses the wrapper's mix id, or looks one up by album id, narrowed to int, and hash when it is
	 * zero or negative.
	 */
	private static void fillRecordId(KGMusicWrapper data, PlaybackRecord record) {
		long mixId = data.getMixId(); 
		if (mixId <= 0) {
			int albumId = (int)data.getAlbumId();
			String fileHash = data.getHash();
			mixId = SongDao.findMixIdByAlbumAndHash(albumId, fileHash);
		}
		record.setStartTime(mixId);
	}

	/**
	 * Stamps the current global flag on a record built elsewhere and returns the same instance.
	 */
	public static PlaybackRecord withEnabledFlag(PlaybackRecord record) {
		record.setEnabled(enabled);
		
		return record;
	}
	
	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Unknown keys give false; otherwise true when the stored queue index is not -1.
	 */
	public static boolean hasError(String key) {
		PlaybackRecord r = playbackRecords.get(key);
		
		return (null!=r) ? r.getQueueIndex()!=-1 : false;
	}
	
	public static void addPending(String key) {
		pendingKeys.put(key, null);
	}
	
	/**
	 * Negative durations return without any broadcast; durations over one day are capped at
	 * 86,400,000. The broadcast is otherwise sent even for zero or when no matching user is
	 * cached.
	 */
	private void reportPlayDuration(long playDuration) {
		if (playDuration < 0) {
			return;
		}
		if (playDuration > ONE_DAY_MILLIS) {
			playDuration = ONE_DAY_MILLIS;
		}
		Intent intent = new Intent("com.zaltatro.viper.action.listen_play_time");
		CacheManager cacheManager = CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(),
				"user_grade_info"));
		Gson mGson = new GsonBuilder().setLenient().create();
		UserGradeInfoNew model = null;
		try {
			String jsonStr = cacheManager
					.getAsString("_acache_key_user_grade_info_new");
			model = mGson.fromJson(jsonStr, UserGradeInfoNew.class);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		boolean isCurrentUser = UserGradeInfoNew.isSucceed(model) && model.userID == UserVipHelper.getLoginUserId();
		// Only a parsed, successful entry for the logged-in user is updated, and only for a
		// positive duration; e.g. 95,500 ms adds 95,500 to localMillis and 95 to diff_sec.
		if (isCurrentUser && playDuration > 0) {
			model.localMillis += playDuration;
			model.diff_sec += playDuration / 1000;
			String jsonStr = mGson.toJson(model);
			cacheManager.put("_acache_key_user_grade_info_new",
					jsonStr);
		}
		intent.putExtra("song_hash", record.getHashKey());
		// Sources containing the private FM marker send mode 1282, all others 1281.
		intent.putExtra("personal_fm_mode", record.getSource().contains("/私人FM-1") ? 1282 : 1281);
		intent.putExtra("play_duration", playDuration);
		intent.putExtra("source", record.getSource());
		BroadcastUtils.send(intent);
	}
}
