package com.zaltatro.common.msgcenter.entity;

import java.util.List;

/**
 * A page of messages of one tag, with how it was got: read, none more, failed, or offline (local
 * messages only).
 */
public class MsgListEntity {
    public static final int STATUS_OK = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_OFFLINE = 3;

    public List<MsgEntity> messages;
    public int status;

    public MsgListEntity(List<MsgEntity> messages, int status) {
        this.messages = messages;
        this.status = status;
    }
}
