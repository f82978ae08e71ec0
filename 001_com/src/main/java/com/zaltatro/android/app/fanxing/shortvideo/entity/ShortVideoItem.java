package com.zaltatro.android.app.fanxing.shortvideo.entity;

import com.zaltatro.android.app.fanxing.shortvideo.util.ShortVideoUtils;

import java.util.Date;

/**
 * One short video of a user's list: its title, or its name with the singer in front, its cover,
 * play and comment counts, publish time, and the MV hash it plays under.
 */
public class ShortVideoItem {
    private long videoId;
    private String title;
    private String name;
    private String singerName;
    private String mvHash;
    private String coverUrl;
    private String duration;
    private long playCount;
    /** -1 when the list gave no comment count. */
    private int commentCount = -1;
    private Date publishTime;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The video's name, often "singer - song". */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getMvHash() {
        return mvHash;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    /** The comment count as shown; empty when the list gave none. */
    public String getCommentCount() {
        return ShortVideoUtils.formatCount(commentCount);
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /** Null when the list gave no readable publish time. */
    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }
}
