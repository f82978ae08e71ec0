/*
 * Runs the local music scan on a looper thread and repairs download records whose files carry a
 * "(n)" copy marker, until a preference flag says that repair is done. A scan request arrives as
 * message 17 through the debounced scheduleScan. runScan checks the storage permission first.
 * Then, under the lock on LocalMusicManager.localMusicList, it reports song counts, chooses a
 * first-folder or USB scan, and clears the scan task queue. Afterwards a worker thread can run
 * fixDownloadNames. That method gathers candidates from the scan and download folders, filters
 * them by existing files and by sync data, and updates the matching file and song records.
 */
package com.zaltatro.android.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.LoseMusicStatistics;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloud.ListSyncData;
import com.zaltatro.framework.mymusic.cloud.sync.ListSyncLoader;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.scan.ScanTaskQueue;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages must be posted through a Handler on the looper passed in. Only what == 17 is acted on;
 * any other message is ignored.
 */
class MusicScanHandler extends Handler {
    /**
     * Set and cleared only under the lock on LocalMusicManager.localMusicList. A runScan that
     * finds it set skips the scan.
     */
    private boolean scanning;

    public MusicScanHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 17) {
            runScan();
        }
    }

    /**
     * Debounces requests by removing any pending scan message before posting the new one. Calls
     * that arrive before the delay expires therefore collapse into one run at the last requested
     * time. For example, scheduleScan(1000) followed by scheduleScan(1000) 200 ms later gives a
     * single scan about 1200 ms after the first call.
     */
    public void scheduleScan(long delayMillis) {
        removeMessages(17);
        sendEmptyMessageDelayed(17, delayMillis);
    }

    /**
     * Runs on the handler's looper thread. Folder refresh happens only with a network connection.
     * The first-start flag is consumed before the permission gate, so it is cleared even when no
     * scan follows.
     */
    private void runScan() {
        if (DisplayUtils.isNetworkConnected(KGApplication.getContext())) {
            ScanUtil.refreshFolders();
        }
        boolean firstStart = SettingPreferences.getInstance()
                .isFirstStart();
        // Copies the first-start value into VariableStore under 10072 before the preference is
        // cleared, so the value read for this run is kept after the reset.
        VariableStore.getInstance().putBoolean(10072, firstStart);
        if (firstStart) {
            SettingPreferences.getInstance().setFirstStart(false);
        }
        // Continues only when a current fragment exists and uCantAskMePermissionState returns true
        // for its activity and the external-storage write permission. Otherwise it logs and
        // returns, with no scan and no name fix scheduled.
        boolean permissionReady = FragmentLauncher.getCurrentFragment() != null && KGPermission
                .uCantAskMePermissionState(FragmentLauncher.getCurrentFragment().getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (!permissionReady) {
            DebugLog.log("AutoScanning", "checkAndStartScan no WritePermission");
            return;
        }
        MediaActivity.resumePlaybackIfNeeded();
        long startTime = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.e("scanTest", "scanStart: time: " + DateFormatUtils.formatTime(startTime));
        }
        // The lock is the list object itself, so any other code synchronizing on
        // LocalMusicManager.localMusicList waits until the reload, stats, scan and queue clear are
        // done.
        synchronized (LocalMusicManager.localMusicList) {
            if (scanning) {
                return;
            }
            scanning = true;
            LocalMusicManager.refreshLocalAudiosDefault();
            ArrayList<LocalMusic> localMusics = LocalMusicManager.localMusicList.getList();
            reportLocalMusicStats(localMusics);
            // While ScanUtil reports a scan already active, no scan starts here, but the task
            // queue is still cleared and the flag reset.
            if (!ScanUtil.getInstance(KGApplication.getContext())
                    .isScanActive()) {
                // A null list does not count as empty. The first-folder branch runs for a
                // logged-in user with zero local songs, or whenever auto scan was marked
                // interrupted. Otherwise artist names are repaired once and USB folders are
                // scanned.
                boolean emptyAfterLogin = LoginManager.isLoggedIn() && localMusics != null && localMusics.size() <= 0;
                if (emptyAfterLogin || SettingPreferences.getInstance()
                        .isAutoScanInterrupted()) {
                    // stopFileTransfer is reached only if scanFirstFolders returns normally.
                    BackgroundServiceUtil.startFileTransfer();
                    ScanUtil.getInstance(KGApplication.getContext()).scanFirstFolders();
                    BackgroundServiceUtil.stopFileTransfer();
                } else {
                    cleanArtistNames();
                    ScanUtil.getInstance(KGApplication.getContext()).scanUsbFolders();
                }
            }
            ScanTaskQueue.getInstance().clearQueue();
            scanning = false;
        }
        if (DebugLog.isDebug) {
            DebugLog.e("scanTest", "scanEnd: time: " + System.currentTimeMillis() + " duration: " + (System.currentTimeMillis() - startTime));
        }
        // The name fix is scheduled after each scan that passes the permission gate, until its
        // preference flag is set.
        if (!SettingPreferences.getInstance().isFixDownloadName()) {
            scheduleDelayedFix();
        }
    }

    /**
     * The fix runs on a TaskExecutor thread after a two-second pause, off the handler thread. The
     * flag is set only after fixDownloadNames returns, whether or not anything was fixed. If the
     * fix throws, the flag stays unset and a later scan schedules it again.
     */
    private void scheduleDelayedFix() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An interrupt during the pause is only printed, and the fix still runs.
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fixDownloadNames();
                SettingPreferences.getInstance().setFixDownloadName(true);
            }
        });
    }

    /**
     * Merges all file paths, the "(n)" paths and their old-to-new map from both folders before
     * filtering. Two filters then drop copies that need no fix, and each remaining path goes
     * through fixRenamedFile.
     */
    private void fixDownloadNames() {
        List musicFilePaths = new ArrayList();
        List renameFilePaths = new ArrayList();
        Map renameMap = new HashMap();
        String path = AudioSettingsPreferences.getInstance().getDefaultDownloadFolder();
        collectRenameCandidates(CommonConstants.defaultScanPath, musicFilePaths, renameFilePaths, renameMap);
        // Folders are compared as strings. Equal strings mean the folder is listed once; paths
        // that differ only in form, such as a trailing slash, are listed twice.
        if (!path.equals(CommonConstants.defaultScanPath)) {
            ArrayList<String> extraFilePaths = new ArrayList<>();
            ArrayList<String> extraRenamePaths = new ArrayList<>();
            HashMap<String, String> extraRenameMap = new HashMap<>();
            collectRenameCandidates(path, extraFilePaths, extraRenamePaths, extraRenameMap);
            musicFilePaths.addAll(extraFilePaths);
            renameFilePaths.addAll(extraRenamePaths);
            renameMap.putAll(extraRenameMap);
        }
        // The existing-file check runs first, so only the copies that survive it are hashed and
        // looked up in sync data.
        removeAlreadyRenamed(musicFilePaths, renameFilePaths, renameMap);
        removeFixedByHash(renameFilePaths, renameMap);
        boolean anyFixed = false;
        // Every remaining candidate is processed, and one updated record is enough to trigger the
        // broadcast below.
        Iterator it = renameFilePaths.iterator();
        while (it.hasNext()) {
            boolean fixed = fixRenamedFile((String) it.next(), renameMap);
            if (fixed) {
                anyFixed = true;
            }
        }
        if (anyFixed) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.scan_over"));
        }
    }

    /**
     * Drops a copy when its target path, which is the name without "(n)", is already among the
     * listed files. Example: a folder holding both song.mp3 and song(1).mp3 maps song(1).mp3 to
     * song.mp3. That path exists, so song(1).mp3 is removed from both the list and the map.
     */
    private void removeAlreadyRenamed(List<String> musicFilePaths, List<String> renamedOldFilePaths, Map<String, String> fileNameMap) {
        if (renamedOldFilePaths != null && !renamedOldFilePaths.isEmpty()) {
            Iterator<String> itor = renamedOldFilePaths.iterator();
            while (itor.hasNext()) {
                String old = itor.next();
                String curr = fileNameMap.get(old);
                if (DebugLog.isDebug) {
                    DebugLog.log("fixDownloadReNameMusic", "checkRealFixNameByFileName: musicNeedReNameWithPath: " + old + " newNameWithPath: " + curr);
                }
                // Removal goes through the iterator so the list can shrink while it is being
                // walked.
                if (musicFilePaths.contains(curr)) {
                    itor.remove();
                    fileNameMap.remove(old);
                }
            }
        }
    }

    /**
     * Hashes each candidate path with CloudToolHelper and asks ListSyncLoader for data on all
     * hashes in one call. Each returned entry's title is treated as a hash and its subtitle as a
     * name. A candidate whose file name without suffix equals that subtitle is dropped from the
     * list and the map.
     */
    private void removeFixedByHash(List<String> filePathsList, Map<String, String> fileNameMap) {
        if (filePathsList != null && !filePathsList.isEmpty()) {
            List<String> hashKeys = new ArrayList<>();
            Map map = new HashMap();
            for (String fileName : filePathsList) {
                String hashKey = CloudToolHelper.getHashByPath(fileName);
                // If two paths give the same hash, the later path replaces the earlier one in this
                // map, so only the later one can be matched.
                map.put(hashKey, fileName);
                hashKeys.add(hashKey);
            }
            ListSyncData syncData = new ListSyncLoader(KGCommonApplication.getContext()).loadSyncData(hashKeys, 0);
            // An invalid or missing result leaves every candidate in place.
            if (syncData != null && syncData.isValid() && syncData.list != null) {
                for (ListSyncData.PlaylistInfo playlistInfo : syncData.list) {
                    if (playlistInfo == null) {
                        // A null entry ends the whole pass, so entries after it are not checked.
                        return;
                    }
                    String subtitle = playlistInfo.getSubtitle();
                    String title = playlistInfo.getTitle();
                    if (DebugLog.isDebug) {
                        DebugLog.log("fixDownloadReNameMusic", "checkRealFixNameByHash: hashName: " + title + " audioName: " + subtitle);
                    }
                    String oldPath = (String) map.get(title);
                    String nameWithoutSuffix = FileUtils.getNameWithoutSuffix(oldPath);
                    if (!TextUtils.isEmpty(nameWithoutSuffix) && nameWithoutSuffix.equals(subtitle)) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("fixDownloadReNameMusic", "checkRealFixNameByHash: removeMusicNeedReNameWithPath");
                        }
                        // Removing by value is fine here because the loop walks syncData.list, not
                        // filePathsList.
                        filePathsList.remove(oldPath);
                        fileNameMap.remove(oldPath);
                    }
                }
            }
        }
    }

    /**
     * Returns true when isRenameNeeded accepts the old and new paths and a download record exists
     * for the old path. That record then takes the new path, and its names are updated under the
     * conditions below. Without a record, or when no rename is needed, nothing changes and false
     * is returned.
     */
    private boolean fixRenamedFile(String musicNeedReNameWithPath, Map<String, String> removeMusicNeedReNameWithPath) {
        boolean userAdded = false;
        String newWithSuffix = removeMusicNeedReNameWithPath.get(musicNeedReNameWithPath);
        if (!FileUtils.isRenameNeeded(musicNeedReNameWithPath, newWithSuffix)) {
            return false;
        }
        KGFile fileByKey = DownloadFacade.getFileByKey(musicNeedReNameWithPath);
        String nameWithoutSuffix = FileUtils.getNameWithoutSuffix(musicNeedReNameWithPath);
        if (fileByKey != null) {
            // The new name without suffix feeds extractTrackName. For example, "Artist - Title"
            // gives the track name "Title".
            String nameWithoutSuffix1 = FileUtils.getNameWithoutSuffix(newWithSuffix);
            String musicTitle = extractTrackName(nameWithoutSuffix1);
            fileByKey.setFilePath(newWithSuffix);
            if (DebugLog.isDebug) {
                DebugLog.log("fixDownloadReNameMusic", "kgFile != null: updateFilePath: " + newWithSuffix);
            }
            LocalMusic localMusic = LocalMusicDao.getSortedLocalMusicByFileId(fileByKey.getFileId());
            // userAdded is true only for a local entry that exists, is not deleted and is marked
            // user-added.
            if (localMusic != null && !localMusic.isDeleted() && localMusic.isUserAdded()) {
                userAdded = true;
            }
            // Names the user set on a local song are left untouched
            if (!TextUtils.isEmpty(nameWithoutSuffix) && nameWithoutSuffix.equals(fileByKey.getFileName()) && !userAdded) {
                // Names change only while the record's file name still equals the old name without
                // suffix, so a record whose name no longer matches keeps its names.
                fileByKey.setMusicName(nameWithoutSuffix1);
                fileByKey.setTrackName(musicTitle);
                if (DebugLog.isDebug) {
                    DebugLog.log("fixDownloadReNameMusic", "kgFile != null: updateNameInKgFile  newMusicName: " + nameWithoutSuffix1 + " newTrackName: " + musicTitle);
                }
                // splitPinyin must return at least two elements. Elements 0 and 1 fill the first
                // and second parts, and each is also converted to keypad digits.
                String[] chinesePinyinArray = TextConvertUtils.splitPinyin(nameWithoutSuffix1);
                fileByKey.setFirstPart(chinesePinyinArray[0]);
                fileByKey.setSecondPart(chinesePinyinArray[1]);
                fileByKey.setFirstKeypad(TextConvertUtils.toKeypadDigits(chinesePinyinArray[0].toCharArray()));
                fileByKey.setSecondKeypad(TextConvertUtils.toKeypadDigits(chinesePinyinArray[1].toCharArray()));
            }
            // The record is saved whether or not its names changed, because its path was updated
            // above.
            DownloadFacade.addFile2(fileByKey);
            // The song row is looked up by the local entry's song id and, when found, takes the
            // new music and track names.
            if (localMusic != null) {
                KGMusic kgMusic = SongDao.findById(localMusic.getSongId());
                if (kgMusic != null) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("fixDownloadReNameMusic", "kgMusic!=null: updateNameInKgMusic  newMusicName: " + nameWithoutSuffix1 + " newTrackName: " + musicTitle);
                    }
                    kgMusic.setMusicName(nameWithoutSuffix1);
                    kgMusic.setTrackName(musicTitle);
                    SongDao.updateMusic(kgMusic);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the text after the first " - ", or after the first "-" when there is no " - ". The
     * text is cut at the first "." if that dot comes after the separator, then trimmed. Example:
     * in "Artist - Title.mp3", " - " is at 6, so the offset is 9, and "." at 14 gives "Title".
     * "Artist-Title" also gives "Title". A name with no dash, or one starting with "-", is
     * returned whole. An empty name gives "".
     */
    private String extractTrackName(String musicName) {
        if (TextUtils.isEmpty(musicName)) {
            return "";
        }
        String musicTitle = musicName;
        int index = musicName.indexOf(" - ");
        // offset skips the separator: 3 characters for " - ", 1 for "-".
        int offset = index + 3;
        if (index == -1) {
            index = musicName.indexOf("-");
            offset = index + 1;
        }
        // Only the first "." counts. A dot before the separator is therefore ignored and the text
        // runs to the end, so "A.B-C" gives "C".
        int mp3Index = musicName.indexOf(".");
        if (index <= 0) {
            return musicTitle;
        }
        return mp3Index > index ? musicName.substring(offset, mp3Index).trim() : musicName.substring(offset, musicName.length()).trim();
    }

    /**
     * Lists folderPath one level deep, with no recursion. Every regular, non-hidden file path goes
     * into musicFilePaths. Those whose name without suffix ends in a one-digit "(d)" also go into
     * musicFileNames and are mapped to the same folder path with that marker removed. A missing
     * folder, a non-directory or an unreadable listing adds nothing.
     */
    private void collectRenameCandidates(String folderPath, List<String> musicFilePaths, List<String> musicFileNames, Map<String, String> fileNameMap) {
        File file = new File(folderPath);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        String[] names = file.list();
        // File.list returns null when the directory cannot be read, even after the checks above.
        if (names == null) {
            return;
        }
        String filePath;
        for (String name : names) {
            if (DebugLog.isDebug) {
                DebugLog.log("fixDownloadReNameMusic", "filePath: " + name);
            }
            // Paths are joined with "/", so folderPath is expected to have no trailing slash.
            filePath = folderPath + "/" + name;
            if (FileUtils.isRegularFile(filePath)) {
                if (!FileUtils.isHiddenFile(filePath)) {
                    musicFilePaths.add(filePath);
                    String fileNameS = FileUtils.getNameWithoutSuffix(name);
                    String fileSuffix = FileUtils.getSuffix(name);
                    if (DebugLog.isDebug) {
                        DebugLog.log("fixDownloadReNameMusic", "fileName: " + fileNameS + " fileSuffix: " + fileSuffix);
                    }
                    if (!TextUtils.isEmpty(fileNameS)) {
                        // Duplicate downloads end in "(n)", e.g. "song(1)"
                        Pattern copy = Pattern.compile("\\(\\d\\)$");
                        String find = fileNameS;
                        Matcher pattern = copy.matcher(find);
                        // The pattern allows only a single digit, so song(1) matches but song(12)
                        // does not and is left alone.
                        if (pattern.find()) {
                            String group = "";
                            try {
                                // The catch leaves group empty, and an empty group skips the
                                // entry.
                                group = pattern.group(0);
                            } catch (IllegalStateException e) {
                            }
                            int suffixIndex;
                            if (!TextUtils.isEmpty(group)) {
                                // The marker is located with lastIndexOf in the full name, suffix
                                // included. Example: folder /sd/music and name song(1).mp3 give
                                // group "(1)" at index 4, base "song", and target
                                // /sd/music/song.mp3.
                                suffixIndex = name.lastIndexOf(group);
                            } else {
                                suffixIndex = -1;
                            }
                            if (suffixIndex != -1) {
                                String baseName = name.substring(0, suffixIndex);
                                StringBuilder sbAppend = new StringBuilder().append(folderPath).append("/").append(baseName);
                                String dot = ".";
                                String newMp3Name;
                                StringBuilder sb = new StringBuilder();
                                StringBuilder arr = sb.append(sbAppend).append(dot);
                                StringBuilder arr1 = arr.append(fileSuffix);
                                newMp3Name = arr1.toString();
                                // The old path is recorded only when a target was built, so every
                                // entry in musicFileNames is a key in fileNameMap.
                                musicFileNames.add(filePath);
                                fileNameMap.put(filePath, newMp3Name);
                                if (DebugLog.isDebug) {
                                    DebugLog.log("fixDownloadReNameMusic", "fullFilePath: " + filePath + " newFileFullName: " + newMp3Name);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Repairs artist names once, using the value from getCoverInstallDateTemp cast to int. The
     * repair applies when that value is 0 or lies from 7000 up to 7149. For example, 7100 and 0
     * qualify, while 6999 and 7150 do not.
     */
    private void cleanArtistNames() {
        boolean oldVersion;
        int versionCode = (int) SettingPreferences.getInstance().getCoverInstallDateTemp();
        if ((versionCode < 7000 || versionCode >= 7150) && versionCode != 0) {
            oldVersion = false;
        } else {
            oldVersion = true;
        }
        if (oldVersion && !SettingPreferences.getInstance().isFixedSongsArtistName()) {
            if (DebugLog.isDebug) {
                DebugLog.e("jdoe", "cleanArtistName oldVersionCode:" + versionCode);
            }
            long startTime = System.currentTimeMillis();
            // The local list is reloaded only when fixArtistNames reports a change.
            if (LocalMusicDao.fixArtistNames()) {
                LocalMusicManager.refreshLocalAudiosDefault();
            }
            // The done flag is set even when nothing changed, so the repair is attempted only
            // once.
            SettingPreferences.getInstance().setFixedSongsArtistName(true);
            DebugLog.e("jdoe", "cleanArtistName time:" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * A null list is reported as 0 songs. The missing-song count is traced only when
     * buildLoseSongSummary returns a summary.
     */
    private void reportLocalMusicStats(ArrayList<LocalMusic> localMusics) {
        LoseMusicStatistics.LocalMusicSummary summary = LoseMusicStatistics.buildLoseSongSummary(localMusics);
        LoseMusicStatistics.traceSettingChange("before_local_music_num", localMusics == null ? 0 : localMusics.size(), null);
        if (summary != null) {
            LoseMusicStatistics.traceSettingChange("before_no_exist_music_num", summary.count, summary);
        }
    }

}
