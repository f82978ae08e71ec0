package com.zaltatro.common.userCenter;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * The answer to a follow or unfollow request: status 1 on success, else the server's error code
 * (31702: already in that state); is_friend tells whether the followed user follows back (1).
 */
public class FollowResult2 {

    private int status;
    private int errorCode;
    private int isFriend;
    private NetTaskInfo netTaskInfo;

    public boolean isSuccess() {
        return status == 1;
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

    public int getCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 1 when the followed user follows back. */
    public int getRelation() {
        return isFriend;
    }

    public int getFollowStatus() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
        this.netTaskInfo = netTaskInfo;
    }
}
