package com.zaltatro.fanxing.user;

/**
 * The outcome of FanxingUserApi.modifyUserName, with the message to show on failure.
 */
public class ModifyUserNameResultEvent {
    public final boolean isSuccess;
    public final String errorMsg;

    public ModifyUserNameResultEvent(boolean isSuccess, String errorMsg) {
        this.isSuccess = isSuccess;
        this.errorMsg = errorMsg;
    }
}
