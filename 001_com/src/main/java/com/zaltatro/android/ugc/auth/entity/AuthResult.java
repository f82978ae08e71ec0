package com.zaltatro.android.ugc.auth.entity;

/**
 * Outcome of an auth request (the apply and the card-info upload): whether the server answered
 * status 1, and its error_code.
 */
public class AuthResult {

    private boolean success;
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
