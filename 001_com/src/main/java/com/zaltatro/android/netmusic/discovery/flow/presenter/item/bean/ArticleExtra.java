package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

/** The extra of an article entry (type 1). */
public class ArticleExtra {
    private String url;
    private long heat;
    private String heatDesc;
    private long playCount;
    private String desc;
    private FlowBean flowBean;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getHeat() {
        return heat;
    }

    public void setHeat(long heat) {
        this.heat = heat;
    }

    public void setHeatDesc(String heatDesc) {
        this.heatDesc = heatDesc;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public FlowBean getFlowBean() {
        return flowBean;
    }

    public void setFlowBean(FlowBean flowBean) {
        this.flowBean = flowBean;
    }
}
