package com.zaltatro.ringtone.model;

/**
 * Download state of one ringtone, as DownloadManager reports it.
 */
public class RingtoneStatus {
    public static final int WAITING = 0;
    public static final int DOWNLOADING = 1;
    public static final int COMPLETE = 3;
    public static final int FAILED = 4;

    private int status;
    /** Bytes read so far. */
    private long loaded;
    /** Size of the file, -1 while unknown. */
    private long total = -1;

    public RingtoneStatus(int status) {
        this.status = status;
    }

    /** WAITING, DOWNLOADING, COMPLETE or FAILED. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(long loaded, long total) {
        this.loaded = loaded;
        this.total = total;
    }

    /** 0..100, or 0 while the size is unknown. */
    public int getPercent() {
        return total > 0 ? (int) Math.min(100, loaded * 100 / total) : 0;
    }
}
