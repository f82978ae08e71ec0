package com.zaltatro.common.filemanager.downloadengine;

/**
 * One progress report of a download: sizes in bytes, speeds in bytes per second, and the
 * DownloadState ordinal.
 */
public class DownloadStatusInfo {
    private String key;
    private long fileSize;
    private long downloadSize;
    private long validSize;
    private int state;
    private long speedAvg;
    private long speedNow;
    private long speedRecent;
    private boolean done;
    private DownloadStatusDetail statusDetail;

    public void setKey(String key) {
        this.key = key;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setValidSize(long validSize) {
        this.validSize = validSize;
    }

    /** Progress on a 0 to 10000 scale; 0 while the file size is unknown. */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) Math.min(10000L, downloadSize * 10000L / fileSize);
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getSpeedAvg() {
        return speedAvg;
    }

    public void setSpeedAvg(long speedAvg) {
        this.speedAvg = speedAvg;
    }

    public long getSpeedNow() {
        return speedNow;
    }

    public void setSpeedNow(long speedNow) {
        this.speedNow = speedNow;
    }

    public void setSpeedRecent(long speedRecent) {
        this.speedRecent = speedRecent;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /** Healthy unless the run's detail reports a url that failed with an error code. */
    public boolean isHealthy() {
        if (statusDetail == null || statusDetail.getHttpStats() == null
                || statusDetail.getHttpStats().getUrlStats() == null) {
            return true;
        }
        for (com.zaltatro.common.filemanager.downloadengine.entity.URLStatInfo stat : statusDetail.getHttpStats().getUrlStats()) {
            if (stat != null && stat.getErrorCode() != 0) {
                return false;
            }
        }
        return true;
    }

    public DownloadStatusDetail getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(DownloadStatusDetail statusDetail) {
        this.statusDetail = statusDetail;
    }
}
