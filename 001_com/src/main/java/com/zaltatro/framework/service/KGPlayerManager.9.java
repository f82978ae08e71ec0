package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.performance.PerformanceApm;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.PlayerError;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.manager.IKGPlayerSessionListener;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.cache.CacheListener;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.listenpart.ListenPartFees;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.DlnaPlayer;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;

public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction
{
    public boolean completed;

    public static volatile int maxRetries = 6;
    public int playMode2;

    protected PlayStateListener audioPlayer;
    private Context context;

    private IFeesDataInsertCallback feesManager;
    private boolean buffering = false;

    private int qualityLevel = AudioQuality.QUALITY_NONE.getCode();
    private int errorMode = 1;
    private String currentAudioPath = "";
    private boolean isPreparing = false;
    private int errorCount = 0;
    private boolean isAutoPlay = false;
    private DlnaPlayer audioSession;
    private PlayerSession audioEngine;
    private ChangeNotifier backgroundTasks;
    private long lastSaveTime;
    private Lock stateLock;
    private boolean paused;
    private PlayerCallback playerCallback;
    private IKGPlayerSessionListener[] sessionListeners;

    private final HandlerThread backgroundThread;
    private final HandlerThread effectThread;
    private final MediaPlayerHost effectHandler;

    public byte[] audioBuffer;
    private final CacheListener cacheListener;
    private int connectCount;

    private int bufferCount2;
    private boolean isStopping;

    public boolean errorSuppressed;

    private volatile boolean isNetworkMusic;
    private int channelSource;
    private boolean forceUpdate;
    private int cardId;
    private int bufferState;
    private int lastPosition;
    private int bufferCount;
    public byte[] cacheBytes;
    private boolean cacheWarmed;
    private int lastPlayState;
    public static boolean autoPlayEnabled = true;

    public int bufferSeconds = 20;

    public static int sPlayCount = 0;

    public long seekTarget = -1L;
    private long kuqunStartTime;
    private String currentKey;

    public final int STATE_LOADING;
    public final int STATE_PLAYING;
    public final int stateBuffering;
    public final int retryLimit;

    private final List<KGMusicWrapper> queuedWrappers;

    public String resolveCachePath(String value) {
        return BackgroundServiceUtil.getSecureValue(value);
    }

    public String getCurrentArtistName() {
        KGMusicWrapper item = getMedia();
        if (item != null) {
            return item.getMusic().getArtistDisplayName();
        }

        return "";
    }

    public String getCurrentLocalArtist() {
        KGMusic playedSong = SongDao.findByIdWithQuery(getCurrentSongId(),"");
        if (playedSong != null) {
            return playedSong.getArtistName();
        }

        return "";
    }

    public long getCurrentStartTime() {
        KGMusicWrapper item = this.getMedia();
        // Returns -1 when the manager is local-only or nothing is loaded. The same rule applies to
        // getCurrentDuration.
        return !this.isLocalOnly() && item != null ? item.getStartTime() : -1L;
    }

    public String getCurrentDisplayName2() {
        KGMusicWrapper item = getMedia();
        if (item != null) {
            return item.getDisplayName();
        }

        return getUnknownArtistName();
    }

    public long getCurrentDuration() {
        KGMusicWrapper item = this.getMedia();
        return !this.isLocalOnly() && item != null ? item.getDuration() : -1L;
    }

    public String getCurrentCoverPath() {
        return getCoverPathFor(context, getMedia());
    }

    /**
     * Precedence is local file path, then overwritten by the music's singer name when the wrapper
     * has music. Only when both are empty does it fall back to the display name derived from the
     * file name. A null item gives "".
     */
    public static String getCoverPathFor(Context context, KGMusicWrapper item) {
        String path = "";
        if (item != null) {
            if (item.hasLocalFile()) {
                path = item.getLocalFile().getFilePath();
            }

            if(item.hasMusic()){
                path = item.getMusic().getSingerName();
            }

            if(!TextUtils.isEmpty(path)){
                return path;
            }

            return CommonServiceUtil2.getDisplayNameOf(item.getFileName());
        }
        return "";
    }


    /**
     * Any failure reading the resource, for example no application context yet, falls back to the
     * built-in text.
     */
    public static String getUnknownArtistName() {
        try {
            String unknownArtist = KGCommonApplication.getContext().getResources().getString(R.string.unknown_artist_name);
            return unknownArtist;
        } catch (Exception e) {
        }
        return "未知歌手";
    }

    public String getCurrentAlbumName() {
        KGMusicWrapper container = getMedia();
        if (container != null) {
            return container.getAlbumName();
        }
        return "";
    }

    public String getCurrentFileName() {
        KGMusicWrapper mediaItem = this.getMedia();

        if (mediaItem != null) {
            return mediaItem.getFileName();
        }

        return "";
    }

    public long getCurrentSize() {
        KGMusicWrapper mediaItem = this.getMedia();

        if (mediaItem != null) {
            return mediaItem.getFileSize();
        }

        return 0L;
    }

    /**
     * Locks on this so the null check and the title update see the same media.
     */
    public void setCurrentTitle(String title) {
        synchronized (this) {
            if (getMedia() != null) {
                getMedia().setTitle(title);
            }
        }

    }

    @Override
    public int getBufferPercent() {
        return isDlnaActive() ? this.audioSession.getBufferPercent() : super.getBufferPercent();
    }

    @Override
    public boolean canSeek() {
        return isDlnaActive() ? audioSession.isEnabled() : super.canSeek();
    }


    @Override
    public boolean isPlaying() {
        return isDlnaActive() ? audioSession.isPlaying() : super.isPlaying();
    }

    /**
     * Reads the currentMedia field directly rather than going through getMedia().
     */
    public boolean isCurrentLocked() {
        KGMusicWrapper wrapper = currentMedia;
        return wrapper != null && wrapper.isCue();
    }

    public HashOffset getCurrentHashOffset() {
        KGMusicWrapper item = this.getMedia();
        return item != null && item.getTransParam() != null ? item.getTransParam().getHashOffset() : null;
    }

    public MusicTransParamEnenty getCurrentTransParam() {
        KGMusicWrapper item = this.getMedia();
        return item != null ? item.getTransParam() : null;
    }

    public void setFeesCallback(IFeesDataInsertCallback callback) {
        this.feesManager = callback;
    }

    public void clearFeesListener() {
        this.feesManager = null;
    }

    /**
     * Exceptions from the fees callback are swallowed, so a failed insert never interrupts
     * playback. A null callback is a no-op.
     */
    private void notifyFeesListener(KGMusicWrapper music) {
        try {
            if (this.feesManager != null) {
                this.feesManager.insertData(music);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty input returns without saving or broadcasting. Because the broadcast follows
     * the save inside the try, a failing save also skips the queue-changed broadcast.
     */
    public void notifyQueueChanged(KGMusicWrapper[] wrappers) {
        if (wrappers == null || wrappers.length == 0) {
            return;
        }
        try {
            ListenPartFees.saveWrappers(wrappers, new ArrayList<KGMusicWrapper>(this.getPlaylist()));
            showMessage("com.zaltatro.android.music.queuechanged");
        } catch (Exception e) {

        }
    }

    public void playAtSeekPosition(long position) {
        KGMusicWrapper currentWrapper = this.getMedia();
        ListenPartFees.reportWrapper(currentWrapper);
        playWrapperAt(currentWrapper, true, position);
    }

    public void refreshPlayQueueFees(String tag, String source) {
        ListenPartFees.Callback callback = new ListenPartFees.Callback() {
            @Override
            public void onChanged() {
                KGPlayerManager.this.showMessage("com.zaltatro.android.music.queuechanged");
            }

            @Override
            public void insertData(KGMusicWrapper wrapper) {
                // Identity comparison: only the wrapper object currently loaded, and only while it
                // is locked, is restarted. It restarts at the current getDuration() value and
                // keeps its playing or paused state.
                if (wrapper == KGPlayerManager.this.getMedia() && KGPlayerManager.this.isCurrentLocked()) {
                    int position = KGPlayerManager.this.getDuration();
                    boolean isPlaying = KGPlayerManager.this.isPlaying();
                    if (DebugLog.enabled) {
                        DebugLog.debug("refreshPlayQueue", "support isPlayListenPartMode pos:" + position + "，isPlaying:" + KGPlayerManager.this.isPlaying());
                    }

                    KGPlayerManager.this.playWrapperAt(wrapper, isPlaying, (long) position);
                }
            }
        };
        ListenPartFees.refresh(tag, source, this.getMedia(), this.isCurrentLocked(), this.getPlaylist(), callback);
    }



    @Override
    public void setVolume(int msec) {
        // The play status is recorded before the seek, and only while a seekable track is playing.
        if (canSeek() && isPlaying()) {
            recordPlayStatus(2);
        }

        if (isDlnaActive()) {
            audioSession.seekTo(msec);
        } else {
            KGMusicWrapper currentWrapper = getMedia();
            if (currentWrapper == null) {
                return;
            }
            AppLog.info("KGPlayerManager", "seekTo: " + msec);

            // The argument is a position in milliseconds. For type 1 tracks it is shifted by the
            // slice start, so start 60000 with msec 5000 goes to 65000 in the file.
            if (currentWrapper.getTrackType() == 1) {
                DebugLog.info("KGPlayerManager", "mes:" + msec + " startTime:" + Long.valueOf(currentWrapper.getStartPosition()).intValue());
                super.setVolume(Long.valueOf(currentWrapper.getStartPosition()).intValue() + msec);
            } else {
                super.setVolume(msec);
            }

            // Listeners, the buffering notice and the APM monitor are updated only on the
            // local-player path. The DLNA branch just forwards the seek.
            notifySessionChanged(getPlayStatus2(), 2, false);
            if (msec > getBufferPercent()) {
                showMessage("com.zaltatro.android.play_buffering");
            }
            PlayerApmMonitor.getInstance().onStop();
        }
    }

    @Override
    public int getPosition() {
        if (isDlnaActive()) {
            int position = audioSession.getPosition();
            // A DLNA position of 0 falls back to the track's total length rounded down to whole
            // thousands, for example 245678 becomes 245000. The cast to int happens before the
            // division.
            return position == 0 && currentMedia != null ? (int) currentMedia.getTotalLength() / 1000 * 1000 : position;
        }
        KGMusicWrapper currentWrapper = getMedia();
        // Track type 1 plays a slice of a longer file, so the value is made relative to
        // startPosition. For example, start 60000 and end 180000 give 120000. When endPosition is
        // 0, the player value is used instead, or the total length when the player reports 0,
        // minus the start.
        if (currentWrapper != null && currentWrapper.getTrackType() == 1) {
            int startPos = Long.valueOf(currentWrapper.getStartPosition()).intValue();
            int endPos = Long.valueOf(currentWrapper.getEndPosition()).intValue();
            if (currentWrapper.getEndPosition() == 0L) {
                int playerPos = super.getPosition();
                return (playerPos == 0 ? Long.valueOf(currentWrapper.getTotalLength()).intValue() : playerPos) - startPos;
            } else {
                return endPos - startPos;
            }
        } else if (!isCurrentLocked() && isReadyToPlay()) {
            int position = super.getPosition();
            if (position > 0) {
                bufferCount2 = position;
                return position;
            }
        }
        currentWrapper = getMedia();
        if (currentWrapper != null && currentWrapper.getTotalLength() > 0L) {
            return (int) currentWrapper.getTotalLength();
        } else {
            return -1;
        }
    }

    public long getRemainingTime() {
        // Returns 0 while no change notifier is attached.
        return backgroundTasks != null ? backgroundTasks.getPlayDuration() : 0L;
    }

    public long getCurrentTotalLength() {
        KGMusicWrapper wrapper = getMedia();
        // While buffering, a known positive total length of the track wins over the player's
        // figure.
        if (buffering && wrapper != null) {
            long total = wrapper.getTotalLength();
            if (total > 0L) {
                return total;
            }

            if (isDecodePlayerEnabled() && isReadyToPlay()) {
                return super.getPosition();
            }
        }
        if (isDecodePlayerEnabled() && isReadyToPlay()) {
            return super.getPosition();
        }
        if (wrapper != null) {
            return wrapper.getTotalLength();
        }
        return -1L;
    }

    @Override
    public int getDuration() {
        if (isDlnaActive()) {
            return this.audioSession.getDuration();
        } else {
            KGMusicWrapper w = this.getMedia();
            if (w == null) {
                return -1;
            } else if (SpecialSongHelper.isSpecialWrapper(w)) {
                // For special wrappers, a nonzero startPosition is subtracted so the value counts
                // from the slice start. For example, player 90000 with start 30000 gives 60000.
                return w.getStartPosition() == 0L ? super.getDuration() : super.getDuration() - (int) w.getStartPosition();
            } else {
                // A nonzero bufferCount overrides the player. dispatchError resets it to 0.
                int pending = this.bufferCount;
                if (pending != 0) {
                    return pending;
                }
                int position = super.getDuration();
                // While pausedFlag is false this reports -1. dispatchError clears the flag, so
                // after an error the value stays -1 until the flag is set again.
                if (!this.pausedFlag) {
                    position = -1;
                }
                if (position > 0) {
                    this.lastPosition = position;
                }
                checkMidpoint(position);
                return position;
            }
        }
    }

    /**
     * Marks the midpoint only once. After cacheWarmed is set, later calls do nothing. The
     * reference length comes from getPosition(), and the window is 1000 either side of half of it.
     * For example, 240000 gives a half of 120000, so positions from 119001 to 120999 trigger the
     * mark. A reference of zero or less, including -1, returns early.
     */
    private void checkMidpoint(int position) {
        if (!this.cacheWarmed) {
            int duration = this.getPosition();
            if (duration <= 0) {
                return;
            }
            // duration / 2 is int division done before widening, so an odd value is rounded down.
            // For example, 240001 gives 120000.
            long half = duration / 2;
            long current = position;
            if (current > half - 1000L && current < half + 1000L) {
                this.cacheWarmed = true;
                PerformanceApm.getInstance().markMidpoint();
            }
        }
    }

    /**
     * The value is persisted before either branch. In the FM buffering case it is broadcast and
     * then playMode2 is reset to 0, while the stored setting keeps the passed value.
     */
    public void setPlayMode2(int playMode) {
        this.playMode2 = playMode;
        PlayModeSetting.getInstance().setPosition((long) playMode);
        if (KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            BroadcastUtils.send(new Intent("android.kugou.fm.playdata.complete.init"));
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.metachanged"));
            playMode2 = 0;
        } else {
            // Replays the current item from the offset without starting playback automatically.
            this.playWrapperAt(this.getMedia(), false, playMode2);
            showMessageById(2);
        }

    }

    public boolean isNewMode() {
        return isAutoPlay;
    }

    public void setNewMode(boolean newMode) {
        this.isAutoPlay = newMode;
    }

    public void setPlayMode(int mode) {
        this.errorMode = mode;
    }

    /**
     * Unknown modes fall back to repeat-all in the queue, but the raw mode value is still
     * persisted as given.
     */
    public void setRepeatMode(int mode, boolean saveSetting) {
        PlayMode playMode;
        switch (mode) {
            case 1:
                this.queue.setPlayMode(1);
                playMode = PlayMode.REPEAT_ALL;
                break;
            case 2:
                this.queue.setPlayMode(2);
                playMode = PlayMode.REPEAT_SINGLE;
                break;
            case 3:
                this.queue.setPlayMode(3);
                playMode = PlayMode.RANDOM;
                break;
            default:
                this.queue.setPlayMode(1);
                playMode = PlayMode.REPEAT_ALL;
        }
        PlayModeSetting.getInstance().setValue(mode);
        // Only with saveSetting are the queue saved and listeners told. Without it, the change is
        // silent.
        if (saveSetting) {
            saveQueue(false);
            setBufferPercent(playMode.getLabel());
            showMessage("com.zaltatro.android.music.playmodechanged");
            showMessageById(3);
        }

        // This runs after persisting and regardless of saveSetting, so telecom playback or kuqun
        // mode always ends in repeat-all.
        if (PlaybackServiceUtil.isTelecomPlaying() || this.isKuqunMode()) {
            setPlayModeRepeatAll();
        }

    }

    public int getMaxRetry() {
        return bufferSeconds;
    }

    public void setMaxRetry(int timeoutMs) {
        this.bufferSeconds = timeoutMs;
    }

    private void stopPlaybackQuietly() {
        setAutoPlay2(false);
    }

    public boolean isErrorSuppressed() {
        return isErrorSuppressedInternal();
    }

    public boolean isErrorSuppressedInternal() {
        return errorSuppressed;
    }

    public void setErrorSuppressed(boolean suppressed) {
        // Locks on cacheBytes, so cacheBytes must be non-null before this is called.
        synchronized (this.cacheBytes) {
            this.errorSuppressed = suppressed;
        }
    }

    @Override
    protected void onFadeChanged(boolean isFading) {
        super.onFadeChanged(isFading);
        if (FavPlaylistLoader.isLoaded()) {
            requestWrapperPlay(currentMedia, isFading);
        }
        PlayerApmMonitor.getInstance().onLoading(isFading);
    }

    @Override
    protected void onPlayStart() {
        // Auto-advance is skipped only in kuqun mode, when the favourite check at connectCount
        // holds and the queue holds exactly one item.
        boolean needStart = true;
        try {
            if (audioPlayer != null && isKuqunMode()) {
                if (PlaybackServiceUtil.isFavAt(connectCount) && PlaybackServiceUtil.getQueueSize() == 1) {
                    needStart = false;
                }

                audioPlayer.onResume2();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        LoginManager.reset();

        if (getQueueState() == 1) {
            LoginManager.resetAll();
        }

        // completed and the played wrapper are recorded before advancing, so they refer to the
        // track that just ended.
        completed = true;
        addWrapper(getMedia());
        if (needStart) {
            playNextOrWarn();
        }
    }

    /**
     * 播放下一首；处于加载模式或没有播放队列时给出提示
     */
    private void playNextOrWarn() {
        if (isLoadingRadioMode()) {
            showSilentMessage(getStringResource(R.string.show_tips_on_loading_mode));
        } else {
            // errorMode is forced back to 1 before moving to the next song.
            setPlayMode(1);

            if (getPlaylistSize() > 0) {
                BroadcastUtils.dispatch(new Intent("com.zaltatro.android.music.nextsong"), false);
                MusicFeesHelper.setQualityDialogEnabled(true);
            } else {
                if (DebugLog.enabled) {
                    DebugLog.warn("KGPlayerManager", "No play queue");
                }
                showSilentMessage(getStringResource(R.string.tips_no_song_to_play));
            }
        }
    }

    @Override
    public void onPlaybackComplete() {
        AppLog.info("KGPlayerManager", "onCompletion" + " currentPos:" + getDuration() + "/duration:" + getPosition());
        recordPlayStatus(3);
        int position = getDuration();
        int duration = getPosition();
        if (position != 0 && duration != 0 && position > 0 && position <= 25) {
            int ratio = duration / position;
        }
        showMessage("com.zaltatro.android.music.playstatechanged");
        paused = true;
        super.onPlaybackComplete();
    }

    /**
     * Handles only special wrappers with track type 2. It scans forward from the current index
     * over consecutive type-2 items and selects the last one of that run. For example, index 3
     * with items 3–5 of type 2 and item 6 of type 1 ends at 5. It then reports the error.
     */
    private boolean handleUsbIsoError(int what, int extra) {
        KGMusicWrapper wrapper = currentMedia;
        if (!SpecialSongHelper.isSpecialWrapper(wrapper) || wrapper.getTrackType() != 2) {
            return false;
        }

        PlayErrorInfo info = new PlayErrorInfo();
        info.setMessage(getStringResource(R.string.info_play_failure_iso_format_for_usb));
        info.setErrorCode(what);

        PlayQueue<KGMusicWrapper> queue = getQueue();
        int index = queue.getCurrentIndex();
        int newIndex = index;

        for (int i = index; i < queue.getSize(); i++) {
            KGMusicWrapper playingSong = queue.getItem(i);

            if (newIndex != PlayQueue.INVALID_INDEX && playingSong != null && playingSong.getTrackType() == 2) {
                newIndex = i;
            } else {
                break;
            }
        }

        setPlayIndex(newIndex);
        onPlayError(info, what, extra);
        return true;
    }

    /**
     * Playback flags and bufferCount are reset and the session is marked failed before any branch.
     * This holds for paths that return early too.
     */
    @Override
    public void dispatchError(int what, int extra) {
        this.pausedFlag = false;
        this.bufferCount = 0;
        PlayErrorInfo info;
        stopPlaybackQuietly();
        info = new PlayErrorInfo();
        AppLog.error("KGPlayerManager", "onError what = " + what + ", extra = " + extra + ", 当前歌曲:" + getCurrentFileName());
        this.notifySessionChanged(7, -1, false);
        this.recordPlayStatus(3);

        if (DebugLog.enabled) {
            DebugLog.debug(new Throwable());
        }

        if (player instanceof KGPlayer) {
            if (player != null) {
                // A KGPlayer stream that stopped before its end while buffering and seekable, on a
                // non-Wi-Fi special network, keeps its position in lastSaveTime and returns
                // without raising a play error.
                if (this.buffering && this.canSeek() && this.getDuration() < this.getPosition()) {
                    if (this.isStreamActive() && NetworkUtils.isSpecialNetwork(this.context) && !NetworkUtils.isWifi(this.context)) {
                        if (!this.handleStreamError()) {
                            this.resetPlaybackState();
                        }

                        this.lastSaveTime = player.getCurrentPosition();
                        if (DebugLog.enabled) {
                            DebugLog.warn("KGPlayerManager", "onError: savePositionForNotCompletion = " + this.lastSaveTime);
                        }

                        return;
                    }

                    // A stream status and error code of 0 on a non-DLNA session go to net error
                    // handling instead of the switch.
                    if (player.getStreamStatus() == 0 && player.getStreamErrorCode() == 0 && !this.isDlnaActive()) {
                        this.handleNetPlayError(player.getStreamStatus(), player.getStreamErrorCode());
                        return;
                    }
                }

                DebugLog.warn("KGPlayerManager", "onError kgPlayer.getStreamStatus() = " + player.getStreamStatus() + ", kgPlayer.getStreamErrorCode() = " + player.getStreamErrorCode());
            }
        }

        switch (what) {
            case 1:
                reportPlayerEvent(currentMedia, 7, extra);
                info.setMessage(getStringResource(R.string.info_play_failure_local_file_no_exist));
                info.setErrorCode(PlayErrorInfo.ERROR_LOCAL_MISSING);
                onPlayError(info, what, extra);
                break;
            case 2:
                reportPlayerEvent(currentMedia, 1, extra);
                info.setMessage(getStringResource(R.string.info_play_failure_mediaplayer_unknow_error));
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            case 4:
                // Code 4 is tried as a USB ISO case first, then as a network error with -1000. It
                // is reported as a generic failure only when both decline.
                if (this.handleUsbIsoError(what, extra)) {
                    return;
                }

                if (this.handleNetPlayError(-1000, extra)) {
                    return;
                }

                reportPlayerEvent(currentMedia, 9, extra);
                info.setMessage(getStringResource(R.string.info_play_failure_mediaplayer_unknow_error));
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            case 7:
            case 100:
                if (DebugLog.enabled) {
                    DebugLog.debug("SERVER_DIED--onError:what" + what);
                }

                reportPlayerEvent(currentMedia, 0, extra);
                info.setMessage(getStringResource(R.string.info_play_failure_mediaplayer_unknow_error));
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            case 1000:
                reportPlayerEvent(currentMedia, 1, extra);
                info.setMessage(getStringResource(R.string.info_play_dlna_unsupported));
                info.setErrorCode(PlayerError.PlayerErrorCodes.ErrorCode_1200.getCode());
                onPlayError(info, what, extra);
                break;
            // A lost DLNA device falls back to the local player and only notifies. onPlayError is
            // not called here.
            case 1001:
                this.switchToLocalPlayer();
                this.showSilentMessage(getStringResource(R.string.info_play_dlan_device_lost));
                dispatchIntent(new Intent("com.zaltatro.android.music.playstatechanged"));
                break;
            case 1003:
                reportPlayerEvent(currentMedia, 0, extra);
                info.setMessage(getStringResource(R.string.info_play_dlan_device_network_error));
                info.setErrorCode(PlayerError.PlayerErrorCodes.ErrorCode_1201.getCode());
                onPlayError(info, what, extra);
                break;
            case 1005:
                reportPlayerEvent(currentMedia, PlayerError.PlayerErrorCodes.ErrorCode_1005.getCode(), extra);
                info.setMessage(getStringResource(R.string.comm_no_network));
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            case 1008:
                reportPlayerEvent(currentMedia, 7, extra);
                info.setMessage(getStringResource(R.string.info_play_failure_local_file_no_exist));
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            case 1029:
                reportPlayerEvent(currentMedia, PlayerError.PlayerErrorCodes.ErrorCode_1029.getCode(), extra);
                info.setMessage("会员专属歌曲不能免费试听，付费后畅享");
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            case 1030:
                reportPlayerEvent(currentMedia, PlayerError.PlayerErrorCodes.ErrorCode_1030.getCode(), extra);
                info.setMessage("该歌曲需单独购买后畅享");
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            default:
                reportPlayerEvent(currentMedia, what, extra);
                info.setMessage(getStringResource(R.string.info_play_failure_mediaplayer_error));
                info.setErrorCode(PlayErrorInfo.ERROR_UNKNOWN);
                onPlayError(info, what, extra);
                // Unrecognised codes are also sent to the error report with both values.
                DisplayUtils.report(1200038, "playErrorMsg: what = " + what + " extra = " + extra);
        }
    }

    class QueueEntry {
        public KGMusicWrapper wrapper;
        public int index;
        public long startTime;
        public long endTime;

        public QueueEntry(KGMusicWrapper wrapper, int index, long startTime, long endTime) {
            this.wrapper = wrapper;
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Holds the parameters of a queue change together. The items list reference is stored as
     * given.
     */
    private static class QueueSnapshot {
        public final List<QueueEntry> items;
        public final int index;
        public final boolean repeat;
        public final boolean shuffle;
        public final boolean fromUser;
        public final boolean fromUser2;
        public final boolean force;
        public final String tag;
        public final boolean cached;
        public final boolean cached2;
        public final int count;

        public QueueSnapshot(List<QueueEntry> items, int index, boolean repeat, boolean shuffle, boolean fromUser, boolean fromUser2, boolean force, String tag, boolean cached, boolean cached2, int count) {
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

    public static class RandomIndexPicker {
        public Random random = new Random();
        public int lastIndex;

        /**
         * Draws a random index in [0, size) that differs from the last one picked, so shuffle
         * never repeats a track twice in a row. For example, with size 3 and lastIndex 1, only 0
         * or 2 can come back. With size 1 the loop cannot exclude anything and always returns 0.
         * For size 0 or less it returns 0 without touching lastIndex.
         */
        public int nextIndex(int size) {
            if (size <= 0) {
                return 0;
            } else {
                int value;
                do {
                    value = this.random.nextInt(size);
                } while (value == this.lastIndex && size > 1);
                this.lastIndex = value;
                return value;
            }
        }
    }

}
