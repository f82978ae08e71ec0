package com.zaltatro.framework.service;

import android.text.TextUtils;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.PlayStreamFactory;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.PlayStream;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.player.hifi.FiioIbassoDeviceChecker;
import com.zaltatro.common.player.kgplayer.NativePlayer;
import com.zaltatro.common.player.kgplayer.PlayerErrorDefs;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.kugouplayer.AndroidPlayOptionCache;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.player.kugouplayer.NativeAudioTrack;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.quality.QualityCacheConfig;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.framework.service.entity.USBConnectionInfo;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements
		KugouPlaybackAction {
	private class FileEntry {
		long musicId;
		KGFile file;

		public FileEntry(KGFile file, long musicId) {
			this.musicId = musicId;
			this.file = file;
		}
	}

	private PlayerSession audioEngine;
	private DlnaPlayerManager audioSession;
	private ChangeNotifier backgroundTasks;
	private ThreadPoolExecutor executor;

	public static KGPlayerManager instance;
	private long kuqunStartTime;

	public PlayerHandler handler;

	public long seekTarget = -1;

	public final int modePrepare;

	public boolean isPrepared = false;

	public final int retryLimit;

	public final int statePaused;

	/**
	 * 记录当前正在播放的歌曲的路径
	 */
	private volatile String currentPath;


	/**
	 * Every access goes through a lock on this list.
	 */
	private final List<KGMusicWrapper> queuedWrappers;

	private void addWrapper(KGMusicWrapper wrapper) {
		synchronized (queuedWrappers) {
			queuedWrappers.add(wrapper);
		}
	}

	public boolean containsWrapper(KGMusicWrapper wrapper) {
		synchronized (queuedWrappers) {
			return queuedWrappers.contains(wrapper);
		}
	}

	private void cacheAndDownload(final KGMusicWrapper info) {

		// Runs only when the chosen quality is already cached and quality caching is enabled; the
		// fee query runs on the executor because it goes to the network.
		if (info.isQualityCached() && QualityCacheConfig.isEnabled() == true) {
			if (DebugLog.isDebug) {
				DebugLog.debug("dev_quality", "用户选择的音质已经缓存好，下载到本地处理");
			}
			executor.execute(new Runnable() {

				@Override
				public void run() {
					if (null != info) {
						MusicFeesResponse fee = new ListUtils().query(
								FeeChecker.toFeeParams(info), info.getFeeSource(), "download", 1);
						if (null != fee && null != fee.getSongs()) {
							int prefer = FeeChecker
									.toQualityLevel(info.getQuality());
							// Preferred level 1 is raised to 2 before matching, so a song offered
							// only at level 1 never matches.
							if (prefer == 1) {
								prefer = 2;
							}
							boolean needFee = false;
							for (int i = 0; i < fee.getSongs().size(); i++) {
								FeeSong feeSong = fee.getSongs().get(i);
								if (null != feeSong
										&& feeSong.getQuality() == prefer) {
									boolean canDownload;
									if (FeeChecker.needsVip(feeSong)) {
										canDownload = UserVipHelper.isVipMember();
									} else {
										canDownload = FeeChecker.isDownloadable(feeSong);
									}
									if (canDownload) {
										// A fee is flagged only when fee handling is on and the
										// goods are not blocked; shouldDownload still decides
										// whether a download starts.
										if (MusicFeeHelper.isFeeEnabled()
												&& MusicFeeHelper
														.isNotBlockedGoods(feeSong)) {
											needFee = true;
										}
										if (shouldDownload(info, needFee)) {
											DownloadManager.startDownload(info.getHashValue(),
													info.getQuality(), info.getSongId(),
													needFee);
											return;
										}
									}
									// The first song whose quality equals the preferred level
									// decides the outcome; the loop stops here whether or not a
									// download was started.
									return;
								}
								List<FeeSong> subList = feeSong
										.getRelatedSongs();
								if (subList != null) {
									// 只处理子列表中第一首音质匹配的歌曲
									for (final FeeSong feeSong2 : subList) {
										if (feeSong2 != null
												&& feeSong2.getQuality() == prefer) {
											boolean canDownload;
											if (FeeChecker.needsVip(feeSong2)) {
												canDownload = UserVipHelper.isVipMember();
											} else {
												canDownload = FeeChecker.isDownloadable(feeSong2);
											}
											if (canDownload) {
												if (MusicFeeHelper
														.isFeeEnabled()
														&& MusicFeeHelper
																.isNotBlockedGoods(feeSong2)) {
													needFee = true;
												}
												if (shouldDownload(
														info,
														needFee)) {
													DownloadManager
															.startDownload(
																	info.getHashValue(),
																	info.getQuality(),
																	info.getSongId(),
																	needFee);
													return;
												}
											}
											return;
										}
									}
									// Once a song carries a related list, the search ends after
									// that list even if nothing in it matched; songs later in the
									// outer list are only reached when the related list is null.
									return;
								}
							}
						}
					}
				}
			});
		}
	}

	private KGDownloadJob createDownloadJob(KGMusicWrapper wrapper,
			FileHolder holder, int priority) {
		// 下载前释放该文件之前的持有记录
		DownloadFacade.releaseHolder(
				DownloadFacade.queryJob(wrapper.getKGFile(), 81920),
				holder.getName());

		return DownloadFacade.startDownload(wrapper.getKGFile(), holder, true);
	}

	private void clearWrappers() {
		synchronized (queuedWrappers) {
			queuedWrappers.clear();
		}
	}

	protected void playNetMusic2(KGMusicWrapper currentMedia,
			boolean autoPlayOnPrepare, final long startTime, long endTime) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "playNetMusic");
		}
		boolean isMfxMode = false;
		// MFX mode is derived only when the wrapper carries a trans param; otherwise the request
		// is made without it.
		if (null != currentMedia.getTransParam()) {
			isMfxMode = MusicTransParamUtils
					.isMfxMode(currentMedia.getTransParam());
		}
		UrlRequestor requestor = new UrlRequestor(currentMedia.getHashValue(),
				currentMedia.isEncrypted(), false, false, isMfxMode);
		if (DebugLog.isDebug)
			DebugLog.debug("KGPlayerManager", "start url request");
		try {
			PlayerApmMonitor.getInstance().onRequestStart(currentMedia);
			CommNetSongUrlInfo result = requestor.request();

			if (result == null) {
				onUrlRequestFailed("请求到的url为空");
				return;
			}

			if (!result.isError()) {
				if (!TextUtils.isEmpty(result.getUrl())) {
					// The URL request blocks, so the user may have switched songs meanwhile; the
					// result is used only if this wrapper is still the current one, otherwise it
					// is dropped.
					if (currentMedia == KGPlayerManager.this.currentMedia) {
						// In DLNA mode the URL goes to the remote session and the local player is
						// neither given a source nor prepared.
						if (isDlnaMode()) {
							audioSession.playUrl(result.getUrl(),
									autoPlayOnPrepare, startTime);
							return;
						} else {
							setDataSource(result.getUrl(),
									startTime, endTime);
							KGPlayerManager.this
									.setPlayOnPrepared(autoPlayOnPrepare);
							prepare();
						}
					} else {
						if (DebugLog.isDebug)
							DebugLog.debug("KGPlayerManager",
									"当前歌曲已经发生变化");
					}
				} else {
					handlePlayError(-1000, 4096);
				}
			} else {
				// Only error code 33 is passed through to handlePlayError; every other server
				// error, an empty URL and any exception report the same fallback code.
				if (33 == result.getErrorCode()) {
					handlePlayError(-1000,
							result.getErrorCode());
				} else {
					handlePlayError(-1000, 4096);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handlePlayError(
					-1000,
					4096);
		}
		if (DebugLog.isDebug)
			DebugLog.debug("KGPlayerManager", "playNetMusic end");
	}

	/**
	 * Immutable holder; the item list is stored as given, not copied.
	 */
	private static class QueueSnapshot {
		public final int count;
		public final boolean repeat;
		public final boolean shuffle;
		public final int index;
		public final boolean fromUser;
		public final boolean fromUser2;
		public final boolean force;
		public final String tag;
		public final boolean cached;
		public final boolean cached2;
		public final List<QueueEntry> items;

		public QueueSnapshot(List<QueueEntry> items, int count, boolean repeat,
				boolean shuffle, boolean fromUser, boolean fromUser2,
				boolean force, String tag, boolean cached, boolean cached2,
				int index) {
			this.items = items;
			this.repeat = repeat;
			this.shuffle = shuffle;
			this.index = index;
			this.fromUser = fromUser;
			this.fromUser2 = fromUser2;
			this.force = force;
			this.tag = tag;
			this.cached = cached;
			this.cached2 = cached2;
			this.count = count;
		}
	}

	public PlayOptions buildPlayOptions() {
		PlayOptions playOptions = new PlayOptions();
		// Defaults apply when USB output is off: device "Android", unknown format, zero rate and
		// bits.
		boolean bUsbEnable = isUsbOutputEnabled();
		String deviceName = "Android";
		String formatType = "未知";
		int sampleRate = 0;
		int sampleBits = 0;

		if (bUsbEnable) {
			// A connected USB card's live values take priority over the cached Android output
			// options.
			if (UsbSoundCardController.getInstance().isConnected()) {
				deviceName = UsbSoundCardController.getProductName();
				sampleBits = UsbSoundCardController.getCurrentSampleBits();
				sampleRate = UsbSoundCardController.getCurrentSampleRate();
				formatType = UsbSoundCardController.getCurrentFormatName();
			} else {
				deviceName = AndroidPlayOptionCache.getInstance()
						.getDeviceName();
				sampleBits = AndroidPlayOptionCache.getInstance()
						.getBitsPerSample();
				sampleRate = AndroidPlayOptionCache.getInstance()
						.getSampleRate();
				formatType = AndroidPlayOptionCache.getInstance()
						.getFormatType();
			}
		}
		// The trimmed name is stored even when it is the default "Android".
		if (!TextUtils.isEmpty(deviceName)) {
			CommonSettingPrefs.getInstance().setUsbDeviceName(deviceName.trim());
		}
		playOptions.setDeviceName(deviceName);
		playOptions.setFormatName(formatType);
		playOptions.setSampleRate(sampleRate);
		playOptions.setSampleBits(sampleBits);

		return playOptions;
	}

	/**
	 * 根据输出设备设置播放器不支持的采样率
	 */
	private void applyUnsupportedSampleRates(AudioTypeInfo typeInfo) {
		// Only a NativePlayer accepts a sample-rate mask; any other player is left unchanged.
		if (player != null && player instanceof NativePlayer) {
			long unSupportedSampleRates;
			// The USB card's mask is used only when a non-null type info selects a nonzero audio
			// type and the card is connected; every other case, including a null argument, uses
			// the native audio track mask.
			if (typeInfo != null && typeInfo.audioType != 0
					&& UsbSoundCardController.getInstance().isConnected()) {
				unSupportedSampleRates = UsbSoundCardController.getInstance()
						.getUnSupportedSampleRates();
			} else {
				unSupportedSampleRates = NativeAudioTrack.getUnSupportedSampleRates();
				if (FiioIbassoDeviceChecker.isFiioDevice()
						|| FiioIbassoDeviceChecker.isRateLimitedDevice()) {
					// Extra bits are OR'ed into the mask on these devices, so they are added to
					// the track's own set, never replacing it.
					unSupportedSampleRates |= 0x3c00000L;
				}
			}
			((NativePlayer) player).getKugouPlayer()
					.setUnSupportedSampleRates(unSupportedSampleRates);
			if (DebugLog.isDebug) {
				// Printed in binary because the value is a bitmask.
				DebugLog.error("KGPlayerManager", "unsupport samplerate:"
						+ Long.toBinaryString(unSupportedSampleRates));
			}
		}
	}

	// 判断是否是Dsd编码歌曲
	private boolean isDsdTrack(KGMusicWrapper info) {
		boolean bDSD = false;
		if (info != null) {
			KGFile file = info.getKGFile();
			if (file != null) {
				String ext = file.getExtension();
				if (TextUtils.isEmpty(ext)) {
					// With no extension on the file, the extension of the current playback path is
					// used instead.
					ext = DisplayUtils.getExtension(
							PlaybackServiceUtil.getCurrentFilePath(), "");
				}

				DebugLog.debug("KGPlayerManager", "file:" + file.getFileName() + "  ext:" + file.getExtension());
				if (!TextUtils.isEmpty(ext)) {
					// Substring match on the extension, so any extension containing one of these
					// three names counts as DSD.
					if (ext.contains("dff") || ext.contains("dsf")
							|| ext.contains("dst")) {
						bDSD = true;
					}
				}
			}
		}
		DebugLog.debug("KGPlayerManager",
				"当前是否DSD编码歌曲：" + (bDSD ? "true" : "false"));

		return bDSD;
	}

	private MediaProbe createMediaProbe(KGMusicWrapper info) {
		if (info != null) {
			KGFile file = info.getKGFile();
			if (file != null) {
				String filepath = file.getFilePath();
				if (!TextUtils.isEmpty(filepath)
						&& FileUtils.isReadableFile(filepath)) {
					// Returns null when the wrapper, its file or a readable path is missing.
					return new MediaProbe(filepath);
				}
			}
		}

		return null;
	}

	private AudioTypeInfo buildAudioTypeInfo(KGMusicWrapper info) {
		AudioTypeInfo typeInfo = new AudioTypeInfo();
		final int nOutputMode = AudioSettingsPreferences.getInstance()
				.getOutputMode();
		// info must not be null: setupAudioType below dereferences it unconditionally.
		final boolean bDsdEncodeTrack = isDsdTrack(info);

		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "歌曲："
					+ info.getSongName() + "  " + info.getHashKey()
					+ "   是否DSD格式：" + bDsdEncodeTrack);
		}

		typeInfo.samplerate = AudioSettingsPreferences.getInstance()
				.getSampleRate();
		typeInfo.playtype = 1002;

		if (nOutputMode == 1) {
			typeInfo.audioType = 1;
		} else if (nOutputMode == 3
				&& bDsdEncodeTrack) {
			if (UsbSoundCardController.getInstance().isSupportNative()) {
				typeInfo.audioType = 16;
			} else {
				typeInfo.audioType = 1;
			}
		} else if (nOutputMode == 2
				&& bDsdEncodeTrack) {
			if (UsbSoundCardController.getInstance().isSupportDoP()) {
				typeInfo.audioType = 17;
			} else {
				typeInfo.audioType = 1;
			}
		} else {
			typeInfo.audioType = 1;
		}

		if (PlaybackServiceUtil.isUsbConnected()) {

			USBConnectionInfo connInfo = PlaybackServiceUtil
					.getUsbConnectionInfo();
			if (connInfo != null) {
				typeInfo.fd = connInfo.getFd();

				if (DebugLog.isDebug) {
					DebugLog.debug("KGPlayerManager", "设置USB连接fd："
							+ typeInfo.fd);
				}
			} else {

				// A USB connection without connection info, or no USB connection at all, resets
				// audioType and playtype to 0 and overrides the output-mode choice above, so the
				// DSD modes take effect only with a live USB connection.
				typeInfo.audioType = 0;
				typeInfo.playtype = 0;

				if (DebugLog.isDebug) {
					DebugLog.debug("KGPlayerManager", "usb 连接信息为空 。。。");
				}
			}
		} else {
			typeInfo.audioType = 0;
			typeInfo.playtype = 0;

			if (DebugLog.isDebug) {
				DebugLog.debug("KGPlayerManager", "USB 设备未连接 。。。");
			}
		}

		if (typeInfo.audioType != 0) {
			// Sample format 2 when the card supports 24- or 32-bit samples, else 1; stereo is
			// forced. Applied only when a USB audio type survived the checks above.
			boolean bOverNormalSampleFALG = UsbSoundCardController
					.getInstance().isSupportSampleFormat32()
					|| UsbSoundCardController.getInstance()
							.isSupportSampleFormat24();
			typeInfo.sampleformat = bOverNormalSampleFALG ? 2
					: 1;
			typeInfo.channels = 2;
		}

		// Runs last so it sees the final audioType, playtype and sample format.
		setupAudioType(typeInfo, info.isEncrypted());

		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager",
					"AudioType Info:" + typeInfo.toString());
		}

		return typeInfo;
	}

	/**
	 * 根据下载进度更新播放会话的缓冲百分比
	 */
	private void updateDownloadProgress(KGFile kGFile, KGDownloadJob job) {
		if (kGFile == null
				|| (audioEngine == null || !audioEngine.getFileKey().equals(
						kGFile.getFileKey())))
			return;
		if (kGFile != null) {
			KGFileDownloadInfo downloadInfo = DownloadFacade.getDownloadInfo(kGFile
					.getFileKey());
			long progress = downloadInfo != null ? downloadInfo.getDownloadedSize()
					: 0;
			if (job != null) {
				KGDownloadingInfo jobInfo = DownloadFacade.getDownloadingInfo(job
						.getJobId());
				if (jobInfo != null) {
					// A running job's live count takes priority over the stored download record.
					progress = jobInfo.getDownloadedSize();
				}
			}
			long total = kGFile.getFileSize();
			if (progress > 0) {
				// Long arithmetic keeps progress times 100 from overflowing; 3,000,000 of
				// 12,000,000 bytes gives 25. A zero size gives 0, and zero progress leaves the
				// percent untouched.
				audioEngine.setBufferPercent(total == 0 ? 0
						: (int) (progress * 100 / total));
			}
		}
	}

	public void onDownloadProgress(KGDownloadingInfo jobInfo) {
		// audioEngine must already exist; only the file key is checked for emptiness.
		if (jobInfo == null || StringUtils.isEmpty(audioEngine.getFileKey())
				|| StringUtils.isEmpty(jobInfo.getFileKey()))
			return;
		if (audioEngine.getFileKey().equals(jobInfo.getFileKey())) {
			long progress = jobInfo.getDownloadedSize();
			long total = jobInfo.getFileSize();
			// Multiplying before dividing keeps small ratios from truncating to 0: 512,000 of
			// 2,048,000 bytes gives 25. A zero or unknown size leaves the percent unchanged.
			if (total > 0) {
				int percent = (int) (progress * 100 / total);
				audioEngine.setBufferPercent(percent);
			}
		}

	}

	/**
	 * 为当前歌曲取得本地文件或边下边播的流，设置数据源并开始准备播放
	 */
	protected void playWrapper(KGMusicWrapper currentMedia,
			KGDownloadJob job, int playMode, boolean autoPlayOnPrepare,
			long start, long duration) {
		final KGFile kGFile = currentMedia.getKGFile();
		// Does nothing unless this wrapper is still the current one and has a file, so a late call
		// for a replaced song has no effect.
		if (kGFile != null && currentMedia == this.currentMedia) {
			PlayerApmMonitor.getInstance()
					.onRequestStart(currentMedia);
			PlayStream streamToPlay = PlayStreamFactory
					.create(currentMedia.getKGFile(), FileHolders.listenHolder);

			if (null == streamToPlay || !streamToPlay.isValid()) {
				try {
					// One retry after a one-second pause gives the download layer time to produce
					// a stream; on the retry only a null stream is an error, so a non-null but
					// invalid stream still goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				streamToPlay = PlayStreamFactory.create(currentMedia.getKGFile(),
						FileHolders.listenHolder);
				// 生成本地stream有问题
				if (null == streamToPlay) {
					if (DebugLog.isDebug)
						DebugLog.info("playerror",
								"stream_to_play = null");
					PlayErrorInfo errorInfo = new PlayErrorInfo();
					String str = getResString(ResourceIds.StringRes2.info_play_failure_net_music_get_failed_and_retry);
					errorInfo.setErrorMessage(str);
					errorInfo
							.setErrorCode(PlayerErrorDefs.ErrorCode.ErrorCode_1003.getCode());

					setPlayState(2);
					notifyPlayError(
							errorInfo, -100, -100);
					return;
				}
			}
			if (streamToPlay.isLocalFile()) {
				final String path = currentMedia.getFilePath();
				// The existence check uses the wrapper's file path, while the data source below is
				// the stream's local path.
				if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
					onPlayError(1, 0);
					return;
				}
				PlayerApmMonitor.getInstance().setUrlType(1L);
				// The branches are checked in this order and the first match wins: kuqun mode,
				// then HiFi or USB, then device audio type, then the vendor device checks, then
				// the default.
				if (isKuqunMode()) { // 酷群相关
					AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
					audioTypeInfo.audioType = 5;
					if (PlaybackServiceUtil.isDownSampleSong(currentMedia)) {
						audioTypeInfo
								.setSampleFormat(1);
					} else {
						audioTypeInfo
								.setSampleFormat(0);
					}
					setDataSource(streamToPlay.getLocalPath(), start,
							duration, audioTypeInfo);
				} else if (AudioSettingsPreferences.getInstance()
						.isHiFiModeEnabled()
						|| PlaybackServiceUtil.isUsbConnected()) {
					AudioTypeInfo audioTypeInfo = buildAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					applyUnsupportedSampleRates(audioTypeInfo);
					setDataSource(streamToPlay.getLocalPath(), start,
							duration, audioTypeInfo);
				} else if(useDeviceAudioType(currentMedia)){
					AudioTypeInfo audioTypeInfo = buildDeviceAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					setDataSource(streamToPlay.getLocalPath(), start,
							duration, audioTypeInfo);
				} else if (FiioIbassoDeviceChecker.isFiioDevice()) {
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = buildFiioAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					if (audioTypeInfo != null) {
						setDataSource(streamToPlay.getLocalPath(), start,
								duration, audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isIbassoDxDevice()) {
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = buildIbassoAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					if (audioTypeInfo != null) {
						setDataSource(streamToPlay.getLocalPath(), start,
								duration, audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isRateLimitedDevice()) {
					// Rate-limited devices get the sample-rate mask but no AudioTypeInfo.
					applyUnsupportedSampleRates(null);
					setDataSource(streamToPlay.getLocalPath(), start,
							duration);
				} else {
					applyUnsupportedSampleRates(null);
					// 普通模式
					AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
					if (PlaybackServiceUtil.isDownSampleSong(currentMedia)) {
						audioTypeInfo
								.setSampleFormat(1);
					} else {
						audioTypeInfo
								.setSampleFormat(0);
					}
					setDataSource(streamToPlay.getLocalPath(), start,
							duration, audioTypeInfo);
				}
				if (DebugLog.isDebug)
					DebugLog.info("KGPlayerManager",
							"setDataSource: path = "
									+ streamToPlay.getLocalPath() + ", startMs = "
									+ start);
				// Recorded only after the data source is set and before prepare, so readers see
				// the path being prepared.
				currentPath = streamToPlay.getPlayPath();

				PlayerApmMonitor.getInstance().setPlayPath(
						currentPath);
				setPlayOnPrepared(autoPlayOnPrepare);
				prepare();
			} else if (streamToPlay.isStreamFile()) {
				currentPath = streamToPlay.getPlayPath();
				PlayerApmMonitor.getInstance().setPlayPath(currentPath);
				// Stream, file key and completeness are set on the session before setDataSource;
				// the file key is what later progress callbacks compare against.
				audioEngine.setStream(streamToPlay.getStreamSource());
				audioEngine.setFileKey(kGFile.getFileKey());
				audioEngine.setComplete(streamToPlay.isComplete());
				if (streamToPlay.isComplete()) {
					PlayerApmMonitor.getInstance().setUrlType(1L);
				}
				//对酷群下载歌曲的支持
				if(isKuqunMode()) {
					AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
					audioTypeInfo.audioType = 5;
					if (PlaybackServiceUtil.isDownSampleSong(currentMedia)) {
						audioTypeInfo
								.setSampleFormat(1);
					} else {
						audioTypeInfo
								.setSampleFormat(0);
					}
					setupAudioType(audioTypeInfo,currentMedia.isEncrypted());
					setDataSource(audioEngine,start, duration, audioTypeInfo);
					
				}
				else if (AudioSettingsPreferences.getInstance()
						.isHiFiModeEnabled()
						|| PlaybackServiceUtil.isUsbConnected()) {
					AudioTypeInfo audioTypeInfo = buildAudioTypeInfo(currentMedia);
					applyUnsupportedSampleRates(audioTypeInfo);
					setDataSource(audioEngine, start, duration,
							audioTypeInfo);
				} else if(useDeviceAudioType(currentMedia)){
					AudioTypeInfo audioTypeInfo = buildDeviceAudioTypeInfo(currentMedia);
					setDataSource(audioEngine, start, duration,
							audioTypeInfo);
				} else if (FiioIbassoDeviceChecker.isFiioDevice()) {
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = buildFiioAudioTypeInfo(currentMedia);
					if (audioTypeInfo != null) {
						setDataSource(audioEngine, start, duration,
								audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isIbassoDxDevice()) {
					if (DebugLog.isDebug) {
						DebugLog.error("KGPlayerManager",
								"IBassoDX_XXX set info");
					}
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = buildIbassoAudioTypeInfo(currentMedia);
					if (audioTypeInfo != null) {
						setDataSource(audioEngine, start, duration,
								audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isRateLimitedDevice()) {
					applyUnsupportedSampleRates(null);
					setDataSource(audioEngine, start, duration);
				}  else {
					applyUnsupportedSampleRates(null);
					
					AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
					setupAudioType(audioTypeInfo,
							currentMedia.isEncrypted());
					if (PlaybackServiceUtil.isDownSampleSong(currentMedia)) {
						audioTypeInfo
								.setSampleFormat(1);
					} else {
						audioTypeInfo
								.setSampleFormat(0);
					}
					setDataSource(audioEngine, start, duration,
							audioTypeInfo);
				}

				if (DebugLog.isDebug)
					DebugLog.info("KGPlayerManager", "setDataSource:Stream:"
							+ streamToPlay.getStreamSource());
				setPlayOnPrepared(autoPlayOnPrepare);
				prepare();
				// Buffer progress is seeded only for a stream that is still downloading; a
				// complete stream needs no buffering figure.
				if (!streamToPlay.isComplete()) {
					updateDownloadProgress(kGFile, job);
				}

			} else {
				// Reached when the stream is neither a local file nor a stream file.
				handlePlayError(-1000,
						4097);
			}
		}

	}

}
