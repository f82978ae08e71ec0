package com.zaltatro.common.useraccount.entity;

/**
 * One account bound to a mobile number, as the mobile info answer lists it; a deleted
 * (deactivated) account can be recovered.
 */
public class AccountEntity {

    private String userId;
    private String username;
    private String nickname;
    private String pic;
    private long duration;
    private boolean deactivated;

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return userId;
    }

    public String getKugouId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** delete_status 1: the account was deleted and may be recovered. */
    public boolean isDeactivated() {
        return deactivated;
    }

    public boolean isDeregistered() {
        return deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    public void setDeleteStatus(boolean deleted) {
        this.deactivated = deleted;
    }
}
