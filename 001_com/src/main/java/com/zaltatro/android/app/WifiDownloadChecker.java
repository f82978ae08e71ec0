/*
 * Resumes pending download tasks when Wi-Fi is connected and a user is logged in. checkAndDownload
 * drives the process and runs at most once every 10 seconds. It loads pending tasks and calls
 * checkTasks, which reconciles each file's cloud class id and queries fees for tasks that still
 * need pricing. applyPriceTypes then writes the results back as fee states. Tasks that can
 * download directly, or that have a cloud copy of matching quality, start at once. Tasks in fee
 * state 4 are gathered into an UnpaidTaskBatch for purchaseBatch, which buys them on an IO thread
 * and then starts their downloads. musicById and entityByKey are shared by all these steps,
 * including the purchase worker.
 */
package com.zaltatro.android.app;

import android.os.SystemClock;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.DownloadFeeHelper;
import com.zaltatro.android.download.DownloadFeeRequestBuilder;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.download.UnpaidTaskBatch;
import com.zaltatro.android.download.event.BuyEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FeeRequestUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.vip.DownloadTaskHelper;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.quality.QualityChecker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import rx.schedulers.Schedulers;

public class WifiDownloadChecker {

    // 辅助变量
    private long lastCheckTime;
    /**
     * Replaced on each run that reaches the download loop. Holds the fee-state-4 tasks and their
     * in-progress download info, added in pairs so that equal indexes match.
     */
    private UnpaidTaskBatch pendingBatch;
    /**
     * Taken from the most recent DownloadFeeRequestBuilder in checkTasks. It stays null until a
     * fee query has been needed, and applyPriceTypes does nothing while it is null.
     */
    private Map<Long, KGMusic> musicById = null;
    /**
     * Fee results keyed by song fee key. They are rebuilt only when a response has exactly one
     * entry per request item; otherwise the earlier contents stay.
     */
    private HashMap<String, FeeSong> entityByKey = new HashMap<String, FeeSong>();

    /**
     * Prevents overlapping checkAndDownload runs. Set just before checkTasks and cleared at the
     * end of that run.
     */
    private boolean checking = false;
    /**
     * Starts true and becomes false on the first checkDownloadSwitch call, whichever branch that
     * call takes.
     */
    private boolean firstCheck = true;
    /**
     * Set true when checkTasks found no task needing a fee query and false when one did. The early
     * returns in checkTasks leave it unchanged.
     */
    private boolean allFree = false;
    /**
     * Changed only through setWifiReady. Together with allFree, it lets a run go ahead without a
     * fee query.
     */
    private boolean wifiReady = false;

    /**
     * Ready when the cloud mode is 0 or 3, or when the cloud manager's current state is 1. A ready
     * result also starts automatic uploads as a side effect.
     */
    public boolean isMusicCloudReady() {
        boolean isReday = (MusicCloudManager.getCloudMode() == 0
                || MusicCloudManager.getCloudMode() == 3
                || MusicCloudManager.getInstance().getCurrentState() == 1);
        if (isReday) {
            MusicCloudUploadManager.getInstance().autoStartUpload();
        }
        return isReday;
    }

    /**
     * Returns true only after a fee query with status 1, and fee states are then applied to every
     * task. Returns false for an empty list, when IpCheckHelper.isIpForbidden() is false, when no
     * task needs a query, or when the query fails. On failure, each task that needed a query is
     * removed in place from the caller's list.
     */
    public boolean checkTasks(List<DownloadTask> tasks) {
        // changedFileIds is reset on each call, so it only holds the file ids that
        // updateCloudState rewrites during this pass.
        changedFileIds.clear();
        if (tasks.isEmpty()) {
            if (DebugLog.isDebug) {
                DebugLog.d("jdoe_check", "no task");
            }
            return false;
        }
        if (!IpCheckHelper.isIpForbidden()) {
            if (DebugLog.isDebug) {
                DebugLog.d("jdoe_check", "no service");
            }
            return false;
        }
        List<DownloadTask> needObtainPriceTypeTasks = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            // The class id is reconciled for every task, including tasks that then skip the fee
            // query.
            updateCloudState(task);
            // Tasks already in fee state 1, UGC uploads, and tasks with a cloud copy of matching
            // quality skip the query. The empty then-branch means only the remaining tasks are
            // collected.
            if (task.getFeeState() == 1 || "kUgcUpload".equals(task.getTaskType())
                    || isCloudFileReady(task)) {
            } else {
                needObtainPriceTypeTasks.add(task);
            }
        }
        if (needObtainPriceTypeTasks.size() > 0) {
            allFree = false;
            DownloadFeeRequestBuilder batch = new DownloadFeeRequestBuilder(needObtainPriceTypeTasks);
            // musicById is replaced only on this path, so when no query is needed it keeps
            // whatever an earlier call stored.
            musicById = batch.musicById;
            List<MediaItemEntity> stubs = batch.mediaItems;
            ListUtils util = new ListUtils();
            MusicFeesResponse resp = util.fetchFees(stubs, "", "download", 0, FeeRequestUtils.getRequestId());
            if (resp != null && resp.getStatus() == 1) {
                List<FeeSong> newValues = resp.getFeeSongs();
                // Results pair with requests by position, so they are stored only when the counts
                // match. Each result goes under the fee key that keyByHash gives for the matching
                // request item's hash.
                if (newValues != null && newValues.size() == stubs.size()) {
                    entityByKey.clear();
                    HashMap<String, String> hashByKey = batch.keyByHash;
                    for (int i = 0; i < newValues.size(); i++) {
                        String key = hashByKey.get(stubs.get(i).getHash());
                        entityByKey.put(key, newValues.get(i));
                    }
                }
                // Fee states are applied even when the counts differ. In that case applyPriceTypes
                // works from the previous entityByKey contents.
                applyPriceTypes(tasks);
                return true;
            } else {

                // 查询失败时，从tasks中剔除需要查询价格的任务
                for (int j = tasks.size() - 1; j >= 0; j--) {
                    // The outer loop runs backwards, so removing index j leaves the lower, not yet
                    // visited indexes unchanged. Tasks are matched by key.
                    DownloadTask task = tasks.get(j);
                    for (int i = 0; i <= needObtainPriceTypeTasks.size() - 1; i++) {
                        if (task.getKey().equals(needObtainPriceTypeTasks.get(i).getKey())) {
                            if (DebugLog.isDebug) {
                                DebugLog.d("jdoe_download", "error : " + task.getKey());
                            }
                            tasks.remove(j);
                        }
                    }
                }
                return false;
            }
        } else {
            // No task needed pricing. checkAndDownload can still go ahead through allFree together
            // with wifiReady, but fee states are not reapplied.
            allFree = true;
            return false;
        }
    }

    private ArrayList<Long> changedFileIds = new ArrayList<Long>();

    /**
     * 获取文件云标记
     *
     * @return 更新后的文件分类，1 或 20
     */
    private int updateCloudState(DownloadTask task) {
        // Returns 1 without changing anything when the song or file record is missing. Each class
        // id rewrite updates the in-memory file, the database row and changedFileIds together.
        KGMusic music = SongDao.findById(task.getMusicId());
        KGFile file = KGFileDao.findById(task.getFileId());
        if (music == null || file == null) {
            return 1;
        }
        // A file at class 20 is moved to 1 unless the task is a cloud-file task for a cloud song,
        // in which case it moves only when the cloud quality differs from the task quality. If the
        // qualities match, the file stays at 20, but the method still returns 1.
        if (file.getClassId() == 20) {
            if (MusicCloudManager.getInstance().isCloudMusicEntity(music) && "musicCloudFile".equals(task.getTaskType())) {
                if (music.getCloudInfo() != null && music.getCloudInfo().getQuality() != task.getQuality()) {
                    changedFileIds.add(file.getFileId());
                    file.setClassId(1);
                    KGFileDao.updateClassId(1, file.getFileId());
                }
            } else {
                changedFileIds.add(file.getFileId());
                file.setClassId(1);
                KGFileDao.updateClassId(1, file.getFileId());
            }
            return 1;
        } else if ("musicCloudFile".equals(task.getTaskType()) && MusicCloudManager.getInstance().isCloudMusicEntity(music)
                && music.getCloudInfo() != null && music.getCloudInfo().getQuality() == task.getQuality()) {
            // A file not at 20 is moved to 20 only for a cloud-file task whose song has cloud info
            // with a quality equal to the task's. Only this path returns 20.
            changedFileIds.add(file.getFileId());
            file.setClassId(20);
            KGFileDao.updateClassId(20, file.getFileId());
            return 20;
        }
        return 1;
    }

    /**
     * 音乐云文件的音质与任务音质一致时返回 true
     */
    public boolean isCloudFileReady(DownloadTask task) {
        if (task == null) {
            return false;
        }
        // Needs both the cloud-file task type and a cloud record for this file and song pair. If
        // the record is missing, the result is false.
        if (MusicCloudManager.getInstance().isCloudMusic(task.getFileId(), task.getMusicId()) && "musicCloudFile".equals(task.getTaskType())) {
            MusicCloudFile cloud = MusicCloudManager.getInstance().getCloudFileByIds(task.getFileId(), task.getMusicId());
            if (cloud != null) {
                return cloud.getQuality() == task.getQuality();
            }
        }
        return false;
    }

    public void applyPriceTypes(List<DownloadTask> tasks) {
        // Does nothing until checkTasks has built musicById, when the first task's song id is -1,
        // or when no fee results are stored.
        if (tasks == null || musicById == null) {
            return;
        }
        if (tasks.size() > 0 && tasks.get(0).getMusicId() == -1) {
            return;
        }
        if (entityByKey.size() <= 0) {
            return;
        }
        // A task keeps its fee state when its song is missing from musicById or when its song's
        // fee key has no stored result.
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            KGMusic music = musicById.get(task.getMusicId());
            if (music != null) {
                FeeSong entity = entityByKey.get(music.getFeeKey());
                if (entity != null) {
                    int feeState = DownloadManager.getFeeStateByInfo(entity);
                    // A task already in state 7 keeps 7 when the computed state is 1. For example,
                    // stored 7 with computed 1 stays 7, while stored 7 with computed 4 becomes 4.
                    if (feeState == 1 && task.getFeeState() == 7) {
                        feeState = 7;
                    }
                    task.setFeeState(feeState);
                }
            }
        }
    }

    /**
     * wifi 下检查待下载任务：可直接下载的立即下载，需购买的交给批量购买
     */
    public void checkAndDownload() {
        // Storage is checked before the throttle, so a run refused here does not update
        // lastCheckTime.
        if (!CommonSettingPrefs.getInstance().isResumeWifiDownloadStorageRight()) {
            DebugLog.d("jdoe_download", "storeage is not available");
            return;
        }
        long curTime = SystemClock.elapsedRealtime();
        // At most one full run per 10 000 ms of elapsed realtime. lastCheckTime is updated only
        // when a run reaches the download loop, so a run that goes no further can be retried at
        // once.
        if (!checking && curTime - lastCheckTime >= 10 * 1000) {

            // These early returns happen before checking is set, so they never leave the guard
            // turned on.
            if (!UserVipHelper.hasLoginUser()
                    || !DeviceUtils.isWifiConnected(KGCommonApplication.getContext())) {
                return;
            }
            List<DownloadTask> tasks = DownloadTaskDao.queryPendingTasks();
            if (tasks.isEmpty()) {
                if (DebugLog.isDebug) {
                    DebugLog.d("jdoe_check", "list is empty");
                }
                return;
            }
            checking = true;
            // checkTasks can remove tasks from this list, and it rewrites fee states and file
            // class ids.
            boolean check = checkTasks(tasks);
            if (DebugLog.isDebug) {
                DebugLog.d("jdoe_download", "check : " + check + " isAllFree && wifiIsReady " + (allFree && wifiReady) + " isAllFree : " + allFree + " wifi : "
                        + wifiReady);
            }
            // Goes ahead after a successful fee query, or when no task needed pricing and Wi-Fi
            // has been marked ready. && binds tighter than ||.
            if (check || allFree && wifiReady) {
                lastCheckTime = curTime;
                // In-progress download info is fetched once here and then searched by file id for
                // each task.
                List<KGDownloadingInfo> infos = DownloadFacade
                        .getDownloadingInfos(FileHolders.downloadHolder);
                // A new batch is created on each run that reaches this point, replacing the
                // earlier one.
                pendingBatch = new UnpaidTaskBatch();
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = tasks.get(i);
                    // Tasks with song id -1 are skipped, matching the -1 check in applyPriceTypes.
                    if (task == null || task.getMusicId() == -1) {
                        continue;
                    }
                    boolean isCloudReady = isCloudFileReady(task);
                    // A fee-state-1 task blocked by isChangeDownloadBlocked is skipped unless it
                    // has a cloud copy of matching quality.
                    if (!isCloudReady
                            && task.getFeeState() == 1
                            && DownloadTaskHelper.isChangeDownloadBlocked(task)) {
                        continue;
                    }
                    if (!isCloudReady
                            && (task.getQuality() == AudioQuality.QUALITY_SUPER.getCode()
                            || task.getQuality() == AudioQuality.QUALITY_HIGHEST.getCode())
                            && task.getFeeState() == 1) {
                        // 下载无损，优质无权限的不走这个流程
                        MusicTransParamEnenty musicTransParamEnenty = null;
                        if (task != null && task.getMusic() != null) {
                            musicTransParamEnenty = task.getMusic()
                                    .getMusicTransParamEnenty();
                        }
                        // The trans params are null when the task has no song, and
                        // QualityPrivilege then decides from the quality alone.
                        if (!QualityPrivilege.hasDownloadQualityPrivilege(
                                task.getQuality(), musicTransParamEnenty)) {
                            continue;
                        }
                    }
                    // With no user logged in, cloud-copy tasks are skipped, as are fee-state-1
                    // tasks whose quality QualityChecker says requires login.
                    if (!UserVipHelper.hasLoginUser()) {
                        if (isCloudReady) {
                            continue;
                        }
                        if (QualityChecker.isLoginRequired(task.getQuality()) && task.getFeeState() == 1) {
                            continue;
                        }
                    }
                    KGDownloadingInfo info = null;
                    if (infos != null) {
                        // info stays null when no in-progress download has this file id.
                        // purchaseBatch then creates a new job for the task instead of using the
                        // existing one.
                        for (int k = 0; k < infos.size(); k++) {
                            KGDownloadingInfo _info = infos.get(k);
                            if (_info.getFileId() == task.getFileId()) {
                                info = _info;
                                break;
                            }
                        }
                    }

                    // Direct path: the file record gets the task's source, the free flag from fee
                    // results, class 9 for change_down tasks, and a chargeable flag unless the fee
                    // state is 2 or 3. A job is then created with flag 1 and the task moves to
                    // state 6.
                    if (DownloadFeeHelper.canDownloadDirectly(task) || isCloudReady) {
                        KGFile file = DownloadFacade.getFileById(task.getFileId());
                        if (file != null) {
                            file.setSource(task.getSource());
                            if (entityByKey != null && entityByKey.size() > 0) {
                                // isFree is consulted only when fee results exist, and the lookup
                                // uses the file's own fee key.
                                if (FeeChecker.isFree(entityByKey.get(file.getFeeKey()))) {
                                    file.setFree(true);
                                }
                            }
                            if ("change_down".equals(task.getTaskType())) {
                                file.setClassId(9);
                            }
                            if (task.getFeeState() == 3
                                    || task.getFeeState() == 2) {
                                file.setChargeable(false);
                            } else {
                                file.setChargeable(true);
                            }
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("jdoe_download_type", "DownloadManager " + task.getDownloadType());
                        }
                        DownloadManager.createDownloadJobWithFlag(file, 1);
                        task.setState(6);
                    } else if (task.getFeeState() == 4) {
                        // Only fee state 4 goes to purchase. Tasks in any other state that reach
                        // here are left as they are.
                        pendingBatch.tasks.add(task);
                        pendingBatch.infos.add(info);
                    }
                }
                // Called even when the batch is empty, in which case purchaseBatch only logs.
                purchaseBatch(pendingBatch);
            } else if (DebugLog.isDebug) {
                DebugLog.d("jdoe_download", "wifi is not available ");
            }
            // Reached on every path after checking was set, so the next run is no longer blocked
            // by it.
            checking = false;
        } else {
            if (DebugLog.isDebug) {
                DebugLog.d("jdoe_check", "is checking or time is short");
            }
        }
    }

    /**
     * Logs and returns firstCheck, which stays true until checkDownloadSwitch has run once.
     */
    public boolean isFirstCheck() {
        DebugLog.d("jdoe_download", "isFirstCheck ： " + firstCheck);
        return firstCheck;
    }

    /**
     * This is the only way wifiReady changes. checkAndDownload reads it when no task needed a fee
     * query.
     */
    public void setWifiReady(boolean ready) {
        this.wifiReady = ready;
        if (DebugLog.isDebug) {
            DebugLog.d("jdoe_download", "wifi is ready : " + wifiReady);
        }
    }

    /**
     * 版本未变化时由配置开关决定是否下载；新版本首次启动只记录版本，不下载
     *
     * @return true，表示可以开始下载
     */
    public boolean checkDownloadSwitch() {
        // The stored value is compared with the current version code. When they are equal, the
        // remote config key decides, and only 1 allows downloads. Otherwise the current version
        // code is stored and false is returned, so the next call takes the config branch.
        if (CommonSettingPrefs.getInstance().getResumeWifiDownload() == DisplayUtils
                .getVersionCode(KGApplication.getContext())) {
            if (ConfigManager2.getInstance()
                    .getInt(AppConfigKeys.LISTEN_SWITCHPARAM_SWITCH_TO_WIFI_RESUME_DOWNLOAD) == 1) {
                firstCheck = false;
                DebugLog.d("jdoe_download", "switch is open, start download");
                return true;
            } else {
                DebugLog.d("jdoe_download", "switch is close, no download");
                firstCheck = false;
                return false;
            }
        } else {
            CommonSettingPrefs.getInstance().setResumeWifiDownload(
                    DisplayUtils.getVersionCode(KGApplication.getContext()));
            firstCheck = false;
            DebugLog.d("jdoe_download", "first start no download");
            return false;
        }
    }

    /**
     * Starts work only when the batch is non-empty and isVipLevelLow() is true. It returns at once
     * while the purchase runs on an IO thread, and nothing reports the outcome back to the caller.
     */
    public void purchaseBatch(UnpaidTaskBatch _batch) {
        final UnpaidTaskBatch batch = _batch;
        // Collects the song records of the bought tasks, each set to its task's source. It is
        // filled on the worker thread.
        final ArrayList<KGMusic> changedMusics = new ArrayList<KGMusic>();
        if (DebugLog.isDebug) {
            DebugLog.d("jdoe_download", "歌曲未购买： " + batch.tasks.size());
        }

        if (batch.tasks.size() > 0 && UserVipHelper.isVipLevelLow()) {
            rx.functions.Func1 runner = new rx.functions.Func1() {

                @Override
                public Object call(Object o) {
                    UnpaidTaskBatch t = (UnpaidTaskBatch) o;
                    BuyRequester br = new BuyRequester();
                    br.prepare();

                    int count;
                    // count is capped by the buy limit. For example, 8 tasks with a limit of 5
                    // gives count 5, so only the first 5 tasks are priced for purchase and started
                    // here.
                    if (UserVipHelper.getMaxBuyCount() >= t.tasks.size()) {
                        count = t.tasks.size();
                    } else {
                        count = UserVipHelper.getMaxBuyCount();
                    }
                    long[] songIds = new long[count];
                    long[] fileIds = new long[count];
                    HashMap<Long, DownloadTask> taskBySongId = new HashMap<Long, DownloadTask>();
                    HashMap<Long, DownloadTask> taskByFileId = new HashMap<Long, DownloadTask>();
                    for (int i = 0; i < count; i++) {
                        DownloadTask task = t.tasks.get(i);
                        songIds[i] = task.getMusicId();
                        fileIds[i] = task.getFileId();
                        taskBySongId.put(task.getMusicId(), task);
                        taskByFileId.put(task.getFileId(), task);
                    }
                    // Only songs that map back to one of the first count tasks are kept, each
                    // taking its task's source.
                    Map<Long, KGMusic> musics = SongDao.findByIds(songIds);
                    Iterator<Entry<Long, KGMusic>> iters = musics.entrySet().iterator();
                    while (iters.hasNext()) {
                        Entry<Long, KGMusic> entry = iters.next();
                        KGMusic m = entry.getValue();
                        if (!taskBySongId.containsKey(m.getMusicId())) {
                            continue;
                        }
                        m.setSource(taskBySongId.get(m.getMusicId()).getSource());
                        changedMusics.add(m);
                    }
                    // The media items are built from the capped fileIds array but are given the
                    // full task list.
                    List<MediaItemEntity> mediaStubs = DownloadFeeRequestBuilder.buildMediaItems(fileIds, t.tasks);
                    if (DebugLog.isDebug) {
                        DebugLog.d("jdoe_download", UserVipHelper.getMaxBuyCount() + "buycount : " + count + " "
                                + mediaStubs.size());
                    }
                    MusicFeesResponse resp = new ListUtils().buy(mediaStubs, "Download", "", "");
                    // A null response ends the worker with no retry and no change to the tasks.
                    if (resp == null) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("jdoe_download", "result is null");
                        }
                        return null;
                    }
                    if (resp.getStatus() == 1) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("jdoe_download", " 购买成功");
                        }
                        // On status 1, the purchase is synced into the tasks and the shared fee
                        // maps, and a BuyEvent carrying the bought tasks by file id is posted.
                        DownloadFeeHelper.syncAfterPurchase(t.tasks, taskByFileId, musicById, entityByKey);
                        EventBus.getDefault().post(new BuyEvent(taskByFileId));
                        for (int i = 0; i < count; i++) {
                            DownloadTask task = t.tasks.get(i);
                            // When the batch comes from checkAndDownload, infos lines up with
                            // tasks by index. A null info creates a new download job; otherwise
                            // DownloadFacade.hasTask is called with that file id.
                            KGDownloadingInfo info = t.infos.get(i);
                            if (info == null) {
                                KGFile file = DownloadFacade.getFileById(task.getFileId());
                                if (file != null) {
                                    file.setSource(task.getSource());
                                }
                                if (FeeChecker.isFreeMode() && file != null) {
                                    file.setFree(true);
                                }
                                DownloadManager.createDownloadJob(file);
                            } else {
                                DownloadFacade.hasTask(info.getFileId());
                            }
                            task.setState(6);
                        }
                    } else if (DebugLog.isDebug) {
                        DebugLog.d("jdoe_download", "error : " + resp.getError());
                    }
                    return resp;
                }
            };
            // Observable.just emits this single batch, and subscribeOn(Schedulers.io()) runs the
            // map step on an IO thread. The bare subscribe() starts it and discards the returned
            // response.
            rx.Observable.just(batch)
                    .subscribeOn(Schedulers.io())
                    .map(runner)
                    .subscribe();
        }

    }
}
