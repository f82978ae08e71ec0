package com.zaltatro.common.msgcenter.entity;

/**
 * A friend application or a new fan, as the friend lists show it: who (uid, nickname, picture),
 * the message that came with it and where it came from (source 5: a group, named by groupName),
 * whether it was dealt with, and the names the user gave that person (remark, contact name).
 */
public class FriendFansEntity {
    public long uid;
    public String nickname;
    public String pic;
    public String msg;
    public long msgid;
    public int source;
    public String groupName;
    public boolean isMsgDone;
    /** The name shown for the person: the remark once set. */
    public String displayName;
    public String remark;
    public String nickremark;
    /** The person's name in the phone's contacts. */
    public String contactName;
    /** Name and avatar of the person the application is about. */
    public String friendOrFansName;
    public String friendOrFansAvater;
}
