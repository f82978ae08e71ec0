package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunningRadioPlayerHelper;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.device.DeviceDetector;
import com.zaltatro.common.player.kgplayer.PlayerError;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.NativeAudioTrack;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.statistics.easytrace.task.StorageTraceTask;
import java.util.ArrayList;
import java.util.List;

public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements
    KugouPlaybackAction {

    private boolean hadNetworkError = false;
    private boolean cachePending = false;
    public final int modePrepare;
    private Context context;
    private ChangeNotifier backgroundTasks;
    private boolean dlnaEnabled;
    private String currentSongName;
    private int qualityLevel = AudioQuality.QUALITY_NONE.getCode();
    private String audioFormat;
    public String extra;
    public boolean isMp3Converted;
    public static boolean autoPlayEnabled = true;
    private PlayerEngine channelSource;
    public static int bufferCount3;

    /**
     * True only for a DSD track, not routed over Bluetooth A2DP, on an iBasso, DSD or HiFi device.
     * With no AudioManager, Bluetooth is treated as off. The media probe is created whatever the
     * outcome.
     */
    private boolean isDsdNativeOutput(KGMusicWrapper kgMusicWrapper) {
        boolean isDsd = isDsdTrack(kgMusicWrapper);
        boolean isBtOutput = false;
        AudioManager audioManager = (AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            isBtOutput = audioManager.isBluetoothA2dpOn();
            DebugLog.logInfo("KGPlayerManager", "当前是否使用蓝牙播放：" + isBtOutput);
        }

        createMediaProbe(kgMusicWrapper);
        boolean isDsdOutput = isDsd && !isBtOutput && (DeviceDetector.isIBassoDevice() ||
                DeviceDetector.isDsdDevice() || DeviceDetector.isHiFiDevice());

        DebugLog.logInfo("KGPlayerManager", "当前歌曲是否使用HiFi播放器DSD Native编码输出：" + isDsdOutput);
        return isDsdOutput;
    }

    /**
     * Immutable snapshot of queue state. The item list is kept as the given reference, so later
     * changes to that list show through.
     */
    private static class QueueSnapshot {
        public final List<QueueEntry> items;
        public final boolean repeat;
        public final boolean shuffle;
        public final int index;
        public final boolean fromUser;
        public final boolean fromUser2;
        public final boolean force;
        public final String tag;
        public final boolean cached;
        public final boolean cached2;
        public final int count;

        public QueueSnapshot(List<QueueEntry> items, int index, boolean repeat, boolean shuffle,
                boolean fromUser, boolean fromUser2, boolean force, String tag,
                boolean cached, boolean cached2, int count) {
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

    /**
     * Quality is applied last, so it can override the fixed defaults set above.
     */
    private AudioTypeInfo getDefaultAudioTypeInfo(KGMusicWrapper kgmusic) {
        AudioTypeInfo audiotypeinfo = new AudioTypeInfo();

        audiotypeinfo.fd = 0x01;
        audiotypeinfo.audioType = 0x10;
        audiotypeinfo.playtype = 0x03e9;
        audiotypeinfo.sampleformat = 0x02;
        audiotypeinfo.channels = 0x02;

        int qualityCode = kgmusic.getQualityCode();
        applyAudioQuality(audiotypeinfo, qualityCode);
        return audiotypeinfo;
    }

    /**
     * Returns null on non-HiFi devices, so callers must handle null. On HiFi devices the
     * NativeAudioTrack format and bit depth are set globally even when kgmusic is null.
     */
    private AudioTypeInfo getHiFiAudioTypeInfo(KGMusicWrapper kgmusic) {
        AudioTypeInfo audiotypeinfo = null;
        if (DeviceDetector.isHiFiDevice()) {
            audiotypeinfo = new AudioTypeInfo();

            audiotypeinfo.fd = 0x01;
            audiotypeinfo.audioType = 0x00;
            audiotypeinfo.playtype = 0x00;
            audiotypeinfo.sampleformat = 0x03;
            audiotypeinfo.channels = 0x02;
            NativeAudioTrack.setAudioFormat(22);
            NativeAudioTrack.setBitsPerSample(32);
            if (kgmusic != null) {
                KGFile kfile = kgmusic.getFile();
                int realSampleFormat = kfile != null ? kfile.getSampleFormat() : 0;
                KGMusic kgmusic1 = kgmusic.getMusic();
                int defaultSampleFormat = kgmusic1 != null ? kgmusic1.getSampleFormat() : 0;
                int qualityCode = kgmusic.getQualityCode();
                // Quality is applied after the fixed fields, so anything it sets overrides them.
                // The sample formats read here feed only the debug log.
                applyAudioQuality(audiotypeinfo, qualityCode);
                if (DebugLog.isEnabled) {
                    DebugLog.logDebug("KGPlayerManager", "getAudioTypeInfo>> getInnerKGfile.SampleFMT:"
                            + realSampleFormat + "      getKgmusic.SampleFMT:"
                            + defaultSampleFormat);
                }
            }
        }
        return audiotypeinfo;
    }

    /**
     * Same as the HiFi variant but gated on iBasso devices and with a different native audio
     * format. Returns null elsewhere.
     */
    private AudioTypeInfo getIBassoAudioTypeInfo(KGMusicWrapper kgmusic) {
        AudioTypeInfo audiotypeinfo = null;
        if (DebugLog.isEnabled) {
            DebugLog.logDebug("KGPlayerManager", "getIBassoHiFiPlayerAudioTypeInfo");
        }
        if (DeviceDetector.isIBassoDevice()) {
            if (DebugLog.isEnabled) {
                DebugLog.logDebug("KGPlayerManager", "DeviceDetector.isIBassoDX_XXX true");
            }
            audiotypeinfo = new AudioTypeInfo();

            audiotypeinfo.fd = 0x01;
            audiotypeinfo.audioType = 0x00;
            audiotypeinfo.playtype = 0x00;
            audiotypeinfo.sampleformat = 0x03;
            audiotypeinfo.channels = 0x02;
            NativeAudioTrack.setAudioFormat(31);
            NativeAudioTrack.setBitsPerSample(32);
            if (kgmusic != null) {
                KGFile kfile = kgmusic.getFile();
                int realSampleFormat = kfile != null ? kfile.getSampleFormat() : 0;
                KGMusic kgmusic1 = kgmusic.getMusic();
                int defaultSampleFormat = kgmusic1 != null ? kgmusic1.getSampleFormat() : 0;
                int qualityCode = kgmusic.getQualityCode();
                applyAudioQuality(audiotypeinfo, qualityCode);
                if (DebugLog.isEnabled) {
                    DebugLog.logDebug("KGPlayerManager", "getAudioTypeInfo>> getInnerKGfile.SampleFMT:"
                            + realSampleFormat + "      getKgmusic.SampleFMT:"
                            + defaultSampleFormat);
                }
            }
        }
        return audiotypeinfo;
    }

    /**
     * Returns the local file name only when a finished download (state 1) is held by a listen,
     * cache, offline or local holder and the file on disk has the expected size. Otherwise it
     * returns null. forceOffline looks up by file id; the default looks up by file key with a
     * quality-dependent selector.
     */
    private String getLocalSongPath(KGMusicWrapper kgmusic, boolean syncCheck,
            boolean forceOffline) {

        String strLocalPath = FileUtils.getFileName(kgmusic.getFilePath());
        boolean isOpenLocalSong = false;
        KGFileDownloadInfo downloadInfo = (forceOffline) ? FileManager.getInstance()
                .getDownloadInfo(kgmusic.getFileId())
                : FileManager.getInstance().getDownloadInfoByKey(kgmusic.getFileKey(),
                        FileManager.createSelector((MusicFeeHelper.isFeeDisabledOrVip()
                                || MusicFeeHelper.isHighestQualityPlayable(kgmusic.getQualityCode())),
                                false));

        if (DebugLog.isEnabled && downloadInfo != null) {
            DebugLog.logInfo(
                    "KGPlayerManager",
                    "isOpenLocalSong wrapper.getFileKey:%s, getDownloadState:%s, downloadInfo.getFileSize:%s, pathFileSize:%s, tempPathFileSize:%s,  \nwrapper.getFilePath:%s \ngetTempPath:%s",
                    kgmusic.getFileKey(), downloadInfo.getState(), downloadInfo.getFileSize(),
                    FileUtils.getFileSize(strLocalPath),
                    FileUtils.getFileSize(downloadInfo.getTempPath()), strLocalPath,
                    downloadInfo.getTempPath());
        }
        // With syncCheck, a missing download info is recorded as buffer state "1" for the APM
        // monitor.
        if (downloadInfo == null && syncCheck) {
            PlayerApmMonitor.getInstance();
            PlayerApmMonitor.bufferState = "1";
        }
        if (downloadInfo != null && downloadInfo.getState() == 1) {
            List<FileHolder> holders = FileHolderDao.getHoldersByFile(kgmusic.getFileId());
            if (holders != null && holders.size() > 0) {
                for (FileHolder holder : holders) {
                    if ((holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue()
                            || holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()
                            || holder.getType() == FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue()
                            || holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue())
                            && strLocalPath != null) {
                        FileHelper2 file = new FileHelper2(strLocalPath);
                        long realfileSize = downloadInfo.getFileSize();
                        String encryptedPath = null;
                        if (FileUtils.isEncrypted(strLocalPath)) {
                            encryptedPath = FileUtils.getEncryptedPath(strLocalPath);
                        }
                        if (!TextUtils.isEmpty(encryptedPath)) {
                            // Encrypted files carry a header, so the expected length grows by
                            // HEADER_SIZE. For example, 3,000,000 bytes plus HEADER_SIZE.
                            realfileSize += FileUtils.HEADER_SIZE;
                        }
                        // Such files may also hold 1024 extra bytes on disk
                        long paddedFileSize = !TextUtils.isEmpty(strLocalPath) && FileUtils.isFlacFile(strLocalPath)
                                ? 1024L + realfileSize : realfileSize;
                        // Either size is accepted. A FLAC file whose download size is 5,000,000
                        // matches 5,000,000 or 5,001,024 bytes on disk, and any other length is
                        // treated as incomplete.
                        if (new FileHelper2(strLocalPath).exists()
                                && (realfileSize == file.length() || paddedFileSize == file.length())) {
                            isOpenLocalSong = true;
                        } else {
                            if (DebugLog.isEnabled) {
                                AppLog.logInfo("KGPlayerManager", "getIsOpenLocalSongV2: "
                                        + "isOpenLocalSong cache file is not full exist:"
                                        + (new FileHelper2(strLocalPath).exists()));
                            }
                        }
                        // cachePending is only raised on a synchronous check and only for a cache
                        // holder. Probing callers pass false so they leave it untouched.
                        if (isOpenLocalSong
                                && holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()
                                && syncCheck) {
                            cachePending = true;
                        }
                    }
                }
            }
        }

        // Temp files are not handed to cacheAndDownload.
        if (isOpenLocalSong && syncCheck && !FileUtils.isTempFile(strLocalPath)) {
            cacheAndDownload(kgmusic);
        }
        if (DebugLog.isEnabled) {
            DebugLog.logInfo(
                    "KGPlayerManager",
                    "getIsOpenLocalSongV2:displayName:%s, isOpenLocalSong:%s, fileId:%s, fileKey:%s, path:%s",
                    kgmusic.getDisplayName(), isOpenLocalSong, kgmusic.getFileId(),
                    kgmusic.getFileKey(), strLocalPath);
        }
        return isOpenLocalSong ? strLocalPath : null;
    }

    /**
     * Decides whether the song can be played from a complete local file. hasCached is computed
     * before the lookup because it shapes the selector used to find the download info.
     */
    private boolean isLocalSongCached(KGMusicWrapper kgmusic, boolean syncCheck) {
        String strLocalPath = kgmusic.getFilePath();
        boolean isOpenLocalSong = false;
        KGFile kfile = kgmusic.getFile();
        boolean hasCached = (kfile != null && !kfile.isStreamable() && !UserVipHelper.isVipLevelLow()
                && (kfile.getProgress() >= 0));
        KGFileDownloadInfo downloadInfo = FileManager.getInstance().getDownloadInfoByKey(
                kgmusic.getFileKey(),
                FileManager.createSelector(
                        (MusicFeeHelper.isFeeDisabledOrVip()
                                || MusicFeeHelper.isHighestQualityPlayable(kgmusic.getQualityCode())),
                        hasCached));

        if (downloadInfo == null && syncCheck) {
            PlayerApmMonitor.getInstance();
            PlayerApmMonitor.bufferState = "1";
        }

        if (downloadInfo != null && downloadInfo.getState() == 1) {
            List<FileHolder> holders = FileHolderDao.getHoldersByFile(kgmusic.getFileId());
            // Runs whenever the download info is in state 1, even when syncCheck is false. It runs
            // before the holders are inspected.
            cacheAndDownload(kgmusic);

            // The file may have changed after caching, so check it again
            kfile = kgmusic.getFile();
            boolean isCachedNow = (kfile != null && !kfile.isStreamable()
                    && !UserVipHelper.isVipLevelLow() && (kfile.getProgress() >= 0));
            // When the file now looks cached, only listen and cache holders with a non-empty file
            // qualify. Otherwise offline and local holders qualify too.
            if (holders != null && holders.size() > 0) {
                if (isCachedNow) {
                    for (FileHolder holder : holders) {
                        if ((holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue()
                                || holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue())
                                && strLocalPath != null
                                && !FileUtils.isEmptyFile(new FileHelper2(strLocalPath))) {
                            FileHelper2 file = new FileHelper2(strLocalPath);
                            long realfileSize = downloadInfo.getFileSize();
                            String encryptedPath = null;
                            if (FileUtils.isEncrypted(strLocalPath)) {
                                encryptedPath = FileUtils.getEncryptedPath(strLocalPath);
                            }
                            if (!TextUtils.isEmpty(encryptedPath)) {
                                realfileSize += FileUtils.HEADER_SIZE;
                            }
                            // A path ending in the temp suffix may be 1024 bytes longer on disk. A
                            // 4,000,000-byte download with no header matches a length of either
                            // 4,000,000 or 4,001,024.
                            long tempFileSize = !TextUtils.isEmpty(strLocalPath)
                                    && strLocalPath.endsWith(CommonConstants.TEMP_FILE_SUFFIX)
                                    ? realfileSize + 1024L : realfileSize;
                            if (new FileHelper2(strLocalPath).exists()
                                    && (realfileSize == file.length() || tempFileSize == file.length())) {
                                isOpenLocalSong = true;
                            }
                            if (isOpenLocalSong && holder
                                    .getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue() && syncCheck) {
                                cachePending = true;
                            }
                        }
                    }
                } else {
                    for (FileHolder holder : holders) {
                        if ((holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue()
                                || holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()
                                || holder.getType() == FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue()
                                || holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue())
                                && strLocalPath != null) {
                            FileHelper2 file = new FileHelper2(strLocalPath);
                            long realfileSize = downloadInfo.getFileSize();
                            String encryptedPath = null;
                            if (FileUtils.isEncrypted(strLocalPath)) {
                                encryptedPath = FileUtils.getEncryptedPath(strLocalPath);
                            }
                            if (!TextUtils.isEmpty(encryptedPath)) {
                                realfileSize += FileUtils.HEADER_SIZE;
                            }
                            long tempFileSize = !TextUtils.isEmpty(strLocalPath)
                                    && strLocalPath.endsWith(CommonConstants.TEMP_FILE_SUFFIX)
                                    ? realfileSize + 1024L : realfileSize;
                            if (new FileHelper2(strLocalPath).exists()
                                    && (realfileSize == file.length() || tempFileSize == file.length())) {
                                isOpenLocalSong = true;
                            }
                            if (isOpenLocalSong && holder
                                    .getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue() && syncCheck) {
                                cachePending = true;
                            }
                        }
                    }
                }
            }
        }

        return isOpenLocalSong;
    }

    /**
     * Scans a copy of the queue so changes made while scanning don't shift the walk. The scan
     * starts after the current index, wraps to 0 once, and stops on reaching the current index
     * again, so the current song is never retried. For example, with 5 songs and current index 3
     * it checks 4, 0, 1, 2 and then stops.
     */
    private void playNextAvailable() {

        int currentIndex = queue.getCurrentIndex();

        List<KGMusicWrapper> tmpList = new ArrayList<KGMusicWrapper>();
        tmpList.addAll(queue.getList());

        int nextIndex = currentIndex;
        boolean isFinish = false;
        KGMusicWrapper nextMusicWrapper = null;
        boolean isOpen = false;
        // Walk the queue once, wrapping around, until a playable song is found
        while (true) {

            nextIndex++;
            if (nextIndex >= tmpList.size()) {
                nextIndex = 0;
                isFinish = true;
            }
            if ((isFinish) && (nextIndex >= currentIndex)) {
                break;
            }
            nextMusicWrapper = tmpList.get(nextIndex);
            // A null entry ends the search at once, even if later entries could play.
            if (nextMusicWrapper == null) {
                break;
            }
            // A song counts as playable if it has no retries yet or is fully cached. The false
            // flag keeps this probe from setting cachePending or APM buffer state.
            if ((nextMusicWrapper.getRetries() == 0) || isLocalSongCached(nextMusicWrapper, false)) {
                isOpen = true;
                break;
            }
        }
        if ((isOpen) && (nextMusicWrapper != null)) {
            if (IpCheckHelper.isIpForbidden()) {
                showSilentMessage(context.getString(R.string.next_song_no_network));
            }
            // The queue may have shrunk since it was copied, so the index is only applied while it
            // is still in range.
            if (nextIndex < queue.getSize()) {
                queue.setCurrentIndex(nextIndex);
            }
            playWrapper(nextMusicWrapper, true);
        } else {
            if (IpCheckHelper.isIpForbidden()) {
                showSilentMessage(context.getString(R.string.no_play_no_network));
            }
        }
    }

    /**
     * Synchronized so that only one song at a time goes through quality selection, the network
     * checks and player start on this manager.
     */
    protected synchronized void playNetMusic(KGMusicWrapper kgmusic, boolean hasNext, long startTime,
            long fileId) {
        // A type-20 cloud song owned by another user is dropped from the queue instead of played.
        if ((kgmusic.getFile().getType() == 20)
                && (kgmusic.getCloudId() > 0L)
                && (kgmusic.getCloudId() != UserVipHelper.getLoginUserId())) {
            long[] ids = {kgmusic.getFile().getId()};
            removeByIdsInternal(ids, false);
            DebugLog.logError("devLog", "wrapper :" + kgmusic.getDisplayName());
            showSilentMessage("找不到云盘歌曲");
            return;
        }

        int qualityCode;

        // Quality is chosen in this order: none if flagged, then the direct-play quality, then the
        // quality range start when both range ends are set, else the best quality for the music.
        // Only the last two paths can be filtered out.
        if (kgmusic.isQualityNone()) {
            qualityCode = AudioQuality.QUALITY_NONE.getCode();
        } else {
            if (kgmusic.isDirectPlay() && kgmusic.getDirectQuality() != null) {
                qualityCode = kgmusic.getDirectQuality().getCode();
            } else {
                qualityCode =
                        ((kgmusic.getQualityInfo(false) == null) || (kgmusic.getQualityInfo(false).getRangeStart() == -1) || (kgmusic.getQualityInfo(false).getRangeEnd() == -1)) ?
                                QualityIconHelper.getBestQualityCode(context, kgmusic.getMusic()) :
                                kgmusic.getQualityInfo(false).getRangeStart();
                if (filterCurrentSongByQuality(kgmusic.getDisplayName(), qualityCode, false)) {
                    return;
                }
            }
        }
        PlayerApmMonitor.getInstance().setLoadFrom(3L);

        // The chosen quality is written to the file before the network checks, so it persists even
        // if playback aborts below.
        kgmusic.getFile().setQuality(qualityCode);
        boolean isAvalidNetSetting = DisplayUtils.isWifiOnlyAllowed(context);
        if (DebugLog.isEnabled) {
            DebugLog.logWarn("KGPlayerManager", "playNetMusic isAvalidNetSetting = "
                    + isAvalidNetSetting);
        }
        boolean isConnected = isAvalidNetSetting && IpCheckHelper.isIpForbidden();
        if (!isConnected) {
            if (RunnerManager.isRunningMode()) {
                showSilentMessage(context.getString(R.string.no_network));
                RunningRadioPlayerHelper.refreshRunningPlayer(context);
            } else {
                // After an earlier network error, a single-song queue has its play mode set to 2
                // before error 1005 is reported. Without an earlier error, 1005 is only logged to
                // APM and the next playable song is tried.
                if (this.hadNetworkError) {
                    if (queue.getSize() == 1) {
                        setPlayMode(2);
                    }
                    handleErrorCode(PlayerError.Code.ErrorCode_1005.getValue(), 0);
                } else {
                    PlayerApmMonitor.getInstance().setPlayerError(PlayerError.Code.ErrorCode_1005.getValue(), 0, 0);
                    playNextAvailable();
                }
            }
            // Sent on every early exit here so listeners watching buffering state can update.
            BroadcastUtils.send(new Intent("com.zaltatro.android.updata_buffering"));
            return;
        }

        if (isGrayYoungModeSong(kgmusic)) {
            handlePlayError(-1000, 32);
            return;
        }
        if (!DisplayUtils.isSdCardAvailable()) {
            showSilentMessage(context.getString(R.string.no_sdcard));
            BroadcastUtils.send(new Intent("com.zaltatro.android.updata_buffering"));
            PlayerApmMonitor.getInstance().clearLogEntity();
            return;
        }
        // A full storage only warns; playback continues.
        if (DisplayUtils.isStorageFull()) {
            showSilentMessage(context.getString(R.string.no_enough_space));
            StorageTraceTask.send();
        }

        // A song without a hash passes only if it has a file and its source is "NAS" or
        // "baiduDisk".
        if ((kgmusic == null || TextUtils.isEmpty(kgmusic.getHash()))
                && (kgmusic.getFile() == null || TextUtils.isEmpty(kgmusic.getSource())
                || !("NAS".equals(kgmusic.getSource())
                || "baiduDisk".equals(kgmusic.getSource())))) {
            showSilentMessage("未知播放错误");
            return;
        }

        // Source type 11 forces file type 13.
        if (kgmusic.getMusic() != null
                && kgmusic.getMusic().getSourceType() == 11
                && kgmusic.getFile() != null) {
            kgmusic.getFile().setType(13);
        }

        // File type 20 is kept only when an own-cloud song is registered successfully. In every
        // other path a type 20 is downgraded to 1.
        if ((kgmusic.getCloudId() > 0L) && (kgmusic.getCloudId() == UserVipHelper.getLoginUserId())) {
            boolean isSuccess = false;
            if (CommonServiceUtil2.addFile(kgmusic.getFile()) && kgmusic.isCloudOwned()) {
                isSuccess = true;
            }
            // A non-direct-play song still tries addMusic even if addFile failed. For cloud songs
            // the addFile result is carried over unchanged.
            if ((!(kgmusic.isDirectPlay())) || isSuccess) {
                isSuccess = !kgmusic.isCloud() ?
                        CommonServiceUtil2.addMusic(kgmusic.getMusic()) :
                        isSuccess;

                if (isSuccess) {
                    kgmusic.getFile().setType(20);
                    MusicCloudInfo cloudInfo;
                    if (kgmusic.isCloud()) {
                        cloudInfo = CommonServiceUtil2.getCloudInfo(kgmusic.getFile().getHashKey());
                    } else {
                        cloudInfo = kgmusic.getMusic().getCloudInfo();
                    }
                    if (cloudInfo != null) {
                        kgmusic.getFile().setName(cloudInfo.getName());
                        kgmusic.getFile().setName(cloudInfo.getArtist());
                        kgmusic.getFile().setQuality(cloudInfo.getQuality());
                        kgmusic.getFile().setFileType(cloudInfo.getFileType());
                        kgmusic.getFile().setHash(cloudInfo.getHash());
                        kgmusic.getFile().setKey(cloudInfo.getKey());
                    }
                } else {
                    if (kgmusic.getFile().getType() == 20) {
                        kgmusic.getFile().setType(1);
                    }
                }
            } else {
                if (kgmusic.getFile().getType() == 20) {
                    kgmusic.getFile().setType(1);
                }
            }
        } else if (kgmusic.getFile().getType() == 20) {
            kgmusic.getFile().setType(1);
        }

        // Runs after the file metadata is updated, so those updates stay even when playback is
        // blocked.
        if (isPlayBlocked(hasNext)) {
            return;
        }
        this.currentSongName = kgmusic.getDisplayName();
        // Set only once while the format is mp3 and DLNA is off; nothing here clears it.
        if ("mp3".equalsIgnoreCase(audioFormat)) {
            if (!(this.isMp3Converted) && !(this.dlnaEnabled)) {
                this.isMp3Converted = true;
            }
        }
        this.extra = AudioPlaybackUtils.sortLocalMusics(
                this.currentSongName, kgmusic.getHash(), this.audioFormat, this.qualityLevel);
        // Static, so resetting it affects every instance.
        bufferCount3 = 0;
        this.channelSource.setActive(false);
        // Only auto-play without DLNA goes through prepareAndPlay; everything else goes through
        // playNetMusic2.
        if (isAutoPlayEnabled()) {
            if (!(this.isDlnaActive())) {
                prepareAndPlay(kgmusic, hasNext, startTime, fileId);
                return;
            }
        }
        playNetMusic2(kgmusic, hasNext, startTime, fileId);
    }

    /**
     * Returns true when the service flag is off or traffic protection is on. The broadcasts and
     * running-mode resets happen only when hasNext is true.
     */
    private boolean isPlayBlocked(boolean hasNext) {
        if (!UserVipHelper.isServiceFlag()) {
            if (hasNext) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.show_offline_dialog"));
                if (RunnerManager.isRunningMode()) {
                    // In running mode with a connection, the run is reset; without one, the
                    // running player is refreshed.
                    if (NetworkUtils.isConnected(KGCommonApplication.getContext()) && (
                            !UserVipHelper.isServiceFlag())) {
                        PlaybackActions.sendRunReset();
                    } else {
                        RunningRadioPlayerHelper.refreshRunningPlayer(context);
                    }
                }
            }
            return true;
        }

        if (DisplayUtils.isTrafficProtected(context)) {
            if (hasNext) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.traffic.protection"));
                if (RunnerManager.isRunningMode()) {
                    PlaybackActions.sendRunReset();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Only in young mode with fee parameters can a song be gray; otherwise false.
     */
    private boolean isGrayYoungModeSong(KGMusicWrapper wrapper) {
        if (YoungModeManager.isYoungModeActive()) {
            MusicTransParamEnenty paramEnenty = wrapper.getFeeParam();
            if (paramEnenty != null) {
                boolean isGray = FeeChecker.isGrayFee(paramEnenty);
                if (DebugLog.isEnabled) {
                    DebugLog.logInfo("dev_youngmode", "isGray1: " + isGray);
                }
                return isGray;
            }
        }
        if (DebugLog.isEnabled) {
            DebugLog.logInfo("dev_youngmode", "isGray2: false");
        }
        return false;
    }

    /**
     * A download job is created and started only when the file is not already held by the listen
     * holder. Without a file the id is -1. A cached song passes a null job to playWrapper.
     */
    protected void prepareAndPlay(KGMusicWrapper kgmusic, boolean hasNext, long startTime,
            long fileId) {

        int qualityCode = kgmusic.getQualityCode();
        long id = (kgmusic.getFile() != null) ? kgmusic.getFile().getId() : -1L;
        boolean isCached = DownloadFacade.isHolderAtId(id, FileHolders.listenHolder);

        KGDownloadJob job = null;
        if (!isCached) {
            // When fees are blocked, a new listen-type holder with its own label is used instead
            // of the shared listen holder.
            if (PlaybackServiceUtil.isFeesBlocked()) {
                job = createDownloadJob(kgmusic,
                        new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(), "酷群"),
                        qualityCode);
            } else {
                job = createDownloadJob(kgmusic, FileHolders.listenHolder, qualityCode);
            }
            if (job != null) {
                job.start();
            }
        }
        playWrapper(kgmusic, job, qualityCode, hasNext, startTime, fileId);
    }

}
