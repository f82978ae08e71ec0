package com.tencent.qqmusic.third.api;

/**
 * <p>
 * 鉴权结果回调
 */
public interface AuthCallback {
    /**
     * QQ音乐授权结果回调
     *
     * @param code 结果码
     */
    void result(int code, String openId, String openToken, String expireTime);
}
