package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.PlaylistEntry;
import com.zaltatro.android.common.entity.StatusCodes;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.FileStatusDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.manager.IKGPlayerSessionListener;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.ValidLocalRecentPlayDao;
import com.zaltatro.framework.mgr.IMgrListener;
import com.zaltatro.framework.mgr.impl.MgrListenerImpl;
import com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.log.DownloaderLog;
import com.zaltatro.framework.service.util.log.PlayerLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single shared queue player. It owns a background HandlerThread for handler and a second one for
 * song effects, and keeps recent-play and song records in step with what plays.
 */
public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction {

    class QueueEntry {
        public KGMusicWrapper wrapper;
        public int index;
        public long startTime;
        public long endTime;

        /**
         * The second argument is stored as index, the third as startTime and the fourth as
         * endTime.
         */
        public QueueEntry(KGMusicWrapper k, int status, long time, long startTime) {
            this.wrapper = k;
            this.index = status;
            this.startTime = time;
            this.endTime = startTime;
        }
    }

    /**
     * Pairs a file with its song id for the song-effect handler; the id may be -1 when it could
     * not be resolved.
     */
    private class FileEntry {
        long musicId;
        KGFile file;

        public FileEntry(KGFile f, long sid) {
            this.musicId = sid;
            this.file = f;
        }
    }

    public static class RandomIndexPicker {

        /**
         * lastIndex starts at 0, so with count above 1 the first draw never returns 0.
         */
        public int lastIndex;
        public Random random = new Random();

        // Picks a random index below count, avoiding the previous one when possible
        public int nextIndex(int count) {
            // An empty or negative range yields 0 and leaves lastIndex untouched.
            if (count <= 0) {
                return 0;
            }

            int index;
            do {
                index = random.nextInt(count);
            } while (index == lastIndex && count > 1);
            lastIndex = index;
            return index;
        }

    }

    public static int sSessionId;
    public static boolean autoPlayEnabled = true;
    public static KGPlayerManager sInstance;
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(5);
    public static int buffCount = 0;
    public static volatile int retryLeft = 6;
    public int playState;
    private String totalTime;
    private int mCardId;
    private int mLastPlayState;
    private boolean mIsPrepared;
    private PlayerEngine listener;
    public String extra;
    public int bufferPercent;
    private volatile String mAudioPath;
    private long mLastSaveTime;
    private String mSongName;
    private KGMusicWrapper[] wrappers;
    private int mAudioFormat;
    private int mPlayMode;
    private boolean mCachePending;
    private IFeesDataInsertCallback feesManager;
    private long mBufferStartTime;
    private long mLastResumeTime;
    public boolean isFetching;
    public boolean isEncrypted;
    public boolean isFinished;
    private Object lock = new Object();
    private boolean buffering = false;
    private boolean isBuffering = false;
    private boolean mAudioFocusChanged = false;
    private boolean mAutoNext2 = true;
    private boolean mSeeking = false;
    private int mQuality = AudioQuality.QUALITY_NONE.getCode();
    private boolean mAutoNext = true;
    private final RandomIndexPicker mRandomPicker = new RandomIndexPicker();
    private long mLastSongId = -1L;
    private int buffingType = 1;
    private String mCurrAudioPath = "";
    private boolean isLoading = false;
    private int mRetryCount = 0;
    private boolean mRetryPending = false;
    public int bufferSeconds = 20;
    public long seekTarget = -1L;
    public long duration = -1L;
    public final int minBuffer;
    public final int bufferSize;
    private String mKugoucode;
    private Lock smLock;
    private IKGPlayerSessionListener[] mAudioSessions;
    private boolean forceUpdate;
    private int bufferState;
    private boolean mFlagThree;
    private long cacheCheckTimeout;
    public final int STATE_LOADING;
    public final int statePaused;
    public final int typeThree;
    public final int STATE_PLAYING;
    public final int STATE_PAUSED;
    public final int stateBuffering;
    public final int stateSeeking;
    public final int modePrepare;
    public final int retryLimit;
    public final int typeFourteen;
    public final int typeFifteen;
    public final int typeSixteen;
    public final int typeSeventeen;
    public final int fadeDuration;
    public final int STATE_STOPPED;
    public final int typeTwentyNine;
    private boolean flagOne;
    private boolean flagTwo;
    public final char[] hexDigits;
    private long mSeekBeginTime;
    private int mBufferingTimeout;
    private boolean mCacheWarmed;
    private boolean mServerAlive;
    private boolean mPlanError;
    private boolean mErrorIgnored;
    private boolean mPlayNextLock;
    private boolean mReleaseEngine;
    public byte[] buffer;
    private ArrayList<KGMusicWrapper> mPlayList;
    private ArrayList<KGMusicWrapper> mOriginalList;
    private ArrayList<KGMusicWrapper> mRandomList;
    private ArrayList<KGMusicWrapper> mBackupList;
    public boolean isBusy;
    private final List<KGMusicWrapper> mQueueCache;
    public boolean hasNeedCallResume;
    public boolean isMp3Converted;
    public boolean cacheEnabled;
    private long mBufferStartTime2;
    private boolean mCirculate;
    private long mCachePredictTime;
    private int mSeekState;
    private boolean mKeepCache;
    private Timer channelTimer;
    private int mErrorCount;
    private int mSeekCount;
    private int mBufferCount;
    private int mSongErrorId;
    private int mPlayErrorId;
    private String audioFormat;
    private volatile boolean mServiceUnavailable;
    public byte[] fileData;
    public boolean mkeepBuffer;
    public int bufferCount2;
    public boolean cacheValid;
    public Object bufferObject0;
    public Object bufferObject;
    public byte[] bytes;
    public int bufferCount3;
    public boolean isPreparing;
    public boolean isPrepared;
    public int lastError;
    private int mLastIndex;
    private boolean mCompleted;
    private long mLastCheckTime;
    public byte[] mediaData;
    private final List<QueueEntry> mPendingRecords;
    private boolean mPendingUnlock;
    private boolean mPendingAddResult;
    private int mLastState;
    private int mBufferingRetries;
    private final Object stateLock;
    protected PlayStateListener mAudioPlayer;
    protected volatile int mAudioPlayerStatus;
    private long mLastStatusTime;
    private boolean mBackgroundListener;
    private Context mContext;
    private ThreadPoolExecutor mExecutor;
    private final HandlerThread mThread;
    public PlayerHandler handler;
    private final IMgrListener mIMgrListener;
    private final HandlerThread mSongEffectThread;
    private final GenreHandler mSongEffectHandler;
    private DlnaPlayerManager mDlnaManager;
    private PlayerSession mEngine;
    private ChangeNotifier mTasks;

    public KGPlayerManager() {
        minBuffer = 20000;
        bufferSize = 60000;
        mKugoucode = "";
        smLock = new ReentrantLock();
        mAudioSessions = new IKGPlayerSessionListener[2];
        forceUpdate = true;
        bufferState = 0;
        mFlagThree = false;
        cacheCheckTimeout = 0L;
        STATE_LOADING = 1;
        statePaused = 2;
        typeThree = 3;
        STATE_PLAYING = 4;
        STATE_PAUSED = 5;
        stateBuffering = 7;
        stateSeeking = 8;
        modePrepare = 12;
        retryLimit = 13;
        typeFourteen = 14;
        typeFifteen = 15;
        typeSixteen = 16;
        typeSeventeen = 17;
        fadeDuration = 18;
        STATE_STOPPED = 19;
        typeTwentyNine = 29;
        flagOne = true;
        flagTwo = false;
        hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        mSeekBeginTime = 0L;
        mBufferingTimeout = 3000;
        mCacheWarmed = false;
        mServerAlive = true;
        mPlanError = false;
        mErrorIgnored = false;
        mPlayNextLock = false;
        mReleaseEngine = false;
        buffer = new byte[0];
        mPlayList = null;
        mOriginalList = null;
        mRandomList = null;
        mBackupList = null;
        isBusy = false;
        mQueueCache = new ArrayList<>();
        hasNeedCallResume = false;
        isMp3Converted = false;
        cacheEnabled = true;
        mBufferStartTime2 = 0L;
        mCirculate = false;
        mCachePredictTime = 0L;
        mSeekState = 0;
        mKeepCache = false;
        channelTimer = null;
        mErrorCount = 0;
        mSeekCount = 0;
        mBufferCount = 0;
        mSongErrorId = 0;
        mPlayErrorId = 0;
        audioFormat = "";
        mServiceUnavailable = false;
        fileData = new byte[0];
        mkeepBuffer = false;
        bufferCount2 = 0;
        cacheValid = false;
        bufferObject0 = new Object();
        bufferObject = new Object();
        bytes = new byte[0];
        bufferCount3 = 0;
        isPreparing = false;
        isPrepared = false;
        lastError = PlayQueue.INVALID_INDEX;
        mLastIndex = PlayQueue.INVALID_INDEX;
        mCompleted = false;
        mLastCheckTime = 0L;
        mediaData = new byte[0];
        mPendingRecords = new ArrayList<>();
        mPendingUnlock = false;
        mPendingAddResult = false;
        mLastState = 0;
        mBufferingRetries = 0;
        stateLock = new Object();
        mAudioPlayer = null;
        mAudioPlayerStatus = 0;
        mLastStatusTime = 0L;
        mBackgroundListener = false;
        mContext = KGCommonApplication.getContext();
        // With an unbounded LinkedBlockingQueue, tasks wait in the queue once three threads are
        // busy; the pool does not grow toward seven, and the discard policy only applies if a task
        // is rejected.
        mExecutor = new ThreadPoolExecutor(3, 7, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // These two calls run before handler, mSongEffectHandler, mEngine and mTasks are assigned,
        // so nothing they reach may use those fields yet.
        initPlayerState(true);
        seekToSavedPosition();
        mThread = new HandlerThread("KGPlayerManager$backgroundThread");
        mThread.start();
        handler = new PlayerHandler(mThread.getLooper());
        mIMgrListener = new MgrListenerImpl(mContext);
        mSongEffectThread = new HandlerThread("KGPlayerManager$mSongEffectThread");
        mSongEffectThread.start();
        mSongEffectHandler = new GenreHandler(mSongEffectThread.getLooper());
        mDlnaManager = DlnaPlayerManager.getInstance(this);
        mEngine = new PlayerSession();
        mTasks = new ChangeNotifier();
        PlayerLog.init(getAppContext(), "playerLog_support_");
        DownloaderLog.init(KGCommonApplication.getContext(), "DownloaderLog_support_");
        // Every wrap of the play queue broadcasts the cycle action; the old and new positions are
        // not passed on.
        queue.setWrapListener(new PlayQueue.OnQueueWrapListener() {
            @Override
            public void onWrap(int oldpos, int newpos) {
                Intent intent = new Intent("com.zaltatro.android.play_queue_cycle");
                KGPlayerManager.this.dispatchIntent(intent);
            }
        });
    }

    /**
     * The first call builds the instance, which starts both HandlerThreads and runs the initial
     * state loading.
     */
    public static KGPlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (KGPlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new KGPlayerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Quitting the loopers drops pending messages, including a queued delayed history record;
     * getInstance keeps returning this same instance afterwards.
     */
    public void releaseThreads() {
        HandlerThread thread = this.mThread;
        if (thread != null && thread.getLooper() != null) {
            this.mThread.getLooper().quit();
        }
        HandlerThread effectThread = this.mSongEffectThread;
        if (effectThread != null) {
            effectThread.quit();
        }
    }

    public void setListener(PlayerEngine listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return super.isPlayerReady();
    }

    /**
     * Cloud songs leave the recent-play tables untouched. musicId arrives as an int cast from the
     * caller's long id.
     */
    private void addHistoryRecordDelayed(int musicId, KGMusicWrapper wrapper, String musicHash) {
        DebugLog.debug("play_his", "addHistoryRecordDelay ： " + wrapper.getDisplayName());
        if (wrapper.isCloudMusic()) {
            DebugLog.debug("play_his", "addHistoryRecordDelay ： 云盘歌曲");
            return;
        }
        KGFile file = wrapper.getKGFile();
        boolean isTheSameRecord = RecentPlayDao.containsFile(file.getFileId());
        long recordMusicId = musicId;
        List<PlaylistEntry> entries = RecentPlayDao.queryByMusicId(recordMusicId);
        file.setPlayHash(musicHash);
        notifyFeesListener(wrapper);
        boolean exist = true;
        long firstLastPlayTime;
        // The file is not yet recorded: every row for this song id is removed before the new row
        // is inserted, leaving one row per song. exist tells receivers whether such rows were
        // there.
        if (!isTheSameRecord) {
            if (entries != null && entries.size() > 0) {
                final long[] playlistSongIds = new long[entries.size()];
                firstLastPlayTime = 0L;
                for (int i = 0; i < playlistSongIds.length; i++) {
                    playlistSongIds[i] = entries.get(i).getFileId();
                    // Each pass overwrites the value, so the time of the last entry in the list is
                    // what gets reported.
                    firstLastPlayTime = entries.get(i).getLastPlayTime();
                }
                RecentPlayDao.deleteByIds(playlistSongIds);
            } else {
                firstLastPlayTime = 0L;
                exist = false;
            }
            RecentPlayDao.insert(recordMusicId, file.getFileId(), musicHash);
            // Only the newest 100 records are kept
            final List<PlaylistEntry> playlists = RecentPlayDao.queryAll();
            if (playlists != null) {
                if (playlists.size() > 100) {
                    ArrayList<Long> idsList = new ArrayList<Long>();
                    // Rows from position 100 onward in queryAll's order are removed, e.g. 103 rows
                    // lose the last 3.
                    for (int i = 100; i < playlists.size(); i++) {
                        idsList.add(playlists.get(i).getFileId());
                    }
                    final long[] playlistSongIds = new long[idsList.size()];
                    for (int i = 0; i < idsList.size(); i++) {
                        playlistSongIds[i] = idsList.get(i);
                    }
                    RecentPlayDao.deleteByIds(playlistSongIds);
                }
            }
        } else {
            // The file is already recorded: rows for other files of this song id are removed, and
            // the row for this file is updated in place. exist becomes true only if this file
            // appears among the entries, and its lastPlayTime is the one reported.
            if (entries != null && entries.size() > 0) {
                final long[] playlistSongIds = new long[entries.size()];
                firstLastPlayTime = 0L;
                exist = false;
                for (int i = 0; i < playlistSongIds.length; i++) {
                    // The slot for the current file is left at 0, so the ids passed to deleteByIds
                    // include 0 for it.
                    if (entries.get(i).getFileId() != file.getFileId()) {
                        playlistSongIds[i] = entries.get(i).getFileId();
                    } else {
                        firstLastPlayTime = entries.get(i).getLastPlayTime();
                        exist = true;
                    }
                }
                RecentPlayDao.deleteByIds(playlistSongIds);
            } else {
                firstLastPlayTime = 0L;
                exist = false;
            }
            RecentPlayDao.updateByFileId(file.getFileId(), musicHash);
        }

        DebugLog.debug("play_his", "addHistoryRecordDelay2 ： " + wrapper.getDisplayName());

        // Failures in this block are only logged, so the hash-updated broadcast below still goes
        // out.
        try {
            final String hash = wrapper.getHash();
            final long mixId = wrapper.getMixId();
            final int i = ValidLocalRecentPlayDao.resolveType(wrapper.getSourceType());
            if (i != -1) {
                DebugLog.debug("play_his", "add： " + musicId + " " + hash + " " + mixId + " " + i);
                // The valid-local table gets a row only for a known source type and a positive
                // song id.
                if (musicId > 0) {
                    ValidLocalRecentPlayDao.insert(recordMusicId, hash, mixId, i);
                } else if (DebugLog.isDebug) {
                    DebugLog.debug("play_his", "after search songid = 0");
                }
            }
        } catch (Exception e) {
            DebugLog.debug("play_his", "e : " + e.getMessage());
        }
        sendMusicHashUpdated(isTheSameRecord, file.getFileId(), firstLastPlayTime, exist);
    }

    /**
     * Receivers read these extra keys; the artist, album and track keys carry the display names
     * and the cover path as set here.
     */
    private void sendMusicHashUpdated(boolean isTheSameRecord, long id, long firstLastPlayTime, boolean exist) {
        final Intent intent = new Intent("com.zaltatro.android.music.music_hash_updated");
        intent.putExtra("id", Long.valueOf(getCurrentSongId()));
        intent.putExtra("display", getCurrentFileName());
        intent.putExtra("artist", getCurrentDisplayName());
        intent.putExtra("album", getCurrentDisplayName2());
        intent.putExtra("track", getCurrentCoverPath());
        intent.putExtra("isExist", isTheSameRecord);
        intent.putExtra("fileId", id);
        intent.putExtra("lastPlaytime", firstLastPlayTime);
        intent.putExtra("isExistSameMusic", exist);
        BroadcastUtils.send(intent);
    }

    /**
     * Only a file already present in recent plays gets its record updated.
     */
    private void refreshRecentPlayRecord(int recordId, KGFile k) {
        if (RecentPlayDao.containsFile(k.getFileId())) {
            RecentPlayDao.updateById(recordId, 120L);
        }
    }

    /**
     * Returns -1 when a new song row cannot be inserted, 0 when the file has no path or a negative
     * id, and 1 otherwise, including for a null wrapper.
     */
    private int addToHistory(KGMusicWrapper wrapper, int retryCount) {
        DebugLog.debug("play_his", "addToHistory : " + (wrapper != null ? wrapper.getDisplayName() : null));

        if (wrapper != null) {
            KGMusic music = wrapper.getKGMusic();
            KGFile file = wrapper.getKGFile();

            // Every tenth call re-enables auto play and forces an update
            bufferState++;
            if (bufferState % 10 == 0) {
                autoPlayEnabled = true;
                forceUpdate = true;
                bufferState = 0;
            }

            // Stays -1 unless a local record is found for the file.
            long localsid = -1L;
            long musicId;
            if (music != null) {
                if (music.getId() > 0L) {
                    musicId = music.getId();
                    if (DebugLog.isDebug) {
                        DebugLog.info("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 3. music with id");
                    }
                    String key = music.getSourcePath();
                    // Only songs whose source path has the "/乐库" prefix get their stored image URL
                    // and status refreshed.
                    if (!TextUtils.isEmpty(key) && key.startsWith("/乐库")) {
                        KGMusic entity = SongDao.getById(music.getId());
                        if (entity != null) {
                            String name2 = entity.getImageUrl();
                            String displayName = music.getImageUrl();
                            boolean imageUrlUpdated;
                            // A new image URL replaces the stored one only when it is non-empty
                            // and differs.
                            if (!TextUtils.isEmpty(displayName) && !displayName.equals(name2)) {
                                music.setImageUrl(displayName);
                                imageUrlUpdated = true;
                            } else {
                                imageUrlUpdated = false;
                            }
                            // && binds tighter than ||, so the row is rewritten when the stored
                            // status is 0 or below while the incoming one is above 0, or whenever
                            // the image URL changed. Copying the stored id first makes the update
                            // hit the existing row.
                            if (entity.getStatus() <= 0 && music != null && music.getStatus() > 0 || imageUrlUpdated) {
                                music.setId(entity.getId());
                                SongDao.update(music, true);
                            }
                        }
                    }
                } else {
                    final String hashValue = music.getHashValue();
                    final long oldhash = music.getMixId();
                    if (!TextUtils.isEmpty(hashValue)) {
                        KGMusic entity = SongDao.getByMusicHash(oldhash, hashValue);
                        if (entity != null) {
                            musicId = entity.getId();
                            boolean imageUrlUpdated;
                            if (!TextUtils.isEmpty(music.getSourcePath()) && music.getSourcePath().startsWith("/乐库")) {
                                String name2 = entity.getImageUrl();
                                String displayName = music.getImageUrl();
                                if (!TextUtils.isEmpty(displayName) && !displayName.equals(name2)) {
                                    music.setImageUrl(displayName);
                                    imageUrlUpdated = true;
                                } else {
                                    imageUrlUpdated = false;
                                }
                            } else {
                                imageUrlUpdated = false;
                            }
                            if (entity.getStatus() <= 0 && music != null && music.getStatus() > 0 || imageUrlUpdated) {
                                music.setId(entity.getId());
                                SongDao.update(music, true);
                            }
                        } else if (!TextUtils.isEmpty(music.getDisplayName())) {
                            // A new song row is inserted only when a display name exists.
                            musicId = SongDao.insert(music);
                            // A song that could not be inserted is not processed further
                            if (musicId == -1L) {
                                return -1;
                            }
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.info("BLUE-KGPlayerManager",
                                        "got hashValue but empty display name, refuse to insert to the database " + hashValue);
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.info("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 5. empty display name");
                            }
                            musicId = -1L;
                        }
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.info("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 4. empty hashvalue");
                        }
                        musicId = -1L;
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.info("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 2. music null");
                }
                musicId = -1L;
            }

            if (retryCount > 0 && DebugLog.isDebug) {
                DebugLog.info("BLUE-KGPlayerManager", "MSG_ADD_HISTORY: this is a retry " + retryCount);
            }

            // This check comes after the song row may already have been inserted or updated above,
            // so those writes stay even when 0 is returned.
            if (TextUtils.isEmpty(file.getFilePath()) || file.getFileId() < 0L) {
                if (DebugLog.isDebug) {
                    DebugLog.info("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 1. file error");
                }
                // Whatever the branch, 0 is returned. The broadcast goes out only without a
                // handler or from retryCount 3 upward, e.g. retries 0, 1 and 2 stay silent.
                if (handler == null || retryCount > 2) {
                    broadcastAction("com.zaltatro.android.music.music_hash_updated");
                }
                return 0;
            }

            String insertHash = null;
            // No song id came from the music itself, so it is looked up through the file's music
            // hash, with getByWhateverHash as a fallback.
            if (musicId <= 0L) {
                // No valid music id from the music hash, try the file's hashes
                String fileMusicHash = file.getMusicHash();
                long oldHash = file.getMixId();
                if (!TextUtils.isEmpty(fileMusicHash)) {
                    KGMusic entry = SongDao.getByMusicHash(oldHash, fileMusicHash);
                    if (entry == null) {
                        entry = SongDao.getByWhateverHash(oldHash, fileMusicHash);
                        if (entry != null) {
                            DebugLog.info("BLUE-KGPlayerManager",
                                    "error, getKGmusciByMusicHash return null ,but getKGMusicByWhateverHash got return, "
                                    + entry.getId());
                        }
                    }
                    if (entry != null) {
                        musicId = entry.getId();
                    }
                } else {
                    LocalMusic localMusic = LocalMusicDao.getByFileId(file.getFileId());
                    if (localMusic != null && localMusic.getId() > 0L) {
                        // Local song without a file hash: compute one to repair the record
                        if (TextUtils.isEmpty(file.getFileHash())) {
                            String filePath = file.getFilePath();
                            if (filePath != null) {
                                filePath = filePath.trim();
                            }
                            if (FileUtils.isValidPath(filePath)) {
                                File localFile = new FileHelper2(filePath);
                                if (localFile.exists()) {
                                    insertHash = CloudToolHelper.calculateFileHash(localFile);
                                }
                                if (!TextUtils.isEmpty(insertHash)) {
                                    KGMusic entry = CloudToolHelper.fixMusicHash(localMusic, insertHash);
                                    // This broadcast is sent even when fixMusicHash returns no
                                    // entry.
                                    broadcastAction("com.zaltatro.android.action.fix.record");
                                    if (entry != null) {
                                        musicId = entry.getId();
                                        wrapper.getKGFile().setMusicHash(entry.getHashValue());
                                        wrapper.getKGFile().setFileHash(insertHash);
                                    }
                                } else if (DebugLog.isDebug) {
                                    DebugLog.info("BLUE-KGPlayerManager", "hash calculation failed, " + filePath);
                                }
                            } else if (DebugLog.isDebug) {
                                DebugLog.info("BLUE-KGPlayerManager",
                                        "playing a tempory file without music hash and file hash, can do nothing");
                            }
                        }
                    } else {
                        DebugLog.info("BLUE-KGPlayerManager",
                                "what song are we playing, no music hash but not a local music fileid is " + file.getFileId());
                    }
                }
            } else if (file != null && file.getFileId() > 0L && !TextUtils.isEmpty(file.getFilePath())) {
                LocalMusic localMusic = LocalMusicDao.getByFileId(file.getFileId());
                if (localMusic != null) {
                    localsid = localMusic.getId();
                }
                // -100 stands in when there is no local record. A repaired record replaces it with
                // the repaired entry's status.
                int errCode = localMusic == null ? -100 : localMusic.getStatus();
                if (TextUtils.isEmpty(file.getMusicHash()) && localsid > 0L) {
                    String filePath = file.getFilePath();
                    if (filePath != null) {
                        filePath = filePath.trim();
                    }
                    if (FileUtils.isValidPath(filePath)) {
                        File localFile = new FileHelper2(filePath);
                        final String hashValue;
                        if (localFile.exists()) {
                            hashValue = CloudToolHelper.calculateFileHash(localFile);
                        } else {
                            hashValue = null;
                        }
                        if (!TextUtils.isEmpty(hashValue)) {
                            KGMusic entry = CloudToolHelper.fixMusicHash(localMusic, hashValue);
                            broadcastAction("com.zaltatro.android.action.fix.record");
                            if (entry != null) {
                                wrapper.getKGFile().setMusicHash(entry.getHashValue());
                                wrapper.getKGFile().setFileHash(hashValue);
                                localsid = entry.getId();
                                errCode = entry.getStatus();
                            }
                        } else if (DebugLog.isDebug) {
                            DebugLog.info("BLUE-KGPlayerManager", "hash calculation failed, " + filePath);
                        }
                    }
                }
                // Point the local song record at the newly inserted song
                if (localsid > 0L && musicId != localsid && StatusCodes.isErrorCode(errCode)) {
                    SongDao.replaceSongId(localsid, musicId);
                    KGFileDao.updateHashes(Long.valueOf(file.getFileId()), null, music.getHashValue());
                    wrapper.getKGFile().setMusicHash(music.getHashValue());
                    if (DebugLog.isDebug) {
                        DebugLog.info("BLUE-KGPlayerManager",
                                "MSG_ADD_HISTORY replace localmusic sid " + localsid + " with new inser music sid " + musicId);
                    }
                    broadcastAction("com.zaltatro.viper.action.update_local_audio_list");
                }
            }

            if (file != null) {
                FileStatusDao.refresh(file.getFileId());
                // Sort type 2 also asks for the record list to be refreshed.
                if (SettingPreferences.getInstance().getLocalAudioSortType() == 2) {
                    dispatchIntent(new Intent("com.zaltatro.android.action.fix.record"));
                }
            }

            if (musicId > 0L) {
                // The history row is written only if this wrapper is still the current media, so a
                // song that was switched away from meanwhile is not recorded.
                if (mAutoNext && !isKuqunMode() && wrapper != null && wrapper == currentMedia) {
                    addHistoryRecordDelayed((int) musicId, wrapper, currentMedia.getPlayHash());
                }
                // Removing any pending message 15 first leaves only the newest one queued, so it
                // fires 120000 ms (two minutes) after the latest call. Casting to int wraps ids
                // above 2147483647.
                Message msg = handler.obtainMessage(15, (int) musicId, 0, wrapper);
                handler.removeMessages(15);
                handler.sendMessageDelayed(msg, 120000L);
            } else if (DebugLog.isDebug) {
                DebugLog.info("BLUE-KGPlayerManager", "at the end , we still can't get musicid");
            }

            if (DebugLog.isDetailEnabled()) {
                String testDetailInfo = "";
                if (file != null) {
                    testDetailInfo = "fileInfo" + file.getFilePath() + " id " + file.getFileId();
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("BLUE-KGPlayerManager", "MSG_ADD_HISTORY detail: " + testDetailInfo);
                }
            }

            // This is sent for every non-null wrapper that gets this far, even if no song id was
            // found.
            final Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
            intent.putExtra("hash", getCurrentHash());
            intent.putExtra("fileName", getCurrentFileName());
            BroadcastUtils.send(intent);
            broadcastAction("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");

            // Only one effect request stays queued. musicId may still be -1 in the FileEntry.
            if (AudioSettingsPreferences.getInstance().isAnyEqOpen() && isLoudnessEnabled()) {
                mSongEffectHandler.removeMessages(1);
                mSongEffectHandler.obtainMessage(1, new FileEntry(file, musicId)).sendToTarget();
            }
        } else if (DebugLog.isDebug) {
            DebugLog.info("BLUE-KGPlayerManager", "null wrapper in MSG_ADD_HISTORY");
        }
        return 1;
    }
}
