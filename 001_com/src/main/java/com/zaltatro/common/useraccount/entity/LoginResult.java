package com.zaltatro.common.useraccount.entity;

/**
 * The answer of a login or partner-bind request: status 1 on success, else the error code; data
 * is the answer's data text (on error 30710 the account the partner is already bound to), and on
 * success the account's id, user name, nickname and token read from it.
 */
public class LoginResult {

    private int status;
    private int errorCode;
    private String data;
    private String userId;
    private String kgUsername;
    private String nickname;
    private String token;

    public void setStatus(int status) {
        this.status = status;
    }

    /** The status: 1 on success. */
    public int getCode() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMessage() {
        return data;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKgUsername(String kgUsername) {
        this.kgUsername = kgUsername;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The bound account's name as shown. */
    public String getName() {
        return nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
