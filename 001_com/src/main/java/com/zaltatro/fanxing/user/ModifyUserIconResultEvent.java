package com.zaltatro.fanxing.user;

/**
 * The outcome of FanxingUserApi.uploadIcon: on success the path of the new avatar, else the
 * message to show.
 */
public class ModifyUserIconResultEvent {
    public final boolean isSuccess;
    public final String path;
    public final String errorMsg;

    public ModifyUserIconResultEvent(boolean isSuccess, String path, String errorMsg) {
        this.isSuccess = isSuccess;
        this.path = path;
        this.errorMsg = errorMsg;
    }
}
