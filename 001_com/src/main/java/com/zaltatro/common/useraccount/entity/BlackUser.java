package com.zaltatro.common.useraccount.entity;

/**
 * One entry of the message blacklist as the blacklist request lists it.
 */
public class BlackUser {
    public long userId;
    public String nickName;
    public String avatar;
    public int source;
    public String addTime;
}
