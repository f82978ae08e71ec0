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
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.android.dlna.DLNAToolsForKugou;
import com.zaltatro.framework.service.util.log.DownloaderLog;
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
import android.os.SystemClock;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.player.PlayQueueRecoverHelper;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayQueueSetting;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.util.log.AppLog;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;
import android.media.AudioFormat;
import android.os.RemoteException;
import com.zaltatro.android.common.utils.MusicFeeUpdater;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.common.filemanager.CacheFileResolver;
import com.zaltatro.common.filemanager.entity.CacheFileInfo;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.player.hifi.FiioIbassoDeviceChecker;
import com.zaltatro.common.player.kgplayer.KGAudioPlayer;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.NativeAudioTrack;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.musicfees.listenpart.ListenPartChecker;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.ipc.peripheral.IpcServiceHelper;
import android.media.AudioManager;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.netmusic.radio.runner.RunningRadioPlayerHelper;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.filemanager.FileStreamHelper;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.StreamResult;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.player.kgplayer.KugouPlayer;
import com.zaltatro.common.player.kugouplayer.AndroidPlayOptionCache;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.framework.service.entity.USBConnectionInfo;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.netmusic.radio.RadioOnlineStatistics;
import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;
import com.zaltatro.framework.statistics.kpi.ActiveTask;
import com.zaltatro.framework.statistics.kpi.DayUseTask;
import com.zaltatro.framework.statistics.kpi.DayUseTask2;
import com.zaltatro.framework.statistics.kpi.DeepActiveTask;
import com.zaltatro.framework.statistics.kpi.ListenKpiTask;
import com.zaltatro.framework.statistics.play.PlayRecordReporter;
import java.util.TimerTask;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.filemanager.job.FileDownloadJob;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.statistics.report.ReportSendPolicy;
import com.zaltatro.framework.statistics.session.SessionTracker;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import com.zaltatro.common.apm.performance.PerformanceApm;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.framework.cache.CacheListener;
import com.zaltatro.framework.musicfees.listenpart.ListenPartFees;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.common.filemanager.protocol.TrackRiskModel;
import com.zaltatro.common.player.kgplayer.PlayerErrorCodes;
import com.zaltatro.common.player.kgplayer.PlayerUtil;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.framework.musicfees.feesmgr.FeesUpdateManager;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;
import com.zaltatro.common.player.kgplayer.effect.WrapperPlayerEffect;
import com.zaltatro.common.player.kgplayer.effect.KugouPlayerEffect;
import com.zaltatro.common.player.manager.MediaFadeInAndOut;
import com.zaltatro.framework.service.preload.SongPreloader;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.utils.PlaybackModeHelper;
import com.zaltatro.framework.musicfees.privilege.PlayQueueRefresher;
import com.zaltatro.framework.player.RemoteControlClientManager;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import com.zaltatro.android.app.eq.EqPresetTable;
import com.zaltatro.android.app.player.runmode.RunModeMusicList;
import com.zaltatro.framework.service.metadata.GenreInfoLoader;
import com.zaltatro.framework.setting.preferences.FailedPlayHistoryHolder;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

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
         * The second argument is stored as index and status, the third as startTime and the
         * fourth as endTime.
         */
        public QueueEntry(KGMusicWrapper k, int status, long time, long startTime) {
            this.wrapper = k;
            this.index = status;
            this.status = status;
            this.startTime = time;
            this.endTime = startTime;
        }
        public int status;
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

    private boolean isFinished;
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
    /** Control infos of the queued songs, kept by setMusicConInfos and appendMusicConInfos. */
    private MusicConInfo[] conInfos;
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
    public static int bufferCount3;
    public boolean isPreparing;
    public boolean isPrepared;
    public int lastError;
    /** The message of the last play error, as onPlayErrorWithRetry reports it with the playerror broadcast. */
    private volatile String playErrorMessage = "";
    private volatile int playErrorCode;
    private int mLastIndex;
    private boolean mCompleted;
    private long mLastCheckTime;
    public byte[] mediaData;
    private final List<QueueEntry> mPendingRecords;
    private boolean mPendingUnlock;
    private boolean mPendingAddResult;
    private int mLastState;
    private int mBufferingRetries;
    private Lock stateLock;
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
        // The trace code keeps its records under the name pendingRecords: the same list.
        pendingRecords = mPendingRecords;
        mPendingUnlock = false;
        mPendingAddResult = false;
        mLastState = 0;
        mBufferingRetries = 0;
        stateLock = new ReentrantLock();
        mAudioPlayer = null;
        mAudioPlayerStatus = 0;
        mLastStatusTime = 0L;
        mBackgroundListener = false;
        mContext = KGCommonApplication.getContext();
        // The other parts of the manager read the context, the pool, the play session and the
        // change notifier under the names context, executor, audioEngine and backgroundTasks.
        context = mContext;
        // With an unbounded LinkedBlockingQueue, tasks wait in the queue once three threads are
        // busy; the pool does not grow toward seven, and the discard policy only applies if a task
        // is rejected.
        mExecutor = new ThreadPoolExecutor(3, 7, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        executor = mExecutor;
        // These two calls run before handler, mSongEffectHandler, mEngine and mTasks are assigned,
        // so nothing they reach may use those fields yet.
        initPlayer(true);
        restorePlayMode();
        mThread = new HandlerThread("KGPlayerManager$backgroundThread");
        mThread.start();
        handler = new PlayerHandler(mThread.getLooper());
        playerHandler = handler;
        cacheListener = new CacheListener();
        mIMgrListener = new MgrListenerImpl(mContext);
        mSongEffectThread = new HandlerThread("KGPlayerManager$mSongEffectThread");
        mSongEffectThread.start();
        mSongEffectHandler = new GenreHandler(mSongEffectThread.getLooper());
        IDLNATools.setInstance(new DLNAToolsForKugou());
        mDlnaManager = DlnaPlayerManager.getInstance(this);
        mEngine = new PlayerSession();
        mTasks = new ChangeNotifier();
        audioEngine = mEngine;
        backgroundTasks = mTasks;
        AppLog.init(getAppContext(), "playerLog_support_");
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
        boolean isTheSameRecord = RecentPlayDao.hasRecentPlay(file.getFileId());
        long recordMusicId = musicId;
        List<PlaylistEntry> entries = RecentPlayDao.getRecentPlaysBySongId(recordMusicId);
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
            RecentPlayDao.insertRecentPlay(recordMusicId, file.getFileId(), musicHash);
            // Only the newest 100 records are kept
            final List<PlaylistEntry> playlists = RecentPlayDao.getAllRecentPlays();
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
            RecentPlayDao.updateFeeAlbumIdByFileId(file.getFileId(), musicHash);
        }

        DebugLog.debug("play_his", "addHistoryRecordDelay2 ： " + wrapper.getDisplayName());

        // Failures in this block are only logged, so the hash-updated broadcast below still goes
        // out.
        try {
            final String hash = wrapper.getHash();
            final long mixId = wrapper.getMixId();
            final int i = ValidLocalRecentPlayDao.toLocalType(wrapper.getSourceType());
            if (i != -1) {
                DebugLog.debug("play_his", "add： " + musicId + " " + hash + " " + mixId + " " + i);
                // The valid-local table gets a row only for a known source type and a positive
                // song id.
                if (musicId > 0) {
                    ValidLocalRecentPlayDao.saveRecentPlay(recordMusicId, hash, mixId, i);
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
        if (RecentPlayDao.hasRecentPlay(k.getFileId())) {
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
                        KGMusic entity = SongDao.findById(music.getId());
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
                                SongDao.updateMusicKeepFlag(music, true);
                            }
                        }
                    }
                } else {
                    final String hashValue = music.getHashValue();
                    final long oldhash = music.getMixId();
                    if (!TextUtils.isEmpty(hashValue)) {
                        KGMusic entity = SongDao.findByMixIdAndHash(oldhash, hashValue);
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
                                SongDao.updateMusicKeepFlag(music, true);
                            }
                        } else if (!TextUtils.isEmpty(music.getDisplayName())) {
                            // A new song row is inserted only when a display name exists.
                            musicId = SongDao.insertMusic(music);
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
                    showMessage("com.zaltatro.android.music.music_hash_updated");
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
                    KGMusic entry = SongDao.findByMixIdAndHash(oldHash, fileMusicHash);
                    if (entry == null) {
                        entry = SongDao.findByMixIdOrHash(oldHash, fileMusicHash);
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
                    LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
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
                                    insertHash = Md5Helper.md5(localFile);
                                }
                                if (!TextUtils.isEmpty(insertHash)) {
                                    KGMusic entry = CloudToolHelper.fixMusicHash(localMusic, insertHash);
                                    // This broadcast is sent even when fixMusicHash returns no
                                    // entry.
                                    showMessage("com.zaltatro.android.action.fix.record");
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
                LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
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
                            hashValue = Md5Helper.md5(localFile);
                        } else {
                            hashValue = null;
                        }
                        if (!TextUtils.isEmpty(hashValue)) {
                            KGMusic entry = CloudToolHelper.fixMusicHash(localMusic, hashValue);
                            showMessage("com.zaltatro.android.action.fix.record");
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
                    LocalMusicDao.updateSongId(localsid, musicId);
                    KGFileDao.updateHashes(Long.valueOf(file.getFileId()), null, music.getHashValue());
                    wrapper.getKGFile().setMusicHash(music.getHashValue());
                    if (DebugLog.isDebug) {
                        DebugLog.info("BLUE-KGPlayerManager",
                                "MSG_ADD_HISTORY replace localmusic sid " + localsid + " with new inser music sid " + musicId);
                    }
                    showMessage("com.zaltatro.viper.action.update_local_audio_list");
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
                    addHistoryRecordDelayed((int) musicId, wrapper, currentMedia.getHash());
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
            showMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");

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
    public int requestedSeekPos;
    private int cardId;
    private int lastPlayState;
    private boolean stopped;
    private boolean isNetworkMusic = false;
    private int bitRate = AudioQuality.QUALITY_NONE.getCode();
    public long kuqunStartTime = -1L;
    public int playerType;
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
    private final List<KGMusicWrapper> pendingWrappers = new ArrayList<KGMusicWrapper>();
    public byte[] extraBuffer;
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
                pwm.getKGFile().setBitrate(bitrate);
        } else if (flag) {
            pwm.getMusic().setBitrate(bitrate);
        }
    }

    public void resumeOrPlay() {
        // In kuqun mode playback goes through the kuqun player for kuqunId instead of the queue.
        if (isKuqunMode())
            PlaybackServiceUtil.startKuqunPlay(kuqunId, (KuqunPlayerManager)null, "");
        else
            play();
    }

    @Override
    public void onAskStop(PlayControl caller) {
        if (DebugLog.DEBUG)
            DebugLog.debug("KGPlayerManager", "askStop");
        // The encrypted flag is cleared before the base stop runs.
        isEncrypted = false;
        super.onAskStop(caller);
    }

    @Override
    protected void initPlayer(boolean useFullPlayer) {
        if (DebugLog.DEBUG)
            DebugLog.debug("KGPlayerManager", "initPlayer() isNeedInitEffect = " + useFullPlayer);
        super.initPlayer(true);
        if (LibraryManager.loadLibrary())
            if (DebugLog.DEBUG) {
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
        int tmp = EqManager.getBassBoost(context);
        // A bass boost or surround of 0 and a balance of 50 (centre) skip the call and leave the
        // engine setting unchanged.
        if (tmp != 0)
            setEngineFadeIn(tmp);
        tmp = EqManager.getSurroundSound(context);
        if (tmp != 0)
            setEngineFadeOut(tmp);
        tmp = EqManager.getChannelBalance(context);
        if (tmp != 50)
            setEngineOffset(tmp);
        if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            int viperSelect = AudioSettingsPreferences.getInstance().getViperEqSelect();
            if (DebugLog.isDebugEnabled())
                DebugLog.info("KGPlayerManager", "reloadAudioEffect mode:" + viperSelect);
            // Each engine switch is on only for its own selection, so at most one is enabled. Any
            // other selection turns them all off.
            setLoudnessEnabled((viperSelect == 0));
            setPausedState((viperSelect == -1));
            setLooping2((viperSelect == -2));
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
            if (DebugLog.DEBUG)
                DebugLog.debug("KGPlayerManager", "saveQueueNotFrequent: kgplayerIsPrepared: " + preparedTmp + ", curtime: " + curtime + ", lastSaveQueueNFTime: " + this.cacheStartTime + ", interval: " + interval + ((interval > this.cacheRetryCount) ? ", interval>3s, do saveQueueInThread()" : ""));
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
        mLastSaveTime = System.currentTimeMillis();
        if (DebugLog.DEBUG)
            DebugLog.trace("KGPlayerManager", "savequeue");
        PlayModeSetting.getInstance().remove("queue");
        if (DebugLog.DEBUG)
            DebugLog.trace("KGPlayerManager", "savequeue remove Music_v7 queue");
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
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "seekPos: " + seekpos);
            pv.put("seekpos", (long) seekpos);
        } else {
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "seekPos: 0");
            pv.put("seekpos", 0L);
        }
        // Only a full save writes the queue, cardid and curpos. A partial save, as from
        // saveQueueThrottled, updates just seekpos, playmode, isnetplay and musictype.
        if (all) {
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "savequeue=====true");
            JSONArray array = new JSONArray();
            ArrayList<KGMusicWrapper> list = this.queue.getList();
            int size = getPlaylistSize();
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "saveQueue-->t2 start");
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
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "saveQueue-->t2 end: total:" + (t2 - t1));
            // If writing the serialized queue runs out of memory, the queue is not saved, but the
            // remaining settings below are still written.
            try {
                PlayQueueSetting.getInstance().setQueue(array.toString());
            } catch (OutOfMemoryError e) {
                System.gc();
            }
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "saveQueue-->t2 end setQueue over");
            pv.put("cardid", this.cardId);
            // A music type of 1 is the value that makes reloadQueue restore a channel, so the
            // channel and its songs are saved with it.
            if (this.lastPlayState == 1) {
                ChannelOperator.saveHistoryQueue(PlaybackServiceUtil.getQueueSongs());
                ChannelOperator.saveChannel(PlaybackServiceUtil.getChannel());
            }
            pv.put("curpos", this.queue.getCurrentIndex());
        }
        boolean isNetPlay = this.isNetworkMusic;
        int musicType = this.lastPlayState;
        pv.put("playmode", playmode);
        pv.put("isnetplay", isNetPlay);
        pv.put("musictype", musicType);
        PlayModeSetting.getInstance().save(pv);
        if (DebugLog.DEBUG)
            DebugLog.trace("KGPlayerManager", "saveQueue-->over");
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

    // ---- Members the playback service's binder stub (KugouPlaybackService.PlaybackStub) calls ----

    /** Written through the binder's setSilent. */
    public boolean silent;
    /** The stop mode the "stop" command leaves (0: stopped from the notification). */
    private int stopMode;
    private int rectFixSize;
    private int rectForceSize;
    private int displayWidth;
    private boolean modeFlag;
    private int maxQueueSize;
    private boolean hiddenMode;
    private int miniBufSize;
    private int selectionLimit;
    private boolean transparent;
    private boolean hasFocus;
    private boolean keepPlaying;
    private final long createdAt = System.currentTimeMillis();

    public void setStopMode(int mode) {
        this.stopMode = mode;
    }

    /** With flag set, the current song's quality is applied again (handler message 12, as a quality retry does). */
    public void refreshQuality(boolean flag) {
        KGMusicWrapper current = getCurrentWrapper();
        if (flag && current != null) {
            handler.obtainMessage(12, getCurrentQuality(), 0, current).sendToTarget();
        }
    }

    /** The error code of the last play error (onPlayErrorWithRetry), 0 before any. */
    public int getErrorCode() {
        return playErrorCode;
    }

    public void setRect(int fixSize, int forceSize) {
        this.rectFixSize = fixSize;
        this.rectForceSize = forceSize;
    }

    /** The summed duration (ms) of the songs in the queue. */
    public long getTotal() {
        long total = 0;
        List<KGMusicWrapper> list = getPlaylist();
        if (list != null) {
            for (KGMusicWrapper wrapper : list) {
                if (wrapper != null && wrapper.getDuration() > 0) {
                    total += wrapper.getDuration();
                }
            }
        }
        return total;
    }

    /** When the queue was last saved (saveQueue), 0 before the first save. */
    public long getLastModified() {
        return mLastSaveTime;
    }

    public long getNow() {
        return System.currentTimeMillis();
    }

    public void setCompleted(boolean isCompleted) {
        this.completed = isCompleted;
    }

    /** The current song's album name, "" when there is none. */
    public String getSubtitle() {
        KGMusicWrapper wrapper = getCurrentWrapper();
        KGMusic music = wrapper != null ? wrapper.getKgMusic() : null;
        return music != null && music.getAlbumName() != null ? music.getAlbumName() : "";
    }

    /** No sleep countdown keeps state in the player manager. */
    public boolean isSleepMode() {
        return false;
    }

    /** The current song's cover image URL, "" when there is none. */
    public String getAlbumArtUrl() {
        KGMusicWrapper wrapper = getCurrentWrapper();
        KGMusic music = wrapper != null ? wrapper.getKgMusic() : null;
        return music != null && music.getImgUrl() != null ? music.getImgUrl() : "";
    }

    /** The text of the lyric row playing now (LyricManager's data), "" without a lyric. */
    public String getLyricsText() {
        com.zaltatro.framework.lyric.LyricData data = com.zaltatro.framework.lyric.LyricManager.getInstance().getLyricData();
        String[][] words = data != null ? data.getWords() : null;
        int row = data != null ? data.getCurrentRow() : -1;
        if (words == null || row < 0 || row >= words.length || words[row] == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String word : words[row]) {
            text.append(word);
        }
        return text.toString();
    }

    public void setScale(int iDisplayWidth) {
        this.displayWidth = iDisplayWidth;
    }

    /** The buffering timeout (ms). */
    public void setTimeout(int timeout) {
        this.mBufferingTimeout = timeout;
    }

    public void setMode(boolean bool) {
        this.modeFlag = bool;
    }

    /** The sample rate of the current song's audio info, 0 when unknown. */
    public int getSampleRate() {
        AudioInfo info = getCurrentAudioInfo();
        return info != null ? info.getSampleRate() : 0;
    }

    /** Sets the player's background thread priority (android.os.Process values) when apply is set. */
    public void setPriority(int nPriority, boolean apply) {
        int tid = mThread.getThreadId();
        if (apply && tid != -1) {
            android.os.Process.setThreadPriority(tid, nPriority);
        }
    }

    public void setMax(int max_size) {
        this.maxQueueSize = max_size;
    }

    /** False once the play service was marked unavailable. */
    public boolean isAvailable() {
        return !mServiceUnavailable;
    }

    /** What setHidden last set. */
    public boolean isPrivate() {
        return hiddenMode;
    }

    public void setHidden(boolean hidden) {
        this.hiddenMode = hidden;
    }

    /** The address the player is asked to play next: it becomes the current play path. */
    public void setUrl(String url) {
        this.mAudioPath = url;
    }

    /** Resumes the current song; fromUser also clears a user pause. */
    public void resumePlayback(boolean fromUser) {
        if (fromUser) {
            isPausedByUser = false;
        }
        if (!isPlaying()) {
            play();
        }
    }

    /** Looks for DLNA renderers (the search runs on its own thread). */
    public void startScan() {
        startDlnaSearch(false);
    }

    public void stopScan() {
        stopDlnaSearch();
    }

    /** Sends the play state change, which redraws the notification. */
    public void updateNotification() {
        showMessage("com.zaltatro.android.music.playstatechanged");
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /** The current play path up to its last '/', "" without a path. */
    public String getUrlBase() {
        String path = mAudioPath != null ? mAudioPath : mCurrAudioPath;
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /** The player manager plays no audio ads, so there is nothing to skip. */
    public void skipAd() {
    }

    /** Reloads the queue from storage. */
    public void reloadAll() {
        reloadQueue();
    }

    /** True while the next-song lock is held. */
    public boolean isLocked() {
        return mPlayNextLock;
    }

    public int getBitrate() {
        return bitRate;
    }

    public void setBufferedSize(int mini_bufsize) {
        this.miniBufSize = mini_bufsize;
    }

    /** Makes this queue position the current one, without starting it. */
    public void setIndexAt(int iIndex) {
        setPlayIndex(iIndex);
    }

    public void setLimit(int iselection) {
        this.selectionLimit = iselection;
    }

    public void setTag(String name) {
        this.extraTag = name;
    }

    /** No language is kept for a song; "" */
    public String getLanguage() {
        return "";
    }

    /** Whether playback resumes on its own (autoresume). */
    public void setRepeatFlag(boolean autoresume) {
        this.resumePending = autoresume;
    }

    /** True once the player is created. */
    public boolean isEnabled() {
        return isPlayerInitialized();
    }

    public int getStatus() {
        return mAudioPlayerStatus;
    }

    public void saveState() {
        saveQueue(true);
    }

    public void restoreState() {
        reloadQueue();
    }

    /** True while the player holds a prepared source. */
    public boolean isOpen() {
        return isPlayerReady();
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isClosed() {
        return !isPlayerReady();
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    /** True when the current song is a local file. */
    public boolean isLocal() {
        KGMusicWrapper wrapper = getMedia();
        return wrapper != null && wrapper.isLocalMusic();
    }

    /** True while a forced update (forceUpdate) waits to be reported. */
    public boolean isUpdateAvailable() {
        return forceUpdate;
    }

    public boolean isUpToDate() {
        return !forceUpdate;
    }

    /** Plays the queue's song at this index. */
    public void seekToIndex(int index) {
        openSongByIndex(index, true);
    }

    public void setKeepPlaying(boolean enabled) {
        this.keepPlaying = enabled;
    }

    /** Mutes or unmutes the player. */
    public void setSilentMode(boolean enabled) {
        setMute(enabled);
    }

    public void markReloadPending() {
        this.allowNext = true;
    }

    public void reloadQueue() {
        this.stateLock.lock();
        try {
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "reloadQueue start");
            this.isRestoring = true;
            long t1 = System.currentTimeMillis();
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "reloadQueue t1 = " + t1);
            synchronized (this.queue) {
                // allowNext is set by markReloadPending and cleared at the end of this block, so
                // each mark allows one full restore. The early returns leave it set.
                if (this.allowNext) {
                    this.isNetworkMusic = PlayModeSetting.getInstance().getNetPlay(this.isNetworkMusic);
                    this.lastPlayState = PlayModeSetting.getInstance().getMusicType(0);
                    if (this.lastPlayState == 1) {
                        Channel channel = ChannelOperator.loadChannel();
                        this.listener.onChannelChanged(channel);
                        ChannelOperator.saveChannel(channel);
                        setBufferPercent(channel.getChannelId());
                        BackgroundServiceUtil.setSongList(ChannelOperator.loadHistoryQueue());
                        if (channel != null && (channel.getChannelType() == 9
                                || channel.getChannelName() != null && channel.getChannelName().equals("\u731c\u4f60\u559c\u6b22"))) {
                            // In this mode the saved songs for that channel are discarded and the
                            // restore ends without loading the queue.
                            if (AudioSettingsPreferences.getInstance().getPersonalFmMode() == 1282) {
                                FavPlaylistLoader.clearGuessYouLike();
                                BackgroundServiceUtil.setSongList(new KGSong[0]);
                                return;
                            }
                            if (DebugLog.DEBUG)
                                DebugLog.trace("KGPlayerManager", "initGuessYouLikeStateOnRecoveryQueue");
                            CommonServiceUtil2.initGuessYouLikeState();
                        }
                    }
                    String content = null;
                    // The saved queue is only restored when it was stored for the current card id.
                    int tmpCardId = cardId;
                    if (PlayModeSetting.getInstance().contains("cardid"))
                        tmpCardId = PlayModeSetting.getInstance().getCardId(~cardId);
                    if (tmpCardId == cardId) {
                        content = PlayQueueSetting.getInstance().getQueue();
                        if (DebugLog.DEBUG)
                            DebugLog.trace("KGPlayerManager", "reloadQueue MusicQueuePrefs getQueue");
                        if (StringUtils.isEmpty(content)) {
                            content = PlayModeSetting.getInstance().getQueue();
                            if (DebugLog.DEBUG)
                                DebugLog.trace("KGPlayerManager", "reloadQueue MusicPrefs getQueue");
                        }
                    }
                    int len = (content == null) ? 0 : content.length();
                    // An empty JSON array "[]" has length 2, so an empty or missing queue skips
                    // parsing and reloads in the background instead.
                    if (len > 2) {
                        this.queue.clearList();
                        try {
                            JSONObject temp;
                            JSONArray array = new JSONArray(content);
                            int size = array.length();
                            long t2 = System.currentTimeMillis();
                            if (DebugLog.DEBUG)
                                DebugLog.trace("KGPlayerManager", "reloadQueue initForJSONObject start, t2 = " + t2 + ", q=" + content);
                            for (int i = 0; i < size; i++) {
                                temp = (JSONObject)array.get(i);
                                try {
                                    KGMusicWrapper item = new KGMusicWrapper(temp);
                                    if (item.isLocalMusic()) {
                                        File file = new File(item.getFilePath());
                                        // A local entry is kept when its file is on disk or it has
                                        // a non-zero file id. Other local entries are dropped.
                                        if (file.exists() || item.getFileId() != 0) {
                                            this.queue.addItem(item);
                                            if (DebugLog.DEBUG)
                                                DebugLog.debug("zlx_pm", "");
                                        }
                                    } else {
                                        this.queue.addItem(item);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (DebugLog.DEBUG)
                                DebugLog.trace("KGPlayerManager", "reloadQueue initForJSONObject end:" + (System.currentTimeMillis() - t2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int pos = PlayModeSetting.getInstance().getCurPos();
                        // An out-of-range saved position drops the whole restored queue. When
                        // parsing left the list empty, every position is out of range, so this
                        // also covers a failed parse. The lock is released by the finally block on
                        // this return.
                        if (pos < 0 || pos >= getPlaylistSize()) {
                            this.queue.clearList();
                            return;
                        }
                        this.queue.setCurrentIndex(pos);
                        this.dlnaEnabled = true;
                        KGMusicWrapper pwn = getMedia();
                        if (pwn != null) {
                            boolean exist = FileUtils.isFileExist(pwn.getFilePath());
                            if (!exist && DebugLog.DEBUG)
                                DebugLog.trace("KGPlayerManager", "reloadQueue writePlayErrorLog reloadQueueAndNoExit = " + pwn.getFilePath());
                        }
                        setPlayMode(2);
                        // The restored song is prepared at the saved seek position only when
                        // channelSource reports state 0. Otherwise listeners are only told that
                        // the queue changed.
                        if (this.listener.getPlayerOwner() == 0) {
                            long seekPos = PlayModeSetting.getInstance().getSeekPos();
                            DebugLog.debug("KGPlayerManager", "reloadQueue: isPlayChannelMusic() = " + (getQueueState() == 1) + ", isKuqunPlaying() = " + isKuqunMode());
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
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "reloadQueue end ,totaltime = " + (System.currentTimeMillis() - t1));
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
        if (DebugLog.isDebugEnabled())
            DebugLog.trace("KGPlayerManager", "reloadSong, currently at position " + currentPosition + "/" + duration + " (requested " + requestedSeekPos + ")");
        // The requested seek is cleared before the broadcast, which carries the player's own
        // position and duration.
        requestedSeekPos = 0;
        dispatchIntent(new Intent("com.zaltatro.android.reload_queue")
                .putExtra("seek_position", getPosition())
                .putExtra("duration", getDuration()));
        if (isAutoPlay()) {
            if (DebugLog.DEBUG)
                DebugLog.trace("KGPlayerManager", "reloadSong: AutoPlay");
            play();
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
            this.queue.setCurrentIndex(0);
            setPlayMode(2);
            playWrapper(getMedia(), false);
            showMessage("com.zaltatro.android.music.queuechanged");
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
            // The trace reads the fifth argument (whether the network changed since the song
            // started) as netChanged, and the trace is not skipped (skipPlayTrace, read by the
            // synchronous path, is never set).
            this.netChanged = bool1;
            this.skipTrace = false;
            this.type = saveCount;
            this.needsSave = cached;
        }
        public final boolean netChanged;
        public final boolean skipTrace;
        public final int type;
    public final boolean needsSave;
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
                    item.setKGFile(item.getMusic().toKGFile(AudioQuality.fromCode(quality)));
                    this.qualityRetried = false;
                    playWrapper(item, play);
                } else if (item.isLocalMusic()) {
                    // A lookup by both mix id and hash comes first. Only if that finds nothing is
                    // either key accepted. With no record the play source is left unchanged.
                    KGMusic music = SongDao.findByMixIdAndHash(item.getMixId(), item.getHash());
                    if (music == null)
                        music = SongDao.findByMixIdOrHash(item.getMixId(), item.getHash());
                    if (music != null) {
                        item.setKGFile(music.toKGFile(AudioQuality.fromCode(quality)));
                        this.qualityRetried = false;
                        playWrapper(item, play);
                    }
                }
            }
        }
    }

    // Returns the quality that follows the current one in the list for the active network type.
    private int nextQualityLevel() {
        int min = FeeChecker.toQualityCode(AudioQuality.fromCode(this.bitRate));
        KGMusic trackTmp;
        if (currentMedia != null && currentMedia.isLocalMusic()) {
            trackTmp = SongDao.findByMixIdAndHash(currentMedia.getMixId(), currentMedia.getHash());
            if (trackTmp == null)
                trackTmp = SongDao.findByMixIdOrHash(currentMedia.getMixId(), currentMedia.getHash());
            // A local song with no database record gets the quality for the current level, not the
            // next one.
            if (trackTmp == null)
                return FeeChecker.toAudioQuality(min).getCode();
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


    public static int sState = 0;

    public int playMode;

    private KGMusicWrapper[] filteredWrappers;

    private long lastSongId = -1L;

    private int errorCount = 0;

    public long recordedTime = -1L;

    private String currentKey;
    public int STATE_NONE;

    public byte[] audioBuffer = null;

    private ArrayList<KGMusicWrapper> mPendingAdd;

    private ArrayList<KGMusicWrapper> mPendingAddAt;

    private ArrayList<KGMusicWrapper> historyQueue;

    private ArrayList<KGMusicWrapper> mPendingAddAtFlag;

    private ArrayList<KGMusicWrapper> mPendingReplace;

    public boolean autoPlay;

    private long lastSaveTime;

    private long lastSeekTime;

    private boolean cacheWarmed;

    private int connectRetry;

    public byte[] bufferCache = new byte[0];

    public int channelCount;

    private int kuqunStartPosition;

    private boolean isSwitching;

    private final PlayerHandler playerHandler;


    private ChangeNotifier backgroundTasks;

    /**
     * Rebuilds and starts the queue after a local scan. It does nothing while the runner radio is
     * active or the channel source reports state 1. An unknown sort type returns from inside the
     * lock, so no playback starts and no queuechanged broadcast is sent.
     */
    public void reloadQueueAfterScan(boolean notify) {
        if (PlaybackServiceUtil.isRunnerRunning()) {
            return;
        }
        PlayerEngine channelSource = this.listener;
        if (channelSource != null && channelSource.getPlayerOwner() == 1) {
            return;
        }
        if (getPlaylistSize() == 0) {
            synchronized (bufferCache) {
                allowNext = false;
                ArrayList<KGMusicWrapper> songs;

                if (SettingPreferences.getInstance().getLocalAudioSortType() == 3) {
                    songs = LocalMusicDao.getUserAddedWrappers(3);
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_by_singer");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 1) {
                    songs = LocalMusicDao.getUserAddedWrappers(1);
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_by_name");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 0) {
                    songs = LocalMusicDao.getRecentlyAddedWrappers();
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_add_time_new_to_old");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 7) {
                    songs = LocalMusicDao.getRecentlyAddedWrappers();
                    Collections.reverse(songs);
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_add_time_old_to_new");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 2) {
                    songs = LocalMusicDao.getMostPlayedWrappers();
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_by_play_times");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 6) {
                    songs = LocalMusicDao.getWeightedWrappers();
                    if (DebugLog.enabled) DebugLog.log("doReloadQueueAfterScan", "sort_type_by_sort_index");
                } else {
                    return;
                }
                if (songs != null && songs.size() > 0) {
                    for (Iterator<KGMusicWrapper> it = songs.iterator(); it.hasNext();) {
                        KGMusicWrapper wrapper = it.next();
                        // Drops entries whose path is not readable. It also drops entries with an
                        // encrypted extension unless fees are disabled or the user is VIP, or the
                        // entry's quality is the highest playable. Kept entries are tagged with
                        // source box 102402.
                        if (!FileUtils.isReadableFile(wrapper.getPath())
                                || !(MusicFeeHelper.isFeeOffOrVip()
                                        || MusicFeeHelper.isPackUserHighestQuality(wrapper.getQuality()) || !FileTypeUtils
                                            .hasEncryptedExtension(wrapper.getPath()))) {
                            it.remove();
                            continue;
                        } else {
                            wrapper.getSourceBox().copyFrom(IMedia.SourceBox.SOURCE_BOX_102402);
                        }
                    }
                    KGMusicWrapper[] wrappers = new KGMusicWrapper[songs.size()];
                    songs.toArray(wrappers);
                    List<KGMusicWrapper> list = new ArrayList<KGMusicWrapper>();
                    SpecialSongHelper.formatSpecialSongs(wrappers, list, 0);
                    // The queue size is checked again here, so a queue filled by another call
                    // during the database read is not overwritten. The start index is random
                    // within the new list.
                    if (list.size() > 0 && getPlaylistSize() == 0) {
                        queue.setList(list);
                        Random random = new Random();
                        queue.setCurrentIndex(random.nextInt(list.size()));
                    }
                }
            }
            // This runs even when no local songs were found, so playWrapper may receive whatever
            // getMedia returns for an empty queue. Message 2 is shown when notify is true here,
            // but when notify is false in the non-empty branch.
            if (!notify) {
                setPlayMode(2);
            }

            playWrapper(getMedia(), notify);
            if (notify) {
                showMessageById(2);
            }
        } else {
            if (queue.getCurrentIndex() == PlayQueue.INVALID_INDEX) {
                queue.setCurrentIndex(0);
            }

            playWrapper(getMedia(), notify);
            if (!notify) {
                showMessageById(2);
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
    }

    /**
     * 更新歌曲播放地址
     * @param songId
     * @param path
     */
    public void updateSongPath(long songId, String path) {
        // Only the first entry with a matching song id is updated.
        for (int i = 0; i < getPlaylistSize(); i++) {
            if (queue.getList().get(i).getSongId() == songId) {
                queue.getList().get(i).setPath(path);
                break;
            }
        }
    }

    /**
     * 添加批量歌曲至播放队列添加
     * @param wrappers
     * @param last
     * @param notify
     */
    public void appendPendingQueue(KGMusicWrapper[] wrappers, boolean last, boolean notify) {
        if (null == mPendingAdd) {
            mPendingAdd = new ArrayList<KGMusicWrapper>(0);
        }
        mPendingAdd.addAll(Arrays.asList(wrappers));
        if (last) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[mPendingAdd.size()];
            KGMusicWrapper[] result = mPendingAdd.toArray(newPlayqueue);

            appendWrappers(result, notify);

            mPendingAdd = null;
        }
    }

    /**
     * Same batching as appendPendingQueue, but the flushed items replace the queue.
     */
    public void replacePendingQueue(KGMusicWrapper[] wrappers, boolean last, boolean notify) {
        if (null == mPendingReplace) {
            mPendingReplace = new ArrayList<KGMusicWrapper>(0);
        }
        mPendingReplace.addAll(Arrays.asList(wrappers));
        if (last) {
            KGMusicWrapper[] result = mPendingReplace.toArray(new KGMusicWrapper[mPendingReplace.size()]);
            replaceQueue(result, notify);
            mPendingReplace = null;
        }
    }

    /**
     * Same batching as appendPendingQueue, but the flushed items are inserted at position.
     */
    public void insertPendingQueue(KGMusicWrapper[] wrappers, boolean last, int position, boolean notify) {
        if (null == mPendingAddAt) {
            mPendingAddAt = new ArrayList<KGMusicWrapper>(0);
        }
        mPendingAddAt.addAll(Arrays.asList(wrappers));
        if (last) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[mPendingAddAt.size()];
            KGMusicWrapper[] result = mPendingAddAt.toArray(newPlayqueue);

            insertWrappers(position, result, notify);

            mPendingAddAt = null;
        }
    }

    /**
     * 下一首播放
     * @param wrappers
     * @param last
     * @param notify
     */
    public void addPendingNext(KGMusicWrapper[] wrappers, boolean last, boolean notify) {
        if (null == historyQueue) {
            historyQueue = new ArrayList<KGMusicWrapper>(0);
        }
        historyQueue.addAll(Arrays.asList(wrappers));
        if (last) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[historyQueue.size()];
            KGMusicWrapper[] result = historyQueue.toArray(newPlayqueue);

            // Right after the song playing.
            insertWrappers(queue.getCurrentIndex() + 1, result, notify);
            historyQueue = null;
        }
    }

    /**
     * 插入播放
     */
    public void addPendingAtIndex(KGMusicWrapper[] wrappers, boolean play_now,
            int position, boolean resume, boolean fromUser) {
        if (null == mPendingAddAtFlag) {
            mPendingAddAtFlag = new ArrayList<KGMusicWrapper>(0);
        }
        mPendingAddAtFlag.addAll(Arrays.asList(wrappers));
        if (play_now) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[mPendingAddAtFlag.size()];
            KGMusicWrapper[] result = mPendingAddAtFlag.toArray(newPlayqueue);
            playWrappers(result, position, resume, fromUser);
            mPendingAddAtFlag = null;
        }
    }

    /**
     * 替换列表中的歌曲，和其他歌曲的位置
     * @param wrappers	歌曲
     * @param position	位置（从0开始）
     */
    private void moveWrapperAndPlay(KGMusicWrapper[] wrappers, int position) {
        List<KGMusicWrapper> tempList = new ArrayList<KGMusicWrapper>();
        KGMusicWrapper curWrapper = wrappers[position];
        int newPosition = position;
        for (int i = 0; i < wrappers.length; i++) {
            if (i == position) {// 当前播放歌曲
                KGMusicWrapper[] tempWrappers = new KGMusicWrapper[] { curWrapper };
                List<KGMusicWrapper> tempSongList = new ArrayList<KGMusicWrapper>();
                newPosition = SpecialSongHelper.formatSpecialSongs(tempWrappers, tempSongList, position);
                tempList.addAll(tempSongList);
            } else {
                tempList.add(wrappers[i]);
            }
        }
        tempList.toArray(new KGMusicWrapper[tempList.size()]);
        DebugLog.log("特殊歌曲播放测试===(" + position + "," + newPosition + ")");
        queue.replaceList(tempList, true);
        queue.setCurrentIndex(position);// 设为播放歌曲
        showMessage("com.zaltatro.android.music.queuechanged");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveQueue(true);
            }
        });
    }

    /**
     * Plays filteredWrappers rather than the given array, using the position the quality filter
     * returns. A result of -1 yields an empty key and plays nothing.
     */
    public String playWrappers(KGMusicWrapper[] queue, int position, boolean playNow, boolean fromUser) {
        position = filterPlaylistByQuality(queue, position, false);
        if (position == -1) {
            return "";
        }
        return playWrappersFrom(filteredWrappers, position, playNow, fromUser);
    }

    public String getQueueUuid() {
        return currentKey;
    }

    /**
     * 播放
     * @param wrappers
     * @param position
     * @param playNow
     * @return 队列uuid，每次切换队列都会改变
     */
    public String playWrappersFrom(KGMusicWrapper[] wrappers, int position, boolean playNow, boolean fromUser) {
        return playWrappersInternal(wrappers, position, playNow, null, fromUser);
    }

    private String playWrappersInternal(KGMusicWrapper[] wrappers, int position, boolean playNow, String key,
            boolean fromUser) {
        //开始预加载
        PlayerApmMonitor.getInstance().startPreload(false);
        boolean addSucc = false;
        synchronized (bufferCache) {
            if (isLoadingRadioMode()) {
                stopLoadingRadio();
            }
            // Null or empty input leaves the queue untouched and returns the current key. Any
            // loading radio has already been stopped by this point.
            if (wrappers == null || wrappers.length <= 0) {
                return currentKey;
            }
            // Brings kuqun mode in line with the stored flag 10074. When neither applies, the
            // kuqun and fav lists are reset if either feature is enabled.
            if (isKuqunMode()) {
                if (!VariableStore.getInstance().getBoolean(10074, false)) {
                    setKuqunMode(false);
                }
            } else if (VariableStore.getInstance().getBoolean(10074, false)) {
                setKuqunMode(true);
            } else {
                if (PlaybackServiceUtil.isKuqunModuleLoaded() || PlaybackServiceUtil.isFavEnabled()) {
                    PlaybackServiceUtil.resetFavList();
                }
            }
            audioFormat = null;
            lastSongId = -1;
            // The list replacement and the index update happen under stateLock, so other stateLock
            // holders never see the new list with the old index. An out-of-range position falls
            // back to a random index.
            stateLock.lock();
            try {
                addSucc = queue.replaceList(Arrays.asList(wrappers), playNow);
                if (position >= 0 && position < getPlaylistSize()) {
                    queue.setCurrentIndex(position);
                } else {
                    queue.setCurrentIndex(mRandomPicker.nextIndex(getPlaylistSize()));
                }
            } finally {
                stateLock.unlock();
            }
            if (addSucc) {
                showMessage("com.zaltatro.android.music.queuechanged");
            }
            errorCount = 0;
        }
        // Playback starts outside the bufferCache block, after errorCount has been reset for the
        // new queue.
        playWrapperWithOffset(getMedia(), fromUser);
        if (false == buffering) {
            getPlayStatus2();
        } else {
            showMessageById(2);
        }
        // The key changes only when the queue was actually replaced or no key exists yet, so
        // replaying the same list keeps the same uuid. A non-empty caller key always wins.
        if (addSucc || StringUtils.isEmpty(currentKey)) {
            currentKey = UUID.randomUUID().toString();
        }
        if (!StringUtils.isEmpty(key)) {
            currentKey = key;
        }

        // 更新音质选择对话框状态
        MusicFeesHelper.setQualityDialogEnabled(true);
        return currentKey;
    }

    /**
     * The kuqun start position is used once and then zeroed, so later loads start at 0.
     */
    private void playWrapperWithOffset(KGMusicWrapper wrapper, boolean isDirectShow) {
        if (isKuqunMode()) {
            int startPosition = this.kuqunStartPosition;
            if (startPosition > 0) {
                playWrapperAt(wrapper, isDirectShow, startPosition);
                this.kuqunStartPosition = 0;
                return;
            }
        }
        playWrapperAt(wrapper, isDirectShow, 0L);
    }

    public KGMusicWrapper[] getQueueRange(int start, int length) {
        if (start < 0 || start > getPlaylistSize()
                || start + length > getPlaylistSize()) {
            return new KGMusicWrapper[0];
        }
        int count = length;
        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        List<KGMusicWrapper> arrWrappers = queue.getList();
        if (null != arrWrappers) {
            wrappers.addAll(arrWrappers);
        } else {
            return new KGMusicWrapper[0];
        }

        // Reads from a copy of the list. If the list is shorter than expected, the loop stops
        // early and the rest of the array stays null. Entries with no wrapper id get one before
        // returning.
        KGMusicWrapper[] ret = new KGMusicWrapper[count];
        for (int i = 0; i < count; i++) {
            try {
                ret[i] = wrappers.get(start + i);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }

        initWrapperIds(ret);

        return ret;
    }

    /** Tells the queue's listeners to read it again (handler message 18). */
    private void refreshQueue() {
        showMessage("com.zaltatro.android.music.queuechanged");
    }

    /** Whether the queue holds any song. */
    public boolean isQueueMatch() {
        List<KGMusicWrapper> wrappers = queue.getList();
        return wrappers != null && !wrappers.isEmpty();
    }

    public boolean isQueueMatch(String hash, int count) {
        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        List<KGMusicWrapper> arrWrappers = queue.getList();
        if (null != arrWrappers) {
            wrappers.addAll(arrWrappers);
        }

        // A size mismatch returns false without hashing the list.
        if (count == wrappers.size()) {
            String result = SystemUtils.hashOf((Object) wrappers
                    .toArray(new KGMusicWrapper[wrappers.size()]));
            return hash.equals(result);
        }

        return false;
    }

    public KGMusicWrapper[] getNextQueueRange(int start, int count) {
        if (start < 0 || start > getPlaylistSize()) {
            return new KGMusicWrapper[0];
        }

        // Returns up to count items that follow start, excluding start itself. With size 10, start
        // 7 and count 5, count becomes max(10-7-1, 0) = 2 and indices 8 and 9 are returned.
        if (start + count > getPlaylistSize()) {
            count = Math.max(getPlaylistSize() - start - 1, 0);
        }

        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        if (null != queue.getList()) {
            wrappers.addAll(queue.getList());
        } else {
            return new KGMusicWrapper[0];
        }

        KGMusicWrapper[] ret = new KGMusicWrapper[count];
        for (int i = 0; i < count; i++) {
            if ((start + 1 + i) >= getPlaylistSize()) {
                break;
            }
            ret[i] = wrappers.get(start + 1 + i);
        }

        return ret;
    }

    public void appendWrappers(KGMusicWrapper[] wrappers, boolean notify) {
        if (wrappers == null || wrappers.length <= 0) {
            return;
        }
        // Null or empty input is ignored. Items always go to the end of the queue.
        queue.insertItems(getPlaylistSize(), wrappers);
        if (notify) {
            showMessage("com.zaltatro.android.music.queuechanged");
        }
    }

    public void insertWrappers(int pos, KGMusicWrapper[] wrappers, boolean notify) {
        if (wrappers == null || wrappers.length <= 0) {
            return;
        }
        queue.insertItems(pos, wrappers);
        if (notify) {
            showMessage("com.zaltatro.android.music.queuechanged");
        }
    }

    /**
     * 播放指定歌曲
     */
    public void playByIndexSticky(int index) {
        // isSwitching is set before playIndex so the switch is marked while the new song loads.
        isSwitching = true;
        playIndex(index);
        MusicFeesHelper.setQualityDialogEnabled(true);
    }

    public void playIndex(int index) {
        openSongByIndex(index, true);
    }

    public void openSongByIndex(int index, boolean notify) {
        audioFormat = null;
        long oldId = lastSongId;
        int oldPosition = getPlayIndex();
        // Any out-of-range index, including negative ones, picks a random index instead.
        if (index >= 0 && index < getPlaylistSize()) {
            queue.setCurrentIndex(index);
        } else {
            if(DebugLog.enabled) DebugLog.log("KGPlayerManager", "openSongListByIndex: position = " + index + ", OutOfIndex 超出范围");
            queue.setCurrentIndex(mRandomPicker.nextIndex(getPlaylistSize()));
        }

        playWrapper(getMedia(), notify);

        long newId = lastSongId;
        int newPosition = getPlayIndex();
        if(DebugLog.enabled) DebugLog.log(
                "KGPlayerManager",
                "positon:" + index + ", oldposition:" + oldPosition
                        + ", newpositon:" + newPosition + ", oldId:" + oldId
                        + ", newId:" + newId);
    }

    /**
     * Negative indices are ignored. Indices past the end are clamped to the last item, e.g. size 5
     * and target 9 swap with index 4.
     */
    public void moveQueueItem(int source, int target) {
        synchronized (queueLock) {
            if (source < 0 || target < 0) {
                return;
            }
            int size = getPlaylistSize();
            if (source >= size) {
                source = size - 1;
            }
            if (target >= size) {
                target = size - 1;

            }
            queue.swapItems(source, target);
            showMessage("com.zaltatro.android.music.queuechanged");

        }
    }

    public void replaceQueue(KGMusicWrapper[] queue, boolean notify) {
        List<KGMusicWrapper> quelist;
        // A null array is passed on as a null list rather than an empty one.
        if (queue == null) {
            quelist = null;
        } else {
            quelist = Arrays.asList(queue);
        }
        setPlaylistWithFlag(quelist, notify);
    }

    public void updatePlayedQueue(KGMusicWrapper[] updateWrappers) {
        boolean hasUpadte = false;

        try {
            List<KGMusicWrapper> list = getPlaylist();
            if (list != null) {
                int count = list.size();
                // Matches queue items to updates by wrapper id. Only the first match per item is
                // applied, and only between two local files or two online songs. A local hash is
                // filled only when the queue item has none.
                for (int pos = 0; pos < count; pos++) {
                    KGMusicWrapper queueWrapper = list.get(pos);
                    for (int i = 0; i < updateWrappers.length; i++) {
                        KGMusicWrapper updateWrapper = updateWrappers[i];
                        if (queueWrapper.getWrapperId() == updateWrapper
                                .getWrapperId()) {
                            if (DebugLog.isDebugEnabled()) {
                                DebugLog.debug(
                                        "KGPlayerManager",
                                        "updatePlayedQueue(queueWrapper) ["
                                                + queueWrapper.getSongName()
                                                + ","
                                                + queueWrapper.getHashValue());
                                if (DebugLog.enabled) {
                                    DebugLog.debug(
                                            "KGPlayerManager",
                                            "updatePlayedQueue(updateWrapper) ["
                                                    + updateWrapper.getSongName()
                                                    + ","
                                                    + updateWrapper.getHashValue());
                                }

                            }
                            if (queueWrapper.isLocalFile()
                                    && updateWrapper.isLocalFile()) {
                                queueWrapper
                                        .getFile()
                                        .setMusicId(
                                                updateWrapper.getFile()
                                                        .getMusicId());
                                if (TextUtils.isEmpty(queueWrapper.getFile().getHash())) {
                                    queueWrapper.getFile().setHash(updateWrapper.getFile().getHash());
                                }
                                hasUpadte = true;
                            } else if (queueWrapper.isOnlineMusic()
                                    && updateWrapper.isOnlineMusic()) {
                                queueWrapper.getMusic().setSongId(
                                        updateWrapper.getMusic().getSongId());
                                hasUpadte = true;
                            } else {
                                if (DebugLog.enabled) {
                                    DebugLog.verbose("KGPlayerManager",
                                            "updatePlayedQueue() else.");
                                }

                            }
                            break;
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
        if (hasUpadte) {
            showMessage("com.zaltatro.android.music.queuechanged");
        }
    }

    public void initWrapperIds(KGMusicWrapper[] res) {
        if (res == null || res.length < 1) {
            return;
        }

        for (KGMusicWrapper kgMusicWrapper : res) {
            if (kgMusicWrapper == null) {
                continue;
            }
            // A wrapper id of 0 counts as unassigned and is replaced with the object's hashCode.
            // Null entries are skipped.
            if (kgMusicWrapper.getWrapperId() == 0) {
                kgMusicWrapper.setWrapperId(kgMusicWrapper.hashCode());
            }
        }
    }

    public void setQueueWrappers(KGMusicWrapper[] res, boolean notify) {
        queue.addItems(res, notify);
    }

    /**
     * Both flags are ignored; this always behaves like playNext.
     */
    public void skipNextWithFlags(boolean last, boolean full) {
        playNext();
    }

    @Override
    public void playNext() {
        if (DebugLog.enabled)
            DebugLog.verbose("KGPlayerManager", "next()");
        // Preloading is flagged and the base class advances while the lock is held, before
        // playNextOrWarn runs.
        synchronized (bufferCache) {
            PlayerApmMonitor.getInstance().startPreload(true);
            super.playNext();
            playNextOrWarn();
        }
    }

    @Override
    public void playNextForced() {
        PlayerApmMonitor.getInstance().startPreload(true);
        super.playNextForced();
    }

    @Override
    public void playPrevious() {
        synchronized (bufferCache) {
            if (isLoadingRadioMode()) {
                showSilentMessage(getStringResource(R.string.show_tips_on_loading_mode));
                return;
            }
            // The play mode is set to 3 before the empty-queue check, so it changes even when
            // nothing can play.
            setPlayMode(3);
            if (getPlaylistSize() <= 0) {
                if (DebugLog.enabled)
                    DebugLog.verbose("KGPlayerManager", "No play queue");
                showSilentMessage(getStringResource(R.string.tips_no_song_to_play));
                return;
            }
            PlayerApmMonitor.getInstance().startPreload(true);
            super.playPrevious();
            MusicFeesHelper.setQualityDialogEnabled(true);
        }
    }

    @Override
    public void play() {
        // When the wrapper is taken by addMusicWrapper, playback, the APM start and onStartPlay
        // are all skipped.
        if (CommonServiceUtil2.addMusicWrapper(PlaybackServiceUtil.getCurrentWrapper()))
            return;

        super.play();
        PlayerApmMonitor.getInstance().onPlayStart();
        onStartPlay();
    }

    /**
     * Chooses the start offset: the kept seek time if keep-position is set, else the saved time
     * while stopped past the downloaded part on an available non-Wi-Fi network with an active
     * stream, else the kuqun offset or 0. Both times and the flag are cleared afterwards, so they
     * apply to one load only.
     */
    @Override
    public void playWrapper(KGMusicWrapper wrapper, boolean isDirectShow) {
        if (isKeepPositionOnStop()) {
            playWrapperAt(wrapper, isDirectShow, lastSeekTime);
        } else if (getPlayStatus2() == KGPlayer.STATUS_STOPPED
                && getDuration() < getPosition() && !NetworkUtils.isWifi(context)
                    && NetworkUtils.isNetworkAvailable(context) && isStreamActive()) {
            playWrapperAt(wrapper, isDirectShow, lastSaveTime);
        } else {
            playWrapperWithOffset(wrapper, isDirectShow);
        }
        setKeepPositionOnStop(false);
        lastSeekTime = 0;
        lastSaveTime = 0;
    }

    @Override
    public void playWrapperAt(KGMusicWrapper wrapper, boolean play,
            long position) {
        loadWrapper(wrapper, play, position, false);
    }

    /**
     * When the "optLoadSource" flag is on, the load is posted to mSongEffectHandler as message 4 and
     * any pending message 4 is dropped first, so only the most recent load request runs; otherwise
     * playback starts synchronously on the calling thread.
     */
    private void loadWrapper(final KGMusicWrapper wrapper, final boolean play, long newPos, final boolean firstPlay) {
        if (wrapper == null) {
            return;
        }
        if (PlayConfigUtil.INSTANCE.isFlagAllowed("optLoadSource")) {
            mSongEffectHandler.removeMessages(4);
            Message.obtain(mSongEffectHandler, 4, new Object[] { wrapper, play, newPos, firstPlay })
                    .sendToTarget();
        } else {
            startPlayback(wrapper, play, newPos, firstPlay);
        }
    }


    public static KGPlayerManager instance;
    /**
     * Static pool of five threads shared by every instance. Tasks posted here can run in parallel
     * and finish in any order relative to each other and to the caller.
     */
    private static ExecutorService executor2 = Executors.newFixedThreadPool(5);
    public static int instanceCount = 0;
    public int playMode2;
    public String correctionSongHash;
    private volatile String currentPath;
    private long lastPlayTime2;
    private long endMs;
    private boolean hadNetworkError = false;
    private boolean isNetSource = false;
    private boolean cachePending = false;
    private int qualityLevel = AudioQuality.QUALITY_NONE.getCode();
    private String currentAudioPath = "";
    public int stateIdle;
    public int statePreparing;
    public int statePrepared;
    public int statePlaying;
    public int stateStopped;
    public int stateCompleted;
    public int stateError;
    public int stateReleased;
    public int stateEnded;
    private boolean eqEnabled;
    private boolean resumePending;
    public byte[] extraData;
    public boolean isPausedByUser;
    public boolean isFadeOut;
    public boolean needReload;
    private volatile boolean isStopping;
    public boolean isPreloaded;
    public boolean prepared;

    protected PlayStateListener audioPlayer;
    private PlayerSession audioEngine;

    /**
     * Network types (DisplayUtils.getNetworkTypeValue): initialState and prevNetState when the
     * current song started, currentState and lastNetState when a play report is built; a report
     * tells whether the network changed in between.
     */
    private int initialState;
    private int currentState;
    private int prevNetState;
    private int lastNetState;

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
		// The network type the song starts on; a report compares it with the type at its time.
		this.initialState = this.prevNetState = DisplayUtils.getNetworkTypeValue(this.context);
		final boolean storageUnmounted = !DisplayUtils.hasSDCard();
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
		this.reset();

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
		this.isNetworkMusic = SpecialSongHelper.isSpecialWrapper(wrapper);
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
		// With optLoadSource the load runs on this thread. Otherwise the effect handler's message 2
		// must unpack the array in this order: wrapper, autoStart, storageUnmounted, startMs,
		// endMs.
		if (PlayConfigUtil.INSTANCE.isFlagAllowed("optLoadSource"))
		{
			loadDataSource(wrapper, autoStart, storageUnmounted, startMs, endMs);
		} else {
			Message.obtain(mSongEffectHandler, 2, new Object[]{wrapper, Boolean.valueOf(autoStart), Boolean.valueOf(storageUnmounted), Long.valueOf(startMs), Long.valueOf(endMs)}).sendToTarget();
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
		kgMusic.setAlbumCoverUrl(AlbumCoverLoader.getCoverUrl(kgMusic.getAlbumAudioId()));
	}

	/**
	 * Fee info is fetched only for songs with a positive mixId and no quality map yet; the answer
	 * is the wrapper's fee state (ViperSongPrivilegeUtil reads it before play).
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
		wrapper.setFeeState(MusicFeeUpdater.updateMusicFeeInfo(kgMusic));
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
				this.dispatchError(PlayerErrorCodes.ErrorCode.ErrorCode_1029.getCode(), 0);
			} else {
				this.dispatchError(PlayerErrorCodes.ErrorCode.ErrorCode_1030.getCode(), 0);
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
			PlayerApmMonitor.getInstance().loadDataSource(wrapper);
			if (this.isKuqunMode()) {
				synchronized (PlayerApmMonitor.getInstance().getLock()) {
					PlayerApmMonitor.kuqunWrapper = wrapper;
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
			if (YoungModeManager.getYoungModeOn()) {
				if (wrapper.getTransParam() == null)
				{
					FeesDataUpdater.newTaskFactory()
							.queryTask(wrapper)
							.executeWith(false, new FeesDataUpdater.FlagOption(false));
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
					this.mDlnaManager.loadDataSource(dataPath, autoStart, startMs);
					if (this.mDlnaManager.isDlnaPlaying()) {
						this.autoPlayPending = true;
					}
				}
			} else {
				// For a temp cache file the quality comes from the wrapper's file when both
				// qualityType and bitrate are known (not -1). Otherwise the song's best quality is
				// used. A filtered song is not loaded.
				if (FileUtils.isTempCachePath(path)) {
					int qualityType = QualityIconHelper.getBestQualityCode(this.context, wrapper.getKgMusic());
					if (wrapper.getKGFile() != null && wrapper.getKGFile().getQualityType() != -1 && wrapper.getKGFile().getBitrate() != -1) {
						int downQualityType = wrapper.getKGFile().getQualityType();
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
					this.audioEngine.setFileKey(wrapper.getFileKey());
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
					if (PlaybackServiceUtil.shouldUseHiResOutput(wrapper)) {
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
						info.id = (int) currentWrapper.getSpecialId();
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
					if (PlaybackServiceUtil.shouldUseHiResOutput(wrapper)) {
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
				this.readyFlag = true;
				this.setAutoPlay(autoStart);
				this.prepare();
			}
		}

		// The channel is told the queue has ended when the current song is the last one, e.g. size
		// 10, index 9 gives 10 - 9 - 1 = 0. This is skipped while the fav playlist is loading.
		if (this.lastPlayState == 1
				&& this.listener != null
				&& this.getPlaylistSize() - this.queue.getCurrentIndex() - 1 == 0
				&& !FavPlaylistLoader.isLoading()) {
			this.listener.onPlayComplete();
		}

		// Fewer than three songs left, counting the current one, e.g. size 10, index 8 gives 2.
		// Message 16 (more running songs at the current BPM) is then sent after 300 ms while a
		// run is on.
		if (this.lastPlayState == 1
				&& this.getPlaylistSize()
				- this.queue.getCurrentIndex() < 3) {
			if (PlaybackServiceUtil.isRunnerRunning()) {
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

		PlayerEngine source = this.listener;
		if (source != null) {
			source.onMusicChanged(wrapper);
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
        PlayerEngine source = this.listener;
        if (source != null) {
            source.requestFocus();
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
        PlayerEngine source = this.listener;
        if (source != null) {
            source.requestFocus();
        }
        return super.unregisterListeners();
    }
    private String currentSongName;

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
        boolean isDsdOutput = isDsd && !isBtOutput && FiioIbassoDeviceChecker.isSpecialAudioDevice();

        DebugLog.logInfo("KGPlayerManager", "当前歌曲是否使用HiFi播放器DSD Native编码输出：" + isDsdOutput);
        return isDsdOutput;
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
        if (FiioIbassoDeviceChecker.isFiioSdm660Device()) {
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
        if (FiioIbassoDeviceChecker.isIbassoDevice()) {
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
                        FileManager.createSelector((MusicFeeHelper.isFeeOffOrVip()
                                || MusicFeeHelper.isPackUserHighestQuality(kgmusic.getQualityCode())),
                                false));

        if (DebugLog.isEnabled && downloadInfo != null) {
            DebugLog.log(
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
            List<FileHolder> holders = FileHolderDao.getHolders(kgmusic.getFileId());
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
            DebugLog.log(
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
                        (MusicFeeHelper.isFeeOffOrVip()
                                || MusicFeeHelper.isPackUserHighestQuality(kgmusic.getQualityCode())),
                        hasCached));

        if (downloadInfo == null && syncCheck) {
            PlayerApmMonitor.getInstance();
            PlayerApmMonitor.bufferState = "1";
        }

        if (downloadInfo != null && downloadInfo.getState() == 1) {
            List<FileHolder> holders = FileHolderDao.getHolders(kgmusic.getFileId());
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
     * Serialized on lock so that only one song at a time goes through quality selection, the
     * network checks and player start on this manager.
     */
    protected void playNetMusic(KGMusicWrapper kgmusic, boolean hasNext, long startTime,
            long fileId) {
        synchronized (lock) {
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
        boolean isAvalidNetSetting = DisplayUtils.isNetworkAvailable(context);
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
                    dispatchError(PlayerErrorCodes.ErrorCode.ErrorCode_1005.getCode(), 0);
                } else {
                    PlayerApmMonitor.getInstance().onError(PlayerErrorCodes.ErrorCode.ErrorCode_1005.getCode(), 0, 0);
                    playNextAvailable();
                }
            }
            // Sent on every early exit here so listeners watching buffering state can update.
            BroadcastUtils.send(new Intent("com.zaltatro.android.updata_buffering"));
            return;
        }

        if (isGrayYoungModeSong(kgmusic)) {
            handleNetPlayError(-1000, 32);
            return;
        }
        if (!DisplayUtils.hasSDCard()) {
            showSilentMessage(context.getString(R.string.no_sdcard));
            BroadcastUtils.send(new Intent("com.zaltatro.android.updata_buffering"));
            PlayerApmMonitor.getInstance().clearCurrentEntity();
            return;
        }
        // A full storage only warns; playback continues.
        if (DisplayUtils.isStorageFull()) {
            showSilentMessage(context.getString(R.string.no_enough_space));
            EasyTraceTask.traceNoEnoughSpace();
        }

        // A song without a hash passes only if it has a file and its source is "NAS" or
        // "baiduDisk".
        if ((kgmusic == null || TextUtils.isEmpty(kgmusic.getHash()))
                && (kgmusic.getFile() == null || TextUtils.isEmpty(kgmusic.getModuleName())
                || !("NAS".equals(kgmusic.getModuleName())
                || "baiduDisk".equals(kgmusic.getModuleName())))) {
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
                        kgmusic.getFile().setArtist(cloudInfo.getArtist());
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
        this.extra = AudioPlaybackUtils.getViperDownloadPath(
                this.currentSongName, kgmusic.getHash(), this.audioFormat, this.qualityLevel);
        // Static, so resetting it affects every instance.
        bufferCount3 = 0;
        this.listener.setActive(false);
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
        boolean isCached = DownloadFacade.resumeTask(id, FileHolders.listenHolder);

        KGDownloadJob job = null;
        if (!isCached) {
            // When fees are blocked, a new listen-type holder with its own label is used instead
            // of the shared listen holder.
            if (PlaybackServiceUtil.isKuqunPlaying()) {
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


	/**
	 * Every access goes through a lock on this list.
	 */
	private final List<KGMusicWrapper> queuedWrappers = new ArrayList<KGMusicWrapper>();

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

		// Runs only when the chosen quality is already cached and "save while listening" is on; the
		// fee query runs on the executor because it goes to the network.
		if (info.isQualityCached() && AudioSettingsPreferences.getInstance().isAutoDownloadSong()) {
			if (DebugLog.isDebug) {
				DebugLog.debug("dev_quality", "用户选择的音质已经缓存好，下载到本地处理");
			}
			executor.execute(new Runnable() {

				@Override
				public void run() {
					if (null != info) {
						MusicFeesResponse fee = new ListUtils().query(
								FeeChecker.mediaItemFromWrapper(info), info.getModuleName(), "download", 1);
						if (null != fee && null != fee.getSongs()) {
							int prefer = FeeChecker
									.toQualityCode(AudioQuality.fromCode(info.getQuality()));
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
										// goods are not blocked; removeLowerQualityLocal still decides
										// whether a download starts.
										if (MusicFeeHelper.isFeeEnabled()
												&& !MusicFeeHelper
														.isBlockedGoods(feeSong)) {
											needFee = true;
										}
										if (removeLowerQualityLocal(info, needFee)) {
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
														&& !MusicFeeHelper
																.isBlockedGoods(feeSong2)) {
													needFee = true;
												}
												if (removeLowerQualityLocal(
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
				currentMedia.getQualityCode(), false, false, isMfxMode);
		if (DebugLog.isDebug)
			DebugLog.debug("KGPlayerManager", "start url request");
		try {
			PlayerApmMonitor.getInstance().createDataSource(currentMedia);
			CommNetSongUrlInfo result = requestor.requestUrl();

			if (result == null) {
				handleNetPlayError(-1000, 4096); // 请求到的url为空
				return;
			}

			if (!result.hasError()) {
				if (!TextUtils.isEmpty(result.getUrl())) {
					// The URL request blocks, so the user may have switched songs meanwhile; the
					// result is used only if this wrapper is still the current one, otherwise it
					// is dropped.
					if (currentMedia == KGPlayerManager.this.currentMedia) {
						// In DLNA mode the URL goes to the remote session and the local player is
						// neither given a source nor prepared.
						if (isDlnaActive()) {
							mDlnaManager.loadDataSource(result.getUrl(),
									autoPlayOnPrepare, startTime);
							return;
						} else {
							setDataSource(result.getUrl(),
									startTime, endTime);
							KGPlayerManager.this
									.setAutoPlay(autoPlayOnPrepare);
							prepare();
						}
					} else {
						if (DebugLog.isDebug)
							DebugLog.debug("KGPlayerManager",
									"当前歌曲已经发生变化");
					}
				} else {
					handleNetPlayError(-1000, 4096);
				}
			} else {
				// Only error code 33 is passed through to handleNetPlayError; every other server
				// error, an empty URL and any exception report the same fallback code.
				if (33 == result.getErrorType()) {
					handleNetPlayError(-1000,
							result.getErrorType());
				} else {
					handleNetPlayError(-1000, 4096);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleNetPlayError(
					-1000,
					4096);
		}
		if (DebugLog.isDebug)
			DebugLog.debug("KGPlayerManager", "playNetMusic end");
	}

	public PlayOptions buildPlayOptions() {
		PlayOptions playOptions = new PlayOptions();
		// Defaults apply when USB output is off: device "Android", unknown format, zero rate and
		// bits.
		boolean bUsbEnable = AudioSettingsPreferences.getInstance().isUsbOut();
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
		playOptions.setFormatType(formatType);
		playOptions.setSampleRate(sampleRate);
		playOptions.setBitsPerSample(sampleBits);

		return playOptions;
	}

	/**
	 * 根据输出设备设置播放器不支持的采样率
	 */
	private void applyUnsupportedSampleRates(AudioTypeInfo typeInfo) {
		// Only the native core (KugouPlayer) takes a sample-rate mask; any other player is left unchanged.
		if (player != null && player instanceof KugouPlayer) {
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
				if (FiioIbassoDeviceChecker.isFiioSdm660Device()
						|| FiioIbassoDeviceChecker.isFiioX5OrX7()) {
					// Extra bits are OR'ed into the mask on these devices, so they are added to
					// the track's own set, never replacing it.
					unSupportedSampleRates |= 0x3c00000L;
				}
			}
			((KugouPlayer) player)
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
					ext = FileUtils.getExtension(
							PlaybackServiceUtil.getCurrentPath());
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
				.getDsdOutputMode();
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
				audioEngine.notifyProgress(total == 0 ? 0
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
				audioEngine.notifyProgress(percent);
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
					.createDataSource(currentMedia);
			StreamResult streamToPlay = FileStreamHelper
					.createStream(currentMedia.getKGFile(), FileHolders.listenHolder);

			if (null == streamToPlay || !streamToPlay.isValid()) {
				try {
					// One retry after a one-second pause gives the download layer time to produce
					// a stream; on the retry only a null stream is an error, so a non-null but
					// invalid stream still goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				streamToPlay = FileStreamHelper.createStream(currentMedia.getKGFile(),
						FileHolders.listenHolder);
				// 生成本地stream有问题
				if (null == streamToPlay) {
					if (DebugLog.isDebug)
						DebugLog.info("playerror",
								"stream_to_play = null");
					PlayErrorInfo errorInfo = new PlayErrorInfo();
					String str = getStringResource(ResourceIds.StringRes2.info_play_failure_net_music_get_failed_and_retry);
					errorInfo.setMessage(str);
					errorInfo
							.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1003.getCode());

					recordPlayStatus(2);
					onPlayError(
							errorInfo, -100, -100);
					return;
				}
			}
			if (streamToPlay.hasLocalFile()) {
				final String path = streamToPlay.getPath();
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
					if (PlaybackServiceUtil.shouldUseHiResOutput(currentMedia)) {
						audioTypeInfo
								.setSampleFormat(1);
					} else {
						audioTypeInfo
								.setSampleFormat(0);
					}
					setDataSource(streamToPlay.getPath(), start,
							duration, audioTypeInfo);
				} else if (AudioSettingsPreferences.getInstance()
						.isUsbOut()
						|| PlaybackServiceUtil.isUsbConnected()) {
					AudioTypeInfo audioTypeInfo = buildAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					applyUnsupportedSampleRates(audioTypeInfo);
					setDataSource(streamToPlay.getPath(), start,
							duration, audioTypeInfo);
				} else if(isDsdNativeOutput(currentMedia)){
					AudioTypeInfo audioTypeInfo = getDefaultAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					setDataSource(streamToPlay.getPath(), start,
							duration, audioTypeInfo);
				} else if (FiioIbassoDeviceChecker.isFiioSdm660Device()) {
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = getHiFiAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					if (audioTypeInfo != null) {
						setDataSource(streamToPlay.getPath(), start,
								duration, audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isIbassoDevice()) {
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = getIBassoAudioTypeInfo(currentMedia);
					audioTypeInfo.setViperNaturalSoundEnable(false);
					if (audioTypeInfo != null) {
						setDataSource(streamToPlay.getPath(), start,
								duration, audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isFiioX5OrX7()) {
					// Rate-limited devices get the sample-rate mask but no AudioTypeInfo.
					applyUnsupportedSampleRates(null);
					setDataSource(streamToPlay.getPath(), start,
							duration);
				} else {
					applyUnsupportedSampleRates(null);
					// 普通模式
					AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
					if (PlaybackServiceUtil.shouldUseHiResOutput(currentMedia)) {
						audioTypeInfo
								.setSampleFormat(1);
					} else {
						audioTypeInfo
								.setSampleFormat(0);
					}
					setDataSource(streamToPlay.getPath(), start,
							duration, audioTypeInfo);
				}
				if (DebugLog.isDebug)
					DebugLog.info("KGPlayerManager",
							"setDataSource: path = "
									+ streamToPlay.getPath() + ", startMs = "
									+ start);
				// Recorded only after the data source is set and before prepare, so readers see
				// the path being prepared.
				currentPath = streamToPlay.getPlayPath();

				PlayerApmMonitor.getInstance().setPlayPath(
						currentPath);
				setAutoPlay(autoPlayOnPrepare);
				prepare();
			} else if (streamToPlay.isStream()) {
				currentPath = streamToPlay.getPlayPath();
				PlayerApmMonitor.getInstance().setPlayPath(currentPath);
				// Stream, file key and completeness are set on the session before setDataSource;
				// the file key is what later progress callbacks compare against.
				audioEngine.setUrl(streamToPlay.getUrl());
				audioEngine.setFileKey(kGFile.getFileKey());
				audioEngine.setComplete(streamToPlay.isComplete());
				if (streamToPlay.isComplete()) {
					PlayerApmMonitor.getInstance().setUrlType(1L);
				}
				//对酷群下载歌曲的支持
				if(isKuqunMode()) {
					AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
					audioTypeInfo.audioType = 5;
					if (PlaybackServiceUtil.shouldUseHiResOutput(currentMedia)) {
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
						.isUsbOut()
						|| PlaybackServiceUtil.isUsbConnected()) {
					AudioTypeInfo audioTypeInfo = buildAudioTypeInfo(currentMedia);
					applyUnsupportedSampleRates(audioTypeInfo);
					setDataSource(audioEngine, start, duration,
							audioTypeInfo);
				} else if(isDsdNativeOutput(currentMedia)){
					AudioTypeInfo audioTypeInfo = getDefaultAudioTypeInfo(currentMedia);
					setDataSource(audioEngine, start, duration,
							audioTypeInfo);
				} else if (FiioIbassoDeviceChecker.isFiioSdm660Device()) {
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = getHiFiAudioTypeInfo(currentMedia);
					if (audioTypeInfo != null) {
						setDataSource(audioEngine, start, duration,
								audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isIbassoDevice()) {
					if (DebugLog.isDebug) {
						DebugLog.error("KGPlayerManager",
								"IBassoDX_XXX set info");
					}
					applyUnsupportedSampleRates(null);
					AudioTypeInfo audioTypeInfo = getIBassoAudioTypeInfo(currentMedia);
					if (audioTypeInfo != null) {
						setDataSource(audioEngine, start, duration,
								audioTypeInfo);
					}
				} else if (FiioIbassoDeviceChecker.isFiioX5OrX7()) {
					applyUnsupportedSampleRates(null);
					setDataSource(audioEngine, start, duration);
				}  else {
					applyUnsupportedSampleRates(null);
					
					AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
					setupAudioType(audioTypeInfo,
							currentMedia.isEncrypted());
					if (PlaybackServiceUtil.shouldUseHiResOutput(currentMedia)) {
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
							+ streamToPlay.getUrl());
				setAutoPlay(autoPlayOnPrepare);
				prepare();
				// Buffer progress is seeded only for a stream that is still downloading; a
				// complete stream needs no buffering figure.
				if (!streamToPlay.isComplete()) {
					updateDownloadProgress(kGFile, job);
				}

			} else {
				// Reached when the stream is neither a local file nor a stream file.
				handleNetPlayError(-1000,
						4097);
			}
		}

	}


    /**
     * Static, so one value is shared by every instance.
     */
    public static int globalState = 0;
    /**
     * Static and volatile, so one value is shared by every instance and read across threads.
     * finishPlayRecord sets it to 0 when paused is true, and snapshots record it as their index.
     */
    public static volatile int maxRetries = 6;
    private boolean paused;
    public String extraTag;
    public int playTypeCode;
    private long lastPlayTime;
    public boolean completed;
    /**
     * Starts as the QUALITY_NONE code until a quality is known.
     */
    private int currentQuality = AudioQuality.QUALITY_NONE.getCode();
    private int errorMode = 1;
    private boolean isAutoPlay = false;
    public long markedTime = -1L;
    public int firstPreset;
    private int stateCounter;
    /**
     * Wall-clock time of the last start-of-playback broadcast, used by onStartPlay to send it at
     * most once every 3 seconds.
     */
    private long lastCacheTime;
    public int secondPreset;
    public int thirdPreset;
    public boolean stateFlag;
    private final List<KGMusicWrapper> playedWrappers = new ArrayList<KGMusicWrapper>();
    public boolean readyFlag;
    /**
     * Read by onStopPlay: while true, the saved position in bufferCount survives a stop.
     */
    private boolean hasSavedState;
    /** Set when playback starts, cleared by onStopPlay: a started source resumes with play(). */
    private boolean playStarted;
    private boolean playFlag;
    /**
     * Holds the saved playback position rather than a count. playWithQuality writes it and
     * onStopPlay zeroes it unless the keep flag is set.
     */
    private int bufferCount;
    private boolean pendingFlag;
    private int bufferingTimeout;
    private int bufferingRetries;
    /**
     * Channel id seen on the last poller run; reportPlayRecord compares it with the current
     * channel to decide whether to restart the poller.
     */
    private int failCount;
    /**
     * Channel type seen on the last poller run, compared the same way as failCount.
     */
    private int errorCount2;
    /**
     * Play mode of the last poller run: 1 while playing, 2 otherwise.
     */
    private int bufferRetries;
    /**
     * Track hash seen on the last poller run.
     */
    private String currentUrl;
    /** The lock shared by sendDelayedPlayMessages and finishPlayRecord. */
    public byte[] cacheBytes = new byte[0];
    public byte[] secondaryLock;
    public boolean isPreparing2 = false;
    public int extraCode;
    /**
     * Guarded by its own monitor; buildPlayTraceInfo copies and clears it under that lock.
     */
    private final List<QueueEntry> pendingRecords;
    public long lastStateTime = -1L;
    private PlayerSession playerSession;

    /**
     * Replace a lower-quality local copy of the track with the cached version.
     *
     * @param wrapper           the track to check
     * @param removeNormalFiles whether to pass the local list through the fee filter first
     * @return {@code false} for a null track or when the local copy is kept, otherwise {@code true}
     */
    private boolean removeLowerQualityLocal(KGMusicWrapper wrapper, boolean removeNormalFiles) {
        if (wrapper == null) {
            return false;
        }

        // The list may be narrowed by the fee filter below before the last entry is picked.
        ArrayList<LocalMusic> locals = LocalMusicDao.getByHash(wrapper.getHash());

        if (removeNormalFiles) {
            MusicFeeHelper.removeExistNormalFile(locals);
        }

        // Starts true, so a track with no local copies also returns true even though nothing was
        // deleted.
        boolean removed = true;

        if (locals != null && !locals.isEmpty()) {
            // Sort so that the last entry is the one compared below
            if (locals.size() >= 2) {
                AudioPlaybackUtils.sortLocalMusics(locals);
            }

            // After sorting, the last entry is the only copy compared and possibly deleted; other
            // copies with the same hash are left alone.
            LocalMusic local = locals.get(locals.size() - 1);
            AudioQuality downloadedQuality = AudioQuality.fromCode(wrapper.getQuality());

            // A larger quality code counts as a better quality. For example, a cached code of 3
            // against a local code of 2 deletes the local copy, while equal codes keep it.
            if (downloadedQuality.getCode() > local.getKgFile().getQualityCode()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("local_quality",
                            "\u672c\u5730\u7684\u97f3\u8d28\u5c0f\u4e8e\u7f13\u5b58\u7684\u97f3\u8d28\uff0c\u6267\u884c\u5220\u9664\u672c\u5730\u97f3\u4e50\uff0c\u4e0b\u8f7d\u7f13\u5b58\u97f3\u4e50\u64cd\u4f5c");
                }

                // 1) Remove the local file
                DownloadFacade.isTaskReady(local.getFileId(), 2);

                // 2) Remove download-task records
                DownloadTaskDao.removeTask(local.getHash(), local.getFileId(), 0);

                // 3) Remove the background-service record
                BackgroundServiceUtil.removeLocalRecord(local.getFilePath());

                // 4) Remove the local-music record
                LocalMusicDao.deleteLocalMusics(new LocalMusic[]{local});

                // 5) Point database references at the cached file
                long oldFileId = local.getFileId();
                // Both ids are read from objects that are still in memory, so the earlier
                // deletions do not affect them.
                long downloadedFileId = wrapper.getFileId();

                // A failure while repointing references is only printed, so the added-time update
                // and the notification below still run.
                try {
                    RecentPlayDao.replaceFileIdByFileId(oldFileId, downloadedFileId);
                    FileHolderDao.replaceFileId(oldFileId, downloadedFileId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (local.getKgFile() != null) {
                    // Carries the local copy's added time over, so the cached file keeps its
                    // original place in time-ordered lists.
                    KGFileDao.updateAddedTime(downloadedFileId, local.getKgFile().getAddedTime());
                }

                // 6) Notify the playback service about the removed file
                PlaybackServiceUtil.removeSongs(new long[]{local.getFileId()});
            } else {
                removed = false;
            }
        }

        return removed;
    }

    /**
     * Whether the next stop keeps the saved playback position.
     *
     * @return {@code true} if the position is kept
     */
    public boolean isKeepPositionOnStop() {
        return hasSavedState;
    }

    /**
     * Set whether the next stop keeps the saved playback position.
     *
     * @param keep {@code true} to keep the position
     */
    public synchronized void setKeepPositionOnStop(boolean keep) {
        hasSavedState = keep;
    }

    /**
     * Retrieve the previously saved position.
     *
     * @return the saved position
     */
    public int getSavedPosition() {
        return bufferCount;
    }

    /**
     * Re-play the current track at a different quality level with new
     * transcoding parameters: keep the position, update the current
     * wrapper, stop, then start {@link #play4()}.
     *
     * @param hash    hash set on the current track
     * @param quality the {@link AudioQuality} code to request
     * @param flag    flag passed to the current track
     * @param params  transcoding / streaming parameters, may be {@code null}
     */
    public void playWithQuality(String hash, int quality, boolean flag, MusicTransParamEnenty params) {
        // Must be set before stop(); otherwise onStopPlay zeroes bufferCount and the saved
        // position is lost.
        setKeepPositionOnStop(true);
        this.lastSeekTime = getPosition();

        // A zero or negative position leaves any earlier saved position in place. The long is
        // narrowed to int, so 83000 ms is stored as 83000.
        if (lastSeekTime > 0L) {
            bufferCount = (int) lastSeekTime;
        }

        KGMusicWrapper current = getMedia();

        if (current != null) {
            current.setQualitySwitch(flag);
            current.setHashWithQuality(hash, AudioQuality.fromCode(quality));
            current.setTransParam(params);
        }

        // The order matters: the wrapper is updated first so that play4 picks up the new hash,
        // quality and parameters after the stop.
        stop();
        play4();
    }

    /**
     * Record the play of the given track, dispatch statistics tasks and
     * start or stop the channel poller.
     *
     * @param wrapper the played track, may be {@code null}
     */
    public void reportPlayRecord(KGMusicWrapper wrapper) {
        long durationMs = getDuration();
        String songName;
        String songHash;

        if (wrapper != null) {
            songName = wrapper.getSongName();
            SongDao.isChargeFree(wrapper.getHash());
            songHash = wrapper.getSongKey();
        } else {
            songName = "";
            songHash = "0";
        }

        // Record type 2 is written while buffering, 3 when the file has a download, local or
        // offline holder, and 4 otherwise.
        if (buffering) {
            lastPlayTime = PlayRecordReporter.record(
                    context, getCurrentSongId(), durationMs, 2, songName, songHash);
        } else if (wrapper != null) {
            KGFile file = wrapper.getKgFile();

            // Returns without writing a record or dispatching any statistics task. The same
            // happens when there is no wrapper and no buffering.
            if (file == null) {
                return;
            }

            long fileId = file.getFileId();
            List<FileHolder> holders = FileHolderDao.getHolders(fileId);
            int downloadMask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue();
            int localMask = FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
            int offlineMask = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
            int combinedMask = downloadMask | localMask | offlineMask;
            int resultMask = 0;

            if (holders != null && holders.size() > 0) {
                for (FileHolder holder : holders) {
                    // Holder types are OR-ed into one bit mask, so a single holder with any of the
                    // three types is enough to choose type 3.
                    resultMask = holder.getHolderType() | resultMask;
                }
            }

            if ((resultMask & combinedMask) > 0) {
                // Download / local / offline source
                lastPlayTime = PlayRecordReporter.record(
                        context, getCurrentSongId(), durationMs, 3, songName, songHash);
            } else {
                lastPlayTime = PlayRecordReporter.record(
                        context, getCurrentSongId(), durationMs, 4, songName, songHash);
            }
        } else {
            return;
        }

        if (DebugLog.isDebug) {
            int categoryCount = PlayRecordDao.getRecords(1).size();
            DebugLog.debug("PlayRecordTask", "num = " + categoryCount);
        }

        // Launch statistics tasks
        StatisticsDispatcher.dispatch(new ListenKpiTask(context, 1, false));
        StatisticsDispatcher.dispatch(new DayUseTask(context));
        SessionTracker.update();
        StatisticsDispatcher.dispatch(new DayUseTask2(context));
        StatisticsDispatcher.dispatch(new ActiveTask(context));
        StatisticsDispatcher.dispatch(new DeepActiveTask(context));

        // Play state 1 is the only state that keeps the channel poller alive; any other state
        // cancels it.
        if (lastPlayState == 1) {
            // Channel playback: keep the poller running only for a valid channel
            if (PlaybackServiceUtil.isRadioPlaying()) {
                Channel channel = PlaybackServiceUtil.getChannel();

                if (channel != null) {
                    bufferingTimeout = channel.getChannelId();
                    bufferingRetries = channel.getChannelType();
                    int pollInterval = bufferingTimeout;
                    int pollCount = bufferingRetries;

                    if (pollInterval >= 0 && pollCount > 0) {
                        // When the id and type match the last poller run, startChannelMonitor does
                        // nothing if the poller is already running. When they differ, the timer is
                        // dropped first so a fresh poller starts and runs immediately.
                        if (pollInterval == failCount && pollCount == errorCount2) {
                            startChannelMonitor();
                        } else {
                            if (channelTimer != null) {
                                // cancel and purge alone are not enough: the field must also
                                // become null, or startChannelMonitor will not create a new timer.
                                channelTimer.cancel();
                                channelTimer.purge();
                                channelTimer = null;
                            }

                            startChannelMonitor();
                        }
                    } else {
                        if (channelTimer != null) {
                            channelTimer.cancel();
                            channelTimer.purge();
                            channelTimer = null;
                        }
                    }

                    // With a valid channel the method ends here, skipping the cleanup below.
                    return;
                }

                if (channelTimer != null) {
                    channelTimer.cancel();
                    channelTimer.purge();
                    channelTimer = null;
                }
            }
        } else if (channelTimer != null) {
            channelTimer.cancel();
            channelTimer.purge();
            channelTimer = null;
        }
    }

    /**
     * Start the periodic channel poller (every 5 minutes) if it is not
     * already running. Each run reads the current channel and reports it
     * when the play state is 1, or when the state, channel values or hash
     * changed since the previous run.
     */
    private void startChannelMonitor() {
        if (channelTimer == null) {
            channelTimer = new Timer();
            // The first run happens immediately. It then repeats every 300000 ms, which is 5
            // minutes, on the Timer's own thread.
            channelTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (!PlaybackServiceUtil.isRadioPlaying()) {
                        return;
                    }
                    Channel c = PlaybackServiceUtil.getChannel();
                    if (c == null) {
                        return;
                    }
                    int timeout = c.getChannelId();
                    int retries = c.getChannelType();
                    // A negative id or a type of 0 or less skips the run without updating the
                    // remembered values.
                    if (timeout < 0 || retries <= 0) {
                        return;
                    }
                    String channelName = c.getChannelName();
                    String hash = getCurrentHash();
                    int connMode;
                    if (PlaybackServiceUtil.isPlaying()) {
                        connMode = 1;
                    } else {
                        connMode = 2;
                    }
                    // While playing, every run reports. When not playing, a run reports only if
                    // the mode changed since the last run, or if a non-null hash came with a
                    // changed id, type or hash.
                    boolean report = connMode == 1
                        || bufferRetries != connMode
                        || (hash != null
                            && (timeout != failCount
                                || retries != errorCount2
                                || !hash.equals(currentUrl)));
                    if (report) {
                        RadioOnlineStatistics.getInstance(
                                getAppContext()).reportRadioOnline(
                                timeout, channelName, retries, connMode);
                    }
                    // The current values are stored after every valid run, whether or not it
                    // reported, so the next run compares against them.
                    failCount = timeout;
                    errorCount2 = retries;
                    bufferRetries = connMode;
                    currentUrl = hash;
                }
            }, 0L, 300000L);
        }
    }

    /**
     * Stop playback. Runs only once; later calls return immediately.
     */
    @Override
    public synchronized void stop() {
        // The flag is set before any reporting, so a nested call from this thread while stopping
        // returns at once.
        if (isStopping) {
            return;
        }
        isStopping = true;
        boolean kuqun = isKuqunMode();
        if (kuqun) {
            PlayerApmMonitor.getInstance().reportNetPlay(
                currentMedia,
                ApmDataEnum.APM_KUQUN_BUFFERING,
                false,
                "400001");
        } else {
            PlayerApmMonitor.getInstance().reportNetPlay(
                currentMedia,
                ApmDataEnum.APM_SONG_BUFFERING,
                false,
                "400001");
        }
        PlayerApmMonitor.getInstance().onPlayToggle();
        recordPlayStatus(3);
        int dlnaState = isDlnaActive() ? 1 : 0;
        if (dlnaState != 0) {
            mDlnaManager.stop();
            mDlnaManager.dataSourceLoaded = false;
        }
        showMessageById(2);
        // Listen and cache holders are released only when isReady() is true.
        if (isReady()) {
            DownloadFacade.releaseHolder(FileHolders.listenHolder);
            DownloadFacade.releaseHolder(FileHolders.cacheHolder);
        }
        isAutoPlay = false;
        onStopPlay();
        showMessage("com.zaltatro.android.music.changeto_stopstate");
        if (DebugLog.isDebug) {
            DebugLog.info("KGPlayerManager", "stop end");
        }
        // Runs last, after this class has finished its own stop work.
        super.stop();
    }

    /**
     * Called when the player begins playing: updates state, notifies
     * listeners and broadcasts the start of playback.
     */
    private void onStartPlay() {
        playStarted = true;
        try {
            // A RemoteException from the remote player is only printed, so the rest of the start
            // sequence still runs.
            if (audioPlayer != null && isKuqunMode()) {
                audioPlayer.onLocalPlayStarted();
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        UserVipHelper.setPlayVipState(
            UserVipHelper.getVipState());
        String usbName = CommonSettingPrefs
            .getInstance().getUsbDeviceName();
        if ("Android".equals(usbName)) {
            buildPlayOptions();
        }
        showMessageById(1);
        completed = false;
        // The flag must be set before sendDelayedPlayMessages, because that method posts nothing
        // unless isErrorSuppressed() is true.
        if (!isErrorSuppressedInternal()) {
            setErrorSuppressed(true);
            sendDelayedPlayMessages();
        }
        // Reports APM event 45002 once for each time forceUpdate is set.
        if (forceUpdate) {
            ApmReporter.getInstance().setApmFlag(45002, !PlaybackServiceUtil.isLoading());
            forceUpdate = false;
        }
        backgroundTasks.onPlayResumed();
        dispatchIntent(
            new Intent("com.zaltatro.android.play_view_screen_on_action")
                .putExtra("screen_on", true));
        showMessageById(1);
        PlayerApmMonitor.getInstance().playStartTime =
            SystemClock.elapsedRealtime();
        if (MusicFeesHelper.isQualityDialogEnabled()) {
            MusicFeesHelper.setQualityDialogEnabled(false);
            showHighQualityDialogThrottled(true);
        }
        // Broadcast the start of playback at most once every 3 seconds
        if (System.currentTimeMillis() - lastCacheTime > 3000L) {
            lastCacheTime = System.currentTimeMillis();
            dispatchIntent(
                new Intent(
                    "com.zaltatro.viper.action.listen_start_play_song"));
        }
    }

    /**
     * Called when the player stops: finishes the play record and resets
     * the playback state.
     */
    private void onStopPlay() {
        DebugLog.debug("test", "\u64ad\u653e\u65f6\u957f===onStopPlay");
        // Passing false leaves the error-suppression flag set.
        finishPlayRecord(false);
        showMessage("com.zaltatro.android.music.changeto_stopstate");
        setNewMode(false);
        audioFormat = null;
        buffering = false;

        if (!isKeepPositionOnStop()) {
            bufferCount = 0;
        }

        isPreparing2 = false;
        isPrepared = false;

        if (DebugLog.isDebug) {
            DebugLog.debug("playcallstack", "onStopPlay");
        }

        playStarted = false;
        isEncrypted = false;
        playMode2 = 0;

        if (listener != null) {
            listener.resetPlayFlags();
        }

        // The check runs on the executor only when a track is current.
        if (currentMedia != null) {
            TaskExecutor
                .getInstance()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        if (isDecodePlayerEnabled()) {
                            if (!isReadyToPlay()) {
                                showMessage("com.zaltatro.android.music.listchanged");
                            }
                        }
                    }
                });
        }
    }

    /**
     * Post messages 5 and 4 to the handler when {@link #isErrorSuppressed()} holds.
     */
    public void sendDelayedPlayMessages() {
        // Shares the cacheBytes lock with finishPlayRecord, so posting these messages and
        // finishing a record never overlap.
        synchronized (cacheBytes) {
            if (isErrorSuppressed()) {
                handler.sendEmptyMessageDelayed(5, 500L);
                // The message carries the current track at the time of posting, not at the time of
                // delivery after 1000 ms.
                Message m = handler.obtainMessage(4, 0, 0, currentMedia);
                handler.sendMessageDelayed(m, 1000L);
            }
        }
    }

    /**
     * Check whether asynchronous play-trace recording is enabled via the
     * {@code tracePlayAsync} flag.
     *
     * @return {@code true} if trace play is asynchronous
     */
    private static boolean isTracePlayAsyncEnabled() {
        return PlayConfigUtil.INSTANCE.isFlagAllowed("tracePlayAsync");
    }

    /**
     * Finalize a play session: post the play record, trace the play
     * (asynchronously when enabled) and reset the session flags.
     *
     * @param suppressError whether to clear the error-suppression flag first
     */
    public void finishPlayRecord(boolean suppressError) {
        synchronized (cacheBytes) {
            // Does nothing unless a play session was started by onStartPlay through
            // setErrorSuppressed(true).
            if (isErrorSuppressed()) {
                if (suppressError) {
                    setErrorSuppressed(false);
                }
                // A negative position is reported as 0.
                long currentPos = getPosition() <= 0 ? 0L : getPosition();
                long totalDuration = getDuration();
                // Report the full duration instead of the position
                if (paused) {
                    // Resets the shared static maxRetries as well as the reported position.
                    maxRetries = 0;
                    currentPos = totalDuration;
                }
                Message traceMsg = new Message();
                traceMsg.what = 2;
                // Both values are narrowed to int for the message arguments, so values beyond the
                // int range wrap.
                traceMsg.arg1 = (int) lastPlayTime;
                traceMsg.arg2 = (int) currentPos;
                traceMsg.obj = buffering;
                handler.sendMessageDelayed(traceMsg, 0L);
                // Cleared so that a later call cannot report the same play time twice.
                lastPlayTime = 0L;
                paused = false;
                if (currentMedia != null && isTracePlayAsyncEnabled()) {
                    KGMusicWrapper traceMedia;

                    try {
                        // Clones the track so the asynchronous trace keeps the track state from
                        // the moment of stopping; if cloning fails, the shared instance is sent
                        // instead.
                        traceMedia = (KGMusicWrapper) currentMedia.clone();
                    } catch (Exception ex) {
                        CrashHandler.reportCaughtOnPool(ex);
                        traceMedia = currentMedia;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.debug("KGPlayerManager",
                                "a=4 send MSG_TRACE_PLAY_BI...");
                    }
                    // Taking the snapshot also drains pendingRecords, so each pending record goes
                    // into exactly one trace.
                    QueueSnapshot snapshot = buildPlayTraceInfo();
                    Message.obtain(
                        mSongEffectHandler,
                        3,
                        new Object[]{
                            traceMedia,
                            Long.valueOf(currentPos),
                            Long.valueOf(totalDuration),
                            Boolean.valueOf(isKeepPositionOnStop()),
                            snapshot
                        }).sendToTarget();
                } else {
                    // Synchronous trace recording
                    if (currentMedia != null) {
                        if (DebugLog.isDebug) {
                            KuqunUtils.startTimer("PrepareMonitor_tracePlayback");
                        }
                        // The synchronous path passes no snapshot and a key suffix of 0.
                        tracePlaySong(currentMedia, null,
                                currentPos, totalDuration,
                                isKeepPositionOnStop(), 0);
                        if (DebugLog.isDebug) {
                            KuqunUtils.endTimer("PrepareMonitor_tracePlayback");
                        }
                    }
                }
                flagTwo = false;
                setNewEhcc(0);
            }
        }
    }

    /**
     * Build a {@link QueueSnapshot} of the current state and clear the
     * pending records.
     *
     * @return the captured snapshot
     */
    private QueueSnapshot buildPlayTraceInfo() {
        List<QueueEntry> records;

        // The copy and the clear happen under one lock, so a record added concurrently goes either
        // into this snapshot or stays for the next one.
        synchronized (pendingRecords) {
            records = new ArrayList<QueueEntry>(pendingRecords);
            clearPendingTraces();
        }

        currentState = DisplayUtils.getNetworkTypeValue(context);
        // Argument order follows the constructor: maxRetries comes before buffering.
        QueueSnapshot snapshot = new QueueSnapshot(
            records,
            maxRetries,
            buffering,
            isKuqunMode(),
            currentState != initialState,
            PlaybackServiceUtil.isUsbConnected(),
            AudioSettingsPreferences
                .getInstance().isUsbOut(),
            CommonSettingPrefs
                .getInstance().getUsbDeviceName(),
            isLocalOnly(),
            flagTwo,
            errorMode);
        return snapshot;
    }

    /**
     * Build the trace key of a track with the given numeric suffix.
     *
     * @param wrapper     the media wrapper
     * @param elapsedTime suffix appended after a dash
     * @return composite play key
     */
    private String buildTraceKey(KGMusicWrapper wrapper, int elapsedTime) {
        String base = PlayKeyCache.buildKey(
                wrapper.getHash(), "", wrapper.getMusicSource());
        // A suffix of 0 produces the base key followed by "-0".
        return base + "-" + String.valueOf(elapsedTime);
    }

    /**
     * Upload play-trace statistics: determines the data source, reports
     * buffering to APM and submits a {@link PlaybackTask}.
     *
     * @param wrapper       the track that was played
     * @param queueSnapshot playback context snapshot (may be {@code null})
     * @param startTime     played position
     * @param endTime       track duration
     * @param flagTwo2      whether the position is kept on stop
     * @param errorMode2    suffix of the trace key
     */
    public void tracePlaySong(KGMusicWrapper wrapper, QueueSnapshot queueSnapshot,
                              long startTime, long endTime, boolean flagTwo2, int errorMode2) {
        // No trace is recorded unless the background service is running.
        if (!CommonServiceUtil2.isBackgroundRunning() || wrapper == null) {
            return;
        }
        // Both conditions are needed; if the flag has been turned off since the snapshot was
        // taken, live values are used instead.
        boolean useSnapshot = isTracePlayAsyncEnabled() && queueSnapshot != null;
        String playKey = buildTraceKey(wrapper, errorMode2);
        int streamSource;

        // Determine the data source of this play
        if (useSnapshot ? !queueSnapshot.repeat : !buffering) {
            List<FileHolder> holders = DownloadFacade
                .getHoldersById(wrapper.getKgFile().getFileId());
            int holdersMask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()
                | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
            int combined = 0;

            if (holders != null && holders.size() > 0) {
                for (FileHolder fh : holders) {
                    combined = fh.getHolderType() | combined;
                }
            }
            // Source 4 when a download or local holder exists, otherwise 1. Offline holders do not
            // count here, unlike in reportPlayRecord.
            streamSource = (combined & holdersMask) > 0 ? 4 : 1;
        } else {
            KGFileDownloadInfo dlInfo = DownloadFacade
                .getDownloadInfo(wrapper.getKgFile().getFileKey());
            // While buffering: source 2 when download info has status 1, otherwise 3.
            streamSource = (dlInfo != null && dlInfo.getStatus() == 1) ? 2 : 3;
        }

        // Resolve context for APM reporting
        int maxRetries2;
        boolean kuqun;
        boolean localOnly;
        if (useSnapshot) {
            maxRetries2 = queueSnapshot.index;
            kuqun = queueSnapshot.shuffle;
            localOnly = queueSnapshot.cached;
        } else {
            maxRetries2 = maxRetries;
            kuqun = isKuqunMode();
            localOnly = isLocalOnly();
        }

        // The error code "400001" is attached only when maxRetries was exactly 1.
        boolean isSongBuffering = maxRetries2 == 1;
        PlayerApmMonitor.getInstance().reportBufferedPlay(
            wrapper, kuqun, localOnly,
            ApmDataEnum.APM_SONG_BUFFERING_COUNT,
            true,
            isSongBuffering ? "400001" : "");

        if (PlaybackTask.hasError(playKey)) {
            // On the snapshot path the pending records were already drained when the snapshot was
            // taken.
            if (!useSnapshot) {
                clearPendingTraces();
            }
        } else {
            traceSongPlay(wrapper, queueSnapshot, playKey,
                          startTime, endTime, streamSource,
                          -1, flagTwo2, errorMode2);
        }
        boolean fromUser;
        boolean force;
        String tag;
        if (useSnapshot) {
            fromUser = queueSnapshot.fromUser2;
            force = queueSnapshot.force;
            tag = queueSnapshot.tag;
        } else {
            fromUser = PlaybackServiceUtil.isUsbConnected();
            force = AudioSettingsPreferences.getInstance().isUsbOut();
            tag = CommonSettingPrefs.getInstance().getUsbDeviceName();
        }
        // The USB device name is attached only when a USB sound card is connected and USB output
        // is on.
        if (fromUser && force) {
            TraceDispatcher.submitTask(
                new PlaybackTask(context, playKey, true, tag));
        } else {
            TraceDispatcher.submitTask(
                new PlaybackTask(context, playKey));
        }
    }

    /**
     * Clear the pending play records.
     */
    private void clearPendingTraces() {
        // Holds only the list's monitor, which is reentrant, so calling this from
        // buildPlayTraceInfo, which already holds pendingRecords, does not block on the list.
        synchronized (pendingRecords) {
            pendingRecords.clear();
        }
    }

    public static int sPlayCount = 0;
    private String pendingPath;
    private boolean autoNext2 = true;
    private boolean autoNext = true;
    public int primaryMode;
    public int secondaryMode;
    private boolean skipPlayTrace;
    public byte[] queueLock = new byte[0];
    public int savedPosition;
    public byte[] extraLock;
    protected PlayStateListener stateListener;
    protected volatile int playerStatus;

    /**
     * 根据播放状态记录统计播放时长并上报
     */
    public void traceSongPlay(final KGMusicWrapper kgMusicWrapper,
                              final QueueSnapshot msgRecord,
                              final String path, final long startTime, final long endTime,
                              final int fileType, final int errCode,
                              final boolean flag, final int mVersionCode) {
        // The async path works only from the snapshot taken when the trace was queued, including
        // its net-change and skip flags. The sync path reads the live fields instead.
        boolean isMulThread = isTracePlayAsyncEnabled() && msgRecord != null;
        List<QueueEntry> list;

        //如果是多线程
        if (isMulThread) {
            list = msgRecord.items;
        } else {
            // Copied under the lock so the loop below is not disturbed by records appended on
            // other threads. With mVersionCode 0 the pending traces are then cleared, so each
            // record is reported once.
            synchronized (pendingRecords) {
                list = new ArrayList<>(pendingRecords);
            }
            if (mVersionCode == 0) {
                this.clearPendingTraces();
            }
        }

        long endTime2 = SystemClock.elapsedRealtime();
        long startTime2 = -1;
        long endTime3 = 0;
        long time = 0;

        int i = 0;
        int tempIndex = -1;
        for (QueueEntry entry : list) {
            if (entry == null) {
                continue;
            }
            // i and tempIndex are cursors of their own, not the position of the for-each. i moves
            // only on non-start entries before a start is found, and it jumps to tempIndex + 1
            // after a pause interval is closed. Null entries move neither cursor.
            if (i > tempIndex) {
                // Status 1 marks the start of playback. The first start's endTime becomes
                // startTime2, and tempIndex moves to the next entry to look for the matching
                // pause.
                if (entry.status == 1) {//开始播放
                    tempIndex = i + 1;
                    if (startTime2 < 0 && list.get(i) != null) {
                        startTime2 = list.get(i).endTime;
                    }
                    continue;
                }
                i++;
                continue;
            }
            // Only statuses 2 and 3 close an interval; any other status moves tempIndex forward to
            // keep looking.
            if (entry.status != 2 && entry.status != 3) {
                tempIndex++;
                continue;
            }
            // Accumulates the gap between the entry at i and the entry at tempIndex as paused
            // time, clamped to the range 0 to endTime so one bad timestamp cannot exceed the song
            // length.
            long temp = list.get(tempIndex).endTime - list.get(i).endTime;
            if (temp < 0) {
                temp = 0;
            } else if (temp > endTime) {
                temp = endTime;
            }
            time += temp;
            i = tempIndex + 1;
            endTime3 = list.get(tempIndex).endTime;
        }

        //如果开始的时间等于-1（不存在播放开始）
        if (startTime2 < 0) {
            startTime2 = endTime2;
        }

        if (endTime3 < 0) {
            endTime3 = endTime2;
        }

        // Played time is the span from first start to last close minus paused time. For example,
        // start 1000, close 61000 and 5000 paused gives 55000. A negative result is clamped to 0.
        long playTime = endTime3 - startTime2 - time;
        if (playTime < 0) {
            playTime = 0;
        }

        // Must be read before clearWrappers() below, or a synchronous call would always see false.
        boolean isPlaying = this.containsWrapper(kgMusicWrapper);

        if (mVersionCode == 0) {
            this.clearWrappers();
        }
        if (DebugLog.isDebug) {
            DebugLog.e("playtime", "doTrace: playStatusTimes: "
                    + startTime2 + ", " + endTime3 + ", "
                    + playTime + ", " + time + "," + endTime2);
        }

        boolean isNetChange;
        if (isMulThread) {
            isNetChange = msgRecord.netChanged;
        } else {
            lastNetState = DisplayUtils.getNetworkTypeValue(context);
            isNetChange = lastNetState != prevNetState;
        }
        // Async reports return here and obey the snapshot's skipTrace, not the skipPlayTrace
        // field.
        if (isMulThread) {
            if (!msgRecord.skipTrace) {
                PlaybackTask.recordPlayback(path, kgMusicWrapper,
                        getRepeatMode(), startTime, endTime, errCode, fileType,
                        startTime2, isPlaying, endTime3, playTime,
                        isNetChange, time, flag, mVersionCode,
                        getPlaylistSize());
            }
            return;
        }
        if (!skipPlayTrace) {
            PlaybackTask.recordPlayback(
                    path, kgMusicWrapper, getRepeatMode(),
                    startTime, endTime, errCode, fileType, startTime2,
                    isPlaying, endTime3, playTime, isNetChange,
                    time, flag, mVersionCode, getPlaylistSize());
        }
    }

    /**
     * 统计播放时长并上报播放日志
     */
    public void reportPlayerEvent(KGMusicWrapper wrapper, int eventType,
                                  int errType) {
        boolean running = CommonServiceUtil2.isBackgroundRunning();
        int errorCode = 0;
        // The playback trace is only written when the background service is running and a wrapper
        // is given. The player log below is still uploaded in every case.
        if (running && wrapper != null) {
            String path = buildTraceKey(wrapper, 0);

            int type;//音源类型
            if (!isLocalOnly()) {
                List<FileHolder> holders = DownloadFacade
                        .getDownloadInfosByStatus(wrapper.getFile().getKey());
                int download = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
                int fileType = 0;
                if (holders != null && holders.size() > 0) {
                    for (FileHolder holder : holders) {
                        fileType |= holder.getType();
                    }
                }
                // Any holder of download type marks the source as 4, otherwise 1. Holder types are
                // OR-ed, so one download holder is enough.
                type = (fileType & download) > 0 ? 4 : 1;
            } else {
                KGFileDownloadInfo info = DownloadFacade.getDownloadInfo(wrapper.getFile().getHash());
                // In local-only mode the source is 2 when the download record has state 1,
                // otherwise 3.
                type = info != null && info.getState() == 1 ? 2 : 3;
            }
            // Event 1 folds the error type into the code, for example errType 5 gives 205. Other
            // events give (eventType + 1) * 100, for example event 3 gives 400.
            int code = eventType == 1 ? (eventType + 1) * 100 + errType : (eventType + 1) * 100;
            traceSongPlay(wrapper, null, path,
                    getPosition(), getDuration(), type, code, isKeepPositionOnStop(), 0);
        }

        try {
            // Only events 13 and 19 carry the error type into the log; all others send 0. Failures
            // are swallowed so reporting cannot break the caller.
            uploadPlayerLog(wrapper, eventType, eventType == 13 || eventType == 19 ? errType : errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报数据
     */
    public void uploadPlayerLog(KGMusicWrapper wrapper, int eventType,
                                int errCode) {
        int type;
        int quality;

        if (wrapper != null) {
            type = wrapper.getType();
            quality = wrapper.getQuality();
        } else {
            type = -1;
            quality = -1;
        }

        int holdtype = 0;
        // Any type other than 0, including the missing-wrapper value -1, is reported as -1.
        type = type == 0 ? 0 : -1;
        int headSetType = SettingPreferences.getInstance().getInstallType();
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("oldver", SettingPreferences.getInstance().getVersionCode());
            jobj.put("musicType", type);
            if (currentMedia != null) {
                jobj.put("playHash", currentMedia.getHash());
            } else {
                jobj.put("playHash", "");
            }
            jobj.put("quality", quality);
            jobj.put("installType", headSetType);
            if (isDecodePlayerEnabled()) {
                jobj.put("decodePlayer", true);
            }
            jobj.put("mode", DisplayUtils.getDeviceModel());
            jobj.put("sdk", DisplayUtils.getSdkVersion());
            jobj.put("isCover", SettingPreferences.getInstance().isCover());
            if (wrapper != null) {
                JSONObject wrapperJSONObj = new JSONObject();
                String filePath = wrapper.getFilePath();
                // With no file path on the wrapper, the details of currentMedia are logged under
                // errorSong instead of the directory checks.
                if (TextUtils.isEmpty(filePath)) {
                    JSONObject errorSongJSONObj = new JSONObject();
                    KGMusicWrapper currentSongWrapper = currentMedia;
                    errorSongJSONObj.put("filePath", currentSongWrapper.getFilePath());
                    errorSongJSONObj.put("bitrate", currentSongWrapper.getBitrate());
                    errorSongJSONObj.put("hash", currentSongWrapper.getHash());
                    wrapperJSONObj.put("errorSong", errorSongJSONObj);
                } else {
                    jobj.put("path", filePath);
                    if (FileUtils.isFileExist(filePath)) {
                        jobj.put("existSize",
                                FileUtils.getFileSize(filePath));
                    } else {
                        jobj.put("exists", false);
                    }

                    String parentPath = new FileHelper2(filePath).getParent();
                    jobj.put("parentPath", parentPath + " --- "
                            + FileUtils.isFileExist(parentPath));
                    File[] listFiles = FileUtils.listFiles(parentPath);
                    if (listFiles != null) {
                        jobj.put("listFilesSize", listFiles.length);
                        // Reports the second directory entry when there is more than one,
                        // otherwise the only one.
                        if (listFiles.length > 1) {
                            jobj.put("listFile", listFiles[1]);
                        } else if (listFiles.length > 0) {
                            jobj.put("listFile", listFiles[0]);
                        }
                    } else {
                        // -1 tells a failed listing apart from an empty directory, which gives 0.
                        jobj.put("listFilesSize", -1);
                    }
                }

                JSONObject tempSong = new JSONObject();
                tempSong.put("filePath", filePath);
                tempSong.put("bitrate",
                        wrapper.getBitrate());

                tempSong.put("hash", wrapper.getHash());
                wrapperJSONObj.put("tempSong", tempSong);
                if (!TextUtils.isEmpty(wrapper.getDownloadKey())) {

                    String[] debugLogs = FileDownloadJob
                            .getDebugLogs(wrapper.getDownloadKey());
                    if (debugLogs != null) {
                        JSONArray jArray = new JSONArray();
                        for (String item : debugLogs) {
                            jArray.put(item);
                        }
                        wrapperJSONObj.put("downloadLogs", jArray);
                    }
                    KGFile kgFile = DownloadFacade
                            .getFileByName(wrapper.getDownloadKey());

                    if (kgFile != null) {
                        JSONObject downloadState = new JSONObject();
                        downloadState.put("filesize", kgFile.getFileSize());
                        downloadState.put("filePath", kgFile.getFilePath());
                        downloadState.put("addTime", kgFile.getAddTime());
                        downloadState.put("lastModifyTime",
                                kgFile.getLastModifyTime());

                        KGFileDownloadInfo downloadInfo = com.zaltatro.common.filemanager.dao.DownloadInfoDao
                                .getDownloadInfoByKey(kgFile.getKey());
                        if (downloadInfo != null) {

                            downloadState.put("state",
                                    downloadInfo.getState());
                            downloadState.put("haveRead",
                                    downloadInfo.getHaveRead());
                            downloadState.put("tmpPath",
                                    downloadInfo.getTmpPath());

                        } else {
                            downloadState.put("state", -1);
                            downloadState.put("haveRead", 0);
                            downloadState.put("tmpPath", "");
                        }

                        List<FileHolder> fileHolders = FileHolderDao
                                .getHoldersByKey(kgFile.getKey());
                        if (fileHolders != null) {
                            for (FileHolder holder : fileHolders) {
                                holdtype |= holder.getType();
                            }
                            downloadState.put("holdtype", holdtype);
                        } else {
                            downloadState.put("holdtype", 0);
                        }

                        wrapperJSONObj.put("downloadState", downloadState);
                    }
                }
                jobj.put("songInfo", wrapperJSONObj);

            }
            if (errCode > 0) {
                jobj.put("streamErrorCode", errCode);
            }

            JSONObject message = new JSONObject();
            message.put("data", jobj);
            if (UserVipHelper.isUploadErrorLogEnabled()) {
                String errorLogs = DebugLog.getErrorLogs();
                if (errorLogs != null) {
                    message.put("errorLog", errorLogs);
                }
            }

            StatisticsEvent sevent = new StatisticsEvent(7);
            sevent.setContent(message.toString());

            // Event 19 has its own id. Event types with no case leave the event id unset.
            if (eventType != 19) {
                switch (eventType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sevent.setEventId(1200019);
                        break;
                    case 1:
                        sevent.setEventId(1200006);
                        break;
                    case 6:
                        sevent.setEventId(1000408);
                        break;
                    case 7:
                        sevent.setEventId(1200008);
                        break;
                    case 8:
                        sevent.setEventId(1200007);
                        break;
                    case 9:
                        sevent.setEventId(1200018);
                        break;
                    case 10:
                        sevent.setEventId(1200020);
                        break;
                    case 11:
                        sevent.setEventId(1200022);
                        break;
                    case 12:
                        sevent.setEventId(1200021);
                        break;
                    case 13:
                        sevent.setEventId(1200023);
                        break;
                    default:
                        break;
                }
            } else {
                sevent.setEventId(1200026);
            }
            StatisticsDispatcher.dispatch(new ReportSendPolicy(context, sevent));
        } catch (JSONException e) {
            // On a JSON error nothing is dispatched; the stack trace only goes into an in-memory
            // stream.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream err = new PrintStream(os);
            if (DebugLog.isDebug) {
                DebugLog.logWarn("KGPlayerManager",
                        "Couldn't load lib: " + e.getMessage());
            }
            e.printStackTrace(err);
        }
    }


    private boolean isDecodePlayerEnabled() {
        return isDecodePlayerEnabledFlag();
    }

    /** The decode (native) player can be used once its libraries are loaded. */
    private boolean isDecodePlayerEnabledFlag() {
        return LibraryManager.loadLibrary();
    }

    /**
     * Keeps whether the source is encrypted (a stop clears it) and applies the loaded song's
     * quality to the output, as the other data-source branches do with applyAudioQuality.
     */
    private void setupAudioType(AudioTypeInfo info, boolean encrypted) {
        isEncrypted = encrypted;
        applyAudioQuality(info, qualityLevel);
    }

    @Override
    public void pause() {
        AppLog.log("KGPlayerManager", "pause");

        if (isKuqunMode()) {
            PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_KUQUN_BUFFERING, false, "400001");
        } else {
            PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_SONG_BUFFERING, false, "400001");
        }

        // traceSongPlay counts entries with status 2 or 3 as the end of a play interval.
        recordPlayStatus(2);
        // When DLNA output is active, the remote session is paused instead of the local player.
        if (isDlnaActive()) {
            mDlnaManager.pause();
        } else {
            super.pause();
        }
        showMessageById(2);
        dispatchIntent(new Intent(
                "com.zaltatro.android.play_view_screen_on_action").putExtra(
                "screen_on", false));
        // Read into a local so the field cannot change between the null check and the call.
        ChangeNotifier notifier = this.backgroundTasks;
        if (notifier != null) {
            notifier.onPaused();
        }

        PlayerApmMonitor.getInstance().onStop();

        SessionTracker.onPlayPause();
        this.saveQueueThrottled();

    }

    public void resetPosition() {
        // Saved before stop() so the value kept is the position the song had reached.
        savedPosition = getPosition();
        stop();
    }

    public void pauseWithFlag() {
        if (isLocalOnly()) {
            // The busy flag is only raised in local-only mode.
            isBusy = true;
        }
        pause();
        // maxRetries is static, so this changes the limit for every instance.
        maxRetries = 2;
    }

    @Override
    public boolean isPlayerReady() {
        // Ready while a song is loaded into the player (prepared, playing, paused or completed).
        return super.isPlayerReady();
    }

    @Override
    public boolean isLocalOnly() {
        // The buffering flag forces local-only, whatever the superclass reports.
        return buffering || super.isLocalOnly();
    }

    public boolean hasQueuedWork() {
        // Any nonzero buffer count counts as queued work before the queue match is checked.
        if (bufferCount != 0) {
            return true;
        }
        return isQueueMatch();
    }

    /**
     * 清空播放列表
     */
    public void clearPlayQueue(boolean sendEvent) {
        // Broadcasts are sent while still holding the queue lock, so listeners see the cleared
        // list.
        synchronized (queue) {
            queue.clearList();
            if (sendEvent) {
                showMessage("com.zaltatro.android.music.queuechanged");
                this.showMessage("com.zaltatro.android.music.metachanged");
            }
        }
    }

    public int removeTracks(int first, int last) {
        int numremoved = removeRange(first, last);
        showMessage("com.zaltatro.android.music.queuechanged");
        return numremoved;
    }

    private int removeRange(int first, int last) {
        return removeRangeInternal(first, last, true);
    }

    private int removeRangeInternal(int first, int last,
                                    boolean playSwitch) {
        synchronized (queueLock) {
            int exit = queue.getCurrentIndex();
            boolean gotoNext;
            // When the playing song is inside the range, playback is switched after removal and
            // maxRetries, which is shared by all instances, is set to 3.
            if (first <= exit && exit <= last) {
                // 当前播放的歌曲在删除范围内
                maxRetries = 3;
                if (last < first) {
                    return 0;
                }
                gotoNext = true;
            } else {
                gotoNext = false;
            }
            // Out-of-range bounds are clamped to the list, not rejected.
            if (first < 0) {
                first = 0;
            }

            if (last >= getPlaylistSize()) {
                last = getPlaylistSize() - 1;
            }

            PlayQueue<KGMusicWrapper> newPlayList = new PlayQueue<KGMusicWrapper>();
            // Removes from the high index down so earlier removals do not shift the items still to
            // be removed.
            for (int i = last; i >= first; i--) {
                queue.removeItem(i);
            }

            // The current song was removed. An empty list stops playback. An index past the end
            // wraps to 0. The song now at the current index is restarted, and it resumes only if
            // the player was playing before.
            if (gotoNext && playSwitch) {
                if (getPlaylistSize() == 0) {
                    showMessage("com.zaltatro.android.music.listchanged");
                    stop();
                } else if (queue.getCurrentIndex() >= getPlaylistSize()) {
                    queue.setCurrentIndex(0);
                }

                // 删除了当前的歌曲，stop并且重新播放
                boolean wasPlaying = isPlaying();
                stop();
                playWrapper(getMedia(),
                        wasPlaying);
                if (wasPlaying) {
                    showMessageById(2);
                }
            }
        }
        if (this.getPlaylistSize() <= 0) {
            //列表清空时触发metachanged
            this.showMessage("com.zaltatro.android.music.metachanged");
            showMessage("com.zaltatro.android.music.listen_part_changed");
        }

        // Counted after clamping. For example, first -2 and last 10 on a 5-item list removes 0..4
        // and returns 5.
        return last - first + 1;
    }

    /**
     * 移除播放列表中所有该歌曲id的歌曲
     */
    public int removeSongsById(long songId, long albumId) {
        int removeCount;
        synchronized (queueLock) {
            ArrayList<KGMusicWrapper> songs = queue
                    .getList();
            removeCount = 0;
            for (int i = 0; i < getPlaylistSize(); i++) {
                if (songs.get(i).getId() == songId) {
                    // removeRange takes queueLock again; Java monitors are reentrant, so this
                    // nested lock does not block. i is decremented to recheck the slot the next
                    // item moved into, and the loop bound re-reads the size after each removal.
                    removeCount += removeRange(i, i);
                    i--;
                }
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
        return removeCount;
    }

    public void resetPlaylist() {
        synchronized (queue) {
            // Playback is stopped before the list is cleared, and all four change broadcasts are
            // sent.
            this.stop();
            queue.clearList();
            this.showMessage("com.zaltatro.android.music.metachanged");
            this.showMessage("com.zaltatro.android.music.listen_part_changed");
            this.showMessage("com.zaltatro.android.music.queuechanged");
            this.showMessage("com.zaltatro.android.music.playbackend");
        }
    }

    public int removeByHashes(String[] hashes) {
        int totalRemoved = 0;
        KGMusicWrapper song;
        synchronized (this) {
            try {
                ArrayList<KGMusicWrapper> songs = queue
                        .getList();
                for (int j = 0; j < hashes.length; j++) {
                    int selectedPos = -1;
                    for (int i = 0; i < songs.size(); i++) {
                        song = songs.get(i);
                        if (song != null && song.getHash() != null
                                && song.getHash().equals(hashes[j])) {
                            // Matches other than the playing song are removed right away. The
                            // playing song is removed last, after the scan, so the switch to a new
                            // song happens once, after the other copies are gone.
                            if (i != queue.getCurrentIndex()) {
                                int num = removeRange(i, i);
                                totalRemoved += num;
                                i--;
                            } else {
                                selectedPos = i;
                            }
                        }
                    }

                    if (selectedPos != -1) {
                        int num = removeRange(selectedPos,
                                selectedPos);
                        totalRemoved += num;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
        return totalRemoved;

    }

    public void applyAudioQuality(AudioTypeInfo audioFormat2,
                                  int currentQuality) {
        if (audioFormat2 == null) {
            return;
        }
        // Only master-tape quality turns on natural sound and sample format 1. The sample rate is
        // filled from the VNS rate only when it is unset and that rate is positive.
        if (currentQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("KGPlayerManager", "播放母带...");
            }
            audioFormat2.setViperNaturalSoundEnable(true);
            audioFormat2.setSampleFormat(1);
            if (audioFormat2.samplerate == 0 && audioFormat2.getVnsSampleRate() > 0) {
                audioFormat2.samplerate = audioFormat2.getVnsSampleRate();
            }
        }
    }

    public int removeByIds(long[] mediaIds) {
        return removeByIdsInternal(mediaIds, true);
    }


    public int removeByIdsInternal(long[] mediaIds,
                                   boolean playSwitch) {
        int totalRemoved = 0;
        synchronized (this) {
            try {
                ArrayList<KGMusicWrapper> songs = queue
                        .getList();
                for (int j = 0; j < mediaIds.length; j++) {
                    int selectedPos = -1;
                    for (int i = 0, s = getPlaylistSize(); i < s; i++) {
                        if (songs.get(i) == null || i >= songs.size()
                                || songs.get(i).getId() != mediaIds[j]) {
                            continue;
                        }
                        // 只处理第一首匹配的歌曲
                        if (i != queue.getCurrentIndex()) {
                            int num = removeRangeInternal(i, i,
                                    playSwitch);
                            totalRemoved += num;
                        } else {
                            selectedPos = i;
                        }
                        break;
                    }

                    if (selectedPos != -1) {
                        int num = removeRangeInternal(selectedPos,
                                selectedPos, playSwitch);
                        totalRemoved += num;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
        return totalRemoved;
    }


    public boolean isPaused() {
        return getPlayStatus2() == KGPlayer.STATUS_PAUSED;
    }

    public boolean isPreparing() {
        return getPlayStatus2() == KGPlayer.STATUS_PREPARING;
    }

    public boolean isStopped() {
        return getPlayStatus2() == KGPlayer.STATUS_STOPPED;
    }

    public boolean isCompleted() {
        return getPlayStatus2() == KGPlayer.STATUS_COMPLETED;
    }

    public boolean isInError() {
        return getPlayStatus2() == KGPlayer.STATUS_ERROR;
    }

    public String getPlayErrorMessage() {
        return playErrorMessage;
    }

    /** True when the current song plays from the network rather than a local file. */
    public boolean isOnline() {
        KGMusicWrapper wrapper = getMedia();
        return wrapper != null && !wrapper.isLocalMusic();
    }

    /** The queue's current song, as the other getCurrent* reads here use it. */
    public KGMusicWrapper getCurrentWrapper() {
        return getMedia();
    }

    public String getCurrentPlayPath() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getFilePath();
        }
        return "";
    }

    public String getCurrentDisplayPath() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null && wrapper.isLocalFile()) {
            return wrapper.getLocalPath();
        } else if (wrapper != null && !TextUtils.isEmpty(wrapper.getRemotePath())) {
            return wrapper.getRemotePath();
        } else {
            return getCurrentHash();
        }
    }

    /** The mix id of the current song, or 0 when nothing is current. */
    public long getCurrentMixId() {
        KGMusicWrapper wrapper = getMedia();
        return wrapper == null ? 0 : wrapper.getMixId();
    }

    /** The MIME type of the current song's file; "" when there is none. */
    public String getCurrentMimeType() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null && wrapper.getKGFile() != null) {
            return wrapper.getKGFile().getMimeType();
        }
        return "";
    }

    public String getCurrentHash() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getHash();
        }
        return "";
    }

    public long getCurrentSize2() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getSize();
        }
        return 0;
    }


    public String getCurrentSourceTag() {
        return audioFormat;
    }

    public void clearSourceTag() {
        audioFormat = null;
    }


    public int getCurrentQuality() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.getQuality();
        }
        // With no current media the stored level is returned, which starts at QUALITY_NONE.
        return qualityLevel;
    }

    public boolean isCurrentFlagged() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            return wrapper.isLiked();
        }
        return false;
    }

    // 用于快速设置当前歌曲是否是favorite
    public void setCurrentLiked(boolean flagged) {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            // Written to the wrapper and its local file so both agree on the liked state.
            wrapper.setLiked(flagged);
            if (wrapper.getKgFile() != null) {
                wrapper.getKgFile().setLiked(flagged);
            }
            if (wrapper.getFile() != null) {
                wrapper.getFile().setLiked(flagged);
            }
        }
    }

    public boolean hasLocalRecord() {
        return PlaylistSongDao.existsSong(1L, getCurrentSongId());
    }

    public boolean hasPlayableSource() {
        // A hash or an audio/mpeg type counts as playable.
        return !TextUtils.isEmpty(getCurrentHash()) || "audio/mpeg".equalsIgnoreCase(getCurrentMimeType());
    }


    public long getCurrentSongId() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            // -1 stands for no song, both when nothing is loaded and when the id getter throws.
            try {
                return wrapper.getId();
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public String getCurrentSource() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null) {
            try {
                return wrapper.getSourceTag();
            } catch (Exception e) {
                // Both a thrown getter and a missing wrapper give the same fixed fallback label.
                return "未知来源";
            }
        }
        return "未知来源";
    }

    public String getCurrentDisplayName() {
        return resolvePlayPath(context, getMedia());
    }


    public static String resolvePlayPath(Context context, KGMusicWrapper row) {
        if (row != null) {
            // A song with a file whose artist is the unknown-artist name returns that name; every
            // other case, a streamed song (no file) too, returns the background key for the file key.
            if (!row.isLocalCopy() && row.getFile() != null) {
                String unknownArtist = getUnknownArtistName();
                if (unknownArtist.equals(row.getFile().getArtist())) {
                    return unknownArtist;
                }
            }
            return CommonServiceUtil2.getBackgroundKey(row.getFileKey());
        }
        return "";
    }

    public String getCurrentAlbumTitle() {
        KGMusicWrapper wrapper = getMedia();
        if (wrapper != null && wrapper.getKgFile() != null) {
            return wrapper.getKgFile().getDisplayName();
        }
        return "";
    }
    private IKGPlayerSessionListener[] sessionListeners;

    private final CacheListener cacheListener;
    private int connectCount;

    public boolean errorSuppressed;
    private int lastPosition;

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
        return isDlnaActive() ? this.mDlnaManager.getBufferedPercent() : super.getBufferPercent();
    }

    @Override
    public boolean canSeek() {
        return isDlnaActive() ? mDlnaManager.isEnabled() : super.canSeek();
    }

    /** Auto play, as the progress monitor turns it off and the queue checks turn it on again. */
    private boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    /** The current song's name, or "" when nothing is current. */
    public String getSongName() {
        KGMusicWrapper wrapper = getMedia();
        return wrapper != null && wrapper.getSongName() != null ? wrapper.getSongName() : "";
    }

    /** How far the stream is buffered, in ms: the buffered share of the song's duration. */
    public long getBufferedPosition() {
        return (long) getDuration() * getBufferPercent() / 100L;
    }

    /** Set once a network error stops the song until the user allows the network (offline or traffic protection). */
    public boolean isLoading() {
        return isLoading;
    }


    @Override
    public boolean isPlaying() {
        return isDlnaActive() ? mDlnaManager.isPlaying() : super.isPlaying();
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
    public void seekTo(int msec) {
        // The play status is recorded before the seek, and only while a seekable track is playing.
        if (canSeek() && isPlaying()) {
            recordPlayStatus(2);
        }

        if (isDlnaActive()) {
            mDlnaManager.seekTo(msec);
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
                super.seekTo(Long.valueOf(currentWrapper.getStartPosition()).intValue() + msec);
            } else {
                super.seekTo(msec);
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
            int position = mDlnaManager.getCurrentPosition();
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
            return this.mDlnaManager.getDuration();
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
                PerformanceApm.getInstance().selectBackend();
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
            showSilentMessage(playMode.getLabel());
            showMessage("com.zaltatro.android.music.playmodechanged");
            showMessageById(3);
        }

        // This runs after persisting and regardless of saveSetting, so telecom playback or kuqun
        // mode always ends in repeat-all.
        if (PlaybackServiceUtil.isRadioPlaying() || this.isKuqunMode()) {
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
        // Locks on cacheBytes, as sendDelayedPlayMessages and finishPlayRecord do.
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
        // With auto next on (setAutoNext), the queue's play mode picks the song that follows.
        int next = autoNext ? queue.getNextIndex() : PlayQueue.INVALID_INDEX;
        if (next != PlayQueue.INVALID_INDEX) {
            playByIndexSticky(next);
        }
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
                // A KGPlayer stream that stopped before its end while buffering and seekable, on an
                // available non-Wi-Fi network, keeps its position in lastSaveTime and returns
                // without raising a play error.
                if (this.buffering && this.canSeek() && this.getDuration() < this.getPosition()) {
                    if (this.isStreamActive() && NetworkUtils.isNetworkAvailable(this.context) && !NetworkUtils.isWifi(this.context)) {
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
                info.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1200.getCode());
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
                info.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1201.getCode());
                onPlayError(info, what, extra);
                break;
            case 1005:
                reportPlayerEvent(currentMedia, PlayerErrorCodes.ErrorCode.ErrorCode_1005.getCode(), extra);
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
                reportPlayerEvent(currentMedia, PlayerErrorCodes.ErrorCode.ErrorCode_1029.getCode(), extra);
                info.setMessage("会员专属歌曲不能免费试听，付费后畅享");
                info.setErrorCode(what);
                onPlayError(info, what, extra);
                break;
            case 1030:
                reportPlayerEvent(currentMedia, PlayerErrorCodes.ErrorCode.ErrorCode_1030.getCode(), extra);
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
    private PlaybackHook playbackHook;


    @Override
    protected void dispatchInfo(int what, int extra, String data) {
        // The base class gets null data; data is only logged here.
        super.dispatchInfo(what, extra, null);
        AppLog.info("KGPlayerManager", "onInfo what:" + what + ",extra:" + extra + ",data:" + data);
        // what 0 runs the buffer-not-enough path, 1 the resume-after-buffering path, and 2 carries
        // a play status in extra.
        switch (what) {
            case 0:
                notifySessionChanged(getPlayStatus2(), 0, false);
                handleBufferNotEnough();
                PlayerApmMonitor.getInstance().onRenderStart();

                if (canSeek() && isPlaying()) {
                    recordPlayStatus(2);
                }
                break;
            case 1:
                notifySessionChanged(getPlayStatus2(), 1, false);
                showMessage("com.zaltatro.android.buffering_resume_play");
                if (isKuqunMode()) {
                    PlayerApmMonitor.getInstance().reportNetPlay(currentMedia,
                            ApmDataEnum.APM_KUQUN_BUFFERING, true, null);
                } else {
                    PlayerApmMonitor.getInstance().reportNetPlay(currentMedia,
                            ApmDataEnum.APM_SONG_BUFFERING, true, null);
                }
                PlayerApmMonitor.getInstance().onRecover(KGPlayerManager.this.isPlaying());

                if (canSeek() && isPlaying()) {
                    recordPlayStatus(1);
                }
                break;
            case 2: {
                int status = extra;
                // Only play statuses 5, 6 and 8 produce notifications; others are ignored.
                if (status == 5 || status == 6 || status == 8) {
                    notifySessionChanged(status, -1, false);
                    if (status == 5) {
                        recordPlayStatus(1);
                    }

                    // The state-change broadcast goes out when bufferCount is 0, or on status 5
                    // when it is not, which also resets bufferCount to 0. With bufferCount 0 and
                    // status 5 it is sent once, not twice.
                    if (bufferCount == 0) {
                        showMessage("com.zaltatro.android.music.playstatechanged");
                    }
                    if (bufferCount != 0 && status == 5) {
                        showMessage("com.zaltatro.android.music.playstatechanged");
                        bufferCount = 0;
                    }
                    showMessage("com.zaltatro.android.music.listchanged");

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Releases the cache listener and counts the stall only while buffering. setNewMode runs
     * either way.
     */
    public void handleBufferNotEnough() {
        showMessage("com.zaltatro.android.play_buffering");
        if (buffering) {
            if (buffering && cacheListener != null) {
                cacheListener.release();
            }
            KGPlayerManager.bufferCount3++;
            AppLog.warn("KGPlayerManager", "onBufferNotEnoughPause: 缓冲次数 = " + KGPlayerManager.bufferCount3);

            // The first counted stall leaves the APM buffer start time alone; from the second on
            // it is reset to now. elapsedRealtime is monotonic, so wall-clock changes do not skew
            // the measured buffering time.
            if (KGPlayerManager.bufferCount3 > 1) {
                PlayerApmMonitor.getInstance();
                PlayerApmMonitor.playStartTime = SystemClock.elapsedRealtime();
            }
        } else if (DebugLog.enabled) {
            DebugLog.log("PanBC", "缓冲次数false");
        }

        setNewMode(true);
        if (buffering) {
            PlaybackServiceUtil.resumeInBackground();
        }

        // While auto radio is active a stall is reported as a download timeout with code 1020.
        if (isAutoRadioActive()) {
            final PlayErrorInfo errorInfo = new PlayErrorInfo();
            errorInfo.setMessage(getStringResource(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
            errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1020.getCode());
            onPlayErrorDefault(errorInfo);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // The start-buffer broadcast is sent only after super returns, so it does not go out if
        // preparing throws.
        if (buffering) {
            showMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        if (buffering) {
            showMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void notifySeekComplete() {
        AppLog.info("KGPlayerManager",
                "onSeekComplete isPlaying:" + KGPlayerManager.this.isPlaying()
                        + ", CurrentPosition = " + getDuration()
        );

        // The play status is recorded even in DLNA mode; only the steps after the DLNA check are
        // skipped.
        if (canSeek() && isPlaying()) {
            recordPlayStatus(1);
        }
        if (isDlnaActive()) {
            return;
        }

        super.notifySeekComplete();

        notifySessionChanged(getPlayStatus2(), 3, false);

        // playMode2 holds a pending seek that the progress report applies on restore. Clearing it
        // here stops a finished seek from being replayed on the next report.
        playMode2 = 0;

        if (bufferCount == 0) {
            showMessage("com.zaltatro.android.music.playstatechanged");
        }
        showMessage("com.zaltatro.android.music.listchanged");

        PlayerApmMonitor.getInstance().onBufferStart(isPlaying());
    }

    @Override
    public void onPrepared() {
        if (DebugLog.enabled) {
            DebugLog.log("KGPlayerManager", "onPrepared");
        }

        PlayerApmMonitor.getInstance().onPrepared();

        if (isDlnaActive()) {
            recordPlayStatus(1);
            onStartPlay();
            return;
        }

        // A successful prepare resets the error and cache counters. The DLNA path above returns
        // before this and keeps them.
        errorCount = 0;
        cacheCount = 0;
        cacheValid = false;

        if (isKuqunMode())
            PlayerApmMonitor.getInstance().reportKuqunPlay(true, 0);

        // Clears the forbidden flag and sets charge type 0 for the prepared song.
        applyQueueState(false, 0);
        pausedFlag = true;

        DebugLog.log("KGPlayerManager", "onPreparedDo isNetplay " + KGPlayerManager.this.isLocalOnly() + ", isPlaying:" + KGPlayerManager.this.isPlaying() + ", CurrentPosition = " + KGPlayerManager.this.getDuration());

        // Progress is reported before super.onPrepared(), so the restore and pending seek run
        // ahead of the base class.
        reportPlayProgress((long) KGPlayerManager.this.getPosition());

        super.onPrepared();
        showMessage("com.zaltatro.android.buffering_resume_play");

        if (RunnerManager.isRunningMode())
            RunningRadioPlayerHelper.incrementCounter();

        // Caching is requested only while buffering, and only with both a listener and a current
        // media present.
        if (buffering && cacheListener != null && currentMedia != null) {
            LoginManager.refresh();
            cacheListener.cache(currentMedia.getId());
        }
    }

    @Override
    protected void onReadyNotAutoPlay() {
        super.onReadyNotAutoPlay();

        notifySessionChanged(getPlayStatus2(), -1, false);

        try {
            // The remote release runs only in kuqun mode. A RemoteException from it is logged and
            // does not propagate.
            if (audioPlayer != null && isKuqunMode())
                audioPlayer.onRelease();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean isStreamActive() {
        int status = player.getStreamStatus();
        if (DebugLog.enabled) {
            DebugLog.log("KGPlayerManager",
                    "AudioPlayerStatus " + "kgPlayer.getStreamStatus() = " + status
                            + ", kgPlayer.getStreamErrorCode() = " + player.getStreamErrorCode()
            );
        }

        return status == 3 || status == 4 || status == 5;
    }

    /**
     * Handles stream errors 109, 116 and 118 only while the stream status is 3, 4 or 5, and
     * returns true for them. Anything else returns false so the caller keeps going.
     */
    private boolean handleStreamError() {
        int streamStatus = player.getStreamStatus();
        int streamErrorCode = player.getStreamErrorCode();

        if (DebugLog.enabled) {
            DebugLog.log("KGPlayerManager",
                    "AudioPlayerStatus " + "kgPlayer.getStreamStatus() = " + streamStatus
                            + ", kgPlayer.getStreamErrorCode() = " + streamErrorCode
            );
        }

        if (streamStatus == 3 || streamStatus == 4 || streamStatus == 5) {
            if (streamErrorCode == 109) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    final PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                    errorInfo.setErrorCode(PlayErrorInfo.ERROR_CODE_DEFAULT);
                    reportPlayerEvent(currentMedia, 12, -1);
                } else {
                    // On an available Wi-Fi network, code 109 only gets the APM report below.
                    if (!NetworkUtils.isWifi(context)) {
                        resetPlaybackState();
                        dispatchIntent(new Intent("com.zaltatro.viper.action.traffic.protection"));
                    }
                }
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1022.getCode(), streamStatus, streamErrorCode
                );

                return true;
            } else if (streamErrorCode == 116) {
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1024.getCode(), streamStatus, streamErrorCode
                );

                resetPlaybackState();
                dispatchIntent(new Intent("com.zaltatro.viper.action.show_offline_dialog"));

                return true;
            } else if (streamErrorCode == 118) {
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1013.getCode(), streamStatus, streamErrorCode
                );

                resetPlaybackState();
                dispatchIntent(new Intent("com.zaltatro.viper.action.traffic.protection"));

                return true;
            }
        }

        return false;
    }

    /**
     * Drops the volume level to 2, turns the keep-screen-on flag off, refreshes state and list
     * listeners, and pauses background tasks.
     */
    protected void resetPlaybackState() {
        setLastVolumeLevel(2);

        dispatchIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra("screen_on", false));
        showMessage("com.zaltatro.android.music.playstatechanged");
        showMessage("com.zaltatro.android.music.listchanged");

        backgroundTasks.onPaused();
    }

    // Updates the charge type (unless -1) and the forbidden flag of the current song.
    private void applyQueueState(boolean forbidden, int chargeType) {
        // No-op without a current song. The queue-changed broadcast is sent only when the
        // forbidden flag actually changes, so repeated calls do not spam it.
        if (currentMedia != null) {
            if (chargeType != -1) {
                currentMedia.setChargeType(chargeType);
            }
            if (currentMedia.isNoCopyright() != forbidden) {
                currentMedia.setNoCopyright(forbidden);
                showMessage("com.zaltatro.android.music.queuechanged");
            }
        }
    }
    public int cacheCount;
    private long recordTime;

    /**
     * True only with an available network where handleNetworkRestriction(false) reports no restriction.
     */
    private boolean canRetryOnCurrentNetwork() {
        return NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext()) && !handleNetworkRestriction(false);
    }

    /**
     * Traffic protection, as error 109 applies it: off Wi-Fi, streaming is blocked. With showTip
     * the traffic-protection screen is asked for.
     */
    private boolean handleNetworkRestriction(boolean showTip) {
        boolean restricted = !NetworkUtils.isWifi(context);
        if (restricted && showTip) {
            dispatchIntent(new Intent("com.zaltatro.viper.action.traffic.protection"));
        }
        return restricted;
    }

    /**
     * Retries the current song at the given quality through handler message 12, as error 20 does;
     * false when there is no song, no quality left to try, or a retry is still pending
     * (qualityRetried, which applyQualityToWrapper clears once the new file is set).
     */
    private boolean retryWithQuality(KGMusic music, int quality, boolean isPlayError) {
        if (music == null || currentMedia == null || quality == AudioQuality.QUALITY_NONE.getCode() || qualityRetried) {
            return false;
        }
        qualityRetried = true;
        handler.obtainMessage(12, quality, 0, currentMedia).sendToTarget();
        return true;
    }

    /**
     * Returns true when the error was consumed here. Codes 6 and 102/103/126–129 can break out and
     * return false, leaving the caller to handle them.
     */
    public boolean handleNetPlayError(int eof, int errorCode) {
        AppLog.warn("KGPlayerManager", "onNetPlayError: eof = " + eof + ", errorCode = " + errorCode);


        // eof and errorCode both 0 is treated as a download timeout with code 1026.
        if (eof == 0 && errorCode == 0) {
            final PlayErrorInfo errorInfo = new PlayErrorInfo();
            errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
            int errorCodeUi = PlayerErrorCodes.ErrorCode.ErrorCode_1026.getCode();
            errorInfo.setErrorCode(errorCodeUi);
            PlayErrorInfo info = errorInfo;
            onPlayErrorDefault(info);
            return true;
        }

        switch (errorCode) {
            case 6:
                // Code 6 is reported only with an active data network and a remote that is not
                // ready; otherwise it returns false.
                if (DisplayUtils.isMobileNetwork(context)) {
                    if (!PlaybackServiceUtil.isServiceConnected()) {
                        final PlayErrorInfo errorInfo = new PlayErrorInfo();
                        errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_no_exit));
                        errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1015.getCode());
                        onPlayErrorDefault(errorInfo);

                        return true;
                    }
                }
                break;

            case 18:
            case 21:
            case 120: {
                // A paid-track error first asks for a retry at the next quality level. Only when
                // that is refused is the song marked with charge type 1 (trans-param on) or 2 and
                // an error raised.
                final int rate = nextQualityLevel();
                if (retryWithQuality(currentMedia.getMusic(), rate, true))
                    return true;

                PlayErrorInfo errorInfo = new PlayErrorInfo();
                if (currentMedia != null) {
                    if (MusicTransParamUtils.isTransParamOn(currentMedia.getTransParam())) {
                        applyQueueState(false, 1);
                        errorInfo.setMessage("会员歌曲不能免费试听，付费后畅享");
                    } else {
                        errorInfo.setMessage("该歌曲需单独购买后畅享");
                        applyQueueState(false, 2);
                    }
                } else {
                    errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_needcharge));
                }

                // 18 and 120 report 1012, 21 reports 1025.
                if (errorCode == 18 || errorCode == 120 || errorCode == 122) {
                    int errorCodeUi = PlayerErrorCodes.ErrorCode.ErrorCode_1012.getCode();
                    errorInfo.setErrorCode(errorCodeUi);
                } else if (errorCode == 21) {
                    int errorCodeUi = PlayerErrorCodes.ErrorCode.ErrorCode_1025.getCode();
                    errorInfo.setErrorCode(errorCodeUi);
                }

                reportPlayerEvent(currentMedia, 19, errorCode);
                onPlayError(errorInfo, eof, errorCode);
                if (currentMedia != null) {
                    FeesUpdateManager.broadcastError(FeeStatusFactory.create(currentMedia.getHash(), currentMedia.getMixId(), currentMedia.getMusic()));
                }
                return true;
            }

            case 19:
            case 121:
            case 123: {
                PlayErrorInfo errorInfo2 = new PlayErrorInfo();
                errorInfo2.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_forbidden));
                errorInfo2.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1017.getCode());
                // Marks the song forbidden; -1 leaves its charge type unchanged.
                applyQueueState(true, -1);
                reportPlayerEvent(currentMedia, 19, errorCode);
                onPlayError(errorInfo2, eof, errorCode);
                if (currentMedia != null) {
                    FeesUpdateManager.broadcastError(FeeStatusFactory.create(currentMedia.getHash(), currentMedia.getMixId(), currentMedia.getMusic()));
                }
                return true;
            }

            case 20:
                if (DebugLog.enabled)
                    DebugLog.log("KGPlayerManager", "FileManagerErrorCode.TRACKER_M4A_NOTFOUND:");

                PlayerApmMonitor.getInstance().onError(PlayerErrorCodes.ErrorCode.ErrorCode_1019.getCode(), eof, errorCode);
                // At low quality a missing track is retried once at high quality through handler
                // message 12; at any other quality it falls through to the hash-update retry of
                // case 36 with the current size.
                if (qualityLevel == AudioQuality.QUALITY_LOW.getCode()) {
                    handler.obtainMessage(12, AudioQuality.QUALITY_HIGH.getCode(), 0, currentMedia).sendToTarget();
                    return true;
                }
                // otherwise falls through
            case 36: {
                retryOnHashUpdateFail(getCurrentSize2());
                return true;
            }
            case 32: {
                dispatchIntent(new Intent("com.zaltatro.viper.action_play_gray_list_music"));
                reportPlayerEvent(currentMedia, 13, errorCode);

                PlayErrorInfo errorInfoGray = new PlayErrorInfo();
                errorInfoGray.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1064.getCode());
                errorInfoGray.setMessage("灰名单歌曲");

                boolean showDialog = false;
                onPlayErrorWithRetry(errorInfoGray, eof, errorCode, showDialog);
                return true;
            }
            case 33: {
                PlayErrorInfo errorInfoApp = new PlayErrorInfo();
                String msg = "切歌太频繁了，请先休息一下";
                errorInfoApp.setMessage(msg);
                errorInfoApp.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1302.getCode());

                boolean showDialog = false;
                onPlayErrorWithRetry(errorInfoApp, eof, errorCode, showDialog);

                // The current id is stored as the error hash after the error has been dispatched.
                TrackRiskModel.getInstance().setErrorHash("" + PlaybackServiceUtil.getCurrentMixId());

                return true;
            }
            case 102:
            case 103:
            case 126:
            case 127:
            case 128:
            case 129:
                // Auto radio is enabled for all of these codes, even when the method ends up
                // returning false.
                enableAutoRadio();

                // A timeout is raised only while a data network is active. When not ready to play,
                // it is raised only if the player itself is ready; otherwise this breaks and
                // returns false.
                if (DisplayUtils.isMobileNetwork(context)) {
                    if (!isReadyToPlay()) {
                        if (isPlayerReady()) {
                            final PlayErrorInfo errorInfo = new PlayErrorInfo();
                            errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                            errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1027.getCode());
                            onPlayErrorDefault(errorInfo);
                            return true;
                        }
                    } else {
                        final PlayErrorInfo errorInfo = new PlayErrorInfo();
                        errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                        errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1027.getCode());
                        onPlayErrorDefault(errorInfo);
                        return true;
                    }
                }
                break;
            case 107: {
                final PlayErrorInfo errorInfo3 = new PlayErrorInfo();
                errorInfo3.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));
                errorInfo3.setErrorCode(errorCode);
                errorInfo3.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1028.getCode());
                reportPlayerEvent(currentMedia, 11, -1);
                onPlayError(errorInfo3, eof, errorCode);
                return true;
            }
            case 115:
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1010.getCode(), eof, errorCode);

                BroadcastUtils.send(new Intent("com.zaltatro.android.updata_buffering"));
                return true;
            case 116:
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1024.getCode(), eof, errorCode);

                // On an available network that handleNetworkRestriction does not block, the same
                // media is replayed from lastPosition. Otherwise loading is flagged and the
                // offline dialog is requested. Either way the error counts as handled.
                if (canRetryOnCurrentNetwork()) {
                    playWrapperAt(getMedia(), true, lastPosition);
                    return true;
                } else {
                    isLoading = true;

                    dispatchIntent(new Intent("com.zaltatro.viper.action.show_offline_dialog"));
                    return true;
                }
            case 118:
                PlayerApmMonitor.getInstance().onError(
                        PlayerErrorCodes.ErrorCode.ErrorCode_1013.getCode(), eof, errorCode);

                // Same retry-or-block rule as 116, but blocking shows the traffic-protection
                // screen.
                if (canRetryOnCurrentNetwork()) {
                    playWrapperAt(getMedia(), true, lastPosition);
                    return true;
                } else {
                    isLoading = true;

                    dispatchIntent(new Intent("com.zaltatro.viper.action.traffic.protection"));
                    return true;
                }
            default: {
                // For 137 the local file is deleted only when the download record is in state 1
                // and the file exists. This happens before the error is reported.
                if (errorCode == 137) {
                    KGFileDownloadInfo downloadInfo = FileManager.getInstance().getDownloadInfoByKey(getMedia().getFileKey());
                    String filePath = getMedia().getPath();
                    if (downloadInfo != null && downloadInfo.getState() == 1 && FileUtils.exists(filePath)) {
                        FileUtils.delete(filePath);
                    }
                }
                final PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage(context.getString(ResourceIds.StringRes2.info_play_failure_net_music_download_timeout));

                if (errorCode == 4096) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1051.getCode());
                } else if (errorCode == 4097) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1052.getCode());
                } else if (errorCode == 106) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1053.getCode());
                } else if (errorCode == 119) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1054.getCode());
                } else if (errorCode == 109) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1055.getCode());
                } else if (errorCode == 110) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1056.getCode());
                } else if (errorCode == 13) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1057.getCode());
                } else if (errorCode == 14) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1058.getCode());
                } else if (errorCode == 15) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1059.getCode());
                } else if (errorCode == 16) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1060.getCode());
                } else if (errorCode == 105) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1061.getCode());
                } else if (errorCode == 22) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1062.getCode());
                } else if (errorCode == 23) {
                    errorInfo.setErrorCode(PlayerErrorCodes.ErrorCode.ErrorCode_1063.getCode());
                } else {
                    // Codes without a mapping are shifted by 2000 so they stay apart from the
                    // mapped UI codes, e.g. 140 becomes 2140.
                    errorInfo.setErrorCode(errorCode + 2000);
                }
                reportPlayerEvent(currentMedia, 13, errorCode);
                onPlayError(errorInfo, eof, errorCode);
                return true;
            }
        }
        return false;
    }

    private void reportPlayProgress(long position) {
        if (dlnaEnabled) {
            reloadSongIfNeeded();
        }
        if (cachePending) {
            cachePending = false;
            PlaybackServiceUtil.notifyCacheComplete();
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.cache_complete"));
        }
        if (isLocalOnly()) {
            try {
                // With neither a restore nor a dirty flag, an intercepting hook or a warmed cache
                // returns early, which also skips the download-service position update below.
                if (!isRestoring && !isDirty) {
                    if (playbackHook != null && playbackHook.isIntercepting()) {
                        return;
                    }
                    if (cacheWarmed) {
                        return;
                    }
                } else {
                    // Restore path: apply the pending seek (not in kuqun mode), then either start
                    // playback when dirty or mark auto-play as pending. Both flags end cleared, so
                    // this runs once per restore.
                    isRestoring = false;
                    if (playMode2 != 0) {
                        if (!isKuqunMode()) {
                            seekTo(playMode2);
                        }
                        playMode2 = 0;
                    }
                    if (isDirty) {
                        resumeOrPlay();
                    } else if (isAutoPlay()) {
                        autoPlayPending = true;
                    }
                    isDirty = false;
                }
            } catch (Exception e) {
                isEncrypted = false;
            }
            // Error is caught as well as Exception, so a failing position update never escapes the
            // progress report.
            try {
                // position is in milliseconds, the download service takes seconds
                DownloadFacade.updatePlayPosition(getMedia().getId(), (int) (position / 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public AudioInfo getAudioInfo(String path) {
        long currentTimeMillis = System.currentTimeMillis();
        AudioInfo info = PlayerUtil.getInstance().getAudioInfo(path);
        long elapsed = System.currentTimeMillis() - currentTimeMillis;
        if (elapsed > 200L && !TextUtils.isEmpty(path)) {
            new StringBuilder().append(" ").append(path).append(" ").append(elapsed);
        }
        return info;
    }

    public static boolean sDefaultEnabled = true;
    private int retryCount;
    private boolean resumeOnFocus;
    private IFeesDataInsertCallback feesCallback;
    private long playStartTime;
    private long playEndTime;
    public int defaultMode;
    public int fallbackMode;
    public int minBufferSize;
    public int maxBufferSize;
    public int bufferStep;
    private long lastSwitchTime;
    private int switchCount;
    private boolean isSeeking;
    private boolean isResuming;
    private boolean isFading;
    private boolean isLocked;
    private ArrayList<KGMusicWrapper> pendingList;
    private ArrayList<KGMusicWrapper> historyList;
    private ArrayList<KGMusicWrapper> cacheList;
    private ArrayList<KGMusicWrapper> removedList;
    private final List<KGMusicWrapper> playedList = new ArrayList<KGMusicWrapper>();
    private long lastBufferTime;
    private long lastErrorTime;
    private boolean isRetrying;
    private int timerCount;
    private int timerInterval;
    private boolean backgroundListenerEnabled;
    private long lastUpdateTime;
    
    public boolean autoPlay2;
    public boolean isPaused = false;
    
	/**
	 * The core the manager plays through: its player, which reads the stream info of its source;
	 * a player that has opened nothing yet when the manager holds none.
	 */
	private KGPlayerWrapper getPlayerCore() {
		KGPlayer current = getPlayer();
		return current instanceof KGPlayerWrapper ? (KGPlayerWrapper) current : new KGPlayerWrapper(getAppContext());
	}

	public AudioInfo getCurrentAudioInfo() {
		com.zaltatro.common.player.kugouplayer.AudioInfo item = new com.zaltatro.common.player.kugouplayer.AudioInfo();
		int result = getPlayerCore().getAudioInfo(item);
		// A non-zero result from the core means no info, and callers get null.
		if(result == 0) {
			AudioInfo audioInfo = new AudioInfo();
			audioInfo.setBitrate(item.mBitrate);
			audioInfo.setSampleRate(item.mSampleRate);
			audioInfo.setSampleFormat(item.mSample_fmt);
			audioInfo.setBitDepth(item.mRawBitsPerSample);
			audioInfo.setChannels(item.mChannels);
			return audioInfo;
		}
		return null;
	}

    /**
     * 参数fade表示是否需要淡出
     */
    public void playWithFade(final KGMusicWrapper[] wrappers, final boolean fade) {
        if (wrappers != null && wrappers.length >= 1) {

            // While radio loading mode is on, new songs are refused with a tip instead of being
            // queued.
            if (isLoadingRadioMode()) {
                showSilentMessage(getStringResource(ResourceIds.StringRes2.show_tips_on_loading_mode));
                sPlayCount = 0;
                return;
            }

            // sPlayCount holds the number of songs requested. It is reset to 0 on null or empty
            // input and while a radio is loading.
            sPlayCount = wrappers.length;
            if (isPlaying()) {
                if (fade && fadeEnabled) {
                    // 该监听器创建后没有被注册
                    new MediaFadeInAndOut.FadeListener() {
                        @Override
                        public void onFadeEnd() {
                            KGPlayerManager.this.enqueueWrappers(wrappers, fade);
                        }

                        @Override
                        public void onFadeInterrupt() {
                            KGPlayerManager.this.enqueueWrappers(wrappers, false);
                        }
                    };
                    // Every branch forwards to enqueueWrappers with the caller's fade flag.
                    enqueueWrappers(wrappers, fade);
                } else {
                    enqueueWrappers(wrappers, fade);
                }
            } else {
                enqueueWrappers(wrappers, fade);
            }
            return;
        }
        sPlayCount = 0;
    }

    public void enqueueWrappers(KGMusicWrapper[] wrappers, boolean fade) {
        // While the queue state is 1, a single song not already in the queue replaces the whole
        // list. The saved play mode is restored and the state reset to 0 before playWrappers
        // starts it at index 0. The unique key is what makes two songs equal here. Requires
        // wrappers to be non-null.
        if (getQueueState() == 1 && wrappers.length == 1) {
            boolean bInList = false;
            ArrayList<KGMusicWrapper> li = queue.getList();
            for (int i = 0; i < li.size(); i ++) {
                if(li.get(i).getUniqueKey().equals(wrappers[0].getUniqueKey())){
                    bInList = true;
                    break;
                }
            }
            if(bInList==false){
                restorePlayMode(true);
                setQueueState(0);
                playWrappers(wrappers, 0, false, true);
                sPlayCount = 0;
                return;
            }
        }

        // A result of -1 aborts with the queue untouched. Otherwise the songs to queue are read
        // from filteredWrappers, so this call must come before that field is read.
        if (filterPlaylistByQuality(wrappers, 0, true) == -1) {
            return;
        }

        KGMusicWrapper[] filtered = KGPlayerManager.this.filteredWrappers;
        List<KGMusicWrapper> ws = new ArrayList<KGMusicWrapper>();
        SpecialSongHelper.formatSpecialSongs(filtered, ws, 0);
        KGMusicWrapper[] array = new KGMusicWrapper[ws.size()];
        ws.toArray(array);
        // sPlayCount is set again from the formatted array, whose length can differ from the
        // caller's input.
        sPlayCount = array.length;

        // With fade the songs go to the head and play at once. Without it they go after the
        // current song and start only when nothing is current, that is, when the index is below 0.
        if (fade) {
            queue.insertFirst(array);
            playWrapper(getMedia(), true);
            showHighQualityDialogThrottled(true);
        } else {
            queue.insertNext(array);
            if (queue.getCurrentIndex() < 0) {
                queue.setCurrentIndex(0);
                playWrapper(getMedia(), true);
                showHighQualityDialogThrottled(true);
            }
        }

        showMessage("com.zaltatro.android.music.queuechanged");
    }

    public void setShuffleEnabled(boolean enabled) {
        isPreparing2 = enabled;
    }

    public boolean isShuffleEnabled() {
        return  isPreparing2;
    }

    public void onPlayError(final PlayErrorInfo errorInfo, final int statusCode, final int errorSource) {
    	// Retry is always allowed here.
    	onPlayErrorWithRetry(errorInfo, statusCode, errorSource, true);
    }
    public void onPlayErrorWithRetry(PlayErrorInfo errorInfo, int statusCode, int errorSource, boolean retry)
    {
    	// Once hadNetworkError is set, every later error shows the local-file-missing text instead
    	// of the engine's message.
    	if(hadNetworkError){
    		errorInfo.setMessage(getStringResource(ResourceIds.StringRes2.info_play_failure_local_file_no_exist));//修正一次提示信息
    	}
    	playErrorMessage = errorInfo.getMessage();
    	playErrorCode = errorInfo.getErrorCode();
    	AppLog.trace("KGPlayerManager", "dealWhenError:" + errorInfo + ", what = " + statusCode + ", extra = " + errorSource, 
    			new RuntimeException());
    	// 上报
        PlayerApmMonitor.getInstance().onError(errorInfo.getErrorCode(), statusCode, errorSource);
        if (isKuqunMode()) { //酷群
        	PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_KUQUN_BUFFERING, false,
    			"" + errorInfo.getErrorCode());
        } else {
        	PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_SONG_BUFFERING, false,
    			"" + errorInfo.getErrorCode());
        }
        PlayerApmMonitor.getInstance().reportBufferedPlay(currentMedia, isKuqunMode(), isLocalOnly(), 
        		ApmDataEnum.APM_SONG_BUFFERING_COUNT, false, "" + errorInfo.getErrorCode());
    	showMessage("com.zaltatro.android.music.playerror");
        if (!isKuqunMode()) { //非酷群模式
        	// This reads as (no network and errorSource 16) or retry false. Either way no switch
        	// is scheduled, and only errorSource 33 still shows the message before returning.
        	if (!IpCheckHelper.isIpForbidden() && errorSource == 16 || !retry) {
        		if (errorSource == 33) {
        			showSilentMessage(errorInfo.getMessage());
        		}
        		return;
        	}
        	int mode = this.errorMode;
        	if (mode == 3) {
        		if (queue.getNextIndex() == PlayQueue.INVALID_INDEX) {
        			showSilentMessage(errorInfo.getMessage());
        		} else {
        			showSilentMessage(errorInfo.getMessage() + "，3秒后将切换到上一首歌曲");
        		}
        	} else if (mode == 1) {
        		if (queue.getNextIndex() == PlayQueue.INVALID_INDEX) {
        			showSilentMessage(errorInfo.getMessage());
        		} else {
        			showSilentMessage(errorInfo.getMessage() + "，3秒后将切换到下一首歌曲");
        		}
        	} else {
        		showSilentMessage(errorInfo.getMessage());
        		if (getPlaylistSize() == 1) showMessage("com.zaltatro.android.music.playstatechanged");
        	}
        	// Message 7 carries the failed item. Pending 7s are removed first so only one switch
        	// is ever queued, and the 3000 ms delay matches the "3秒" in the text shown. It is sent
        	// whatever the next index is; the next index only picks the wording.
        	Message msg = new Message();
        	msg.what = 7;
        	msg.obj = currentMedia;

        	handler.removeMessages(7);
        	handler.sendMessageDelayed(msg, 3000L);
        }  else {	
            // In kuqun mode no switch is scheduled. The error goes to audioPlayer when one is set,
            // and a RemoteException from it is only printed.
            try {
            		if (audioPlayer != null) {
				            audioPlayer.onBufferUpdate(statusCode, errorSource);
				            DebugLog.debug("KGPlayerManager",
				                      "onKuqunBackgroundPlayingListener.onerror() kgPlayer.getStreamStatus() = "
				                                + player.getStreamStatus()
				                                + ", kgPlayer.getStreamErrorCode() = " + player.getStreamErrorCode());
				            showMessage("com.zaltatro.android.music.playstatechanged");
				            if (backgroundListenerEnabled) {
				            	PlayerApmMonitor.getInstance().reportKuqunPlay(false, errorInfo.getErrorCode());
				            }
            		}

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public int getQueueState() {
    	return lastPlayState;
    }

    public void setQueueState(int state) {
        lastPlayState = state;
    }

    public void switchPlayMode(int playMode) {
        // Any value other than 1, 2 or 3 cycles from the current mode: 1 (REPEAT_ALL) to 3
        // (RANDOM), 3 to 2 (REPEAT_SINGLE), 2 back to 1. An unknown current mode becomes 1.
        if(playMode == -1 || playMode != 2 && playMode != 3 && playMode != 1) {
        	if(queue.getPlayMode() == 3) {
        		setRepeatMode(2, true);
        	}else if(queue.getPlayMode() == 1) {
        		setRepeatMode(3, true);
        	}else if(queue.getPlayMode() == 2) {
        		setRepeatMode(1, true);
        	}else{
        		setRepeatMode(1, true);
        	}
        }else{
        	setRepeatMode(playMode, true);
        }
        showMessageById(isPlaying() ? 1 : 2);
    }

    private int defaultState;
    public int lastPlayMode = PlayQueue.INVALID_INDEX;

    public void setLastPlayMode(int playMode) {
        lastPlayMode = playMode;
    }

    public void setPlayModeRepeatAll() {
        // Returning early when the mode is already 1 keeps a second call from overwriting the
        // saved mode with 1.
        if (queue.getPlayMode() == 1) return;
        lastPlayMode = queue.getPlayMode();
        queue.setPlayMode(1);
        dispatchIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
    }

    public void restorePlayMode(boolean playlistChanged) {
  	  // lastPlayMode is set back to INVALID_INDEX after restoring, so repeated calls restore only
  	  // once. The broadcast goes out only when playlistChanged is true.
  	  if(lastPlayMode != PlayQueue.INVALID_INDEX) {
            queue.setPlayMode(lastPlayMode);
            lastPlayMode = PlayQueue.INVALID_INDEX;
            if (playlistChanged) dispatchIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
  	  }
    }

    private void setTempPlayMode(int playMode) {
        // An unchanged mode leaves defaultState as it was. Unlike restoreTempPlayMode, no
        // playmodechanged broadcast is sent here.
        if(playMode== queue.getPlayMode()) return;
        defaultState = queue.getPlayMode();
        DebugLog.info("playmode", "play mode temp current: " + defaultState);
        queue.setPlayMode(playMode);
        DebugLog.info("playmode", "play mode temp set: " + playMode);
    }

    private void restoreTempPlayMode() {
        if (defaultState != PlayQueue.INVALID_INDEX) {
            DebugLog.info("playmode", "play mode temp restore: " + defaultState);
            queue.setPlayMode(defaultState);
            defaultState = PlayQueue.INVALID_INDEX;
            dispatchIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
        } else {
            DebugLog.info("playmode", "play mode temp restore null: " + defaultState);
        }
    }
    /**
     * true switches to mode 2 (REPEAT_SINGLE) for now and saves the previous mode; false puts the
     * saved mode back.
     */
    public synchronized void setTempRepeatMode(boolean isFinished) {
        this.isFinished = isFinished;
        if(this.isFinished){
            setTempPlayMode(2);
        } else {
            restoreTempPlayMode();
        }
    }
    
    public boolean isTempRepeatMode() {
        return isFinished;
    }

    public PlayMode getRepeatMode() {
        // Modes other than 1, 2 or 3 are reported as REPEAT_ALL.
        if (queue.getPlayMode() == 3) {
            return PlayMode.RANDOM;
        }else if (queue.getPlayMode() == 2) {
            return PlayMode.REPEAT_SINGLE;
        }else if (queue.getPlayMode() == 1) {
            return PlayMode.REPEAT_ALL;
        }
        else
            return PlayMode.REPEAT_ALL;
    }

	public int getQueueLength() {
		return getPlayIndex();
	}
	
	public boolean needsCache(KGMusicWrapper audioInfo) {
		  if (audioInfo == null) {
			  return false;
		  }
		  
		  String path = audioInfo.getFilePath();
		  
		  boolean isLocalTrack = FileUtils.isFileExist(path);   

			// A missing hash is computed before any decision, even on paths that then return
			// false. Its duration is logged when DebugLog.isDebug is set.
			if(TextUtils.isEmpty(audioInfo.getKGFile().getMusicHash())){
			      long startTime = System.currentTimeMillis();
			      CloudToolHelper.calcMusicHash(audioInfo);
				if (DebugLog.isDebug) DebugLog.trace("janedoe_play_needCache_calcMusicHash", "time = " + (System.currentTimeMillis() - startTime));
			}
		  
			  // A local, valid file with privilege 0 or more, outside free mode and not lossless,
			  // always needs caching.
			  if (audioInfo.getPrivilege() >= 0
						&&!MusicFeeHelper.isFreeType()&&!MusicFeeHelper.isLosslessQuality(audioInfo.getQuality()) && isLocalTrack
						&& FileUtils.isValidFile(path)) {
				  return true;
			  }

		if (audioInfo.getSourceType() == 1) {
			KGFileDownloadInfo fileDownloadInfo = DownloadFacade.getDownloadInfo(audioInfo.getDownloadKey());  
			// With no download record, or with download state 1, caching is needed only when the
			// file is not local.
			if (fileDownloadInfo == null) {
				return !isLocalTrack;
			}
			if (fileDownloadInfo.getDownloadState() == 1) {
				return !isLocalTrack;
			}
			//已下载不足25%时需要缓存
			if (fileDownloadInfo.getFileSize() > 0L) {
				// Multiplying as long before dividing keeps the fraction. For example, 2,000,000
				// downloaded of 10,000,000 gives 20, which is below 25, so caching is needed. A
				// size of 0 or less skips this and the method returns false.
				int currentPercent = (int) (fileDownloadInfo.getDownloadedSize() * 100L / fileDownloadInfo.getFileSize());
				return currentPercent < 25;
			}
		} else if(!isLocalTrack) {
			// A missing local track that the database knows with a network id above 0 needs
			// caching. It also broadcasts local_to_netsong_success, so this check has a side
			// effect.
			KGMusic music = LocalMusicDao.getByFilePath(audioInfo.getLocalFilePath());
			if(music == null) {
				return false;     
			}
			if(music.getNetworkId() > 0) {
				dispatchIntent(new Intent("com.zaltatro.viper.local_to_netsong_success"));
				return true;
			}
		}
		return false;
	}
	
	public void updateSongDuration(long hash, long duration) {
		if (queue != null) {
			KGMusicWrapper currentSong = queue.getCurrentItem();
			// Matches on the current item's file id only; other songs in the queue keep their
			// duration.
			if (currentSong != null && currentSong.getKGFile() != null && hash == currentSong.getKGFile().getFileId()) {
				currentSong.getKGFile().setDuration(duration);
			}			
		}
	}
	
	  /**
     * 加载下一首歌曲
     * 
     * @return 下一首是否需要缓存
     */
    public boolean prefetchNextSong() {
    	// Nothing is preloaded off Wi-Fi or when the playlist is empty.
    	if(!DisplayUtils.isWifiConnected(context)){
    		return false;
    	}
        if (getPlaylistSize() <= 0) {
            return false;
        }

        // 获取下一个位置
        int nextPos = -1;
        try {
        	nextPos = queue.getNextIndex();
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // No next song means no preload. This covers a negative index and getNextIndex throwing.
        if (nextPos < 0) {
            return false;
        }

        // An index past the end wraps to the first song.
        if (nextPos > getPlaylistSize() - 1) {
        	nextPos = 0;
        }

        KGMusicWrapper preLoadMusic = null;
        // Any failure reading the list entry is treated as no song.
        try {
            preLoadMusic = queue.getList().get(nextPos);
        } catch (Exception e) {
        }
        if (null == preLoadMusic) {
            return false;
        }
        
        boolean isNeedCache = needsCache(preLoadMusic);

        if(DebugLog.isDebug) DebugLog.debug("KGPlayerManager","needCache->song:" + preLoadMusic.getDisplayName() ) ;
        // Preloads at the song's own quality. The return value tells the caller whether a preload
        // was started.
        if (isNeedCache) {
        	final int quality = preLoadMusic.getQuality();
        	SongPreloader.getInstance(context).preload(preLoadMusic,quality);
        } 

        return isNeedCache;
    }
    
    public int getBufferPercent2() {
        return bufferPercent;
    }

    public void setBufferPercent(int percent) {
        this.bufferPercent = percent;
    }

    public void setEqualizerBands(int[] bands) {
        // The effects follow the player type.
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setEqualizerBands(bands);
        } else {
            ((WrapperPlayerEffect) getEffectManager()).setEqualizerBands(bands);
        }

    }

    public void setLoudnessEnabled(boolean b) {
        // The engine accessors use the native effects only with the native player. Otherwise
        // setters do nothing and getters return false.
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setLoudnessEnabled(b);
        }
    }

    public boolean isLoudnessEnabled() {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).isLoudnessEnabled();
        } else {
            return false;
        }
    }

    public void setPausedState(boolean b) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setPausedState(b);
        }
    }

      public boolean isPlayingEngine() {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).isPausedState();
        } else {
            return false;
        }
    }

    public void setLooping2(boolean b) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setLooping(b);
        }
    }

    public boolean isLooping() {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).isLooping();
        } else {
            return false;
        }
    }

    public boolean isEngineReady() {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).isMuteEnabled();
        } else {
            return false;
        }
    }

    public void setMuteEnabled(boolean b) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setMuteEnabled(b);
        }
    }

    public boolean canPlaySource(String input) {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).canPlaySource(input);
        } else {
            return false;
        }
    }
    
    public boolean isEngineSeekable() {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).isFlagEnabled();
        } else {
            return false;
        }
    }

    public void setEngineVipEffect(boolean vip) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setVipEffect(vip);
        }
    }

    public void stopEngineEffect() {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).flush();
        }
    }

    public void setEngineStrength(int strength) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setStrength(strength);
        }
    }

    public void setEngineFlag(boolean b) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setFlagEnabled(b);
        }
    }

    public void setEngineBufferSize(int size) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setBufferSize(size);
        }
    }

    public void setEngineCrossfade(int crossfade) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setCrossfade(crossfade);
        }
    }

    public boolean isEngineBusy() {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).isModeEnabled();
        } else {
            return false;
        }
    }

    public void setEngineMode(boolean mode) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setModeEnabled(mode);
        }
    }

    public void setEngineOffset(int value) {
        // Does nothing unless the decode player is enabled. isPlayerInitialized then chooses between the
        // extended and the basic engine.
        if (isDecodePlayerEnabled()) {
            if (isPlayerInitialized()) {
                ((KugouPlayerEffect) getEffectManager()).setOffset(value);
            } else {
                ((WrapperPlayerEffect) getEffectManager()).setOffset(value);
            }
        }
    }

    public void setEngineFadeIn(int mills) {
        if (isDecodePlayerEnabled()) {
            if (isPlayerInitialized()) {
                ((KugouPlayerEffect) getEffectManager()).fadeIn(mills, false);
            } else {
                ((WrapperPlayerEffect) getEffectManager()).fadeIn(mills, false);
            }
        }
    }

    public void setEngineFadeOut(int mills) {
        if (isDecodePlayerEnabled()) {
            if (isPlayerInitialized()) {
                ((KugouPlayerEffect) getEffectManager()).fadeOut(mills, false);
            } else {
                ((WrapperPlayerEffect) getEffectManager()).fadeOut(mills, false);
            }
        }
    }

    public boolean isEngineAvailable() {
        if (isPlayerInitialized()) {
            return ((KugouPlayerEffect) getEffectManager()).isSkipSilence();
        } else {
            return false;
        }
    }

    public void setEngineSkipSilence(boolean b) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setSkipSilence(b);
        }
    }

    public void setEngineSource(String fp, String src, int offset) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setSource(fp, src, offset);
        }
    }

    public void setEngineParam(int type, int v1, int v2) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setParam(type, v1, v2);
        }
    }

    public void setEngineBytes(int type, int v1, byte[] data) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setBytes(type, v1, data);
        }
    }

    public void setEngineFloatArrays(int type, int v1, float[] p2, float[] p3) {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).setFloatArrays(type, v1, p2, p3);
        }
    }

    public void flushEngine() {
        if (isPlayerInitialized()) {
            ((KugouPlayerEffect) getEffectManager()).flush();
        }
    }

    public boolean isLowQualityPlaying () {
        KGMusicWrapper wrapper =  getMedia();
        if (wrapper != null) {
            if (wrapper.getQuality() == AudioQuality.QUALITY_LOW.getCode()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentDownloading() {
        KGMusicWrapper wrapper =  getMedia();
        if (wrapper != null) {
            if (wrapper.getSourceType() == 1) {
                return true;
            }
        }
        return false;
    }

  public void onPlayErrorDefault(final PlayErrorInfo errorCode) {
      reportPlayerEvent(currentMedia, 6, -1);
      // This goes through the retrying path with -100 as both status code and source, so neither
      // the 16 nor the 33 case applies.
      onPlayError(errorCode, -100, -100);
  }

  public void playCurrentSong() {
    audioFormat = null;

    // The range check keeps getMedia from being called with no valid current index. audioFormat is
    // cleared on every call, even when nothing plays.
    if ((queue.getCurrentIndex() >= 0) && (queue.getCurrentIndex() < getPlaylistSize())) {
      playWrapper(getMedia(), true);
      
      if (buffering) {
          showMessageById(2);
      }
    }
  }

  public void restartCurrentSong() {
    audioFormat = null;

    if ((queue.getCurrentIndex() >= 0) && (queue.getCurrentIndex() < getPlaylistSize())) {
      // Replays the current song, keeping whether it was playing and where it was.
      int position = getPosition();
      playWrapperAt(getMedia(), isPlaying(), position);
    }
  }

	/** Personal FM's 30-second mode and the FM channel the queue came from (setPlayFrom). */
	private volatile boolean climaxMode;
	private volatile long playFrom;

	public void setClimaxMode(boolean on) {
		climaxMode = on;
	}

	public void setPlayFrom(long channelId) {
		playFrom = channelId;
	}

	/** The FM queue was left: 30-second mode off, no channel id and no control infos kept. */
	public void resetPlayState() {
		climaxMode = false;
		playFrom = 0;
		conInfos = null;
	}

	public void setMusicConInfos(MusicConInfo[] infos) {
		conInfos = infos;
	}

	public MusicConInfo[] getMusicConInfos() {
		return conInfos;
	}

	public boolean appendMusicConInfos(MusicConInfo[] infos) {
		// The first non-empty array is kept as given. Later calls build a new array with the old
		// entries first; for example, 3 existing plus 2 new gives 5. Null or empty input changes
		// nothing and returns false.
		if (infos != null && infos.length > 0) {
			if (conInfos == null) {
				conInfos = infos;
			} else {
				MusicConInfo[] tmpInfos = new MusicConInfo[conInfos.length + infos.length];
				System.arraycopy(conInfos, 0, tmpInfos, 0, conInfos.length);
				System.arraycopy(infos, 0, tmpInfos, conInfos.length,
						infos.length);
				conInfos = tmpInfos;
			}
			return true;
		}
		return false;
	}
	
	public MusicConInfo findMusicConInfo(String filehash) {
		if (conInfos != null) {
			// The first match wins. filehash must be non-null whenever conInfos is set.
			for (MusicConInfo info : conInfos) {
				if (filehash.equals(info.getName())) {
					return info;
				}
			}
		}
		return null;
	}

	public boolean isReadyToPlay() {
		return hasQueue() || playStarted;
	}

	/** The player holds a prepared source. */
	private boolean hasQueue() {
		return isReady();
	}
	public void setRadioId(String id) {
		currentAudioPath = id;
	}
	public String getRadioId() {
		return currentAudioPath;
	}
	
    public boolean isAutoRadioActive() {
        // True only when isLocalOnly holds and enableAutoRadio has been called.
        return isLocalOnly() && isPrepared;
    }
    
    public void enableAutoRadio() {
        isPrepared = true;
    }
    
	public void startLoadingRadio() {
		// The order is stop, empty the queue, broadcast, then set the flag. The flag makes
		// playWithFade refuse songs until stopLoadingRadio or clearLoadingRadio clears it.
		stop();
        clearPlayQueue(true); //清空播放列表
		showMessage("com.zaltatro.android.turn_on_loading_radio_mode");
		isPreparing = true;
	}
 
	public void stopLoadingRadio() {
		isPreparing = false;
		showMessage("com.zaltatro.android.turn_off_loading_radio_mode"); 
	}
	
	public void clearLoadingRadio() {
		isPreparing = false;
	}
	
	public boolean isLoadingRadioMode() {
		return isPreparing;
	}
	
	@Override
	public void setVolume(float volume) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "setVolume: volume = " + volume);
		}

		super.setVolume(volume);
	}	
	
	 public void setDlnaVolume(int percent) {
		 if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "setDLNAVolume: volumeIntent = " + percent);
		}
		 
		// Requires mDlnaManager to be set, unlike setDlnaVolumeBalance, which skips a null
		// session.
		mDlnaManager.setDLNAVolume(percent);
	     } 

	public void setDlnaVolumeBalance(int persent) {
		if (DebugLog.isDebug) {
			DebugLog.print("KGPlayerManager", "setDLNAVolumeBalance: persent = " + persent);
		}
		DlnaPlayerManager session = this.mDlnaManager;
		if (session != null) {
			session.setVolumeBalance(persent);
		}
	}
  
  public int getDlnaVolume() {
	return mDlnaManager.getVolume();
  }

  /** The renderer follows the queue's play order (PSU.setDlnaPlayOrder). */
  public void setDlnaPlayMode(int mode) {
	mDlnaManager.setPlayMode(mode);
  }
  public static int launchMode = 0;
  public int lastState;
  private boolean isConnected;
  public boolean loopEnabled;
  public long lastMixId = -1L;
  public int defaultPlayMode;
  public int stateLoading;
  public byte[] dataBuffer;
  public boolean isSuspended;
  private final Object kuqunLock = new Object();
  
  /**
   * Immutable holder for the arguments of one play request.
   */
  private static class PlayRequest
  {
    public final List<QueueEntry> records;
    public final boolean autoPlay;
    public final boolean fromUser;
    public final int index;
    public final boolean resume;
    public final boolean append;
    public final boolean insert;
    public final String source;
    public final boolean replace;
    public final boolean keepPosition;
    public final int quality;
    
    public PlayRequest(List<QueueEntry> records, int index, boolean autoPlay, boolean fromUser, boolean resume, boolean append,
        boolean insert, String source, boolean replace, boolean keepPosition, int quality)
    {
      this.records = records;
      this.autoPlay = autoPlay;
      this.fromUser = fromUser;
      this.index = index;
      this.resume = resume;
      this.append = append;
      this.insert = insert;
      this.source = source;
      this.replace = replace;
      this.keepPosition = keepPosition;
      this.quality = quality;
    }
  }
  
  public void volumeBoost(int dBEnergy)
  {
    if (DebugLog.isDebug) {
      DebugLog.verbose("KGPlayerManager", "volumeBoost: dBEnergy = " + dBEnergy);
    }
    if (getPlayer().isKugouPlayer()) {
      ((KugouPlayer)getPlayer()).setVolumeBoost(dBEnergy);
    } else {
      ((KGPlayerWrapper)getPlayer()).setVolumeBoost(dBEnergy);
    }
  }
  
  public boolean isWithinSwitchWindow()
  {
    // True only while autoNext2 is set and setAutoPlay2 ran less than 3000 ms ago. The absolute
    // value keeps a wall clock that moved backwards inside the window.
    return autoNext2 && Math.abs(System.currentTimeMillis() - lastSwitchTime) < 3000L;
  }
  
  public void setAutoPlay2(boolean flag)
  {
    autoNext2 = flag;
    lastSwitchTime = System.currentTimeMillis();
  }
  
  public void stopDlnaSearch()
  {
    mDlnaManager.release();
  }
  
  public boolean isDlnaSearching()
  {
    return mDlnaManager.startComponent();
  }
  
  /**
   * The search runs on its own thread. With waitForResult set, the caller blocks until that thread
   * ends. Exceptions and Errors, including an interrupted join, are printed and swallowed.
   */
  public void startDlnaSearch(boolean waitForResult)
  {
    try
    {
      if (DebugLog.isDebug) {
        DebugLog.debug("DLNA search", "begin searchRenderer");
      }
      final boolean blocking = waitForResult;
      Thread thread1 = new Thread(new Runnable()
      {
        public void run()
        {
          mDlnaManager.searchRenderer(blocking);
        }
      });
      thread1.start();
      if (waitForResult) {
        thread1.join();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    catch (Error error)
    {
      error.printStackTrace();
    }
  }
  
  public void releaseDlna()
  {
    mDlnaManager.searchRendererForIcon();
  }
  
  public boolean switchToLocalPlayer()
  {
    // The remote state is read before the remote player is stopped, so playback resumes only if
    // the remote player was playing. The effect reload runs on the executor and does not delay the
    // resume. Always returns true.
    boolean wasPlaying = mDlnaManager.isDlnaPlaying();
    mDlnaManager.switchToLocalPlayer();
    PlayerModeStore.save(getAppContext(), 1);
    executor.execute(new Runnable()
    {
      public void run()
      {
        reloadAudioEffects();
      }
    });
    playWrapperAt(getCurrentWrapper(), wasPlaying, lastPosition);
    dispatchIntent(new Intent("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER"));
    return true;
  }
  
  public void closeDlnaPlayer()
  {
    mDlnaManager.destroy();
  }
  
  public boolean buildDlnaPlayer(String pXmlUrl)
  {
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "buildDLNAPlayer");
    }
    return mDlnaManager.buildDlnaPlayer(pXmlUrl);
  }
  
  public boolean isDlnaConnected()
  {
    return mDlnaManager.isDlnaPlaying();
  }
  
  /**
   * The local player is released before the DLNA state changes.
   */
  public boolean setDlnaEnabled(boolean enabled)
  {
    super.reset();
    return mDlnaManager.switchToDlnaPlayer(enabled);
  }
  
  public String getDlnaRendererName()
  {
    return mDlnaManager.getPlayerName();
  }
  
  /** Whether a renderer has been found since the list was last cleared (the DLNA icon shows). */
  public boolean isDlnaReady()
  {
    return mDlnaManager.isDeviceFound();
  }

  public boolean isDlnaActive()
  {
    // This is the only DLNA accessor that tolerates a null session.
    DlnaPlayerManager session = mDlnaManager;
    if (session == null) {
      return false;
    }
    return session.isDlnaPlaying();
  }
  
  public String getDlnaDeviceName()
  {
    return mDlnaManager.getPlayerName();
  }
  
  public String getDlnaDeviceId()
  {
    return mDlnaManager.getPlayerUuid();
  }
  
  public SSDPSearchInfo getDlnaSearchInfo()
  {
    return mDlnaManager.getUsingDevice();
  }
  
  public boolean selectDlnaDevice(String pUDN)
  {
    super.reset();
    return mDlnaManager.findAndSwitchToDlna(pUDN);
  }
  
  public void resetDlnaState()
  {
    mDlnaManager.clearSearchInfo();
    mDlnaManager.startComponent();
  }
  
  public void showSilentMessage(String pMsg)
  {
    // The engine is read once, so the null check and the call use the same reference.
    PlayerEngine engine = listener;
    if (engine != null) {
      AppLog.info("KGPlayerManager", "showMsg silent: " + pMsg);
      engine.showNoRepeatMessage(pMsg);
    }
  }
  
  public void showStatusMessage(String pMsg)
  {
    PlayerEngine engine = listener;
    if (engine != null) {
      engine.showLongMessage(pMsg);
    }
  }
  
  private Context getAppContext()
  {
    return context.getApplicationContext();
  }
  
  private void dispatchIntent(Intent pIntent)
  {
    BroadcastUtils.send(pIntent);
  }
  
  public String getStringResource(final int pResId)
  {
    return context.getResources().getString(pResId);
  }
  
  public void showMessageById(final int pMsg)
  {
    PlayerEngine engine = listener;
    if (engine != null) {
      engine.onPlayStateChanged(pMsg);
    }
  }
  
  public void showMessage(final String pMsg)
  {
    PlayerEngine engine = listener;
    if (engine != null) {
      engine.notifyChange(pMsg);
    }
  }

  /** The DLNA switch in the settings changed: the DLNA components start or stop with it. */
  public void onDlnaFunctionChanged()
  {
    mDlnaManager.onDlnaFunctionChanged();
  }

  /** The DLNA renderer finished a seek: the same notice the local player gives. */
  public void onPlaySeekComplete()
  {
    notifySeekComplete();
  }

  /** The DLNA renderer reached the end of the song. */
  public void onPlayCompletion()
  {
    onPlaybackComplete();
  }

  /** The DLNA renderer reported an error. */
  public void onPlayError(int what, int extra)
  {
    dispatchError(what, extra);
  }
  
  /**
   * The retry count is picked before pause(), so it reflects whether playback was running when
   * this was called: 5 if playing, 7 if not.
   */
  public void pauseOnExit()
  {
    if (isPlaying()) {
      maxRetries = 5;
    } else {
      maxRetries = 7;
    }
    pause();
    DebugLog.debug("test", "播放时长===pauseWhenExit");
    finishPlayRecord(true);
  }
  
  private void requestWrapperPlay(KGMusicWrapper wrapper, boolean next)
  {
    if (DebugLog.isDebug) {
      DebugLog.debug("devuser1", "切歌：save args and call request");
    }
    // Played time is converted to whole seconds, so 95400 ms becomes 95. The last argument is the
    // number of songs after the current one; a queue of 10 at index 3 gives 6.
    int num = (int)(getRemainingTime() / 1000L);
    if (FavPlaylistLoader.getInstance().requestSwitch(wrapper, !next, num, getPlaylistSize() - queue.getCurrentIndex() - 1)) {
      PlayerEngine engine = listener;
      if (engine != null) {
        engine.onSwitchSong(next);
      }
    }
  }
  
  public void handlePrevious(boolean pFromUser)
  {
    if (RunnerManager.isRunningMode()) {
      showSilentMessage(getStringResource(R.string.show_tips_on_running_radio_prev));
    } else if (FavPlaylistLoader.isGuessYouLikePlaying()) {
      showSilentMessage(getStringResource(R.string.show_tips_on_personal_fm_prev));
    } else {
      playPrevious();
    }
  }
  
  public int getNextPosition(boolean forward)
  {
    return queue.getNextIndex(forward);
  }
  
  public int getPlaylistLength()
  {
    return queue.getSize();
  }
  
  public void setAutoNext(boolean flag)
  {
    autoNext = flag;
  }
  
  /**
   * The play mode changes before the flag is written under kuqunLock. The fav list is cleared only
   * when leaving the mode after a positive play count.
   */
  public void setKuqunMode(boolean enabled)
  {
    if (enabled) {
      setPlayModeRepeatAll();
    } else {
      restorePlayMode(true);
    }
    synchronized (kuqunLock)
    {
      backgroundListenerEnabled = enabled;
    }
    if (connectCount > 0 && !backgroundListenerEnabled) {
      PlaybackServiceUtil.clearFavList();
    }
    KuqunPrefs.getInstance().setPlaying(backgroundListenerEnabled);
    if (backgroundListenerEnabled)
    {
      if (AudioPlaybackUtils.isAccountFlagSet(KGCommonApplication.getContext()))
      {
        PlaybackServiceUtil.disableShakeToSwitch();
        if (DebugLog.isDebug) {
          DebugLog.info("devuser2", "播放酷群禁止摇一摇切歌");
        }
      }
    }
    else if (AudioPlaybackUtils.isAccountFlagSet(KGCommonApplication.getContext()))
    {
      PlaybackServiceUtil.enableShakeToSwitch();
      if (DebugLog.isDebug) {
        DebugLog.info("devuser2", "退出酷群恢复摇一摇切歌");
      }
    }
  }
  
  /**
   * Read under the same lock that setKuqunMode writes under.
   */
  public boolean isKuqunMode()
  {
    synchronized (kuqunLock)
    {
      return backgroundListenerEnabled;
    }
  }
  
  public void setLastVolumeLevel(int level)
  {
    connectRetry = level;
  }
  
  public void setPlayerCore(PlayStateListener listener)
  {
    audioPlayer = listener;
  }
  
  public void setKuqunPlayCount(int count)
  {
    connectCount = count;
  }
  
  public int getKuqunPlayCount()
  {
    return connectCount;
  }
  
  /**
   * The order of the checks decides the result. Recording ducks to 0.05, a live kuqun session to
   * 0.15, and other fav or kuqun cases to 0.7.
   */
  @Override
  public void onAskPauseVolume(PlayControl control)
  {
    if (!PlaybackServiceUtil.isLoading() && !PlaybackServiceUtil.isKuqunLive()) {
      super.onAskPauseVolume(control);
    } else if (PlaybackServiceUtil.isRecording()) {
      setVolume(0.05F);
    } else if (isKuqunMode() && PlaybackServiceUtil.isFavSynced()) {
      super.onAskPauseVolume(control);
    } else if (!PlaybackServiceUtil.isFavEnabled() && !PlaybackServiceUtil.isKuqunModuleLoaded()) {
      super.onAskPauseVolume(control);
    } else if (PlaybackServiceUtil.isKuqunLive()) {
      setVolume(0.15F);
    } else {
      setVolume(0.7F);
    }
  }
  
  /**
   * When neither branch applies, the volume is left as it is.
   */
  @Override
  public void onAskResumeVolume(PlayControl control)
  {
    if (PlaybackServiceUtil.isLoading()) {
      super.onAskResumeVolume(control);
    } else if (PlaybackServiceUtil.isKuqunModuleLoaded() && PlaybackServiceUtil.isFavSupported()) {
      if (DisplayUtils.isScreenOn(context)) {
        super.onAskResumeVolume(control);
      } else {
        setVolume(0.15F);
      }
    }
  }
  
  /**
   * Slot 1 holds the client from this process and slot 0 holds any other process; a new
   * registration replaces the previous one. The first notification runs off the caller's thread
   * with previous state -1.
   */
  public void registerPlayerClient(IKGPlayerSessionListener listener, int pid)
  {
    if (pid == android.os.Process.myPid()) {
      mAudioSessions[1] = listener;
    } else {
      mAudioSessions[0] = listener;
    }
    TaskExecutor.getInstance().execute(new Runnable()
    {
      public void run()
      {
        notifySessionChanged(getPlayStatus2(), -1, false);
      }
    });
  }
  
  /**
   * Does nothing while pendingIndex is negative. Both listener slots share one try block, so a
   * RemoteException from slot 0 skips slot 1 for that update, but the remote-control session
   * update still runs.
   */
  private void notifySessionChanged(int pState, int pPreviousState, boolean pUseMaxValue)
  {
    if (pendingIndex >= 0)
    {
      KGPlayerSessionEntity entity = new KGPlayerSessionEntity();
      entity.setToken(pendingIndex);
      entity.setState(pState);
      entity.setState2(pPreviousState);
      if (pUseMaxValue)
      {
        // When pUseMaxValue is set, position and duration are sent as 0 rather than the player's
        // current values.
        entity.setPosition(0L);
        entity.setDuration(0L);
      }
      else
      {
        entity.setPosition((long)super.getPosition());
        entity.setDuration((long)getDuration());
      }
      entity.setUpdateTime(SystemClock.elapsedRealtime());
      entity.setUsingDLNAPlayer(isDlnaActive());
      try
      {
        if (DebugLog.isDebug) {
          DebugLog.debug("KGPlayerManager", "onKGPlayerSessionChanged start " + entity.toString());
        }
        if (mAudioSessions[0] != null) {
          mAudioSessions[0].onSessionChanged(entity);
        }
        if (mAudioSessions[1] != null) {
          mAudioSessions[1].onSessionChanged(entity);
        }
      }
      catch (RemoteException exception)
      {
        exception.printStackTrace();
      }
      int defaultType = isActivePlayback() ? 6 : 2;
      // Session type 3 is sent only when the new state is 5 and the previous state is neither 0
      // nor 2; otherwise it is 6 during active playback and 2 when not. For example,
      // registerPlayerClient passes previous state -1, so a state of 5 there yields 3.
      int sessionType = pState == 5 && pPreviousState != 0 && pPreviousState != 2 ? 3 : defaultType;
      RemoteControlClientManager.getInstance().onMediaSessionChanged(RemoteControlClientManager.playerTypeMusic, pendingIndex, sessionType);
    }
  }
  
  /**
   * Records a status change for the current song and does nothing when there is no current song.
   * The entry holds the status, the playback position and the elapsed-realtime timestamp, in that
   * order.
   */
  private void recordPlayStatus(int pStatus)
  {
    if (currentMedia != null)
    {
      long now = SystemClock.elapsedRealtime();
      if (DebugLog.isDebug) {
        DebugLog.error("playtime", "add status: " + pStatus + ", statusString = " + (pStatus == 3 ? "Stop" : pStatus == 2 ? "Pause" : "Play")
            + ", time = " + now + ", currentPlayData.name = " + currentMedia.getSongName());
      }
      try
      {
        synchronized (pendingRecords)
        {
          pendingRecords.add(new QueueEntry(currentMedia, pStatus, super.getPosition(), now));
        }
      }
      catch (ArrayIndexOutOfBoundsException ignored) {}
      // On a status of 1, with fading on (endMs is kept only then) and no DLNA session, message 2 is scheduled 1200 ms
      // before the earlier of endMs and the duration. For example, endMs 200000, duration 240000
      // and position 50000 give a delay of 148800 ms. A negative delay is clamped to 0.
      if (pStatus == 1 && fadeEnabled && !isDlnaActive())
      {
        long delay;
        if (endMs <= getDuration()) {
          delay = endMs - super.getPosition() - 1200;
        } else {
          delay = getDuration() - super.getPosition() - 1200;
        }
        sendPlayerMessage(2, null, delay < 0L ? 0L : delay);
      }
    }
  }
  
  public void applyPlayFlag(boolean flag)
  {
    setPlayFlag(flag);
  }

  /** Kept for the manager; nothing reads it yet. */
  private void setPlayFlag(boolean flag)
  {
    playFlag = flag;
  }

  private boolean isActivePlayback()
  {
    return isPlaying();
  }

  private void sendPlayerMessage(int what, Object obj, long delayMs)
  {
    handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMs);
  }
  
  public synchronized void setNewEhcc(int newEhcc)
  {
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "setSongNewEHC: newehcc = " + newEhcc);
    }
    playerStatus = newEhcc;
  }
  
  public boolean canSeek2()
  {
    if (isReady()) {
      return ((KugouPlayer)getPlayer()).canSeek();
    }
    return false;
  }
  
  public void setSeekEnabled(boolean enabled)
  {
    if (isReady()) {
      ((KugouPlayer)getPlayer()).setSeekEnabled(enabled);
    }
  }
  
  /**
   * The timestamp is updated on every call, including suppressed ones, so a run of calls spaced
   * under 3 ms apart shows the dialog only once.
   */
  private void showHighQualityDialogThrottled(boolean flag)
  {
    long now = System.currentTimeMillis();
    // Calls arriving within 3 ms of the previous one do not show the dialog again
    if (now - kuqunStartTime >= 3L) {
      MusicFeesHelper.showHighQualityDialog(flag);
    }
    kuqunStartTime = now;
  }
  
  /**
   * Shows the message at most once for each time isSwitching is set, because the flag is cleared
   * here.
   */
  private void showPendingMessage(String pMsg)
  {
    if (isSwitching)
    {
      showStatusMessage(pMsg);
      isSwitching = false;
    }
  }
  
  /**
   * Returns true when the quality rule took over (state 2 or 1), so the caller should not play the
   * song as normal. An empty or null queue also returns true, with no action taken.
   */
  private boolean filterCurrentSongByQuality(String pName, int pQuality, boolean pPreview)
  {
    boolean avail = DisplayUtils.isWifiConnected(context);
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "displayName=" + pName + ", mQuality=" + pQuality + ", isPlayError=" + pPreview);
    }
    PlaybackModeHelper.resolveQuality(avail, pQuality, pPreview);
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "filterCurrentSongByPlayOption returnType=" + PlaybackModeHelper.qualityState + ", mQuality=" + pQuality);
    }
    if (PlaybackModeHelper.qualityState == 2)
    {
      KGMusicWrapper[] arr = PlaybackServiceUtil.getQueue();
      int index = PlaybackServiceUtil.getQueuePosition();
      if ((arr == null) || (arr.length == 0)) {
        return true;
      }
      int nextIndex = PlaybackModeHelper.getNextIndex(arr);
      StringUtils.toInt(AudioPlaybackUtils.getListenQualitySetting());
      if (PlaybackModeHelper.nextState == 4)
      {
        showPendingMessage("当前歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
        pause();
      }
      else if (PlaybackModeHelper.nextState == 1)
      {
        showPendingMessage("当前列表歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
        pause();
      }
      else if (PlaybackModeHelper.nextState == 2)
      {
        showPendingMessage("已为您过滤不符合您设置的在线播放音质要求的歌曲，接下来为您播放《" + arr[nextIndex].getSongName() + "》");
        playIndex(nextIndex);
      }
      else if (PlaybackModeHelper.nextState == 3)
      {
        // The message differs only when the replacement is the song directly after the current
        // index.
        if (nextIndex == index + 1) {
          showPendingMessage("当前歌曲不符合您设置的在线播放音质要求，已为您切换到下一首");
        } else {
          showPendingMessage("已为您过滤不符合您设置的在线播放音质要求的歌曲，接下来为您播放《" + arr[nextIndex].getSongName() + "》");
        }
        playIndex(nextIndex);
      }
      return true;
    }
    if (PlaybackModeHelper.qualityState == 1)
    {
      // State 1 hands the decision to the handler as message 12, with the quality as arg1.
      handler.obtainMessage(12, pQuality, 0, currentMedia).sendToTarget();
      return true;
    }
    return false;
  }
  
  /**
   * The filtered list is taken from a static snapshot that is then cleared, so the next call
   * cannot reuse it. Messages are suppressed only when flag 10094 is false, and the flag is reset
   * to true afterwards, so suppression lasts for a single call.
   */
  private int filterPlaylistByQuality(KGMusicWrapper[] pArr, int pQuality, boolean pPreview)
  {
    isSwitching = false;
    int check = PlaybackModeHelper.filterByQuality(DisplayUtils.isWifiConnected(context), pArr, pQuality, pPreview);
    filteredWrappers = PlaybackModeHelper.playlistSnapshot;
    if (VariableStore.getInstance().getBoolean(10094, true))
    {
      if (PlaybackModeHelper.qualityState == 3) {
        showStatusMessage("当前列表歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
      } else if (PlaybackModeHelper.qualityState == 5) {
        showStatusMessage("当前列表歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
      } else if (PlaybackModeHelper.qualityState == 4) {
        // The count is the number of songs removed; for example, 12 offered and 9 kept shows 3.
        showStatusMessage("有" + (pArr.length - filteredWrappers.length) + "首歌曲不符合您设置的在线播放音质要求，不会添加到播放列表哦");
      } else if (PlaybackModeHelper.qualityState == 6) {
        showStatusMessage("有" + (pArr.length - filteredWrappers.length) + "首歌曲不符合您设置的在线播放音质要求，无法插入播放列表");
      }
    }
    PlaybackModeHelper.playlistSnapshot = null;
    VariableStore.getInstance().putBoolean(10094, true);
    return check;
  }
  
  /**
   * Acts only when the current song's mixId matches. A non-positive position restarts from 0.
   * loopEnabled and state 42 are set before the replay starts.
   */
  public boolean retryOnHashUpdateFail(long pMixId)
  {
    KGMusicWrapper video = currentMedia;
    if ((video == null) || (video.getMixId() != pMixId))
    {
      AppLog.info("KGPlayerManager", "dealWhenHashUpdatePlayFail false mixId: " + pMixId);
      return false;
    }
    loopEnabled = true;
    long position = super.getPosition();
    if (position <= 0L) {
      position = 0L;
    }
    setNewEhcc(42);
    AppLog.info("KGPlayerManager", "dealWhenHashUpdatePlayFail replayCurrent: " + video.getDisplayName() + ",hash:" + video.getKgFile().getHash() + ",isAutoPlay：" + isAutoPlay() + ",curPos: " + position);
    if (DebugLog.isDebug) {
      AppLog.debug("KGPlayerManager", "dealWhenHashUpdatePlayFail QualityBarPosition: " + bufferCount + ", getCurrentPosition: " + position + ", savePositionForUserSelQuality:" + lastSeekTime);
    }
    playWrapperAt(video, isAutoPlay(), position);
    return true;
  }
  
  /**
   * The queue is copied before the permission refresh. Message 19 is debounced to 1000 ms after
   * the latest change. Any Throwable stops the remaining steps without being reported.
   */
  public void onQueueChanged(int[] ids)
  {
    try
    {
      PlayQueueRefresher.refreshSongPermission(ids, new ArrayList<KGMusicWrapper>(getPlaylist()));
      if (handler != null)
      {
        handler.removeMessages(19);
        handler.sendEmptyMessageDelayed(19, 1000L);
      }
      showMessage("com.zaltatro.android.music.queuechanged");
      saveQueue(true);
    }
    catch (Throwable ignored) {}
  }
  
  /**
   * Sends message 19 at once and replaces any delayed one still pending.
   */
  private void sendQueueRefresh()
  {
    if (handler != null)
    {
      handler.removeMessages(19);
      handler.sendEmptyMessage(19);
    }
  }
  
  public void formatDebugInfo(String first, String second, String third, StringBuilder builder)
    throws RemoteException
  {}
  
  @Override
  public int getInstanceId()
  {
    return 0;
  }
  
  /**
   * Play duration is the wall time since the song opened minus the time spent paused. For example,
   * opened 70 s ago with 10 s paused gives 60000, and the result never goes below 0.
   */
  class ChangeNotifier
  {
    private String logTag;
    private long activeTime;
    private long endTime;
    private boolean isPaused;
    private long pauseStart;
    private long pausedTotal;
    private long startTime;
    
    ChangeNotifier()
    {
      logTag = "PlayDurationRecorder";
      isPaused = false;
    }
    
    public void onSongOpened()
    {
      if (DebugLog.isDebug) {
        DebugLog.verbose(logTag, "onOpenSong");
      }
      activeTime = 0L;
      pausedTotal = 0L;
      pauseStart = 0L;
      isPaused = false;
      endTime = 0L;
      startTime = System.currentTimeMillis();
      sendQueueRefresh();
    }
    
    public void onPlayResumed()
    {
      if (DebugLog.isDebug) {
        DebugLog.verbose(logTag, "onPlay");
      }
      // Paused time is added only when a pause is open, so repeated play calls add nothing.
      if (isPaused)
      {
        isPaused = false;
        long pausedFor = System.currentTimeMillis() - pauseStart;
        pausedTotal += pausedFor;
      }
      SessionTracker.onPlay();
    }
    
    /**
     * A second call without onPlayResumed in between restarts the pause from now.
     */
    public void onPaused()
    {
      if (DebugLog.isDebug) {
        DebugLog.verbose(logTag, "onPause");
      }
      isPaused = true;
      pauseStart = System.currentTimeMillis();
    }
    
    public long getPlayDuration()
    {
      if (isPaused)
      {
        long pausedFor = System.currentTimeMillis() - pauseStart;
        pausedTotal += pausedFor;
      }
      endTime = System.currentTimeMillis();
      activeTime = (endTime - startTime - pausedTotal);
      long activeTime2 = activeTime;
      return activeTime2 <= 0L ? 0L : activeTime2;
    }
  }
	public int playFlags;

    /**
     * Source retention keeps this annotation out of the class file. The ints are plain constants
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Enum_SongStatus {
        int PLAY = 1;
        int PAUSE = 2;
        int STOP = 3;
    }

    /**
     * All cases run one at a time on the given looper's thread, so errorCount and the retry chain
     * are touched only from there.
     */
    public class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2: {
                    PlayRecordDao.updatePlayDuration((long) msg.arg1, (long) msg.arg2);
                    boolean isValid = msg.obj != null && (Boolean) msg.obj;
                    // A null obj counts as false. The record type becomes 5 only when obj is true
                    // and arg2, the value passed as the duration, is at least 30000.
                    if (isValid && msg.arg2 >= 30000) {
                        PlayRecordDao.updatePlayType(msg.arg1, 5);
                    }
                    KGMusicWrapper media = getMedia();
                    // Speed health is reported only while buffering and for media whose play
                    // source type is non-zero.
                    if (media != null && media.getPlaySourceType() != 0 && buffering) {
                        DebugLog.error("health", "playerManagerCallback.isUnhealthSpeed(): " + listener.isUnhealthSpeed() + ", isUnhealthSpeed = true是不健康");
                        cacheListener.reportSpeedHealth(listener.isUnhealthSpeed());
                    }

                    SessionTracker.flush();
                    break;
                }

                case 7:
                    // Two failures in a row pause playback and reset the counter. Below that, the
                    // counter rises by one per failure, and reaching the playlist size also
                    // pauses, but leaves the counter as it is. With a one-song playlist, the first
                    // error takes the counter from 0 to 1, which already equals the size, so
                    // playback pauses.
                    if (errorCount >= 2) {
                        errorCount = 0;
                        showMessage("com.zaltatro.android.music.musicservicecommand.pause");
                        showMessage("com.zaltatro.android.music.playstatechanged");
                        if (RunnerManager.isRunningMode()) {
                            RunningRadioPlayerHelper.refreshRunningPlayer(context);
                        }
                        return;
                    }
                    errorCount++;
                    if (errorCount >= getPlaylistSize()) {
                        showMessage("com.zaltatro.android.music.musicservicecommand.pause");
                        showMessage("com.zaltatro.android.music.playstatechanged");
                        return;
                    }

                    if (errorMode == 3) {
                        playPrevious();
                    } else if (errorMode == 1) {
                        if (DebugLog.isDebug) {
                            DebugLog.error("next--mHowDoIfError == ERROR_NEXT");
                        }
                        skipNextWithFlags(false, false);
                    } else {
                        pause();
                    }
                    break;

                case 8:
                    KGMusicWrapper[] songs = (KGMusicWrapper[]) msg.obj;
                    DebugLog.info("BLUE", "MSG_ADD_NET_PLAY song count is " + (songs == null ? "null" : songs.length));
                    // Each element is assumed non-null once the array is non-empty. The refresh
                    // broadcast is sent only after at least one song was handed to the database.
                    if (songs != null && songs.length > 0) {
                        ArrayList<KGMusic> musicList = new ArrayList<KGMusic>(songs.length);
                        for (int i = 0; i < songs.length; i++) {
                            KGMusic music = songs[i].getKGMusic();
                            musicList.add(music);
                        }
                        SongDao.insertMusicIfAbsent(musicList);
                        dispatchIntent(new Intent("com.zaltatro.viper.refresh_netplay_num"));
                    }
                    break;

                case 12:
                    // Both a null and a non-null wrapper end the case. Return and break have the
                    // same effect here.
                    KGMusicWrapper wrapper = (KGMusicWrapper) msg.obj;
                    if (wrapper != null) {
                        if (wrapper != null) {
                            int newQuality = msg.arg1;
                            applyQualityToWrapper(wrapper, newQuality, isPlaying());
                        }
                        return;
                    }
                    break;

                case 1: {
                    KGMusicWrapper wrapper1 = (KGMusicWrapper) msg.obj;
                    int retryCount = msg.arg1;

                    if (DebugLog.isDebug) {
                        DebugLog.debug("BLUE-KGPlayerManager", "r3 " + (wrapper1 == null ? "null" : wrapper1.getDisplayName()));
                    }

                    int count = 0;

                    try {
                        count = addToHistory(wrapper1, retryCount);
                        if (DebugLog.isLoggable())
                            DebugLog.debug("KGPlayerManager", "addToHistory result = " + count + ", msg.arg1 = " + retryCount);

                        // An insert that returns 0 is retried after 500 ms with arg1 raised by
                        // one. Arg1 values 0, 1 and 2 give at most three attempts. A final 0, or
                        // any negative result, falls through to the failed-history branch below.
                        if (count == 0 && retryCount < 2) {
                            Message retryMsg = new Message();
                            retryMsg.what = 1;
                            retryMsg.obj = wrapper1;
                            retryMsg.arg1 = retryCount + 1;
                            handler.sendMessageDelayed(retryMsg, 500L);
                            return;
                        }
                        // A successful insert replays the earlier failed entries. Only those still
                        // returning a negative count are kept. Entries returning 0 are dropped,
                        // and the list is replaced with null when none remain.
                        if (count > 0) {
                            ArrayList<KGMusicWrapper> failedList = FailedPlayHistoryHolder.getInstance().getFailedHistory();
                            if (failedList.size() > 0) {
                                if (DebugLog.isDebug)
                                    DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception2, kgmusicwrapperlist.size() = " + failedList.size());
                                ArrayList<KGMusicWrapper> stillFailing = null;
                                for (KGMusicWrapper w : failedList) {
                                    if (addToHistory(w, 0) < 0) {
                                        if (stillFailing == null) stillFailing = new ArrayList<KGMusicWrapper>();
                                        stillFailing.add(w);
                                        if (DebugLog.isDebug)
                                            DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception2, kgmusicwrapper.getDisplayName() = " + w.getDisplayName());
                                    }
                                }
                                if (stillFailing != null && stillFailing.size() > 0 && DebugLog.isDebug)
                                    DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception3, setHistory failedkgmusiclist.size() = " + stillFailing.size());
                                FailedPlayHistoryHolder.getInstance().setFailedHistory(stillFailing);
                            }
                        } else {
                            FailedPlayHistoryHolder.getInstance().appendFailedHistory(wrapper1);
                            if (DebugLog.isDebug)
                                DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception1, appendHistory wrapper.getDisplayName() = " + wrapper1.getDisplayName());
                        }
                        // In walking mode, the song also joins the run-mode list, which skips
                        // duplicates.
                        if (RunnerManager.isWalkingMode()) {
                            RunModeMusicList.getInstance().addIfAbsent(wrapper1);
                        }
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 3:
                    prefetchNextSong();
                    break;

                case 4:
                    KGMusicWrapper wrapper2 = (KGMusicWrapper) msg.obj;
                    reportPlayRecord(wrapper2);
                    break;

                case 5:
                    SettingPreferences.getInstance().incrementPlayNum();
                    break;

                case 29:
                    startSession();
                    break;

                case 14:
                    KGMusicWrapper wrapper3 = (KGMusicWrapper) msg.obj;
                    KGMusicWrapper currentWrapper2 = getMedia();
                    // Acts only if the message's wrapper is still the current media. A delayed
                    // message left over from an earlier song is dropped.
                    if (wrapper3 != null && wrapper3 == currentWrapper2) {
                        addHistoryRecordDelayed(msg.arg1, wrapper3, currentWrapper2.getSourceTag());
                    }
                    break;

                case 15:
                    KGMusicWrapper wrapper4 = (KGMusicWrapper) msg.obj;
                    KGMusicWrapper currentWrapper3 = (KGMusicWrapper) currentMedia;
                    // Same staleness check as the history record above, but read from the
                    // currentMedia field instead of getMedia().
                    if (wrapper4 != null && wrapper4 == currentWrapper3) {
                        refreshRecentPlayRecord(msg.arg1, wrapper4.getKGFile());
                    }
                    break;

                case 19:
                    try {
                        PlayerUtil.batchAuthMusic(getPlayIndex());

                    } catch (Exception e) {
                        CrashHandler.reportCaught(e);
                    }
                    break;

                case 18:
                    refreshQueue();
                    break;

                case 16:
                    int key = RunningRadioPlayerHelper.getCurrentBpm();
                    List<KGSong> songList = RunningRadioPlayerHelper.getRunningSongs(getAppContext(),key);
                    if (songList != null && songList.size() > 0) {
                        KGMusicWrapper wrappers[] = new KGMusicWrapper[songList.size()];
                        for (int i = 0; i < songList.size(); i++) {
                            // Every running-mode song is wrapped with the tag "84" before being
                            // appended.
                            wrappers[i] = SongWrapperUtil.toWrapper(songList.get(i), "84");
                        }
                        appendWrappers(wrappers, true);
                    }
                    break;

                case 17:
                    long startTime = System.currentTimeMillis();
                    KGMusicWrapper[] midWrappers = (KGMusicWrapper[]) msg.obj;
                    int midWrapperIndex = msg.arg1;
                    List<KGMusicWrapper> specialMusicList = new ArrayList<KGMusicWrapper>();
                    int specialSongIndex = SpecialSongHelper.formatSpecialSongs(midWrappers, specialMusicList, midWrapperIndex);
                    KGMusicWrapper finalMidWrappers[] = new KGMusicWrapper[specialMusicList.size()];
                    specialMusicList.toArray(finalMidWrappers);
                    DebugLog.debug("特殊歌曲播放测试===" + (System.currentTimeMillis() - startTime) + ",(" + specialSongIndex + "," + midWrapperIndex + "),size=" + finalMidWrappers.length);
                    // The queue is replaced only when formatting changed the number of songs.
                    // Otherwise the current queue and position stay untouched. midWrappers must
                    // not be null, since its length is read.
                    if (midWrappers.length != finalMidWrappers.length) {
                        queue.setQueue(specialMusicList, true);
                        queue.setCurrentPosition(specialSongIndex);
                        showMessage("com.zaltatro.android.music.queuesizechanged");
                        // Saving runs on the executor, so the disk write stays off this handler's
                        // thread.
                        executor.execute(() -> saveQueue(true));
                    }
                    break;
            }
        }
    }

    private class GenreHandler extends Handler {

        public GenreHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                KGFile kGFile = ((FileEntry) msg.obj).file;
                long musicId = ((FileEntry) msg.obj).musicId;
                // Stays 0 when loading fails, so preset 0 is applied and nothing is saved. The
                // next play of this song loads the genre again.
                int  genreId = 0;

                // A missing file or a negative id falls back to preset 0 without touching the
                // database.
                if (kGFile == null || musicId < 0) {
                    KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(0));
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "empty data set genre " + genreId);
                    }
                    return ;
                }
                KGMusic music = SongDao.findById(musicId);
                if (music == null) {
                    KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(0));
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "empty data set setEQ " + 0);
                    }
                    return ;
                } else if (music.getGenreId() != -1) {
                    KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(music.getGenreId()));
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "kgmusic.getGenreId():" + music.getGenreId() );
                    }
                    return ;
                }

                GenreInfoLoader.GenreResult loadGenreResult = new GenreInfoLoader().fetchGenre(kGFile);

                if (loadGenreResult != null) {
                    genreId = loadGenreResult.getGenreId();
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "load sucess:" + genreId);
                    }

                    // Persisting the loaded genre lets later plays take the stored-genre path
                    // above.
                    music.setGenreId(genreId);
                    SongDao.updateMusic(music);
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "load falid:" + genreId);
                    }
                }

                KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(genreId));
                break;
            }
            case 2: {
                // Positional array: wrapper, startImmediately, fromAutoNext, start position, end
                // position. A null element here throws on unboxing.
                Object[] params = (Object[]) msg.obj;
                KGMusicWrapper musicWrapper = (KGMusicWrapper) params[0];
                boolean startImmediately = (Boolean) params[1];
                boolean fromAutoNext = (Boolean) params[2];
                long startPosition = (Long) params[3];
                long endPosition = (Long) params[4];
                loadDataSource(musicWrapper, startImmediately, fromAutoNext, startPosition, endPosition);
                break;
            }
            case 3: {
                Object[] traceParams = (Object[]) msg.obj;
                // A null payload is ignored. The trailing 0 is always passed to tracePlaySong.
                if (traceParams != null) {
                    KGMusicWrapper wrapper = (KGMusicWrapper) traceParams[0];
                    long startPosition = (Long) traceParams[1];
                    long endPosition = (Long) traceParams[2];
                    boolean isNetTrack = (Boolean) traceParams[3];
                    QueueSnapshot snapshot = (QueueSnapshot) traceParams[4];
                    tracePlaySong(wrapper, snapshot, startPosition, endPosition, isNetTrack, 0);
                    break;
                }
                break;

            }
            case 4: {
                // The order differs from message 2: wrapper, startImmediately, start position,
                // fromAutoNext.
                Object[] params = (Object[]) msg.obj;
                KGMusicWrapper musicWrapper = (KGMusicWrapper) params[0];
                boolean startImmediately = (Boolean) params[1];
                long startPosition = (Long) params[2];
                boolean fromAutoNext = (Boolean) params[3];
                startPlayback(musicWrapper, startImmediately, startPosition, fromAutoNext);
                break;
            }
            }
        }
    }
}
