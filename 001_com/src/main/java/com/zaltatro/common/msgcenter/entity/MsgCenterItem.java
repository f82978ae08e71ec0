package com.zaltatro.common.msgcenter.entity;

/**
 * One row of the message center: a conversation or notice kind (its tag) with its newest message,
 * unread count and how the row shows (title, icon, summary, red dot or count, muted).
 */
public class MsgCenterItem {
    public String tag;
    public MsgEntity msgEntity;
    public String message;
    public int msgType;
    /** seconds */
    public long addTime;
    public long updateTime;
    public int unreadCount;
    /** 1 shows the unread count, 0 or more a plain dot, less than 0 nothing */
    public int dotType;
    public int muteFlag;
    public int joinType;
    public String title;
    public String summary;
    public String content;
    public int iconRes;
}
