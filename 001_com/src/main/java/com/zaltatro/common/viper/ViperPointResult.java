/*
 * Plain holder for the parsed points reply, filled by ViperPointRequester; success starts false,
 * so a result left unfilled after a failed request reads as unsuccessful, and the numbers default
 * to 0.
 */
package com.zaltatro.common.viper;

class ViperPointResult{

    private boolean success = false;

    private int status;

    private int errorCode;

    private int points;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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

    public void setPoints(int points) {
        this.points = points;
    }
}
