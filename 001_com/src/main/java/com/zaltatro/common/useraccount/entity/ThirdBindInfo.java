package com.zaltatro.common.useraccount.entity;

/**
 * What the third-party bind check (ThirdBindCheckProtocol) answers: the status and error code,
 * and, for an account already bound to the third-party id, that account's profile.
 */
public class ThirdBindInfo {
    public int status;
    public int errorCode;
    /** The raw data value when it is no object; "" once its fields were read. */
    public String data;
    public long duration;
    public int mType;
    public String nickname;
    public int pGrade;
    public String pic;
    public int songCount;
    public int songlistCount;
    public String userId;
    public int vipType;
    public int yType;
    public int vipStatus;
    public int userType;
}
