/*
 * Holds one trace event's code, label, action and category, which are fixed at construction, plus
 * page, position, extra and remark, which are set afterwards.
 */
package com.zaltatro.framework.statistics.easytrace.entity;

public class TraceEntity {
    private String action;
    private int code;
    private String label;
    private String category;
    private String extra;

    private String page;
    private int position;

    private String remark;

    /**
     * Arguments come in the order action, category, code, label, which differs from the field
     * order; swapping the two leading strings still compiles but mislabels the event.
     */
    public TraceEntity(String action, String category, int code, String label) {
        this.action = action;
        this.category = category;
        this.code = code;
        this.label = label;
    }

    public String getCategory() {
        return this.category;
    }

    public String getAction() {
        return this.action;
    }

    public int getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPage() {
        return page;
    }

    /**
     * setPage and setPosition return this for chaining, as in new TraceEntity(a, c, 1,
     * l).setPage(p).setPosition(3); setExtra and setRemark return void and end a chain.
     */
    public TraceEntity setPage(String page) {
        this.page = page;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getPosition() {
        return position;
    }

    public TraceEntity setPosition(int position) {
        this.position = position;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
