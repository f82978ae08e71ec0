/*
 * Holds a task's code, count, payload and tag, fixed at construction, plus a label, timeout and
 * URL that can be set later. Only the timeout setter returns the object, so it can be chained onto
 * the constructor.
 */
package com.zaltatro.android.share.countersign.entity;

public class TaskInfo {
    private int code;
    private int count;
    private String label;
    private Object payload;
    /**
     * Stays -1 until withTimeout stores a value.
     */
    private long timeout = -1;
    private String tag;
    private String url;

    public TaskInfo(int code, int count, Object payload, String tag) {
        this.code = code;
        this.count = count;
        this.payload = payload;
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public int getCode() {
        return this.code;
    }

    public int getCount() {
        return this.count;
    }

    public Object getPayload() {
        return this.payload;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Mutates this instance and returns it rather than creating a copy.
     */
    public TaskInfo withTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
