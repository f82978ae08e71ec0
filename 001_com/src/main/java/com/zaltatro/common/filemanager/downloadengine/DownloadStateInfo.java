package com.zaltatro.common.filemanager.downloadengine;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;

/**
 * One state change of a download: the DownloadState ordinal, the error code it failed with (0 or
 * 200 when none), and the details and message that the engine and its error handling add.
 */
public class DownloadStateInfo {
    private String key;
    private int state;
    private int error;
    private String errorDetail;
    private int errorNo;
    private String targetPath;
    private boolean lastDone;
    private String message = "";
    private DownloadStatistics statistics;
    private DownloadStatusDetail detail;

    public void setKey(String key) {
        this.key = key;
    }

    /** The DownloadState ordinal. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setError(int error) {
        this.error = error;
    }

    /** The error code set with setError, which the cache-dir recovery switches on. */
    public int getFailCode() {
        return error;
    }

    /** The errno behind a file error (104), e.g. 13 EACCES or 30 EROFS; 0 when unknown. */
    public int getErrorNo() {
        return errorNo;
    }

    public void setErrorNo(int errorNo) {
        this.errorNo = errorNo;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /** Where the finished file was moved to. */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /** Where the finished file was moved to; null when it stays at its tmp path. */
    public String getTargetPath() {
        return targetPath;
    }

    /** Marks the report that ends the download. */
    public void setLastDone(boolean lastDone) {
        this.lastDone = lastDone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Gives this report a new, empty statistics object for the engine to fill. */
    /** The failure as a statistics value: "key,error,errorNo". */
    public String getStatisticContent() {
        return key + "," + error + "," + errorNo;
    }

    public void createStatistics() {
        statistics = new DownloadStatistics();
    }

    public DownloadStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(DownloadStatistics statistics) {
        this.statistics = statistics;
    }

    /** The size and url statistics of the run; null when the report comes from no run. */
    public DownloadStatusDetail getDetail() {
        return detail;
    }

    public void setDetail(DownloadStatusDetail detail) {
        this.detail = detail;
    }
}
