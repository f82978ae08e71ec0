/*
 * Carries one upload's hash, size, format and timing values for ApmReporter.report, on top of the
 * TaskTiming fields. report recomputes paraTime from taskId and waitTime before reading it, so a
 * value set earlier through setParaTime is replaced.
 */
package com.zaltatro.android.musiccloud.stats;

public class UploadRecord extends TaskTiming {

    private String hash;
    private long size;
    private String format;
    private long loadTime;
    private int fastTime;
    private int paraTime;
    private int stateCode;

    private int resultCode;

    /**
     * -1 means no download task, and ApmReporter then skips the task lookup.
     */
    private long taskId = -1;

    /**
     * Any positive value makes ApmReporter set paraTime to 0 unless the task is "change_down".
     */
    private long waitTime;

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setFastTime(int fastTime) {
        this.fastTime = fastTime;
    }

    public void setParaTime(int paraTime) {
        this.paraTime = paraTime;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getHash() {
        return hash;
    }

    public long getSize() {
        return size;
    }

    public String getFormat() {
        return format;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public int getFastTime() {
        return fastTime;
    }

    public int getParaTime() {
        return paraTime;
    }

    public int getStateCode() {
        return stateCode;
    }

    @Override
    public void stop() {
        super.stop();
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public void setResultCode(int resultCode) {
        // Also copies the code into position as text, replacing any earlier position; ApmReporter
        // reports that position.
        this.resultCode = resultCode;
        setPosition(String.valueOf(this.resultCode));
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getWaitTime() {
        return waitTime;
    }
}
