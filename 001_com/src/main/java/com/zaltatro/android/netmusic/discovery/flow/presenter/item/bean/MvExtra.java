package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

/** The extra of a video entry (type 2); userName holds the formatted play count. */
public class MvExtra {
    private int videoId;
    private String videoName;
    private String mvHash;
    private String remark;
    private long playCount;
    private String duration;
    private String userName;
    private long userId;
    private FlowBean flowBean;

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getMvHash() {
        return mvHash;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFlowBean(FlowBean flowBean) {
        this.flowBean = flowBean;
    }
}
