package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.List;

public class DownloadFeeTask3 extends FeeTask<DownloadTask> {
    private DownloadTask task;
    private int quality;
    private boolean autoPlay;
    private KGDownloadingInfo downloadingInfo;
    /**
     * Set only when checkComplete hands the song to a SingleSongFeeTask2; from then on
     * convertStatus stops restarting the download.
     */
    private boolean dialogShown = false;

    private MusicTransParamEnenty transParam;

    public DownloadFeeTask3(DownloadTask task, KGDownloadingInfo downloadingInfo) {
        this.task = task;
        this.downloadingInfo = downloadingInfo;
        // The task must be non-null here, since its quality is read directly; the later guard only
        // protects the extra-info lookup.
        this.quality = task.getQuality();

        // transParam stays null when the task has no extra info, and every QualityPrivilege call
        // then receives null.
        if (this.task != null && this.task.getExtraInfo() != null) {
            this.transParam = this.task.getExtraInfo().getMusicTransParamEnenty();
        }

        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(0);
        info.setName("DownloadManager");
        info.setSubtitle(AudioQuality.getQualityName(task.getQuality()));
        // The subtitle is the display name of the task's quality.
        setInfo(info);

        // apm打点相关
        ListenDownloadApm.beginFeeDialog();
        // Two mtype values are reported: the fixed value 2, then the user's raw VIP level.
        ListenDownloadApm.reportMType(2);
        ListenDownloadApm.reportMType(UserVipHelper.getVipLevelRaw());
    }

    @Override
    public MediaItemEntity createRecord(DownloadTask task) {
        return null;
    }

    @Override
    public boolean isItemValid(FeeTaskItem<DownloadTask> item) {
        return false;
    }

    @Override
    public boolean isReady() {
        // True only when the download privilege check fails and isRetryable is false, the same
        // pair of tests checkComplete uses before showing the quality dialog.
        return !QualityPrivilege.hasDownloadQualityPrivilege(quality, transParam) && !isRetryable();
    }

    @Override
    public void execute() {
        // Starts the download unconditionally, passing the framework callback and the current
        // autoPlay flag.
        PlaybackServiceUtil.startDownload(task, downloadingInfo, getCallback(), autoPlay);
    }

    @Override
    public int convertStatus(int status) {
        if (dialogShown) {
            return 0;
        }
        // syncCloudStatus runs before startDownload, so the stored class id is already updated
        // when the download restarts.
        if (QualityPrivilege.hasDownloadQualityPrivilege(quality, transParam) || isRetryable()) {
            syncCloudStatus();
            PlaybackServiceUtil.startDownload(task, downloadingInfo, getCallback(), autoPlay);
        }
        return 0;
    }

    @Override
    public boolean isRetryable() {
        if (task == null) {
            return false;
        }
        // True only for a musicCloudFile task whose song id MusicCloudManager knows as a cloud
        // song and whose cloud file has exactly the task's quality. Any other quality, or a
        // missing cloud file, gives false.
        if (MusicCloudManager.getInstance().isCloudSongById(task.getSongId()) &&
                "musicCloudFile".equals(task.getSourceType())) {
            MusicCloudFile cloudFile = MusicCloudManager.getInstance().getCloudFileById(task.getSongId());
            if (cloudFile != null) {
                return cloudFile.getQuality() == task.getQuality();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public List<FeeTaskItem<DownloadTask>> loadItems() {
        return null;
    }

    @Override
    public boolean isMultiStep() {
        // Requires exactly one non-null item whose value has auth type 6; a null list, zero items
        // or several items give false. The item's value is read without a null check.
        return (items != null) && items.size() == 1 && (items.get(0) != null)
                && items.get(0).getValue().getAuthType() == 6;
    }

    @Override
    protected boolean isFeeAllowed() {
        return super.isFeeAllowed();
    }

    private boolean isFreeListenForbidden() {
        // A missing list, an empty list, a null first item or a first item without a song all
        // count as forbidden.
        if (items == null || items.size() <= 0 || items.get(0) == null) {
            return true;
        }
        FeeTaskItem<DownloadTask> item = items.get(0);
        if (item.getSong() != null) {
            int feeCode = item.getSong().getFeeCode();
            // Forbidden when the fee code is not a paid code and FeeChecker reports the song
            // restricted.
            if (!FeeChecker.isPaidCode(feeCode) && FeeChecker.isRestricted(item.getSong())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private boolean isCopyrightForbidden() {
        if (items == null || items.size() <= 0 || items.get(0) == null) {
            return true;
        }
        FeeTaskItem<DownloadTask> item = items.get(0);
        if (item.getSong() != null) {
            int feeCode = item.getSong().getFeeCode();
            // Mirror of isFreeListenForbidden with the restricted test negated. Any unpaid song
            // therefore fails exactly one of the two checks, and checkComplete's last branch is
            // reached only for paid codes.
            if (!FeeChecker.isPaidCode(feeCode) && !FeeChecker.isRestricted(item.getSong())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public void notifyFeeCallback() {
        // Does nothing when no listener is attached.
        if (listener != null) {
            listener.onFeeNotNeeded();
        }
    }

    @Override
    public boolean checkComplete() {
        if (isMultiStep()) {
            String message = null;
            String type = "music";
            if (!isFeeAllowed()) {
                message = KGCommonApplication.getContext().getResources().getString(
                        R.string.fees_dialog_message_copyright_forbidden_unpublished);
                EasyTraceTask easyTraceTask = (EasyTraceTask) new EasyTraceTask(KGCommonApplication.getContext(),
                        EasyTraceIds.DOWNLOAD_COPYRIGHT_FORBIDDEN)
                        .setSource("/下载管理器");
                BackgroundServiceUtil.trackTask(easyTraceTask);
            } else if (isFreeListenForbidden()) {
                message = KGCommonApplication.getContext().getResources().getString(
                        R.string.fees_dialog_message_listenfree_download_forbidden);
            } else if (isCopyrightForbidden()) {
                // 单曲版权下载
                dialogShown = true;
                // this.task is needed because the local variable named task shadows the field. The
                // new task reuses this task's callback, and false is returned so the queued task
                // takes over.
                SingleSongFeeTask2 task = new SingleSongFeeTask2(KGSong.fromMusic(this.task.getMusic()));
                task.setCallback(getCallback());
                FeeTaskManager.getInstance().enqueue(task);
                return false;
            } else {
                // For a paid song the message comes from FeesDialogMessages; the type becomes
                // forbidden when that message is not the VIP one and stays music otherwise.
                FeesDialogMessages.DialogMessage dlg = FeesDialogMessages.getDownloadForbiddenMessage();
                if (!dlg.isVip) {
                    type = "forbidden";
                }
                message = dlg.message;
            }
            // With no listener the multi-step branch falls through to the login and quality checks
            // below.
            if (listener != null) {
                listener.onRecordsLoaded(message, type, null);
                return true;
            }
        }
        // A logged-out user asking for a quality that QualityPrivilege marks privileged skips the
        // fee flow entirely.
        if (!UserVipHelper.hasLoginUser() && QualityPrivilege.isQualityPrivileged(quality)) {
            // 未登录直接下新音质
            notifyFeeCallback();
            return true;
        }
        // 如果资源校验未通过，提示质量切换弹窗
        if (listener != null) {
            // Runs whenever a listener exists, even when no dialog follows.
            syncCloudStatus();
            if (!QualityPrivilege.hasDownloadQualityPrivilege(quality, transParam) && !isRetryable()) {
                // The hash comes from downloadingInfo first. If that is missing or empty, it falls
                // back to the stored KGFile looked up by the task's file name, and it can still
                // end up null.
                String hash = downloadingInfo != null ? downloadingInfo.getHash() : null;
                if (TextUtils.isEmpty(hash) && task != null) {
                    KGFile file = DownloadFacade.getFileByName(task.getFileName());
                    if (file != null) {
                        hash = file.getHash();
                    }
                }

                listener.showQualityFeeDialog2(quality, 2, 10015, hash);
                // 记录apm信息
                if (UserVipHelper.isVipLevelLow()) {
                    ListenDownloadApm.reportNetResult(ApmNetReports.createReport100012());
                    ListenDownloadApm.reportFlag(false);
                    ListenDownloadApm.endFeeDialog();
                } else {
                    ListenDownloadApm.reportFlag(true);
                    ListenDownloadApm.endFeeDialog();
                }
                return true;
            }
        }
        // Reached when the privilege or a retryable cloud copy exists, or when there is no
        // listener.
        return false;
    }

    private void syncCloudStatus() {
        // Returns without changes when the task, its KGMusic or its KGFile is missing. Both the
        // in-memory file and the database row are updated.
        if (task == null) {
            return;
        }
        KGMusic music = SongDao.findById(task.getSongId());
        KGFile file = KGFileDao.findById(task.getFileId());
        if (music == null || file == null) {
            return;
        }
        // A class-20 file drops to 1 in two cases: a musicCloudFile task whose music is no longer
        // a cloud entity, or cloud info whose quality differs from the task's. For example, cloud
        // quality 3 against task quality 2 moves 20 to 1.
        if (file.getClassId() == 20) {
            if (!MusicCloudManager.getInstance().isCloudMusicEntity(music) &&
                    "musicCloudFile".equals(task.getSourceType())) {
                file.setClassId(1);
                KGFileDao.updateClassId(1, file.getFileId());
            } else if (music.getCloudInfo() != null && music.getCloudInfo().getQuality() != task.getQuality() ) {
                file.setClassId(1);
                KGFileDao.updateClassId(1, file.getFileId());
            }
        } else {
            // A file with any other class becomes 20 only when the music is a cloud entity, the
            // source is musicCloudFile and the cloud quality equals the task quality.
            if (MusicCloudManager.getInstance().isCloudMusicEntity(music) &&
                    "musicCloudFile".equals(task.getSourceType()) &&
                    music.getCloudInfo() != null && music.getCloudInfo().getQuality() == task.getQuality()) {
                file.setClassId(20);
                KGFileDao.updateClassId(20, file.getFileId());
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

}
