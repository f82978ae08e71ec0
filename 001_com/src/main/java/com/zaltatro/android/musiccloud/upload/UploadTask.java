/*
 * Base class for cloud upload tasks: it keeps song fields copied from a MusicCloudTaskInfo, checks
 * whether a matching entry is already marked, writes status changes of the subclass's entry to
 * MusicCloudManager and EventBus, and sends statistics. Subclasses supply getUploadFile and
 * matchesTask. bindTaskInfo should run before the upload and initReporter before any result, since
 * reportFinish and reportResult skip their work when no reporter exists. Failures are encoded as
 * block count 2 plus a negative uploaded-block value, which the listener and PageInfo2 events
 * carry.
 */
package com.zaltatro.android.musiccloud.upload;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudExtra;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager.UploadCallback;
import com.zaltatro.android.musiccloud.stats.ApmReporter;
import com.zaltatro.android.musiccloud.stats.UploadRecord;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class UploadTask {
    /**
     * 1 or 3 routes the task to local sync in MusicCloudDataManager.dispatchTask, and 2 routes it
     * to the no-op branch.
     */
    protected int uploadStatus;
    protected String hash;
    protected long fileSize;
    protected long bitrate;
    protected String fileExt;
    protected int quality;
    protected long sampleRate;
    protected long createTime;
    protected String hashValue;
    protected long musicId;
    protected long fileId;
    protected String title;
    protected String uploadToken;
    protected UploadRecord reporter;
    protected String coverUrl;
    protected long totalBytes;
    protected String mime;
    protected MusicCloudTaskInfo taskInfo;
    /**
     * The last stage reached; reportFinish sends it as the result code.
     */
    protected int step = 0;
    /**
     * True sends svar1 0 in reportResultWithFormat; false sends 1.
     */
    protected boolean online = false;
    private UploadCallback progressListener;
    protected boolean cancelled = false;

    /**
     * errorCode -1 marks an attempt skipped as already uploading, and 2 marks a failure.
     * serverError and serverStatus keep the server's error code and the HTTP code.
     */
    class UploadResult {
        MusicCloudExtra extraInfo;
        Object remoteFile;
        int status;
        boolean finished;
        boolean repeated;
        boolean needsSync;
        int errorCode;
        long musicId;
        long fileSize;
        int serverError;
        int serverStatus;
    }

    public MusicCloudTaskInfo getTaskInfo() {
        return this.taskInfo;
    }

    /**
     * Type 1 tasks keep only the reference; any other type copies the info's fields, which the
     * reports and database writes read later.
     */
    public void bindTaskInfo(MusicCloudTaskInfo info) {
        this.taskInfo = info;
        if (info.type != 1) {
            this.coverUrl = info.getCoverUrl();
            this.totalBytes = info.getTotalBytes();
            this.mime = info.getMime();
            this.hashValue = info.getHashValue();
            this.quality = info.getQuality();
            this.createTime = info.getCreateTime();
            this.sampleRate = info.getSampleRate();
            this.musicId = info.getMusicId();
            this.fileExt = info.getFileExt();
            this.hash = info.getHash();
            this.fileSize = info.getFileSize();
        }
    }

    public void setProgressListener(UploadCallback listener) {
        this.progressListener = listener;
    }

    public void initReporter() {
        this.reporter = new UploadRecord();
        this.reporter.start();
    }

    /**
     * Only the first entry that matchesTask accepts is checked, and the answer is whether its
     * block count is 4. A null or empty list, or no match, gives false.
     */
    protected boolean isAlreadyUploading() {
        List<MusicCloudUploadFile> files = MusicCloudManager.getInstance().getUploadFilesSync(false);
        if (files != null && !files.isEmpty()) {
            for (MusicCloudUploadFile file : files) {
                if (matchesTask(file)) {
                    return file.getBlockCount() == 4;
                }
            }
        }
        return false;
    }

    protected void onBeforeUpload() {}

    protected void postUploadEvent(int total, long startTime, long endTime, int index) {
        PageInfo2 info = new PageInfo2();
        info.total = total;
        info.startTime = startTime;
        info.endTime = endTime;
        info.index = index;
        info.name = uploadToken;
        EventBus.getDefault().post(info);
    }

    /**
     * Skipped when a matching entry is already at 4 or there is no entry. Otherwise marks block
     * count 2 with uploaded blocks -2 and posts status 2.
     */
    protected void onUploadFailed() {
        if (isAlreadyUploading()) {
            return;
        }
        MusicCloudUploadFile file = getUploadFile();
        if (file == null) {
            return;
        }
        file.setBlockCount(2);
        file.setUploadedBlocks(-2);
        finishUpload(file, 2, musicId);
    }

    /**
     * Codes 30259, 30266 and 30267 become uploaded blocks -3, 30215 becomes -10, and anything else
     * becomes -6. That value is the listener's error code, so 30215 calls onError(-10).
     */
    protected void onUploadErrorCode(int errorCode) {
        if (isAlreadyUploading()) {
            return;
        }
        MusicCloudUploadFile file = getUploadFile();
        if (file == null) {
            return;
        }
        file.setBlockCount(2);
        if (errorCode == 30259 || errorCode == 30266 || errorCode == 30267) {
            file.setUploadedBlocks(-3);
        } else if (errorCode == 30215) {
            file.setUploadedBlocks(-10);
        } else {
            file.setUploadedBlocks(-6);
        }
        file.setErrorCode(errorCode);
        saveAndNotify(file, 2, musicId, file.getUploadedBlocks());
    }

    /**
     * Passing 0 makes saveAndNotify give the listener the entry's uploaded-block value.
     */
    protected void finishUpload(MusicCloudUploadFile file, int status, long time) {
        saveAndNotify(file, status, time, 0);
    }

    /**
     * Stamps the task's title, quality, size, bitrate, token and file id on the entry before
     * storing it. Only status 2 reaches the listener. The event puts status in total, time in
     * startTime, fileId in endTime and uploaded blocks in index.
     */
    protected void saveAndNotify(MusicCloudUploadFile file, int status, long time, int errorCode) {
        file.setName(title);
        file.setQuality(quality);
        file.setSize(totalBytes);
        file.setBitrate((int) bitrate);
        file.setUploadToken(uploadToken);
        file.setFileId(fileId);
        MusicCloudManager.getInstance().updateUploadFile(file, false);
        if (progressListener != null && status == 2) {
            int code = errorCode == 0 ? file.getUploadedBlocks() : errorCode;
            progressListener.onError(code);
        }
        postUploadEvent(status, time, fileId, file.getUploadedBlocks());
    }

    /**
     * Reports the error path with failure state, the last step and a fixed error code 9; the
     * reporter is stopped but not handed to ApmReporter.
     */
    protected void reportFinish() {
        if (reporter != null) {
            reporter.setState(0);
            reporter.setResultCode(step);
            reporter.setErrorCode(9);
            reporter.stop();
        }
    }

    /**
     * Sending runs on a TaskExecutor thread so the caller does not wait. result must be non-null
     * whenever a reporter exists.
     */
    protected void reportResult(UploadResult result, boolean isSuccess) {
        if (reporter != null) {
            reporter.setState(isSuccess ? 1 : 0);
            reporter.setSize(result.musicId);
            reporter.setHash(coverUrl);
            reporter.setLoadTime(result.fileSize);
            reporter.setFastTime(!result.needsSync ? 1 : 0);
            reporter.setFormat(mime);
            reporter.setWaitTime(createTime);
            reporter.setResultCode(result.status);
            reporter.setStateCode(result.repeated ? 1 : 0);
            reporter.setErrorCode(result.serverError);
            reporter.setRetryCount(result.serverStatus);
            reporter.setTag("http://upload-stats.example");
            reporter.stop();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ApmReporter.getInstance().report(reporter);
                }
            });
        }
    }

    /**
     * Format type 0 falls through to the default label, LQ.
     */
    protected void reportResultDefault(UploadResult result, boolean isSuccess) {
        reportResultWithFormat(result, isSuccess, 0);
    }

    /**
     * The listener hears success with the file id, or failure with the server error, unless result
     * is null or its errorCode is -1. fs is 0 for success and 1 otherwise, and fo depends on
     * whether bitrate is positive.
     */
    protected void reportResultWithFormat(UploadResult result, boolean isSuccess, int formatType) {
        String format = "";
        if (result != null) {
            MusicCloudFile remoteFile = (MusicCloudFile) result.remoteFile;
            MusicCloudExtra extraInfo = result.extraInfo;
        }
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.EVENT_520269);
        if (isSuccess) {
            if (progressListener != null && result != null && result.errorCode != -1) {
                progressListener.onProgress(fileId);
            }
            task.setFs("0");
        } else {
            if (progressListener != null && result != null && result.errorCode != -1) {
                progressListener.onError(result.serverError);
            }
            task.setFs("1");
        }
        if (online) {
            task.setSvar1("0");
        } else {
            task.setSvar1("1");
        }
        if (bitrate > 0L) {
            task.setFo("百度云");
        } else {
            task.setFo("本地音乐");
        }
        // Types 2, 3, 5 and 6 have their own labels, and any other type, 0 included, gives LQ.
        // Type 6 appends the mime, as in DSD/flac.
        switch (formatType) {
            default:
                format = "LQ";
                break;
            case 2:
                format = "HQ";
                break;
            case 3:
                format = "CD";
                break;
            case 5:
                format = "Hi-Res";
                break;
            case 6:
                format = "DSD/" + mime;
                break;
        }
        task.setIvar1(format);
        BackgroundServiceUtil.trackTask(task);
    }

    /**
     * isAlreadyUploading uses the first stored entry that this accepts.
     */
    protected abstract boolean matchesTask(MusicCloudUploadFile file);

    /**
     * A null return makes onUploadFailed and onUploadErrorCode return without writing.
     */
    protected abstract MusicCloudUploadFile getUploadFile();
}
