/*
 * Holds one trace event: an integer code plus four optional text fields (payload, category, detail
 * and extra). The shorter constructors delegate to the four-argument one and pass null for
 * whatever they omit, so extra stays null unless the five-argument constructor or setExtra
 * supplies it. All constructors are protected, so instances come only from subclasses or this
 * package. After construction the code and payload are fixed, while category, detail and extra can
 * still be changed through their setters.
 */
package com.zaltatro.common.statistics.easytrace;

public class TraceEvent {

    private int eventCode;

    private String payload;

    private String category;

    private String detail;

    private String extra;

    protected TraceEvent(int eventCode, String payload) {
        this(eventCode, null, payload, null);
    }

    protected TraceEvent(int eventCode, String category, String payload) {
        this(eventCode, category, payload, null);
    }

    /**
     * Leaves extra at its default null; only the five-argument form sets it.
     */
    protected TraceEvent(int eventCode, String category, String payload, String detail) {
        this.eventCode = eventCode;
        this.payload = payload;
        this.category = category;
        this.detail = detail;
    }

    protected TraceEvent(int eventCode, String category, String payload, String detail, String extra) {
        this.eventCode = eventCode;
        this.payload = payload;
        this.category = category;
        this.detail = detail;
        this.extra = extra;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
