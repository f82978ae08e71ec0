package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.player.PlayQueueRecoverHelper;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.service.helper.CommonServiceUtil;
import com.zaltatro.common.setting.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.FileWrapper;
import com.zaltatro.common.utils.KGLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.MusicQueuePrefs;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction {
    public static boolean autoPlayEnabled = true;
    public int requestedSeekPos;
    private int cardId;
    private int lastPlayState;
    private PlayerEngine channelSource;
    private boolean stopped;
    private boolean isNetworkMusic = false;
    private int bitRate = AudioQuality.QUALITY_NONE.getCode();
    public long kuqunStartTime = -1L;
    public final int playerType;
    private Lock stateLock;
    public final int STATE_PLAYING;
    private boolean qualityRetried;
    private boolean qualityChanged;
    private long cacheStartTime;
    private int cacheRetryCount;
    private boolean autoPlayPending;
    private boolean allowNext;
    private boolean dlnaEnabled;
    private boolean isRestoring;
    private boolean forceReload;
    private boolean isDirty;
    public byte[] pcmBuffer;
    private final List<KGMusicWrapper> pendingWrappers;
    public byte[] extraBuffer;
    public boolean isEncrypted;
    public int decodeMode;
    public boolean needDecode;
    public Object lockObject;
    public byte[] headerBuffer;
    private int kuqunId;
    private long lastActionTime;
    private Context context;
    private ThreadPoolExecutor executor;

    public void updateCurrentFile(KGFile kgFile) {
        KGMusicWrapper pwm = getMedia();
        if (pwm != null && pwm.getKGFile() != null)
            pwm.setKGFile(kgFile);
    }

    public void updateTrackNameById(long taskId, String originName, String newName) {
        try {
            List<KGMusicWrapper> list = getPlaylist();
            if (list != null)
                for (int i = 0; i < list.size(); i++) {
                    KGMusicWrapper pwm = list.get(i);
                    if (pwm != null) {
                        long mTaskId = pwm.getTaskId();
                        String mHash = pwm.getKGFile().getFileHash();
                        // An entry matches by a positive task id or, case-insensitively, by a file
                        // hash equal to originName. Every entry that matches is renamed.
                        if ((mTaskId > 0L && mTaskId == taskId) || (!TextUtils.isEmpty(mHash) && mHash.equalsIgnoreCase(originName)))
                            pwm.getKGFile().setFileName(newName);
                    }
                }
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {}
    }

    public void updateSongField(String searchKey, String newName) {
        try {
            List<KGMusicWrapper> list = getPlaylist();
            if (list != null)
                for (int i = 0; i < list.size(); i++) {
                    KGMusicWrapper pwm = list.get(i);
                    if (pwm != null) {
                        String mSourcePath = pwm.getMusic().getSourcePath();
                        if (!TextUtils.isEmpty(mSourcePath) && mSourcePath.equalsIgnoreCase(searchKey))
                            pwm.getMusic().setSourcePath(newName);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSongBitrate(String searchKey, String secondaryKey, int bitrate) {
        // Non-positive bitrates are ignored, and only the current media is updated. Local songs
        // store the bitrate as a string on the file, network songs as an int on the music.
        if (bitrate <= 0)
            return;
        KGMusicWrapper pwm = getMedia();
        if (pwm == null)
            return;
        if (TextUtils.isEmpty(searchKey))
            return;
        boolean flag = searchKey.equals(pwm.getHashKey());
        if (pwm.isLocalMusic()) {
            if (flag)
                pwm.getKGFile().setBitrate(String.valueOf(bitrate));
        } else if (flag) {
            pwm.getMusic().setBitrate(bitrate);
        }
    }

    public void resumeOrPlay() {
        // In kuqun mode playback goes through the kuqun player for kuqunId instead of the queue.
        if (isKuqunMode())
            PlaybackServiceUtil.playKuqun(kuqunId, (KuqunPlayerManager)null, "");
        else
            startPlay();
    }

    @Override
    public void onAskStop(PlayControl caller) {
        if (KGLog.DEBUG)
            KGLog.debug("KGPlayerManager", "askStop");
        // The encrypted flag is cleared before the base stop runs.
        isEncrypted = false;
        super.onAskStop(caller);
    }

    @Override
    protected void initPlayer(boolean useFullPlayer) {
        if (KGLog.DEBUG)
            KGLog.debug("KGPlayerManager", "initPlayer() isNeedInitEffect = " + useFullPlayer);
        super.initPlayer(true);
        if (LibraryManager.loadLibrary())
            if (KGLog.DEBUG) {
                PlayController.setPlayerLogLevel(1);
            } else {
                PlayController.setPlayerLogLevel(PlayConfigUtil.INSTANCE.getLogLevel());
            }
        // When no player exists yet, a KGPlayerWrapper is created and the base initialisation runs
        // again with it.
        if (player == null) {
            player = new KGPlayerWrapper(getAppContext());
            super.initPlayer(true);
        }
        // Audio effects are reloaded on the executor, so they may be applied after this method
        // returns.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                KGPlayerManager.this.reloadAudioEffects();
            }
        });
    }

    public void reloadAudioEffects() {
        setEqualizerBands(EqManager.getEqBands(context));
        int tmp = EqManager.getFadeIn(context);
        // A fade of 0 and an offset of 50 skip the call and leave the engine setting unchanged.
        if (tmp != 0)
            setEngineFadeIn(tmp);
        tmp = EqManager.getFadeOut(context);
        if (tmp != 0)
            setEngineFadeOut(tmp);
        tmp = EqManager.getOffset(context);
        if (tmp != 50)
            setEngineOffset(tmp);
        if (CommonSettingPrefs.getInstance().isViperEqOpen()) {
            int viperSelect = CommonSettingPrefs.getInstance().getViperEqSelect();
            if (KGLog.isDebugEnabled())
                KGLog.info("KGPlayerManager", "reloadAudioEffect mode:" + viperSelect);
            // Each engine switch is on only for its own selection, so at most one is enabled. Any
            // other selection turns them all off.
            setLoudnessEnabled((viperSelect == 0));
            setPausedState((viperSelect == -1));
            setLoopingEnabled((viperSelect == -2));
            setEngineFlag((viperSelect == -8));
            setEngineMode((viperSelect == -9));
        }
    }

    private void restorePlayMode() {
        setRepeatMode(PlayModeSetting.getInstance().getPlayMode(), false);
    }

    public void saveQueueThrottled() {
        // Nothing is saved while the player is not ready.
        boolean preparedTmp = this.isReadyToPlay();
        if (preparedTmp) {
            long curtime = SystemClock.elapsedRealtime();
            long interval = curtime - this.cacheStartTime;
            // Saves only after the threshold in cacheRetryCount has passed since the last save, in
            // elapsedRealtime milliseconds. With a threshold of 3000 and a last save at 10000, a
            // call at 12000 is skipped and a call at 13500 saves.
            if (interval > this.cacheRetryCount) {
                saveQueueInThread();
                this.cacheStartTime = SystemClock.elapsedRealtime();
            }
            if (KGLog.DEBUG)
                KGLog.debug("KGPlayerManager", "saveQueueNotFrequent: kgplayerIsPrepared: " + preparedTmp + ", curtime: " + curtime + ", lastSaveQueueNFTime: " + this.cacheStartTime + ", interval: " + interval + ((interval > this.cacheRetryCount) ? ", interval>3s, do saveQueueInThread()" : ""));
        }
    }

    private void saveQueueInThread() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                KGPlayerManager.this.saveQueue(false);
            }
        });
    }

    public void saveQueue(boolean all) {
        if (KGLog.DEBUG)
            KGLog.trace("KGPlayerManager", "savequeue");
        PlayModeSetting.getInstance().remove("queue");
        if (KGLog.DEBUG)
            KGLog.trace("KGPlayerManager", "savequeue remove Music_v7 queue");
        // While a temporary queue is playing, PlayQueueRecoverHelper is run before any values are
        // read for saving.
        if (PlaybackServiceUtil.isPlayingTemporaryQueue())
            PlayQueueRecoverHelper.getInstance().recoverPlay(this);
        PlayModeSetting.getInstance().setUserId(UserVipHelper.getLoginUserId());
        PreferenceValues pv = new PreferenceValues();
        int playmode = PlayModeSetting.getInstance().getPlayMode();
        // The playback position is kept only when the decode player is enabled and ready.
        // Otherwise 0 is stored, so a restore starts from the beginning.
        if (isDecodePlayerEnabled() && isReadyToPlay()) {
            int seekpos = getPosition();
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "seekPos: " + seekpos);
            pv.put("seekpos", (long) seekpos);
        } else {
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "seekPos: 0");
            pv.put("seekpos", 0L);
        }
        // Only a full save writes the queue, cardid and curpos. A partial save, as from
        // saveQueueThrottled, updates just seekpos, playmode, isnetplay and musictype.
        if (all) {
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "savequeue=====true");
            JSONArray array = new JSONArray();
            ArrayList<KGMusicWrapper> list = this.matrixInfo.getList();
            int size = getPlaylistSize();
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "saveQueue-->t2 start");
            long t1 = System.currentTimeMillis();
            // The loop runs to getPlaylistSize but reads only within the current list size, and
            // stops on an index error in case the list shrinks meanwhile. Null items are not
            // written.
            for (int i = 0; i < size; i++) {
                try {
                    if (i < list.size()) {
                        KGMusicWrapper item = list.get(i);
                        if (item != null)
                            array.put(item.toJson());
                    }
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
            long t2 = System.currentTimeMillis();
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "saveQueue-->t2 end: total:" + (t2 - t1));
            // If writing the serialized queue runs out of memory, the queue is not saved, but the
            // remaining settings below are still written.
            try {
                MusicQueuePrefs.getInstance().setQueue(array.toString());
            } catch (OutOfMemoryError e) {
                System.gc();
            }
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "saveQueue-->t2 end setQueue over");
            pv.put("cardid", this.cardId);
            // A music type of 1 is the value that makes reloadQueue restore a channel, so the
            // channel and its songs are saved with it.
            if (this.lastPlayState == 1) {
                ChannelOperator.saveSongs(PlaybackServiceUtil.getPlayingSongs());
                ChannelOperator.saveChannel(BackgroundServiceUtil.getCurrentChannel());
            }
            pv.put("curpos", this.matrixInfo.getCurrentIndex());
        }
        boolean isNetPlay = this.isNetworkMusic;
        int musicType = this.lastPlayState;
        pv.put("playmode", playmode);
        pv.put("isnetplay", isNetPlay);
        pv.put("musictype", musicType);
        PlayModeSetting.getInstance().save(pv);
        if (KGLog.DEBUG)
            KGLog.trace("KGPlayerManager", "saveQueue-->over");
    }

    public void setSkipRestore(boolean skipRestore) {
        this.isDirty = skipRestore;
    }

    public boolean isAutoPlayPending() {
        return this.autoPlayPending;
    }

    public void clearAutoPlayPending() {
        autoPlayPending = false;
    }

    public void markReloadPending() {
        this.allowNext = true;
    }

    public void reloadQueue() {
        this.stateLock.lock();
        try {
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "reloadQueue start");
            this.isRestoring = true;
            long t1 = System.currentTimeMillis();
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "reloadQueue t1 = " + t1);
            synchronized (this.matrixInfo) {
                // allowNext is set by markReloadPending and cleared at the end of this block, so
                // each mark allows one full restore. The early returns leave it set.
                if (this.allowNext) {
                    this.isNetworkMusic = PlayModeSetting.getInstance().getNetPlay(this.isNetworkMusic);
                    this.lastPlayState = PlayModeSetting.getInstance().getMusicType(0);
                    if (this.lastPlayState == 1) {
                        Channel channel = ChannelOperator.getSavedChannel();
                        this.channelSource.setChannel(channel);
                        ChannelOperator.saveChannel(channel.getChannelId());
                        setBufferPercent(channel.getChannelId());
                        BackgroundServiceUtil.setChannelSongs(ChannelOperator.getChannelSongs());
                        if (channel != null && (channel.getChannelType() == 9
                                || channel.getChannelName() != null && channel.getChannelName().equals("\u731c\u4f60\u559c\u6b22"))) {
                            // In this mode the saved songs for that channel are discarded and the
                            // restore ends without loading the queue.
                            if (CommonSettingPrefs.getInstance().getPersonalFmMode() == 1282) {
                                FavPlaylistLoader.clearGuessYouLike();
                                BackgroundServiceUtil.setChannelSongs(new KGSong[0]);
                                return;
                            }
                            if (KGLog.DEBUG)
                                KGLog.trace("KGPlayerManager", "initGuessYouLikeStateOnRecoveryQueue");
                            CommonServiceUtil.initGuessYouLikeState();
                        }
                    }
                    String content = null;
                    // The saved queue is only restored when it was stored for the current card id.
                    int tmpCardId = cardId;
                    if (PlayModeSetting.getInstance().contains("cardid"))
                        tmpCardId = PlayModeSetting.getInstance().getCardId(~cardId);
                    if (tmpCardId == cardId) {
                        content = MusicQueuePrefs.getInstance().getQueue();
                        if (KGLog.DEBUG)
                            KGLog.trace("KGPlayerManager", "reloadQueue MusicQueuePrefs getQueue");
                        if (StringUtils.isEmpty(content)) {
                            content = PlayModeSetting.getInstance().getQueue();
                            if (KGLog.DEBUG)
                                KGLog.trace("KGPlayerManager", "reloadQueue MusicPrefs getQueue");
                        }
                    }
                    int len = (content == null) ? 0 : content.length();
                    // An empty JSON array "[]" has length 2, so an empty or missing queue skips
                    // parsing and reloads in the background instead.
                    if (len > 2) {
                        this.matrixInfo.clearList();
                        try {
                            JSONObject temp;
                            JSONArray array = new JSONArray(content);
                            int size = array.length();
                            long t2 = System.currentTimeMillis();
                            if (KGLog.DEBUG)
                                KGLog.trace("KGPlayerManager", "reloadQueue initForJSONObject start, t2 = " + t2 + ", q=" + content);
                            for (int i = 0; i < size; i++) {
                                temp = (JSONObject)array.get(i);
                                try {
                                    KGMusicWrapper item = new KGMusicWrapper(temp);
                                    if (item.isLocalMusic()) {
                                        FileWrapper file = new FileWrapper(item.getFilePath());
                                        // A local entry is kept when its file is on disk or it has
                                        // a non-zero file id. Other local entries are dropped.
                                        if (file.exists() || item.getFileId() != 0) {
                                            this.matrixInfo.addItem(item);
                                            if (KGLog.DEBUG)
                                                KGLog.debug("zlx_pm", "");
                                        }
                                    } else {
                                        this.matrixInfo.addItem(item);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (KGLog.DEBUG)
                                KGLog.trace("KGPlayerManager", "reloadQueue initForJSONObject end:" + (System.currentTimeMillis() - t2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int pos = PlayModeSetting.getInstance().getCurPos();
                        // An out-of-range saved position drops the whole restored queue. When
                        // parsing left the list empty, every position is out of range, so this
                        // also covers a failed parse. The lock is released by the finally block on
                        // this return.
                        if (pos < 0 || pos >= getPlaylistSize()) {
                            this.matrixInfo.clearList();
                            return;
                        }
                        this.matrixInfo.setCurrentIndex(pos);
                        this.dlnaEnabled = true;
                        KGMusicWrapper pwn = getMedia();
                        if (pwn != null) {
                            boolean exist = FileUtils.isFileExist(pwn.getFilePath());
                            if (!exist && KGLog.DEBUG)
                                KGLog.trace("KGPlayerManager", "reloadQueue writePlayErrorLog reloadQueueAndNoExit = " + pwn.getFilePath());
                        }
                        setPlayMode(2);
                        // The restored song is prepared at the saved seek position only when
                        // channelSource reports state 0. Otherwise listeners are only told that
                        // the queue changed.
                        if (this.channelSource.getState() == 0) {
                            long seekPos = PlayModeSetting.getInstance().getSeekPos();
                            KGLog.debug("KGPlayerManager", "reloadQueue: isPlayChannelMusic() = " + (getQueueState() == 1) + ", isKuqunPlaying() = " + isKuqunMode());
                            if (getQueueState() == 1 || isKuqunMode())
                                setPlayModeRepeatAll();
                            // In kuqun mode the queue is restored but nothing is prepared here.
                            if (!isKuqunMode())
                                playWrapperAt(pwn, false, seekPos);
                            showMessageById(2);
                        } else {
                            showMessage("com.zaltatro.android.music.queuechanged");
                        }
                    } else {
                        loadQueueInBackground(false);
                    }
                    this.allowNext = false;
                }
            }
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "reloadQueue end ,totaltime = " + (System.currentTimeMillis() - t1));
            this.isRestoring = false;
            return;
        } finally {
            this.stateLock.unlock();
        }
    }

    private void reloadSongIfNeeded() {
        this.dlnaEnabled = false;
        // When the decode player is enabled but not ready, the reload is skipped unless
        // forceReload is set.
        if (isDecodePlayerEnabled() && !isReadyToPlay() && !this.forceReload)
            return;
        reloadSong();
    }

    private void reloadSong() {
        int currentPosition = getPosition();
        int duration = getDuration();
        if (KGLog.isDebugEnabled())
            KGLog.trace("KGPlayerManager", "reloadSong, currently at position " + currentPosition + "/" + duration + " (requested " + requestedSeekPos + ")");
        // The requested seek is cleared before the broadcast, which carries the player's own
        // position and duration.
        requestedSeekPos = 0;
        dispatchIntent(new Intent("com.zaltatro.android.reload_queue")
                .putExtra("seek_position", getPosition())
                .putExtra("duration", getDuration()));
        if (DisplayUtils.isAutoPlay(this.context)) {
            if (KGLog.DEBUG)
                KGLog.trace("KGPlayerManager", "reloadSong: AutoPlay");
            startPlay();
            // autoPlayPending stays set until clearAutoPlayPending is called.
            autoPlayPending = true;
        }
    }

    public void loadQueueInBackground(final boolean autoplay) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KGPlayerManager.this.reloadQueueAfterScan(autoplay);
            }
        });
    }

    /**
     * Ignored while a temporary queue is playing. An empty array leaves the current queue
     * untouched. Otherwise playback starts at the first entry.
     */
    public void setQueue(KGMusicWrapper[] queue) {
        if (PlaybackServiceUtil.isPlayingTemporaryQueue())
            return;
        if (queue.length > 0) {
            replaceQueue(queue, true);
            this.matrixInfo.setCurrentIndex(0);
            setPlayMode(2);
            playWrapper(getMedia(), false);
            showMessage("com.zaltatro.android.music.queuechanged");
        }
    }

    class QueueEntry {
        public KGMusicWrapper wrapper;

        public int index;

        public long startTime;

        public long endTime;

        public QueueEntry(KGMusicWrapper p, int i, long start, long end) {
            this.wrapper = p;
            this.index = i;
            this.startTime = start;
            this.endTime = end;
        }
    }

    private static class QueueSnapshot {
        public final List<KGPlayerManager.QueueEntry> items;

        public final int index;

        public final boolean fromUser;

        public final boolean fromUser2;

        public final boolean force;

        public final String tag;

        public final boolean cached;

        public final boolean cached2;

        public final int count;

        public final boolean repeat;

        public final boolean shuffle;

        public QueueSnapshot(List<KGPlayerManager.QueueEntry> p, int idx, boolean repeatFlag, boolean shuffleFlag, boolean bool1, boolean from2, boolean force, String tg, boolean cached, boolean cached2, int saveCount) {
            this.items = p;
            this.repeat = repeatFlag;
            this.shuffle = shuffleFlag;
            this.index = idx;
            this.fromUser = bool1;
            this.fromUser2 = from2;
            this.force = force;
            this.tag = tg;
            this.cached = cached;
            this.cached2 = cached2;
            this.count = saveCount;
        }
    }

    /**
     * Acts only on the wrapper that is currently playing. With no current media nothing happens.
     * The new play source is picked for the requested quality and the wrapper is played again.
     */
    private void applyQualityToWrapper(KGMusicWrapper item, int quality, boolean play) {
        if (item != null) {
            if (currentMedia != null) {
                if (currentMedia != item)
                    return;
                this.qualityChanged = true;
                if (item.isNetMusic()) {
                    item.setPlaySource(item.getMusic().forQuality(AudioQuality.fromCode(quality)));
                    this.qualityRetried = false;
                    playWrapper(item, play);
                } else if (item.isLocalMusic()) {
                    // A lookup by both mix id and hash comes first. Only if that finds nothing is
                    // either key accepted. With no record the play source is left unchanged.
                    KGMusic music = SongDao.findByMixIdAndHash(item.getMixId(), item.getHash());
                    if (music == null)
                        music = SongDao.findByMixIdOrHash(item.getMixId(), item.getHash());
                    if (music != null) {
                        item.setPlaySource(music.forQuality(AudioQuality.fromCode(quality)));
                        this.qualityRetried = false;
                        playWrapper(item, play);
                    }
                }
            }
        }
    }

    // Returns the quality that follows the current one in the list for the active network type.
    private int nextQualityLevel() {
        int min = FeeChecker.levelOf(AudioQuality.fromCode(this.bitRate));
        KGMusic trackTmp;
        if (currentMedia != null && currentMedia.isLocalMusic()) {
            trackTmp = SongDao.findByMixIdAndHash(currentMedia.getMixId(), currentMedia.getHash());
            if (trackTmp == null)
                trackTmp = SongDao.findByMixIdOrHash(currentMedia.getMixId(), currentMedia.getHash());
            // A local song with no database record gets the quality for the current level, not the
            // next one.
            if (trackTmp == null)
                return FeeChecker.qualityForLevel(min).getCode();
        }
        List<AudioQuality> qualities = DisplayUtils.isWifiConnected(this.context) ? SettingPreferences.getInstance().getWifiQualityList() : SettingPreferences.getInstance().get4gQualityList();
        int i;
        // Finds the current bitrate in the list. If it is missing, i ends at the list size and
        // QUALITY_NONE is returned. For a list [a, b, c] with bitRate b, this returns c. With
        // bitRate c it returns QUALITY_NONE.
        for (i = 0; i < qualities.size() && this.bitRate != qualities.get(i).getCode(); i++);
        if (++i < qualities.size())
            return qualities.get(i).getCode();
        return AudioQuality.QUALITY_NONE.getCode();
    }
}
