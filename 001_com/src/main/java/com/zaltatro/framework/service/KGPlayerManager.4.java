package com.zaltatro.framework.service;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.MusicFeeUpdater;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.common.R;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.CacheFileResolver;
import com.zaltatro.common.filemanager.entity.CacheFileInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.player.hifi.FiioIbassoDeviceChecker;
import com.zaltatro.common.player.kgplayer.KGAudioPlayer;
import com.zaltatro.common.player.kgplayer.PlayerErrors;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.NativeAudioTrack;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.player.manager.RemoteAudioPlayer;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.trace.FeeLogger;
import com.zaltatro.framework.musicfees.listenpart.ListenPartChecker;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.ipc.peripheral.IpcServiceHelper;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.applog.AppLog;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Queue player for KGMusicWrapper items. startPlayback and loadDataSource pick between a local
 * file, a cache session, DLNA and network playback for each new song.
 */
public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction {

    public static KGPlayerManager instance;
    /**
     * Static pool of five threads shared by every instance. Tasks posted here can run in parallel
     * and finish in any order relative to each other and to the caller.
     */
    private static ExecutorService executor2 = Executors.newFixedThreadPool(5);
    public static int instanceCount = 0;
    public int playMode2;
    private String audioFormat;
    private int lastPlayState;
    private ChannelSource channelSource;
    public String correctionSongHash;
    public int playMode;
    private volatile String currentPath;
    private boolean isNetworkMusic;
    private long lastPlayTime2;
    private long endMs;
    private boolean buffering = false;
    private boolean hadNetworkError = false;
    private boolean isNetSource = false;
    private boolean cachePending = false;
    private int qualityLevel = AudioQuality.QUALITY_NONE.getValue();
    private long lastSongId = -1L;
    private String currentAudioPath = "";
    public final int stateIdle;
    public final int statePreparing;
    public final int statePrepared;
    public final int statePlaying;
    public final int statePaused;
    public final int stateStopped;
    public final int stateCompleted;
    public final int stateError;
    public final int stateBuffering;
    public final int stateSeeking;
    public final int stateReleased;
    public final int stateEnded;
    private boolean flagOne;
    private boolean eqEnabled;
    private boolean resumePending;
    public byte[] extraData;
    public boolean isPausedByUser;
    public boolean isFadeOut;
    public boolean needReload;
    private volatile boolean isStopping;
    public boolean isRestoring;
    public boolean isPreloaded;
    public boolean prepared;
    public int playerType;
    protected RemoteAudioPlayer audioPlayer;
    protected volatile int playState;
    private long lastSeekTime;
    private Context context;
    private ThreadPoolExecutor executor;
    public PlayerHandler handler;
    private final EffectHandler effectHandler;
    private DlnaPlayerManager dlnaManager;
    private PlayerSession audioEngine;
    private BackgroundTasks backgroundTasks;

    class QueuedPlay {
        public KGMusicWrapper wrapper;
        public int position;
        public long startMs;
        public long endMs;

        public QueuedPlay(KGMusicWrapper wrapper, int position, long startMs, long endMs) {
            this.wrapper = wrapper;
            this.position = position;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    private class FileEntry {
        long musicId;
        KGFile file;

        public FileEntry(KGFile file, long musicId) {
            this.musicId = musicId;
            this.file = file;
        }
    }

    // 随机取下标，尽量避免与上一次相同
    public static class RandomPicker {
        public int lastIndex;
        public Random random = new Random();

        /**
         * Returns 0 when bound is zero or negative, and lastIndex is then left unchanged.
         * lastIndex starts at 0, so the first call with bound 3 returns only 1 or 2.
         */
        public int next(int bound) {
            if (bound <= 0) {
                return 0;
            }
            int nextInt;
            do {
                nextInt = random.nextInt(bound);
            } while (nextInt == lastIndex && bound > 1);
            lastIndex = nextInt;
            return nextInt;
        }
    }

    private static class QueueRequest {
        public final List<QueuedPlay> items;
        public final boolean append;
        public final boolean clearQueue;
        public final int position;
        public final boolean autoPlay;
        public final boolean fromUser;
        public final boolean keepMode;
        public final String tag;
        public final boolean notifyChange;
        public final boolean shuffle;
        public final int source;

        public QueueRequest(List<QueuedPlay> items, int position, boolean append, boolean clearQueue, boolean autoPlay,
                boolean fromUser, boolean keepMode, String tag, boolean notifyChange, boolean shuffle, int source) {
            this.items = items;
            this.append = append;
            this.clearQueue = clearQueue;
            this.position = position;
            this.autoPlay = autoPlay;
            this.fromUser = fromUser;
            this.keepMode = keepMode;
            this.tag = tag;
            this.notifyChange = notifyChange;
            this.shuffle = shuffle;
            this.source = source;
        }
    }

	private void startPlayback(KGMusicWrapper wrapper, boolean autoStart, long startMs, boolean fromUser) {
		// A null wrapper or an empty playlist leaves the current playback untouched.
		if (wrapper == null || this.getPlaylistSize() <= 0) {
			return;
		}
		// Every new song starts from 16-bit PCM output. Later AudioTypeInfo settings may switch
		// the sample format for this song only.
		NativeAudioTrack.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
		NativeAudioTrack.setBitsPerSample(16);
		final boolean storageUnmounted = !DisplayUtils.isSDCardAvailable();
		if (storageUnmounted) {
			this.showSilentMessage(this.getStringResource(R.string.info_play_failure_external_storage_unmount));
		}
		if (this.isKuqunMode()) {
			if (this.player != null && this.player instanceof KGAudioPlayer)
				KuqunPlayerTracker.getInstance().attach(((KGAudioPlayer) this.player).getPlayerHandle());
		} else if (this.player != null && this.player instanceof KGAudioPlayer)
			KuqunPlayerTracker.getInstance().detach(((KGAudioPlayer) this.player).getPlayerHandle());
		// The old source is stopped and its state reset before anything about the new song is set
		// up.
		this.stop();
		this.resetPlayerState();

        currentPath = null;
        if (this.currentMedia != null) {
            if (!this.isErrorSuppressedInternal()) {
                this.setErrorSuppressed(true);
            }
        }

		MusicConInfo con = null;
		long endMs = 0L;
		// When lastPlayState is 1 and a MusicConInfo exists for the hash, its type and level
		// replace the caller's start and end. Otherwise end stays 0.
		if (this.lastPlayState == 1 && wrapper.getHash() != null
				&& (con = this.findMusicConInfo(wrapper.getHash())) != null) {
			startMs = con.getType();
			endMs = con.getLevel();
		}

		// Cleared here and set again in loadDataSource from the hash offset.
		wrapper.setPartPlay(false);

        this.showMessage("com.zaltatro.android.music.changeto_stopstate");
		this.showMessage("com.zaltatro.android.music.listchanged");
		this.buffering = false;
		this.hadNetworkError = false;
		this.isNetworkMusic = SpecialSongHelper.isSpecialWrapper(wrapper.getKGFile());
		// metachanged is sent only when the position is not kept on stop and the song is not a
		// special (network) wrapper.
		boolean flag = !this.isKeepPositionOnStop() && !this.isNetworkMusic;
		// With optPlayerSession, the pendingIndex bump and the session notification run on the
		// pool. They may land after loading has already started.
		if (PlayConfigUtil.INSTANCE.isFlagAllowed("optPlayerSession"))
		{
			final boolean finalFlag = flag;
			executor2.execute(new Runnable() {
				@Override
				public void run() {
					KGPlayerManager.this.pendingIndex++;
					KGPlayerManager.this.notifySessionChanged(8, -1, true);
					if (finalFlag)
						KGPlayerManager.this.showMessage("com.zaltatro.android.music.metachanged");
				}
			});
		} else
		{
			this.pendingIndex++;
			this.notifySessionChanged(8, -1, true);
			if (flag) {
				this.showMessage("com.zaltatro.android.music.metachanged");
			}
		}
		PlayerApmMonitor.getInstance().prepareNextEntry(wrapper);
		// With optLoadSource the load runs on this thread. Otherwise the effectHandler message 2
		// must unpack the array in this order: wrapper, autoStart, storageUnmounted, startMs,
		// endMs.
		if (PlayConfigUtil.INSTANCE.isFlagAllowed("optLoadSource"))
		{
			loadDataSource(wrapper, autoStart, storageUnmounted, startMs, endMs);
		} else {
			Message.obtain(effectHandler, 2, new Object[]{wrapper, Boolean.valueOf(autoStart), Boolean.valueOf(storageUnmounted), Long.valueOf(startMs), Long.valueOf(endMs)}).sendToTarget();
		}
	}

	private void refreshWrapperInfo(KGMusicWrapper wrapper) {
		this.ensureCoverImage(wrapper);
		this.applyAutoTags(wrapper);
	}

	/**
	 * The cover URL is filled only when it is empty. An existing URL is never replaced.
	 */
	private void ensureCoverImage(KGMusicWrapper wrapper) {
		KGMusic kgMusic;
		if ((kgMusic = wrapper.getKgMusic()) == null || !TextUtils.isEmpty(kgMusic.getAlbumCoverUrl())) {
			return;
		}
		kgMusic.setAlbumCoverUrl(AlbumCoverLoader.getCoverUrl(kgMusic.getAlbumId()));
	}

	/**
	 * Fee info is fetched only for songs with a positive mixId and no quality map yet.
	 */
	private void applyAutoTags(KGMusicWrapper wrapper) {
		if (wrapper.getMixId() <= 0L) {
			return;
		}
		KGMusic kgMusic = null;
		if ((kgMusic = wrapper.getKgMusic()) == null) {
			return;
		}
		if (kgMusic.getQualityMap() > 0L) {
			return;
		}
		MusicFeeUpdater.updateMusicFeeInfo(kgMusic);
	}

	private void loadDataSource(KGMusicWrapper wrapper, boolean autoStart, boolean storageUnmounted, long startMs, long endMs) {
		if (DebugLog.DEBUG) {
			FeeLogger.start("listen_part_log");
		}

		// With optExtraInfo the cover and fee refresh runs on the pool. It may not be finished
		// when ListenPartChecker.check reads the wrapper.
		if (PlayConfigUtil.INSTANCE.isFlagAllowed("optExtraInfo"))
		{
			executor2.execute(new Runnable()
			{
				@Override
				public void run()
				{
					KGPlayerManager.this.refreshWrapperInfo(wrapper);
				}
			});
		} else
		{
			refreshWrapperInfo(wrapper);
		}
		ListenPartChecker.Result result = ListenPartChecker.check(wrapper);
		if (DebugLog.DEBUG) {
			FeeLogger.end("listen_part_log", "checkListenPart endTime");
		}
		// Any non-zero state aborts the load with no data source set: state 1 reports error 1029,
		// every other state reports 1030.
		if (result.state != 0) {
			this.showMessage("com.zaltatro.android.music.listen_part_changed");
			if (result.state == 1) {
				this.dispatchError(PlayerErrors.Code.ErrorCode_1029.getValue(), 0);
			} else {
				this.dispatchError(PlayerErrors.Code.ErrorCode_1030.getValue(), 0);
			}
			return;
		}
		if (DebugLog.DEBUG) {
			AppLog.write("refreshPlayQueue", "support realLoadDataSource autoStart:" + autoStart + ", musicStartMs:" + startMs);

			DebugLog.e("KGPlayerManager", "support realLoadDataSource wrapper displayName=" + (wrapper.getKgMusic() != null ? wrapper.getKgMusic().getDisplayName() : null)
					+ ", qualityMap=" + (wrapper.getKgMusic() != null ? wrapper.getKgMusic().getQualityMap() : 0L) + ", qualityType=" + (wrapper.getKgMusic() != null ? wrapper.getKgMusic().getQualityType() : 0));
		}

		// The overridden unregisterListeners may post a player-owner request or call
		// channelSource.onPlay.
		if (autoStart) {
			this.unregisterListeners();
		}

		// The first load only sets flagOne. From the second load on, the wrapper's transParam is
		// refreshed.
		if (this.flagOne) {
			wrapper.updateTransParam(true, wrapper.getTransParam());
		} else {
			this.flagOne = true;
		}

		this.qualityLevel = wrapper.getQuality();
		// 设置最新的局部播放时间
		if (wrapper.getHashOffset() != null) {
			startMs = wrapper.getHashOffset().getStartMs();
			endMs = wrapper.getHashOffset().getEndMs();
			wrapper.setPartPlay(true);
		} else {
			wrapper.setPartPlay(false);
		}
		if (DebugLog.DEBUG) {
			DebugLog.e("listen_part_log", "notifyChange com.zaltatro.android.music.listen_part_changed, is part " + wrapper.isPartPlay());
		}
		// 发送局部更改广播
		this.showMessage("com.zaltatro.android.music.listen_part_changed");

		// The range is kept only when fading is enabled. Otherwise both fields are 0.
		if (this.fadeEnabled) {
			this.lastPlayTime2 = startMs;
			this.endMs = endMs;
		} else {
			this.lastPlayTime2 = 0L;
			this.endMs = 0L;
		}
		super.setCurrentMedia(wrapper, autoStart, startMs);

		if (DebugLog.DEBUG) {
			DebugLog.logVerbose("KGPlayerManager", String.format("setDataSource: wrapper = %s, autoStart = %s, realStartMs = %d, realEndMs = %d", wrapper == null ? "" : wrapper.getDisplayName(), Boolean.valueOf(autoStart), Long.valueOf(startMs), Long.valueOf(endMs)));
		}
		String path = wrapper.getFilePath();
		if (wrapper != null) {
			PlayerApmMonitor.getInstance().prepareTimeMs = 0L;
			PlayerApmMonitor.getInstance().onSetDataSource(wrapper);
			if (this.isKuqunMode()) {
				synchronized (PlayerApmMonitor.getInstance().getLock()) {
					PlayerApmMonitor.getInstance().currentWrapper = wrapper;
				}
			}
			this.audioFormat = wrapper.getExtName();
			this.qualityLevel = wrapper.getQuality();
		}
		this.cachePending = false;
		boolean isOpenLocal;
		boolean isLocal;
		// With optLocal, a found local copy replaces the path and counts as local. Without it,
		// only sourceType 0 counts as local, and isOpenLocal comes from the cache check with the
		// path unchanged.
		if (PlayConfigUtil.INSTANCE.isFlagAllowed("optLocal"))
		{
			String localPath = this.getLocalSongPath(wrapper, true, true);
			isOpenLocal = !TextUtils.isEmpty(localPath);
			if (isOpenLocal) {
				path = localPath;
				isLocal = true;
			} else if (wrapper.getSourceType() == 0) {
				isLocal = true;
			} else {
				isLocal = false;
			}
		} else
		{
			isOpenLocal = this.isLocalSongCached(wrapper, true);
			if (wrapper.getSourceType() == 0) {
				isLocal = true;
			} else {
				isLocal = false;
			}
		}

		// Under DLNA a song stays local only if its path is on the local filesystem. Non-local
		// songs are also written to SongDao.
		if (this.isDlnaActive()) {
			if (isLocal && FileUtils.isLocalFilePath(path)) {
				isLocal = true;
			} else {
				isLocal = false;
			}
			if (wrapper.getSourceType() == 0) {
				PlayerApmMonitor.getInstance().setPlayFrom(1L);
			} else
			{
				PlayerApmMonitor.getInstance().setPlayFrom(3L);
				SongDao.insertMusic(wrapper.getKgMusic());
			}
		}

		AppLog.write("KGPlayerManager", "realLoadDataSource:" + wrapper.getDisplayName() + "," + "quality:" + wrapper.getQuality() + ",userSel:" + wrapper.getUserSelectedQuality() + ",extName:" + this.audioFormat + ",isLocal:" + isLocal + ",isOpenLocal:" + isOpenLocal + ",autoStart:" + autoStart + ",duration:" + wrapper.getDuration() + ",start:" + startMs + "/" + startMs + ",end:" + endMs + "/" + endMs + ",listenPart:" + wrapper.isPartPlay() + ",src:" + wrapper.getSource() + ",mixid:" + wrapper.getMixId() + ",hash:" + wrapper.getHash() + ",fileHash:" + wrapper.getKGFile().getFileHash() + ",fileid:" + wrapper.getKGFile().getFileId() + ",fileKey:" + wrapper.getFileKey() + ",classId:" + wrapper.getKGFile().getClassId() + ",qualityMap:" + (wrapper.getKgMusic() != null ? (Object) Integer.valueOf(wrapper.getKgMusic().getQualityMap()) : "null") + ",hashOffset:" + wrapper.getHashOffset() + ",transParam:" + wrapper.getTransParam() + ",path:" + path);
		// Neither local nor cached: playback goes to the network on the pool, with buffering set
		// and prepared cleared.
		if (!isLocal && !isOpenLocal) {
			if (!isOpenLocal) {
				this.buffering = true;
				this.prepared = false;
				this.isNetSource = true;
				final long netStartMs = startMs;
				final long netEndMs = endMs;
				executor2.execute(new Runnable() {
					@Override
					public void run() {
						KGPlayerManager.this.playNetMusic(wrapper, autoStart, netStartMs, netEndMs);
					}
				});
			}
		} else {
			String dataPath = wrapper.getFilePath();
			// Marked local but the file is missing and there is no local copy: playback falls back
			// to the network and flags hadNetworkError.
			if ((TextUtils.isEmpty(dataPath) || !FileUtils.fileExists(dataPath)) && !isOpenLocal)
			{
				final long netStartMs = startMs;
				final long netEndMs = endMs;
				executor2.execute(new Runnable() {
					@Override
					public void run() {
						KGPlayerManager.this.hadNetworkError = true;
						KGPlayerManager.this.playNetMusic(wrapper, autoStart, netStartMs, netEndMs);
					}
				});
				// This return, and the ones below, skip the queue-end check, load-more, queue
				// saving and the reset of isStopping.
				return;
			}
			// In young mode, fee data is requested when the wrapper has no transParam, before the
			// gray check below.
			if (YoungModeManager.isYoungModeOn()) {
				if (wrapper.getTransParam() == null)
				{
					FeesDataUpdater.newTaskFactory()
							.with(wrapper)
							.update(false, new FeesDataUpdater.FlagOption(false));
				}
			}
			// Gray young-mode songs fail with (-1000, 32) and are not loaded.
			if (this.isGrayYoungModeSong(wrapper)) {
				this.handleNetPlayError(-1000, 32);
				return;
			}
			this.isNetSource = false;
			if (this.isDlnaActive()) {
				if (!isLocal && !isOpenLocal || !FileUtils.isLocalFilePath(path)) {
					this.buffering = true;
					this.prepared = false;
					this.isNetSource = true;
					final long netStartMs = startMs;
					final long netEndMs = endMs;
					executor2.execute(new Runnable() {
						@Override
						public void run() {
							KGPlayerManager.this.playNetMusic(wrapper, autoStart, netStartMs, netEndMs);
						}
					});
				} else {
					this.dlnaManager.play(dataPath, autoStart, startMs);
					if (this.dlnaManager.isConnected()) {
						this.dlnaManager.autoPlayPending = true;
					}
				}
			} else {
				// For a temp cache file the quality comes from its cache info when both
				// qualityType and bitrate are known (not -1). Otherwise the song's best quality is
				// used. A filtered song is not loaded.
				if (FileUtils.isTempCachePath(path)) {
					int qualityType = QualityIconHelper.getBestQualityCode(this.context, wrapper.getKgMusic());
					if (wrapper.getCacheInfo(false) != null && wrapper.getCacheInfo(false).getQualityType() != -1 && wrapper.getCacheInfo(false).getBitrate() != -1) {
						int downQualityType = wrapper.getCacheInfo(false).getQualityType();
						if (DebugLog.DEBUG) {
							DebugLog.logInfo("KGPlayerManager", "realLoadDataSource: local file is tempCachePath, downQualityType=" + downQualityType + ", pickSongQualipt=" + qualityType);
						}
						qualityType = downQualityType;
					}
					if (this.filterCurrentSongByQuality(wrapper.getDisplayName(), qualityType, false)) {
						return;
					}
				}
				PlayerApmMonitor.getInstance().createDataSource(wrapper);

				// 缓存文件可交给播放会话直接读取
				CacheFileInfo cacheInfo;
				// Only temp and cache paths are resolved. An invalid result falls back to opening
				// dataPath directly.
				if (!FileUtils.isTempCachePath(dataPath) && !FileUtils.isCacheFilePath(dataPath)) {
					cacheInfo = null;
				} else {
					cacheInfo = CacheFileResolver.resolve(dataPath);
					if (!cacheInfo.isValid()) {
						cacheInfo = null;
					}
				}

				int useSession;
				// useSession 1 hands the prepared audioEngine to setDataSource instead of the
				// path.
				if (cacheInfo != null)
				{
					this.audioEngine.setUrl(cacheInfo.getUrl());
					this.audioEngine.setHandle(wrapper.getFileKey());
					this.audioEngine.setPrepared(true);
					useSession = 1;
				} else
				{
					useSession = 0;
				}

				this.currentPath = dataPath;
				PlayerApmMonitor.getInstance().setRequestId(this.currentPath);
				// Branch order decides the output: Kuqun, then USB sound card, DSD native, special
				// network music, FiiO SDM660, iBasso, FiiO X5/X7, then the default.
				if (this.isKuqunMode()) {
					AudioTypeInfo info = new AudioTypeInfo();
					info.audioType = 5;
					if (PlaybackServiceUtil.isFloatSampleFormat(wrapper)) {
						info.setSampleFormat(1);
					} else {
						info.setSampleFormat(0);
					}
					this.applyAudioQuality(info, wrapper.getQuality());
					if (useSession != 0)
						this.setDataSource(this.audioEngine, startMs, endMs, info);
					else
						this.setDataSource(dataPath, startMs, endMs, info);
				} else if (AudioSettingsPreferences.getInstance().isUsbOut()
						&& UsbSoundCardController.getInstance().isConnected()) {
					AudioTypeInfo usbInfo = this.buildAudioTypeInfo(wrapper);
					this.applyUnsupportedSampleRates(usbInfo);
					if (useSession != 0)
						this.setDataSource(this.audioEngine, startMs, endMs, usbInfo);
					else
						this.setDataSource(dataPath, startMs, endMs, usbInfo);
				} else if (this.isDsdNativeOutput(wrapper)) {
					AudioTypeInfo info = this.getDefaultAudioTypeInfo(wrapper);
					if (useSession != 0)
						this.setDataSource(this.audioEngine, startMs, endMs, info);
					else
						this.setDataSource(dataPath, startMs, endMs, info);
				} else if (isNetworkMusic) {
					if (wrapper.getSpecialType() == 0) {
						KGMusicWrapper[] wrappers = new KGMusicWrapper[this.queue.getList().size()];
						this.queue.getList().toArray(wrappers);
						this.moveWrapperAndPlay(wrappers, this.queue.getCurrentIndex());
					}
					this.showMessage("com.zaltatro.android.music.metachanged");
					final int currentIndex = this.queue.getCurrentIndex();
					KGMusicWrapper currentWrapper = (KGMusicWrapper) this.queue.getList().get(currentIndex);
					if (currentWrapper.getSpecialType() == 2) {
						AudioTypeInfo info = new AudioTypeInfo();
						info.audioType = 13;
						info.id = currentWrapper.getSpecialId();
						this.applyAudioQuality(info, wrapper.getQuality());
						this.setDataSource(dataPath, currentWrapper.getSpecialStartMs(), currentWrapper.getSpecialEndMs(), info);
					} else {
						this.setDataSource(dataPath, currentWrapper.getSpecialStartMs(), currentWrapper.getSpecialEndMs());
					}
				} else if (FiioIbassoDeviceChecker.isFiioSdm660Device()) {
					// When no AudioTypeInfo is built, no data source is set in this branch.
					this.applyUnsupportedSampleRates(null);
					AudioTypeInfo info = this.getHiFiAudioTypeInfo(wrapper);
					if (info != null) {
						if (useSession != 0)
							this.setDataSource(this.audioEngine, startMs, endMs, info);
						else
							this.setDataSource(dataPath, startMs, endMs, info);
					}
				} else if (FiioIbassoDeviceChecker.isIbassoDevice()) {
					this.applyUnsupportedSampleRates(null);
					AudioTypeInfo info = this.getIBassoAudioTypeInfo(wrapper);
					if (info != null) {
						if (useSession != 0)
							this.setDataSource(this.audioEngine, startMs, endMs, info);
						else
							this.setDataSource(dataPath, startMs, endMs, info);
					}
				} else if (FiioIbassoDeviceChecker.isFiioX5OrX7()) {
					this.applyUnsupportedSampleRates(null);
					if (useSession != 0)
						this.setDataSource(this.audioEngine, startMs, endMs);
					else
						this.setDataSource(dataPath, startMs, endMs);
				} else {
					this.applyUnsupportedSampleRates(null);
					AudioTypeInfo info = new AudioTypeInfo();
					this.applyAudioQuality(info, wrapper.getQuality());
					if (PlaybackServiceUtil.isFloatSampleFormat(wrapper)) {
						info.setSampleFormat(1);
					} else {
						info.setSampleFormat(0);
					}
					if (useSession != 0)
						this.setDataSource(this.audioEngine, startMs, endMs, info);
					else
						this.setDataSource(dataPath, startMs, endMs, info);
				}

				// Play-when-ready is applied only after a data source has been chosen.
				this.dataSourceReady = true;
				this.setPlayWhenReady(autoStart);
				this.onDataSourceLoaded();
			}
		}

		// The channel is told the queue has ended when the current song is the last one, e.g. size
		// 10, index 9 gives 10 - 9 - 1 = 0. This is skipped while the fav playlist is loading.
		if (this.lastPlayState == 1
				&& this.channelSource != null
				&& this.getPlaylistSize() - this.queue.getCurrentIndex() - 1 == 0
				&& !FavPlaylistLoader.isLoading()) {
			this.channelSource.onQueueEnd();
		}

		// Fewer than three songs left, counting the current one, e.g. size 10, index 8 gives 2.
		// Message 16 is then sent after 300 ms when auto load-more is on.
		if (this.lastPlayState == 1
				&& this.getPlaylistSize()
				- this.queue.getCurrentIndex() < 3) {
			if (PlaybackServiceUtil.isAutoLoadMore()) {
				Message msg = Message.obtain();
				msg.what = 16;
				handler.sendMessageDelayed(msg, 300L);
			}
		}

		if (!this.isKeepPositionOnStop()) {
			handler.obtainMessage(1, wrapper)
					.sendToTarget();
		}

		if (this.isDlnaActive()) {
			this.showMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
		}

		if (wrapper.getFilePath() != null) {
			currentAudioPath = wrapper.getFilePath();
			if (DebugLog.DEBUG) {
				DebugLog.d("mCurrentAudioPath:" + currentAudioPath + " / " + wrapper.getFilePath());
			}
		}

		this.sendDelayedPlayMessages();
		backgroundTasks.onSongOpened();

		ChannelSource source = this.channelSource;
		if (source != null) {
			source.onSongChanged(wrapper);
			// lastSongId is updated only when a channel source is attached.
			lastSongId = getCurrentSongId();
		}

		this.isStopping = false;
        try {
            // 更新音频状态信息
            if (audioPlayer != null && isKuqunMode()) {
                audioPlayer.refreshAudioState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        this.showMessage("com.zaltatro.android.music.meta.had.changed");

		boolean isRunning = RunnerManager.isRunningMode();

		// The queue is saved on the executor unless the EQ flag or running mode is on.
		if (!eqEnabled && !isRunning) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					KGPlayerManager.this.saveQueue(true);
				}
			});
		}
	}

	/**
	 * Calls the base unregisterListeners directly, so the player-owner request in the override is
	 * never sent from here.
	 */
	public boolean startSession() {
        ChannelSource source = this.channelSource;
        if (source != null) {
            source.onPlay();
        }
        return super.unregisterListeners();
    }

	@Override
	public boolean unregisterListeners() {
        // With PlayerOwner on, this always returns true, and neither channelSource.onPlay nor the
        // base method is called.
        if (PlayConfigUtil.INSTANCE.isFlagAllowed("PlayerOwner")) {
            if (!IpcServiceHelper.isThrottled("acquirePlayerOwner", 1500)) {

                if (DebugLog.DEBUG) {
                    DebugLog.logInfo("KGPlayerManager", "send  acquirePlayerOwner MSG_ACQUIRE_PLAYER_OWNER...");
                }

                // Removing pending message 29 first keeps at most one owner request in the handler
                // queue. It is posted only when the 1500 ms throttle check passes.
                handler.removeMessages(29);
                handler.sendMessage(handler.obtainMessage(29, Integer.valueOf(0)));
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.logInfo("KGPlayerManager", "not send  acquirePlayerOwner MSG_ACQUIRE_PLAYER_OWNER...");
                }
            }
            return true;
        }
        ChannelSource source = this.channelSource;
        if (source != null) {
            source.onPlay();
        }
        return super.unregisterListeners();
    }
}
