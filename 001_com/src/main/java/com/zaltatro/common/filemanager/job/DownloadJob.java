/*
 * Abstract base for a download job: the protected fields hold what a subclass records about one
 * download and are exposed read-only through getters, while locating, hashing, tracking and
 * running the download is left to subclasses.
 */
package com.zaltatro.common.filemanager.job;

public abstract class DownloadJob {

    /** 任务id */
    protected long jobId;

    protected long serial;

    /** batchId相同标识属于同一批 */
    protected long batchId;

    //下载文件的总大小
    protected long fileSize;

    /** The bitrate the url request answered with. */
    protected long bitrate;

    protected String fileKey;

    /**
     * Receives byte counts through SizeListener.onSizeChanged; this class itself never calls it.
     */
    protected SizeListener queue;

    public long getJobId() {
        return jobId;
    }

    public long getBatchId() {
        return batchId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getBitrate() {
        return bitrate;
    }

    public String getFileKey() {
        return fileKey;
    }

    public abstract String getLocalPath();

    //获取下载hash
    public abstract String getHash();

    public abstract String[] getUrls();

    public abstract boolean canRetry();

    //下载进度
    public abstract int getProgress();

    public abstract String getTag();

    public abstract String getExtension();

    public abstract boolean execute(boolean inSpecial);


    interface SizeListener {
        void onSizeChanged(long bytes);
    }
}
