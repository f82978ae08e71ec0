/*
 * Tells whether a web URL is a mini-app page by checking, null-safely, for a fixed path fragment.
 */
package com.zaltatro.android.app.miniapp;

import android.text.TextUtils;

/**
 * 小程序URL检查工具
 */
public class MiniAppUrlChecker {

    /**
     * 检查url是否为小程序url
     */
    public static boolean isMiniAppUrl(String webUrl) {
        return !TextUtils.isEmpty(webUrl) && webUrl.contains("miniapp.example/node/v2");
    }
}
