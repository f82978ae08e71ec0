/*
 * Holds timing and outcome data for one task: start() and stop() stamp wall-clock times, and
 * stop() computes the duration, so start() must come first. Its getters feed ApmReporter's state,
 * datetime, error and position fields.
 */
package com.zaltatro.android.musiccloud.stats;

public class TaskTiming {

    protected long startTime;
    protected long endTime;
    protected long duration;
    protected int state;
    protected String reason;
    protected String position;
    protected int errorCode;

    protected int retryCount;

    public void start() {
        setStartTime(System.currentTimeMillis());
    }

    public void stop() {
        setEndTime(System.currentTimeMillis());
        // Without an earlier start, startTime is 0 and the duration equals the current epoch time
        // in ms.
        this.duration = endTime - startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public String getPosition() {
        return position;
    }

    public void setErrorCode(int errorCode) {
        // Also stores the code as decimal text in reason, e.g. 404 becomes "404".
        this.errorCode = errorCode;
        setReason(String.valueOf(this.errorCode));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getDuration() {
        return duration;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private String tag;
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
