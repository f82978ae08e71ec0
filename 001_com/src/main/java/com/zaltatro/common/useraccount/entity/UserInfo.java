package com.zaltatro.common.useraccount.entity;

/**
 * The WeChat user a login is for: the id the login goes under (the authorization code, which the
 * account service takes as the open id, as ThirdLoginView sends it), WeChat's access token and
 * the WeChat nickname.
 */
public class UserInfo {

    private final String userId;
    private final String token;
    private final String nickname;

    public UserInfo(String userId, String token, String nickname) {
        this.userId = userId;
        this.token = token;
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }
}
