package com.zaltatro.common.business.unicom.entity;

/**
 * Outcome of a unicom status query or of the free-flow page's callback. resultCode "000000" means
 * the query succeeded; status then holds the subscription state (0 none, 1 subscribed, 4
 * unsubscribed, 6 trial, 7 trial cancelled, 8 king card). Times are in milliseconds.
 */
public class UnicomResult {
    private String resultCode = "";
    private String userName;
    private boolean success;
    private String phoneNumber = "";
    private int status;
    private long startTime;
    private long endTime;
    private long expireTime;
    private long subTime;
    private long unsubTime;
    private long currentTime;
    private long leftTime;
    private boolean restricted;
    private boolean oldUser;
    private String productId;
    private String stateTag;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The server's description of the outcome, which UnicomStatusLoader keeps as the user name;
     * shown when an order fails.
     */
    public String getMessage() {
        return userName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Whether a successful query found the service in force: subscribed (1), on trial (6), or
     * unsubscribed but running to the end of the month (4), the states whose proxy stays on.
     */
    public boolean isActive() {
        return "000000".equals(resultCode) && (status == 1 || status == 4 || status == 6);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getSubTime() {
        return subTime;
    }

    public void setSubTime(long subTime) {
        this.subTime = subTime;
    }

    public long getUnsubTime() {
        return unsubTime;
    }

    public void setUnsubTime(long unsubTime) {
        this.unsubTime = unsubTime;
    }

    /** The server's time at the query, which starts the day and month traffic periods. */
    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /** Time left of a trial; 0 when the server sent none. */
    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    /** Whether the subscription is limited (its free traffic used up). */
    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /** Whether the number had the service before (an old user, who gets no new user's trial). */
    public boolean isOldUser() {
        return oldUser;
    }

    public void setOldUser(boolean oldUser) {
        this.oldUser = oldUser;
    }

    /** The king card's product, for status 8. */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** The king card's state tag, for status 8. */
    public String getStateTag() {
        return stateTag;
    }

    public void setStateTag(String stateTag) {
        this.stateTag = stateTag;
    }
}
