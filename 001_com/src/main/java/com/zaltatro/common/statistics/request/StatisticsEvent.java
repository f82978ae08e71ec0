package com.zaltatro.common.statistics.request;

/**
 * One statistics record for the exception-collect endpoint: the kind of record (oid), the event
 * or error id (eid), the status (such as an HTTP status), the url involved and free content.
 */
public class StatisticsEvent {

    private final int oid;
    private int eid;
    private int status;
    private String url;
    private String content;
    /** The kind of failure the record tells of (LoginErrorCode); 0 when unset. */
    private int errorType;

    public StatisticsEvent(int oid) {
        this.oid = oid;
    }

    public StatisticsEvent(int oid, int eid) {
        this.oid = oid;
        this.eid = eid;
    }

    public int getOid() {
        return oid;
    }

    public int getEid() {
        return eid;
    }

    public void setEventId(int eid) {
        this.eid = eid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
