/*
 * Holds one message detail entry as plain mutable fields, each set through its own setter, with a
 * read flag that starts false. Two type fields live side by side. msgType is a number kept as
 * given, while the string type is read only through getTypeCode, which folds it into a code from 1
 * to 4. No setter checks or changes the value it is given.
 */
package com.zaltatro.android.msgcenter.entity;

public class MsgCommentDetail {
    private String commentText;
    private String topicTitle;
    private int replyCount;
    private String topicId;
    private String userNickname;
    private String avatarUrl;
    private String picUrl;
    private String jumpUrl;

    /**
     * Numeric type, set and read as is; it has no link to the string type field used by
     * getTypeCode.
     */
    private int msgType;
    private String title;
    private String subtitle;
    private String summary;
    private String sourceId;

    private long createTime;
    private String thumbnail;
    private String shareUrl;
    private String linkUrl;
    private String actionText;
    /**
     * Read only by getTypeCode; a value outside the three known strings, or null, gives code 4.
     */
    private String type;
    private String iconUrl;
    private String footer;
    /**
     * New entries start unread; only setRead changes it.
     */
    private boolean read = false;
    /**
     * Further fields of a notice that the parser keeps as they come: whether it went to all users,
     * the jump target's name and content, the quoted text, scene and t, and the pusher's name and
     * icon.
     */
    private int isAll;
    private String itemName;
    private String jumpContent;
    private String quoteContent;
    private String scene;
    private String t;
    private String pusherName;
    private String pusherIcon;

    public String getCommentText() {
        return commentText;
    }

    /**
     * Setters here store the reference as passed, null included, and getters return it unchanged,
     * so an unset field reads back as null.
     */
    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Accepted as given, with no check against negative counts.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }


    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public long getCreateTime() {
        return createTime;
    }

    /**
     * Stored as given with no unit conversion; the class neither formats nor checks it.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    /**
     * Any string is accepted, null included; the change shows only in the next getTypeCode call.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Matches exact, case-sensitive strings with the constant first, so a null type gives 4
     * instead of throwing. Example: "like_comment" gives 2 and "comment" gives 3, while "Comment"
     * and "reply" both give 4.
     */
    public int getTypeCode() {
        if ("like_topic".equals(type)) return 1;
        if ("like_comment".equals(type)) return 2;
        if ("comment".equals(type)) return 3;
        return 4;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Code that marks an entry seen must call this, because the flag is not derived from any other
     * field.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Kept as the int it was given, not turned into a boolean.
     */
    public void setIsAll(int isAll) {
        this.isAll = isAll;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setJumpContent(String jumpContent) {
        this.jumpContent = jumpContent;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setPusherName(String pusherName) {
        this.pusherName = pusherName;
    }

    public void setPusherIcon(String pusherIcon) {
        this.pusherIcon = pusherIcon;
    }
}
