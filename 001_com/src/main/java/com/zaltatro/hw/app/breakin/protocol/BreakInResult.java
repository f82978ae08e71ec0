/*
 * Holds the reply of the version and delete requests: their converters set status to 144 when the
 * server status is 1, or else store the error code and message, and the version converter also
 * stores user id and version. Only status and version can be read back.
 */
package com.zaltatro.hw.app.breakin.protocol;

/**
 * BreakIn 数据返回结果实体
 */

public class BreakInResult {

    /**
     * 状态
     */
    private short status;
    /**
     * 版本号
     */
    private long version;
    /**
     * 用户id
     */
    private long userId;
    /**
     * 错误码
     */
    private int errorCode;
    /**
     * 错误信息
     */
    private String errorMsg;
    /**
     * 扩展数据
     */
    private String extra = "";
    public BreakInResult(){

    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public short getStatus() {
        return status;
    }
}
