/*
 * Keeps the music cloud drive state for the logged-in account in one lazily created instance. The
 * state is the cloud file list read from MusicCloudDao with lookup maps rebuilt from it, the
 * upload queue with its musicId and key maps, per-account no-upload caches and backup settings
 * kept through CacheManager, and quota, count and version values passed through to
 * CommonSettingPrefs. The constructor registers for login, logout and connectivity broadcasts:
 * login loads the account's settings and caches, and logout saves them and drops them from memory.
 * Song queries first check the stored cloud song count, may reload the list from the database when
 * a map is empty, and then look the song up by server id, audio id, music id or hash. Sync runs
 * start from addCallbackAndRefresh, whose callbacks hear start, cancel and finish through the
 * static notify methods, and queue changes post PageInfo2 events on the default EventBus.
 */
package com.zaltatro.android.musiccloud;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.musiccloud.bean.BackupMusicItem;
import com.zaltatro.android.musiccloud.bean.BackupSettings;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.NoUploadCacheLoadedEvent;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.bean.UserLogoutEvent;
import com.zaltatro.android.musiccloud.procotol.ListVersionProtocol;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.scan.ScanConfig;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.iservice.musiccloud.base.AbsMusicCloudManager;
import com.zaltatro.framework.service.ipc.iservice.musiccloud.entity.MusicCloudQueryParamsEntity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 该对象必须保存音乐云盘所有数据.
 */
public class MusicCloudManager extends AbsMusicCloudManager
{

    /**
     * Raised by addCloudFileToDb when deleteDuplicates reports removed rows, and lowered only
     * through setDuplicateRemoved; volatile so a page thread sees a flag set on a worker thread.
     */
    private volatile boolean duplicateRemoved;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * manager whose constructor has not finished.
     */
    private static volatile MusicCloudManager instance;

    /**
     * Static and guarded by the MusicCloudManager.class lock in addCallbackAndRefresh and the
     * notify methods; the constructor creates it, and notifyCallbacksFinished empties it, so each
     * registered callback hears at most one finish.
     */
    private static ArrayList<SyncCallback> callbacks;

    /**
     * Held only for callers through getSongStateMap and setSongStateMap; nothing else in the
     * manager reads or writes it.
     */
    private HashMap<KGSong, Boolean> songStateMap;

    /**
     * Kept as a field so the connectivity receiver stays reachable from the manager that
     * registered it.
     */
    private MusicUploadSysBroadCast uploadSysReceiver;
    /**
     * Per-account backup settings, null until loadSetting has run for a logged-in account; while
     * null, every settings accessor answers false, 0 or null and every setter does nothing.
     */
    private BackupSettings settings;
    /**
     * Backs isVersionSyncing and setVersionSyncing and nothing else.
     */
    private boolean flagged;

    /**
     * Read only by loadUploadFiles, which clears it on its first reload.
     */
    private boolean initialLoad = true; // 首次加载上传列表

    private boolean paused = false; // 是否暂停
    private boolean busy = false; // 是否忙碌

    /**
     * Reset to false by the logout branch of UserSessionReceiver.
     */
    private boolean uploadDisabled = false;

    /**
     * getCurrentState overwrites it with -1 whenever the cloud mode is not 4, so a value from
     * setCurrentState is only visible in that mode.
     */
    private int currentState = -1; // 1为有云盘数据的状态,0为无云盘数据,-1为未初始化状态

    /**
     * Replaced wholesale rather than edited: getCloudFileArrayList and setCloudFileArrayList swap
     * it and rebuild the lookup maps, while getCloudFileCount may refill it from the database
     * without touching the maps.
     */
    private ArrayList<MusicCloudFile> cloudFiles = null;
    /**
     * Most queue mutators build a new list, assign it here and then call rebuildUploadMaps; when
     * this list is empty they start from MusicCloudDao.getUploadingFiles() instead.
     */
    private ArrayList<MusicCloudUploadFile> uploadFiles = null;

    /**
     * Built by rebuildCloudMaps from cloudFiles. Files with musicId <= 0 appear in none of the
     * maps.
     */
    private HashMap<Long, MusicCloudFile> filesByMusicId = null;
    /**
     * Holds only files whose audioId is above zero.
     */
    private HashMap<Long, MusicCloudFile> filesByAudioId = null;
    /**
     * Keyed by getFileId(), only for values above zero; the "server id" lookups in this class read
     * this map.
     */
    private HashMap<Long, MusicCloudFile> filesByServerId = null;
    /**
     * Keyed by the cloud hash getHash(), so the path-named lookups only match a string equal to a
     * file's cloud hash.
     */
    private HashMap<String, MusicCloudFile> filesByHash = null;
    /**
     * Keyed by the local file hash when present, otherwise by the cloud hash; only
     * checkLocalMusicInCloud reads it.
     */
    private HashMap<String, MusicCloudFile> filesByFileKey = null;

    /**
     * Null until loadNoUploadCaches fills it, and null again after logout; it is persisted per
     * account under the cannotupload_cache_ prefix followed by the account id.
     */
    private HashSet<Object> noUploadCache = null; // 不加入上传
    /**
     * Keys are a file id written as a string when the id is above zero, otherwise a path; null
     * while no account's cache is loaded, and then adds are dropped and queries answer false.
     */
    private HashSet<String> noUploadLocalCache = null;
    /**
     * Uses the same key scheme as noUploadLocalCache, a file id as a string or a path.
     */
    private HashSet<String> skippedKeys = new HashSet<String>();
    /**
     * Keyed by musicId; every queued entry with musicId 0 lands on the single key 0, and the later
     * entry in the queue wins.
     */
    private ConcurrentMap<Long, MusicCloudUploadFile> uploadsById = null;
    /**
     * Keyed by getMusicKey, the file id and the hash joined as text, so fileId 12 with hash "ab"
     * gives "12ab".
     */
    private ConcurrentMap<String, MusicCloudUploadFile> uploadsByKey = null;

    /**
     * Loaded from CacheManager by loadCanUploadCache on the io scheduler at login, and written
     * back by saveCanUploadCache on logout.
     */
    private HashMap<Integer, Integer> canUploadCache = null;
    private HashMap<Integer, Integer> statusCache = new HashMap<Integer, Integer>();

    private int maxRetry = 3;

    private UserSessionReceiver loginReceiver;
    /**
     * The account whose caches are in memory; set here or by the login broadcast, and kept
     * unchanged on logout so the save calls there write under the leaving account.
     */
    private long userId;

    /**
     * All collections are created before registerReceivers runs, so a broadcast delivered right
     * after registration never meets a null list or map. The static callbacks list is replaced as
     * well.
     */
    private MusicCloudManager()
    {
        callbacks = new ArrayList<SyncCallback>();
        cloudFiles = new ArrayList<MusicCloudFile>();
        filesByMusicId = new HashMap<Long, MusicCloudFile>();
        filesByAudioId = new HashMap<Long, MusicCloudFile>();
        filesByServerId = new HashMap<Long, MusicCloudFile>();
        filesByHash = new HashMap<String, MusicCloudFile>();
        filesByFileKey = new HashMap<String, MusicCloudFile>();

        uploadFiles = new ArrayList<MusicCloudUploadFile>();
        uploadsById = new ConcurrentHashMap<Long, MusicCloudUploadFile>();
        uploadsByKey = new ConcurrentHashMap<String, MusicCloudUploadFile>();
        loginReceiver = new UserSessionReceiver(this);

        registerReceivers();

        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);

        // Without a logged-in user, settings and no-upload caches stay null until the
        // login-success broadcast loads them.
        if (UserVipHelper.hasLoginUser())
        {
            userId = UserVipHelper.getLoginUserId();
            loadSettingsAsync(userId);
            loadNoUploadCaches(userId);
        }
    }

    /**
     * The three account actions go through BroadcastUtils.registerLocal, and the system
     * connectivity action through registerReceiver2. UserSessionReceiver acts only on logout and
     * login success; the third action reaches it and matches neither branch.
     */
    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.action.buy_vip_success");

        BroadcastUtils.registerLocal(loginReceiver, filter);

        // 注册接收系统网络变化的广播
        uploadSysReceiver = new MusicUploadSysBroadCast(this);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastUtils.registerReceiver2(uploadSysReceiver, networkFilter);
    }

    /**
     * Empties the in-memory lists and maps, including the static callbacks, but leaves the
     * database, the preferences, the no-upload caches and the settings untouched.
     */
    public void clearCaches()
    {
        callbacks.clear();
        cloudFiles.clear();
        filesByMusicId.clear();
        filesByAudioId.clear();
        filesByServerId.clear();
        filesByHash.clear();
        filesByFileKey.clear();
        uploadsById.clear();
        uploadsByKey.clear();
        uploadFiles.clear();
    }

    public static MusicCloudManager getInstance()
    {
        if (instance == null)
        {
            synchronized (MusicCloudManager.class)
            {
                if (instance == null)
                {
                    instance = new MusicCloudManager();
                }
            }
        }
        return instance;
    }

    /**
     * In cloud mode 2 it returns before registering, so the callback hears nothing and no SyncTask
     * starts. Otherwise the SyncTask runs on TaskExecutor with mode as its start page.
     */
    public void addCallbackAndRefresh(SyncCallback callback, int mode)
    {
        if (getCloudMode() == 2)
        {
            return;
        }
        // A null callback is allowed: nothing is registered, but the sync still runs.
        if (callback != null)
        {
            synchronized (MusicCloudManager.class)
            {
                callbacks.add(callback);
            }
        }
        SyncTask task = new SyncTask();
        task.setStartPage(mode);
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Checks the cloud through the same sync as addCallbackAndRefresh (mode is the start page);
     * the listener hears the sync's start, cancel and result.
     */
    public void checkUpload(final CheckListener listener, int mode)
    {
        // With a null listener no adapter is built, and the sync runs unobserved.
        addCallbackAndRefresh(listener == null ? null : new SyncCallback()
        {
            @Override
            public void onSyncStart()
            {
                listener.onStart();
            }

            @Override
            public void onSyncFinished(boolean success)
            {
                listener.onResult(success);
            }

            @Override
            public void onSyncCancel()
            {
                listener.onCancel();
            }
        }, mode);
    }

    /** Starts the pending uploads, as the automatic backup does. */
    public void startUpload()
    {
        MusicCloudUploadManager.getInstance().autoStartUpload();
    }

    /**
     * Runs the SyncTask on the calling thread, so it blocks until the task returns. busy becomes
     * true only afterwards, and mode 2 skips both steps.
     */
    public void refreshNow(int mode)
    {
        if (getCloudMode() == 2)
        {
            return;
        }
        SyncTask task = new SyncTask();
        task.setStartPage(mode);
        task.run();
        busy = true;
    }

    /**
     * 检查云盘中是否有数据，并据此设置当前状态
     */
    public void checkAndSyncCloud()
    {
        // Returns at once; the state is decided on Schedulers.computation(), so a getCurrentState
        // call made right after may still see the old value. Example: a cached count of 0 with a
        // list-version status of 1 and listVersion 5 sets 1, while any status other than 1 sets 0.
        Observable.just((Object) null).subscribeOn(Schedulers.computation()).map(new Func1<Object, Object>()
        {
            @Override
            public Object call(Object o)
            {
                // 尝试读缓存
                if (MusicCloudManager.getInstance().getCloudFileCount() > 0)
                {
                    MusicCloudManager.getInstance().setCurrentState(1);
                }
                // 如果读缓存为空， 调用list_verions接口
                else
                {
                    // This network request happens only when both the in-memory list and the
                    // database hold no cloud files.
                    ListVersionProtocol.ListVersionResult result = new ListVersionProtocol().fetchListVersion();
                    if (result.status == 1)
                    {
                        if (result.listVersion > 0)
                        {
                            MusicCloudManager.getInstance().setCurrentState(1);
                        }
                        else
                        {
                            MusicCloudManager.getInstance().setCurrentState(0);
                        }
                    }
                    // fail of list_version
                    else
                    {
                        MusicCloudManager.getInstance().setCurrentState(0);
                    }
                }
                return null;
            }
        }).subscribe();

    }

    public void reloadFromDatabase()
    {
        getCloudFileArrayList(true);
    }

    public ArrayList<MusicCloudFile> getCloudFileArrayList(boolean needUpdate)
    {
        // The one-argument form reads under a fixed source path constant.
        return getCloudFileArrayList(needUpdate, "/\u97f3\u4e50\u4e91\u76d8");
    }

    public ArrayList<MusicCloudFile> getCloudFileArrayList(boolean needUpdate, String sourcePath)
    {
        if (needUpdate)
        {
            // The list is replaced before the maps are rebuilt, so a reader between the two steps
            // sees the new list with the old maps.
            cloudFiles = MusicCloudDao.getUploadedMusicFilesByArg(sourcePath);
            rebuildCloudMaps();
        }
        // When debug logging is on, the log line also carries the whole upload queue.
        debugLog("getMusicCloudFileArrayList needUpdate " + needUpdate + " sourcePath " + sourcePath + " size " + cloudFiles.size() + " datas " + Arrays.toString(uploadFiles.toArray()));
        return cloudFiles;
    }

    /**
     * Counts cloud file rows, not the preference value getCloudSongCount returns, and reloads
     * through getUploadedMusicFiles() with no source path when the list is null or empty. An empty
     * database therefore means a database read on every call and a result of 0.
     */
    public int getCloudFileCount()
    {
        ArrayList<MusicCloudFile> files = this.cloudFiles;
        if (files == null || files.size() == 0)
        {
            this.cloudFiles = MusicCloudDao.getUploadedMusicFiles();
        }
        return this.cloudFiles.size();
    }

    /**
     * Keeps the caller's list itself as cloudFiles, so later changes the caller makes to that list
     * show up until the next replacement.
     */
    public void setCloudFileArrayList(ArrayList<MusicCloudFile> cloudFiles)
    {
        this.cloudFiles = cloudFiles;
        rebuildCloudMaps();
    }

    public int getCloudSyncFlag()
    {
        return CommonSettingPrefs.getInstance().getCloudSyncFlag();
    }

    public void setCloudSyncFlag(int value)
    {
        CommonSettingPrefs.getInstance().setCloudSyncFlag(value);
    }

    /**
     * Every isCloud and checkCloud lookup first tests this stored count and answers false at 0,
     * without touching the maps.
     */
    public int getCloudSongCount()
    {
        return CommonSettingPrefs.getInstance().getMusicCloudListCount();
    }

    public void setCloudSongCount(int value)
    {
        CommonSettingPrefs.getInstance().setMusicCloudListCount(value);
    }

    /**
     * Deletes the not-yet-uploaded rows, empties the queue and rebuilds the upload maps, which
     * leaves them empty, then posts a PageInfo2 with total 6.
     */
    public void resetCloudData()
    {
        MusicCloudDao.deleteAllNonUploaded();
        synchronized (uploadFiles)
        {
            uploadFiles.clear();
        }
        rebuildUploadMaps();
        PageInfo2 pageInfo = new PageInfo2();
        pageInfo.total = 6;
        EventBus.getDefault().post(pageInfo);
    }

    /**
     * cloudFilePath is stored through setHash. The kv id is 0.
     */
    public MusicCloudInfo buildCloudInfo(@IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long fileId, @IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long audioId, String cloudFilePath, @IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long cloudSize, @IntRange(from = -9223372036854775808L, to = 9223372036854775807L) int quality, String cloudFileName, String cloudMark)
    {
        return buildCloudInfoWithTime(
                fileId,
                audioId,
                cloudFilePath,
                cloudSize,
                quality,
                cloudFileName,
                cloudMark,
                0L
        );
    }

    public MusicCloudInfo buildCloudInfoWithTime(@IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long fileId, @IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long audioId, String cloudFilePath, @IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long cloudSize, @IntRange(from = -9223372036854775808L, to = 9223372036854775807L) int quality, String cloudFileName, String cloudMark, @IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long kvId)
    {
        MusicCloudInfo info = new MusicCloudInfo();
        info.setHash(cloudFilePath);
        info.setFileSize(cloudSize);
        info.setFileId(fileId);
        info.setAudioId(audioId);
        info.setQuality(quality);
        info.setCloudFileName(cloudFileName);
        info.setCloudMark(cloudMark);
        info.setKvId(kvId);
        return info;
    }

    /** The songs waiting for or in upload; read from the database while the list is not loaded. */
    public int getUploadingCount()
    {
        // An empty queue means a database read every time, because a loaded but empty queue looks
        // the same as one never loaded; a null list from the dao counts as 0.
        synchronized (uploadFiles)
        {
            if (!uploadFiles.isEmpty())
            {
                return uploadFiles.size();
            }
        }
        ArrayList<MusicCloudUploadFile> stored = MusicCloudDao.getUploadingFiles();
        return stored == null ? 0 : stored.size();
    }

    /**
     * Takes the file out: deletes it through MusicCloudDao.deleteUploadFile, drops the first queue
     * entry isSameUploadFile matches, publishes the shorter list, rebuilds the upload maps and
     * posts a PageInfo2 with total 5. The result is the dao's value.
     */
    public int addUploadFile(MusicCloudUploadFile uploadFile)
    {
        int state = MusicCloudDao.deleteUploadFile(uploadFile, true);

        // Works on a copy, or on a fresh database list when the queue is empty, so the live list
        // is never changed while another thread may iterate it; the copy is assigned back
        // afterwards.
        ArrayList<MusicCloudUploadFile> uploadingList = uploadFiles.isEmpty() ? MusicCloudDao.getUploadingFiles() : new ArrayList<MusicCloudUploadFile>(uploadFiles);

        Iterator<MusicCloudUploadFile> it = uploadingList.listIterator();
        while(it.hasNext()){
            MusicCloudUploadFile listed = it.next();
            if(isSameUploadFile(uploadFile,listed)){
                it.remove();
                // Only the first match goes; further entries that match the same file stay queued.
                break;
            }
        }

        synchronized (uploadFiles)
        {
            uploadFiles = uploadingList;
        }
        rebuildUploadMaps();
        PageInfo2 pageInfo = new PageInfo2();
        pageInfo.total = 5;
        EventBus.getDefault().post(pageInfo);
        return state;
    }

    /**
     * Matches by musicId rather than isSameUploadFile, so every queued entry sharing a musicId
     * with an argument is dropped. Example: arguments with musicIds 7 and 0 remove every queued
     * entry with 7 or with 0. No event is posted.
     */
    public void removeUploadFiles(List<MusicCloudUploadFile> uploadFiles)
    {
        MusicCloudDao.deleteNonUploaded(uploadFiles);
        ArrayList<MusicCloudUploadFile> uploadingList = this.uploadFiles.isEmpty() ? MusicCloudDao.getUploadingFiles() : new ArrayList<MusicCloudUploadFile>(this.uploadFiles);
        Map<Long, MusicCloudUploadFile> map = new HashMap<Long, MusicCloudUploadFile>();
        for (MusicCloudUploadFile uploadFile : uploadFiles)
        {
            map.put(uploadFile.getMusicId(), uploadFile);
        }
        for (Iterator<MusicCloudUploadFile> itor = uploadingList.listIterator(); itor.hasNext(); )
        {
            MusicCloudUploadFile uploadFile = itor.next();
            if (map.containsKey(uploadFile.getMusicId()))
            {
                itor.remove();
            }
        }
        synchronized (this.uploadFiles)
        {
            this.uploadFiles = uploadingList;
        }
        rebuildUploadMaps();
    }

    /**
     * Same queue pruning by musicId as removeUploadFiles, but the database step is
     * deleteByIdsBatch.
     */
    public void deleteUploadFiles(List<MusicCloudUploadFile> uploadFiles)
    {
        MusicCloudDao.deleteByIdsBatch(uploadFiles);
        ArrayList<MusicCloudUploadFile> uploadingList = this.uploadFiles.isEmpty() ? MusicCloudDao.getUploadingFiles() : new ArrayList<MusicCloudUploadFile>(this.uploadFiles);
        Map<Long, MusicCloudUploadFile> map = new HashMap<Long, MusicCloudUploadFile>();
        for (MusicCloudUploadFile uploadFile : uploadFiles)
        {
            map.put(uploadFile.getMusicId(), uploadFile);
        }
        for (Iterator<MusicCloudUploadFile> itor = uploadingList.listIterator(); itor.hasNext(); )
        {
            MusicCloudUploadFile uploadFile = itor.next();
            if (map.containsKey(uploadFile.getMusicId()))
            {
                itor.remove();
            }
        }
        synchronized (this.uploadFiles)
        {
            this.uploadFiles = uploadingList;
        }
        rebuildUploadMaps();
    }

    /**
     * This getter and the plain setters and getters below only pass through to CommonSettingPrefs;
     * the manager caches none of these values.
     */
    public long getUsedSpace()
    {
        return CommonSettingPrefs.getInstance().getUsedSpace();
    }

    public void setUsedSpace(long value)
    {
        CommonSettingPrefs.getInstance().setUsedSpace(value);
    }

    public long getTotalSpace()
    {
        return CommonSettingPrefs.getInstance().getMusicCloudMaxSize();
    }

    public void setTotalSpace(long value)
    {
        CommonSettingPrefs.getInstance().setMusicCloudMaxSize(value);
    }

    public long getMaxFileSize()
    {
        return CommonSettingPrefs.getInstance().getMusicCloudUploadMaxSize();
    }

    public void setMaxFileSize(long value)
    {
        CommonSettingPrefs.getInstance().setMusicCloudUploadMaxSize(value);
    }

    public void saveVersion(int version)
    {
        CommonSettingPrefs.getInstance().setMusicCloudVer(version);
    }

    public void saveMaxDuration(long duration)
    {
        CommonSettingPrefs.getInstance().setMusicCloudUploadMaxDuration(duration);
    }

    public void saveMinDuration(long duration)
    {
        CommonSettingPrefs.getInstance().setMusicCloudUploadMinDuration(duration);
    }

    public long getLastSyncTime()
    {
        return CommonSettingPrefs.getInstance().getLastSyncTime();
    }

    public void setLastSyncTime(long value)
    {
        CommonSettingPrefs.getInstance().setLastSyncTime(value);
    }

    public long getLastCheckTime()
    {
        return CommonSettingPrefs.getInstance().getLastCheckTime();
    }

    public void setLastCheckTime(long value)
    {
        CommonSettingPrefs.getInstance().setLastCheckTime(value);
    }

    public void setRemainingSpace(long value)
    {
        CommonSettingPrefs.getInstance().setMusicCloudAvailableSize(value);
    }

    // 未保存剩余空间时，用总空间减去已用空间
    public long getRemainingSpace()
    {
        // A stored value of zero or more wins, zero included; a negative value counts as unset.
        // Example: stored -1, total 10000 and used 2500 give 7500.
        long remaining = CommonSettingPrefs.getInstance().getMusicCloudAvailableSize();
        if (remaining >= 0L)
        {
            return remaining;
        }
        return getTotalSpace() - getUsedSpace();
    }

    /**
     * Reloads the cloud list when filesByMusicId is empty, then looks the id up among music ids
     * only.
     */
    @Deprecated
    public boolean isCloudSongById(long id)
    {
        if (getCloudSongCount() == 0)
        {
            return false;
        }
        if (id <= 0L)
        {
            return false;
        }
        if (filesByMusicId.size() == 0)
        {
            getCloudFileArrayList(true);
        }
        return filesByMusicId.containsKey(id);
    }

    /**
     * musicId must be > 0 even when fileId decides. A fileId > 0 is looked up among server ids;
     * otherwise musicId is looked up in filesByMusicId.
     */
    public boolean isCloudMusic(long fileId, long musicId)
    {
        if (getCloudSongCount() == 0)
            return false;

        if (musicId <= 0L)
            return false;

        // An empty map triggers the database reload first, so an account with no cloud files pays
        // that reload on each call.
        if (filesByMusicId.size() == 0)
            getCloudFileArrayList(true);

        if (fileId > 0L)
            return filesByServerId.containsKey(fileId);

        return filesByMusicId.containsKey(musicId);
    }

    /**
     * Scans cloudFiles in order, comparing getCloudFileId, rather than using a map; it never
     * reloads, so an unloaded list answers false.
     */
    public boolean containsCloudFileId(long fileId)
    {
        ArrayList<MusicCloudFile> files = cloudFiles;
        boolean boo = false;
        if (files != null && files.size() != 0)
        {
            for (MusicCloudFile file : cloudFiles)
            {
                if (fileId == file.getCloudFileId())
                {
                    boo = true;
                    break;
                }
            }

            return boo;
        }
        return false;
    }

    /**
     * The same linear scan over the upload queue, comparing each entry's getCloudFileId.
     */
    public boolean containsUploadFileId(long uploadFileId)
    {
        ArrayList<MusicCloudUploadFile> files = uploadFiles;
        boolean boo = false;
        if (files != null && files.size() != 0)
        {
            for (MusicCloudFile file : uploadFiles)
            {
                if (uploadFileId == file.getCloudFileId())
                {
                    boo = true;
                    break;
                }
            }

            return boo;
        }
        return false;
    }

    /**
     * filesByHash is keyed by cloud hash, so filePath matches only if it equals a file's cloud
     * hash.
     */
    @Deprecated
    public boolean isCloudSongByPath(String filePath)
    {
        if (getCloudSongCount() == 0)
        {
            return false;
        }
        if (TextUtils.isEmpty(filePath))
        {
            return false;
        }
        if (filesByHash.size() == 0)
        {
            getCloudFileArrayList(true);
        }
        return filesByHash.containsKey(filePath);
    }

    // 通过fileId或filePath判断一首歌是否为云端的一首歌
    @Override
    public boolean isCloudMusicByIdOrPath(long fileId, String filePath)
    {
        if (getCloudSongCount() == 0)
        {
            return false;
        }
        if (fileId <= 0L && TextUtils.isEmpty(filePath))
        {
            return false;
        }

        if (filesByHash.size() == 0)
        {
            getCloudFileArrayList(true);
        }
        if (fileId > 0L)
        {
            return filesByServerId.containsKey(fileId);
        }
        return filesByHash.containsKey(filePath);
    }

    @Deprecated
    public MusicCloudFile getCloudFileById(long id)
    {
        // Plain map reads like this one and the next three never reload, so before the first load
        // they return null.
        return filesByMusicId.get(id);
    }

    public MusicCloudFile getCloudFileByServerId(long fileId)
    {
        return filesByServerId.get(fileId);
    }

    /**
     * A serverId above zero decides alone; the musicId is used only when serverId is zero or
     * below.
     */
    public MusicCloudFile getCloudFileByIds(long serverId, long musicId)
    {
        if (serverId <= 0L && musicId <= 0L)
        {
            return null;
        }

        if (serverId > 0L)
        {
            return filesByServerId.get(serverId);
        }
        return filesByMusicId.get(musicId);
    }

    @Deprecated
    public MusicCloudFile getCloudFileByPath(String filePath)
    {
        return filesByHash.get(filePath);
    }

    /**
     * Reading the mode may itself call MusicCloudUtils.refreshCloudData when the mode is 2.
     * Outside mode 4 the stored state is lost, and a later switch to mode 4 reports -1 until set
     * again.
     */
    public int getCurrentState()
    {
        if (getCloudMode() == 4)
        {
            return currentState;
        }
        currentState = -1;
        return currentState;
    }

    public void setCurrentState(int state)
    {
        currentState = state;
    }

    /**
     * Writes the file's audioId into the info object from getMusicCloudInfo before returning
     * getMusicCloudInfo() again; no lookup is made by path, only by cloud hash.
     */
    @Override
    public MusicCloudInfo getCloudInfoByPath(String filePath)
    {
        MusicCloudFile musicCloudFile = filesByHash.get(filePath);
        if (musicCloudFile == null)
        {
            return null;
        }
        musicCloudFile.getMusicCloudInfo().setAudioId(musicCloudFile.getAudioId());
        return musicCloudFile.getMusicCloudInfo();
    }

    @Override
    public MusicCloudInfo getCloudInfoById(long id)
    {
        MusicCloudFile musicCloudFile = filesByMusicId.get(id);
        if (musicCloudFile == null)
        {
            return null;
        }
        musicCloudFile.getMusicCloudInfo().setAudioId(musicCloudFile.getAudioId());
        return musicCloudFile.getMusicCloudInfo();
    }

    public boolean isUploadDisabled()
    {
        return uploadDisabled;
    }

    public void setUploadDisabled(boolean uploadDisabled)
    {
        this.uploadDisabled = uploadDisabled;
    }

    public void setCapacityType(int capacityType)
    {
        CommonSettingPrefs.getInstance().setMusicCloudUserType(capacityType);
    }

    public void setNormalCapacity(long capacity)
    {
        CommonSettingPrefs.getInstance().setMusicCloudNormalUserMaxSize(capacity);
    }

    public void setVipCapacity(long capacity)
    {
        CommonSettingPrefs.getInstance().setMusicCloudOldUserMaxSize(capacity);
    }

    public void setSuperVipCapacity(long capacity)
    {
        CommonSettingPrefs.getInstance().setMusicCloudSvipUserMaxSize(capacity);
    }

    public long getNormalCapacity()
    {
        return CommonSettingPrefs.getInstance().getMusicCloudNormalUserMaxSize();
    }

    public int getVipType()
    {
        return CommonSettingPrefs.getInstance().getMusicCloudUserType();
    }

    public long getVipCapacity()
    {
        return CommonSettingPrefs.getInstance().getMusicCloudOldUserMaxSize();
    }

    public long getSuperVipCapacity()
    {
        return CommonSettingPrefs.getInstance().getMusicCloudSvipUserMaxSize();
    }

    /**
     * Example: user type 1 gives the VIP capacity, 0 the normal one and 2 the super VIP one, while
     * any other type such as 5 falls back to getTotalSpace().
     */
    public long getCurrentCapacity()
    {
        int vipType = getVipType();
        if (vipType == 1)
        {
            return getVipCapacity();
        }
        if (vipType == 0)
        {
            return getNormalCapacity();
        }
        if (vipType == 2)
        {
            return getSuperVipCapacity();
        }
        return getTotalSpace();
    }

    public boolean isVersionSyncing() {
        return flagged;
    }

    public void setVersionSyncing(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Callbacks run while holding the class lock that addCallbackAndRefresh takes to register, so
     * a registration from another thread waits until every callback has run. Start does not clear
     * the list.
     */
    public static void notifyCallbacksStart()
    {
        synchronized (MusicCloudManager.class)
        {
            for (SyncCallback callback : callbacks)
            {
                if (callback != null)
                {
                    callback.onSyncStart();
                }
            }
        }
    }

    /**
     * Cancel leaves callbacks registered, so a cancelled listener still hears the next finish.
     */
    public static void notifyCallbacksStop()
    {
        synchronized (MusicCloudManager.class)
        {
            for (SyncCallback callback : callbacks)
            {
                if (callback != null)
                {
                    callback.onSyncCancel();
                }
            }
        }
    }

    /**
     * After every callback has heard the result the list is cleared, so each registration receives
     * one finish at most.
     */
    public static void notifyCallbacksFinished(boolean success)
    {
        synchronized (MusicCloudManager.class)
        {
            for (SyncCallback callback : callbacks)
            {
                if (callback != null)
                {
                    callback.onSyncFinished(success);
                }
            }
            callbacks.clear();
        }
    }

    /**
     * 将云盘数据写入歌曲库：已匹配到本地歌曲的更新id，其余插入
     */
    private void removeCloudDuplicates(ArrayList<MusicCloudFile> result) {
        ArrayList<MusicCloudFile> toInsert = new ArrayList<MusicCloudFile>(result);
        ArrayList<MusicCloudFile> matched = MusicCloudManager.findMatchingFiles(toInsert);
        toInsert.removeAll(matched);
        SongDao.insertCloudFiles(toInsert);
        SongDao.updatePlaylistFlags(matched);
    }

    /**
     * 找出hash或fileId与歌曲库匹配的音频文件
     */
    private static ArrayList<MusicCloudFile> findMatchingFiles(List<MusicCloudFile> files) {
        ArrayList<MusicCloudFile> filesCopy = new ArrayList<MusicCloudFile>();
        filesCopy.addAll(files);
        Iterator<MusicCloudFile> iterator = filesCopy.iterator();

        HashMap<String, Long> hashAndIdMap = SongDao.findIdsByHashes(SongDao.buildHashAndMvList(filesCopy), true);
        HashMap<Long, Long> mixIds = SongDao.findIdsByMixIds(SongDao.buildMixIdList(files));
        ArrayList<MusicCloudFile> matchedFiles = new ArrayList<MusicCloudFile>();
        while (iterator.hasNext()) {
            MusicCloudFile file = iterator.next();
            String track = file.getHashValue();
            long mixId = file.getFileId();
            if (mixId > 0L) {
                if (mixIds != null && mixIds.containsKey(mixId)) {
                    file.setMusicId(mixIds.get(mixId));
                    matchedFiles.add(file);
                }
                continue;
            }
            if (hashAndIdMap != null) {
                Long id = hashAndIdMap.get(track);
                if (id != null && id >= 0L) {
                    file.setMusicId(id);
                    matchedFiles.add(file);
                }
            }
        }

        return matchedFiles;
    }

    /**
     * 更新云盘的本地缓存数据
     */
    public synchronized void updateCloudFiles(ArrayList<MusicCloudFile> result) {
        removeCloudDuplicates(result);
        syncCloudFilesInternal(result);
    }

    /**
     * The old rows are read before the new ones are written, so onCloudFilesChanged receives both
     * the earlier and the current set.
     */
    private void syncCloudFilesInternal(ArrayList<MusicCloudFile> result) {
        // 添加云端文件对应的本地文件id
        matchIdsForFiles(result);
        // 从数据库中获取旧的结果集
        ArrayList<MusicCloudFile> oldResult = MusicCloudDao.getUploadedMusicFiles();
        // 更新数据到数据库
        applyDeltaToDb(oldResult, result);
        onCloudFilesChanged(oldResult, result);
    }

    /**
     * 添加云端音频对应的本地音频id，找不到的先写入歌曲库再重新匹配
     */
    private void matchIdsForFiles(ArrayList<MusicCloudFile> files) {
        if (files.size() > 0) {
            HashMap<String, Long> hashAndIdMap = SongDao.findIdsByHashes(SongDao.buildHashAndMvList(files), true);
            HashMap<Long, Long> mixIds = SongDao.findIdsByMixIds(SongDao.buildMixIdList(files));
            ArrayList<MusicCloudFile> notFoundList = new ArrayList<MusicCloudFile>();
            for (MusicCloudFile file : files) {
                String track = file.getHashValue();
                String cloudHash = file.getHash();
                long mixId = file.getFileId();
                if (TextUtils.isEmpty(track) && TextUtils.isEmpty(cloudHash)) {
                    continue;
                }
                if (mixId > 0L) {
                    if (mixIds != null && mixIds.containsKey(mixId)) {
                        file.setMusicId(mixIds.get(mixId));
                        continue;
                    }
                    notFoundList.add(file);
                    continue;
                }
                if (hashAndIdMap != null && hashAndIdMap.containsKey(track)) {
                    file.setMusicId(hashAndIdMap.get(track));
                    continue;
                }
                if (hashAndIdMap != null && hashAndIdMap.containsKey(cloudHash)) {
                    file.setMusicId(hashAndIdMap.get(cloudHash));
                    continue;
                }
                notFoundList.add(file);
            }
            int count = notFoundList.size();
            if (count > 0) {
                List<String> hashList = new ArrayList<String>();
                for (int i = 0; i < count; i++) {
                    String track = notFoundList.get(i).getHashValue();
                    if (TextUtils.isEmpty(track)) {
                        track = notFoundList.get(i).getHash();
                    }
                    hashList.add(track);
                }
                removeCloudDuplicates(notFoundList);
                // The second query is built from the whole files list, not just the misses, and
                // its results are applied only to the misses.
                HashMap<String, Long> hashAndIdMap2 = SongDao.findIdsByHashes(
                        SongDao.buildHashAndMvList(files), true);
                HashMap<Long, Long> mixIds2 = SongDao.findIdsByMixIds(SongDao.buildMixIdList(files));
                for (MusicCloudFile file : notFoundList) {
                    String track = file.getHashValue();
                    String cloudHash = file.getHash();
                    long mixId = file.getFileId();
                    if (TextUtils.isEmpty(track) && TextUtils.isEmpty(cloudHash)) {
                        continue;
                    }
                    if (mixId > 0L) {
                        if (mixIds2 != null && mixIds2.containsKey(mixId)) {
                            file.setMusicId(mixIds2.get(mixId));
                        }
                        continue;
                    }
                    if (hashAndIdMap2 != null && hashAndIdMap2.containsKey(track)) {
                        file.setMusicId(hashAndIdMap2.get(track));
                        continue;
                    }
                    if (hashAndIdMap2 != null && hashAndIdMap2.containsKey(cloudHash)) {
                        file.setMusicId(hashAndIdMap2.get(cloudHash));
                    }
                }
            }
        }
    }

    /**
     * 删除数据库中的旧数据并写入新数据
     */
    public void applyDeltaToDb(ArrayList<MusicCloudFile> oldResult, ArrayList<MusicCloudFile> result) {
        if (oldResult.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (MusicCloudFile file : oldResult) {
                if (file != null && file.getCloudFileId() >= 0L) {
                    sb.append(file.getCloudFileId());
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                MusicCloudDao.deleteByCloudFileIds(sb.substring(0, sb.length() - 1));
            }
        }

        if (result.size() > 0) {
            MusicCloudDao.insertMusicFiles(result);
        }
    }

    /**
     * Deletes by this one file's cloudFileId, passed in the same comma-list format as
     * applyDeltaToDb, and returns the dao's count.
     */
    public int deleteCloudFileFromDb(MusicCloudFile file) {
        return MusicCloudDao.deleteByCloudFileIds(String.valueOf(file.getCloudFileId()));
    }

    /**
     * Only calls deleteDuplicates for the file and returns how many rows it removed; a positive
     * count raises duplicateRemoved for the page to read.
     */
    public int addCloudFileToDb(MusicCloudFile file) {
        int removed = MusicCloudDao.deleteDuplicates(file);
        if (removed > 0) {
            duplicateRemoved = true;
        }
        return removed;
    }

    /** True once an added cloud file replaced older copies of the same song, until the page has told the user. */
    public boolean isDuplicateRemoved() {
        return duplicateRemoved;
    }

    public void setDuplicateRemoved(boolean removed) {
        duplicateRemoved = removed;
    }

    /**
     * Only a PageInfo2 of code (total) 3 reloads the cloud list.
     */
    public void onEventBackgroundThread(PageInfo2 event)
    {
        if (event.total != 3) {
            return;
        }
        // The reload runs on the event thread, replacing cloudFiles and rebuilding the lookup maps
        // there.
        getCloudFileArrayList(true);
    }

    /**
     * Files with a null entry or musicId <= 0 get no entry in any map. When keys repeat, the later
     * file in the list wins. filesByHash is keyed by cloud hash, filesByMusicId by musicId,
     * filesByServerId by fileId (> 0) and filesByAudioId by audioId (> 0).
     */
    private synchronized void rebuildCloudMaps() {
        filesByMusicId.clear();
        filesByHash.clear();
        filesByFileKey.clear();
        filesByServerId.clear();
        filesByAudioId.clear();

        // Iterates a copy so that another thread swapping or changing cloudFiles cannot disturb
        // the loop; the method is synchronized on the manager as well.
        Iterator<MusicCloudFile> itr = new ArrayList<MusicCloudFile>(
                cloudFiles).iterator();
        while (itr.hasNext()) {
            MusicCloudFile f = itr.next();
            if (f == null || f.getMusicId() <= 0L) {
                continue;
            }
            filesByHash.put(f.getHash(), f);
            filesByMusicId.put(f.getMusicId(), f);
            if (f.getAudioId() > 0L) {
                filesByAudioId.put(f.getAudioId(), f);
            }
            if (f.getFileId() > 0L) {
                filesByServerId.put(f.getFileId(), f);
            }
            // filesByFileKey prefers the local file key and falls back to the cloud hash.
            if (!TextUtils.isEmpty(f.getLocalFileHash())) {
                filesByFileKey.put(f.getLocalFileHash(), f);
                continue;
            }
            filesByFileKey.put(f.getHash(), f);
        }
    }

    /**
     * Copies cloud info into the song when it has none, and may reload an empty list;
     * isCloudMusicWithoutSync below keeps the copy but never reloads.
     */
    public boolean isCloudMusicEntity(KGMusic kGMusic)
    {
        return checkCloudMusic(kGMusic, true, true);
    }

    @Override
    public boolean isCloudMusicEntityWithFlag(KGMusic kGMusic, boolean commitIfNeeded)
    {
        return checkCloudMusic(kGMusic, commitIfNeeded, true);
    }

    public boolean isCloudMusicWithoutSync(KGMusic kGMusic)
    {
        return checkCloudMusic(kGMusic, true, false);
    }

    // 判断歌曲是否已存在于云盘，需要时把云盘信息填入歌曲
    public boolean checkCloudMusic(KGMusic kGMusic, boolean commitIfNeeded, boolean required)
    {
        if (getCloudSongCount() == 0)
        {
            return false;
        }
        if (filesByMusicId.size() == 0 && required)
        {
            getCloudFileArrayList(true);
        }

        if (kGMusic != null)
        {
            long musicId;
            long fileId;
            String path;
            long audioId;

            // For local songs the ids come from LocalMusicUtils, the "path" is the file name or
            // else the KGFile hash, and audioId is 0, so the audio-id map never matches a local
            // song.
            if (kGMusic instanceof LocalMusic)
            {
                LocalMusic localMusic = (LocalMusic) kGMusic;
                musicId = LocalMusicUtils.getMusicId(localMusic);
                fileId = LocalMusicUtils.getFileId(localMusic);
                path = LocalMusicUtils.getFileName(localMusic);
                audioId = 0L;
                if (TextUtils.isEmpty(path) && localMusic.getKgFile() != null)
                {
                    path = localMusic.getKgFile().getHashValue();
                }
            }
            else
            {
                musicId = kGMusic.getMusicId();
                fileId = kGMusic.getFileId();
                path = kGMusic.getHashValue();
                audioId = kGMusic.getAudioId();
            }
            // With no usable id and a hash unknown to filesByHash, there is nothing to look up, so
            // the song is not in the cloud.
            if (musicId <= 0L && fileId <= 0L && audioId <= 0L && !filesByHash.containsKey(path))
            {
                return false;
            }
            int type;
            // filesByServerId holds only keys above zero, so a fileId of zero or below never
            // matches here and falls through.
            if (filesByServerId.containsKey(fileId))
            {
                type = 1;
            }
            else if (audioId > 0L && filesByAudioId.containsKey(audioId))
            {
                type = 4;
            }
            else if (fileId <= 0L && filesByMusicId.containsKey(musicId))
            {
                type = 2;
            }
            else if (fileId <= 0L && filesByHash.containsKey(path))
            {
                type = 3;
            }
            else
            {
                type = 0;
            }
            // When the song already carries cloud info, or commitIfNeeded is false, the result is
            // just type > 0 and nothing is copied.
            if (type > 0 && kGMusic.getMusicCloudInfo() == null && commitIfNeeded)
            {
                MusicCloudFile cloudFile = null;
                if (filesByServerId.containsKey(fileId) && type == 1)
                {
                    cloudFile = filesByServerId.get(fileId);
                }
                else if (filesByMusicId.containsKey(musicId) && type == 2)
                {
                    cloudFile = filesByMusicId.get(musicId);
                }
                else if (filesByHash.containsKey(path) && type == 3)
                {
                    cloudFile = filesByHash.get(path);
                }
                else if (type == 4 && filesByAudioId.containsKey(audioId))
                {
                    cloudFile = filesByAudioId.get(audioId);
                }

                if (cloudFile == null)
                {
                    return false;
                }
                MusicCloudUtils.copyCloudInfo(cloudFile, kGMusic);
            }

            return type > 0;
        }

        return false;
    }

    public boolean isLocalMusicInCloud(LocalMusic music)
    {
        return checkLocalMusicInCloud(music, true);
    }

    // 判断指定的本地歌曲是否已经存在于云盘
    public boolean checkLocalMusicInCloud(LocalMusic localMusic, boolean required)
    {
        if (getCloudSongCount() == 0)
        {
            return false;
        }
        if (filesByMusicId.size() == 0 && required)
        {
            getCloudFileArrayList(true);
        }

        if (localMusic != null)
        {
            long fileId = LocalMusicUtils.getFileId(localMusic);
            long musicId = LocalMusicUtils.getMusicId(localMusic);
            KGFile originalKgFile = localMusic.getKgFile();

            if (fileId > 0L)
            {
                if (filesByServerId.containsKey(fileId))
                {
                    MusicCloudFile musicCloudFile = filesByServerId.get(fileId);
                    if (musicCloudFile != null && originalKgFile != null)
                    {
                        return musicCloudFile.getQuality() == originalKgFile.getQuality();
                    }
                }
            }
            else
            {
                if (filesByMusicId.containsKey(musicId))
                {
                    MusicCloudFile musicCloudFile = filesByMusicId.get(musicId);
                    if (musicCloudFile != null && originalKgFile != null)
                    {
                        return musicCloudFile.getQuality() == originalKgFile.getQuality();
                    }
                }

                // This fallback is reached only when the musicId lookup did not return a quality
                // result. It matches the KGFile's file key against filesByFileKey.
                if (originalKgFile != null)
                {
                    String fileKey = originalKgFile.getFileKey();
                    if (!TextUtils.isEmpty(fileKey) && filesByFileKey.containsKey(fileKey))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The returned info is always a new object, but it is found only through musicId. A song
     * matched by server id whose musicId is not in filesByMusicId therefore gets null.
     */
    public MusicCloudInfo getCloudInfoForMusic(KGMusic music)
    {
        if (music == null)
        {
            return null;
        }
        if (isCloudMusicEntity(music))
        {
            // Whatever type matched above, the info is built only from the entry under
            // music.getMusicId().
            MusicCloudFile musicCloudFile = filesByMusicId.get(music.getMusicId());
            if (musicCloudFile != null)
            {
                MusicCloudInfo musicCloudInfo = new MusicCloudInfo();
                musicCloudInfo.setFileId(musicCloudFile.getFileId());
                musicCloudInfo.setHash(musicCloudFile.getHash());
                musicCloudInfo.setAudioId(musicCloudFile.getAudioId());
                musicCloudInfo.setFileSize(musicCloudFile.getFileSize());
                musicCloudInfo.setQuality(musicCloudFile.getQuality());
                musicCloudInfo.setCloudFileName(musicCloudFile.getFileName());
                musicCloudInfo.setCloudMark(musicCloudFile.getTrackerName());
                return musicCloudInfo;
            }
        }
        return null;
    }

    /**
     * Inserts the rows, then appends to the live queue in place rather than swapping in a copy,
     * rebuilds the upload maps and posts a PageInfo2 with total 0.
     */
    public void addUploadFiles(ArrayList<MusicCloudUploadFile> toArray)
    {
        MusicCloudDao.batchInsertUploadFiles(toArray);
        uploadFiles.addAll(toArray);
        rebuildUploadMaps();
        PageInfo2 event = new PageInfo2();
        event.total = 0;
        EventBus.getDefault().post(event);
    }

    // 重置上传进度
    public void cancelUpload(MusicCloudUploadFile muf)
    {
        List<MusicCloudUploadFile> uploadFiles = new ArrayList<MusicCloudUploadFile>();
        uploadFiles.add(muf);
        MusicCloudDao.resetUploadProgress(uploadFiles);
        ArrayList<MusicCloudUploadFile> uploadingList = this.uploadFiles.isEmpty() ? MusicCloudDao.getUploadingFiles() : new ArrayList<MusicCloudUploadFile>(this.uploadFiles);
        for (MusicCloudUploadFile uploadFile : uploadingList)
        {
            if (!TextUtils.isEmpty(uploadFile.getFilePath()) && uploadFile.getFilePath().equals(muf.getFilePath()))
            {
                uploadFile.setUploadToken("");
                uploadFile.setUploadedBytes(0L);
                uploadFile.setUploadId(0L);
                break;
            }
        }
    }

    /**
     * Unlike addUploadFile, every matching entry is updated, not just the first. Entries at status
     * 3 are dropped afterwards, whether or not this update touched them.
     */
    public void updateUploadFile(MusicCloudUploadFile muf, boolean b)
    {
        MusicCloudDao.updateUploadFile(muf, b);
        ArrayList<MusicCloudUploadFile> uploadingDt = this.uploadFiles.isEmpty() ? MusicCloudDao.getUploadingFiles() : new ArrayList<MusicCloudUploadFile>(this.uploadFiles);
        for (MusicCloudUploadFile temp : uploadingDt)
        {
            if (getInstance().isSameUploadFile(temp, muf))
            {
                copyUploadFields(temp, muf);
            }

        }
        // 状态为3的条目移出排队列表
        for (Iterator<MusicCloudUploadFile> itor = uploadingDt.iterator(); itor.hasNext(); )
        {
            MusicCloudUploadFile temp = itor.next();
            if (temp.getStatus() == 3)
            {
                itor.remove();
            }
        }
        synchronized (uploadFiles)
        {
            this.uploadFiles = uploadingDt;
        }
        rebuildUploadMaps();
    }

    /**
     * Uses the current login user's id as the account for the update.
     */
    public void uploadFiles(List<MusicCloudUploadFile> files, boolean paused)
    {
        uploadFilesForUser(files, paused, UserVipHelper.getLoginUserId());
    }

    /**
     * Each queued entry is compared with every argument, so n queued entries and m arguments cost
     * n times m comparisons; status-3 entries leave the queue afterwards.
     */
    public void uploadFilesForUser(List<MusicCloudUploadFile> music, boolean flag, long accountId)
    {
        MusicCloudDao.updateByType(music, flag, accountId);
        ArrayList<MusicCloudUploadFile> uploadingDt = this.uploadFiles.isEmpty() ? MusicCloudDao.getUploadingFiles() : new ArrayList<MusicCloudUploadFile>(this.uploadFiles);
        for (MusicCloudUploadFile cld : uploadingDt)
        {
            for (MusicCloudUploadFile temp : music)
            {
                if (isSameUploadFile(temp, cld))
                {
                    copyUploadFields(cld, temp);
                }
            }

        }
        // 状态为3的条目移出排队列表
        for (Iterator<MusicCloudUploadFile> itor = uploadingDt.iterator(); itor.hasNext(); )
        {
            MusicCloudUploadFile temp = itor.next();
            if (temp.getStatus() == 3)
            {
                itor.remove();
            }
        }
        synchronized (uploadFiles)
        {
            this.uploadFiles = uploadingDt;
        }
        rebuildUploadMaps();
    }

    /**
     * The first rule whose fields are set on both sides decides, even if a later rule would
     * disagree. Example: paths "/a.mp3" and "/b.mp3" with the same uploadId 9 give false; with one
     * path empty and uploadIds 9 and 9 the result is true. Hashes count only when both fileIds are
     * exactly 0.
     */
    public boolean isSameUploadFile(MusicCloudUploadFile f1, MusicCloudUploadFile f2)
    {

        if (f1 == null || f2 == null)
        {
            return false;
        }

        String path1 = f1.getFilePath();
        String path2 = f2.getFilePath();
        long fileId1 = f1.getFileId();
        long fileId2 = f2.getFileId();
        long uploadId1 = f1.getUploadId();
        long uploadId2 = f2.getUploadId();
        String hash1 = f1.getHashValue();
        String hash2 = f2.getHashValue();

        if (!TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2))
        {
            return path1.equals(path2);
        }
        else if (uploadId1 > 0L && uploadId2 > 0L)
        {
            return uploadId1 == uploadId2;
        }
        else if (fileId1 > 0L && fileId2 > 0L)
        {
            return fileId1 == fileId2;
        }
        else if (!TextUtils.isEmpty(hash1) && !TextUtils.isEmpty(hash2) && fileId1 == 0L && fileId2 == 0L)
        {
            return hash1.equals(hash2);
        }
        return false;
    }

    /**
     * An entry already at status 3 is left alone unless src is at status 3 too. Text fields, ids
     * and sizes are copied only when set, so a src with 0 uploaded bytes cannot reset progress;
     * quality, retries, error code and status are always overwritten.
     */
    private void copyUploadFields(MusicCloudUploadFile dst, MusicCloudUploadFile src)
    {
        if (dst.getStatus() == 3 && src.getStatus() != 3)
        {
            return;
        }
        if (!TextUtils.isEmpty(src.getSongName()))
        {
            dst.setSongName(src.getSongName());
        }
        if (!TextUtils.isEmpty(src.getSingerName()))
        {
            dst.setSingerName(src.getSingerName());
        }
        if (src.getMusicId() > 0L)
        {
            dst.setMusicId(src.getMusicId());
        }
        if (src.getBitrate() > 0)
        {
            dst.setBitrate(src.getBitrate());
        }
        if (!TextUtils.isEmpty(src.getFilePath()))
        {
            dst.setFilePath(src.getFilePath());
        }

        if (!TextUtils.isEmpty(src.getExtName()))
        {
            dst.setExtName(src.getExtName());
        }

        if (!TextUtils.isEmpty(src.getHashValue()))
        {
            dst.setHashValue(src.getHashValue());
        }

        if (!TextUtils.isEmpty(src.getHash()))
        {
            dst.setHash(src.getHash());
        }
        if (src.getFileId() > 0L)
        {
            dst.setFileId(src.getFileId());
        }
        if (src.getAudioId() > 0L)
        {
            dst.setAudioId(src.getAudioId());
        }

        dst.setQuality(src.getQuality());
        dst.setRetries(src.getRetries());
        dst.setErrorCode(src.getErrorCode());

        dst.setStatus(src.getStatus());
        if (!TextUtils.isEmpty(src.getUploadToken()))
        {
            dst.setUploadToken(src.getUploadToken());
        }
        if (src.getUploadedBytes() > 0L)
        {
            dst.setUploadedBytes(src.getUploadedBytes());
        }
        if (src.getUploadId() > 0L)
        {
            dst.setUploadId(src.getUploadId());
        }
        if (src.getFileSize() > 0L)
        {
            dst.setFileSize(src.getFileSize());
        }
        if (!TextUtils.isEmpty(src.getLocalFileHash()))
        {
            dst.setLocalFileHash(src.getLocalFileHash());
        }
    }

    /**
     * A wrapper with music goes through isCloudMusic, which needs a musicId above zero; otherwise
     * its KGFile's id and hash go through isCloudMusicByIdOrPath.
     */
    public boolean isWrapperCloud(KGMusicWrapper kGMusicWrapper, boolean isCheckCollect)
    {
        boolean isCloud = false;
        if (kGMusicWrapper != null)
        {
            if (kGMusicWrapper.hasMusic())
            {
                if (getInstance().isCloudMusic(kGMusicWrapper.getMusic().getFileId(), kGMusicWrapper.getMusic().getMusicId()))
                {
                    isCloud = true;
                }
            }
            else if (kGMusicWrapper.hasKgFile() != null && getInstance().isCloudMusicByIdOrPath(kGMusicWrapper.getKgFile().getFileId(), kGMusicWrapper.getKgFile().getHashValue()))
            {
                isCloud = true;
            }
        }
        return isCloud;
    }

    public String getLocalMusicKey(LocalMusic localMusic)
    {
        // Joins the file id and the hash as text, for example 0 and "abc" give "0abc", in the same
        // format as getMusicKey so both can be looked up in uploadsByKey.
        return LocalMusicUtils.getFileId(localMusic) + localMusic.getHashValue();
    }

    public String getMusicKey(KGMusic music)
    {
        return music.getFileId() + music.getHashValue();
    }

    /**
     * Fills new maps and swaps both references in one step, so a reader sees either both old maps
     * or both new ones. Copying the old maps and then clearing them leaves empty maps, the same as
     * creating new ones.
     */
    private void rebuildUploadMaps() {
        ConcurrentMap<Long, MusicCloudUploadFile> tempById = new ConcurrentHashMap<Long, MusicCloudUploadFile>(
                uploadsById);
        tempById.clear();

        ConcurrentMap<String, MusicCloudUploadFile> tempByKey = new ConcurrentHashMap<String, MusicCloudUploadFile>(
                uploadsByKey);
        tempByKey.clear();

        Iterator<MusicCloudUploadFile> itr = new ArrayList<MusicCloudUploadFile>(
                uploadFiles).iterator();
        while (itr.hasNext()) {
            MusicCloudUploadFile f = itr.next();
            if (f == null) {
                continue;
            }

            tempByKey.put(getMusicKey(f), f);
            tempById.put(f.getMusicId(), f);
        }

        synchronized (uploadsById) {
            uploadsById = tempById;
            uploadsByKey = tempByKey;
        }
    }

    public ArrayList<MusicCloudUploadFile> getUploadFiles()
    {
        return getUploadFilesSync(true);
    }

    public ArrayList<MusicCloudUploadFile> getUploadFilesSync(boolean needUpdate)
    {
        return loadUploadFiles(needUpdate, false);
    }

    /**
     * all_over is handed to getUploadingFilesByPause unchanged. The returned list is a copy, so
     * callers may change it without touching the queue.
     */
    public ArrayList<MusicCloudUploadFile> loadUploadFiles(boolean needUpdate, boolean all_over)
    {
        if (needUpdate)
        {

            if (initialLoad)
            {
                initialLoad = false;
                // Runs once per manager, before the first reload of the queue reads the database.
                MusicCloudDao.markPendingAsFailed();
            }
            ArrayList<MusicCloudUploadFile> datas = MusicCloudDao.getUploadingFilesByPause(all_over);
            synchronized (uploadFiles)
            {
                uploadFiles = datas;
            }
            rebuildUploadMaps();
        }
        return new ArrayList<MusicCloudUploadFile>(uploadFiles);
    }

    public void refreshUploads() {
        getUploadFilesSync(true);
    }

    /**
     * Every call reads the config value, and mode 2 calls refreshCloudData each time, so a method
     * that tests the mode several times, such as getFilteredLocalMusic, can trigger it more than
     * once.
     */
    public static int getCloudMode()
    { // 取得云盘模式
        int mode = ConfigManager2.getInstance().getInt(
                AppConfigKeys.listenSwitchparamEnableMusiccloud);
        if (mode == 2)
        {
            MusicCloudUtils.refreshCloudData();
        }
        return mode;
    }

    public static boolean isSupportedFormat(String ext)
    {
        if (TextUtils.isEmpty(ext))
        {
            return false;
        }
        // Lowercases only the argument, so "MP3" matches while ".mp3" does not, since the list
        // holds bare names without dots.
        String[] supportedFormats = getSupportedExtensions().split(",");
        if (supportedFormats != null && supportedFormats.length > 0)
        {
            for (String f : supportedFormats)
            {
                if (ext.toLowerCase().equals(f))
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    public static boolean isScanSupportedFormat(String ext)
    {
        if (TextUtils.isEmpty(ext))
        {
            return false;
        }
        // Same exact, lowercased comparison, against the scanner's extension list.
        String[] supportedFormats = ScanConfig.audioExtensions;
        if (supportedFormats != null && supportedFormats.length > 0)
        {
            for (String f : supportedFormats)
            {
                if (ext.toLowerCase().equals(f))
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    public static boolean isOverMaxFileSize(long size)
    {
        // Strictly greater: a file exactly at the limit still passes.
        return size > getInstance().getMaxFileSize();
    }

    /**
     * Nulling rather than clearing makes loadNoUploadCaches read the next account's files again at
     * login.
     */
    private void clearNoUploadCaches()
    {
        noUploadCache = null;
        noUploadLocalCache = null;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    public boolean isBusy()
    {
        return busy;
    }

    // 判断指定的本地歌曲是否能够上传
    public boolean shouldUploadLocal(LocalMusic music)
    {
        // Checks run cheapest first. A song passing the file check must have a KGFile, because its
        // size is read without a null test. The final cloud check never reloads the cloud list.
        if (music == null)
        {
            return false;
        }
        if (!FileUtils.isFileExist(music.getFilePath()))
        {
            return false;
        }
        // 过滤加密
        if (FileTypeUtils.hasEncryptedExtension(music.getFilePath()) && music.isLocalAvailable())
        {
            return false;
        }
        if (isOverMaxFileSize(music.getKgFile().getFileSize()))
        {
            return false;
        }
        // 过滤已存在云盘的音乐
        return !checkLocalMusicInCloud(music, false);
    }

    public boolean isUploadedLocal(LocalMusic music)
    {
        return isLocalMusicUploaded(music, false);
    }

    // 判断指定的本地歌曲是否已在上传列表中
    public boolean isLocalMusicUploaded(LocalMusic music, boolean bForce)
    {
        if (music == null)
        {
            return false;
        }
        long musicId = LocalMusicUtils.getMusicId(music);
        String key = getLocalMusicKey(music);

        if (bForce && (uploadsById.isEmpty() || uploadsByKey.isEmpty()))
        {
            refreshUploads();
        }
        if (uploadsById.containsKey(musicId))
        {
            return uploadsById.get(musicId).getQuality() == music.getKgFile().getQuality();
        }
        if (uploadsByKey.containsKey(key))
        {
            return uploadsByKey.get(key).getQuality() == music.getKgFile().getQuality();
        }

        return false;
    }

    public ArrayList<LocalMusic> getLocalCloudMusics()
    {
        return getFilteredLocalMusic(false);
    }

    private List<LocalMusic> getAllLocalMusic()
    {
        return LocalMusicUtils.getLocalMusicList();
    }

    // 筛选可上传到云盘的本地歌曲
    public ArrayList<LocalMusic> getFilteredLocalMusic(boolean includeUploaded)
    {
        // Modes 1 and 2 and a state of 0 all return an empty list. Since getCurrentState reports
        // -1 outside mode 4, the state test only filters in that mode.
        if (getCloudMode() != 2 && getCloudMode() != 1 && getInstance().getCurrentState() != 0)
        {
            Map<Long, String> labels = new HashMap<Long, String>();
            // The first label seen for each local id is kept; later entries with the same id are
            // ignored.
            for (SongEntity entity : LocalMusicManager.songList.getList())
            {
                if (entity.getLocalId() > 0L && !labels.containsKey(entity.getLocalId()))
                {
                    labels.put(entity.getLocalId(), entity.getLabel());
                }
            }
            if (getAllLocalMusic() == null)
            {
                return new ArrayList<LocalMusic>();
            }
            ArrayList<LocalMusic> list = new ArrayList<LocalMusic>(getAllLocalMusic());
            Iterator<LocalMusic> iterator = list.listIterator();
            Map<Long, LocalMusic> added = new HashMap<Long, LocalMusic>();
            while (iterator.hasNext())
            {
                LocalMusic music = iterator.next();
                boolean removed = false;
                if (!shouldUploadLocal(music))
                {
                    iterator.remove();
                    removed = true;
                }
                else if (!includeUploaded && isUploadedLocal(music))
                {
                    iterator.remove();
                    removed = true;
                }
                if (!removed)
                {
                    long musicId = LocalMusicUtils.getMusicId(music);
                    // Songs are deduplicated by musicId, so only the first survivor per id stays
                    // in the list.
                    if (added.containsKey(musicId))
                    {
                        iterator.remove();
                        continue;
                    }
                    if (music.getKgFile() != null)
                    {
                        // The quality level is set on the KGFile before canUploadLocalMusic runs,
                        // so that check sees the fresh level.
                        int level = QualityIconHelper.detectQualityWithSize(music.getKgFile().getBitrate(), music.getKgFile().getSampleRate(), music.getKgFile().getBitDepth(), music.getKgFile().getExtName(), music.getKgFile().getFileSize(), music.getKgFile().getDuration());
                        music.getKgFile().setQualityLevel(level);
                    }
                    if (!canUploadLocalMusic(music))
                    {
                        iterator.remove();
                        continue;
                    }
                    if (labels.containsKey(music.getLocalId()))
                    {
                        music.setLabel(labels.get(music.getLocalId()));
                    }
                    added.put(musicId, music);
                }
            }
            return list;
        }
        return new ArrayList<LocalMusic>();
    }

    /**
     * id is looked up among server ids first; path then goes against filesByHash, which is keyed
     * by cloud hash.
     */
    public MusicCloudFile getCloudFileByIdOrPath(long id, String path) {
        if (filesByServerId.containsKey(id)) {
            return filesByServerId.get(id);
        }
        return filesByHash.get(path);
    }

    public boolean settingAllows(BackupMusicItem item)
    {
        // Delegates to BackupSettings.updateSelection and answers false until settings are loaded.
        return settings != null ? settings.updateSelection(item) : false;
    }

    public boolean isSettingEnabled()
    {
        return settings != null ? settings.isLocalAvailable() : false;
    }

    public void setPrimarySettingEnabled(boolean enabled)
    {
        if (settings != null)
        {
            settings.setCloudEnabled(enabled);
        }
    }

    public void setSettingEnabled(boolean enabled)
    {
        if (settings != null)
        {
            settings.setLocalEnabled(enabled);
        }
    }

    public void setAutoBackupEnabled(boolean enabled)
    {
        if (settings != null)
        {
            settings.setFlowEnabled(enabled);
        }
    }

    public void setBackupOptionEnabled(boolean enabled)
    {
        if (settings != null)
        {
            settings.setPackageEnabled(enabled);
        }
    }

    public boolean isPrimarySettingEnabled()
    {
        return settings != null ? settings.isCloudAvailable() : false;
    }

    public boolean isSettingFlagCombined()
    {
        // True only when the cloud or the local setting is available and the flow setting is on;
        // for example, cloud available with flow off gives false.
        return settings != null ? (isPrimarySettingEnabled() || isSettingEnabled()) && settings.isFlowEnabled() : false;
    }

    public boolean settingContains(String settingStr)
    {
        return settings != null ? settings.isKeySelected(settingStr) : false;
    }

    public int getSettingCount()
    {
        return settings != null ? settings.getSelectedCount() : 0;
    }

    public boolean settingAllowsCode(int settingCode)
    {
        return settings != null ? settings.isIdSelected(settingCode) : false;
    }

    // 读取本地缓存的设置后同步备份
    private void loadSettingsAsync(final long accountId)
    {
        Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, BackupSettings>()
        {
            @Override
            public BackupSettings call(Object o)
            {
                loadCanUploadCache(accountId);
                return loadSetting(accountId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BackupSettings>()
        {
            @Override
            public void call(BackupSettings backupSettings)
            {
                MusicCloudBackupManager.getInstance().syncAll();
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable o)
            {
            }
        });
    }

    public void loadNoUploadCaches(final long id)
    {
        // Only a null cache is loaded, so calling again while a cache is already loaded does
        // nothing for it.
        if (noUploadCache == null)
        {
            // The work runs on Schedulers.io() when called on the main thread,
            // otherwise Schedulers.immediate() runs it on the calling thread.
            Scheduler scheduler = DisplayUtils.isMainThread() ? Schedulers.io() : Schedulers.immediate();
            Observable.just((Object) null).observeOn(scheduler).map(new Func1<Object, Object>()
            {
                @Override
                public Object call(Object o)
                {
                    Context context = KGCommonApplication.getContext();
                    // Stored per account, so account 1001 reads cannotupload_cache_1001; a missing
                    // entry becomes an empty set.
                    noUploadCache = (HashSet<Object>) CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).getAsObject("cannotupload_cache_" + id);
                    if (noUploadCache == null)
                    {
                        noUploadCache = new HashSet<Object>();
                    }
                    return null;
                }
            }).subscribe(new Action1<Object>()
            {
                @Override
                public void call(Object o)
                {
                    // Only the first cache announces itself; no event follows the load of
                    // noUploadLocalCache.
                    EventBus.getDefault().post(new NoUploadCacheLoadedEvent());
                }
            });
        }
        if (noUploadLocalCache == null)
        {
            Scheduler scheduler = DisplayUtils.isMainThread() ? Schedulers.io() : Schedulers.immediate();
            Observable.just((Object) null).observeOn(scheduler).map(new Func1<Object, Object>()
            {
                @Override
                public Object call(Object o)
                {
                    Context context = KGCommonApplication.getContext();
                    noUploadLocalCache = (HashSet<String>) CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).getAsObject("cannotupload_local_cache_" + id);
                    if (noUploadLocalCache == null)
                    {
                        noUploadLocalCache = new HashSet<String>();
                    }
                    return null;
                }
            }).subscribe(new Action1<Object>()
            {
                @Override
                public void call(Object o)
                {
                }
            }, new Action1<Throwable>()
            {
                @Override
                public void call(Throwable o)
                {
                }
            });
        }
    }

    /**
     * Saves even when the cache is null; the save task then finds nothing and returns.
     */
    public void clearLocalNoUpload()
    {
        if (noUploadLocalCache != null)
        {
            noUploadLocalCache.clear();
        }
        saveLocalNoUpload();
    }

    public void saveLocalNoUpload()
    {
        saveLocalNoUploadCache(userId);
    }

    // 已有fileId时以fileId为键，否则以传入的路径为键
    public void addNoUpload(long fileId, String fullPath)
    {
        // The change stays in memory; saveLocalNoUpload or saveLocalNoUploadCache must run for it
        // to reach the cache file.
        HashSet<String> cache = noUploadLocalCache;
        if (cache == null)
            return;
        if (fileId > 0L) {
            cache.add(String.valueOf(fileId));
        } else {
            cache.add(fullPath);
        }
    }

    /**
     * path is compared with each local song's parent folder, so a whole folder is removed at once.
     * A song with a fileId above zero loses only that key; otherwise its file name is removed. The
     * result is saved afterwards.
     */
    public void removeNoUploadByPath(String path)
    {
        if (noUploadLocalCache == null)
            return;

        for (LocalMusic music : new ArrayList<LocalMusic>(LocalMusicManager.localMusicList.getList()))
        {
            String parentPath = "";
            if (music.getKgFile() != null)
            {
                parentPath = music.getKgFile().getParentPath();
            }
            if (!TextUtils.isEmpty(parentPath) && parentPath.equals(path))
            {
                long fileId = LocalMusicUtils.getFileId(music);
                String key = LocalMusicUtils.getFileName(music);
                if (fileId > 0L)
                {
                    noUploadLocalCache.remove(String.valueOf(fileId));
                    continue;
                }
                noUploadLocalCache.remove(key);
            }
        }
        saveLocalNoUploadCache(userId);
    }

    public boolean isNoUpload(long fileId, String filePath) {
        HashSet<String> cache = noUploadLocalCache;
        if (cache == null)
            return false;

        if (fileId > 0L) {
            return cache.contains(String.valueOf(fileId));
        }
        return cache.contains(filePath);
    }

    /**
     * The write runs on TaskExecutor and saves the noUploadCache set held when it was queued.
     */
    public void saveNoUpload(final long id)
    {
        final HashSet<Object> cache = noUploadCache;
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (cache == null)
                    return;

                Context context = KGCommonApplication.getContext();
                CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).put("cannotupload_cache_" + id, cache);
            }
        });
    }

    /**
     * The set is captured when the call is made, so clearing the field afterwards, as logout does,
     * still writes the captured set; changes made to that set before the task runs are written
     * too.
     */
    public void saveLocalNoUploadCache(final long id)
    {
        final HashSet<String> cache = noUploadLocalCache;
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (cache == null)
                    return;

                Context context = KGCommonApplication.getContext();
                CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).put("cannotupload_local_cache_" + id, cache);
            }
        });
    }

    /**
     * Reads the settings field when the task runs, unlike saveBackupSettings, which captures it at
     * call time; both write under the same setting_ key.
     */
    public void saveSettingCache(final long id)
    {
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (settings == null)
                    return;

                Context context = KGCommonApplication.getContext();
                CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).put("setting_" + id, settings);
            }
        });
    }

    /**
     * Runs on the io thread inside loadSettingsAsync; a missing entry gives an empty map.
     */
    private void loadCanUploadCache(long id)
    {
        Context context = KGCommonApplication.getContext();
        canUploadCache = (HashMap<Integer, Integer>) CacheManager.get(
                new FileHelper2(context.getFilesDir(), "music_cloud"))
                .getAsObject("canupload_cache_" + id);
        if (canUploadCache == null)
        {
            canUploadCache = new HashMap<Integer, Integer>();
        }
    }

    /**
     * Reads canUploadCache when the task runs, not when it is queued.
     */
    public void saveCanUploadCache(final long accountId)
    {
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Context context = KGCommonApplication.getContext();
                CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).put("canupload_cache_" + accountId, canUploadCache);
            }
        });
    }

    /** Keeps the backup settings for the account, where loadSetting reads them. */
    public void saveBackupSettings(final long id)
    {
        final BackupSettings toSave = settings;
        if (toSave == null)
        {
            return;
        }
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Context context = KGCommonApplication.getContext();
                CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).put("setting_" + id, toSave);
            }
        });
    }

    /**
     * Assigns the field as well as returning it; a missing entry yields a new BackupSettings.
     */
    private BackupSettings loadSetting(final long id)
    {
        Context context = KGCommonApplication.getContext();
        settings = (BackupSettings) CacheManager.get(new FileHelper2(context.getFilesDir(), "music_cloud")).getAsObject("setting_" + id);
        if (settings == null)
        {
            settings = new BackupSettings();
        }
        return settings;
    }

    public boolean isCloudSettingsAvailable()
    {
        if (settings == null)
            return false;

        return settings.isAvailable();
    }

    public HashSet<String> getSettingStrings()
    {
        if (settings != null)
        {
            return settings.getSelectedKeys();
        }
        return null;
    }

    public HashSet<Integer> getSettingIntegers()
    {
        if (settings != null)
        {
            return settings.getSelectedIds();
        }

        return null;
    }

    public boolean isSkipped(long fileId, String filePath)
    {
        HashSet<String> keys = skippedKeys;
        if (keys == null)
        {
            return false;
        }
        // The fileId is always tested as text, so 0 tests the key "0", and the path is tested as
        // well.
        return keys.contains(String.valueOf(fileId)) || skippedKeys.contains(filePath);
    }

    public void removeSkipped(long fileId, String filePath)
    {
        HashSet<String> keys = skippedKeys;
        if (keys == null)
        {
            return;
        }
        // Removes only one key, chosen by the fileId's sign, while isSkipped tests both.
        if (fileId > 0L)
        {
            keys.remove(String.valueOf(fileId));
        }
        else
        {
            keys.remove(filePath);
        }
    }

    public static boolean canUploadLocalMusic(LocalMusic music)
    {
        // Needs a non-null KGFile. The cloud test passes required as true and may reload the cloud
        // list.
        return music.isLocalAvailable() && !FileTypeUtils.hasEncryptedExtension(music.getFilePath())
                && isSupportedFormat(music.getKgFile().getExtName()) && !getInstance().isUploadedLocal(music)
                && !getInstance().isLocalMusicInCloud(music);
    }

    public HashMap<KGSong, Boolean> getSongStateMap()
    {
        return songStateMap;
    }

    public void setSongStateMap(HashMap<KGSong, Boolean> songStateMap)
    {
        this.songStateMap = songStateMap;
    }

    private void debugLog(String msg)
    {
        if (DebugLog.isEnabled())
        {
            DebugLog.print("MusicCloudManager", msg);
        }
    }

    /**
     * With required, an empty filesByMusicId triggers a database reload; fileId <= 0 is never in
     * the cloud.
     */
    public boolean isCloudById(@IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long fileId, boolean required) {
        if (getCloudSongCount() == 0) {
            return false;
        }
        if (filesByMusicId.size() == 0 && required) {
            getCloudFileArrayList(true);
        }
        if (fileId > 0L) {
            return filesByServerId.containsKey(fileId);
        }
        return false;
    }

    /**
     * With required, an empty filesByMusicId triggers a database reload; audioId <= 0 is never in
     * the cloud.
     */
    public boolean isCloudByAudioId(@IntRange(from = -9223372036854775808L, to = 9223372036854775807L) long audioId, boolean required) {
        if (getCloudSongCount() == 0) {
            return false;
        }
        if (filesByMusicId.size() == 0 && required) {
            if (DebugLog.enabled) {
                DebugLog.print("cloudTrace", "isMusicCloudFromAudioId do getMusicCloudFileArrayList()..." + audioId);
            }
            getCloudFileArrayList(true);
        }
        if (audioId > 0L) {
            return filesByAudioId.containsKey(audioId);
        }
        return false;
    }

    /**
     * Lookups here pass required=false and never reload the cloud list. A hash query on an empty
     * filesByHash is answered false. The order is fileId, then audioId, then hash.
     */
    @Override
    public boolean isCloudByQuery(MusicCloudQueryParamsEntity query) {
        if (getCloudSongCount() != 0 && query != null) {
            if (query.getFirstId() > 0L && isCloudById(query.getFirstId(), false)) {
                return true;
            }
            if (query.getLastId() > 0L && isCloudByAudioId(query.getLastId(), false)) {
                return true;
            }
            if (!TextUtils.isEmpty(query.getText())) {
                if (filesByHash.size() == 0) {
                    return false;
                }
                if (filesByHash.containsKey(query.getText())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public MusicCloudInfo getCloudInfoByQuery(MusicCloudQueryParamsEntity query) {
        // Unlike isCloudByQuery it ignores the stored song count and never reloads; each key falls
        // through to the next when its map has no entry.
        if (query == null) {
            return null;
        }
        if (query.getFirstId() > 0L) {
            MusicCloudFile file = getCloudFileByServerId(query.getFirstId());
            if (file != null) {
                return file.getMusicCloudInfo();
            }
        }
        if (query.getLastId() > 0L) {
            MusicCloudFile musicCloudFile = filesByAudioId.get(query.getLastId());
            if (musicCloudFile != null) {
                return musicCloudFile.getMusicCloudInfo();
            }
        }
        if (!TextUtils.isEmpty(query.getText())) {
            MusicCloudFile musicCloudFile = filesByHash.get(query.getText());
            if (musicCloudFile != null) {
                return musicCloudFile.getMusicCloudInfo();
            }
        }
        return null;
    }

    public static String getSupportedExtensions()
    {
        // Lowercase, comma-separated, with no dots or spaces, because isSupportedFormat compares
        // each piece exactly.
        return "mp3,m4a,wma,ogg,aac,wav,ape,flac,m4r,amr,asf,dsd,dsf,dst,dff";
    }

    public static int adjustByFlag(boolean increase, int value)
    {
        // Example: (true, 4) gives 5 and (false, 4) gives 3; there is no bound, so
        // Integer.MAX_VALUE plus one wraps to Integer.MIN_VALUE.
        return increase ? value + 1 : value - 1;
    }

    /**
     * Does nothing here; syncCloudFilesInternal calls it last with the rows read before the
     * rewrite and the new result.
     */
    public void onCloudFilesChanged(ArrayList<MusicCloudFile> old, ArrayList<MusicCloudFile> latest) {

    }

    public boolean isNonFatalCode(int errCode)
    {
        // Inclusive range: 1006 and 1012 give true, while 1007 through 1011 give false.
        return errCode < 1007 || errCode > 1011;
    }

    /**
     * Forwards to MusicCloudUploadManager.onNetworkSwitch only when connectivity changed and the
     * device is now disconnected; gaining a connection is ignored.
     */
    public static class MusicUploadSysBroadCast extends BroadcastReceiver {
        private WeakReference<MusicCloudManager> managerRef;

        public MusicUploadSysBroadCast(MusicCloudManager musicUploadInstance) {
            this.managerRef = new WeakReference<MusicCloudManager>(musicUploadInstance);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
                    && !NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                MusicCloudUploadManager.getInstance().onNetworkSwitch();
            }
        }
    }

    /**
     * Holds the manager weakly and stops if it is gone. On logout the three saves run under the
     * leaving userId before the in-memory caches are dropped; on login the new id is stored before
     * the loads that use it.
     */
    private static class UserSessionReceiver extends BroadcastReceiver {
        private WeakReference<MusicCloudManager> managerRef;

        public UserSessionReceiver(MusicCloudManager manager) {
            this.managerRef = new WeakReference<MusicCloudManager>(manager);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (managerRef.get() == null) {
                return;
            }
            if ("com.zaltatro.viper.user_logout".equals(action)) {
                MusicCloudManager.getInstance().saveCanUploadCache(managerRef.get().userId);
                MusicCloudManager.getInstance().saveNoUpload(managerRef.get().userId);
                MusicCloudManager.getInstance().saveLocalNoUploadCache(managerRef.get().userId);
                managerRef.get().clearNoUploadCaches();
                managerRef.get().setUploadDisabled(false);
                EventBus.getDefault().post(new UserLogoutEvent());
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                managerRef.get().userId = UserVipHelper.getLoginUserId();
                managerRef.get().loadSettingsAsync(managerRef.get().userId);
                managerRef.get().loadNoUploadCaches(managerRef.get().userId);
            }
        }
    }

    /** What checkUpload reports: the check's start, its result and its cancel. */
    public interface CheckListener
    {
        /**
         * Receives the success flag that onSyncFinished passes.
         */
        void onResult(boolean isPurchaseUser);

        void onStart();

        void onCancel();
    }

    /**
     * Start and cancel may reach a callback more than once across syncs; finish reaches it once,
     * after which it is unregistered.
     */
    public interface SyncCallback
    {
        void onSyncStart();

        void onSyncFinished(boolean success);

        void onSyncCancel();
    }

}
