package com.zaltatro.common.useraccount.entity;

import android.content.Context;
import android.text.TextUtils;

/**
 * The account service's answer to a verification code request: status 1 on success with the
 * token that the code is later checked against, else the error code and the server's message.
 */
public class Account {

    private int status;
    private int errorCode;
    private String errorMessage;
    private String token;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getToken() {
        return token;
    }

    public String getVerifyToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The text shown for a failed code request. */
    public static String getErrorMessage(Context context, int errorCode) {
        if (errorCode == 20015) {
            return "您今天的验证次数用光了，请明天重试";
        }
        return "发送验证码失败，请稍后再试";
    }

    /** The server's own text for a failed code request when it sent one, else the text for its code. */
    public static String getErrorMessage(Context context, int errorCode, String serverMessage) {
        return TextUtils.isEmpty(serverMessage) ? getErrorMessage(context, errorCode) : serverMessage;
    }
}
