/*
 * Handles download-engine callbacks for songs and MVs. Each state change loads the file record and
 * its download task, writes the new state into the task table, then branches on the outcome. A
 * successful MV (class id 8 or 10) shows a toast, drops one older local copy of the same MV and
 * sends a completion broadcast. A successful song may get its file hash rewritten, then older
 * local copies are replaced, the file is added to the local library and its upload state is
 * updated. A failed or stopped download saves progress and, for two error codes, re-checks fees in
 * the background. The optional sub-listener is read and written only while holding this object's
 * monitor, and it is notified after the main work.
 */
package com.zaltatro.android.download;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.download.tracker.DownloadStateTracker;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.dao.ThirdSongHashDao;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.vip.DownloadTaskHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine callback stub that drives the finish and failure handling for each download. The static
 * helpers can also be called without an instance.
 */
public class DownloadManagerProgressListener extends DownloadListener2.DownloadListenerStub {
  
    /**
     * Optional secondary listener. Every access is synchronized on this instance, so a set or
     * remove cannot interleave with a dispatch.
     */
    private SubDownloadListener subDownloadListener;
    
    /**
     * Builds the song-finished broadcast. A null file yields an intent that carries only the
     * action and no extras.
     */
    public static Intent newIntentOfDownloadFinishBroadcast(KGFile file) {
        Intent intent = new Intent("com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH");
        if (file!=null) {
            intent.putExtra("download_finish_music_hash", file.getMusicHash());
            intent.putExtra("download_finish_quelity_type", file.getQualityType());
            intent.putExtra("download_file_class_id", file.getClassId());
        }
        return intent;
    }

    /**
     * Synchronized so the replacement is seen by the synchronized dispatch blocks in both
     * callbacks.
     */
    public synchronized void setSubDownloadListener(SubDownloadListener subDownloadListener) {
        this.subDownloadListener = subDownloadListener;
    }
    
    public synchronized void removeSubDownloadListener() {
        this.subDownloadListener = null;
    }
    
    @Override
    public void onProgressChanged(long paramLong, KGDownloadingInfo downloadingInfo) throws RemoteException {
        // Forwards progress to the sub-listener only. Nothing is persisted here; state is
        // persisted in onStateChanged.
        synchronized (this) {
            if (subDownloadListener != null) {
                subDownloadListener.onSubDownloadStart(paramLong, downloadingInfo);
            }
        }
    }

    @Override
    public void onStateChanged(long paramLong, KGDownloadingInfo downloadingInfo, int paramInt) throws RemoteException {
        DebugLog.debug("KuGouP2P", "状态:" + downloadingInfo.getState().name() + " DownloadSize/FileSize-"
                + downloadingInfo.getDownloadSize() + "/" + downloadingInfo.getFileSize() + "-error:" + paramInt);
        KGFile file = KGFileDao.findById(downloadingInfo.getFileId());
        // When no file record exists the method returns early, so neither the task table nor the
        // sub-listener sees this state change.
        if (file == null) {
            return;
        }
        DownloadTask downTask = DownloadTaskDao.queryTaskByKey(file.getKey());
        if (downTask != null) {
            // For the master-tape quality the reported size is replaced by the real size on disk
            // before it is persisted. A size of 0 or less, for a missing or empty file, keeps the
            // engine's value.
            if (downTask.getQuality() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                String path = FileUtils.toLocalPath(downloadingInfo.getFilePath());
                long l = FileUtils.getFileSize(path);
                if (DebugLog.enabled) {
                    DebugLog.debug("ViperMasterDownload", "onStateChanged update fileSize:" + l);
                }
                if (l > 0) {
                    downloadingInfo.setFileSize(l);
                }
            }
            DownloadTaskDao.updateDownloadState(downloadingInfo, downTask.getSongId(), downTask.getQuality(),
                    downTask.getTaskType(), paramInt);
        } else if (file.getClassId() != 8
                && file.getClassId() != 10) {
            String fileHash = file.getFileHash();
            String newFileHash = DownloadTaskHelper.appendQualitySuffix(fileHash);
            downTask = DownloadTaskDao.queryTaskByKeyCase(newFileHash, true);
            if(downTask!=null) {
                DownloadTaskDao.updateDownloadState(downloadingInfo, downTask.getSongId(), downTask.getQuality(),
                        downTask.getTaskType(), paramInt);
            }
        }
        
        if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            if (file.getClassId() == 8
                    || file.getClassId() == 10) {
                KGCommonApplication.showMsg(KGCommonApplication.getContext().getString(
                        R.string.download_finish_info_mv,
                        CommonServiceUtil2.getDisplayNameOf(file.getDisplayName())),
                        R.drawable.common_toast_succeed);
                deleteLocalSameMV(file);
                DownloadStateTracker.onFinished(downloadingInfo.getDownloadKey());
                Intent intent = new Intent("com.zaltatro.viper.action.download_mv_complete");
                intent.putExtra("key", file.getKey());
                intent.putExtra("quality", file.getQualityType());
                intent.putExtra("musichash", file.getMusicHash());
                BroadcastUtils.send(intent);
            } else {
                //歌曲完成
                KGMusic m = SongDao.findByHash(file.getMusicHash());
                // The song is looked up by music hash first, then by the task's song id if a task
                // exists.
                if (m == null && downTask != null) {
                    m = SongDao.findById(downTask.getSongId());
                }
                //判断该歌曲是否能修改替换
                boolean canChangeFile = false;
                String filePath = file.getFilePath();

                // Only m4a files are considered: those FileUtils reports as replaceable, or whose
                // path contains "_LQ" plus the audio suffix. Their stored hash is then rewritten
                // to the music hash.
                if ("m4a".equalsIgnoreCase(file.getExtension())) {
                    if (FileUtils.isReplaceableFile(filePath)) {
                        canChangeFile = true;
                    } else if (filePath != null && filePath.contains("_LQ" + CommonConstants.AUDIO_FILE_SUFFIX)) {
                        canChangeFile = true;
                    }

                }
                if (canChangeFile) {
                    String fileHash = file.getMusicHash();
                    FileUtils.updateFileHash(filePath, fileHash);
                }
                if (file != null) {
                    Intent intent = new Intent("com.zaltatro.android.music.download_lyr");
                    intent.putExtra("track_name", file.getTrackName());
                    intent.putExtra("artist_name", file.getArtistName());
                    intent.putExtra("id", file.getMusicId());
                    intent.putExtra("display", file.getDisplayName());
                    intent.putExtra("hashValue", file.getMusicHash());
                    intent.putExtra("mineType", file.getMimeType());
                    intent.putExtra("fileHashValue", file.getFileHash());
                    intent.putExtra("netReturnDuration", file.getNetDuration());
                    intent.putExtra("mixId", file.getMixId());
                    BroadcastUtils.send(intent);
                }
                // The weight is read before the deletions below because it comes from the existing
                // local records of this hash, which the delete helpers then remove. After that it
                // is passed to addMusicFileAt for the new entry.
                int weight = getLocalMusicWeight(m);
                // The mix-id flag selects the helper that filters by fee and trial state. Both
                // helpers are given 2 as the folder delete type, and ret becomes true when any
                // local record was replaced.
                boolean ret = MusicFeeHelper.isMixIdDeleteEnabled() ? deleteLocalSameMusicV2(m, downloadingInfo, file, 2) : DownloadManagerProgressListener
                        .deleteLocalSameMusic(m, downloadingInfo.getFileId(), 2);
                // The task's quality info is copied onto the song and the file before they are
                // stored as a local entry.
                if (downTask != null) {
                    if (m != null) {
                        m.setQualityInfo(downTask.getQualityInfo());
                    }
                    file.setQualityInfo(downTask.getQualityInfo());
                }
                if (MusicFeeHelper.isTrialSupported()) {
                    if (MusicFeeHelper.isTrialDownload(downloadingInfo)) {//试听歌曲
                        file.setTrialFlag(1);
                    }
                }
                // A local id of 0 or less means no entry was added, so no track id is registered.
                long local_id = CommonServiceUtil2.addMusicFileAt(m, file, weight);
               
                if (local_id > 0) {
                    BackgroundServiceUtil.addTrackId(local_id);
                }
                if (ret) {
                    Intent hide = new Intent("com.zaltatro.android.action.fix.record");
                    BroadcastUtils.send(hide);
                }
                // A task in "change_down" mode is relabelled as class 9. The finish broadcast then
                // carries class 9, and the history sync below is skipped in favour of setting
                // upload state 1.
                if (downTask != null && "change_down".equals(downTask.getDownloadMode())) {
                    file.setClassId(9);
                }
                Intent intent = newIntentOfDownloadFinishBroadcast(file);
                BroadcastUtils.send(intent);

                if (file.getClassId() != 9) {
                    // With no logged-in user (id 0) only a local upload state is stored: 4 for
                    // class 20 and 2 otherwise.
                    if (UserVipHelper.getLoginUserId() == 0) {//非用户 不历史记录同步
                        if (downTask != null) {
                            int status = file.getClassId() == 20 ? 4 : 2;
                            DownloadTaskDao.updateUploadState(status, downTask.getSongId(), downTask.getQuality(), 0);
                        }
                    } else {
                        DownloadHistory history = new DownloadHistory(KGCommonApplication.getContext());
                        //重新检查同步状态为3的任务
                        List<DownloadTask> syncDownings = DownloadTaskDao.queryTasksByUploadState(3);
                        if (syncDownings != null && syncDownings.size() > 0) {
                            int len = syncDownings.size();
                            for (int i = 0; i < len; i++) {
                                KGMusic bean =SongDao.findById(syncDownings.get(i).getSongId());
                                if(bean!=null) {
                                    bean.setQualityInfo(syncDownings.get(i).getQualityInfo());
                                }
                                DownloadHistory.OperationResult result = history.requestDownloadInfo(bean);
                                if (result != null && result.status == 1) {
                                    DownloadTaskDao.updateUploadState(1, syncDownings.get(i).getSongId(), syncDownings.get(i).getQuality(), 0);
                                }
                            }
                        }
                        if (downTask != null) {
                            if (m != null) {
                                m.setQualityInfo(downTask.getQualityInfo());
                            }
                            // For the current task, class 20 is marked 4 without a request.
                            // Otherwise it is marked 1 on status 1, or 3 so that the next finished
                            // download retries it.
                            if (file != null && file.getClassId() == 20) {
                                DownloadTaskDao.updateUploadState(4, downTask.getSongId(), downTask.getQuality(), 0);
                            } else {
                                DownloadHistory.OperationResult result = history.requestDownloadInfo(m);
                                if (result != null && result.status == 1) {
                                    DownloadTaskDao.updateUploadState(1, downTask.getSongId(), downTask.getQuality(), 0);
                                } else {
                                    DownloadTaskDao.updateUploadState(3, downTask.getSongId(), downTask.getQuality(), 0);
                                }
                            }
                        }
                    }

                } else if (downTask != null) {
                    DownloadTaskDao.updateUploadState(1, downTask.getSongId(), downTask.getQuality(), 0);
                }
            }
        } else if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED
                  || downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
            // Failed and stopped downloads share this branch: the tracker is told the download was
            // interrupted and the current progress is saved.
            DownloadStateTracker.onInterrupted(downloadingInfo.getDownloadKey());
            if (downTask != null) {
                DownloadTaskDao.updateProgress(downloadingInfo, downTask.getSongId(), downTask.getQuality(),
                        downTask.getTaskType());
            }
            
            // 非MV文件在特定错误下重新查询计费状态
            if (file.getClassId() != 8 && file.getClassId() != 10
                    && (paramInt == 120
                    || paramInt == 18)
                    && downTask!=null && (downTask.getFeeType() == 1
                            || downTask.getFeeType() == 0)) {
                // A final copy is needed for the anonymous Runnable. The network fee request runs
                // on the executor rather than on the callback thread.
                final DownloadTask taskCopy = downTask;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        KGFile localfile = KGFileDao.findById(taskCopy.getFileId());
                        if (localfile != null) {
                            localfile.setQualityInfo(taskCopy.getQualityInfo());
                            MediaItemEntity mediaItem = FeeChecker.mediaItemFromFileHash(localfile, true);
                            ListUtils ultils = new ListUtils();
                            MusicFeesResponse response = ultils.requestFees(mediaItem,"","download", 0);
                            if (response != null && response.getSongs() != null && response.getSongs().size() > 0) {
                                for(FeeSong songTemp:response.getSongs()) {
                                    // Fee songs are matched to the local file by file hash,
                                    // ignoring case. Each match writes its fee type, so with
                                    // several matches the last one wins.
                                    if(songTemp!=null && songTemp.getFileHash()!=null && localfile.getFileHash().equalsIgnoreCase(songTemp.getFileHash())) {
                                        int feeType = DownloadManager.getFeeStateByInfo(songTemp);
                                        DownloadTaskDao.updateFeeType(taskCopy.getFileId(), feeType);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
         
        // Runs for every state where a file record was found, after all persistence and
        // broadcasts.
        synchronized (this) {
            if(subDownloadListener!=null) {
                subDownloadListener.onSubDownloadProgress(paramLong, downloadingInfo, paramInt);
            }
        }
    }
    
    /**
     * Class 20 files are never synced to history. A null file passes the guard and is handed to
     * syncDownloadState.
     */
    public static void addHistroy(KGFile file){
        if(file!=null && file.getClassId() == 20 ){
            return;
        }
        DownloadHistory history = new DownloadHistory(KGCommonApplication.getContext());
        history.syncDownloadState(file);
    }
    
    /**
     * Returns -1 when no local record exists. Otherwise it returns the weight of the
     * lowest-quality-type record for the hash. A non-empty third-party old hash with local records
     * overrides it with the weight of that list's first record, which is not sorted. m must be
     * non-null, because its hash is read at once.
     */
    public int getLocalMusicWeight(KGMusic m){
        ArrayList<LocalMusic> localList = LocalMusicDao.getByHash(m.getHashValue());
        int weight = -1;
        if (localList != null) {
            if (localList.size() >= 2) {
                sortLocalMusicList(localList);
            }
            if (localList.size() > 0) {
                weight = LocalMusicDao.getWeightById(localList.get(0).getLocalId());
            }
            
        }
        //同时查找第三方hash对应的本地歌曲
        String thirdHashValue = ThirdSongHashDao.findOldHashByNewHash(m.getHashValue());
        if(!TextUtils.isEmpty(thirdHashValue)){
            ArrayList<LocalMusic> localList2 = LocalMusicDao.getByHash(thirdHashValue);
            if (localList2 != null && localList2.size() > 0) {
                weight = LocalMusicDao.getWeightById(localList2.get(0).getLocalId());
            }
        }
        return weight;
    }
    
    /**
     * Deletes at most one record: the first other file with the same music hash that MvCacheUtils
     * reports as a local MV. The current file is excluded by file id, and the loop stops after one
     * deletion. A null file or an empty music hash does nothing.
     */
    public static void deleteLocalSameMV(KGFile curKgFile) {
		if (curKgFile != null && !TextUtils.isEmpty(curKgFile.getMusicHash())) {
			List<KGFile> kgFiles = KGFileDao.queryByHash(curKgFile.getMusicHash());
			if (kgFiles != null) {
				for (KGFile kgFile : kgFiles) {
					if (kgFile.getFileId()!=curKgFile.getFileId() && MvCacheUtils.isLocalMv(kgFile)) {
						CommonServiceUtil2.logMessage(kgFile.getFilePath(), "", true, true);
						// The other MV's file id is passed with 7 before its task row is deleted
						// by key.
						DownloadFacade.isTaskReady(kgFile.getFileId(), 7);
						DownloadTaskDao.deleteByKey(kgFile.getKey());
						if(DebugLog.enabled) {
						    DebugLog.warn("BLUE", "delelteLocalSameMV "
			                       + kgFile.getDisplayName() + ", " + kgFile.getFileId());
						}
						break;
					}
				}
			}
		}
	}
    
    /**
     * Song replacement used when mix-id deletion is enabled. Local records are looked up by hash;
     * if there are none, download-task rows for the hash are resolved to local records by file id,
     * and rows without one are dropped.
     */
    public static boolean deleteLocalSameMusicV2(KGMusic m, KGDownloadingInfo info,
            KGFile kgFile, int deleteTypeForFolder) {
        final long fileId = info.getFileId();
        boolean isFee = MusicFeeHelper.isTrialDownload(info);
        ArrayList<LocalMusic> localList = LocalMusicDao.getByHash(m.getHashValue());
        if (localList == null || localList.size() <= 0) {
            localList = DownloadTaskDao.queryMusicByHash(m.getHashValue());
            if (localList != null && localList.size() > 0) {
                ArrayList<LocalMusic> localList2 = new ArrayList<LocalMusic>(localList.size());
                for (LocalMusic bean : localList) {
                    LocalMusic tempMusic = LocalMusicDao.getLocalMusicByFileId(bean.getFileId());
                    if (tempMusic != null) {
                        localList2.add(tempMusic);
                    }
                }
                localList = localList2;
            }
        }
        MusicFeeHelper.filterLocalMusics(localList);
        boolean ret1 = false;
        // For a trial download this bulk pass is skipped, and only the first-record pass in
        // deleteLocalSameMusicMixId runs. A non-trial download deletes every remaining record that
        // has fee flag 0.
        if (!isFee) {
            ret1 = deleteLocalSameMusicList(localList, isFee ? 1 : 0, fileId, deleteTypeForFolder);
        }

        // This pass always runs, even when the bulk pass already deleted records. The result is
        // true if either pass deleted something.
        boolean ret2 = deleteLocalSameMusicMixId(m, kgFile, isFee, deleteTypeForFolder);
        return ret1 || ret2;
    }
    
    /**
     * Filters the list to the given fee flag and then deletes each remaining record. It returns
     * true when at least one record remained to delete.
     */
    private static boolean deleteLocalSameMusicList(ArrayList<LocalMusic> localList, int feeFlag,
            long fileId, int deleteTypeForFolder) {
        MusicFeeHelper.filterByFeeFlag(localList, feeFlag);
        if (localList != null && localList.size() >= 1) {
            for (LocalMusic bean : localList) {
                deleteLocalMusic(bean, fileId, deleteTypeForFolder, false);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Replaces at most one local record for the hash, plus one record for any third-party old
     * hash, after fee filtering by isFee. Records are sorted so that index 0 has the lowest
     * quality type. If that record is the new file itself nothing is deleted, but true is still
     * returned.
     */
    public static boolean deleteLocalSameMusicMixId(KGMusic m, KGFile kgFile, boolean isFee, int deleteTypeForFolder){
        long fileId = kgFile.getFileId();
        boolean ret = false;
        ArrayList<LocalMusic> localList = LocalMusicDao.getByHash(m.getHashValue());
        MusicFeeHelper.filterByFee(isFee, localList);
        if (localList != null) {
            if (localList.size() >= 2) {
                sortLocalMusicList(localList);
            }
            if (localList.size() > 0) {
                LocalMusic bean=localList.get(0);
                if (fileId != bean.getFileId()) {// 等于自己不删除
                    //检查下新旧文件是不是同一个文件
                    KGFile newFile = DownloadFacade.getFileById(fileId);
                    String oldName = bean.getFilePath();
                    boolean isSameFile = false;
                    // Same file means the new file's path equals the old record's path. In that
                    // case the delete is flagged as coming from the current download.
                    if(newFile!=null&&!TextUtils.isEmpty(oldName)&&oldName.equals(newFile.getFilePath())){
                        isSameFile =true;
                    }
                    if(!isSameFile){
                        String info = "";
                        // A missing new file or an empty new path forces delete type 7. Type 7,
                        // forced here or passed in by the caller, also logs the old path.
                        if(newFile==null){
                            info += "newKGFile is null";
                            deleteTypeForFolder=7;
                        }else{
                           String newName=newFile.getFilePath();
                           if(TextUtils.isEmpty(newName)){
                               info += "newPath is empty:"+newName;
                               deleteTypeForFolder=7;
                           }
                        }
                        if(deleteTypeForFolder==7){
                            CommonServiceUtil2.logMessage(bean.getFilePath(), info, false, false);
                        }
                    }
                    deleteLocalMusic(bean, fileId, deleteTypeForFolder, isSameFile);
                }
                ret = true;
            }else{
                // With no local record, download-task rows are used instead, and only when there
                // are at least two of them. A single row is ignored. Here the old path is compared
                // with the new file's save path, and a match forces type 7.
                localList = DownloadTaskDao.queryMusicByHash(m.getHashValue());
                MusicFeeHelper.filterByFee(isFee, localList);
                if (localList!=null && localList.size() >= 2) {
                    sortLocalMusicList(localList);
                    if (localList.get(0).getFileId() != fileId) {// 等于自己不删除
                        LocalMusic bean = LocalMusicDao.getLocalMusicByFileId(localList.get(0).getFileId());
                        if (bean != null) {
                            //检查下新旧文件是不是同一个文件
                            String oldName = bean.getFilePath();
                            KGFile newKgFile = DownloadFacade.getFileById(fileId);
                            if(!TextUtils.isEmpty(oldName)&& newKgFile != null && oldName.equals(newKgFile.getSavePath())){
                                deleteTypeForFolder = 7;
                            }
                            deleteLocalMusic(bean, fileId, deleteTypeForFolder, false);
                            ret = true;
                        }
                    }
                }
            }
        }
        //同时处理第三方hash对应的记录
        String thirdHashValue = ThirdSongHashDao.findOldHashByNewHash(m.getHashValue());
        if(!TextUtils.isEmpty(thirdHashValue)){
            KGMusic mFake = SongDao.findByHash(thirdHashValue);
            if(mFake != null){
                PlaylistSongDao.updateSongId(mFake.getSongId(), m.getSongId());
            }
            ArrayList<LocalMusic> localList2 = LocalMusicDao.getByHash(thirdHashValue);
            MusicFeeHelper.filterByFee(isFee, localList2);
            if (localList2 != null && localList2.size() > 0) {
                String oldName = localList2.get(0).getFilePath();
                //检查下新旧文件是不是同一个文件
                KGFile newKgFile = DownloadFacade.getFileById(fileId);
                if(!TextUtils.isEmpty(oldName)&& newKgFile != null && oldName.equals(newKgFile.getSavePath())){
                    deleteTypeForFolder = 7;
                }
                deleteLocalMusic(localList2.get(0), fileId, deleteTypeForFolder, false);
                ret = true;
            }
            ThirdSongHashDao.deleteByOldHash(thirdHashValue);
        }
        
        return ret;
    }
    
    /**
     * Same steps as deleteLocalSameMusicMixId, but without any fee or trial filtering. It is used
     * when mix-id deletion is disabled.
     */
    public static boolean deleteLocalSameMusic(KGMusic m,long fileId, int deleteTypeForFolder){
        boolean ret = false;
        ArrayList<LocalMusic> localList = LocalMusicDao.getByHash(m.getHashValue());
        if (localList != null) {
            if (localList.size() >= 2) {
                sortLocalMusicList(localList);
            }
            if (localList.size() > 0) {
                LocalMusic bean=localList.get(0);
                if (fileId != bean.getFileId()) {// 等于自己不删除
                    //检查下新旧文件是不是同一个文件
                    KGFile newFile = DownloadFacade.getFileById(fileId);
                    String oldName = bean.getFilePath();
                    boolean isSameFile = false;
                    if(newFile!=null&&!TextUtils.isEmpty(oldName)&&oldName.equals(newFile.getFilePath())){
                        isSameFile =true;
                    }
                    if(!isSameFile){
                        String info = "";
                        if(newFile==null){
                            info += "newKGFile is null";
                            deleteTypeForFolder=7;
                        }else{
                           String newName=newFile.getFilePath();
                           if(TextUtils.isEmpty(newName)){
                               info += "newPath is empty:"+newName;
                               deleteTypeForFolder=7;
                           }
                        }
                        if(deleteTypeForFolder==7){
                            CommonServiceUtil2.logMessage(bean.getFilePath(), info, false, false);
                        }
                    }
                    deleteLocalMusic(bean, fileId, deleteTypeForFolder, isSameFile);
                }
                ret = true;
            }else{
                localList = DownloadTaskDao.queryMusicByHash(m.getHashValue());
                if (localList!=null && localList.size() >= 2) {
                    sortLocalMusicList(localList);
                    // Example: task rows with file ids 5 and 9 and quality types 2 and 1 sort to 9
                    // then 5. If the new file id is 9, nothing is deleted and ret stays false.
                    if (localList.get(0).getFileId() != fileId) {// 等于自己不删除
                        LocalMusic bean = LocalMusicDao.getLocalMusicByFileId(localList.get(0).getFileId());
                        if (bean != null) {
                            //检查下新旧文件是不是同一个文件
                            String oldName = bean.getFilePath();
                            KGFile newKgFile = DownloadFacade.getFileById(fileId);
                            if(!TextUtils.isEmpty(oldName)&& newKgFile != null && oldName.equals(newKgFile.getSavePath())){
                                deleteTypeForFolder = 7;
                            }
                            deleteLocalMusic(bean, fileId, deleteTypeForFolder, false);
                            ret = true;
                        }
                    }
                }
            }
        }
        //同时处理第三方hash对应的记录
        String thirdHashValue = ThirdSongHashDao.findOldHashByNewHash(m.getHashValue());
        if(!TextUtils.isEmpty(thirdHashValue)){
            KGMusic mFake = SongDao.findByHash(thirdHashValue);
            if(mFake != null){
                PlaylistSongDao.updateSongId(mFake.getSongId(), m.getSongId());
            }
            ArrayList<LocalMusic> localList2 = LocalMusicDao.getByHash(thirdHashValue);
            if (localList2 != null && localList2.size() > 0) {
                String oldName = localList2.get(0).getFilePath();
                //检查下新旧文件是不是同一个文件
                KGFile newKgFile = DownloadFacade.getFileById(fileId);
                if(!TextUtils.isEmpty(oldName)&& newKgFile != null && oldName.equals(newKgFile.getSavePath())){
                    deleteTypeForFolder = 7;
                }
                deleteLocalMusic(localList2.get(0), fileId, deleteTypeForFolder, false);
                ret = true;
            }
            ThirdSongHashDao.deleteByOldHash(thirdHashValue);
        }
        
        return ret;
    }
    
    /**
     * 删除本地歌曲记录
     */
    private static void deleteLocalMusic(LocalMusic m, long fileId, int deleteTypeForFolder, boolean fromCurrentDownload) {
        // A record without file info is skipped entirely: no task, local row or reference is
        // touched.
        if (m.getFileInfo() != null) {
            boolean isDebug = DebugLog.isDebugMode() || DebugLog.isTestMode();
            
            // The old file id, delete type and same-file flag go to DownloadFacade.isTaskStarted.
            // Its result is used only for the debug log.
            boolean ret = DownloadFacade.isTaskStarted(m.getFileId(), deleteTypeForFolder, fromCurrentDownload);
            if (isDebug) {
                StringBuilder log = new StringBuilder();
                log.append("delete file ");
                log.append(m.getFileId());
                log.append(" is success ");
                log.append(ret);
                if(DebugLog.enabled) {
                    DebugLog.info("DownloadManagerProgressListener", log.toString());
                }
            }
            // 删除下载任务
            int count = DownloadTaskDao.deleteByIdentity(m.getSongId(), m.getFileId(), 0);
            if (isDebug) {
                StringBuilder log = new StringBuilder();
                log.append("delete downtask task sid=");
                log.append(m.getSongId());
                log.append(", fileid=");
                log.append(m.getFileId());
                log.append(", count=");
                log.append(count);
                if(DebugLog.enabled) {
                    DebugLog.info("DownloadManagerProgressListener", log.toString());
                }
            }
            BackgroundServiceUtil.removeTrackId(m.getLocalId());
            // 删除本地歌曲表中的记录
            int ret2 = LocalMusicDao.deleteLocalMusics(new LocalMusic[]{m});

            if (isDebug) {
                StringBuilder log = new StringBuilder();
                log.append("delete localmusic id=");
                log.append(m.getLocalId());
                log.append(", count=");
                log.append(ret2);
                if(DebugLog.enabled) {
                    DebugLog.info("DownloadManagerProgressListener", log.toString());
                }
            }
            // The old file id is taken from the in-memory record after its row was deleted. It and
            // the new file id are then passed to the recent-play, file-holder and playback replace
            // calls.
            long fileIdLocalMusic = m.getFileId();
            RecentPlayDao.replaceFileIdByFileId(fileIdLocalMusic, fileId);
            FileHolderDao.replaceFileId(fileIdLocalMusic, fileId);
            if(m.getFileInfo() != null){
                // The old file's added time is copied onto the new file id.
                KGFileDao.updateAddedTime(fileId, m.getFileInfo().getAddedTime());
            }
            
            PlaybackServiceUtil.replaceFile(fileIdLocalMusic, fileId);
            Intent intent = new Intent("com.zaltatro.viper.delete_audio_over");
            BroadcastUtils.send(intent);
            
            intent = new Intent("com.zaltatro.android.remove_audio");
            BroadcastUtils.send(intent);
            
            // An extra broadcast is sent when the playback queue is empty after the replacement.
            if (PlaybackServiceUtil.getQueueSize() == 0) {
                intent = new Intent("com.zaltatro.android.music.playbackend");
                BroadcastUtils.send(intent);
            }
        }

    }
    
    /**
     * In-place ascending sort by file quality type. For each position i, any later element with a
     * lower type is swapped in. Example: [3,1,2] becomes [1,3,2] and then [1,2,3]. Every element
     * must have file info.
     */
    private static void sortLocalMusicList(ArrayList<LocalMusic> localList) {
		for (int i = 0; i < localList.size(); i++) {
			for (int j = i; j < localList.size(); j++) {
				if (localList.get(i).getFileInfo().getQualityType() > localList
						.get(j).getFileInfo().getQualityType()) {
					LocalMusic temp = localList.get(i);
					localList.set(i, localList.get(j));
					localList.set(j, temp);
				}
			}
		}
	}

    
}
