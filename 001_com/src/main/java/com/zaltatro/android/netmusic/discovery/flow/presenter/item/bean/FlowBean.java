package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

/** One discovery feed entry as FlowItemParser reads it; the title is kept as userAvatarValue, the comment count as createTime and the entry's whole JSON as subTitle, which FlowJsonUpdater rewrites on each change. */
public class FlowBean {
    private int id;
    private int type;
    private String userAvatarValue;
    private String[] cover;
    private String timeString;
    private String recReason;
    private long userId;
    private String userAvatar;
    private int verified;
    private String userNameValue;
    private long createTime;
    private String commSumDesc;
    private String timestamp;
    private String tag;
    private String subTitle;
    private Object extra;
    private PlayStatExtra stat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserAvatarValue() {
        return userAvatarValue;
    }

    public void setUserAvatarValue(String userAvatarValue) {
        this.userAvatarValue = userAvatarValue;
    }

    public void setCover(String[] cover) {
        this.cover = cover;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getRecReason() {
        return recReason;
    }

    public void setRecReason(String recReason) {
        this.recReason = recReason;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public String getUserNameValue() {
        return userNameValue;
    }

    public void setUserNameValue(String userNameValue) {
        this.userNameValue = userNameValue;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCommSumDesc() {
        return commSumDesc;
    }

    public void setCommSumDesc(String commSumDesc) {
        this.commSumDesc = commSumDesc;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public PlayStatExtra getStat() {
        return stat;
    }

    public void setStat(PlayStatExtra stat) {
        this.stat = stat;
    }

    public int getCoverCount() {
        return cover == null ? 0 : cover.length;
    }

    public String getCover0() {
        return getCover(0);
    }

    public String getCover1() {
        return getCover(1);
    }

    public String getCover2() {
        return getCover(2);
    }

    private String getCover(int index) {
        return index < getCoverCount() ? cover[index] : null;
    }

    /** The card's key in caches and events, "type@id" as the moment stats are keyed. */
    public String getSummary() {
        return type + "@" + id;
    }
}
