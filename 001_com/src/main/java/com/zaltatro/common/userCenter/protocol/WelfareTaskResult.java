/*
 * Holds the outcome of a welfare task submission as filled by WelfareSetTaskResponse.
 */
package com.zaltatro.common.userCenter.protocol;

public class WelfareTaskResult {

    /**
     * Defaults to false, so a result that was never parsed reads as a failure.
     */
    private boolean success;
    private int status;
    private int errorCode;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
