package com.zaltatro.framework.statistics.easytrace.entity;

/**
 * What a share trace records: where the shared item was opened from (source), the platform it
 * went to (target, e.g. "微信好友"), the kind of item (type: 1 song, 2 list, 3 MV, 4 album,
 * 5 custom content), its name, and the optional details that the setters add.
 */
public class TraceEvent {

    private final String source;
    private final String target;
    private final int type;
    private final String name;

    private String page;
    private int position;
    private String remark;
    private String hash;
    private String extra = "0";
    private long traceId;
    private String tag;

    public TraceEvent(String source, String target, int type, String name) {
        this.source = source;
        this.target = target;
        this.type = type;
        this.name = name;
    }

    /** An item whose source is a number (a source type or the item's id). */
    public TraceEvent(long source, String target, int type, String name) {
        this(String.valueOf(source), target, type, name);
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = String.valueOf(extra);
    }

    /** A list's extra (e.g. an album's song count) as its share screen keeps it. */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getTraceId() {
        return traceId;
    }

    public void setTraceId(long traceId) {
        this.traceId = traceId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
