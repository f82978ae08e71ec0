/*
 * Constants for the QQ Music SDK. BIND_PLATFORM picks which app AuthManager binds to, and the keys
 * are fetched from SecretKeyManager by numeric id when this class is first initialized.
 */
package com.tencent.qqmusic.third.api;

import com.zaltatro.common.utils.SecretKeyManager;

/**
 * <p>
 * 配置信息
 */
public class Config {

    //以下配置QQ音乐SDK接口所需参数
    public static final String BIND_PLATFORM = "phone";// phone--手机版 car--车机版 tv--大屏版

    /**
     * Used both for the identity check in AuthManager and as app_id in Open API requests.
     */
    public static final String OPENID_APP_ID = SecretKeyManager.getInstance().getSecretKey(1768972657);
    public static final String OPENID_APP_KEY = SecretKeyManager.getInstance().getSecretKey(1802527089);

    public static final String OPENID_APP_PRIVATE_KEY =
            SecretKeyManager.getInstance().getSecretKey(1802662001);

    //回调URL
    public static final String CALLBACK_URL = "sampleapp://start.example";

    //QQ音乐公钥
    public static final String QQ_MUSIC_PUBLIC_KEY =
            SecretKeyManager.getInstance().getSecretKey(1802858609);


}
