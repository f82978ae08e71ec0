package com.zaltatro.common.business.unikey.entity;

/**
 * What every unikey query answers: whether it succeeded and, if the server refused, its error
 * code (0 when none was given).
 */
public class UnikeyBaseResult {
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
