package com.zaltatro.common.userinfo.entity;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String token = "";
    public String userName;
    public long kugouId;
    public String clientToken;
    public long memberId;
    public String photoUrl;
    public String password;
    public String nickName;
}
