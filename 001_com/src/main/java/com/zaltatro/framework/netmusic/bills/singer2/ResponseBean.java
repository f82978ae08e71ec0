/*
 * Holds the status, error code and message shared by every reply bean in this package; isSuccess
 * is the single test callers use to decide success.
 */
package com.zaltatro.framework.netmusic.bills.singer2;

public class ResponseBean {
    /**
     * A bean that no reply fills in reads as status 0, error code 0 and an empty message, which
     * isSuccess treats as failure.
     */
    private int status = 0;
    private int errorCode = 0;
    private String message = "";

    public int getStatus() {
        return status;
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

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**result存在，status==1,error_code==0，判定操作成功
     * @param responseBaseBean
     */
    public final static boolean isSuccess(ResponseBean responseBaseBean) {
        if (responseBaseBean == null) {
            return false;
        }
        // Status 1 with error code 0 gives true; status 1 with error code 5, or status 0 with
        // error code 0, gives false.
        if (responseBaseBean.getStatus() == 1
                && responseBaseBean.getErrorCode() == 0)
            return true;
        return false;
    }

    @Override
    public String toString() {
        return "ResponseBean{" +
                "status=" + status +
                ", error_code=" + errorCode +
                ", msg='" + message + '\'' +
                '}';
    }
}
