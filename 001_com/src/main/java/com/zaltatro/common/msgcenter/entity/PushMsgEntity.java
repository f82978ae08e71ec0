package com.zaltatro.common.msgcenter.entity;

/**
 * The push setting of one message tag: whether its messages are pushed (status) and, for a group,
 * how its messages notify.
 */
public class PushMsgEntity {
    public String tag;
    public int status;
    public int groupMsgNotifyFlag;
}
