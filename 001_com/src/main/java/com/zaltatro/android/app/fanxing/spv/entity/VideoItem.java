package com.zaltatro.android.app.fanxing.spv.entity;

import android.content.Context;

import com.zaltatro.android.app.fanxing.shortvideo.util.ShortVideoUtils;
import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;

import java.io.Serializable;

/**
 * One video of a special-video list as the list request gives it: its MV hash, cover, names,
 * channel, play count, publish time and comment info. Lists are cached as serialized objects.
 */
public class VideoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sort;
    private int top;
    private int playCount;
    private String img;
    private String mvHash;
    private String channelName;
    private int showSort;
    private String publish;
    private long videoId;
    private boolean isNew;
    private String title;
    private long userId;
    private long channelId;
    private String remark;
    private String videoName;
    private int label;
    private String singerName;
    private String userName;
    private String description;
    private CommentFormatter commentInfo;
    private String duration;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMvHash() {
        return mvHash;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setShowSort(int showSort) {
        this.showSort = showSort;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The video's length as the list gave it; null when it gave none. */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCommentInfo(CommentFormatter commentInfo) {
        this.commentInfo = commentInfo;
    }

    /** The comment count the item holds (as the list gave it); -1 when it has none. */
    public int getTopic() {
        return commentInfo == null ? -1 : commentInfo.getCount();
    }

    /** Sets the item's comment info again (the cache rebuilds it for its title and count). */
    public void setFormattedTitle(CommentFormatter commentInfo) {
        this.commentInfo = commentInfo;
    }

    /** The comment count as shown, empty when the list gave none. */
    public String getCommentCount() {
        return commentInfo == null ? "" : ShortVideoUtils.formatCount(commentInfo.getCount());
    }

    public String getPlayCountText(Context context) {
        return ShortVideoUtils.formatCount(playCount);
    }
}
