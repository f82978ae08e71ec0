/*
 * Walks device storage for audio files, hands each new one to a background service to add to the
 * local library, and answers whether a song or file record has a playable local copy. A scan runs
 * prepareScan, then one walk (scanAllStorages, or scanPathList over the folder lists that
 * scanFirstFolders and scanUsbFolders build), then finishScan, and each public scan entry point
 * holds scanLock on one shared instance. The walk goes scanEntry, then scanFileOrFolder, then
 * scanSingleFile, then tryAddToLibrary; shouldScanFolder and a depth counter prune folders along
 * the way. Listeners hear of the start, of throttled progress and of completion. The static
 * helpers check local presence through download records, file holder records and a flag cache
 * keyed by file key, and they also keep the download folder setting and the competitor folder
 * config usable.
 */
package com.zaltatro.framework.scan;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.TagGroup;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.scan.AudioScanPaths;
import com.zaltatro.common.scan.ScanHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.ConfigCacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.scanner.LocalScanHelper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scan state lives in instance fields that the walk changes without locks of their own; scanLock
 * serializes the public scan entry points so two walks never interleave on these fields.
 */
public class ScanUtil {
    /**
     * Created lazily by getInstance; the first caller's context is the one kept.
     */
    private static ScanUtil instance;
    private final Context context;
    /**
     * Created fresh in prepareScan and released in finishScan; tryAddToLibrary calls it, so it is
     * null until the first prepareScan.
     */
    private ScanHelper scanner;
    /**
     * Lowercase extensions without the leading dot, filled once by the constructor and read by
     * isAudioFile.
     */
    private HashSet<String> audioExtensions;

    // 文件夹相关
    private final ArrayList<String> pendingFolders = new ArrayList<>(0);
    /**
     * Lowercased paths of folders already scanned directly in this run; shouldScanFolder rejects
     * them so the root walk does not scan them again. Cleared at the end of scanAllStorages and in
     * clearState.
     */
    private HashSet<String> scannedCompetitorPaths = new HashSet<>(0);
    /**
     * Paths already in the library, filled by LocalMusicDao.splitLocalPaths in prepareScan;
     * scanSingleFile looks files up by lowercased path, so a hit requires lowercase entries.
     */
    private final Set<String> foundPaths = new HashSet<>();
    /**
     * Media-store folders outside the default roots and the blacklist, keyed by lowercased path
     * with the original path as value; scanFileOrFolder skips audio files whose parent is a key
     * here unless forceAll is set.
     */
    private final HashMap<String, String> mediaFolders = new HashMap<>();
    /**
     * Library entries that prepareScan splits out and scanAllAudios deletes before walking;
     * finishScan empties it again.
     */
    private final List<LocalMusic> localMusics = new CopyOnWriteArrayList<>();
    /**
     * Folders from AudioPlaybackUtils.getIgnoredFolders, matched exactly by isExcludedFolder.
     */
    private HashSet<String> excludedFolders;
    /**
     * Element 0 of AudioScanPaths.getPathSets(); isInRepeatStorage uses its entries as prefixes,
     * shouldScanFolder as text to search, and a user scan as roots whose library entries are
     * deleted.
     */
    private HashSet<String> blackListPaths = null;
    /**
     * Default scan roots; scanAllStorages walks each existing one recursively and keeps media
     * folders under them out of mediaFolders.
     */
    private ArrayList<String> repeatStorages;
    /**
     * This field and cacheDirSecondary stay null in this class; equalsIgnoreCase with null is
     * false, so neither cache exemption in shouldScanFolder matches.
     */
    private String cacheDirPrimary = null;
    private String cacheDirSecondary = null;

    // 监听器
    private final HashSet<ScanListener> listeners = new HashSet<>();
    /**
     * Guards listeners; every notify method iterates the set while holding it, so a listener
     * callback must not add or remove listeners, which would change the HashSet during iteration.
     */
    private final byte[] listenerLock = new byte[0];

    // 扫描状态
    private boolean isScanning = false;
    /**
     * True for the whole of scanUsbFolders; isScanActive reports false while it is set.
     */
    private boolean isScanningUsb = false;
    /**
     * Set by stopScan and cleared by prepareScan, so a stop affects only the current run;
     * scanEntry checks it for each child, scanSingleFile for each file and scanPathList for each
     * path.
     */
    private boolean isStopped = false;
    /**
     * Cleared in prepareScan; the auto-scan interrupted flag is lowered only while this is false.
     */
    private boolean autoScanDone = false;
    /**
     * Together with cachedDownloadPrefix, a static cache for isInDownloadDir: the prefix is read
     * from settings on the first call and then again only when forceRefresh is passed.
     */
    private static boolean initialized = false;
    private static String cachedDownloadPrefix = "";

    // 扫描计数
    private int successCount;
    /**
     * Audio files for which tryAddToLibrary returned false; zeroed by resetCounters.
     */
    private int failCount;
    /**
     * Files newly added through tryAddToLibrary; reportProgress reports early only once this leads
     * reportedCount by at least 10.
     */
    private int pendingReportCount;
    /**
     * Sum of the service task counts already sent to listeners by reportProgress.
     */
    private int reportedCount;

    // 缓存
    private final String cacheFolder;

    /**
     * Serializes scans; scanFirstFolders and scanUsbFolders call scanPathList while holding it,
     * which works because Java monitors are reentrant.
     */
    private final byte[] scanLock;
    /**
     * Set by scanAllAudios from its isUserScan argument and to true by scanFirstFolders; when
     * true, the settings interrupted flag is raised for the run.
     */
    private boolean autoScan;
    /**
     * Passed to the service as its last argument by tryAddToLibrary; each entry point sets it and
     * finishScan puts it back to true.
     */
    private boolean useFilter;
    /**
     * Started in prepareScan and stopped in finishScan.
     */
    private final ConfigCacheManager.ConfigCache configCache;
    /**
     * Wall-clock time of the last progress report; reportProgress waits more than 5 seconds after
     * it before an unforced report.
     */
    private long lastReportTime;
    /**
     * Denominator for the file-count progress mode; it is only ever set to scannedFiles plus 200
     * or reset to 0, so progress in that mode stays below 100.
     */
    private int totalFiles;
    private int scannedFiles;
    /**
     * Bytes of every file passed to scanSingleFile, audio or not; compared with usedStorageBytes
     * in the byte progress mode.
     */
    private long totalBytes;
    /**
     * Path of the last file seen by scanSingleFile, audio or not; null after resetCounters.
     */
    private String currentPath;
    /**
     * Full paths of audio files counted as found, in scan order; guarded by its own monitor
     * together with foundIndex.
     */
    private List<String> foundFiles;
    /**
     * Read cursor for nextFoundFile, advanced on every call.
     */
    private int foundIndex;
    /**
     * Audio files seen by scanSingleFile with isActiveScan set, whatever the outcome.
     */
    private int foundCount;
    /**
     * Used bytes that accumulateStorageUsage sums over scanned roots; zero makes byte-mode
     * progress 0.
     */
    private long usedStorageBytes;
    /**
     * Files for which the service returned 2 in tryAddToLibrary.
     */
    private int skipCount;
    /**
     * Directory nesting counter for scanEntry; callers set it before each top-level call, and
     * scanEntry stops descending once it exceeds 10.
     */
    private int folderDepth;
    /**
     * Kept by reference from setCompetitorFolders; scanAllStorages scans each existing one, one
     * level deep, before the media folders and roots.
     */
    private ArrayList<String> competitorFolders;
    /**
     * Count of found audio files per folder registered by setCompetitorFolders;
     * incrementFoundCount raises only keys already present.
     */
    private final HashMap<String, Integer> folderCounts;

    /**
     * Callbacks run on whatever thread calls the notify method, which for scans is the thread
     * doing the walk, and they run while listenerLock is held. onScanProgress gets, as its first
     * argument, the service task count just added to the reported total, then the success count
     * and the number of audio files seen.
     */
    public interface ScanListener {
        void onScanStart();

        void onScanProgress(int reportedCount, int success, int found);

        void onScanComplete(int reportedCount);

        void onScanStop();
    }

    /**
     * Result of findLocalFileInfo; quality stays 0 when no local file matched.
     */
    public static class LocalFileMatch {
        public boolean isLocal;
        public int quality;
    }

    public static class LocalFlagCache {
        /**
         * Cached result of checkLocalFile, read and written only when its isUiThread argument is
         * true; lookups that find a local record whose path is no longer valid also store false
         * here directly.
         */
        private static ConcurrentHashMap<String, Boolean> fileLocalCache = new ConcurrentHashMap<>();
        private static ConcurrentHashMap<String, Integer> songCountCache = new ConcurrentHashMap<>();

        /**
         * Null and empty keys are ignored; ConcurrentHashMap would throw on a null key.
         */
        public static void putLocalFlag(String fileId, boolean isLocal) {
            if (!TextUtils.isEmpty(fileId)) {
                fileLocalCache.put(fileId, isLocal);
            }
        }

        /**
         * Dropping the entry makes the next isLocalFile for that key query the records again;
         * scanAllAudios does this for the library entries it deletes.
         */
        public static void removeLocalFlag(String fileId) {
            if (fileId != null) {
                fileLocalCache.remove(fileId);
            }
        }

        public static void putCount(String key, int count) {
            if (!TextUtils.isEmpty(key)) {
                songCountCache.put(key, count);
            }
        }

        public static void clearCache() {
        }
    }

    public ScanUtil(Context context) {
        cacheFolder = "cache/";
        scanLock = new byte[0];
        autoScan = false;
        useFilter = true;
        configCache = ConfigCacheManager.getInstance().newCache();
        lastReportTime = 0;
        totalFiles = 0;
        scannedFiles = 0;
        totalBytes = 0;
        currentPath = null;
        foundFiles = new ArrayList<String>();
        foundIndex = 0;
        foundCount = 0;
        usedStorageBytes = 0;
        skipCount = 0;
        folderDepth = 0;
        competitorFolders = new ArrayList<String>();
        folderCounts = new HashMap<String, Integer>();
        this.context = context;
        // LocalScanHelper.init runs once per instance here, while notifyScanComplete releases it
        // after every scan.
        LocalScanHelper.init(context);
        initAudioExtensions();
    }

    /**
     * Lazy singleton: the first context passed is kept and later ones are ignored.
     */
    public static ScanUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScanUtil(context);
        }
        return instance;
    }

    /**
     * The set is matched against lowercased extensions without a leading dot.
     */
    private void initAudioExtensions() {
        audioExtensions = new HashSet<>(8);
        audioExtensions.add("mp3");
        audioExtensions.add("m4a");
        audioExtensions.add("wma");
        audioExtensions.add("ogg");
        audioExtensions.add("aac");
        audioExtensions.add("wav");
        audioExtensions.add("ape");
        audioExtensions.add("flac");
        audioExtensions.add("m4r");
        audioExtensions.add("amr");
        audioExtensions.add("aif");
        audioExtensions.add("dff");
        audioExtensions.add("dsf");
        audioExtensions.add("dts");
        audioExtensions.add("aiff");
    }

    /**
     * Example: FLAC lowercases to flac and matches, while .mp3 with its dot does not.
     */
    public boolean isAudioFile(String extension) {
        return !TextUtils.isEmpty(extension) && audioExtensions != null && audioExtensions.contains(extension.toLowerCase());
    }

    // ==================== 监听器管理 ====================

    public void addListener(ScanListener listener) {
        synchronized (listenerLock) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScanListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    // ==================== 扫描状态控制 ====================

    public boolean isScanActive() {
        // True only between notifyScanStart and notifyScanComplete, for a run that was not stopped
        // and is not a USB scan.
        if (DebugLog.isDebug) {
            DebugLog.debug("Scan", "isStopped: " + isStopped + " isScanning: " + isScanning + " isScanningUsbFolder: " + isScanningUsb);
        }
        return !isStopped && isScanning && !isScanningUsb;
    }

    public void stopScan() {
        if (DebugLog.isDebug) {
            DebugLog.debug("scan", "stopScan");
        }
        // Only raises the flag; the walk notices it at its next check and unwinds, and finishScan
        // still runs afterwards, so listeners still get the final progress and onScanComplete.
        isStopped = true;
    }

    // ==================== 状态查询 ====================

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int count) {
        successCount = count;
    }

    public int getReportedCount() {
        return reportedCount;
    }

    public void setReportedCount(int count) {
        reportedCount = count;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Returns the found path at the cursor and then advances the cursor; an empty list gives the
     * empty string.
     */
    public String nextFoundFile() {
        String filePath = "";
        synchronized (foundFiles) {
            if (foundFiles.size() > 0) {
                // A negative cursor reads the first entry and a cursor past the end reads the
                // last; a cursor exactly equal to the size matches no branch, so that call gives
                // the empty string. Example: with 3 paths, cursors 0, 1 and 2 return them in
                // order, 3 returns empty, and 4 or more return the third.
                if (foundIndex >= 0 && foundIndex < foundFiles.size()) {
                    filePath = foundFiles.get(foundIndex);
                } else if (foundIndex < 0) {
                    filePath = foundFiles.get(0);
                } else if (foundIndex > foundFiles.size()) {
                    filePath = foundFiles.get(foundFiles.size() - 1);
                }
            }
            foundIndex++;
            return filePath;
        }
    }

    // ==================== 进度计算 ====================

    public int getProgress(int mode) {
        // Mode 0 gives scanned bytes over used storage bytes, capped at 99; any other mode gives
        // scannedFiles over totalFiles. Example: 3,000,000,000 of 4,000,000,000 bytes gives 75,
        // and 300 scanned with totalFiles 500 gives 60.
        int progress;
        if (mode == 0) {
            if (usedStorageBytes != 0) {
                // The division is done in double before the int cast, so large byte counts cannot
                // overflow.
                progress = (int) ((double) totalBytes / (double) usedStorageBytes * 100.0d);
                if (progress > 99) {
                    progress = 99;
                }
            } else {
                progress = 0;
            }
        } else {
            progress = totalFiles == 0 ? 0 : (scannedFiles * 100) / totalFiles;
        }
        return progress;
    }

    // ==================== 进度通知 ====================

    public void notifyScanStart(boolean isUserScan) {
        // isScanning is set for every scan, while listeners hear onScanStart only for user scans.
        isScanning = true;
        synchronized (listenerLock) {
            if (isUserScan) {
                for (ScanListener listener : listeners) {
                    if (listener != null) {
                        listener.onScanStart();
                    }
                }
            }
        }
    }

    /**
     * The first argument lands in the listeners' reportedCount parameter; reportProgress passes
     * the task count it has just added.
     */
    public void notifyScanProgress(int error, int success, int found) {
        synchronized (listenerLock) {
            for (ScanListener listener : listeners) {
                if (listener != null) {
                    listener.onScanProgress(error, success, found);
                }
            }
        }
    }

    public void notifyScanComplete(int reportedCount) {
        isScanning = false;
        // Pairs with LocalScanHelper.init in the constructor and runs on every completion, stopped
        // or not.
        LocalScanHelper.release();
        if (DebugLog.isDebug) {
            DebugLog.debug("scan", " onScanCompletion ----: " + reportedCount);
        }
        synchronized (listenerLock) {
            for (ScanListener listener : listeners) {
                if (listener != null) {
                    listener.onScanComplete(reportedCount);
                }
            }
        }
    }

    public void notifyScanResult() {
        // onScanStop goes out only when the run was not stopped, at least one file succeeded, and
        // CommonServiceUtil2.isSpecialPlayback() is false; finishScan calls this only for special
        // scans.
        if (!isStopped && successCount > 0 && !CommonServiceUtil2.isSpecialPlayback()) {
            synchronized (listenerLock) {
                for (ScanListener listener : listeners) {
                    if (listener != null) {
                        listener.onScanStop();
                    }
                }
            }
        }
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    // ==================== 扫描准备 & 结束 ====================

    private void prepareScan(boolean isUserScan) {
        // Must run before any walk: it clears the stop flag, zeroes counters and path sets, tells
        // listeners, and creates the ScanHelper that tryAddToLibrary uses and finishScan releases.
        if (DebugLog.isDebug) {
            DebugLog.debug("scan", "准备扫描");
        }
        isStopped = false;
        autoScanDone = false;
        // Counters are zeroed before listeners are told, so a progress query made during
        // onScanStart already sees zeros.
        resetCounters();
        clearState();
        CommonServiceUtil2.setBooleanPair(false, false);
        notifyScanStart(isUserScan);
        configCache.start();
        scanner = new ScanHelper(context);
        excludedFolders = AudioPlaybackUtils.getIgnoredFolders(context);
        // Element 0 of the path sets is taken as the blacklist; the cast fails if it is not a
        // HashSet.
        blackListPaths = (HashSet<String>) AudioScanPaths.getPathSets().get(0);
        repeatStorages = AudioPlaybackUtils.getDefaultScanPaths();
        // Only user scans delete library entries below blacklisted paths.
        if (blackListPaths != null && blackListPaths.size() > 0 && isUserScan) {
            LocalMusicDao.deleteMusicsUnderPaths(blackListPaths);
        }
        // Runs after clearState, so foundPaths and localMusics are rebuilt from the database for
        // this run only.
        LocalMusicDao.splitLocalPaths(foundPaths, localMusics);
    }

    /**
     * Closes a run in a fixed order: forced final progress report, optional result notice,
     * completion notice, then release of the ScanHelper and the config cache. useFilter goes back
     * to true and localMusics is emptied, so the next entry point starts from defaults.
     */
    private void finishScan(boolean isSpecialScan, boolean isFastScan) {
        CommonServiceUtil2.setBooleanPairAlt(isSpecialScan, isFastScan);
        reportProgress(true);
        if(isSpecialScan){
            notifyScanResult();
        }
        notifyScanComplete(reportedCount);
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-ScanUtil", "扫描完成");
        }
        scanner.release();
        configCache.stop();
        useFilter = true;
        localMusics.clear();
    }

    // ==================== 全量扫描 ====================

    public void scanAllAudios(final boolean isSpecialScan, final boolean isAutoScan, final boolean isUserScan,final boolean scanFolderExist) {
        // Full rescan. The arguments act by position, not by name: isSpecialScan becomes the
        // filter flag of scanAllStorages, isAutoScan decides whether finishScan sends the result
        // notice, isUserScan becomes autoScan and gates the APM report, and scanFolderExist
        // becomes useFilter.
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-ScanUtil", "scanAllAudios isUseFilter " + isSpecialScan + ",isScanSpecialResult " + isAutoScan + ",isAutoScan " + isUserScan+", isUserAdd "+scanFolderExist);
        }
        autoScan = isUserScan;
        useFilter = scanFolderExist;
        // The library is loaded on the caller's thread before the work is queued.
        LibraryManager.loadLibrary();
        // The work runs on TaskExecutor, so this method returns before scanning starts; scanLock
        // then holds the task back behind any scan already running.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (scanLock) {
                    if(DebugLog.isDebug){
                        DebugLog.debug("vz-ScanUtil","scanAllAudios run ");
                    }
                    long startTime = SystemClock.elapsedRealtime();
                    // The interrupted flag is raised before any work and lowered only after the
                    // scan finishes, so a run that never reaches the end leaves it set.
                    if (isAutoScan()) {
                        SettingPreferences.getInstance().setAutoScanInterrupted(true);
                    }
                    // prepareScan(true) treats every full rescan as a user scan, so listeners get
                    // onScanStart and library entries under blacklisted paths are deleted.
                    prepareScan(true);
                    // Entries that splitLocalPaths placed in localMusics are deleted from the
                    // library and download tables, and their tasks, track ids and cached flags are
                    // cleared, before deleteMusicsNotInSet runs.
                    LocalMusicDao.deleteMusics(localMusics);
                    DownloadTaskDao.deleteLocalMusics(localMusics);
                    clearLocalMusics(localMusics);
                    LocalMusicDao.deleteMusicsNotInSet();
                    // Through the chain of positional arguments, each new file reaches
                    // CommonServiceUtil2.addFileFlags as (path, isSpecialScan, true, false,
                    // useFilter), except that files directly in a folder ending in the USB
                    // subfolder name get true in the fourth place.
                    scanAllStorages(isSpecialScan, false);
                    finishScan(isAutoScan, false);
                    if (DebugLog.isDebug) {
                        DebugLog.info("scan", "扫描完成 耗时：" + (SystemClock.elapsedRealtime() - startTime));
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.error("TestinExternalLog", "TestinLog-Event>>>> ID Scan, Key scanall, Value " + (SystemClock.elapsedRealtime() - startTime));
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.error("TestinExternalLog", "TestinLog-Event>>>> ID Scan, Key scancount, Value " + successCount);
                    }
                    // autoScanDone is cleared by prepareScan, so this lowers the flag raised at
                    // the start of the run.
                    if (isAutoScan() && !autoScanDone) {
                        SettingPreferences.getInstance().setAutoScanInterrupted(false);
                    }
                    // APM is reported only for user scans that were not stopped; state_1 is 3
                    // here, against 1 in scanFirstFolders and 4 in scanUsbFolders, and sap is 1
                    // because this branch requires isUserScan.
                    if (!isStopped && isUserScan) {
                        ApmReporter reporter = ApmReporter.getInstance();
                        reporter.startData(ApmDataEnum.APM_SCAN, startTime);
                        Bundle bundle = new Bundle();
                        bundle.putString("state_1", "3");
                        bundle.putString("sap", isUserScan ? "1" : "2");
                        bundle.putString("sf", "" + getSuccessCount());
                        reporter.reportBundle(ApmDataEnum.APM_SCAN, bundle);
                        reporter.endData(ApmDataEnum.APM_SCAN, -2L);
                    }
                }
            }
        });
    }

    /**
     * Clears per-entry side state for each non-null LocalMusic; a null list or null entries are
     * skipped.
     */
    private void clearLocalMusics(List<LocalMusic> musics) {
        if (musics == null) return;
        for (int i = 0; i < musics.size(); i++) {
            LocalMusic music = musics.get(i);
            if (music != null) {
                // Called for its effect on the task for this file id; its return value is not
                // used.
                DownloadFacade.isTaskStarted(music.getFileId(), 6, true);
                DownloadTaskDao.deleteByIdentity(music.getLocalId(), music.getFileId(), 0);
                BackgroundServiceUtil.removeTrackId(music.getTrackId());
                KGFile file = music.getKGFile();
                if (file != null) {
                    // Removing the cached flag makes the next isLocalFile for this key query again
                    // instead of returning an old true.
                    LocalFlagCache.removeLocalFlag(file.getFileKey());
                }
            }
        }
    }

    /**
     * True when the path lies under a default root or a blacklisted path, ignoring case; either
     * list may be null, which startsWithAny treats as no match.
     */
    private boolean isInRepeatStorage(String path) {
        return startsWithAny(path, repeatStorages) || startsWithAny(path, blackListPaths);
    }

    /**
     * Case-insensitive prefix test; a null or empty string or a null collection gives false, while
     * a null element inside the collection would throw. Example: /Storage/Emulated/0/Music against
     * /storage/emulated/0/ gives true.
     */
    public static boolean startsWithAny(String wholeStr, Collection<String> paths) {
        if (TextUtils.isEmpty(wholeStr)) {
            return false;
        }
        if (paths == null) {
            return false;
        }
        for (String path : paths) {
            if (wholeStr.toLowerCase().startsWith(path.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in four steps: collect media-store folders, measure root storage, scan competitor and
     * media folders one level deep, then walk every root recursively. The direct passes fill
     * scannedCompetitorPaths and mediaFolders, and the root walk checks both to skip folders
     * already scanned.
     */
    private void scanAllStorages(boolean useFilters, boolean forceScan) {
        ArrayList<String> repeatStorages = this.repeatStorages;
        // A media-store folder is kept only if it still exists, is not a competitor folder, and is
        // not under a default root or blacklisted path.
        List<TagGroup> tagGroups = DatabaseQuery.queryMediaFolders(context);

        for (TagGroup group : tagGroups) {
            if (FileUtils.exists(group.getName())) {
                String folderPath = group.getName();
                boolean inRepeatStorage = isInRepeatStorage(folderPath);
                if (DebugLog.isDebug) {
                    DebugLog.debug("vz-ScanUtil", "folderPath: " + folderPath + " isInRepeatStorages: " + inRepeatStorage);
                }
                // Folders under the default roots are left to the recursive root walk.
                if (!competitorFolders.contains(folderPath) && !inRepeatStorage) {
                    mediaFolders.put(folderPath.toLowerCase(), folderPath);
                }
            }
        }

        // A set, so equal File paths among the roots are walked once.
        HashSet<File> rootFiles = new HashSet<>();
        for (String path : repeatStorages) {
            File file = new FileHelper2(path);
            if (file.exists()) {
                rootFiles.add(file);
                // Used bytes of each existing root are summed as the denominator for byte
                // progress.
                accumulateStorageUsage(path);
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-ScanUtil", "======onScanAll竞品路径======");
        }
        for (String folder : competitorFolders) {
            if (DebugLog.isDebug) {
                DebugLog.debug("vz-ScanUtil", "竞品路径：--" + folder);
            }
            File file = new FileHelper2(folder);
            if (file.exists()) {
                // Competitor folders pass their own path plus a slash as rootPath, which is what
                // lets incrementFoundCount credit them in folderCounts.
                scanDirectory(file, useFilters, forceScan, true);
            }
            // Stored lowercased because shouldScanFolder compares it with a lowercased folder
            // path.
            if (!scannedCompetitorPaths.contains(folder) && !repeatStorages.contains(folder)) {
                scannedCompetitorPaths.add(folder.toLowerCase());
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-ScanUtil", "======onScanAll媒体库======");
        }
        synchronized (mediaFolders) {
            // Each step is wrapped so a ConcurrentModificationException from the iterator is
            // logged and the loop carries on with the next hasNext check.
            for (Iterator<Map.Entry<String, String>> iterator = mediaFolders.entrySet().iterator(); iterator.hasNext(); ) {
                try {
                    Map.Entry<String, String> entry = iterator.next();
                    String folder = entry.getValue();
                    if (DebugLog.isDebug) {
                        DebugLog.debug("vz-ScanUtil", "媒体库：--" + folder);
                    }
                    File file = new FileHelper2(folder);
                    if (file.exists()) {
                        // Media folders pass an empty rootPath, so their files are not counted in
                        // folderCounts.
                        scanDirectory(file, useFilters, forceScan, false);
                    }
                    if (!scannedCompetitorPaths.contains(folder) && !repeatStorages.contains(folder)) {
                        scannedCompetitorPaths.add(folder.toLowerCase());
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-ScanUtil", "======onScanAll扫描根目录======");
        }
        for (File file : rootFiles) {
            if (DebugLog.isDebug) {
                DebugLog.debug("scan", "根目录：--" + file.getAbsolutePath());
            }
            // Depth restarts at 0 for each root, so the walk covers the root and up to nine nested
            // levels below it.
            folderDepth = 0;
            try {
                // Roots are walked with isRoot false, so .nomedia counts below SDK 19 and large
                // folders use the name test, and with forceAll false, so audio files in
                // mediaFolders are not scanned again.
                scanEntry(file, useFilters, false, false, true, forceScan, false, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so the next scan does not skip these folders.
        scannedCompetitorPaths.clear();
    }

    // ==================== 按路径列表扫描 ====================

    public void scanPathList(boolean isFullScan, boolean forceScan, ArrayList<String> paths,
                             boolean isSkipCheck, boolean isUsbScan, boolean dedup, boolean notify, boolean waitForMediaScan) {
        // useFilter is taken from notify; tryAddToLibrary passes it to the service.
        useFilter = notify;
        // Scans each path as its own top-level entry between prepareScan and finishScan.
        // waitForMediaScan picks a recursive walk (depth 0, isRoot true) or a shallow one (depth
        // 9, isRoot false) that takes only the files directly inside each path.
        synchronized (scanLock) {
            prepareScan(isFullScan);
            // pendingFolders holds the requested paths only while the loop runs and is cleared
            // before finishScan.
            pendingFolders.addAll(paths);
            int totalInactiveCount = paths.size();
            for (int i = 0; i < totalInactiveCount; i++) {
                String path = paths.get(i);
                // The loop stops at the first empty path or at a stop request, and the paths after
                // it are not scanned.
                if (isStopped || TextUtils.isEmpty(path)) {
                    break;
                }
                File file = new FileHelper2(path);
                if (waitForMediaScan) {
                    // Recursive mode: depth 0 allows nine nested levels, isRoot true skips the
                    // .nomedia check and the large-folder name test, and forceAll true scans audio
                    // files even in media-store folders.
                    folderDepth = 0;
                    try {
                        scanEntry(file, forceScan, true, true, false, false, isUsbScan, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shallow mode: the path itself takes the depth to 10, and any subdirectory
                    // would take it to 11 and return at once. Example: for /a/, the file /a/x.mp3
                    // is scanned but /a/b/y.mp3 is not.
                    folderDepth = 9;
                    try {
                        scanEntry(file, forceScan, false, true, true, false, isUsbScan, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            pendingFolders.clear();
            // isSkipCheck decides whether listeners may get onScanStop, and both flags go to
            // CommonServiceUtil2.setBooleanPairAlt.
            finishScan(isSkipCheck, dedup);
        }
    }

    // ==================== 首批文件夹扫描 ====================

    public void scanFirstFolders() {
        // Quick first pass over media-store folders plus configured competitor folders, taking
        // only the files directly inside each folder. Folders under the default roots or the
        // blacklist are left out, and duplicates are dropped ignoring case, keeping the first
        // spelling met.
        synchronized (scanLock) {
            if (DebugLog.isDebug) {
                DebugLog.error("scanTest", "scanFirstSomeFolder start");
            }
            long startTime = SystemClock.elapsedRealtime();
            // Forces auto-scan mode, so the interrupted flag is raised below and the APM sap value
            // is 1.
            autoScan = true;
            useFilter = true;
            LibraryManager.loadLibrary();
            if (isAutoScan()) {
                SettingPreferences.getInstance().setAutoScanInterrupted(true);
            }
            // pathSet keeps the original spellings while deduplicatedPaths holds lowercased forms
            // for the duplicate check. Example: /sdcard/Music/ and /SDCARD/music/ give one entry.
            HashSet<String> pathSet = new HashSet<>();
            HashSet<String> deduplicatedPaths = new HashSet<>();
            List<TagGroup> tagGroups = DatabaseQuery.queryMediaFolders(context);
            for (TagGroup group : tagGroups) {
                if (FileUtils.exists(group.getName())) {
                    String folderPath = group.getName();
                    if (DebugLog.isDebug) {
                        DebugLog.verbose("scan", "media---" + folderPath);
                    }
                    String pathLower = folderPath.toLowerCase();
                    if (!isInRepeatStorage(folderPath) && !deduplicatedPaths.contains(pathLower)) {
                        pathSet.add(folderPath);
                        deduplicatedPaths.add(pathLower);
                    }
                }
            }
            // Config folders come from both competitor config keys, each expanded under every root
            // of path set 1 by parseScanPaths.
            Set<String> configPaths = getConfigFolderMap().keySet();
            for (String configPath : configPaths) {
                if (DebugLog.isDebug) {
                    DebugLog.verbose("scan", "config:" + configPath);
                }
                String pathLower = configPath.toLowerCase();
                if (!isInRepeatStorage(configPath) && !deduplicatedPaths.contains(pathLower)) {
                    pathSet.add(configPath);
                    deduplicatedPaths.add(configPath.toLowerCase());
                    if (DebugLog.isDebug) {
                        DebugLog.log("scan", "competitor path:" + configPath);
                    }
                }
            }
            ArrayList<String> pathList = new ArrayList<>(pathSet);
            if (pathSet.size() > 0) {
                for (String path : pathSet) {
                    File file = new FileHelper2(path);
                    if (file.exists()) {
                        accumulateStorageUsage(path);
                    }
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("scan", "pc competitor scan floder size:" + pathSet.size());
                }
                // Arguments: full scan, so listeners get onScanStart; forceScan true, which
                // reaches the service as its second argument; no result notice; USB flag true;
                // dedup false; and waitForMediaScan false, so each folder is scanned one level
                // deep. The nested synchronized on scanLock inside scanPathList does not block,
                // because this thread already holds it.
                scanPathList(true, true, pathList, false, true, false, useFilter, false);
                if (isAutoScan() && !autoScanDone) {
                    SettingPreferences.getInstance().setAutoScanInterrupted(false);
                }
                // state_1 is 1 for this pass; sf is the success count that scanPathList leaves
                // behind.
                if (!isStopped) {
                    ApmReporter reporter = ApmReporter.getInstance();
                    reporter.startData(ApmDataEnum.APM_SCAN, startTime);
                    Bundle bundle = new Bundle();
                    bundle.putString("state_1", "1");
                    bundle.putString("sap", autoScan ? "1" : "2");
                    bundle.putString("sf", "" + getSuccessCount());
                    reporter.reportBundle(ApmDataEnum.APM_SCAN, bundle);
                    reporter.endData(ApmDataEnum.APM_SCAN, -2L);
                }
            }
        }
    }

    // ==================== USB扫描 ====================

    public void scanUsbFolders() {
        // Recursively scans the fixed music subfolder under every root of path set 1, plus
        // configured competitor folders that are not excluded. isScanningUsb stays set for the
        // whole call, so isScanActive reports false meanwhile.
        synchronized (scanLock) {
            long startTime = SystemClock.elapsedRealtime();
            isScanningUsb = true;
            useFilter = true;
            HashSet<String> usbRootPaths = (HashSet<String>) AudioScanPaths.getPathSets().get(1);
            ArrayList<String> usbScanPaths = new ArrayList<>();
            for (String rootPath : usbRootPaths) {
                // The subfolder name is appended with no separator added; isUsbFolder later
                // recognizes these folders by this same suffix.
                usbScanPaths.add(rootPath + "kugoumusic/");
                if (DebugLog.isDebug) {
                    DebugLog.debug("scan", "usbpath:" + rootPath + "kugoumusic/");
                }
            }
            // Only the main competitor key is read here, while scanFirstFolders also reads the
            // extra key.
            Map<String, String> configFolders = getConfigFolders();
            HashSet<String> excludedFolders = AudioPlaybackUtils.getExcludedFolders(context);
            for (String path : configFolders.keySet()) {
                // Exact string match against AudioPlaybackUtils.getExcludedFolders.
                if (!excludedFolders.contains(path)) {
                    usbScanPaths.add(path);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("scan", "competitor path:" + path);
                    }
                }
            }
            if (usbScanPaths.size() > 0) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("scan", "pc competitor scan floder size:" + usbScanPaths.size());
                }
                // getInstance returns the shared instance, which is this object whenever this
                // method was reached through it.
                ScanUtil scanUtil = ScanUtil.getInstance(KGCommonApplication.getContext());
                // Recursive mode (waitForMediaScan true) with isFullScan false, so listeners get
                // progress and completion but no onScanStart; dedup true goes to
                // setBooleanPairAlt.
                scanUtil.scanPathList(false, false, usbScanPaths, false, true, true, useFilter, true);
                if (!isStopped) {
                    ApmReporter reporter = ApmReporter.getInstance();
                    reporter.startData(ApmDataEnum.APM_SCAN, startTime);
                    Bundle bundle = new Bundle();
                    bundle.putString("state_1", "4");
                    bundle.putString("sap", "1");
                    bundle.putString("sf", "" + getSuccessCount());
                    reporter.reportBundle(ApmDataEnum.APM_SCAN, bundle);
                    reporter.endData(ApmDataEnum.APM_SCAN, -2L);
                }
            }
            isScanningUsb = false;
        }
    }

    /**
     * Adds the used size of the volume that holds path: total blocks minus available blocks, times
     * block size. Example: 1,000,000 blocks with 250,000 available at 4096 bytes adds
     * 3,072,000,000. Errors from StatFs, such as a missing path, are logged and add nothing.
     */
    private void accumulateStorageUsage(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // The block difference is an int and is widened to long before the multiply, so the
            // product cannot overflow an int.
            long recycledBytes = ((long) (statFs.getBlockCount() - statFs.getAvailableBlocks())) * statFs.getBlockSize();
            if (recycledBytes > 0) {
                usedStorageBytes += recycledBytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans only the regular files directly inside directory; subdirectories are ignored and a
     * non-directory does nothing.
     */
    private void scanDirectory(File directory, boolean useFilters, boolean forceScan, boolean isNotification) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        folderDepth = 0;
                        try {
                            if (isNotification) {
                                // By position: isRoot false, forceAll true so media-store folders
                                // are not skipped, standardScan true, and this method's forceScan
                                // reaching the service's fourth argument. Only the competitor pass
                                // passes its directory path as rootPath.
                                scanEntry(file, useFilters, false, true, true, forceScan, false, directory.getAbsolutePath() + "/");
                            } else {
                                scanEntry(file, useFilters, false, true, true, forceScan, false, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 上报扫描进度
     */
    private void reportProgress(boolean forceReport) {
        // Sends progress when forced, or when at least 10 files were added beyond the reported
        // total and more than 5 seconds have passed. Example: pendingReportCount 25, reportedCount
        // 12 and a last report 6 seconds ago give a report, and reportedCount then grows by the
        // service task count, not by the 13 files.
        long currentTime = System.currentTimeMillis();
        if (forceReport || (pendingReportCount - reportedCount >= 10 && currentTime - lastReportTime > 5000)) {
            int taskCount = CommonServiceUtil2.getTaskCount();
            reportedCount += taskCount;
            notifyScanProgress(taskCount, successCount, foundCount);
            lastReportTime = System.currentTimeMillis();
        }
    }

    /**
     * Public so callers can zero the counters; prepareScan calls it at the start of every scan.
     */
    public void resetCounters() {
        successCount = 0;
        failCount = 0;
        totalFiles = 0;
        scannedFiles = 0;
        totalBytes = 0;
        currentPath = null;
        // foundIndex is written under the foundFiles lock because nextFoundFile reads it under
        // that lock.
        synchronized (foundFiles) {
            foundIndex = 0;
        }
        foundCount = 0;
        usedStorageBytes = 0;
        reportedCount = 0;
        pendingReportCount = 0;
        skipCount = 0;
    }

    /**
     * Empties the per-run path sets; foundFiles and its cursor change together under one lock.
     */
    private void clearState() {
        synchronized (foundFiles) {
            foundFiles.clear();
            foundIndex = 0;
        }
        foundPaths.clear();
        localMusics.clear();
        mediaFolders.clear();
        scannedCompetitorPaths.clear();
    }

    /**
     * Returns false to skip a folder. Checks run in order: hidden name, blacklist, .nomedia, cache
     * folders, FileTypeUtils exclusions, fixed ignored directories, and folders already scanned
     * directly in this run. Both callers pass folderName as a path ending in a slash.
     */
    private boolean shouldScanFolder(String folderName, String fileName, boolean forceScan) {
        // fileName is empty when called for an audio file's parent, so this check applies only to
        // directories met during the walk.
        if (!StringUtils.isEmpty(fileName) && fileName.startsWith(".")) {
            return false;
        }
        String folderNameLower = folderName.toLowerCase();
        // A folder is skipped when the text of any blacklist entry contains its lowercased path.
        if (blackListPaths != null && blackListPaths.size() > 0) {
            for (String path : blackListPaths) {
                String pathStr = path.toString();
                if (DebugLog.isDebug) {
                    DebugLog.debug("scan", pathStr);
                }
                if (pathStr.contains(folderNameLower)) {
                    return false;
                }
            }
        }
        // forceScan here is scanEntry's isRoot, or scanFileOrFolder's forceScan; when true, the
        // .nomedia file is ignored.
        if (!forceScan) {
            File nomediaFile = new FileHelper2(folderName, ".nomedia");
            // A .nomedia file hides the folder only below SDK 19; on newer versions it has no
            // effect here.
            if (nomediaFile.exists() && Build.VERSION.SDK_INT < 19) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("scan", "scan nomedia : " + nomediaFile.getAbsolutePath());
                }
                return false;
            }
        }
        // Folders ending in cache/ are skipped unless they equal one of the two cache directory
        // fields or are the cache folder under the app's own fixed folder name.
        if (folderNameLower.endsWith(cacheFolder) && !folderNameLower.equalsIgnoreCase(cacheDirPrimary) && !folderNameLower.equalsIgnoreCase(cacheDirSecondary) && !folderNameLower.endsWith("kugou/" + cacheFolder)) {
            return false;
        }
        if (FileTypeUtils.containsExcludedPath(folderNameLower) || FileTypeUtils.isWechatMediaPath(folderNameLower, fileName)) {
            return false;
        }
        if (CommonConstants.IGNORED_SCAN_DIR.equalsIgnoreCase(folderNameLower)) {
            return false;
        }
        if (CommonConstants.IGNORED_DIR_PRIMARY.equalsIgnoreCase(folderNameLower) || CommonConstants.IGNORED_DIR_SECONDARY.equalsIgnoreCase(folderNameLower)) {
            return false;
        }
        // An empty set lets everything through; otherwise a folder already scanned directly in
        // scanAllStorages is skipped, so its files are not counted twice.
        return scannedCompetitorPaths.size() <= 0 || !scannedCompetitorPaths.contains(folderNameLower);
    }

    /**
     * Exact, case-sensitive match, so stored entries must take the trailing-slash form the callers
     * build.
     */
    private boolean isExcludedFolder(String folderName) {
        return excludedFolders != null && excludedFolders.contains(folderName);
    }

    /**
     * Returns true for any audio file, scanned or skipped, so scanEntry counts it in progress;
     * non-audio files return false after only their size and path are recorded.
     */
    private boolean scanFileOrFolder(File file, boolean useFilters, boolean forceScan, boolean forceAll, boolean standardScan, boolean showNotification, boolean syncScan, String rootPath) {

        if (DebugLog.isDebug) {
            DebugLog.error("trace_scan", file.getAbsolutePath());
        }
        if (FileTypeUtils.isAudioFile(file)) {
            // A trailing slash is added because shouldScanFolder, isExcludedFolder and isUsbFolder
            // all work on that form.
            String parentPath = file.getParent() + "/";
            // 检查父目录是否已被扫描（避免重复扫描）
            if (!forceAll && mediaFolders.containsKey(parentPath.toLowerCase())) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("scan", "no scan 1--------" + file.getAbsolutePath());
                }
                // Skipped audio files still return true and count as scanned.
                return true;
            }
            // 检查目录是否应该扫描
            if (!shouldScanFolder(parentPath, "", forceScan)) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("scan", "no scan 2--------" + file.getAbsolutePath());
                }
                return true;
            }
            // 检查目录是否在排除列表中
            if (isExcludedFolder(parentPath)) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("scan", "no scan 3--------" + file.getAbsolutePath());
                }
                return true;
            }
            // 根据类型选择扫描方式
            if (isUsbFolder(parentPath)) {
                // Files directly in a USB music subfolder pass true into the slot that reaches the
                // service's fourth argument.
                scanSingleFile(file, useFilters, true, standardScan, true, syncScan, rootPath);
            } else {
                scanSingleFile(file, useFilters, true, standardScan, showNotification, syncScan, rootPath);
            }
            return true;
        } else {
            // 非音频文件只累计大小和当前路径
            scanSingleFile(file, useFilters, false, standardScan, showNotification, syncScan, rootPath);
            return false;
        }
    }

    /**
     * Recursive walk whose arguments pass on by position, not by name: isUserTriggered becomes the
     * service's filter flag; isRoot becomes the shouldScanFolder bypass and scanFileOrFolder's
     * forceScan; forceScan becomes forceAll; allowLocal becomes standardScan; showSearchProgress
     * becomes showNotification; excludeRecycle becomes syncScan. A stop request or a null entry
     * returns at once.
     */
    private void scanEntry(File entry, boolean isUserTriggered, boolean isRoot, boolean forceScan, boolean allowLocal, boolean showSearchProgress, boolean excludeRecycle, String rootPath) {
        if (isStopped || entry == null) {
            return;
        }
        if (entry.isDirectory()) {
            String dirPath = entry.getAbsolutePath() + "/";
            // The counter rises before any check, and the caller's value is restored after each
            // child directory, so it tracks nesting, not the number of folders seen.
            folderDepth++;
            if (folderDepth > 10) {
                return;
            }
            // isRoot is passed as the forceScan of shouldScanFolder, so recursive path-list scans
            // ignore .nomedia.
            if (!shouldScanFolder(dirPath, entry.getName(), isRoot)) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("vz-ScanUtil", "过滤目录 " + dirPath);
                }
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("scan", "扫描目录 " + entry.getAbsolutePath());
            }
            // 检查目录是否在排除列表中
            boolean isExcluded = isExcludedFolder(dirPath);
            // 获取子文件列表
            String[] children = entry.list();
            // list() returns null when the directory cannot be read; such folders, like empty
            // ones, are passed over but still count toward progress below.
            if (children != null && children.length > 0) {
                // 子项超过500个时按名称判断是否为目录
                boolean isMediaOnlyFolder = false;
                // Above 500 children outside root mode, a name test replaces the isDirectory call
                // for each child: names without a dot count as folders, so Album recurses and
                // song.mp3 is scanned as a file, while a folder named v1.2 is treated as a file.
                if (children.length > 500 && !isRoot) {
                    isMediaOnlyFolder = true;
                }
                for (String childName : children) {
                    if (isStopped) {
                        return;
                    }
                    // 检查扫描状态
                    if (entry == null || childName == null) {
                        return;
                    }
                    // 创建子文件/文件夹对象
                    File child = new FileHelper2(entry, childName);
                    boolean isDirectory;
                    if (isMediaOnlyFolder) {
                        // 文件名不含"."视为目录
                        String name = child.getName();
                        isDirectory = name.indexOf(".") == -1;
                    } else {
                        isDirectory = child.isDirectory();
                    }
                    // 优化：排除目录且为文件时跳过
                    if (isExcluded && !isDirectory) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("vz-ScanUtil", "filter scan : " + child.getAbsolutePath());
                        }
                        continue;
                    }
                    if (isDirectory) {
                        // 递归扫描子目录（保存并恢复深度计数器）
                        int savedDepth = folderDepth;
                        // A failure in one subtree is logged and the walk goes on with the next
                        // sibling.
                        try {
                            scanEntry(child, isUserTriggered, isRoot, forceScan, allowLocal, showSearchProgress, excludeRecycle, rootPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        folderDepth = savedDepth;

                    } else {
                        // 扫描文件，音频文件计入进度
                        if (scanFileOrFolder(child, isUserTriggered, isRoot, forceScan, allowLocal, showSearchProgress, excludeRecycle, rootPath)) {
                            // Audio files raise both counters, and totalFiles stays 200 ahead, so
                            // file-mode progress never reaches 100. Example: after 50 counted
                            // entries, 50 of 250 gives 20.
                            scannedFiles++;
                            totalFiles = scannedFiles + 200;
                        }
                    }
                }
            }
        } else{
            // 是文件，直接扫描
            scanFileOrFolder(entry, isUserTriggered, isRoot, forceScan, allowLocal, showSearchProgress, excludeRecycle, rootPath);
        }
        // 通知扫描进度
        reportProgress(false);
        // Runs for each single file and for each directory not cut off by depth, the filters or a
        // stop, so directories add to scannedFiles too.
        scannedFiles++;
        totalFiles = scannedFiles + 200;
    }

    /**
     * Records size and current path for every file; for audio files (isActiveScan) it picks
     * between an already-known path, a new add through the service, and a failure. foundCount
     * counts all three outcomes.
     */
    private void scanSingleFile(File file, boolean forceScan, boolean isActiveScan, boolean skipDownloadCheck, boolean isCloudScan, boolean isUserScan, String competitorPath) {
        if (isStopped || file == null) {
            return;
        }
        // 获取文件路径
        String filePath = file.getAbsolutePath();
        String filePathLower = filePath.toLowerCase();
        // 累计文件大小
        totalBytes += file.length();
        currentPath = filePath;
        // 音频文件：检查是否已在媒体库中
        if (isActiveScan) {
            // Known paths are registered again with LocalScanHelper instead of going to the
            // service, and they do not raise pendingReportCount, so they do not bring progress
            // reports forward.
            if (foundPaths != null && foundPaths.contains(filePathLower)) {
                saveFileInfo(file);
                successCount++;
                // 将文件路径添加到已扫描列表
                String sourceFolder = competitorPath;
                // Credited only when competitorPath is a folderCounts key.
                incrementFoundCount(sourceFolder);
                synchronized (foundFiles) {
                    foundFiles.add(filePath);
                }
            } else if (tryAddToLibrary(filePath, forceScan, skipDownloadCheck, isCloudScan)) {
                // 文件添加成功，更新计数
                successCount++;
                pendingReportCount++;
                // 将文件路径添加到已扫描列表
                String sourceFolder = competitorPath;
                incrementFoundCount(sourceFolder);
                synchronized (foundFiles) {
                    foundFiles.add(filePath);
                }
            } else {
                // Covers paths the ScanHelper filtered, any service result other than 1 (including
                // 2, which also raises skipCount), and exceptions.
                failCount++;
            }
            // 更新文件总数
            foundCount++;
        }
    }

    /**
     * Builds the entry from the stored KGFile record when one exists for the path, falling back to
     * the size on disk and a name derived from the path.
     */
    private void saveFileInfo(File file) {
        KGFile kgFile = KGFileDao.findByPath(file.getAbsolutePath());
        String musicHost = "";
        long fileSize = file.length();
        if (kgFile != null) {
            musicHost = kgFile.getMusicName();
            // A stored size of 0 or less is ignored in favour of file.length().
            if (kgFile.getFileSize() > 0) {
                fileSize = kgFile.getFileSize();
            }
        }
        if (TextUtils.isEmpty(musicHost)) {
            musicHost = DisplayUtils.getNameFromPath(file.getAbsolutePath());
        }
        LocalScanHelper.addScannedFile(file.getAbsolutePath(), fileSize, musicHost, false, false, hasCueFile(file.getAbsolutePath()));
    }

    /**
     * Swaps the extension for cue and checks that file exists. Example: /m/song.flac with
     * extension flac becomes /m/song.cue.
     */
    public static boolean hasCueFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Files that FileTypeUtils reports with the kge extension are never paired with a cue
        // file.
        if ("kge".equals(FileTypeUtils.getFileExtension(filePath))) {
            return false;
        }
        String fileExtension = FileUtils.getExtension(filePath);
        if (TextUtils.isEmpty(fileExtension)) {
            return false;
        }
        String cueFilePath = filePath.substring(0, filePath.length() - fileExtension.length()) + "cue";
        // A path that already ends in cue maps to itself and gives false.
        return !cueFilePath.equals(filePath) && new File(cueFilePath).exists();
    }

    /**
     * Every path is marked on the ScanHelper first, and only paths it does not filter go to the
     * service. Result 1 counts as added and 2 as skipped, raising skipCount; anything else, a
     * filtered path or an exception gives false.
     */
    private boolean tryAddToLibrary(String filePath, boolean skipInvalidFile, boolean skipFormatCheck, boolean isCloudScan) {
        try {
            scanner.markPath(filePath);
            // 未被过滤时交给服务处理
            if (!scanner.isFiltered(filePath)) {
                int result = CommonServiceUtil2.addFileFlags(filePath, skipInvalidFile, skipFormatCheck, isCloudScan, useFilter);
                if (result == 1) {
                    return true;
                } else if (result == 2) {
                    // 需要跳过的文件
                    skipCount++;
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each song can cost several database queries through markLocalSongs, and checkLocalFile logs
     * a warning in debug builds when such a lookup runs on the main thread.
     */
    public static void addSongsToList(List<KGSong> songs, boolean isScanResult) {
        if (songs == null) {
            return;
        }
        // Marked on a copy of the list; the songs are the caller's, so their local flags change.
        ArrayList<KGSong> songCopy = new ArrayList<>(songs);
        markLocalSongs(songCopy);
    }

    /**
     * Player states whose current song is null are left out; a null list throws.
     */
    public static void addPlayerSongs(List<PlayerState> playerStates, boolean isScanResult) {
        ArrayList<KGSong> songs = new ArrayList<>();
        for (int i = 0; i < playerStates.size(); i++) {
            KGSong song = playerStates.get(i).getCurrentSong();
            if (song != null) {
                songs.add(song);
            }
        }
        markLocalSongs(songs);
    }

    /**
     * A song is local when a file matching its hash and mix id is local, or failing that when any
     * file with the same display name is local. The list is changed in place and returned; a null
     * element would throw.
     */
    public static List<KGSong> markLocalSongs(List<KGSong> songs) {
        boolean isLocal;
        for (KGSong song : songs) {
            isLocal = isLocalMusic(song.toKGMusic());
            if (!isLocal) {
                // Name fallback, reached only when the hash lookup found nothing local.
                List<KGFile> localFiles = KGFileDao.queryByName(song.getDisplayName(), false);
                if (localFiles != null) {
                    for (KGFile file : localFiles) {
                        if (isLocalFile(file)) {
                            isLocal = true;
                            break;
                        }
                    }
                }
            }
            song.setLocal(isLocal);
        }
        return songs;
    }

    public static void addMusicsForUi(List<KGMusicForUI> musics, boolean isScanResult) {
        ScanResultApplier.applyMusicScan(musics, isScanResult);
    }

    /**
     * True on the first local file for this name and quality mode whose path is still valid. Local
     * files whose path is no longer valid get a cached false, so the next isLocalFile for them
     * answers from the cache.
     */
    public static boolean hasLocalFileByName(String filename, int mode) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        boolean isLocal = false;
        List<KGFile> files = KGFileDao.queryByNameAndQuality(filename, mode);
        if (files != null) {
            for (KGFile file : files) {
                if (isLocalFile(file)) {
                    if (FileUtils.isValidFile(file.getFilePath())) {
                        isLocal = true;
                        break;
                    } else {
                        LocalFlagCache.putLocalFlag(file.getFileKey(), false);
                    }
                }
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("BLUE", "isFileLocalByMusicNameAndQuality " + filename + ": " + isLocal);
        }
        return isLocal;
    }

    /**
     * Looks for a valid local file by hash among local-holder records first, then by name, and
     * returns the first match's quality. It returns without querying only when both inputs are
     * empty.
     */
    public static LocalFileMatch findLocalFileInfo(String hash, String name) {
        LocalFileMatch result = new LocalFileMatch();
        if (TextUtils.isEmpty(hash) && TextUtils.isEmpty(name)) {
            return result;
        }
        List<KGFile> files = KGFileDao.queryByHashAndHolder(hash, FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue());
        if (files != null) {
            for (KGFile file : files) {
                if (isLocalFile(file)) {
                    if (FileUtils.isValidFile(file.getFilePath())) {
                        result.isLocal = true;
                        result.quality = file.getQuality();
                        DebugLog.log("trace_local_song", "hash match : " + file.getFileName() + " hash : " + file.getHash() + " name : " + file.getFileName());
                        return result;
                    } else {
                        LocalFlagCache.putLocalFlag(file.getFileKey(), false);
                    }
                }
            }
        }
        // Reached when no hash match was valid; the name query runs even with an empty name, as
        // long as hash was not empty.
        List<KGFile> nameFiles = KGFileDao.queryByName(name, false);
        if (nameFiles != null) {
            for (KGFile file : nameFiles) {
                if (isLocalFile(file)) {
                    if (FileUtils.isValidFile(file.getFilePath())) {
                        result.isLocal = true;
                        result.quality = file.getQuality();
                        DebugLog.log("trace_local_song", "name match : " + file.getFileName() + " hash : " + file.getHash() + " name : " + file.getFileName());
                        return result;
                    } else {
                        LocalFlagCache.putLocalFlag(file.getFileKey(), false);
                    }
                }
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("BLUE", "isFileLocalByMusicNameAndQuality " + name + ": " + result.isLocal);
        }
        return result;
    }

    /**
     * Requires a hash; checks each file for the hash and mix id through isLocalFile, which may
     * answer from the flag cache.
     */
    public static boolean isLocalMusic(KGMusic music) {
        if (music == null) {
            return false;
        }
        if (!TextUtils.isEmpty(music.getHash())) {
            List<KGFile> files = KGFileDao.queryMusicInMix(music.getHash(), music.getMixId(), false);
            if (files != null) {
                for (KGFile file : files) {
                    if (isLocalFile(file)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same test keyed on the song's hash key through DownloadFacade.
     */
    public static boolean isLocalSong(KGSong song) {
        if (song == null) {
            return false;
        }
        if (!TextUtils.isEmpty(song.getHashKey())) {
            List<KGFile> files = DownloadFacade.getAllFilesByKey(song.getHashKey());
            if (files != null) {
                for (KGFile file : files) {
                    if (isLocalFile(file)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses hasLocalFileEntry, which neither reads nor writes the flag cache, so the answer
     * reflects the current records and disk.
     */
    public static boolean hasLocalCopy(KGMusic music) {
        if (music == null) {
            return false;
        }
        if (music != null && !TextUtils.isEmpty(music.getHash())) {
            List<KGFile> files = DownloadFacade.getAllFilesByKey(music.getHash());
            if (files != null) {
                for (KGFile file : files) {
                    if (hasLocalFileEntry(file)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the file is a plain audio file the scanner takes: it exists and has a basic audio extension. */
    public static boolean isValidAudio(String filePath) {
        return !TextUtils.isEmpty(filePath) && FileTypeUtils.isSupportedAudioName(filePath)
                && new java.io.File(filePath).isFile();
    }

    /**
     * Uses the path itself as the key for DownloadFacade.getAllFilesByKey, then the uncached
     * hasLocalFileEntry check.
     */
    public static boolean hasLocalFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        List<KGFile> files = DownloadFacade.getAllFilesByKey(filePath);
        if (files != null) {
            for (KGFile file : files) {
                if (hasLocalFileEntry(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void addFilesForUi(List<KGFileForUI> files, boolean isScanResult) {
        ScanResultApplier.applyFileScan(files, isScanResult);
    }

    /**
     * Reads and fills the flag cache by calling checkLocalFile with true.
     */
    public static boolean isLocalFile(KGFile file) {
        return checkLocalFile(file, true);
    }

    /**
     * With isUiThread true, a cached flag is returned with no lookup and a computed one is stored;
     * with false, the cache is bypassed both ways. A null file or an empty file key gives false.
     */
    public static boolean checkLocalFile(KGFile file, boolean isUiThread) {
        if (file == null || TextUtils.isEmpty(file.getFileKey())) {
            return false;
        }
        boolean isLocal = false;
        Boolean cachedFlag = isUiThread ? LocalFlagCache.fileLocalCache.get(file.getFileKey()) : null;
        if (cachedFlag != null) {
            isLocal = cachedFlag;
        } else {
            if (DebugLog.isDebug && DisplayUtils.isMainThread()) {
                DebugLog.warn("请不要在主线程调用此方法");
            }
            KGFileDownloadInfo downloadInfo = DownloadFacade.getDownloadInfo(file.getFileKey());
            // Download info decides for files that are not cloud music; cloud files and files with
            // no download info fall to the holder records instead.
            if (downloadInfo != null && !MusicCloudManager.getInstance().isCloudMusic(file.getMixId(), file.getSourceType())) {
                // Only state 1 can make the file local here; any other state leaves it false.
                if (downloadInfo.getDownloadState() == 1) {
                    isLocal = isDownloadedLocal(file);
                }
            } else {
                // A failing holder query is logged and treated as no holders.
                List<FileHolder> holders = null;
                try {
                    holders = FileHolderDao.getHolders(file.getFileId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (holders != null && holders.size() > 0) {
                    for (FileHolder holder : holders) {
                        if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()) {
                            isLocal = true;
                        }
                    }
                }
            }
            // Types 22 and 23 become local only when still not local, while type 24 becomes local
            // whenever download info exists for its download key.
            if (((!isLocal && (file.getFileType() == 22 || file.getFileType() == 23)) || file.getFileType() == 24) && DownloadFacade.getDownloadInfo(file.getDownloadKey()) != null) {
                isLocal = true;
            }
            // Every positive answer is then confirmed on disk: an empty path, a path ending in the
            // temp suffix or a missing file turns it back to false.
            if (isLocal) {
                String filePath = file.getFilePath();
                File musicFile = null;
                if (!TextUtils.isEmpty(filePath) && !filePath.endsWith(CommonConstants.TEMP_FILE_SUFFIX)) {
                    musicFile = new FileHelper2(filePath);
                }
                if (musicFile != null && musicFile.exists()) {
                    isLocal = true;
                } else {
                    isLocal = false;
                }
            }
            // The confirmed result is cached, so a later deletion is seen only after the flag is
            // removed or overwritten.
            if (isUiThread) {
                LocalFlagCache.putLocalFlag(file.getFileKey(), isLocal);
            }
        }
        return isLocal;
    }

    /**
     * Uncached variant that needs both a file key and a path. With no download info, local-holder
     * records decide; with download state 1, any local, offline, listen, music-ext or cache holder
     * for the hash and quality counts; any other state gives false. A positive answer also needs
     * the file to exist.
     */
    public static boolean hasLocalFileEntry(KGFile kgFile) {
        if (kgFile == null || TextUtils.isEmpty(kgFile.getFileKey()) || TextUtils.isEmpty(kgFile.getFilePath())) {
            return false;
        }
        boolean isLocal = false;
        KGFileDownloadInfo downloadInfo = DownloadFacade.getDownloadInfo(kgFile.getFileKey());
        if (null == downloadInfo) {
            List<FileHolder> holders = FileHolderDao.getHolders(kgFile.getFileId());
            if (holders != null && holders.size() > 0) {
                for (FileHolder fileHolder : holders) {
                    if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()) {
                        isLocal = true;
                    }
                }
            }
        } else if (downloadInfo.getDownloadState() == 1) {
            isLocal = isLocalHolder(kgFile);
        }
        if (isLocal) {
            String filePath = kgFile.getFilePath();
            File musicFile = new FileHelper2(filePath);
            if (musicFile.exists()) {
                isLocal = true;
            } else {
                isLocal = false;
            }
            return isLocal;
        }
        return isLocal;
    }

    /**
     * Returns the first existing path for the same hash whose quality is not QUALITY_SUPER, or
     * null when the hash is empty or nothing qualifies.
     */
    public static String getLocalPath(KGFile file) {
        if (file == null || TextUtils.isEmpty(file.getHash())) {
            return null;
        }
        List<KGFile> files = DownloadFacade.getAllFilesByKey(file.getHash());
        if (files == null) {
            return null;
        }
        for (KGFile f : files) {
            if (FileUtils.exists(f.getFilePath()) && f.getQuality() != AudioQuality.QUALITY_SUPER.getCode()) {
                return f.getFilePath();
            }
        }
        return null;
    }

    /**
     * ORs the holder types of all records and tests for the offline or local bit, so one matching
     * holder among many is enough. Holders come by file id when it is positive, else by mix id,
     * hash and quality. A null list gives false, and an empty list ORs to 0 and also gives false.
     */
    public static boolean isDownloadedLocal(KGFile kgFile) {
        int type = 0;
        List<FileHolder> holders;
        if (kgFile.getFileId() > 0) {
            holders = DownloadFacade.getHoldersById(kgFile.getFileId());
        } else {
            holders = FileHolderDao.queryByMixId(kgFile.getMixId(), kgFile.getHash(), kgFile.getQuality());
        }
        if (holders == null) {
            if (DebugLog.isDebug) {
                DebugLog.debug("setupLocalMark", "holderList is null");
            }
            return false;
        } else {
            int checkType = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
            for (FileHolder holder : holders) {
                type |= holder.getHolderType();
            }
            return (type & checkType) != 0;
        }
    }

    public static boolean isLocalHolder(KGFile file) {
        return hasLocalHolder(file.getHash(), file.getQuality());
    }

    /**
     * Like isDownloadedLocal, but holders come by key and quality and the mask also accepts
     * listen, music-ext and cache holders; isLocalHolder passes the file's hash as the key.
     */
    public static boolean hasLocalHolder(String fileKey, int quality) {
        int type = 0;
        List<FileHolder> holders = DownloadFacade.getHoldersByPath(fileKey, quality);
        if (holders == null) {
            if (DebugLog.isDebug) {
                DebugLog.debug("setupLocalMark", "holderList is null");
            }
            return false;
        } else {
            int checkType = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue();
            for (FileHolder holder : holders) {
                type |= holder.getHolderType();
            }
            return (type & checkType) != 0;
        }
    }

    public int getSkipCount() {
        return skipCount;
    }

    /**
     * Suffix test on a path ending in a slash, matching the subfolder paths that scanUsbFolders
     * builds.
     */
    private boolean isUsbFolder(String path) {
        return path.endsWith("kugoumusic/");
    }

    /**
     * Keeps the caller's list by reference and restarts every per-folder count at 0; duplicate
     * folders share one counter, and a null list throws.
     */
    public void setCompetitorFolders(ArrayList<String> folders) {
        competitorFolders = folders;
        folderCounts.clear();
        for (String folder : competitorFolders) {
            folderCounts.put(folder, 0);
        }
    }

    /**
     * Only the main config key is read; trim() needs the config value to be non-null.
     */
    public static Map<String, String> getConfigFolders() {
        return parseScanPaths(ConfigManager2.getInstance().getString(AppConfigKeys.COMPETITOR_FOLDERS).trim());
    }

    /**
     * The main and extra keys are joined with a semicolon when the extra value is non-empty, so
     * both lists parse as one.
     */
    public Map<String, String> getConfigFolderMap() {
        String configString = ConfigManager2.getInstance().getString(AppConfigKeys.COMPETITOR_FOLDERS).trim();
        String extraString = ConfigManager2.getInstance().getString(AppConfigKeys.COMPETITOR_FOLDERS_EXTRA).trim();
        if (!TextUtils.isEmpty(extraString)) {
            configString = configString + ";" + extraString;
        }
        return parseScanPaths(configString);
    }

    /**
     * Parses semicolon-separated label:relative-path pairs and maps each relative path, under
     * every root of path set 1, to its label, with double slashes collapsed. Example: A:/Music/x/
     * with root /storage/emulated/0/ maps /storage/emulated/0/Music/x/ to A. Pairs that do not
     * split into exactly two parts on a colon are dropped, and an exception returns the entries
     * built so far.
     */
    public static Map<String, String> parseScanPaths(String scanString) {
        Map<String, String> scanMap = new HashMap<String, String>();
        try {
            HashSet<String> rootPaths = (HashSet<String>) AudioScanPaths.getPathSets().get(1);
            if (!TextUtils.isEmpty(scanString)) {
                String[] pathArray = scanString.split(";");
                scanMap.clear();
                for (String pathString : pathArray) {
                    String[] pathParts = pathString.split(":");
                    if (pathParts.length == 2) {
                        for (String rootPath : rootPaths) {
                            // The same relative path under two roots gives two keys with one
                            // label; a path repeated in the string keeps the last label.
                            scanMap.put(rootPath.concat(pathParts[1]).replaceAll("//", "/"), pathParts[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scanMap;
    }

    /**
     * Folders not registered through setCompetitorFolders, including an empty rootPath, are
     * ignored.
     */
    private void incrementFoundCount(String folder) {
        if (DebugLog.isDebug) {
            DebugLog.debug("jbt", "扫描成功歌曲数自增：--" + folder);
        }
        if (folderCounts.containsKey(folder)) {
            int count = folderCounts.get(folder);
            count++;
            folderCounts.put(folder, count);
        }
    }

    // ==================== 文件夹管理 ====================

    public static void refreshFolders() {
        // The download folder check runs before the ignored-folder cleanup.
        checkDownloadDir();
        removeNonMusicFolders();
    }

    /**
     * Removes from the ignored-folder list each folder that passes startsWithAny against that same
     * list and also passes isKugouDir, then saves what remains.
     */
    public static void removeNonMusicFolders() {
        Context context = KGCommonApplication.getContext();
        HashSet<String> ignoredFolders = AudioPlaybackUtils.getIgnoredFolders(context);
        HashSet<String> foldersToRemove = new HashSet<String>();
        for (String folder: ignoredFolders) {
            if (startsWithAny(folder, ignoredFolders) && isKugouDir(folder)) {
                foldersToRemove.add(folder);
            }
        }
        ignoredFolders.removeAll(foldersToRemove);
        AudioPlaybackUtils.saveIgnoredFolders(ignoredFolders);
    }

    /**
     * Case-insensitive substring test for three fixed folder-name markers; empty input gives
     * false.
     */
    public static boolean isKugouDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.toLowerCase().contains("kugou")
                || path.toLowerCase().contains("kgmusic")
                || path.toLowerCase().contains("酷狗音乐");
    }

    /**
     * Keeps the download folder setting pointing at a usable place. On SDK 19 and up, until the
     * detect status reads STATUS_CHECKED, a folder on the first default root is left alone and one
     * on another root may be moved into that root's app-private download path. Otherwise the
     * folder is accepted if it is the default or lies under any default root; failing that, a
     * blacklisted prefix is swapped for a default root with the same block size, and as a last
     * resort the default download folder is set.
     */
    public static void checkDownloadDir() {
        if (DebugLog.isDebug) {
            DebugLog.debug("exit", "checkDownloadDir");
        }
        ArrayList<String> defaultDirs = AudioPlaybackUtils.getDefaultScanPaths();
        String downloadFolder = AudioSettingsPreferences.getInstance().getDefaultDownloadFolder();
        boolean dirIsOk = false;
        if (Build.VERSION.SDK_INT >= 19 && !AudioSettingsPreferences.getInstance().getDownloadedDirDetect().equals("STATUS_CHECKED")) {
            // Index 0 of the default scan paths is taken as the primary root; the list must be
            // non-empty.
            if (downloadFolder.startsWith(defaultDirs.get(0))) {
                return;
            } else {
                for (int i = 1; i < defaultDirs.size(); i++) {
                    // Already inside the app's own Android/data area on a secondary root, so
                    // nothing changes.
                    if (downloadFolder.startsWith(defaultDirs.get(i) + "/Android/data/com.zaltatro.viper")) {
                        return;
                    } else if (downloadFolder.startsWith(defaultDirs.get(i))) {
                        // The move happens once, since the flag is cleared as the new folder is
                        // saved; with the flag already clear, the loop goes on to the next root
                        // and then to the general checks.
                        boolean shouldSetDir = AudioSettingsPreferences.getInstance().isNeedSettingDownloadPath();
                        if (shouldSetDir) {
                            String newFolder = defaultDirs.get(i) + "/Android/data/com.zaltatro.viper/vipermusic/download";
                            AudioSettingsPreferences.getInstance().setNeedSettingDownloadPath(false);
                            AudioSettingsPreferences.getInstance().setDownloadedFolder(newFolder);
                            return;
                        }
                    }
                }
            }
        }

        // Accepted as is when equal to the default folder or under any default root.
        if (downloadFolder.equals(CommonConstants.DEFAULT_DOWNLOAD_DIR)) {
            dirIsOk = true;
        }
        for (String defaultDir : defaultDirs) {
            if (downloadFolder.startsWith(defaultDir)) {
                dirIsOk = true;
            }
        }
        // The replacement below tries each blacklisted prefix of the folder against each existing
        // default root.
        if (!dirIsOk) {
            HashSet<String> blackListPaths = (HashSet<String>) AudioScanPaths.getPathSets().get(0);
            for (String blackDir : blackListPaths) {
                if (downloadFolder.startsWith(blackDir)) {
                    for (String defaultDir : defaultDirs) {
                        File defaultPath = new FileHelper2(defaultDir);
                        File blackPath = new FileHelper2(blackDir);
                        if (defaultPath.exists() && blackPath.exists()) {
                            StatFs defaultStat = new StatFs(defaultDir);
                            StatFs blackStat = new StatFs(blackDir);
                            // Only a default root whose volume reports the same block size as the
                            // blacklisted one is used as the replacement.
                            if (defaultStat.getBlockSize() == blackStat.getBlockSize()) {
                                String separator = File.separator;
                                // Trailing separators are stripped from both, so the replacement
                                // keeps exactly one separator. Example: download folder
                                // /mnt/alias/music/dl, blacklist entry /mnt/alias/ and root
                                // /storage/emulated/0/ give /storage/emulated/0/music/dl.
                                if (separator.charAt(separator.length() - 1) == blackDir.charAt(blackDir.length() - 1)) {
                                    blackDir = blackDir.substring(0, blackDir.length() - 1);
                                }
                                if (separator.charAt(separator.length() - 1) == defaultDir.charAt(defaultDir.length() - 1)) {
                                    defaultDir = defaultDir.substring(0, defaultDir.length() - 1);
                                }
                                String newDownloadPath = downloadFolder.replace(blackDir, defaultDir);
                                File newDownloadFile = new FileHelper2(newDownloadPath);
                                // An existing directory is taken as is; otherwise mkdirs must
                                // succeed before the setting changes.
                                if (newDownloadFile.exists() && newDownloadFile.isDirectory()) {
                                    AudioSettingsPreferences.getInstance().setDownloadedFolder(newDownloadPath);
                                    dirIsOk = true;
                                    continue;
                                }
                                if (newDownloadFile.mkdirs()) {
                                    AudioSettingsPreferences.getInstance().setDownloadedFolder(newDownloadPath);
                                    dirIsOk = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Falls back to the default folder when no rule accepted or rewrote the current one.
        if (!dirIsOk) {
            AudioSettingsPreferences.getInstance().setDownloadedFolder(CommonConstants.DEFAULT_DOWNLOAD_DIR);
        }
    }

    /**
     * True when the singer derived from the file name resolves to the unknown-singer text while
     * the custom singer name does not, and no part of a multi-singer name is known. Empty names
     * and files in the download folder give false.
     */
    public static boolean isUnknownSinger(String originalName, String customSingerName, String filePath) {
        if (TextUtils.isEmpty(originalName) || TextUtils.isEmpty(customSingerName) || isInDownloadDir(filePath, false)) {
            return false;
        }
        String musicName = FileUtils.getFileName(filePath);
        // The first element of the getHosts array is taken as the singer part of the normalized
        // file name.
        String musicHost = BackgroundServiceUtil.getHosts(SongNameUtil.normalizeSongName(musicName), filePath)[0];
        String musicHostName = BackgroundServiceUtil.getSecureKey(musicHost);
        if (!TextUtils.isEmpty(musicHostName) && "未知歌手".equals(musicHostName)) {
            if (hasKnownSinger(musicHost)) {
                return false;
            }
            String singerName = BackgroundServiceUtil.getSecureKey(customSingerName);
            // An empty key for the custom singer also counts as different from the unknown-singer
            // text.
            return TextUtils.isEmpty(singerName) || !singerName.equals("未知歌手");
        }
        return false;
    }

    /**
     * Only names joined with the 、 separator are split; the result is true when any part resolves
     * to a non-empty key other than the unknown-singer text, and a single name gives false.
     */
    private static boolean hasKnownSinger(String singers) {
        if (!TextUtils.isEmpty(singers) && singers.contains("、")) {
            String[] singerArray = singers.split("、");
            if (singerArray == null) {
                return false;
            }
            for (String singer : singerArray) {
                String singerName = BackgroundServiceUtil.getSecureKey(singer);
                if (!TextUtils.isEmpty(singerName) && !"未知歌手".equals(singerName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Special paths and paths containing down_c count as downloads outright. Otherwise the parent
     * folder must contain the cached download folder plus a slash, or the default download folder
     * plus a slash, as a substring rather than a prefix.
     */
    public static boolean isInDownloadDir(String filePath, boolean forceRefresh) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else if (!FileUtils.isSpecialPath(filePath) && !filePath.contains("down_c")) {
            String folderPath = FileUtils.getParentPath(filePath);
            // The prefix is read from settings on the first call and afterwards only when
            // forceRefresh is true, so a later change to the setting goes unseen until then.
            if (!initialized) {
                cachedDownloadPrefix = AudioSettingsPreferences.getInstance().getDefaultDownloadFolder() + "/";
                initialized = true;
            } else if (forceRefresh) {
                cachedDownloadPrefix = AudioSettingsPreferences.getInstance().getDefaultDownloadFolder() + "/";
            }
            String alternateDir = CommonConstants.DEFAULT_DOWNLOAD_DIR + "/";
            return !TextUtils.isEmpty(folderPath) && (folderPath.contains(cachedDownloadPrefix) || folderPath.contains(alternateDir));
        } else {
            return true;
        }
    }

    /**
     * Decodes the bytes as UTF-8 and returns the empty string for null input, for text that is
     * unreadable and also has invalid characters, for whitespace-only text, for one fixed tag
     * value matched ignoring case, and for text containing two question marks in a row.
     */
    public static String decodeString(byte[] byteArray) {
        String result = "";
        if (byteArray != null) {
            try {
                result = new String(byteArray, "UTF-8");
                // The negated OR clears the result only when the text is both unreadable and
                // contains invalid characters.
                if (!(StringUtils.isReadable(result) || !StringUtils.containsInvalidChars(result))) {
                    result = "";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(result) && result.trim().isEmpty()) {
            result = "";
        }
        if ("kuwo".equalsIgnoreCase(result)) {
            result = "";
        }
        if (!TextUtils.isEmpty(result) && result.contains("??")) {
            result = "";
        }
        return result;
    }
}
