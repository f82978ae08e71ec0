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

    /**
     * After the failure was shown to the user: notes the failed request (the server's error code
     * and the network task's code and detail) in the debug log.
     */
    public void handleFailure() {
        if (com.zaltatro.common.utils.DebugLog.isDebug) {
            com.zaltatro.common.utils.DebugLog.log("FollowResult2", "follow failed: status=" + status + " error=" + errorCode
                    + (netTaskInfo == null ? "" : " net=" + netTaskInfo.getCode() + "/" + netTaskInfo.getDetail()));
        }
    }

    /**
     * The toast text for a failed follow (isFollow) or unfollow, by the server's error code, in
     * the words the guest page's follow button uses.
     */
    public static String getFailMessage(FollowResult2 result, boolean isFollow) {
        int code = result == null ? 0 : result.getErrorCode();
        if (code == 20001) {
            return "网络繁忙, 请重试";
        }
        if (!isFollow) {
            return "取消关注失败";
        }
        switch (code) {
            case 31701:
                return "由于对方设置，你无法对ta进行关注";
            case 31704:
                return "你已经拉黑ta了，无法再关注";
            case 31703:
                return "你关注的用户数已超过上限";
            case 31712:
                return "对方的粉丝数已超过上限";
            default:
                return "关注失败";
        }
    }
}
