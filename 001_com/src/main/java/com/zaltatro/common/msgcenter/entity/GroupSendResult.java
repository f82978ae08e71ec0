package com.zaltatro.common.msgcenter.entity;

/**
 * The answer to sending a message: status 1 when it went through, else the error; the sent message
 * as stored (msgEntity) and, for a group, its copy in the group conversation (groupEntity).
 */
public class GroupSendResult {
    public int status;
    public int errorCode;
    public String errorMsg;
    public MsgEntity msgEntity;
    public MsgEntity groupEntity;

    public boolean isSuccess() {
        return status == 1;
    }
}
