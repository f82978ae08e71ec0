/*
 * Registers a song with the cloud service through AddCloudFileProtocol and then rewrites the local
 * cloud records. initReporter starts the flow: doUpload marks the upload entry, asks the server to
 * add this one file and turns the answer into a NetUploadResult. The subscriber then reports
 * statistics and, on success, updates the database and posts refresh events. No scheduler is
 * applied, so everything, including the one-second sleep, runs on the thread that calls
 * initReporter. The fields read here come from the MusicCloudTaskInfo that bindTaskInfo copied in
 * beforehand.
 */
package com.zaltatro.android.musiccloud.upload;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudRefreshEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.procotol.AddCloudFileProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SongDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NetMusicUploadTask extends UploadTask {
    /**
     * Null when createTask got a payload of another class; cancelUpload, markUploadStatus and
     * matchesTask check for that.
     */
    private MusicCloudUploadFile uploadFile;

    class NetUploadResult extends UploadResult {
        NetUploadResult() {}
    }

    public NetMusicUploadTask(MusicCloudUploadFile uploadFile) {
        this.uploadFile = uploadFile;
        // Status 2 sends this task to the no-op branch of MusicCloudDataManager.dispatchTask.
        this.uploadStatus = 2;
    }

    @Override
    public void initReporter() {
        super.initReporter();
        // The reporter is created before the flow starts, so reportResult and reportFinish find it
        // set.
        startUpload();
    }

    private void startUpload() {
        rx.Observable.just("")
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return (Object)uploadInBackground((String) o);
                    }

                    public NetUploadResult uploadInBackground(String param) {
                        onBeforeUpload();
                        return doUpload();
                    }
                })
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((NetUploadResult) o);
                    }

                    // errorCode -1 (an entry already at block count 4) sends only the failure
                    // trace and makes no listener call. errorCode 2 (a failed add) sends the
                    // failure trace and the APM report. Anything else counts as success: APM
                    // report, database update, success trace, a refresh event and, after about a
                    // second, a PageInfo2 with total 3 and the music id.
                    public void handleResult(NetUploadResult result) {
                        if (result.errorCode == -1) {
                            reportResultDefault(result, false);
                            return;
                        }
                        if (result.errorCode == 2) {
                            reportResultDefault(result, false);
                            reportResult(result, false);
                            return;
                        }
                        reportResult(result, true);
                        updateCloudAfterAddSuccess(result);
                        reportResultDefault(result, true);
                        EventBus.getDefault().post(new MusicCloudRefreshEvent());
                        PageInfo2 info = new PageInfo2();
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            DebugLog.logException(e);
                        }
                        info.total = 3;
                        info.startTime = musicId;
                        EventBus.getDefault().post(info);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // An exception in doUpload or on the success path ends here. The reporter
                    // stops with the last step and error 9, and the failure trace is sent with no
                    // result, so the listener is not called.
                    public void handleError(Throwable param) {
                        reportFinish();
                        reportResultDefault(null, false);
                    }
                });
    }

    @Override
    protected MusicCloudUploadFile getUploadFile() {
        return uploadFile;
    }

    /**
     * Block count 4 and status 4 are the marks that isAlreadyUploading looks for.
     */
    private void cancelUpload() {
        if (uploadFile != null) {
            uploadFile.setBlockCount(4);
            uploadFile.setUploadedBlocks(-1);
            finishUpload(uploadFile, 4, musicId);
        }
    }

    /**
     * Marks the entry as in progress with block count 1, which also becomes the posted status.
     * After a successful add, useOffset stores totalBytes as the start offset.
     */
    private void markUploadStatus(boolean useOffset) {
        if (uploadFile != null) {
            uploadFile.setBlockCount(1);
            uploadFile.setUploadedBlocks(-1);
            if (useOffset) {
                uploadFile.setStartOffset(totalBytes);
            }
            finishUpload(uploadFile, uploadFile.getBlockCount(), musicId);
        }
    }

    private NetUploadResult doUpload() {
        NetUploadResult result = new NetUploadResult();
        result.status = 1;
        result.musicId = totalBytes;
        result.fileSize = fileSize;
        result.needsSync = true;
        // step is not updated when status later becomes 2, so reportFinish sends 1 for any
        // exception after this point.
        step = result.status;
        // Ends before any request with errorCode -1 and marks the entry 4 again.
        if (isAlreadyUploading()) {
            result.status = 1;
            result.errorCode = -1;
            result.finished = true;
            cancelUpload();
            return result;
        }
        markUploadStatus(false);
        ArrayList<MusicCloudFile> fileList = new ArrayList<>();
        fileList.add(uploadFile);
        AddCloudFileProtocol protocol = new AddCloudFileProtocol();
        AddCloudFileProtocol.AddResult addResult = protocol.requestAddFiles(fileList);
        // Only status 1 counts as answered; an empty item list then throws into the error action.
        // A missing item or file fails with errorCode 2, recording the server error code when it
        // is nonzero and the HTTP code otherwise.
        if (addResult != null && addResult.status == 1) {
            result.status = 2;
            AddCloudFileProtocol.CloudFileResult item = addResult.items.get(0);
            if (item == null || item.file == null) {
                if (addResult.errorCode != 0) {
                    result.serverError = addResult.errorCode;
                    onUploadErrorCode(addResult.errorCode);
                } else {
                    result.serverStatus = addResult.httpCode;
                    onUploadFailed();
                }
                result.errorCode = 2;
                result.finished = true;
                return result;
            }
            // The server's file and its diff reach updateCloudAfterAddSuccess through the result.
            result.remoteFile = item.file;
            result.extraInfo = item.diff;
            markUploadStatus(true);
            return result;
        }
        // A null answer or a status other than 1 also fails with errorCode 2; the HTTP code is
        // kept only when an answer came back.
        result.finished = true;
        result.errorCode = 2;
        if (addResult != null && addResult.errorCode != 0) {
            result.serverError = addResult.errorCode;
            onUploadErrorCode(addResult.errorCode);
        } else {
            if (addResult != null) {
                result.serverStatus = addResult.httpCode;
            }
            onUploadFailed();
        }
        return result;
    }

    /**
     * Builds a finished entry (block count 3, with uploaded blocks and error code -1) from the
     * server's file and the task's fields. It then updates the database in order: playlist flags,
     * removal of the old entry, insertion of the server file, storing the new entry, and a reload.
     */
    private void updateCloudAfterAddSuccess(UploadResult result) {
        MusicCloudFile remoteFile = (MusicCloudFile) result.remoteFile;
        MusicCloudUploadFile updatedUpload = new MusicCloudUploadFile();
        // The server's file takes the task's music id and creation time before it is stored.
        remoteFile.setMusicId(musicId);
        remoteFile.setCreateTime(createTime);
        updatedUpload.setUrl(remoteFile.getUrl());
        updatedUpload.setFileName(remoteFile.getFileName());
        updatedUpload.setHash(remoteFile.getHash());
        updatedUpload.setQuality(quality);
        updatedUpload.setFileSize(fileSize);
        updatedUpload.setMimeType(mime);
        updatedUpload.setServer(remoteFile.getServer());
        updatedUpload.setMusicId(musicId);
        updatedUpload.setHashValue(hashValue);
        updatedUpload.setStartOffset(totalBytes);
        if (DebugLog.isDebug) {
            DebugLog.log("NetMusicUploadTask", "updateMusicCloudAfterAddSuccess: "
                    + " fileHash: " + coverUrl + " hashValue: " + hashValue
                    + " dbHashValue: " + updatedUpload.getHashValue() + " sid: " + musicId + " dbSid: " + updatedUpload.getMusicId());
        }
        updatedUpload.setCreateTime(remoteFile.getCreateTime());
        updatedUpload.setSampleRate(remoteFile.getSampleRate());
        updatedUpload.setSize(totalBytes);
        updatedUpload.setServer(remoteFile.getServer());
        updatedUpload.setRemoteKey(remoteFile.getRemoteKey());
        remoteFile.setMimeType(mime);
        updatedUpload.setCloudPath(remoteFile.getCloudPath());
        updatedUpload.setCoverUrl(coverUrl);
        updatedUpload.setUploadedBytes(remoteFile.getUploadedBytes());
        updatedUpload.setBlockCount(3);
        updatedUpload.setUploadedBlocks(-1);
        updatedUpload.setErrorCode(-1);
        ArrayList<MusicCloudFile> fileList = new ArrayList<>();
        fileList.add(remoteFile);
        SongDao.updatePlaylistFlags(fileList);
        MusicCloudManager.getInstance().deleteCloudFileFromDb((MusicCloudFile) updatedUpload);
        MusicCloudManager.getInstance().addCloudFileToDb(remoteFile);
        MusicCloudManager.getInstance().updateUploadFile(updatedUpload, false);
        MusicCloudManager.getInstance().reloadFromDatabase();
    }

    /**
     * Never matches when either side is null; otherwise MusicCloudManager.isSameUploadFile
     * decides.
     */
    @Override
    protected boolean matchesTask(MusicCloudUploadFile file) {
        if (uploadFile == null || file == null) {
            return false;
        }
        return MusicCloudManager.getInstance().isSameUploadFile(file, uploadFile);
    }
}
