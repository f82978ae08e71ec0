package com.zaltatro.common.useraccount.entity;

/**
 * The login-times answer (LoginTimesRequester): status and error code, whether the user is new,
 * the login days, the reward data and the pop-ups the server asks for after a login.
 */
public class UserInfo2 {
    private int status;
    private int errorCode;
    private int isNew;
    private int days;
    private boolean rewardFlag;
    private String rewardData;
    private String latestRewardData;
    private int canPopupNew;
    private int userSource;
    private PopupInfo kgPushUser;
    private PopupInfo recurUserPopup;
    private VipRemindInfo vipRemind;
    private VipOverdueInfo vipOverdueInfo;
    private VipInfo retainCoupon;
    private boolean showLoginTimes;
    private String firstLoginTime;
    private String lastLoginTime;
    private String loginTimesInfo;

    public boolean isShowLoginTimes() {
        return showLoginTimes;
    }

    public void setShowLoginTimes(boolean showLoginTimes) {
        this.showLoginTimes = showLoginTimes;
    }

    /** The first login's time as the answer writes it (DateFormatUtils.parseTime reads it). */
    public String getFirstLoginTime() {
        return firstLoginTime;
    }

    public void setFirstLoginTime(String firstLoginTime) {
        this.firstLoginTime = firstLoginTime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLoginTimesInfo() {
        return loginTimesInfo;
    }

    public void setLoginTimesInfo(String loginTimesInfo) {
        this.loginTimesInfo = loginTimesInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setRewardFlag(boolean rewardFlag) {
        this.rewardFlag = rewardFlag;
    }

    public void setRewardData(String rewardData) {
        this.rewardData = rewardData;
    }

    public void setLatestRewardData(String latestRewardData) {
        this.latestRewardData = latestRewardData;
    }

    public void setCanPopupNew(int canPopupNew) {
        this.canPopupNew = canPopupNew;
    }

    public void setUserSource(int userSource) {
        this.userSource = userSource;
    }

    public void setKgPushUser(PopupInfo kgPushUser) {
        this.kgPushUser = kgPushUser;
    }

    public void setRecurUserPopup(PopupInfo recurUserPopup) {
        this.recurUserPopup = recurUserPopup;
    }

    public void setVipRemind(VipRemindInfo vipRemind) {
        this.vipRemind = vipRemind;
    }

    public void setVipOverdueInfo(VipOverdueInfo vipOverdueInfo) {
        this.vipOverdueInfo = vipOverdueInfo;
    }

    public VipInfo getRetainCoupon() {
        return retainCoupon;
    }

    public void setRetainCoupon(VipInfo retainCoupon) {
        this.retainCoupon = retainCoupon;
    }
}
