/*
 * Gates one download behind the music-fee checks and then starts it. The constructor records the
 * task's source and initial fee state for APM stats. The FeeTask framework then asks isReady and
 * isRetryable whether checking applies, and loadItems supplies this task as the only item.
 * checkComplete maps the resolved fee state to a login, purchase, VIP or forbidden prompt. execute
 * or convertStatus finally prepares the KGFile's fee and cloud flags, starts the download, and
 * either inserts a DownloadTask row or finishes an existing one. When downloadingInfo is set, both
 * finishing paths only release its holder; skipFee and feeDialogShown turn them into no-ops.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fee task over DownloadTask values; the shared fields below carry decisions from the constructor
 * and checkComplete into execute and convertStatus.
 */
public class DownloadFeeTask2 extends FeeTask<DownloadTask> {

    /** The UGC scene the download comes from (9 upload, 10 music library, 11 local file); 0 otherwise. */
    private int sceneType;

    /**
     * Called only from the constructor, once the download source has been matched.
     */
    private void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }
    /**
     * The download being gated. When it is null, isReady returns true and isRetryable returns
     * false.
     */
    private DownloadTask task;
    /**
     * When non-null, execute and convertStatus skip all file preparation and only release the
     * download holder under this info's file key.
     */
    private KGDownloadingInfo downloadingInfo = null;
    /**
     * Set when the initial fee state is neither 1 nor 5, or when checkComplete finds the song
     * needs no payment; read only by checkComplete's state 2/3 branch to decide whether to report
     * the APM flag.
     */
    private boolean statsFlagged = false;
    /**
     * Set through setSkipFee; when true, execute and convertStatus post a FeeTaskPlaceholder event
     * and do nothing else.
     */
    private boolean skipFee = false;
    /**
     * Set only when checkComplete hands the song to a SingleSongFeeTask2; afterwards convertStatus
     * returns 0 at once, so this task does not start its own download.
     */
    private boolean feeDialogShown = false;
    /**
     * Taken from the task's trans info, if present, and passed to the quality privilege check in
     * needsFeeCheck; stays null otherwise.
     */
    private MusicTransParamEnenty transParam;

    /**
     * Builds the FeeTaskInfo and starts APM timing of the fee dialog, reporting the user's VIP
     * level first.
     */
    public DownloadFeeTask2(DownloadTask task, KGDownloadingInfo downloadingInfo) {
        this.task = task;
        this.downloadingInfo = downloadingInfo;
        FeeTaskInfo feeTaskInfo = new FeeTaskInfo();
        feeTaskInfo.setSource("download");
        feeTaskInfo.setCount(0);
        feeTaskInfo.setName("DownloadManager");
        // The default subtitle is the quality name; only the upload and music-library sources
        // replace it with the raw source string, while the local-file source changes just the
        // scene type.
        feeTaskInfo.setSubtitle(AudioQuality.getQualityName(task.getQuality()));
        if ("kUgcUpload".equals(task.getDownloadSource())) {
            feeTaskInfo.setSubtitle(task.getDownloadSource());
            setSceneType(9);
        } else if ("kUgcMusicLib".equals(task.getDownloadSource())) {
            feeTaskInfo.setSubtitle(task.getDownloadSource());
            setSceneType(10);
        } else if ("kUgcLocalFile".equals(task.getDownloadSource())) {
            setSceneType(11);
        }
        setInfo(feeTaskInfo);
        ListenDownloadApm.beginFeeDialog();
        ListenDownloadApm.reportMType(UserVipHelper.getVipLevel());
        if (this.task != null) {
            // APM param mapping: fee state 1 gives 2, state 5 gives 3, and any other state gives 1
            // and also sets statsFlagged. For example, state 4 reports 1 and flags the stats.
            if (this.task.getFeeState() == 1) {
                ListenDownloadApm.setParamValue(2);
            } else if (this.task.getFeeState() == 5) {
                ListenDownloadApm.setParamValue(3);
            } else {
                ListenDownloadApm.setParamValue(1);
                this.statsFlagged = true;
            }
            if (this.task.getTransInfo() != null) {
                // Only the trans param is kept; the rest of the trans info is not read here.
                this.transParam = this.task.getTransInfo().getMusicTransParamEnenty();
            }
        }
    }

    /**
     * Worked case: fee state 1 with the download privilege for the task's quality gives false, so
     * isReady reports not ready. Any state other than 1 also gives false.
     */
    private boolean needsFeeCheck() {
        return this.task != null && !QualityPrivilege.hasDownloadQualityPrivilege(this.task.getQuality(), this.transParam) && this.task.getFeeState() == 1;
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public boolean isReady() {
        if (this.task != null) {
            if (isRetryable()) {
                return false;
            }
            switch (this.task.getFeeState()) {
                case 0:
                    return false;
                case 1:
                    return needsFeeCheck();
                case 2:
                case 3:
                case 4:
                case 5:
                    return true;
            }
        }
        return true;
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public boolean isRetryable() {
        if (this.task == null) {
            return false;
        }
        if (MusicCloudManager.getInstance().isCloudSongById(this.task.getSongId()) && "musicCloudFile".equals(this.task.getDownloadSource())) {
            MusicCloudFile musicCloudFile = MusicCloudManager.getInstance().getCloudFileById(this.task.getSongId());
            return musicCloudFile != null && musicCloudFile.getQuality() == this.task.getQuality();
        }
        return false;
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public void execute() {
        if (this.skipFee) {
            EventBus.getDefault().post(new FeeTaskPlaceholder());
            return;
        }
        // Song and file are reloaded from the DAOs. A missing file row ends the call silently,
        // while a missing song only skips the song-dependent steps below.
        if (this.downloadingInfo == null) {
            KGMusic findById = SongDao.findById(this.task.getSongId());
            if (findById != null) {
                // The song's source is set before updateFileFeeState and the cloud check below,
                // because both compare it with "musicCloudFile".
                findById.setSource(this.task.getDownloadSource() == null ? "" : this.task.getDownloadSource());
            }
            KGFile findById2 = KGFileDao.findById(this.task.getFileId());
            if (findById2 == null) {
                return;
            }
            // Class-id reconciliation runs before the overrides below, so skipped (13) and then
            // change_down (9) take precedence. When both apply, 9 wins because it is set last.
            updateFileFeeState(findById, findById2, this.task.getQuality());
            findById2.setSource(this.task.getDownloadSource() == null ? "" : this.task.getDownloadSource());
            if (isCompleted()) {
                findById2.setCompletedFlag(true);
            }
            if (isSkipped()) {
                findById2.setClassId(13);
            }
            if ("change_down".equals(this.task.getDownloadTag())) {
                findById2.setClassId(9);
            }
            if (findById != null && MusicCloudManager.getInstance().isCloudMusicEntity(findById) && "musicCloudFile".equals(findById.getSource())) {
                MusicCloudUtils.fillFileFromCloud(findById.getMixId(), findById2);
            }
            // needFee is set here, and applyFeeFlags then sets the fee-download flag from the
            // task's download type.
            if (FeeChecker.needsFee(this.items)) {
                findById2.setNeedFee(true);
            }
            applyFeeFlags(findById2, this.task, this.items);
            findById2.setExtraParams(this.task.getExtraParams());
            // The job id of the returned job decides the branch below: a job id of 0 is sent down
            // the finishing path.
            KGDownloadJob startDownload = DownloadFacade.startDownload(findById2, com.zaltatro.android.download.DownloadManager.downloadHolder, true);
            DownloadTask queryTaskByKey = DownloadTaskDao.queryTaskByKey(findById2.getKey());
            // With no row under the file key and a known song, a new row is created from the file
            // and the song's mix id, copying extra params and file size from this task.
            if (queryTaskByKey == null && findById != null) {
                DownloadTask createDownloadTask = com.zaltatro.android.download.DownloadManager.createDownloadTask(findById2, findById.getMixId(), false);
                createDownloadTask.setExtraParams(this.task.getExtraParams());
                createDownloadTask.setFileSize(this.task.getFileSize());
                DownloadTaskDao.insertTask(createDownloadTask);
            } else if (startDownload != null && startDownload.getJobId() == 0 && queryTaskByKey != null) {
                DownloadTaskDao.markFinished(queryTaskByKey.getSongId(), queryTaskByKey.getQuality(), queryTaskByKey.getFileType());
                long addMusicFile = CommonServiceUtil2.addMusicFile(findById, DownloadFacade.getFileById(queryTaskByKey.getFileId()));
                if (addMusicFile > 0) {
                    BackgroundServiceUtil.addTrackId(addMusicFile);
                }
            }
            // With job id 0, the song and the just-prepared file are also passed to addMusicFile,
            // whichever branch ran above.
            if (startDownload != null && startDownload.getJobId() == 0) {
                CommonServiceUtil2.addMusicFile(findById, findById2);
                return;
            }
            return;
        }
        // A download already in progress only needs its holder released.
        DownloadFacade.releaseHolder(this.downloadingInfo.getFileKey());
    }

    /**
     * Reconciles class id 20 with the song's cloud state and the requested quality i, writing any
     * change to both the object and the DAO. Null song or file leaves everything unchanged.
     */
    private void updateFileFeeState(KGMusic kGMusic, KGFile kGFile, int i) {
        if (kGMusic == null || kGFile == null) {
            return;
        }
        // For a file already at 20, it reverts to 1 when the song is not a cloud entity but its
        // source is "musicCloudFile", or when cloud info exists with a different quality. Example:
        // cloud quality 2 and i = 3 give class 1. Otherwise it stays 20.
        if (kGFile.getClassId() == 20) {
            if (!MusicCloudManager.getInstance().isCloudMusicEntity(kGMusic) && "musicCloudFile".equals(kGMusic.getSource())) {
                kGFile.setClassId(1);
                KGFileDao.updateClassId(1, kGFile.getFileId());
                return;
            } else if (kGMusic.getCloudInfo() == null || kGMusic.getCloudInfo().getQuality() == i) {
                return;
            } else {
                kGFile.setClassId(1);
                KGFileDao.updateClassId(1, kGFile.getFileId());
                return;
            }
        }
        // For any other class, the file is promoted to 20 only when the song is a cloud entity
        // from "musicCloudFile" whose cloud info quality equals i.
        if (!MusicCloudManager.getInstance().isCloudMusicEntity(kGMusic) || !"musicCloudFile".equals(kGMusic.getSource()) || kGMusic.getCloudInfo() == null || kGMusic.getCloudInfo().getQuality() != i) {
            return;
        }
        kGFile.setClassId(20);
        KGFileDao.updateClassId(20, kGFile.getFileId());
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public int convertStatus(int i) {
        if (this.feeDialogShown) {
            return 0;
        }
        if (this.skipFee) {
            EventBus.getDefault().post(new FeeTaskPlaceholder());
            return 0;
        }
        // The gate is skipped entirely while a matching cloud copy exists or there are no items,
        // falling straight through to the download.
        if (!isRetryable() && this.items != null && this.items.size() > 0) {
            FeeTaskItem<DownloadTask> feeTaskItem = this.items.get(0);
            if (feeTaskItem != null) {
                // Index 1 branch: the fee state comes from the song info when loaded, else from
                // the task. State 4 sets status code 2 and broadcasts the bought song's hash;
                // state 5 sets status code 3 and broadcasts the song's album id. Both then
                // continue to the download.
                if (feeTaskItem.getIndex() == 1) {
                    switch (feeTaskItem.getSong() != null ? com.zaltatro.android.download.DownloadManager.getFeeStateByInfo(feeTaskItem.getSong()) : this.task.getFeeState()) {
                        case 4:
                            DownloadTaskDao.updateStatusCode(this.task.getFileId(), 2);
                            KGMusic findById = SongDao.findById(this.task.getSongId());
                            if (findById != null) {
                                Intent intent = new Intent("com.zaltatro.viper.action.downloadmanager_buyed_update");
                                intent.putExtra("remove_hash", findById.getHash());
                                BroadcastUtils.send(intent);
                                break;
                            }
                            break;
                        case 5:
                            DownloadTaskDao.updateStatusCode(this.task.getFileId(), 3);
                            if (feeTaskItem.getSong() != null) {
                                String o = feeTaskItem.getSong().getAlbumId();
                                Intent intent2 = new Intent("com.zaltatro.viper.action.downloadmanager_album_update");
                                intent2.putExtra("album_id", o);
                                BroadcastUtils.send(intent2);
                                break;
                            }
                            break;
                    }
                } else {
                    // Other indexes: states 4 and 5 stop here without downloading. State 7
                    // proceeds only for VIP members and state 8 only at the low VIP level. State 9
                    // needs both. States 6 and unlisted states proceed.
                    switch (this.task.getFeeState()) {
                        case 4:
                            return 0;
                        case 5:
                            return 0;
                        case 6:
                        default:
                            break;
                        case 7:
                            if (!UserVipHelper.isVipMember()) {
                                return 0;
                            }
                            break;
                        case 8:
                            if (!UserVipHelper.isVipLevelLow()) {
                                return 0;
                            }
                            break;
                        case 9:
                            if (!UserVipHelper.isVipMember() || !UserVipHelper.isVipLevelLow()) {
                                return 0;
                            }
                            break;
                    }
                }
            }
        }
        // Same preparation as execute, but extra params and needFee are set before the class-id
        // overrides. A row is created only when the song is known.
        if (this.downloadingInfo == null) {
            KGMusic findById2 = SongDao.findById(this.task.getSongId());
            if (findById2 != null) {
                findById2.setSource(this.task.getDownloadSource() == null ? "" : this.task.getDownloadSource());
            }
            KGFile findById3 = KGFileDao.findById(this.task.getFileId());
            if (findById3 != null) {
                updateFileFeeState(findById2, findById3, this.task.getQuality());
                if (FeeChecker.needsFee(this.items)) {
                    findById3.setNeedFee(true);
                }
                findById3.setSource(this.task.getDownloadSource() == null ? "" : this.task.getDownloadSource());
                findById3.setExtraParams(this.task.getExtraParams());
                if (isCompleted()) {
                    findById3.setCompletedFlag(true);
                }
                if (isSkipped()) {
                    findById3.setClassId(13);
                }
                if ("change_down".equals(this.task.getDownloadTag())) {
                    findById3.setClassId(9);
                }
                applyFeeFlags(findById3, this.task, this.items);
                KGDownloadJob startDownload = DownloadFacade.startDownload(findById3, com.zaltatro.android.download.DownloadManager.downloadHolder, true);
                DownloadTask queryTaskByKey = DownloadTaskDao.queryTaskByKey(findById3.getKey());
                if (queryTaskByKey == null && findById2 != null) {
                    DownloadTask createDownloadTask = com.zaltatro.android.download.DownloadManager.createDownloadTask(findById3, findById2.getMixId(), false);
                    createDownloadTask.setExtraParams(this.task.getExtraParams());
                    createDownloadTask.setFileSize(this.task.getFileSize());
                    DownloadTaskDao.insertTask(createDownloadTask);
                } else if (startDownload != null && startDownload.getJobId() == 0) {
                    if (findById2 != null) {
                        DownloadManagerProgressListener.deleteLocalSameMusic(findById2, queryTaskByKey.getFileId(), 2);
                    }
                    if (queryTaskByKey != null) {
                        DownloadTaskDao.markFinished(queryTaskByKey.getSongId(), queryTaskByKey.getQuality(), 0);
                        long addMusicFile = CommonServiceUtil2.addMusicFile(findById2, DownloadFacade.getFileById(queryTaskByKey.getFileId()));
                        if (addMusicFile > 0) {
                            BackgroundServiceUtil.addTrackId(addMusicFile);
                        }
                    }
                    BroadcastUtils.send(DownloadManagerProgressListener.newIntentOfDownloadFinishBroadcast(findById3));
                }
            }
        } else {
            // Release only; no file preparation happens when a download is already in progress.
            DownloadFacade.releaseHolder(this.downloadingInfo.getFileKey());
        }
        return 0;
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public boolean isItemValid(FeeTaskItem<DownloadTask> feeTaskItem) {
        return feeTaskItem.getValue().getFeeState() != 1;
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public boolean isMultiStep() {
        return this.items != null && this.items.size() == 1 && this.items.get(0) != null && (this.items.get(0).getSong() != null ? FeeChecker.isForbidden(this.items.get(0).getSong().getPrivilege()) : this.items.get(0).getValue().getFeeState() == 6);
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    protected boolean isFeeAllowed() {
        return super.isFeeAllowed();
    }

    /**
     * With a first item carrying song info, that item's download type becomes 1 when fees are
     * enabled and the song's goods are not blocked, otherwise 0. The type is persisted under this
     * task's file id. Callers pass this.task as downloadTask, whose type then sets the file's
     * fee-download flag.
     */
    private void applyFeeFlags(KGFile kGFile, DownloadTask downloadTask, List<FeeTaskItem<DownloadTask>> list) {
        if (list != null && list.size() > 0) {
            FeeTaskItem<DownloadTask> feeTaskItem = list.get(0);
            if (feeTaskItem != null && feeTaskItem.getSong() != null) {
                if (MusicFeeHelper.isFeeEnabled() && !MusicFeeHelper.isBlockedGoods(feeTaskItem.getSong())) {
                    feeTaskItem.getValue().setDownloadType(1);
                } else {
                    feeTaskItem.getValue().setDownloadType(0);
                }
                DownloadTaskDao.updateDownloadType(this.task.getFileId(), feeTaskItem.getValue().getDownloadType());
            }
        }
        kGFile.setFeeDownload(downloadTask.getDownloadType() == 1);
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public void onStop() {
        this.pendingItems = new ArrayList();
        if (this.items == null || this.items.size() == 0) {
            return;
        }
        if (this.items.size() > 0) {
            // Keeps valid items that have no song info, and valid items whose song is not yet
            // paid.
            for (FeeTaskItem<DownloadTask> feeTaskItem : this.items) {
                if (isItemValid(feeTaskItem)) {
                    if (feeTaskItem.getSong() == null) {
                        this.pendingItems.add(feeTaskItem);
                    } else if (!checkTaskPaid(feeTaskItem)) {
                        this.pendingItems.add(feeTaskItem);
                    }
                }
            }
        }
    }

    /**
     * Public delegate to FeeChecker.isPaid on the item's song info.
     */
    public boolean checkTaskPaid(FeeTaskItem<DownloadTask> feeTaskItem) {
        return FeeChecker.isPaid(feeTaskItem.getSong());
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public List<FeeTaskItem<DownloadTask>> loadItems() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new FeeTaskItem(this.task));
        return arrayList;
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public MediaItemEntity createRecord(DownloadTask downloadTask) {
        KGFile findById = KGFileDao.findById(downloadTask.getFileId());
        if (findById != null) {
            MediaItemEntity mediaItemEntity = new MediaItemEntity();
            if (!TextUtils.isEmpty(findById.getHash())) {
                mediaItemEntity.setHash(findById.getHash().toLowerCase());
            }
            if (!TextUtils.isEmpty(downloadTask.getExtraParams())) {
                mediaItemEntity.setExtraParams(downloadTask.getExtraParams());
            }
            if (downloadTask.getFileSize() > 0L) {
                mediaItemEntity.setFileSize(downloadTask.getFileSize());
            }
            mediaItemEntity.setFeeType(0);
            mediaItemEntity.setSongName(findById.getDisplayName());
            mediaItemEntity.setSource(ListUtils.SOURCE_DOWNLOAD_MANAGER);
            return mediaItemEntity;
        }
        return null;
    }

    @Override // com.zaltatro.common.musicfees.framework.FeeTask
    public boolean checkComplete() {
        String str;
        int feeStateByInfo;
        if (isRetryable()) {
            return false;
        }
        // The state comes from the first item's song info when items exist, otherwise from the
        // task. The song hash is kept for the VIP page launches; it is empty without song info.
        if (this.items != null && this.items.size() > 0) {
            FeeSong song = this.items.get(0).getSong();
            str = song != null ? song.getHash() : "";
            feeStateByInfo = com.zaltatro.android.download.DownloadManager.getFeeStateByInfo(song);
        } else {
            str = "";
            feeStateByInfo = this.task.getFeeState();
        }
        if (isMultiStep()) {
            feeStateByInfo = 6;
        }
        // With one song-bearing item, the constructor's APM param is corrected: 3 for album fee, 1
        // plus statsFlagged when no payment is needed, and 2 otherwise.
        if (this.items.size() == 1 && this.items.get(0).getSong() != null) {
            if (FeeChecker.isAlbumFee(this.items.get(0).getSong())) {
                ListenDownloadApm.setParamValue(3);
            } else if (!FeeChecker.isNeedPay(this.items.get(0).getSong())) {
                this.statsFlagged = true;
                ListenDownloadApm.setParamValue(1);
            } else {
                ListenDownloadApm.setParamValue(2);
            }
        }
        switch (feeStateByInfo) {
            case 4:
                // Fee type comes from the delegate only for exactly one non-null item; otherwise
                // it is 9. Type 9 shows login and returns true only for a logged-out user. Type 10
                // with remaining downloads shows the buy dialog with false and returns false;
                // other types show it with true and return true.
                int feeType = (this.items == null || this.items.size() != 1 || this.items.get(0) == null) ? 9 : MusicFeesDelegate.getInstance().getFeeType(this.items.get(0).getSong());
                if (feeType == 9) {
                    if (!UserVipHelper.hasLoginUser()) {
                        this.listener.showLoginDialog();
                        return true;
                    }
                    return false;
                }
                // With type 10, remaining downloads and no listener, control reaches the final
                // return true.
                if (feeType == 10 && UserVipHelper.getDownloadRemainCount() > 0) {
                    if (this.listener != null) {
                        this.listener.showBuyDialog(false, null);
                        ListenDownloadApm.reportFlag(true);
                        ListenDownloadApm.endFeeDialog();
                        return false;
                    }
                } else if (this.listener != null) {
                    this.listener.showBuyDialog(true, null);
                    ListenDownloadApm.reportFlag(true);
                    ListenDownloadApm.endFeeDialog();
                    return true;
                }
                break;
            case 5:
                // The album purchase prompt also forces the APM param to 3 before ending the
                // dialog timing.
                if (this.listener != null) {
                    this.listener.showAlbumBuyDialog();
                    ListenDownloadApm.setParamValue(3);
                    ListenDownloadApm.reportFlag(true);
                    ListenDownloadApm.endFeeDialog();
                    return true;
                }
                break;
            case 6:
                if (this.listener != null) {
                    String string;
                    String str2 = "music";
                    if (!isFeeAllowed()) {
                        string = KGCommonApplication.getContext().getResources().getString(R.string.fees_dialog_message_copyright_forbidden_unpublished);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.DOWNLOAD_COPYRIGHT_UNPUBLISHED).setSource("/下载管理器"));
                    } else if (isListenFreeForbidden()) {
                        string = KGCommonApplication.getContext().getResources().getString(R.string.fees_dialog_message_listenfree_download_forbidden);
                    } else if (!isDownloadBlocked()) {
                        FeesDialogMessages.DialogMessage downloadForbiddenMessage = FeesDialogMessages.getDownloadForbiddenMessage();
                        if (!downloadForbiddenMessage.isVip) {
                            str2 = "forbidden";
                        }
                        string = downloadForbiddenMessage.message;
                    } else {
                        // hand the song over to a single-song fee task instead of showing a dialog
                        this.feeDialogShown = true;
                        SingleSongFeeTask2 singleSongFeeTask2 = new SingleSongFeeTask2(KGSong.fromMusic(this.task.getMusic()));
                        singleSongFeeTask2.setCallback(getCallback());
                        FeeTaskManager.getInstance().enqueue(singleSongFeeTask2);
                        return false;
                    }
                    this.listener.onRecordsLoaded(string, str2, null);
                    return true;
                }
                break;
            case 7:
                // Members pass with false. Others get the login dialog, or the VIP funnel page
                // when logged in, and the method then returns true.
                if (!UserVipHelper.isVipMember()) {
                    if (this.listener != null) {
                        if (!UserVipHelper.hasLoginUser()) {
                            this.listener.showLoginDialog();
                            break;
                        } else {
                            VipInfoLauncher.startVipInfoWithFunnel(this.listener.getActivity(), 1, 2, str, 2007);
                            break;
                        }
                    }
                } else {
                    return false;
                }
                break;
            case 8:
                // Low-level VIP users pass; others get login, or the VIP music page plus APM flag
                // and end of dialog timing, and then true.
                if (!UserVipHelper.isVipLevelLow()) {
                    if (this.listener != null) {
                        if (!UserVipHelper.hasLoginUser()) {
                            this.listener.showLoginDialog();
                            break;
                        } else {
                            VipInfoLauncher.startVipInfoForMusic(this.listener.getActivity(), 1, 2, str, 2007);
                            ListenDownloadApm.reportFlag(true);
                            ListenDownloadApm.endFeeDialog();
                            break;
                        }
                    }
                } else {
                    return false;
                }
                break;
            case 9:
                // Either membership or the low VIP level is enough to pass here.
                if (!UserVipHelper.isVipMember() && !UserVipHelper.isVipLevelLow()) {
                    if (this.listener != null) {
                        if (!UserVipHelper.hasLoginUser()) {
                            this.listener.showLoginDialog();
                            break;
                        } else {
                            VipInfoLauncher.startVipInfoForMusic(this.listener.getActivity(), 1, 2, str, 2007);
                            ListenDownloadApm.reportFlag(true);
                            ListenDownloadApm.endFeeDialog();
                            break;
                        }
                    }
                } else {
                    return false;
                }
                break;
            case 0:
            case 1:
                // Only a logged-out user is stopped, via the login dialog; without a listener the
                // method returns true.
                if (this.listener != null) {
                    if (!UserVipHelper.hasLoginUser()) {
                        this.listener.showLoginDialog();
                        return true;
                    }
                    return false;
                }
                break;
            case 2:
            case 3:
                // States 2 and 3 always return false; the APM flag is reported only when
                // statsFlagged is set and the user is at the low VIP level.
                if (this.statsFlagged && UserVipHelper.isVipLevelLow()) {
                    ListenDownloadApm.reportFlag(true);
                    ListenDownloadApm.endFeeDialog();
                    return false;
                }
                return false;
        }
        return true;
    }

    /**
     * True without song info, or when the song's free type is not free yet it is listen-free.
     */
    private boolean isListenFreeForbidden() {
        return this.items == null || this.items.size() <= 0 || this.items.get(0) == null || this.items.get(0).getSong() == null || (!FeeChecker.isFree(this.items.get(0).getSong().getFreeType()) && FeeChecker.isListenFree(this.items.get(0).getSong()));
    }

    /**
     * True without song info, or when the song is neither free nor listen-free. Because both
     * helpers are true without song info, checkComplete picks the listen-free message first in
     * that case.
     */
    private boolean isDownloadBlocked() {
        return this.items == null || this.items.size() <= 0 || this.items.get(0) == null || this.items.get(0).getSong() == null || (!FeeChecker.isFree(this.items.get(0).getSong().getFreeType()) && !FeeChecker.isListenFree(this.items.get(0).getSong()));
    }

    /**
     * Takes effect on the next execute or convertStatus call.
     */
    public void setSkipFee(boolean z) {
        this.skipFee = z;
    }
}
