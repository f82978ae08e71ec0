/*
 * Refreshes singer, song name, publish time and, when matched, mix id for local songs whose update
 * or sync time is over seven days old. It matches them in batches of 50 and saves the results
 * through the DAOs. A static volatile syncing flag admits one run at a time. The flag is claimed
 * under a class lock before work starts and cleared by either subscriber when the background
 * pipeline ends. The list is copied and processed on the RxJava io scheduler, so the caller
 * returns at once.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.MusicFileProcessor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.common.utils.Md5Helper;
import java.io.File;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class LocalMusicYearSyncManager {
    private static volatile boolean syncing = false;

    public static void checkAndUpdatePublishYear(List<LocalMusic> localMusics) {
        // Unlocked early exit; the flag is checked again under the lock before it is claimed, so
        // two callers cannot both start.
        if (syncing) {
            return;
        }
        // Nothing has been claimed on these exits, so a later call can still run.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()) || !LoginManager.isOnlineMode()) {
            DebugLog.log("devsync", "LocalPublishYearSyncManager-no valid network");
            return;
        }
        if (localMusics == null || localMusics.isEmpty()) {
            DebugLog.log("devsync", "LocalPublishYearSyncManager-localMusics empty");
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.logError("LocalMusicDao", "checkAndUpdate");
        }
        synchronized (LocalMusicYearSyncManager.class) {
            if (syncing) {
                return;
            }
            syncing = true;
        }
        // Copying the list keeps later changes by the caller out of the background work; observeOn
        // moves map and both subscribers onto the io scheduler.
        rx.Observable.just((Object) new ArrayList(localMusics)).observeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override public Object call(Object musics) {
                return updateList((List<LocalMusic>) musics);
            }

            public Void updateList(List<LocalMusic> localMusics) {
                long current = System.currentTimeMillis();
                // 7 * 24 * 3600 * 1000 = 604,800,000 ms. A song is selected if either its update
                // time or its sync time is older than this.
                long limit = current - (7 * 24 * 3600 * 1000L);//7天前
                List<LocalMusic> targets = new ArrayList<>();
                for (LocalMusic localMusic : localMusics) {
                    if (localMusic == null) {
                        continue;
                    }
                    //7天内更新过的，没必要每次进来都更新
                    if (localMusic.getUpdateTime() < limit || localMusic.getSyncTime() < limit) {
                        targets.add(localMusic);
                    }
                }
                //每50个处理一次
                List<List<LocalMusic>> partitionLists = partitionList(targets, 50);
                for (List<LocalMusic> lists : partitionLists) {
                    updatePublishYears(lists);
                }
                return null;
            }
        }).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onDone((Void) o);
            }

            public void onDone(Void aVoid) {
                syncing = false;
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable throwable) {
                syncing = false;
            }
        });
    }

    /**
     * Returns the source itself when it fits in one part, otherwise subList views over it; for
     * example, 120 items with size 50 give ranges 0-50, 50-100 and 100-120. Null input gives null.
     */
    private static <T> List<List<T>> partitionList(List<T> source, int partitionSize) {
        if (source == null) {
            return null;
        }
        int count = source.size();
        List<List<T>> assemblies = new ArrayList<>();
        if (count <= partitionSize) {
            assemblies.add(source);
        } else {
            for (int j = 0; j < count; j += partitionSize) {
                assemblies.add(source.subList(j, Math.min(count, (j + partitionSize))));
            }
        }
        return assemblies;
    }

    /**
     * Matches the batch through CloudToolHelper, fills missing KGFiles and music hashes, runs
     * MusicFileProcessor on the files, and copies each result item onto the LocalMusic at the same
     * index before saving.
     */
    private static void updatePublishYears(List<LocalMusic> localMusics) {

        List<LocalMusic> result = CloudToolHelper.matchLocalMusics(localMusics, null);
        if (result == null || result.isEmpty()) {
            if (DebugLog.isDebug) {
                DebugLog.logError("LocalPublishYearSyncManager", "isEmpty");
            }
            return;
        }
        List<KGFile> files = new ArrayList<>();
        for (LocalMusic localMusic : result) {
            if (localMusic == null || localMusic.getKGFileId() == -1) {
                continue;
            }
            KGFile kGFile = localMusic.getKGFile();
            if (kGFile == null) {
                kGFile = KGFileDao.findById(localMusic.getKGFileId());
                localMusic.setKGFile(kGFile);
            }
            // A missing music hash is taken from the KGFile's music hash, then its file hash, and
            // only as a last resort from an MD5 of the file on disk, which reads the whole file.
            if (TextUtils.isEmpty(localMusic.getMusicHash()) && kGFile != null) {
                String hashMd5 = "";
                if (!TextUtils.isEmpty(kGFile.getMusicHash())) {
                    hashMd5 = kGFile.getMusicHash();
                } else if (!TextUtils.isEmpty(kGFile.getFileHash())) {
                    hashMd5 = kGFile.getFileHash();
                } else {
                    hashMd5 = Md5Helper.md5(new File(kGFile.getFilePath()));
                }
                if (!TextUtils.isEmpty(hashMd5)) {
                    localMusic.setMusicHash(hashMd5);
                }
            }
            files.add(localMusic.getKGFile());
        }
        MusicFileProcessor.ProcessResult processResult = new MusicFileProcessor().process(KGCommonApplication.getContext(), files, 1, 2);
        // Items are paired with result by index, so any count mismatch drops the whole batch
        // without saving.
        if (processResult == null || processResult.items == null || processResult.items.size() != result.size()) {
            //这里不处理
            return;
        }
        int size = processResult.items.size();
        long[] addTime = new long[size];
        long[] publishYear = new long[size];
        List<Long> songIds = new ArrayList<>();
        List<KGFile> localFiles = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MusicFileProcessor.ProcessResultItem item = processResult.items.get(i);
            String singerName = item.getSingerName();
            String songName = item.getSongName();
            long publishTime = item.getPublishTime();
            addTime[i] = publishTime;
            LocalMusic localMusic = result.get(i);
            localMusic.setSingerName(singerName);
            localMusic.setSongName(songName);
            localMusic.setPublishTime(publishTime);
            localMusic.getKGFile().setPublishTime(publishTime);
            if (item.getMatchInfo() != null) {
                localMusic.setMixId(item.getMatchInfo().getId());
            }
            localFiles.add(localMusic.getKGFile());
            publishYear[i] = localMusic.getKGFile().getFileId();
            songIds.add(localMusic.getLocalMusicId());
        }
        // The writes happen only after every item has been copied, so a batch is saved as a whole.
        LocalMusicDao.updateMixIds(result);
        LocalMusicDao.updatePublishYearAndLanguage(result);
        KGFileDao.updateKGFiles(localFiles);
        LocalMusicManager.updateLocalInfo();

        // The completion broadcast is sent only for a batch with exactly one matched song.
        if (result.size() == 1) {
            notifyDownloadComplete(result.get(0));
        }

    }

    private static void notifyDownloadComplete(LocalMusic localMusic) {
        KGFile kGFile = localMusic.getKGFile();
        if (kGFile == null) {
            return;
        }
        // Only files with class id 23 are announced; the broadcast carries the file's key, class
        // id and file id, and the song's sizable cover.
        if (kGFile.getClassId() != 23) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.logError("LocalMusicDao", "checkAndUpdate===" + kGFile.getSongName() + "," + kGFile.getFilePath());
        }
        Intent intentComplete = new Intent("com.zaltatro.viper.action.download_external_disk_complete");
        intentComplete.putExtra("key", kGFile.getKey());
        intentComplete.putExtra("classId", kGFile.getClassId());
        intentComplete.putExtra("fileId", kGFile.getFileId());
        intentComplete.putExtra("sizableCover", localMusic.getSizableCover());
        BroadcastUtils.send(intentComplete);

    }

}
