/*
 * Runs the paid-download step for one download task. Once the fee checks pass, it either starts
 * downloading the task's file or, when a downloading record was supplied, only queries the
 * download facade by that record's id. execute and convertStatus follow the same path. Each looks
 * up the song and file by the task's ids, copies the tag and source onto the file and starts the
 * download. It then either stores a new task record when none matches the file key, or, when the
 * started job has id 0, marks the existing record finished and registers the file with the song. A
 * flag set through setCancelled makes both entry points post a placeholder event and stop, and
 * login state decides readiness and completion.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.vip.DownloadTaskHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DownloadFeeTask extends FeeTask<DownloadTask> {

    /**
     * The task being paid for; its music id, file id, tag, source and quality feed every lookup
     * and the subtitle. The constructor reads its quality, so it must be non-null when the object
     * is built.
     */
    private DownloadTask downloadTask;
    /**
     * When non-null, execute and convertStatus skip the song and file lookups and only query the
     * facade with this record's download id.
     */
    private KGDownloadingInfo downloadingInfo;
    /**
     * Set through setCancelled and read at the start of execute and convertStatus.
     */
    private boolean cancelled = false;


    public DownloadFeeTask(DownloadTask task, KGDownloadingInfo downloadingInfo) {
        this.downloadTask = task;
        this.downloadingInfo = downloadingInfo;
        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(0);
        info.setName("DownloadManager");
        // The subtitle names the quality being downloaded.
        info.setSubtitle(AudioQuality.getQualityName(task.getQuality()));
        this.setInfo(info);
    }

    /**
     * Returns true only when a task is present and DownloadTaskHelper reports no logged-in user.
     * With no task, or with a logged-in user, it returns false.
     */
    private boolean canDownload() {
        if (downloadTask != null) {
            boolean loginValid = DownloadTaskHelper.isLoggedIn();
            if (loginValid == true) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return canDownload();
    }

    @Override
    public void execute() {
        // A cancelled task posts FeeTaskPlaceholder on the default EventBus and returns without
        // touching the song, file or download.
        if (cancelled == true) {
            EventBus.getDefault().post(new FeeTaskPlaceholder());
            return;
        }

        if (downloadingInfo == null) {
            KGMusic music = SongDao.findById(downloadTask.getMusicId());
            if (music != null) {
                // A null tag is stored as an empty string, so neither the song nor the file is
                // left with a null tag.
                music.setDownloadTag(downloadTask.getDownloadTag() == null ? "" : downloadTask.getDownloadTag());
            }
            KGFile file = KGFileDao.findById(downloadTask.getFileId());
            // Without a file record there is nothing to download, so execute returns quietly and
            // no task record is written.
            if (file == null) {
                return;
            }

            file.setDownloadTag(downloadTask.getDownloadTag() == null ? "" : downloadTask.getDownloadTag());
            // The "change_down" tag sets download mode 9 on the file before startDownload is
            // called, so the job is created with that mode.
            if ("change_down".equals(downloadTask.getDownloadTag())) {
                file.setDownloadMode(9);
            }
            file.setDownloadSource(downloadTask.getDownloadSource());

            KGDownloadJob downloadJob = DownloadFacade.startDownload(file, DownloadManager.downloadHolder, true);

            // Any existing task record is found by the file key with the quality suffix appended.
            DownloadTask temTask = DownloadTaskDao.queryTaskByKeyCase(
                    DownloadTaskHelper.appendQualitySuffix(file.getFileKey()), true);
            // No matching record and a known song: a new task is created and stored, taking this
            // task's download source and source type.
            if (temTask == null && music != null) {

                DownloadTask task = DownloadManager.createDownloadTask(file, music.getId(), false);
                task.setDownloadSource(this.downloadTask.getDownloadSource());
                task.setSourceType(this.downloadTask.getSourceType());

                DownloadTaskDao.insertTask(task);
            } else if (downloadJob != null && downloadJob.getJobId() == 0L) {
                if (temTask != null) {
                    DownloadTaskDao.markFinished(temTask.getMusicId(),
                            temTask.getQuality(), temTask.getState());
                    long add = CommonServiceUtil2.addMusicFile(music,
                            DownloadFacade.getFileById(temTask.getFileId()));
                    if (add > 0) {
                        BackgroundServiceUtil.addTrackId(add);
                    }
                }
            }
            // This check runs apart from the branch above. With job id 0, the started file is also
            // registered with the song after the matching record's file.
            if (downloadJob != null && downloadJob.getJobId() == 0L) {
                CommonServiceUtil2.addMusicFile(music, file);
            }
        } else {
            // With a downloading record, only the facade is queried by its download id and no new
            // download is started here.
            DownloadFacade.hasTask(downloadingInfo.getDownloadId());
        }
    }

    @Override
    public int convertStatus(int status) {
        if (cancelled == true) {
            EventBus.getDefault().post(new FeeTaskPlaceholder());
            return 0;
        }

        // Unlike execute, convertStatus also requires a logged-in user and returns 0 without one.
        if (DownloadTaskHelper.isLoggedIn() == false) {
            return 0;
        }
        if (downloadingInfo == null) {
            KGMusic music = SongDao.findById(downloadTask.getMusicId());
            if (music != null) {
                music.setDownloadTag(downloadTask.getDownloadTag() == null ? "" : downloadTask.getDownloadTag());
            }
            KGFile file = KGFileDao.findById(downloadTask.getFileId());
            if (file != null) {
                // The file is marked paid when the fee items contain paid ones. This happens
                // before startDownload, so the job starts from the updated file.
                if (FeeChecker.hasPaidItems(items)) {
                    file.setPaid(true);
                }

                file.setDownloadTag(downloadTask.getDownloadTag() == null ? "" : downloadTask.getDownloadTag());
                file.setDownloadSource(downloadTask.getDownloadSource());

                if ("change_down".equals(downloadTask.getDownloadTag())) {
                    file.setDownloadMode(9);
                }

                KGDownloadJob downloadJob = DownloadFacade.startDownload(file, DownloadManager.downloadHolder, true);

                DownloadTask temTask = DownloadTaskDao.queryTaskByKeyCase(
                        DownloadTaskHelper.appendQualitySuffix(file.getFileKey()), true);

                if (temTask == null && music != null) {

                    DownloadTask task = DownloadManager.createDownloadTask(file, music.getId(), false);

                    task.setDownloadSource(this.downloadTask.getDownloadSource());
                    task.setSourceType(this.downloadTask.getSourceType());

                    DownloadTaskDao.insertTask(task);
                } else if (downloadJob != null && downloadJob.getJobId() == 0L) {
                    if (music != null) {
                        DownloadManagerProgressListener.deleteLocalSameMusic(music, temTask.getFileId(), 2);
                    }
                    if (temTask != null) {
                        DownloadTaskDao.markFinished(temTask.getMusicId(),
                                temTask.getQuality(), 0);

                        long add = CommonServiceUtil2.addMusicFile(music,
                                DownloadFacade.getFileById(temTask.getFileId()));
                        if (add > 0) {
                            BackgroundServiceUtil.addTrackId(add);
                        }

                    }
                    BroadcastUtils.send(DownloadManagerProgressListener.newIntentOfDownloadFinishBroadcast(file));
                }
            }
        } else {
            DownloadFacade.hasTask(downloadingInfo.getDownloadId());
        }
        // Every path through convertStatus returns 0.
        return 0;
    }

    @Override
    public boolean isItemValid(FeeTaskItem<DownloadTask> info) {
        DownloadTask task = info.getValue();
        // Items whose task has download type 1 are rejected; all other types are accepted.
        return task.getDownloadType() != 1;
    }

    @Override
    public MediaItemEntity createRecord(DownloadTask task) {
        MediaItemEntity entity = null;
        return entity;
    }

    @Override
    public List<FeeTaskItem<DownloadTask>> loadItems() {
        List<FeeTaskItem<DownloadTask>> items = new ArrayList<FeeTaskItem<DownloadTask>>(1);
        return items;
    }

    @Override
    public boolean checkComplete() {
        // When no user is logged in and a listener is set, it shows the login dialog and reports
        // completion. Otherwise it returns false.
        if (DownloadTaskHelper.isLoggedIn() != true && listener != null) {
            listener.showLoginDialog();
            return true;
        }
        return false;
    }

    /**
     * Takes effect on the next call to execute or convertStatus; a download that has already
     * started is not affected.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * The download source code of the task (e.g. "17" for the play queue), or null without a task.
     */
    public String getSourceCode() {
        return downloadTask != null ? downloadTask.getDownloadSource() : null;
    }
}
