package com.zaltatro.android.mv.comment.entity;

/**
 * One MV comment as CommentListRequest parses it. The raw fields come straight from the JSON;
 * refresh() derives the display fields (avatar, time, intro) once the raw ones and the vip types
 * are set.
 */
public class MVComment {
    public String id;
    public String userName;
    public String userId;
    public String userPic;
    /** Sex code as the server sends it. */
    public int userSex;
    public String content;
    public String addTime;
    /** Non-zero when the comment this one replies to has been deleted. */
    public int delPid;

    public int starVStatus;
    public int starVType;
    public String starVInfo;

    /** The "vinfo" badge: its type and picture, shown as the label on the avatar. */
    public int vType;
    public String vPic;

    public Like like;

    /** Quoted reply, when this comment answers another one; empty replyId means none. */
    public String replyId;
    public String replyUserName;
    public String replyContent;

    /** Display fields set by refresh(). */
    public String avatarUrl;
    public String time;
    public String intro;

    private int mType;
    private int vipType;
    private int yType;

    /** Like state of a comment: whether the user liked it, and the total count. */
    public static class Like {
        public boolean liked;
        public int count;
    }

    public void setMType(int mType) {
        this.mType = mType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setYType(int yType) {
        this.yType = yType;
    }

    public int getVipType() {
        return vipType;
    }

    /** The music-pack type ("m_type"). */
    public int getMusicPackType() {
        return mType;
    }

    /** The year-vip type ("y_type"), passed to the badge helper as its remote code. */
    public int getBadgeFlag() {
        return yType;
    }

    /** Whether the badge is hidden; MV comments always show it. */
    public boolean getBadgeLevel() {
        return false;
    }

    /** Vip users get the circled avatar. */
    public boolean isShowCircle() {
        return vipType > 0;
    }

    public boolean isReplyDeleted() {
        return delPid != 0;
    }

    /** Derives the display fields from the raw ones. */
    public void refresh() {
        avatarUrl = userPic;
        time = addTime;
        intro = starVInfo;
    }
}
