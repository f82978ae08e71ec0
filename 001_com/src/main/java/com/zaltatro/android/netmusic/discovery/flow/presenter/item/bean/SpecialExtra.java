package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

import java.util.List;

/** The extra of a playlist entry (type 3): slid is the song total, cover the formatted collect count. */
public class SpecialExtra {
    private int slid;
    private List<SongExtra> songs;
    private String tag;
    private int type;
    private int specialId;
    private String title;
    private String intro;
    private long collectCount;
    private long playCount;
    private String playCountDesc;
    private String cover;
    private FlowBean flowBean;

    public int getSlid() {
        return slid;
    }

    public void setSlid(int slid) {
        this.slid = slid;
    }

    public List<SongExtra> getSongs() {
        return songs;
    }

    public void setSongs(List<SongExtra> songs) {
        this.songs = songs;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(long collectCount) {
        this.collectCount = collectCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public String getPlayCountDesc() {
        return playCountDesc;
    }

    public void setPlayCountDesc(String playCountDesc) {
        this.playCountDesc = playCountDesc;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public FlowBean getFlowBean() {
        return flowBean;
    }

    public void setFlowBean(FlowBean flowBean) {
        this.flowBean = flowBean;
    }
}
