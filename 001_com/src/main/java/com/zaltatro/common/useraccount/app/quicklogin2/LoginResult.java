/*
 * Carries user id, token and nickname of a finished quick login.
 */
package com.zaltatro.common.useraccount.app.quicklogin2;

/**
 * 登录结果，登录成功后通过EventBus发送
 */
public class LoginResult {
    public boolean success = false;
    public long userId;
    public String token;
    public String nickname;
}
