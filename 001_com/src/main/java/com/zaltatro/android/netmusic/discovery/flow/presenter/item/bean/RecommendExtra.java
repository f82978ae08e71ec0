package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

/** The extra of a video dynamic (type 5): its first video, with the play count kept as timestamp and its text as tag. */
public class RecommendExtra {
    private String summary;
    private String coverUrl;
    private int count;
    private int status;
    private int level;
    private long timestamp;
    private String tag;
    private String title;
    private FlowBean flowBean;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlowBean(FlowBean flowBean) {
        this.flowBean = flowBean;
    }
}
