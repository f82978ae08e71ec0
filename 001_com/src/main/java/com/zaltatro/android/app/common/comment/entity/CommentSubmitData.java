package com.zaltatro.android.app.common.comment.entity;

/**
 * A user who liked a comment: as a supporter list gives it, or the current user's own entry after
 * a like.
 */
public class CommentSubmitData {
    public String userId;
    public String userName;
    public String userPic;
    public String addTime;
    public String extra;
    public int vipType;
    public String vipExtra;
    public int userType;
    private int vipLevelRaw;

    public int getVipLevel() {
        return vipType;
    }

    public void setVipLevel(int vipLevel) {
        this.vipType = vipLevel;
    }

    public int getVipLevelRaw() {
        return vipLevelRaw;
    }

    public void setVipLevelRaw(int vipLevelRaw) {
        this.vipLevelRaw = vipLevelRaw;
    }
}
