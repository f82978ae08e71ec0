/*
 * Turns upload sources into MusicCloudTaskInfo records, turns those into concrete upload tasks,
 * routes tasks by uploadStatus and sends manual-upload traces. A source with a local path becomes
 * a type 1 info around a LocalMusic, otherwise a type 2 info around the upload file; createTask
 * reads that type back to choose the task class and binds the info to the task. The syncEnabled
 * flag is shared state: once a local sync starts or the cloud mode rules it out, later dispatches
 * skip the sync.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.AccountTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.schedulers.Schedulers;

public class MusicCloudDataManager {
    private final String logTag = "MusicCloudDataManager";
    /**
     * No method here sets it back to true, so the local sync body runs at most once per manager.
     */
    private boolean syncEnabled = true;

    /**
     * TextUtils.isEmpty also treats a null path as empty, which gives type 2. An auto-backup
     * config copies autoBackup into lossless and playListId into the upload token, the pair that
     * buildUploadKey serializes again.
     */
    public MusicCloudTaskInfo createTaskInfo(MusicCloudUploadFile file) {
        MusicCloudTaskInfo info;
        if (!TextUtils.isEmpty(file.getFilePath())) {
            LocalMusic music = toLocalMusic(file);
            info = new MusicCloudTaskInfo(1, music);
        } else {
            info = new MusicCloudTaskInfo(2, file);
        }
        MusicCloudUploadFile.AutoBackupConfig config = file.getAutoBackupConfig();
        if (config != null) {
            info.setLossless(config.autoBackup);
            info.setUploadToken(config.playListId);
        }
        return info;
    }

    /**
     * The selection's loading flag fills lossless, and its playlist name (extra info, or else the
     * follow count) fills the upload token.
     */
    public MusicCloudTaskInfo createTaskInfoFromSelection(Object payload, int type, SongSelection selection) {
        MusicCloudTaskInfo info = new MusicCloudTaskInfo(type, payload);
        if (selection != null) {
            info.setLossless(selection.loading);
            info.setUploadToken(selection.getPlaylistName());
        }
        return info;
    }

    /**
     * Type 1 expects a LocalMusic payload and, when code is 5, starts the task at uploadStatus 3.
     * Type 2 takes an upload file directly or wraps a KGMusic at high quality with the info's
     * mime; any other payload gives a task with a null upload file. Other types return null
     * without binding.
     */
    public UploadTask createTask(MusicCloudTaskInfo info) {
        int taskType = info.type;
        UploadTask task = null;
        if (taskType == 1) {
            LocalMusic music = (LocalMusic) info.getPayload();
            task = new LocalMusicUploadTask(music, music.getFilePath());
            if (info.code == 5) {
                task.uploadStatus = 3;
            }
        } else if (info.type == 2) {
            MusicCloudUploadFile uploadFile = null;
            Object payload = info.getPayload();
            if (payload instanceof MusicCloudUploadFile) {
                uploadFile = (MusicCloudUploadFile) payload;
            } else if (payload instanceof KGMusic) {
                uploadFile = new MusicCloudUploadFile((KGMusic) payload, AudioQuality.QUALITY_HIGH.getCode(), info.getMime());
            }
            task = new NetMusicUploadTask(uploadFile);
        }
        if (task != null) {
            task.bindTaskInfo(info);
        }
        return task;
    }

    private LocalMusic toLocalMusic(MusicCloudUploadFile file) {
        return MusicCloudUploadFile.toLocalMusic(file);
    }

    /**
     * A task with status 1 or 3 must be a LocalMusicUploadTask or the cast throws. Status 2, which
     * NetMusicUploadTask sets, goes to a no-op, and other statuses are dropped.
     */
    public void dispatchTask(UploadTask task) {
        if (task.uploadStatus == 1 || task.uploadStatus == 3) {
            syncLocalMusic((LocalMusicUploadTask) task);
        } else if (task.uploadStatus == 2) {
            ignoreTask(task);
        }
    }

    private void ignoreTask(UploadTask task) {}

    /**
     * Returns early while sync is disabled or the cloud manager is busy. A cloud mode other than
     * 0, 3 or 4 disables sync for good, while missing music or a missing path only skips this
     * call. The flag is cleared before the upload, so a later dispatch does nothing, and the
     * refresh with argument 3 comes after the upload entry is stored.
     */
    private void syncLocalMusic(LocalMusicUploadTask task) {
        if (!this.syncEnabled || MusicCloudManager.getInstance().isBusy()) {
            return;
        }
        int cloudMode = MusicCloudManager.getCloudMode();
        if (cloudMode != 0 && cloudMode != 3 && cloudMode != 4) {
            this.syncEnabled = false;
            return;
        }
        LocalMusic music = task.getMusic();
        String localPath = task.getLocalPath();
        if (music == null || TextUtils.isEmpty(localPath)) {
            return;
        }
        this.syncEnabled = false;
        if (DebugLog.isDebug) {
            DebugLog.log("MusicCloudDataManager", "SYN_MUSIC_CLOUD_INFO");
        }
        uploadLocalMusic(music, localPath);
        MusicCloudManager.getInstance().refreshNow(3);
    }

    /**
     * Stores a one-block entry named by the path, with uploaded blocks -1 and the local file's
     * quality (0 without one), then posts a PageInfo2 with total 1 and the music id in startTime.
     */
    private void uploadLocalMusic(LocalMusic music, String filePath) {
        MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();
        uploadFile.setBlockCount(1);
        uploadFile.setUploadedBlocks(-1);
        long sid = music.getMusicId();
        int quality = music.getLocalFile() != null ? music.getLocalFile().getQuality() : 0;
        uploadFile.setName(filePath);
        uploadFile.setQuality(quality);
        MusicCloudManager.getInstance().updateUploadFile(uploadFile, false);
        PageInfo2 info = new PageInfo2();
        info.total = 1;
        info.startTime = sid;
        EventBus.getDefault().post(info);
    }

    /**
     * Nothing is sent without a selection, while it is loading, or when canSync is off. The traces
     * are built on an io thread that reads selected and selection.songs, so those lists must not
     * change afterwards; errors are swallowed.
     */
    public void reportSelection(final SongSelection selection, final List<KGMusic> selected) {
        if (selection == null || selection.loading || !selection.canSync) {
            return;
        }
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        reportSelectionItems((String) o);
                    }

                    // One trace per song of the selection, flagging the ones that were picked.
                    public void reportSelectionItems(String param) {
                        // Because matching is by id, songs that share an id are all flagged as
                        // picked.
                        Set<Long> selectedIds = new HashSet<>();
                        for (KGMusic music : selected) {
                            selectedIds.add(music.getMusicId());
                        }
                        List<KGMusic> songs = selection.songs;
                        boolean first = true;
                        int selectedSize = selected.size();
                        int totalSize = songs.size();
                        for (KGMusic song : songs) {
                            EasyTraceTask traceTask = new EasyTraceTask(AccountTraceCodes.cloudUploadManual);
                            // Only the first trace carries the counts, as total:selected; for
                            // example, 10 songs with 3 picked gives 10:3.
                            if (first) {
                                first = false;
                                traceTask.setIvar1(totalSize + ":" + selectedSize);
                            }
                            traceTask.setIvar3(selectedIds.contains(song.getMusicId()) ? "1" : "0");
                            MusicCloudDataManager.fillSelectionStat(traceTask, selection);
                            MusicCloudDataManager.fillMusicStat(traceTask, song);
                            TraceDispatcher.runTask(traceTask);
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable param) {}
                });
        new EasyTraceTask(AccountTraceCodes.cloudUploadManual).setFo(selection.folderName);
    }

    /**
     * Select modes 3 and 2 each get their own label and any other mode gets the third; the source
     * label comes from getSelectionSourceName.
     */
    public static void fillSelectionStat(EasyTraceTask task, SongSelection selection) {
        task.setFo(selection.folderName);
        if (selection.playlist != null) {
            task.setSvar1(selection.playlist.getName());
            int followCount = selection.playlist.getFollowCount();
            if (TextUtils.isEmpty(selection.playlist.getExtraInfo())) {
                String.valueOf(followCount);
            }
        }
        task.setIvarr2(selection.selectMode == 3 ? "\u5168\u9009" : selection.selectMode == 2 ? "\u591a\u9009" : "\u5355\u9009");
        task.setAbsSvar3(getSelectionSourceName(selection));
    }

    /**
     * Types 1 to 5 map to fixed labels; any other type gives the empty string.
     */
    public static String getSelectionSourceName(SongSelection selection) {
        String name = "";
        switch (selection.type) {
            case 1:
                name = "\u6b4c\u66f2\u83dc\u5355";
                break;
            case 2:
                name = "\u5e95\u680f\u6a2a\u6761";
                break;
            case 3:
                name = "\u4e0a\u4f20\u5230\u4e91\u76d8icon";
                break;
            case 4:
                name = "\u64ad\u653e\u5c55\u5f00\u83dc\u5355";
                break;
            case 5:
                name = "\u7aef\u5916\u5206\u4eab/\u6253\u5f00";
                break;
        }
        return name;
    }

    /**
     * Null music leaves the task unchanged. A LocalMusic supplies its file name as sh, and other
     * songs supply their hash value.
     */
    public static void fillMusicStat(EasyTraceTask task, KGMusic music) {
        if (music != null) {
            String value;
            if (music instanceof LocalMusic) {
                LocalMusic localMusic = (LocalMusic) music;
                LocalMusicUtils.getAddTime(localMusic);
                value = LocalMusicUtils.getFileName(localMusic);
            } else {
                music.getCreateTime();
                value = music.getHashValue();
            }
            task.setSh(value);
            task.setSn(music.getSongName());
        }
    }
}
